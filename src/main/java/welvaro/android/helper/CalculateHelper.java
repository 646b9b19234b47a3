/*
 * Plane geometry in screen coordinates for finding the celestial pole and predicting where Polaris
 * should appear. A pole triangulated from two stars and two angles can feed the expected-Polaris
 * calculation, which moves Polaris's offset from the pole onto the circle center and can apply a
 * refraction correction. Shared state is read from BaseApplication: the current bitmap and surface
 * size for centroid refinement, and the refraction switch and values for the correction. Failures
 * do not throw: pole triangulation returns (0,0) and logs, and centroid refinement returns the
 * point it was given.
 */
package welvaro.android.helper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import welvaro.android.BaseApplication;
import welvaro.android.dto.Point;

public class CalculateHelper {

    private static final String TAG = "CalculateHelper";

    /**
     * 以AB两个恒星位置作为辅助，计算极点的坐标
     *
     * @param aStarPosition    A恒星的坐标
     * @param a                A点到极点的视线与ab连线的夹角
     * @param bStarPosition    b恒星的坐标
     * @param b                B点到极点的视线与ab连线的夹角
     * @param circleCenter     区域中心的坐标
     */
    public static Point calcPoleCoor(Point aStarPosition, double a, Point bStarPosition, double b, Point circleCenter) {
        double aStarX = aStarPosition.getX();
        double aStarY = aStarPosition.getY();
        double bStarX = bStarPosition.getX();
        double bStarY = bStarPosition.getY();
        double circleCenterX = circleCenter.getX();
        double circleCenterY = circleCenter.getY();
        double poleX = 0, poleY = 0;
        // Angles a and b are in degrees; the angle at the pole is what is left of 180, so sinC is
        // zero when a+b is 0 or 180 and no triangle exists.
        double sinA = Math.sin(a * Math.PI / 180);
        double sinB = Math.sin(b * Math.PI / 180);
        double sinC = Math.sin((180 - a - b) * Math.PI / 180);
        // altAX is a divisor below, so an AB pair sharing an x coordinate is rejected along with a
        // degenerate triangle.
        if (sinC != 0 && bStarX != aStarX) {//判断是否存在极点
            double ab = Math.sqrt((aStarX - bStarX) * (aStarX - bStarX) + (aStarY - bStarY) * (aStarY - bStarY));//ab的长度
            // By the law of sines the side opposite angle a is ab·sinA/sinC; the equations below
            // place the pole ap from B and bp from A, which keeps that pairing.
            double ap = ab / sinC * sinA;//ap的长度
            double bp = ab / sinC * sinB;//bp的长度
            //利用空间向量求法得出两个极点向量，再用区域中心向量判断该选哪个向量
            double altAX = bStarX - aStarX;
            double altAY = bStarY - aStarY;
            double K = bp * bp - ap * ap + bStarX * bStarX - aStarX * aStarX + bStarY * bStarY - aStarY * aStarY;
            double A = altAY / altAX * (altAY / altAX) + 1;
            double B = (aStarX * 2 - K / altAX) * (altAY / altAX) - aStarY * 2;
            double C = (aStarX - K / (altAX * 2)) * (aStarX - K / (altAX * 2)) + aStarY * aStarY - bp * bp;
            double discriminant = B * B - 4 * A * C;
            // Example: A=(0,0), B=(10,0), a=b=45 gives ap=bp≈7.071, K=100, A=1, B=0, C=−25,
            // discriminant 100 and roots (5,5) and (5,−5), mirrored across AB; the one nearer
            // circleCenter wins.
            if (discriminant > 0) {//正常情况
                double y1 = (Math.sqrt(discriminant) * 1 - B) / (2 * A);
                double x1 = (K - 2 * y1 * altAY) / (2 * altAX);
                double y2 = (Math.sqrt(discriminant) * -1 - B) / (2 * A);
                double x2 = (K - 2 * y2 * altAY) / (2 * altAX);
                double result1 = (x1 - circleCenterX) * (x1 - circleCenterX) + (y1 - circleCenterY) * (y1 - circleCenterY);
                double result2 = (x2 - circleCenterX) * (x2 - circleCenterX) + (y2 - circleCenterY) * (y2 - circleCenterY);
                //取离区域中心较近的解
                if (result1 < result2) {
                    poleX = x1;
                    poleY = y1;
                } else {
                    poleX = x2;
                    poleY = y2;
                }
            } else if (discriminant == 0) {
                poleY = (-1 * B) / (2 * A);
                poleX = (K - 2 * poleY * altAY) / (2 * altAX);
            } else if (discriminant < 0) {//无解
                poleX = 0;
                poleY = 0;
                Log.e("Error", "极点计算错误");
            }
        } else {//sinC为0或AB两星横坐标相同
            poleX = 0;
            poleY = 0;
            Log.e("Error", "极点计算错误2");
        }
        // Coordinates narrow from double to float here.
        Point poleStarPoint = new Point();
        poleStarPoint.setX((float) poleX);
        poleStarPoint.setY((float) poleY);
        return poleStarPoint;
    }

    /**
     * 以初次寻星的位置、区域中心、北极星校准出的极点位置，计算出此时的北极星应该在屏幕的哪个位置
     *
     * @param polarisPoint     屏幕中北极星的位置
     * @param polePoint        极点位置
     * @param circleCenterPoint 区域中心位置
     */
    public static Point getExpectPolarisPoint(Point polarisPoint, Point polePoint, Point circleCenterPoint) {
        // The result is circleCenter + polaris − pole, which re-anchors Polaris's offset from the
        // pole at the circle center. Example: pole (100,100), center (120,90), Polaris (130,70)
        // gives (150,60).
        Point poleToPolarisVector = new Point();
        poleToPolarisVector.setX(polarisPoint.getX() - polePoint.getX());
        poleToPolarisVector.setY(polarisPoint.getY() - polePoint.getY());
        Point poleToCircleCenterVector = new Point();
        poleToCircleCenterVector.setX(circleCenterPoint.getX() - polePoint.getX());
        poleToCircleCenterVector.setY(circleCenterPoint.getY() - polePoint.getY());
        Point expectPolarisPoint = new Point();
        expectPolarisPoint.setX(polePoint.getX() + poleToCircleCenterVector.getX() + poleToPolarisVector.getX());

        //加入大气折射计算
        double y = polePoint.getY() + poleToCircleCenterVector.getY() + poleToPolarisVector.getY();

        // mqcEnable is a Boolean checked for null before unboxing. When it is on, only y is
        // corrected, by subtracting the amount the refraction helper derives from latitude,
        // pressure and temperature, each narrowed to float first.
        if (BaseApplication.mqcEnable!=null&&BaseApplication.mqcEnable) {
            y = AtmRefractionHelper.correctAtmRefraction(y, BaseApplication.mqcLatitude.floatValue(), BaseApplication.mqcPressure.floatValue(), BaseApplication.mqcTempareture.floatValue());
            expectPolarisPoint.setY((float) y);
        } else {
            // Recomputes the same uncorrected y held in the local variable.
            expectPolarisPoint.setY(polePoint.getY() + poleToCircleCenterVector.getY() + poleToPolarisVector.getY());
        }

        return expectPolarisPoint;
    }

    /**
     * Rotates pLeft about pCenter by degree degrees: with dx and dy measured from the center, x' =
     * dx·cos − dy·sin and y' = dx·sin + dy·cos. On a screen whose y grows downward, a positive
     * degree turns clockwise; (10,0) about (0,0) by 90 gives (0,10). A null degree throws on
     * unboxing.
     */
    public static Point getPointAfterRotate(Point pLeft, Point pCenter, Integer degree) {
        float radian = (float) (degree * Math.PI / 180);
        float SinBeta = (float) Math.sin(radian);
        float CosBeta = (float) Math.cos(radian);
        return new Point(
                (pLeft.getX() - pCenter.getX()) * CosBeta + (pCenter.getY() - pLeft.getY()) * SinBeta + pCenter.getX(),
                (pCenter.getY() + (pLeft.getX() - pCenter.getX()) * SinBeta - (pCenter.getY() - pLeft.getY()) * CosBeta));
    }

    /**
     * Refines a star position to the centroid of bright pixels in a square of half-width
     * starRadius around it. It falls back to the input point when there is no bitmap, when no
     * pixel is bright, or when any exception occurs.
     */
    public static Point getGravityPoint(Point starCenterPoint, float starRadius) {
        try {
            Bitmap rawMaskBitmap = BaseApplication.currentBitmap;
            if (rawMaskBitmap == null) {
                return starCenterPoint;
            }
            int divisorX = 0, divisorY = 0, dividend = 0, r = 0, g, b, temp, cx, cy, pixel;
            int bitmapWidth = rawMaskBitmap.getWidth();
            int bitmapHeight = rawMaskBitmap.getHeight();
            int surfaceWidth = BaseApplication.surfaceViewWidth;
            int surfaceHeight = BaseApplication.surfaceViewHeight;
            // The loops run in surface-view coordinates and skip points outside the surface, which
            // skips every point while the surface size is still zero.
            for (cx = (int) (starCenterPoint.getX() - starRadius); cx <= (int) (starCenterPoint.getX() + starRadius); cx++) {
                for (cy = (int) (starCenterPoint.getY() - starRadius); cy <= (int) (starCenterPoint.getY() + starRadius); cy++) {
                    if (cx < 0 || cx >= BaseApplication.surfaceViewWidth || cy < 0 || cy >= BaseApplication.surfaceViewHeight) {
                        continue;
                    }
                    // Each surface point is scaled into the bitmap; with a surface 1080 wide and a
                    // bitmap 1280 wide, cx 540 reads column 640.
                    int readX = (int) ((float) cx * bitmapWidth / surfaceWidth);
                    int readY = (int) ((float) cy * bitmapHeight / surfaceHeight);
                    pixel = rawMaskBitmap.getPixel(readX, readY);
                    r = Color.red(pixel);
                    g = Color.green(pixel);
                    b = Color.blue(pixel);
                    //灰度化
                    temp = r + g + b;
                    if (temp >= 300) {
                        dividend++;
                        divisorX += cx;
                        divisorY += cy;
                    }
                }
            }
            if (dividend == 0) {
                return starCenterPoint;
            }
            // The centroid is in surface coordinates, because the sums used cx and cy rather than
            // the bitmap indices.
            Point gravityCenter = new Point((float) divisorX / dividend, (float) divisorY / dividend);
            return gravityCenter;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            return starCenterPoint;
        }
    }
}
