package welvaro.android;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.karumi.dexter.Dexter;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import welvaro.android.dto.Point;
import welvaro.android.helper.SharedPreferencesHelper;
import welvaro.android.stubs.ShadowBitmapSurfaceView;
import welvaro.android.stubs.StartApp;
import welvaro.android.stubs.UsbCamera;
import welvaro.android.ui.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * A test rule that runs MainActivity as the phone would, after resetting the static state that
 * outlives a test in one Robolectric sandbox, and ends it after the test.
 */
public class AppRun extends ExternalResource {
    public Application app;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (Field field : BaseApplication.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getName().equals("context")) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        BaseApplication.skyDirection = BaseApplication.SKY_DIRECTION_NORTH;
        BaseApplication.isMonitoring = false;
        BaseApplication.showExpectPolarisPoint = false;
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        UsbCamera.unplugAll(app);
    }

    public MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Starts the app with a camera of this product id and waits for its live image. */
    public UsbCamera startWithCamera(int productId) throws Exception {
        UsbCamera camera = UsbCamera.plugIn(app, productId);
        start();
        waitUntil(() -> UsbCamera.permissionRequest() != null);
        camera.answerPermission(activity, true);
        // The first frame is being written into the bitmap: wait for its last row of stars too.
        waitUntil(() -> BaseApplication.currentBitmap != null && isBright(star(0)) && isBright(star(3)));
        return camera;
    }

    @Override
    protected void after() {
        try {
            finish();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends the activity, cancels its timer (its first scan must not reach the next test's app) and
     * waits for its camera thread to stop drawing.
     */
    public void finish() throws InterruptedException {
        if (controller != null) {
            controller.pause().stop().destroy();
            ((Timer) ReflectionHelpers.getField(activity, "timer")).cancel();
            Thread cameraThread = ReflectionHelpers.getField(activity, "surfaceViewThread");
            if (cameraThread != null) {
                cameraThread.join(5000);
            }
            controller = null;
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        StartApp.waitUntil(condition);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    public void click(int id) {
        view(id).performClick();
        idle();
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A touch, down then up, at this point of the camera surface. */
    public void touch(float x, float y) {
        touch(view(R.id.surfaceView), x, y);
    }

    public static void touch(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Where stand-in star i shows on the surface. */
    public Point star(int i) {
        View surface = view(R.id.surfaceView);
        return new Point(UsbCamera.STARS[i][0] * surface.getWidth() / (float) UsbCamera.WIDTH,
                UsbCamera.STARS[i][1] * surface.getHeight() / (float) UsbCamera.HEIGHT);
    }

    /** A copy of the surface as the app last posted it. */
    public Bitmap surface() {
        SurfaceView surfaceView = view(R.id.surfaceView);
        ShadowBitmapSurfaceView shadow = Shadow.extract(surfaceView);
        SurfaceHolder holder = surfaceView.getHolder();
        Canvas canvas = holder.lockCanvas();
        try {
            return shadow.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /** Saves stars 0 to 2, picks star 4 as Polaris at step 2 and answers the saved-circle dialog. */
    public void nextWithSavedStars(int dialogButton) {
        for (int i = 0; i < 3; i++) {
            SharedPreferencesHelper.put(app, "KEY_POLE_ROUGH_STAR" + (i + 1) + "_X", star(i).getX());
            SharedPreferencesHelper.put(app, "KEY_POLE_ROUGH_STAR" + (i + 1) + "_Y", star(i).getY());
        }
        toStepTwo();
        touch(star(4).getX(), star(4).getY());
        click(R.id.actionBtn1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(dialogButton).performClick();
        idle();
    }

    /** Walks from step 0 to step 2 by the bar's button. */
    public void toStepTwo() {
        click(R.id.actionBtn1);
        click(R.id.actionBtn1);
    }

    /** Whether the camera frame is bright at this surface point. */
    public boolean isBright(Point point) {
        Bitmap frame = BaseApplication.currentBitmap;
        View surface = view(R.id.surfaceView);
        int pixel = frame.getPixel((int) (point.getX() * frame.getWidth() / surface.getWidth()),
                (int) (point.getY() * frame.getHeight() / surface.getHeight()));
        return (pixel & 0xFF) >= 100;
    }
}
