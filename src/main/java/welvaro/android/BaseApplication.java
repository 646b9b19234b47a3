/*
 * Keeps app-wide state in static fields, so any screen can read what earlier steps chose without
 * passing it along. onCreate stores the application context and starts crash reporting. The
 * setters for the mask-match Polaris and the three rough pole stars snap each chosen point to a
 * nearby star's gravity point through CalculateHelper, keep it in memory and write its coordinates
 * to shared preferences under fixed keys. The rough circle is stored and saved without snapping,
 * and the other public fields are read and written directly by other code.
 */
package welvaro.android;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import welvaro.android.dto.Circle;
import welvaro.android.dto.Point;
import welvaro.android.helper.CalculateHelper;
import welvaro.android.helper.Constants;
import welvaro.android.helper.SharedPreferencesHelper;

public class BaseApplication extends Application {
    /**
     * Set once in onCreate. Every setter below passes it to SharedPreferencesHelper, so they
     * depend on onCreate having run first.
     */
    private static Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        // The application context, not an activity's, so holding it in a static field is not tied
        // to the life of any one screen.
        context = getApplicationContext();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    public static Bitmap currentBitmap;
    /**
     * The values skyDirection takes, which starts as SKY_DIRECTION_NORTH.
     */
    public static final Integer SKY_DIRECTION_NORTH = 0;
    public static final Integer SKY_DIRECTION_SOUTH = 1;
    public static String curStep = null;

    /**
     * These five are private, so they change only through the setters below, which snap and save
     * them. poleRoughPolaris, poleStar and the other public fields get neither step.
     */
    private static Point maskMatchSelectedPolaris = null;
    private static Point poleRoughStar1 = null;
    private static Point poleRoughStar2 = null;
    private static Point poleRoughStar3 = null;
    private static Circle poleRoughCircle = null;
    public static Point poleRoughPolaris = null;
    public static Point poleStar = null;
    public static Point expectPolarisPoint = null;
    public static Integer poleRoughMaskDegree = null;

    //Flag to record the status of app monitoring
    public static Boolean isMonitoring = false;


    public static Integer surfaceViewHeight = null;
    public static Integer surfaceViewWidth = null;
    public static Integer expectPolarisPointDegree = null;
    public static Boolean showExpectPolarisPoint = false;

    //Mqc data
    public static Float mqcLongitude = null;
    public static Float mqcLatitude = null;
    public static Float mqcTempareture = null;
    public static Float mqcPressure = null;
    public static Boolean mqcEnable = null;

    //The direction of sky
    public static Integer skyDirection = SKY_DIRECTION_NORTH;

    /**
     * Plain public fields with no setter, snapping or saving. They stay null until other code
     * assigns them.
     */
    public static Point bStarPoint = null;
    public static Point translationVector = null;
    public static Point aStarPoint = null;

    //================== Object Polaris ==================//
    public static void setMaskMatchSelectedPolaris(Point maskMatchSelectedPolaris) {
        // A null selection is logged and ignored, so any earlier selection stays in memory. The
        // pole-star and circle setters clear their field instead.
        if (maskMatchSelectedPolaris == null) {
            Log.e("error", "maskMatchSelectedPolaris");
            return;
        }

        Log.i("setMMSP getX", String.valueOf(maskMatchSelectedPolaris.getX()));
        Log.i("setMMSP getY", String.valueOf(maskMatchSelectedPolaris.getY()));


        // snap to the gravity point of the star near the selection
        Point mmSelectedPoint = CalculateHelper.getGravityPoint(
                new Point(maskMatchSelectedPolaris.getX(), maskMatchSelectedPolaris.getY()),
                Constants.MASK_STAR_RADIUS
        );
        // Writes the snapped coordinates back into the caller's own object, which is then stored
        // as is. The caller therefore sees the change, and later edits to that object also change
        // the stored selection. For example, a tap at (100, 200) for which the helper returns
        // (103, 198) leaves the argument, the field and both saved keys at (103, 198).
        maskMatchSelectedPolaris.setX(mmSelectedPoint.getX());
        maskMatchSelectedPolaris.setY(mmSelectedPoint.getY());

        Log.i("setMMSP getX", String.valueOf(maskMatchSelectedPolaris.getX()));
        Log.i("setMMSP getY", String.valueOf(maskMatchSelectedPolaris.getY()));

        BaseApplication.maskMatchSelectedPolaris = maskMatchSelectedPolaris;
        // X and Y are saved under separate keys. Nothing in this class reads them back.
        SharedPreferencesHelper.put(context, "KEY_MASK_MATCH_SELECTED_POLARIS_X", maskMatchSelectedPolaris.getX());
        SharedPreferencesHelper.put(context, "KEY_MASK_MATCH_SELECTED_POLARIS_Y", maskMatchSelectedPolaris.getY());

    }


    //================== Pole Rough Star 1 ==================//
    public static void setPoleRoughStar1(Point poleRoughStar1) {
        // Null clears the star in memory but leaves the values saved earlier under its keys as
        // they were.
        if (poleRoughStar1 == null) {
            Log.e("Error", "poleRoughStar1");
            BaseApplication.poleRoughStar1 = null;
            return;
        }

        Log.i("setPRS1", String.valueOf(poleRoughStar1.getX()));
        Log.i("setPRS1", String.valueOf(poleRoughStar1.getY()));

        // Same snap radius as the mask-match selection. The helper gets a copy, and only its
        // result is written back into the argument.
        Point roughPolarisp1 = CalculateHelper.getGravityPoint(
                new Point(poleRoughStar1.getX(), poleRoughStar1.getY()),
                Constants.MASK_STAR_RADIUS
        );
        poleRoughStar1.setX(roughPolarisp1.getX());
        poleRoughStar1.setY(roughPolarisp1.getY());

        Log.i("setPRS1", String.valueOf(poleRoughStar1.getX()));
        Log.i("setPRS1", String.valueOf(poleRoughStar1.getY()));

        // Stored by reference, as with the mask-match selection. The saved keys hold the snapped
        // coordinates, not the raw selection.
        BaseApplication.poleRoughStar1 = poleRoughStar1;
        if (poleRoughStar1 != null) {
            SharedPreferencesHelper.put(context, "KEY_POLE_ROUGH_STAR1_X", poleRoughStar1.getX());
            SharedPreferencesHelper.put(context, "KEY_POLE_ROUGH_STAR1_Y", poleRoughStar1.getY());
        }
    }

    //================== Pole Rough Star 2 ==================//
    public static void setPoleRoughStar2(Point poleRoughStar2) {
        // Same flow as star 1: clear on null, snap within MASK_STAR_RADIUS, store the mutated
        // argument, then save under the STAR2 keys.
        if (poleRoughStar2 == null) {
            Log.e("Error", "setPoleRoughStar2");
            BaseApplication.poleRoughStar2 = null;
            return;
        }

        Log.i("setPRS2", String.valueOf(poleRoughStar2.getX()));
        Log.i("setPRS2", String.valueOf(poleRoughStar2.getY()));

        Point roughPolarisp2 = CalculateHelper.getGravityPoint(
                new Point(poleRoughStar2.getX(), poleRoughStar2.getY()),
                Constants.MASK_STAR_RADIUS
        );
        poleRoughStar2.setX(roughPolarisp2.getX());
        poleRoughStar2.setY(roughPolarisp2.getY());

        Log.i("setPRS2", String.valueOf(poleRoughStar2.getX()));
        Log.i("setPRS2", String.valueOf(poleRoughStar2.getY()));

        BaseApplication.poleRoughStar2 = poleRoughStar2;
        if (poleRoughStar2 != null) {
            SharedPreferencesHelper.put(context, "KEY_POLE_ROUGH_STAR2_X", poleRoughStar2.getX());
            SharedPreferencesHelper.put(context, "KEY_POLE_ROUGH_STAR2_Y", poleRoughStar2.getY());
        }
    }

    //================== Pole Rough Star 3 ==================//
    public static void setPoleRoughStar3(Point poleRoughStar3) {
        // Same flow again, under the STAR3 keys. Each star keeps its own field and keys, so
        // setting one never touches the others.
        if (poleRoughStar3 == null) {
            Log.e("Error", "poleRoughStar3 is null");
            BaseApplication.poleRoughStar3 = null;
            return;
        }

        Log.i("setPRS3", String.valueOf(poleRoughStar3.getX()));
        Log.i("setPRS3", String.valueOf(poleRoughStar3.getY()));

        Point roughPolarisp3 = CalculateHelper.getGravityPoint(
                new Point(poleRoughStar3.getX(), poleRoughStar3.getY()),
                Constants.MASK_STAR_RADIUS
        );
        poleRoughStar3.setX(roughPolarisp3.getX());
        poleRoughStar3.setY(roughPolarisp3.getY());

        Log.i("setPRS3", String.valueOf(poleRoughStar3.getX()));
        Log.i("setPRS3", String.valueOf(poleRoughStar3.getY()));

        BaseApplication.poleRoughStar3 = poleRoughStar3;
        if (poleRoughStar3 != null) {
            SharedPreferencesHelper.put(context, "KEY_POLE_ROUGH_STAR3_X", poleRoughStar3.getX());
            SharedPreferencesHelper.put(context, "KEY_POLE_ROUGH_STAR3_Y", poleRoughStar3.getY());
        }
    }


    //================== Pole Rough Circle ==================//
    public static void setPoleRoughCircle(Circle poleRoughCircle) {
        // Null clears the circle in memory. The centre and radius saved earlier stay in
        // preferences.
        if (poleRoughCircle == null) {
            Log.e("Error", "poleRoughCircle is NULL");
            BaseApplication.poleRoughCircle = null;
            return;
        }

        Log.i("setPRC", String.valueOf(poleRoughCircle.getCenter().getX()));
        Log.i("setPRC", String.valueOf(poleRoughCircle.getCenter().getY()));
        Log.i("setPRC", String.valueOf(poleRoughCircle.getRadius()));

        // Unlike the points, the circle is kept exactly as given, with no snapping. Its centre and
        // radius are saved under three separate keys.
        BaseApplication.poleRoughCircle = poleRoughCircle;
        if (poleRoughCircle != null && poleRoughCircle.getCenter() != null) {
            SharedPreferencesHelper.put(context, "KEY_POLE_ROUGH_CIRCLE_CENTER_X", poleRoughCircle.getCenter().getX());
            SharedPreferencesHelper.put(context, "KEY_POLE_ROUGH_CIRCLE_CENTER_Y", poleRoughCircle.getCenter().getY());
            SharedPreferencesHelper.put(context, "KEY_POLE_ROUGH_CIRCLE_RADIUS", poleRoughCircle.getRadius());
        }
    }

    /**
     * Returns the stored object itself, not a copy, so changing the returned Point changes the
     * shared state. The getters below behave the same way.
     */
    public static Point getMaskMatchSelectedPolaris() {
        return maskMatchSelectedPolaris;
    }

    /**
     * poleRoughPolaris has no setter here, so this returns whatever other code last assigned to
     * the public field, or null until then.
     */
    public static Point getPoleRoughPolaris() {
        return poleRoughPolaris;
    }

    public static Point getPoleRoughStar1() {
        return poleRoughStar1;
    }

    public static Point getPoleRoughStar2() {
        return poleRoughStar2;
    }


    public static Point getPoleRoughStar3() {
        return poleRoughStar3;
    }

    public static Circle getPoleRoughCircle() {
        return poleRoughCircle;
    }
}
