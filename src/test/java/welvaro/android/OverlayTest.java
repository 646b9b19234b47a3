/*
 * Robolectric tests that take the running app, with one camera plugged in by setUp, through guide
 * steps and then read colours off the surface bitmap to find what was drawn. Each test acts
 * through AppRun touches and clicks and then polls with waitFor until an expected colour shows
 * near an expected point. A point matches when any pixel in the 5 x 5 block around it has a summed
 * RGB distance under 60 from the colour, so small offsets and antialiasing still pass.
 */
package welvaro.android;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welvaro.android.dto.Circle;
import welvaro.android.dto.Point;
import welvaro.android.ui.component.CustomSurfaceView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/** The overlays that the running app draws over the live image, read off the surface stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    /**
     * ARGB constants; near compares only their red, green and blue parts and ignores alpha.
     */
    private static final int YELLOW = 0xFFFFFF00, RED = 0xFFFF0000, GREEN = 0xFF00FF00;
    private static final int AMETHYST = 0xFF9B59B6, ORANGE = 0xFFF39C12;
    @Rule
    public final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        run.startWithCamera(0x0921);
    }

    /** Whether a pixel of the bitmap within 2 of (x, y) has nearly this colour. */
    private static boolean near(Bitmap bitmap, float x, float y, int color) {
        // Offsets run from -2 to 2 on each axis, so 25 pixels around the rounded point are tried.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                int px = Math.round(x) + dx, py = Math.round(y) + dy;
                // Offsets that fall off the bitmap are skipped, so points on the border can be
                // checked without getPixel failing.
                if (px < 0 || py < 0 || px >= bitmap.getWidth() || py >= bitmap.getHeight()) {
                    continue;
                }
                int pixel = bitmap.getPixel(px, py);
                // The distance is summed over the three channels; for example, pixel (250, 250,
                // 10) against yellow (255, 255, 0) gives 5 + 5 + 10 = 20, which counts as a match.
                if (Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                        + Math.abs(Color.blue(pixel) - Color.blue(color)) < 60) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The lambda calls run.surface() on each poll, so every check reads the surface again.
     */
    private void waitFor(float x, float y, int color) throws InterruptedException {
        AppRun.waitUntil(() -> near(run.surface(), x, y, color));
    }

    @Test
    public void stepTwoShowsTheInsetAndTheMaskAroundPolaris() throws Exception {
        run.toStepTwo();
        // Touching star 0 at step two chooses it as the Polaris that the mask is drawn around.
        run.touch(run.star(0).getX(), run.star(0).getY());
        Point polaris = BaseApplication.getMaskMatchSelectedPolaris();
        Bitmap surface = run.surface();
        int height = surface.getHeight();
        // Yellow must show at the bottom-left corner, where the inset is drawn.
        waitFor(1, height - 1, YELLOW);
        waitFor(polaris.getX() + 25, polaris.getY(), AMETHYST);
        // The surface is read again after both waits, so the checks below see the finished
        // drawing.
        surface = run.surface();
        // The inset's frame: its left edge runs up from the bottom-left corner.
        assertTrue(near(surface, 1, height - 60, YELLOW));
        assertTrue(near(surface, polaris.getX(), polaris.getY() - 25, AMETHYST));

        // A turned mask leaves the canvas unturned for what is drawn after it.
        run.view(R.id.maskMatchSeekBarView).findViewById(R.id.plusBtn).performClick();
        // Lets queued work run, so the turn from the plus button takes effect before the mask is
        // drawn again.
        AppRun.idle();
        // A Canvas needs a mutable bitmap, so a copy is drawn on and the live surface is left as
        // it was.
        Canvas canvas = new Canvas(surface.copy(Bitmap.Config.ARGB_8888, true));
        ((CustomSurfaceView) run.view(R.id.surfaceView)).drawMaskMatch(canvas);
        float[] matrix = new float[9];
        canvas.getMatrix().getValues(matrix);
        // The nine values of the 3 x 3 identity matrix, each within 0.001.
        assertArrayEquals(new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1}, matrix, 0.001f);
    }

    @Test
    public void theRotateIconThenTheCircleThroughTheChosenStars() throws Exception {
        run.toStepTwo();
        // Star 4 is chosen and confirmed, then star 0 is chosen and confirmed; only after that
        // must the orange rotate icon appear.
        run.touch(run.star(4).getX(), run.star(4).getY());
        run.click(R.id.actionBtn1);
        run.touch(run.star(0).getX(), run.star(0).getY());
        run.click(R.id.actionBtn1);
        // The point checked is (34, 154), written as (10, 130) moved by 24 on each axis.
        waitFor(10 + 24, 130 + 24, ORANGE);
        // Stars 1 and 2 are then added through the second action button, so stars 0, 1 and 2 are
        // the ones the loop below expects on the circle.
        run.click(R.id.actionBtn2);
        run.touch(run.star(1).getX(), run.star(1).getY());
        run.click(R.id.actionBtn1);
        run.click(R.id.actionBtn2);
        run.touch(run.star(2).getX(), run.star(2).getY());
        run.click(R.id.actionBtn2);

        Circle circle = BaseApplication.getPoleRoughCircle();
        Point center = circle.getCenter();
        // Red must show at the circle's centre before the arc is checked.
        waitFor(center.getX(), center.getY(), RED);
        Bitmap surface = run.surface();
        for (int i = 0; i < 3; i++) {
            // The angle is moved 0.1 radian past the star's own direction, so the point checked is
            // on the circle but off the star; at radius 100 that is about 10 pixels along the arc.
            double angle = Math.atan2(run.star(i).getY() - center.getY(), run.star(i).getX() - center.getX()) + 0.1;
            assertTrue(near(surface, (float) (center.getX() + circle.getRadius() * Math.cos(angle)),
                    (float) (center.getY() + circle.getRadius() * Math.sin(angle)), GREEN));
        }
    }

    @Test
    public void stepThreeEightMarksTheExpectedPolaris() throws Exception {
        // Answers the saved-stars prompt with its positive button before Polaris is chosen.
        run.nextWithSavedStars(DialogInterface.BUTTON_POSITIVE);
        run.touch(run.star(0).getX(), run.star(0).getY());
        run.click(R.id.actionBtn1);
        // expectPolarisPoint is set only after the click has been handled, so the test waits for
        // it before reading it.
        AppRun.waitUntil(() -> BaseApplication.expectPolarisPoint != null);
        Point expected = BaseApplication.expectPolarisPoint;
        // Yellow must appear 20 pixels to each side of the expected point.
        waitFor(expected.getX() + 20, expected.getY(), YELLOW);
        assertTrue(near(run.surface(), expected.getX() - 20, expected.getY(), YELLOW));
    }
}
