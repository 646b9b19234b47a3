/*
 * Loops while BaseApplication.isMonitoring stays set and recomputes two star points and a pole
 * position about once a second from static fields of BaseApplication. Each pass places star A at a
 * fixed offset from star B and rotates it around B by the mask degree. It then stores both points
 * and emits them as events. If a circle center exists, it computes the pole star from both points,
 * the per-year degrees and that center. The loop ends when the flag clears or when no center is
 * available yet.
 */
package welvaro.android.task;

import android.os.AsyncTask;
import android.util.Log;

import welvaro.android.BaseApplication;
import welvaro.android.dto.Point;
import welvaro.android.event.EventEmitter;
import welvaro.android.helper.CalculateHelper;
import welvaro.android.helper.Constants;
import welvaro.android.helper.StarDegreeHelper;

public class MonitorTask extends AsyncTask<Void, Integer, Void> {
    private static final String TAG = "MonitorTask";
    private int canvasWidth, canvasHeight;

    public MonitorTask(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    @Override
    protected Void doInBackground(Void... params) {

        while (BaseApplication.isMonitoring) {
            Log.d(TAG, "monitoring...");

            float sizeRatio = Constants.MASK_SIZE_RATIO;
            float ratio = 4.0f / 3.0f;
            // These locals shadow the fields: the height is scaled by MASK_SIZE_RATIO and the
            // width is rebuilt at 4:3, so a scaled height of 600 gives a width of 800.
            int canvasHeight = (int) (this.canvasHeight * sizeRatio);
            int canvasWidth = Math.round(canvasHeight * ratio);
            // Converts offsets written in star-mask pixels into canvas pixels.
            float sizeConvertRatio = ((float) (canvasWidth)) / Constants.STAR_MASK_WIDTH;
            Integer degree;

            // A missing mask degree means no rotation.
            if (BaseApplication.poleRoughMaskDegree == null) {
                degree = 0;
            } else {
                degree = BaseApplication.poleRoughMaskDegree;
            }
            Point bStarPoint = BaseApplication.poleRoughPolaris;
            float aStarOriginX, aStarOriginY;
            // Any direction other than north takes the south offsets.
            if (BaseApplication.skyDirection.equals(BaseApplication.SKY_DIRECTION_NORTH)) {
                // With sizeConvertRatio 2, A starts 90 to the right of B and 364 lower in y.
                aStarOriginX = bStarPoint.getX() + 45 * sizeConvertRatio;
                aStarOriginY = bStarPoint.getY() - 182 * sizeConvertRatio;
            } else {
                // south
                aStarOriginX = bStarPoint.getX() - 173 * sizeConvertRatio;
                aStarOriginY = bStarPoint.getY() + 68 * sizeConvertRatio;
            }
            Point aStarOriginPoint = new Point(aStarOriginX, aStarOriginY);
            Point aStarAfterRotatePoint = CalculateHelper.getPointAfterRotate(aStarOriginPoint, bStarPoint, degree);
            Point aStarGravityPoint = CalculateHelper.getGravityPoint(aStarAfterRotatePoint, Constants.MASK_STAR_RADIUS);
            Point bStarGravityPoint = CalculateHelper.getGravityPoint(bStarPoint, Constants.MASK_STAR_RADIUS);
            BaseApplication.bStarPoint = bStarGravityPoint;
            BaseApplication.aStarPoint = aStarAfterRotatePoint;
            EventEmitter.emitBStarPositionCalculatedMessageEvent(bStarGravityPoint);
            EventEmitter.emitAStarPositionCalculatedMessageEvent(aStarAfterRotatePoint);

            // Break rather than wait, so the task ends instead of retrying until a center appears.
            if (BaseApplication.getPoleRoughCircle() == null || BaseApplication.getPoleRoughCircle().getCenter() == null) {
                break; // 圓心尚未有值
            }
            Point circleCenterPoint = BaseApplication.getPoleRoughCircle().getCenter();
            // Outside the table years both degrees are 0.0.
            double aDegree = StarDegreeHelper.getAStarDegree();
            double bDegree = StarDegreeHelper.getBStarDegree();

            BaseApplication.poleStar = CalculateHelper.calcPoleCoor(
                    aStarGravityPoint,
                    aDegree,
                    bStarGravityPoint,
                    bDegree,
                    circleCenterPoint
            );
            EventEmitter.emitPoleStarCalculateDoneMessageEvent(BaseApplication.poleStar);

            // The sleep sets the interval to about one second plus calculation time; an
            // interruption is logged and the loop goes on.
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        }
        return null;
    }
}
