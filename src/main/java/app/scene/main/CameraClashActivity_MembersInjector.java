/*
 * Dagger MembersInjector for CameraClashActivity. It first runs the AppCompatActivity supertype
 * injector, then assigns five fields of the activity from their providers: presenter factory,
 * analytics tracker, initializer, image source and gallery item. Each injection reads every
 * provider once.
 */
package app.scene.main;

import androidx.appcompat.app.AppCompatActivity;

import ads.loader.Initializable;
import app.analytics.AnalyticsTracker;
import app.gallery2.GalleryItem;
import app.photo.description.ImageSource;

import com.evdenor.cameraclash.activity.main.CameraClashActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fields are final and set once in the constructor, so one injector can be reused for many
 * activities.
 */
public final class CameraClashActivity_MembersInjector implements MembersInjector<CameraClashActivity> {
    public final MembersInjector<AppCompatActivity> supertypeInjector;
    public final Provider<MainPresenterFactory> presenterFactoryProvider;
    public final Provider<AnalyticsTracker> analyticsTrackerProvider;
    /**
     * Supplies an Initializable, which is assigned to the activity's initializer field.
     */
    public final Provider<Initializable> initializerProvider;
    public final Provider<ImageSource> photoGalleryManagerProvider;
    /**
     * Supplies a GalleryItem, which is assigned to the activity's galleryPresenter field.
     */
    public final Provider<GalleryItem> galleryPresenterProvider;

    public CameraClashActivity_MembersInjector(
            MembersInjector<AppCompatActivity> supertypeInjector,
            Provider<MainPresenterFactory> presenterFactoryProvider,
            Provider<AnalyticsTracker> analyticsTrackerProvider,
            Provider<Initializable> initializerProvider,
            Provider<ImageSource> photoGalleryManagerProvider,
            Provider<GalleryItem> galleryPresenterProvider) {
        this.supertypeInjector = supertypeInjector;
        this.presenterFactoryProvider = presenterFactoryProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.initializerProvider = initializerProvider;
        this.photoGalleryManagerProvider = photoGalleryManagerProvider;
        this.galleryPresenterProvider = galleryPresenterProvider;
    }

    /**
     * Injecting a null instance fails fast with NullPointerException before any provider is read.
     */
    @Override
    public void injectMembers(CameraClashActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Supertype members are injected before this class's own fields, matching the order of the
        // class hierarchy.
        supertypeInjector.injectMembers(instance);
        // The providers are read in field order. If one throws, the fields assigned before it stay
        // set.
        instance.presenterFactory = presenterFactoryProvider.get();
        instance.analyticsTracker = analyticsTrackerProvider.get();
        instance.initializer = initializerProvider.get();
        instance.photoGalleryManager = photoGalleryManagerProvider.get();
        instance.galleryPresenter = galleryPresenterProvider.get();
    }
}
