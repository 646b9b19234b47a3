/*
 * Each step waits by idling the main looper until a condition holds, failing with an
 * AssertionError after 20 seconds; main runs the one test through JUnit and exits with 1 on any
 * failure.
 */
package welvaro.android.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import welvaro.android.BaseApplication;
import welvaro.android.R;
import welvaro.android.ui.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric standing for the phone (README's start command): plugs the camera
 * stand-in in, creates MainActivity with its Application, grants the USB permission as the phone's
 * dialog would, lets the app load the firmware and open the camera, and saves the screen, the
 * camera frame and the drawn surface as PNG files under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final long TIMEOUT = 20000;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        UsbCamera camera = UsbCamera.plugIn(RuntimeEnvironment.getApplication(), 0xc164);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView bar = activity.findViewById(R.id.actionBarTextView);
        System.out.println("Step bar: " + bar.getText());

        waitUntil(() -> UsbCamera.permissionRequest() != null);
        System.out.println("The app asks for USB permission; granting it.");
        camera.answerPermission(activity, true);
        waitUntil(() -> !camera.transfers(0xA0).isEmpty());
        System.out.println("Firmware sent: " + camera.transfers(0xA0).size() + " transfers of request 0xA0.");
        waitUntil(() -> BaseApplication.currentBitmap != null && isBright(BaseApplication.currentBitmap));
        System.out.println("Live image: " + BaseApplication.currentBitmap.getWidth() + " x " + BaseApplication.currentBitmap.getHeight());

        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        ShadowBitmapSurfaceView surface = Shadow.extract(activity.findViewById(R.id.surfaceView));
        System.out.println("Screen: " + save(shot, "screen.png"));
        System.out.println("Camera frame: " + save(BaseApplication.currentBitmap, "camera-frame.png"));
        System.out.println("Surface: " + save(surface.getBitmap(), "surface.png"));
        controller.pause().stop().destroy();
    }

    private static boolean isBright(Bitmap bitmap) {
        int[] star = UsbCamera.STARS[0];
        // Reads the low (blue) byte at the first star's centre; the camera streams stars at 200 on
        // a ground of 12, and above 100 counts as a star.
        return (bitmap.getPixel(star[0], star[1]) & 0xFF) > 100;
    }

    private static String save(Bitmap bitmap, String name) throws IOException {
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Runs the main looper until the condition holds, as the phone's main thread would. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
