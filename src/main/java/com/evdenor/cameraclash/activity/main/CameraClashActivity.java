/*
 * Hosts the main screen. onCreate injects dependencies, wires the toolbar, drawer, add new button
 * and gallery, creates the presenter, and starts the ads initializer with this activity as its
 * LoadingListener. When the initializer calls onAllStepsDone, the licence state decides between
 * running onLicenseAccepted at once and posting the presenter's cleanupRunnable. onLicenseAccepted
 * sets licenseAccepted, which gates later gallery loads in onResume. Lifecycle calls go on to the
 * presenter, and every delayed runnable goes through the one handler, so onSceneStopped can drop
 * them all together. Several methods cast presenter to MainPresenter, so the factory must create
 * one.
 */
package com.evdenor.cameraclash.activity.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import ads.loader.AdsInitializer;
import ads.loader.Initializable;
import ads.loader.LoadingListener;
import app.analytics.AnalyticsTracker;
import app.dialog.AlertDialogFactory;
import app.gallery2.GalleryItem;
import app.license.DefaultLicenseAcceptance;
import app.photo.description.ImageSource;
import app.scene.main.AboutView;
import app.scene.main.AddNewClickListener;
import app.scene.main.CameraClashDrawerToggle;
import app.scene.main.EmptyDialogClickListener;
import app.scene.main.MainPresenter;
import app.scene.main.MainPresenterContract;
import app.scene.main.MainPresenterFactory;
import app.scene.main.MainView;
import app.scene.main.NavigationListener;
import app.shared.camera.ComponentProvider;

import com.evdenor.cameraclash.R;
import com.evdenor.corelibrary.gallery.GridGalleryView;

/**
 * Main activity: the gallery of the photos made, the drawer, the add new button and the licence
 * check on start.
 */
public class CameraClashActivity extends AppCompatActivity implements MainView, LoadingListener {
    // Injected
    public MainPresenterFactory presenterFactory;
    public AnalyticsTracker analyticsTracker;
    /**
     * The AdsInitializer running the startup steps.
     */
    public Initializable initializer;
    public ImageSource photoGalleryManager;
    /**
     * The GalleryPresenter the gallery view is initialized with.
     */
    public GalleryItem galleryPresenter;

    // Variables
    public final Handler handler = new Handler();
    public MainPresenterContract presenter;
    public DrawerLayout drawerLayout;
    public CameraClashDrawerToggle drawerToggle;
    public FloatingActionButton addNewButton;
    public GridGalleryView galleryView;
    public ImageView loadingImage;
    /**
     * Set once the licence is accepted; the gallery and the add new button are used only after.
     */
    public boolean licenseAccepted;

    /**
     * Re-enables the add new button. If it is posted through postDelayed, it runs on the main
     * handler and is dropped by onSceneStopped while still pending.
     */
    public final Runnable enableInputRunnable = new Runnable() {
        @Override
        public void run() {
            addNewButton.setEnabled(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inject dependencies.
        ((ComponentProvider) getApplication()).getComponent().cameraClashActivityInjector.injectMembers(this);

        // Injection above must run first, because presenterFactory, galleryPresenter, initializer
        // and photoGalleryManager are all used further down in this method.
        setContentView(R.layout.activity_camera_clash);
        setSupportActionBar(findViewById(R.id.activity_camera_clash_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = findViewById(R.id.activity_camera_clash_drawer_layout);
        drawerToggle = new CameraClashDrawerToggle(this, this, drawerLayout,
                R.string.main_drawer_open, R.string.main_drawer_close);
        // Registered as a drawer listener so the toggle follows the drawer opening and closing;
        // onOptionsItemSelected also hands it menu items first.
        drawerLayout.addDrawerListener(drawerToggle);
        ((NavigationView) findViewById(R.id.activity_camera_clash_navigation_view))
                .setNavigationItemSelectedListener(new NavigationListener(this));

        addNewButton = findViewById(R.id.activity_camera_clash_add_new_button);
        addNewButton.setOnClickListener(new AddNewClickListener(this));
        galleryView = findViewById(R.id.activity_camera_clash_gallery_view);
        // Only initialized here; the thumbnails load later through load(false) in
        // onLicenseAccepted or onResume.
        galleryView.initialize(galleryPresenter);
        loadingImage = findViewById(R.id.activity_camera_clash_loading_image);

        presenter = presenterFactory.create(this);
        // The licence check follows in onAllStepsDone.
        ((AdsInitializer) initializer).init(this, photoGalleryManager, loadingImage, 1000);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and any state restore, so the toggle's indicator matches the
        // drawer's current open or closed state.
        drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        // Until the licence is accepted the gallery stays unloaded, and onLicenseAccepted does the
        // first load itself.
        if (licenseAccepted) {
            galleryView.load(false);
        }
    }

    @Override
    public void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first, so the home button opens or closes the drawer
        // instead of reaching the checks below.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.main_menu_about) {
            // Show the about dialog.
            MainPresenter mainPresenter = (MainPresenter) presenter;
            AboutView aboutView = new AboutView(this, mainPresenter.alertManager, mainPresenter.dataProvider);
            // The presenter's alertManager must be an AlertDialogFactory; the dialog is registered
            // with the presenter through addDialog rather than kept here.
            mainPresenter.addDialog(((AlertDialogFactory) mainPresenter.alertManager).createCustomViewDialog(this,
                    aboutView, getString(R.string.about_dialog_title),
                    getString(R.string.generic_dialog_confirm_label), null,
                    new EmptyDialogClickListener(mainPresenter), true, null));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainPresenter mainPresenter = (MainPresenter) presenter;
        // AddNewClickListener used the pending permission state as the request code.
        if (requestCode == mainPresenter.permissionState) {
            // The pending state is cleared before the result is checked, so a denied request also
            // ends it. Setup opens only when the first result is granted, and an empty
            // grantResults opens nothing.
            mainPresenter.permissionState = 0;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mainPresenter.openSetup();
            }
        }
    }

    // Implement MainView interface.
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public RelativeLayout getTopLayout() {
        return findViewById(R.id.activity_camera_clash_top_layout);
    }

    @Override
    public RelativeLayout getBottomLayout() {
        return findViewById(R.id.activity_camera_clash_bottom_layout);
    }

    @Override
    public void postDelayed(Runnable runnable, int delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void setHasPhotos(boolean hasPhotos) {
        galleryView.load(true);
    }

    /**
     * Called when the presenter pauses: the thumbnails are released until the next resume.
     */
    @Override
    public void onScenePaused() {
        galleryView.releaseGallery();
    }

    @Override
    public void onSceneStopped() {
        // A null token removes every runnable and message queued on the handler, including a
        // pending cleanupRunnable from onAllStepsDone and anything sent through postDelayed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLicenseAccepted() {
        // Set before the gallery loads so later onResume calls also reload it; in this activity,
        // presenter.init and loadNativeAds run only from here.
        licenseAccepted = true;
        presenter.init();
        ((MainPresenter) presenter).loadNativeAds();
        galleryView.load(false);
        addNewButton.show();
    }

    // Implement LoadingListener interface.
    @Override
    public boolean needsBackgroundInit() {
        // Returns false, matching the empty runBackgroundInit and showLoadingIndicator below.
        return false;
    }

    @Override
    public void markInitTested() {
    }

    @Override
    public boolean shouldScheduleShow() {
        return !isFinishing();
    }

    @Override
    public void runBackgroundInit() {
    }

    @Override
    public void showLoadingIndicator() {
    }

    @Override
    public void onAllStepsDone() {
        // The loading image from the startup steps is hidden whichever licence branch follows.
        loadingImage.setVisibility(View.GONE);
        MainPresenter mainPresenter = (MainPresenter) presenter;
        // The licence dialog shows until the licence is accepted.
        if (((DefaultLicenseAcceptance) mainPresenter.licenseManager).isLicenseAccepted()) {
            onLicenseAccepted();
        } else {
            // Posted with zero delay, so cleanupRunnable runs on the handler after this callback
            // returns and can still be cancelled by onSceneStopped.
            postDelayed(mainPresenter.cleanupRunnable, 0);
        }
    }
}
