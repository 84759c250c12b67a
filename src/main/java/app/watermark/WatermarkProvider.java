/*
 * Injection factory that, on each get(), fetches a DataProvider and passes it to WatermarkFactory
 * to build a watermark bitmap chooser.
 */
package app.watermark;

import dagger.internal.Factory;
import javax.inject.Provider;
import app.image.io.DataProvider;

/**
 * Provider for watermark chooser.
 */
public final class WatermarkProvider implements Factory {
    public final WatermarkFactory factory;
    public final Provider<DataProvider> dataProvider;

    /**
     * @param factory WatermarkFactory instance
     * @param dataProvider DataProvider instance
     */
    public WatermarkProvider(
            final WatermarkFactory factory,
            final Provider<DataProvider> dataProvider) {
        this.factory = factory;
        this.dataProvider = dataProvider;
    }

    @Override
    public Object get() {
        // Every call builds a new chooser; nothing is cached here.
        return factory.createWatermark(dataProvider.get());
    }
}
