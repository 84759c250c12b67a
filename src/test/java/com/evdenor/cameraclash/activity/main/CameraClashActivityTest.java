/*
 * Runs the main activity through Robolectric with the real application wiring. It checks the
 * first-start license dialog, its links, decline and accept, the photo grid, the add button with
 * and without the storage permission, the about dialog, removal of old temporary files and the
 * rating notice. Each test mounts external storage, starts the activity with setup, and pumps the
 * main looper and background work until the loading image is gone. License acceptance lives in
 * preferences under accepted_licenses_version; startAccepted writes it first so the dialog is
 * skipped.
 */
package com.evdenor.cameraclash.activity.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.image.io.SharedPreferencesStore;
import app.photo.description.PhotoGalleryManagerImpl;
import app.rating.RatingNotice;
import app.scene.main.AboutView;
import app.scene.main.MainPresenter;

import com.evdenor.cameraclash.R;
import com.evdenor.cameraclash.activity.photoview.PhotoViewActivity;
import com.evdenor.cameraclash.activity.setup.SetupActivity;

/**
 * The main screen through the real application component.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraClashActivityTest {

    @Before
    public void mountStorage() {
        // Runs before each test, so every activity starts with shared storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper and the background tasks until the condition holds. */
    private static void pumpUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 2000 rounds, each advancing the looper by 100 ms, which is 200 seconds of looper
        // time and about 10 seconds of real sleep. The sleep lets background threads progress
        // between rounds, and the final assert fails the test if the condition never held.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** All the text shown under the view. */
    private static String textOf(View view) {
        // A TextView ends the descent, and its own text is returned. Groups join their children's
        // text one per line, and any other view gives an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(textOf(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return text.toString();
    }

    private static SharedPreferencesStore preferences() {
        // A new store on each call, over the same application the activity runs in.
        return new SharedPreferencesStore(RuntimeEnvironment.getApplication());
    }

    /** Starts the activity and waits for the startup steps to finish. */
    private static CameraClashActivity start() throws InterruptedException {
        ActivityController<CameraClashActivity> controller = Robolectric.buildActivity(CameraClashActivity.class);
        CameraClashActivity activity = controller.setup().get();
        // Tests read activity state only after the loading image is hidden.
        pumpUntil(() -> activity.loadingImage.getVisibility() == View.GONE);
        return activity;
    }

    private static CameraClashActivity startAccepted() throws InterruptedException {
        // Version 1 stored before start makes the activity count the license as accepted, so no
        // dialog appears.
        preferences().putInt("accepted_licenses_version", 1);
        CameraClashActivity activity = start();
        assertTrue(activity.licenseAccepted);
        return activity;
    }

    private static AlertDialog licenseDialog() {
        // The newest dialog must be showing and must carry the EULA link button, which marks it as
        // the license dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.view_license_eula_link_button));
        return dialog;
    }

    @Test
    public void firstStartShowsLicenseDialogAndWaitsForAccept() throws Exception {
        CameraClashActivity activity = start();
        AlertDialog dialog = licenseDialog();
        assertFalse(activity.licenseAccepted);
        assertFalse(activity.addNewButton.isShown());
        assertEquals(0, activity.galleryView.adapter.getItemCount());

        // After accept, the stored version is not read at once but pumped for until it reads 1.
        // Then the gallery has loaded and the add button is visible.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pumpUntil(() -> preferences().getInt("accepted_licenses_version", 0) == 1);
        assertTrue(activity.licenseAccepted);
        assertTrue(activity.galleryView.dataLoaded);
        assertEquals(View.VISIBLE, activity.addNewButton.getVisibility());
    }

    @Test
    public void licenseLinksShowEulaAndOpenPrivacyPolicy() throws Exception {
        CameraClashActivity activity = start();
        AlertDialog dialog = licenseDialog();
        dialog.findViewById(R.id.view_license_eula_link_button).performClick();
        // The EULA link opens another dialog, which becomes the latest one; its text includes the
        // EULA string.
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.eula_text)));

        // The privacy policy link starts an activity whose data is the privacy policy string, not
        // a dialog.
        dialog.findViewById(R.id.view_license_privacy_policy_link_button).performClick();
        assertEquals(activity.getString(R.string.privacy_policy_link),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void declineFinishes() throws Exception {
        CameraClashActivity activity = start();
        licenseDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The decline is handled once the main looper idles. The stored version then stays at the
        // default 0.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, preferences().getInt("accepted_licenses_version", 0));
    }

    @Test
    public void startAfterAcceptShowsNoDialog() throws Exception {
        start();
        licenseDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pumpUntil(() -> preferences().getInt("accepted_licenses_version", 0) == 1);
        // Forgets the first dialog, so the null check below sees only dialogs from the second
        // start.
        ShadowDialog.reset();

        CameraClashActivity second = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(second.licenseAccepted);
    }

    @Test
    public void gridListsSampleAndTileOpensPhotoView() throws Exception {
        CameraClashActivity activity = startAccepted();
        RecyclerView grid = activity.galleryView;
        // The adapter, its item count and the first laid-out child can all arrive late, so the
        // test waits for all three.
        pumpUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0
                && grid.getChildCount() > 0);
        long id = grid.getAdapter().getItemId(0);
        View tile = grid.getLayoutManager().findViewByPosition(0);
        // The sample marker appears late too, so the test waits for it before clicking the tile.
        pumpUntil(() -> tile.findViewById(R.id.gallery_item_sample_marker_text_view).getVisibility() == View.VISIBLE);

        tile.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), started.getComponent().getClassName());
        // The adapter's item id for position 0 travels as photo_id, and is_sample_id is true
        // because that tile carries the sample marker.
        assertEquals(id, started.getIntExtra("photo_id", -1));
        assertTrue(started.getBooleanExtra("is_sample_id", false));
    }

    @Test
    public void addNewWithPermissionOpensSetup() throws Exception {
        // With WRITE_EXTERNAL_STORAGE granted beforehand, the add button goes straight to setup
        // with no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraClashActivity activity = startAccepted();
        activity.addNewButton.performClick();
        assertEquals(SetupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addNewWithoutPermissionRequestsItAndOpensSetupOnlyWhenGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraClashActivity activity = startAccepted();
        activity.addNewButton.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Clears any started activities, so a start from before the answer cannot satisfy the null
        // check below.
        shadowOf(activity).clearNextStartedActivities();

        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A denied answer starts nothing and leaves the presenter's permissionState at 0.
        assertEquals(0, ((MainPresenter) activity.presenter).permissionState);

        // An activity takes one permission request at a time, so the grant is answered on a new one.
        CameraClashActivity second = startAccepted();
        // This click raises a fresh request on the second activity before the grant is delivered.
        second.addNewButton.performClick();
        shadowOf(second).clearNextStartedActivities();
        // A granted answer opens setup without another click.
        second.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SetupActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutMenuOpensAboutDialog() throws Exception {
        CameraClashActivity activity = startAccepted();
        // clickMenuItem returns true only if the about item was found and handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.main_menu_about));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View link = dialog.findViewById(R.id.view_about_apache_link);
        // The link sits two levels below an AboutView inside the dialog.
        assertTrue(link.getParent().getParent() instanceof AboutView);

        link.performClick();
        // The Apache link opens another dialog whose text contains the license name.
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Apache License"));
    }

    @Test
    public void resumeDeletesTemporaryFilesOlderThanTwelveHours() throws Exception {
        CameraClashActivity activity = startAccepted();
        // createNewFile below needs this folder to exist.
        File temp = ((PhotoGalleryManagerImpl) activity.photoGalleryManager).getTemporaryFolder(true);
        long now = System.currentTimeMillis();
        // The time in milliseconds after export_ dates each file. 13 hours ago is 46800000 ms,
        // past the twelve-hour limit; 1 hour ago is within it; and a name with no time is kept.
        File old = new File(temp, "export_" + (now - 13 * 3600 * 1000L) + ".gif");
        File recent = new File(temp, "export_" + (now - 3600 * 1000L) + ".gif");
        File unnamed = new File(temp, "export.gif");
        for (File file : new File[]{old, recent, unnamed}) {
            assertTrue(file.createNewFile());
        }

        ((MainPresenter) activity.presenter).onResume();
        // Clean-up starts from onResume but does not finish inside the call, so the test waits for
        // the old file to vanish before checking the other two.
        pumpUntil(() -> !old.exists());
        assertTrue(recent.exists());
        assertTrue(unnamed.exists());
    }

    @Test
    public void ratingNoticeOpensAppStore() throws Exception {
        CameraClashActivity activity = startAccepted();
        ((RatingNotice) ((MainPresenter) activity.presenter).ratingManager).openAppStore(activity);
        // Opening the store gives a plain ACTION_VIEW intent with a market: Uri naming the app's
        // package.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.evdenor.cameraclash", started.getDataString());

        ((RatingNotice) ((MainPresenter) activity.presenter).ratingManager).dismissRatingNotice();
        // Dismissing writes -1 under rating_notice_state; 0 is only the default the read falls
        // back to.
        assertEquals(-1, preferences().getInt("rating_notice_state", 0));
    }
}
