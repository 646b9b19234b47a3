/*
 * Tests of the geometry and state helpers that the guide relies on, run under Robolectric so that
 * the application, its resources and its shared preferences are available. Most tests call static
 * helpers directly with small worked inputs and check the results within stated tolerances. These
 * helpers cover pole triangulation, mapping to the expected Polaris with optional refraction,
 * rotation, circles through three points, step-string parsing and the star-degree lookup. The last
 * test sets BaseApplication's current frame and surface size, then checks that the star setters
 * snap a point onto a bright spot and save it.
 */
package welvaro.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import welvaro.android.dto.Circle;
import welvaro.android.dto.Point;
import welvaro.android.helper.AtmRefractionHelper;
import welvaro.android.helper.CalculateHelper;
import welvaro.android.helper.CircleCenterHelper;
import welvaro.android.helper.SharedPreferencesHelper;
import welvaro.android.helper.StarDegreeHelper;
import welvaro.android.helper.StepHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the guide rests on: the pole, expected Polaris, refraction, circles, steps and snapping. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Rule
    public final AppRun run = new AppRun();

    /**
     * Both coordinates are checked against the same tolerance; a delta of 0 demands an exact float
     * match.
     */
    private static void assertPoint(float x, float y, Point point, float delta) {
        assertEquals(x, point.getX(), delta);
        assertEquals(y, point.getY(), delta);
    }

    @Test
    public void poleIsTheTriangleCornerNearerTheCircleCentre() {
        // Angles 30 and 60 at A and B over AB = 100: P is 86.6 from A and 50 from B.
        Point a = new Point(0, 0), b = new Point(100, 0);
        // 86.6 at 30 degrees from A gives x = 86.6 * cos 30 = 75 and y = 86.6 * sin 30 = 43.3; the
        // mirror point (75, -43.3) is picked when the centre hint lies below AB, as the second
        // call shows.
        assertPoint(75, 43.30f, CalculateHelper.calcPoleCoor(a, 30, b, 60, new Point(70, 40)), 0.01f);
        assertPoint(75, -43.30f, CalculateHelper.calcPoleCoor(a, 30, b, 60, new Point(70, -40)), 0.01f);
        // Tangent case: the one root's x comes from the line equation too.
        assertPoint(2, 5, CalculateHelper.calcPoleCoor(new Point(2, 5), 90, new Point(4, 5), 0, new Point(9, 9)), 0);
        // No pole: A and B share x, or the sides cannot meet.
        assertPoint(0, 0, CalculateHelper.calcPoleCoor(a, 30, new Point(0, 100), 60, new Point(1, 1)), 0);
        // Two angles of 0 make both sides run along AB, so they never meet and the origin comes
        // back.
        assertPoint(0, 0, CalculateHelper.calcPoleCoor(a, 0, b, 0, new Point(50, 50)), 0);
    }

    @Test
    public void expectedPolarisKeepsItsOffsetFromThePoleAroundTheCentre() {
        Point polaris = new Point(110, 90), pole = new Point(100, 100), center = new Point(200, 200);
        // Polaris sits (+10, -10) from the pole, so it maps to (210, 190) around the centre (200,
        // 200).
        assertPoint(210, 190, CalculateHelper.getExpectPolarisPoint(polaris, pole, center), 0);

        // These static mqc fields switch on refraction, which leaves x at 210 and corrects only y.
        BaseApplication.mqcEnable = true;
        BaseApplication.mqcLatitude = 40f;
        BaseApplication.mqcPressure = 101f;
        BaseApplication.mqcTempareture = 10f;
        Point corrected = CalculateHelper.getExpectPolarisPoint(polaris, pole, center);
        assertEquals(210, corrected.getX(), 0);
        assertEquals(AtmRefractionHelper.correctAtmRefraction(190, 40, 101, 10), corrected.getY(), 0.0001);
        // A smaller y means the point is raised on the screen, since y runs downward.
        assertTrue(corrected.getY() < 190);
    }

    @Test
    public void refractionLiftsByTheCotangentOfTheLatitudeScaledByTheAir() {
        // r is the tangent of 90 minus the latitude plus 7.31 / 49.4 degrees, which is about 0.148
        // degrees added to 45.
        double r = Math.tan(Math.toRadians(90 - (45 + 7.31 / 49.4)));
        // With pressure 202 and 20 degrees, the expected lift is r scaled by 2 * 283 / 293.
        assertEquals(100 - r * 2 * 283 / 293.0, AtmRefractionHelper.correctAtmRefraction(100, 45, 202, 20), 1e-9);
        // At -273 degrees the air factor is 1; past the zenith the correction is clamped at 0.
        assertEquals(100 - r, AtmRefractionHelper.correctAtmRefraction(100, 45, 500, -273), 1e-9);
        assertEquals(100, AtmRefractionHelper.correctAtmRefraction(100, 89.95, 101, 10), 0);
    }

    @Test
    public void rotationTurnsClockwiseWithYDown() {
        // Turning (10, 0) by 90 degrees about the origin gives (0, 10); with y pointing down, that
        // turn is clockwise on screen.
        assertPoint(0, 10, CalculateHelper.getPointAfterRotate(new Point(10, 0), new Point(0, 0), 90), 1e-5f);
    }

    @Test
    public void circleThroughThreePoints() {
        Circle circle = CircleCenterHelper.getCircle(new Point(0, 0), new Point(2, 0), new Point(0, 2));
        // The centre (1, 1) lies sqrt 2, about 1.414, from each of the three points.
        assertPoint(1, 1, circle.getCenter(), 1e-6f);
        assertEquals(Math.sqrt(2), circle.getRadius(), 1e-6);
        // Points on one line have no circle through them; the helper returns centre (0, 0) and
        // radius 0.
        Circle collinear = CircleCenterHelper.getCircle(new Point(0, 0), new Point(1, 1), new Point(2, 2));
        assertPoint(0, 0, collinear.getCenter(), 0);
        assertEquals(0, collinear.getRadius(), 0);

        // getCircleOLD is checked on a different triangle: (0, 0), (2, 2) and (2, -2) all lie 2
        // from (2, 0).
        Circle old = CircleCenterHelper.getCircleOLD(new Point(0, 0), new Point(2, 2), new Point(2, -2));
        assertPoint(2, 0, old.getCenter(), 1e-6f);
        assertEquals(2, old.getRadius(), 1e-6);
    }

    @Test
    public void stepsSplitIntoMainAndSubStep() {
        // "3-2" splits at the dash into main step 3 and sub-step 2; "0" has no dash and so no
        // sub-step.
        assertEquals(3, StepHelper.getMainStep("3-2").intValue());
        assertEquals(2, StepHelper.getSubStep("3-2").intValue());
        assertEquals(0, StepHelper.getMainStep("0").intValue());
        assertNull(StepHelper.getSubStep("0"));
        assertNull(StepHelper.getMainStep(null));
        assertNull(StepHelper.getSubStep(null));
        // A main part that is not a number throws NumberFormatException instead of returning null.
        try {
            StepHelper.getMainStep("x-1");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void starDegreesExistOnlyForTheTableYears() {
        // The test requires the clock to be past 2024, and for the current year both degrees are
        // expected to be 0.0.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertTrue(year > 2024);
        assertEquals(0.0, StarDegreeHelper.getAStarDegree(), 0);
        assertEquals(0.0, StarDegreeHelper.getBStarDegree(), 0);
    }

    @Test
    public void starSettersSnapToTheBrightCentroidAndSaveIt() {
        // A 1280 x 960 frame on a 640 x 480 surface: a bright 8 x 8 block at frame (200..207, 100..107).
        Bitmap frame = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        canvas.drawRect(200, 100, 208, 108, white);
        BaseApplication.currentBitmap = frame;
        BaseApplication.surfaceViewWidth = 640;
        BaseApplication.surfaceViewHeight = 480;

        // At the 2:1 frame-to-surface scale, the block covers surface x from 100 to 104 and y from
        // 50 to 54, and the touch at (110, 45) lies beside it.
        Point star = new Point(110, 45);
        BaseApplication.setPoleRoughStar1(star);
        // The setter keeps the caller's object and changes its coordinates in place.
        assertSame(star, BaseApplication.getPoleRoughStar1());
        assertPoint(101.5f, 51.5f, star, 0);
        // The snapped place is saved under one preference key per axis; -1 is the default returned
        // when nothing was saved.
        assertEquals(101.5f, (Float) SharedPreferencesHelper.get(RuntimeEnvironment.getApplication(), "KEY_POLE_ROUGH_STAR1_X", -1f), 0);
        assertEquals(51.5f, (Float) SharedPreferencesHelper.get(RuntimeEnvironment.getApplication(), "KEY_POLE_ROUGH_STAR1_Y", -1f), 0);

        // Nothing bright within the radius: the point stays; null clears the star but not its saved place.
        Point dark = new Point(400, 300);
        // (400, 300) is frame (800, 600), far from the block, so the point keeps its coordinates.
        BaseApplication.setMaskMatchSelectedPolaris(dark);
        assertPoint(400, 300, BaseApplication.getMaskMatchSelectedPolaris(), 0);
        BaseApplication.setPoleRoughStar1(null);
        assertNull(BaseApplication.getPoleRoughStar1());
        assertEquals(101.5f, (Float) SharedPreferencesHelper.get(RuntimeEnvironment.getApplication(), "KEY_POLE_ROUGH_STAR1_X", -1f), 0);
    }
}
