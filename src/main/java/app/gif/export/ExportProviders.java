/*
 * Two public injection providers, for frame consumer and frame listener.
 */
package app.gif.export;

import javax.inject.Provider;
public final class ExportProviders {

	public Provider<FrameConsumer> frameConsumerProvider;

	public Provider<ExportFrameListener> frameListenerProvider;

}
