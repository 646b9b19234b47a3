/*
 * Robolectric tests of the main screen, driven through the AppRun rule's start, view, text and
 * click calls and its waitUntil polling. The guide tests press the first action button and check
 * the step message, which guide content views are shown and the static BaseApplication.curStep.
 * The scan tests call UsbCamera.plugIn with numeric ids, either before start or after the first
 * scan. They then wait for either the no-device dialog or a recorded permission request, and check
 * that the other one did not happen.
 */
package welvaro.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import welvaro.android.stubs.UsbCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the guide buttons and the device scan, through the running app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void startsAtStepZero() {
        run.start();
        assertTrue(BaseApplication.class.isInstance(run.activity.getApplication()));
        assertEquals(run.activity.getString(R.string.step_0_msg), run.text(R.id.actionBarTextView));
        assertEquals(run.activity.getString(R.string.step_0_action_btn_text), run.text(R.id.actionBtn1));
        assertEquals(View.GONE, run.view(R.id.actionBtn2).getVisibility());
        assertEquals(View.VISIBLE, run.view(R.id.guide0ContentView).getVisibility());
        assertEquals(View.GONE, run.view(R.id.guide1ContentView).getVisibility());
        // curStep is kept as a string, so step zero is compared as "0".
        assertEquals("0", BaseApplication.curStep);
        // The flag is tested with a mask, because other window flags may be set as well.
        assertTrue((run.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void guideButtonsWalkToStepTwoWhichWantsPolaris() {
        run.start();
        // While the step is 0 or 1, each press of the first action button moves the guide on by
        // one step.
        run.click(R.id.actionBtn1);
        assertEquals(run.activity.getString(R.string.step_1_msg), run.text(R.id.actionBarTextView));
        assertEquals(View.VISIBLE, run.view(R.id.guide1ContentView).getVisibility());
        assertEquals(View.GONE, run.view(R.id.guide0ContentView).getVisibility());
        run.click(R.id.actionBtn1);
        assertEquals("2", BaseApplication.curStep);
        assertEquals(run.activity.getString(R.string.step_2_msg), run.text(R.id.actionBarTextView));
        assertEquals(View.VISIBLE, run.view(R.id.guide2ContentView).getVisibility());
        assertEquals(View.VISIBLE, run.view(R.id.directionView).getVisibility());
        // At step 2 with no Polaris chosen, the same button only shows a toast, and the step stays
        // "2".
        run.click(R.id.actionBtn1);
        assertEquals(run.activity.getString(R.string.step_2_toast_select_polaris), ShadowToast.getTextOfLatestToast());
        assertEquals("2", BaseApplication.curStep);
    }

    @Test
    public void noCameraShowsTheDialogWhoseRescanScansAgain() throws Exception {
        run.start();
        // The scan result shows up after start returns, so the test polls until a dialog exists
        // before reading its title.
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(run.activity.getString(R.string.title_no_device_found), shadowOf(dialog).getTitle().toString());

        // With one camera plugged in after the dialog appeared, the positive button's rescan must
        // go on to a permission request, as a single camera does at start.
        UsbCamera.plugIn(run.app, 0x0921);
        Button rescan = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        rescan.performClick();
        AppRun.waitUntil(() -> UsbCamera.permissionRequest() != null);
    }

    @Test
    public void twoCamerasShowTheNoDeviceDialog() throws Exception {
        // Two cameras plugged in before start lead to the same no-device dialog, and no permission
        // is asked.
        UsbCamera.plugIn(run.app, 0x0921);
        UsbCamera.plugIn(run.app, 0xc164);
        run.start();
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(run.activity.getString(R.string.title_no_device_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(UsbCamera.permissionRequest());
    }

    @Test
    public void oneCameraIsAskedForPermissionWithoutDialog() throws Exception {
        // A single camera plugged in before start gets a permission request, and no alert dialog
        // is shown at all.
        UsbCamera.plugIn(run.app, 0x0921);
        run.start();
        AppRun.waitUntil(() -> UsbCamera.permissionRequest() != null);
        assertNotNull(UsbCamera.permissionRequest());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
