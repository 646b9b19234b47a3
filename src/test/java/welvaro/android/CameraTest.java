/*
 * Robolectric tests that run MainActivity through AppRun with a UsbCamera plugged in before start,
 * then check the vendor requests the app sent, looked up by request code through transfers, and
 * the frame it builds into BaseApplication.currentBitmap. The order they rely on is: plug in,
 * start, wait for the USB permission request, answer it; the firmware load and the frames come
 * only after that. Results produced off the main thread are polled with waitUntil rather than read
 * at once.
 */
package welvaro.android;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import welvaro.android.helper.SharedPreferencesHelper;
import welvaro.android.stubs.UsbCamera;
import welvaro.android.ui.component.GuideView;
import welvaro.android.ui.component.seekbar.SeekBarView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera path, from the scan to the live image and its settings, with the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void deniedPermissionShowsItsDialog() throws Exception {
        UsbCamera camera = UsbCamera.plugIn(run.app, 0x0921);
        run.start();
        AppRun.waitUntil(() -> UsbCamera.permissionRequest() != null);
        camera.answerPermission(run.activity, false);
        AppRun.idle();
        // After a denial the latest dialog must carry the no-permission title, and no 0xA0
        // transfer may exist, so firmware goes out only after permission is granted.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(run.activity.getString(R.string.title_no_device_permission), shadowOf(dialog).getTitle().toString());
        assertTrue(camera.transfers(0xA0).isEmpty());
    }

    @Test
    public void grantedPermissionLoadsTheFirmwareThenOpensTheCamera() throws Exception {
        UsbCamera camera = run.startWithCamera(0x0921);
        byte[] firmware;
        // The firmware is read again from the resource to compare with what arrived in the chunks.
        try (InputStream in = run.app.getResources().openRawResource(R.raw.firmware)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            firmware = out.toByteArray();
        }
        List<UsbCamera.Transfer> loads = camera.transfers(0xA0);
        // The first and last 0xA0 transfers must be the one-byte writes to 0xE600: 1 before the
        // chunks and 0 after them.
        UsbCamera.Transfer first = loads.get(0), last = loads.get(loads.size() - 1);
        assertEquals(0xE600, first.value);
        assertArrayEquals(new byte[]{1}, first.data);
        assertEquals(0xE600, last.value);
        assertArrayEquals(new byte[]{0}, last.data);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // Each chunk's value must equal the bytes gathered so far, so chunks are contiguous and in
        // order; joined, they must equal the whole file.
        for (UsbCamera.Transfer chunk : loads.subList(1, loads.size() - 1)) {
            assertEquals(sent.size(), chunk.value);
            sent.write(chunk.data);
        }
        assertArrayEquals(firmware, sent.toByteArray());
        // Opened after the rescan: the image endpoint's stall is cleared, then frames arrive.
        assertEquals(1, camera.transfers(0x01).size());
    }

    private void assertLiveImage(int productId) throws Exception {
        run.startWithCamera(productId);
        Bitmap frame = BaseApplication.currentBitmap;
        // STARS holds frame coordinates, so they index currentBitmap directly, unlike the surface
        // points of AppRun.star; every star must be exactly the gray of STAR_LEVEL, and (10, 10)
        // must read 12 in its low byte.
        for (int[] star : UsbCamera.STARS) {
            assertEquals(Color.rgb(UsbCamera.STAR_LEVEL, UsbCamera.STAR_LEVEL, UsbCamera.STAR_LEVEL), frame.getPixel(star[0], star[1]));
        }
        assertEquals(12, frame.getPixel(10, 10) & 0xFF);
    }

    @Test
    public void framesWithFiveByteMarkersBecomeTheImage() throws Exception {
        assertLiveImage(0x0921);
    }

    @Test
    public void framesWithFourByteMarkersBecomeTheImage() throws Exception {
        assertLiveImage(0xc163);
    }

    @Test
    public void aFourByteMarkerAfterTheLastPixelsEndsTheFrame() throws Exception {
        // Started by hand instead of startWithCamera, so the packet size is set before the first
        // frame is read.
        UsbCamera camera = UsbCamera.plugIn(run.app, 0xc163);
        camera.setPacketSize(16000);
        run.start();
        AppRun.waitUntil(() -> UsbCamera.permissionRequest() != null);
        camera.answerPermission(run.activity, true);
        // The last rows arrive in the packet that the marker ends.
        AppRun.waitUntil(() -> BaseApplication.currentBitmap != null
                && (BaseApplication.currentBitmap.getPixel(10, UsbCamera.HEIGHT - 1) & 0xFF) == 12);
    }

    @Test
    public void aFrameWithItsByteCountOffIsNotShown() throws Exception {
        UsbCamera camera = UsbCamera.plugIn(run.app, 0x0921);
        // Each frame is set one PACKET short of WIDTH times HEIGHT bytes.
        camera.setFrameBytes(UsbCamera.WIDTH * UsbCamera.HEIGHT - UsbCamera.PACKET);
        run.start();
        AppRun.waitUntil(() -> UsbCamera.permissionRequest() != null);
        camera.answerPermission(run.activity, true);
        AppRun.waitUntil(() -> BaseApplication.currentBitmap != null);
        // The sleep gives frames a second to arrive after currentBitmap appears, so a dark star 0
        // shows the short frames were not drawn rather than merely late.
        Thread.sleep(1000);
        int[] star = UsbCamera.STARS[0];
        assertEquals(0, BaseApplication.currentBitmap.getPixel(star[0], star[1]) & 0xFF);
    }

    @Test
    public void closingTheAppStopsTheCameraThreadAndTheGuidesEvents() throws Exception {
        run.startWithCamera(0x0921);
        // Taken before finish, which joins this thread for up to five seconds, so a dead thread
        // shows it stopped in that time; the guide view must also be off the event bus.
        Thread cameraThread = ReflectionHelpers.getField(run.activity, "surfaceViewThread");
        GuideView guide = run.view(R.id.guideView);
        run.finish();
        assertFalse(cameraThread.isAlive());
        assertFalse(EventBus.getDefault().isRegistered(guide));
    }

    @Test
    public void exposureAndGainAreSentAndSaved() throws Exception {
        UsbCamera camera = run.startWithCamera(0x0921);
        run.click(R.id.actionBtn1);
        SeekBarView exposure = run.view(R.id.polarMirrorSettingSeekBarView1);
        exposure.findViewById(R.id.plusBtn).performClick();
        exposure.findViewById(R.id.plusBtn).performClick();
        // Two plus presses give two 0xA3 transfers; the second holds 2000 as a big-endian int
        // while the saved exposure is 2, so the bar value is sent times 1000.
        AppRun.waitUntil(() -> camera.transfers(0xA3).size() == 2);
        assertArrayEquals(ByteBuffer.allocate(4).putInt(2000).array(), camera.transfers(0xA3).get(1).data);
        assertEquals(2, SharedPreferencesHelper.get(run.app, "KEY_EXPOSURE", -1));

        SeekBarView gain = run.view(R.id.polarMirrorSettingSeekBarView2);
        gain.findViewById(R.id.plusBtn).performClick();
        AppRun.waitUntil(() -> camera.transfers(0xA4).size() == 1);
        UsbCamera.Transfer sent = camera.transfers(0xA4).get(0);
        // Gain goes with index 2 and the bytes {2, 2, 1, 1, 1}: the first two bytes are 2 and each
        // channel byte is the bar value 1, which is also what gets saved.
        assertEquals(2, sent.index);
        assertArrayEquals(new byte[]{2, 2, 1, 1, 1}, sent.data);
        assertEquals(1, SharedPreferencesHelper.get(run.app, "KEY_DIGITAL_GAIN", -1));
    }

    @Test
    public void savedSettingsAreSentAndShownWhenTheCameraStarts() throws Exception {
        // Saved before start, so startup sends 40 as 40000 and 7 as {2, 2, 7, 7, 7}, and both bars
        // show the saved values.
        SharedPreferencesHelper.put(run.app, "KEY_EXPOSURE", 40);
        SharedPreferencesHelper.put(run.app, "KEY_DIGITAL_GAIN", 7);
        UsbCamera camera = run.startWithCamera(0x0921);
        AppRun.waitUntil(() -> !camera.transfers(0xA3).isEmpty() && !camera.transfers(0xA4).isEmpty());
        assertArrayEquals(ByteBuffer.allocate(4).putInt(40000).array(), camera.transfers(0xA3).get(0).data);
        assertArrayEquals(new byte[]{2, 2, 7, 7, 7}, camera.transfers(0xA4).get(0).data);
        SeekBarView exposure = run.view(R.id.polarMirrorSettingSeekBarView1);
        SeekBarView gain = run.view(R.id.polarMirrorSettingSeekBarView2);
        assertEquals(40, ((SeekBar) exposure.findViewById(R.id.seekbar)).getProgress());
        assertEquals(7, ((SeekBar) gain.findViewById(R.id.seekbar)).getProgress());
        // Starting with saved settings still loads the firmware.
        assertFalse(camera.transfers(0xA0).isEmpty());
    }
}
