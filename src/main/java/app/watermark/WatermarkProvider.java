package app.watermark;

import app.image.io.DataProvider;

/**
 * Provider for watermark chooser.
 */
public final class WatermarkProvider implements c.b.a_2 {
    public final WatermarkFactory factory;
    public final e.a.a_2<DataProvider> dataProvider;

    /**
     * @param factory WatermarkFactory instance
     * @param dataProvider DataProvider instance
     */
    public WatermarkProvider(
            final WatermarkFactory factory,
            final e.a.a_2<DataProvider> dataProvider) {
        this.factory = factory;
        this.dataProvider = dataProvider;
    }

    /**
     * Each call resolves dataProvider again and returns a new chooser, so instances are not shared
     * between calls.
     */
    @Override
    public Object get() {
        return factory.createWatermark(dataProvider.get());
    }
}
