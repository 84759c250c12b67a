/*
 * Checks that AlertDialogFactory shows a dialog by itself, with its title and button texts. It
 * also checks that the dialog reports the clicked button to the listener and dismisses, and that a
 * list dialog opens with the requested item checked.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evdenor.cameraclash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogFactoryTest {

    private AppCompatActivity startActivity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so it is in place when onCreate runs; AppCompat dialogs
        // need an AppCompat theme.
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    @Test
    public void alertDialogShowsItsTextAndReportsEachButton() {
        AppCompatActivity activity = startActivity();
        List<Integer> clicks = new ArrayList<>();
        DialogHandle handle = new AlertDialogFactory().createAlertDialog(activity, "Delete it?", "Photo",
                "Yes", "No", (dialog, which) -> clicks.add(which), false);

        // The factory showed the dialog itself; the test only fetches the latest one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText()
                .toString().contains("Photo"));
        Button yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Yes", yes.getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // performClick followed by idle lets the dialog's posted click and dismiss handling run.
        yes.performClick();
        shadowOf(getMainLooper()).idle();
        // Exactly one click is reported, with BUTTON_POSITIVE as which.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(dialog.isShowing());
        // The handle notices the dismissal and sets its dismissed flag.
        assertTrue(((AlertDialogHandle) handle).dismissed);
    }

    @Test
    public void listDialogPreselectsTheCheckedItemAndReadsTheChoiceBack() {
        AppCompatActivity activity = startActivity();
        AlertDialogFactory factory = new AlertDialogFactory();
        // Two items with index 1 checked. Both listeners do nothing, because only the initial
        // state is read back.
        factory.createListDialog(activity, null, "Speed", new CharSequence[] {"Slow", "Fast"}, 1, "OK",
                (dialog, which) -> { }, (dialog, which) -> { }, true, null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // The factory reads the checked position back from the shown dialog.
        assertEquals(1, factory.getCheckedItemPosition(dialog));
    }
}
