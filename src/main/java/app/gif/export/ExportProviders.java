package app.gif.export;

/**
 * Holds provider fields for the two frame receiver roles used by export.
 */
public final class ExportProviders {

	public e.a.a_2<FrameConsumer> frameConsumerProvider;

	public e.a.a_2<ExportFrameListener> frameListenerProvider;

}
