/*
 * Builds the export screen's collaborators. createFrameConsumer returns a GifExportController,
 * createFrameListener an ImageExportController, and createExportDelegate a WallpaperUpdateManager.
 * Create those three first, because createExportScreen takes each of them as a parameter. The
 * screen it returns keeps every dependency and passes them to an ExportPresenter for each listener
 * it makes. Each call builds new instances, and the factory itself holds no state.
 */
package app.gif.export;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.ads.di.AdPresenter;
import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.dialog.DialogFactory;
import app.dialog.ToastNotifier;
import app.export.ui.ExportOptionsMarker;
import app.gallery.photo.task.PhotoTaskMarker;
import app.image.io.DataProvider;
import app.image.io.FileManager;
import app.image.io.OrientationHelper;
import app.gif.GifEncoder;
import app.log.Logger;
import app.photo.description.GalleryHelper;
import app.photo.description.ImageSource;
import app.rating.RatingAction;

/**
 * Stateless factory. Every method returns a new object and caches nothing, so calling a method
 * twice gives two separate instances.
 */
public class ExportComponentFactory {

	/**
	 * Creates export screen.
	 * @return Export screen.
	 */
	public ExportScreen createExportScreen(@NonNull final Logger logger,
                                           @NonNull final AdPresenter adPresenter,
                                           @NonNull final ImageSource photoGalleryManager,
                                           @NonNull final GalleryHelper descriptionSerializer,
                                           @NonNull final DataProvider dataProvider,
                                           @NonNull final DeviceInfo deviceInfoProvider,
                                           @NonNull final ExportOptionsMarker sceneFactory,
                                           @NonNull final ToastNotifier toastNotifier,
                                           @NonNull final DialogFactory dialogFactory,
                                           @NonNull final FrameConsumer frameConsumer,
            @NonNull final ExportFrameListener frameListener,
                                           @NonNull final OrientationHelper orientationHelper,
                                           @NonNull final AnalyticsTracker analyticsTracker,
                                           @NonNull final app.image.io.ImageSource imageSource,
										   @NonNull final ExportDelegate exportDelegate,
                                           @NonNull final RatingAction ratingAction
										   ) {
		// The anonymous ExportScreen captures all sixteen parameters. Every listener it creates
		// shares the same frame consumer, frame listener, delegate and other dependencies. The
		// fully qualified app.image.io.ImageSource parameter is a different type from the imported
		// app.photo.description.ImageSource passed as photoGalleryManager.
		return new ExportScreen()
		{
			@NonNull
			public ExportListener createExportListener(final ExportView activity,
													   final PhotoTaskMarker photoTask,
													   final Bundle savedInstanceState,
													   final boolean isSample) {
				// Only the activity is checked here. photoTask and savedInstanceState reach the
				// presenter unchecked.
				if (activity == null) {
					throw new IllegalArgumentException("activity cannot be null");
				}
				// The ExportPresenter constructor takes these arguments in its own positional
				// order, which differs from this method's parameter order. Keep that order when
				// adding or moving a dependency, since several arguments share types with their
				// neighbours only loosely.
				return new ExportPresenter(activity, savedInstanceState, isSample, logger, adPresenter,
						sceneFactory, photoGalleryManager, descriptionSerializer, dataProvider,
						deviceInfoProvider, toastNotifier,
                        frameConsumer, frameListener, orientationHelper,
						dialogFactory, photoTask, analyticsTracker,
						imageSource, exportDelegate, ratingAction);
			}
		};
	}

	/**
	 * Creates FrameConsumer.
	 * @param logger Logger.
	 * @param gifEncoder GIF encoder.
	 * @param deviceInfoProvider Device info provider.
	 * @param toastNotifier Toast notifier.
	 * @param photoGalleryManager Photo gallery manager.
	 * @param fileManager File manager.
	 * @param dataProvider Data provider.
	 * @param analyticsTracker Analytics tracker.
	 * @return FrameConsumer.
	 */
	public FrameConsumer createFrameConsumer(@NonNull final Logger logger,
                                             @NonNull final GifEncoder gifEncoder,
                                             @NonNull final DeviceInfo deviceInfoProvider,
                                             @NonNull final ToastNotifier toastNotifier,
                                             @NonNull final ImageSource photoGalleryManager,
                                             @NonNull final FileManager fileManager,
                                             @NonNull final DataProvider dataProvider,
                                             @NonNull final AnalyticsTracker analyticsTracker) {
		// The GIF path is the only one given the GifEncoder and the FileManager; the still-image
		// listener gets neither.
		return new GifExportController(logger, gifEncoder,
                deviceInfoProvider, toastNotifier, photoGalleryManager, fileManager, dataProvider,
                analyticsTracker);
	}

	/**
	 * Creates ExportFrameListener.
	 * @param logger Logger.
	 * @param deviceInfoProvider Device info provider.
	 * @param toastNotifier Toast notifier.
	 * @param photoGalleryManager Photo gallery manager.
	 * @param dataProvider Data provider.
	 * @param analyticsTracker Analytics tracker.
	 * @return ExportFrameListener.
	 */
	public ExportFrameListener createFrameListener(@NonNull final Logger logger,
                                                   @NonNull final DeviceInfo deviceInfoProvider,
                                                   @NonNull final ToastNotifier toastNotifier,
                                                   @NonNull final ImageSource photoGalleryManager,
                                                   @NonNull final DataProvider dataProvider,
                                                   @NonNull final AnalyticsTracker analyticsTracker) {
		// The still-image path: the returned controller grabs one rendered frame and shows it in a
		// share/save dialog.
		return new ImageExportController(logger, deviceInfoProvider, toastNotifier,
				photoGalleryManager, dataProvider, analyticsTracker);
	}

	/**
	 * Returns the delegate implementation. Its presenter is attached afterwards through
	 * ExportDelegate.setPresenter, not through this constructor.
	 */
	public ExportDelegate createExportDelegate(@NonNull final Logger logger,
											   @NonNull final ImageSource photoGalleryManager,
	                                           @NonNull final DeviceInfo deviceInfoProvider,
			@NonNull final AnalyticsTracker analyticsTracker)
	{
		return new WallpaperUpdateManager(logger, photoGalleryManager, deviceInfoProvider,
				analyticsTracker);
	}
}
