/*
 * Finds the launcher activity by querying the package manager for a MAIN, LAUNCHER intent limited
 * to the app's package. It builds that activity through Robolectric with storage mounted, pumps
 * the main looper, and then renders the decor view, plus any dialog that is showing, into one
 * bitmap written out as PNG. Native graphics mode makes the drawing produce real pixels.
 */
package com.evdenor.cameraclash;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Not a test: README's start command. Launches the launcher activity named in the manifest under
 * Robolectric, lets its startup run, and saves what its window shows (with an open dialog on top) as a PNG
 * (target/screen.png, or -Dscreenshot=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherScreenshot {

    @Test
    public void launch() throws Exception {
        // Limiting the query to the app's own package keeps other launcher entries out. get(0)
        // takes the first match and throws if there is none.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.evdenor.cameraclash");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        // asSubclass throws at once if the manifest entry names a class that is not an Activity.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // A device has its shared storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup drives the activity through create, start and resume, so its window exists before
        // drawing.
        Activity activity = Robolectric.buildActivity(type).setup().visible().get();
        // Let the startup steps (background tasks and delayed messages) run for a few seconds.
        for (int i = 0; i < 50; i++) {
            // Each step moves the looper clock on by 100 ms and runs the messages that fall due;
            // the short real sleep gives background threads time to post results. 50 steps cover 5
            // seconds of looper time.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog has its own window: draw it dimmed over the activity, centred.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            // 0x99000000 is black at alpha 0x99 (153 of 255, about 60 %), drawn over the activity
            // to dim it.
            canvas.drawColor(0x99000000);
            // For a 400-wide root and a 300-wide dialog, the shift is (400 - 300) / 2 = 50; the
            // height is handled the same way. The canvas stays translated, since only the dialog
            // is drawn after this.
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        // The screenshot system property overrides the default path. Try-with-resources closes the
        // stream even if compress throws, and the quality value has no effect on lossless PNG.
        try (OutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
