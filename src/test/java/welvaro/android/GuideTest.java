/*
 * Robolectric tests that walk the guide of MainActivity through AppRun, section after section:
 * location and correction inputs, sky direction, picking and nudging Polaris, choosing three stars
 * for a circle, the expected Polaris position with refraction, and the monitor. Progress is read
 * from BaseApplication.curStep strings such as "3-1" or "4-1", and results are checked on
 * BaseApplication's static fields and on the texts shown. Tests that tap stars start with a camera
 * so the frame has them at AppRun.star positions; the others start with none.
 */
package welvaro.android;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.karumi.dexter.DexterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import welvaro.android.dto.Circle;
import welvaro.android.dto.Point;
import welvaro.android.helper.AtmRefractionHelper;
import welvaro.android.helper.CircleCenterHelper;
import welvaro.android.helper.SharedPreferencesHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide's sections 0 to 4 as a user walks them, with the camera stand-in's sky. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @Rule
    public final AppRun run = new AppRun();

    /**
     * Finds a button inside a compound view, such as a spinner's plusBtn, clicks it and idles the
     * main looper so posted work runs before the next assertion.
     */
    private void clickIn(int parentId, int buttonId) {
        run.view(parentId).findViewById(buttonId).performClick();
        AppRun.idle();
    }

    @Test
    @Config(qualifiers = "+de") // a phone in German, which writes decimals with a comma
    public void locationFillsTheSpinnersWhoseValuesSetTheCorrection() {
        // Both location permissions are granted and a last known network location is set before
        // start, so the spinners are filled from that location when the activity starts.
        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLongitude(116.39741);
        location.setLatitude(39.90923);
        location.setAltitude(43.456);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        run.start();
        // Shown values are rounded: 116.39741 to 116.4, 39.90923 to 39.91, and the altitude 43.456
        // to 43.46 in the pressure spinner, written with a point despite the German locale.
        assertEquals("116.4", ((EditText) run.view(R.id.longitudeSpinner).findViewById(R.id.editText)).getText().toString());
        assertEquals("39.91", ((EditText) run.view(R.id.latitudeSpinner).findViewById(R.id.editText)).getText().toString());
        assertEquals("43.46", ((EditText) run.view(R.id.pressureSpinner).findViewById(R.id.editText)).getText().toString());

        // Plus adds 1 to the shown 116.4; counting from the raw 116.39741 would give 117.39741,
        // outside the 0.001 tolerance around 117.4.
        clickIn(R.id.longitudeSpinner, R.id.plusBtn);
        assertEquals(117.4f, BaseApplication.mqcLongitude, 0.001f);
        clickIn(R.id.temparetureSpinner, R.id.minusBtn);
        assertEquals(9f, BaseApplication.mqcTempareture, 0f);
        EditText latitude = run.view(R.id.latitudeSpinner).findViewById(R.id.editText);
        latitude.requestFocus();
        // The on-screen keyboard changes the text without key events.
        latitude.setText("35.5");
        assertEquals(35.5f, BaseApplication.mqcLatitude, 0f);
        latitude.setSelection(latitude.length());
        // A typed 1 appended to 35.5 must give 35.51, so key input updates the value as well as
        // setText.
        latitude.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        assertEquals(35.51f, BaseApplication.mqcLatitude, 0f);
        run.click(R.id.mqcCheckbox);
        assertTrue(BaseApplication.mqcEnable);
    }

    @Test
    public void deniedLocationAsksToOpenGps() {
        run.start();
        // With no permissions granted, starting makes Dexter launch DexterActivity; the test
        // builds it from that intent and answers both location permissions as denied, which must
        // end in the open-GPS toast.
        Intent request = shadowOf(run.app).getNextStartedActivity();
        DexterActivity dexterActivity = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        dexterActivity.onRequestPermissionsResult(42,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppRun.idle();
        assertEquals(run.activity.getString(R.string.pls_open_gps), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skyRadioButtonsSetTheDirection() {
        run.start();
        // actionBtn1 is pressed once before the radio buttons are used; choosing south and then
        // north shows that each click writes skyDirection.
        run.click(R.id.actionBtn1);
        run.click(R.id.southSky);
        assertEquals(BaseApplication.SKY_DIRECTION_SOUTH, BaseApplication.skyDirection);
        run.click(R.id.northSky);
        assertEquals(BaseApplication.SKY_DIRECTION_NORTH, BaseApplication.skyDirection);
    }

    @Test
    public void polarisIsSnappedToItsStarAndTheMaskTurns() throws Exception {
        run.startWithCamera(0x0921);
        run.toStepTwo();
        Point star = run.star(0);
        // The tap is 4 px right of and 3 px above star 0, yet Polaris lands within 1 px of the
        // star, so a tap is moved onto the nearby bright star; the moved point is also saved as
        // floats under the two KEY_MASK_MATCH_SELECTED_POLARIS keys.
        run.touch(star.getX() + 4, star.getY() - 3);
        Point polaris = BaseApplication.getMaskMatchSelectedPolaris();
        assertEquals(star.getX(), polaris.getX(), 1f);
        assertEquals(star.getY(), polaris.getY(), 1f);
        assertEquals(polaris.getX(), (Float) SharedPreferencesHelper.get(run.app, "KEY_MASK_MATCH_SELECTED_POLARIS_X", -1f), 0f);
        assertEquals(polaris.getY(), (Float) SharedPreferencesHelper.get(run.app, "KEY_MASK_MATCH_SELECTED_POLARIS_Y", -1f), 0f);

        // The volume keys turn the mask before its seek bar was ever moved.
        run.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        AppRun.idle();
        // The mask angle counts 1, 2, 3 as volume down, plus and volume down each add 1, then
        // volume up takes it back to 2; the seek bar shows the values the keys made, so keys and
        // bar share one value.
        assertEquals(1, BaseApplication.poleRoughMaskDegree.intValue());
        clickIn(R.id.maskMatchSeekBarView, R.id.plusBtn);
        assertEquals(2, BaseApplication.poleRoughMaskDegree.intValue());
        run.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        AppRun.idle();
        assertEquals(3, BaseApplication.poleRoughMaskDegree.intValue());
        assertEquals(3, ((SeekBar) run.view(R.id.maskMatchSeekBarView).findViewById(R.id.seekbar)).getProgress());
        run.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        AppRun.idle();
        assertEquals(2, BaseApplication.poleRoughMaskDegree.intValue());
        assertEquals(2, ((SeekBar) run.view(R.id.maskMatchSeekBarView).findViewById(R.id.seekbar)).getProgress());

        // Touching the direction pad at the middle of its top edge moves Polaris up by 1 px, and
        // at the middle of its right edge right by 1 px; x and y are kept first to compare
        // against.
        float y = polaris.getY(), x = polaris.getX();
        View pad = run.view(R.id.directionView);
        AppRun.touch(pad, pad.getWidth() / 2f, 0);
        assertEquals(y - 1, BaseApplication.getMaskMatchSelectedPolaris().getY(), 0f);
        AppRun.touch(pad, pad.getWidth(), pad.getHeight() / 2f);
        assertEquals(x + 1, BaseApplication.getMaskMatchSelectedPolaris().getX(), 0f);
    }

    @Test
    public void savedStarsOfferTheirCircle() throws Exception {
        run.start();
        // The first scan's no-camera dialog comes first, so the saved-circle dialog is the latest.
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Accepting the saved-circle dialog jumps to 3-7 with the circle through the three saved
        // stars as CircleCenterHelper computes it, and shows the mask-match section.
        run.nextWithSavedStars(DialogInterface.BUTTON_POSITIVE);
        assertEquals(run.activity.getString(R.string.use_saved_circle_center_dialog_title_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("3-7", BaseApplication.curStep);
        Circle expected = CircleCenterHelper.getCircle(run.star(0), run.star(1), run.star(2));
        assertEquals(expected.getCenter().getX(), BaseApplication.getPoleRoughCircle().getCenter().getX(), 0f);
        assertEquals(expected.getCenter().getY(), BaseApplication.getPoleRoughCircle().getCenter().getY(), 0f);
        assertEquals(View.VISIBLE, run.view(R.id.poleRoughMaskMatchSection).getVisibility());
    }

    @Test
    public void savedStarsCanBeFoundAgain() throws Exception {
        run.start();
        // The first scan's no-camera dialog comes first, so the saved-circle dialog is the latest.
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Declining the dialog goes to 3-1 and shows that step's message in the bar.
        run.nextWithSavedStars(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("3-1", BaseApplication.curStep);
        assertEquals(run.activity.getString(R.string.step_3_1_msg), run.text(R.id.actionBarTextView));
    }

    @Test
    public void threeChosenStarsGiveTheCircleCentre() throws Exception {
        run.startWithCamera(0x0921);
        run.toStepTwo();
        // Polaris is picked at star 4, then actionBtn1 moves to 3-1, where the circle's stars are
        // chosen.
        run.touch(run.star(4).getX(), run.star(4).getY());
        run.click(R.id.actionBtn1);
        assertEquals("3-1", BaseApplication.curStep);

        // Stars 1 and 2 are each tapped a few px off, confirmed by actionBtn1, which checks their
        // box, and left by actionBtn2; star 3's box is checked by the tap alone, and actionBtn2
        // then computes the circle and moves to 3-6.
        run.touch(run.star(0).getX() + 3, run.star(0).getY() + 2);
        run.click(R.id.actionBtn1);
        assertTrue(((CheckBox) run.view(R.id.star1Checkbox)).isChecked());
        run.click(R.id.actionBtn2);
        run.touch(run.star(1).getX() - 2, run.star(1).getY());
        run.click(R.id.actionBtn1);
        assertTrue(((CheckBox) run.view(R.id.star2Checkbox)).isChecked());
        run.click(R.id.actionBtn2);
        run.touch(run.star(2).getX(), run.star(2).getY() + 3);
        assertTrue(((CheckBox) run.view(R.id.star3Checkbox)).isChecked());
        run.click(R.id.actionBtn2);
        assertEquals("3-6", BaseApplication.curStep);

        Circle circle = BaseApplication.getPoleRoughCircle();
        // Each saved star must lie within 1 px of its star, and each star's distance from the
        // computed center must be within 2 px of the radius.
        for (int i = 0; i < 3; i++) {
            assertEquals(run.star(i).getX(), new Point[]{BaseApplication.getPoleRoughStar1(), BaseApplication.getPoleRoughStar2(), BaseApplication.getPoleRoughStar3()}[i].getX(), 1f);
            Point star = run.star(i);
            double distance = Math.hypot(star.getX() - circle.getCenter().getX(), star.getY() - circle.getCenter().getY());
            assertEquals(circle.getRadius(), distance, 2);
        }
        // The center text shows both coordinates cut to int.
        assertEquals("(" + (int) circle.getCenter().getX() + "," + (int) circle.getCenter().getY() + ")", run.text(R.id.circleCenterTextView));

        // actionBtn1 at 3-6 starts over: back to 3-1 with the checkboxes cleared and the stars and
        // circle null.
        run.click(R.id.actionBtn1);
        assertEquals("3-1", BaseApplication.curStep);
        assertFalse(((CheckBox) run.view(R.id.star1Checkbox)).isChecked());
        assertFalse(((CheckBox) run.view(R.id.star3Checkbox)).isChecked());
        assertNull(BaseApplication.getPoleRoughStar1());
        assertNull(BaseApplication.getPoleRoughStar2());
        assertNull(BaseApplication.getPoleRoughStar3());
        assertNull(BaseApplication.getPoleRoughCircle());
        // Pressing on at 3-1 with no star picked only shows the select-star-1 toast and stays at
        // 3-1.
        run.click(R.id.actionBtn1);
        assertEquals(run.activity.getString(R.string.step_3_2_toast_select_star1), ShadowToast.getTextOfLatestToast());
        assertEquals("3-1", BaseApplication.curStep);
    }

    @Test
    public void poleAndExpectedPolarisAreComputedWithRefraction() throws Exception {
        run.startWithCamera(0x0921);
        // Latitude, pressure and temperature are each raised by one step, and the correction is
        // turned on, before the guide is walked.
        clickIn(R.id.latitudeSpinner, R.id.plusBtn);
        clickIn(R.id.pressureSpinner, R.id.plusBtn);
        clickIn(R.id.temparetureSpinner, R.id.plusBtn);
        run.click(R.id.mqcCheckbox);
        run.nextWithSavedStars(DialogInterface.BUTTON_POSITIVE);
        Point star = run.star(3);
        run.touch(star.getX(), star.getY());
        // The current Polaris text shows the tapped point cut to int.
        assertEquals(run.activity.getString(R.string.cur_polaris_position_text) + ":(" + (int) star.getX() + "," + (int) star.getY() + ")",
                run.text(R.id.currentPolarisPositionTextView));

        run.click(R.id.actionBtn1);
        assertEquals("3-8", BaseApplication.curStep);
        // Awaited, since the expected position's text appears some time after 3-8 is reached.
        AppRun.waitUntil(() -> run.text(R.id.expectPolarisPositionTextView).length() > 0);
        Point pole = BaseApplication.poleStar, expected = BaseApplication.expectPolarisPoint;
        Point center = BaseApplication.getPoleRoughCircle().getCenter();
        // Expected position = circle center + (tapped Polaris − pole) on each axis; only y then
        // goes through correctAtmRefraction, and x is compared uncorrected.
        assertEquals(center.getX() + star.getX() - pole.getX(), expected.getX(), 0.01f);
        double y = AtmRefractionHelper.correctAtmRefraction(center.getY() + star.getY() - pole.getY(), 1, 102, 11);
        assertEquals(y, expected.getY(), 0.01);
        assertEquals(run.activity.getString(R.string.expect_polaris_position_text) + ":(" + (int) expected.getX() + "," + (int) expected.getY() + ")",
                run.text(R.id.expectPolarisPositionTextView));

        // From 3-8, two more presses lead to 3-9 and then 4-1, where the bar text is hidden and
        // the section 4 content is shown.
        run.click(R.id.actionBtn1);
        assertEquals("3-9", BaseApplication.curStep);
        run.click(R.id.actionBtn1);
        assertEquals("4-1", BaseApplication.curStep);
        assertEquals(View.GONE, run.view(R.id.actionBarTextView).getVisibility());
        assertEquals(View.VISIBLE, run.view(R.id.guide4ContentView).getVisibility());
    }

    @Test
    public void monitorShowsTheReferenceStarsUntilStopped() throws Exception {
        run.startWithCamera(0x0921);
        run.nextWithSavedStars(DialogInterface.BUTTON_POSITIVE);
        Point polaris = run.star(3);
        // Polaris is tapped 2 px off star 3, and three presses then lead to 4-1.
        run.touch(polaris.getX() + 2, polaris.getY() + 2);
        run.click(R.id.actionBtn1);
        run.click(R.id.actionBtn1);
        run.click(R.id.actionBtn1);
        assertEquals("4-1", BaseApplication.curStep);

        Button monitor = run.view(R.id.accurateMonitorBtn);
        run.click(R.id.accurateMonitorBtn);
        assertEquals(run.activity.getString(R.string.stopMoinitor), monitor.getText().toString());
        // Monitoring fills both reference star texts some time after the click; B must lie within
        // 1 px of star 3, and these texts use the full-width colon "：", not the ASCII colon of the
        // section 3 texts.
        AppRun.waitUntil(() -> run.text(R.id.accurateAStarPositionTextView).length() > 0 && run.text(R.id.accurateBStarPositionTextView).length() > 0);
        Point b = BaseApplication.bStarPoint;
        assertEquals(polaris.getX(), b.getX(), 1f);
        assertEquals(polaris.getY(), b.getY(), 1f);
        assertEquals(run.activity.getString(R.string.ReferenceStartBText) + "：(" + (int) b.getX() + "," + (int) b.getY() + ")",
                run.text(R.id.accurateBStarPositionTextView));
        Point a = BaseApplication.aStarPoint;
        assertEquals(run.activity.getString(R.string.ReferenceStartAText) + "：(" + (int) a.getX() + "," + (int) a.getY() + ")",
                run.text(R.id.accurateAStarPositionTextView));

        // A second click stops monitoring and restores the button's start label.
        run.click(R.id.accurateMonitorBtn);
        assertFalse(BaseApplication.isMonitoring);
        assertEquals(run.activity.getString(R.string.startMoinitor), monitor.getText().toString());
    }
}
