/*
 * Finds the circle through three screen points and returns its center and radius as a Circle.
 * getCircle solves the two perpendicular-bisector equations by Cramer's rule; getCircleOLD
 * intersects the bisectors through their slopes.
 */
package welvaro.android.helper;

import welvaro.android.dto.Circle;
import welvaro.android.dto.Point;

public class CircleCenterHelper {
    /**
     * k1 and k2 are the slopes of the bisectors of pt1–pt2 and pt1–pt3. Float division means equal
     * y values give infinite slopes rather than an exception.
     */
    public static Circle getCircleOLD(Point pt1, Point pt2, Point pt3) {
        Point midpt1 = new Point(), midpt2 = new Point();
        midpt1.setX((pt2.getX() + pt1.getX()) / 2.0f);
        midpt1.setY((pt2.getY() + pt1.getY()) / 2.0f);
        midpt2.setX((pt3.getX() + pt1.getX()) / 2.0f);
        midpt2.setY((pt3.getY() + pt1.getY()) / 2.0f);

        float k1 = -(pt2.getX() - pt1.getX()) / (pt2.getY() - pt1.getY());
        float k2 = -(pt3.getX() - pt1.getX()) / (pt3.getY() - pt1.getY());

        Circle cd = new Circle();
        cd.getCenter().setX((midpt2.getY() - midpt1.getY() - midpt2.getX() * k2 + midpt1.getX() * k1) / (k1 - k2));
        cd.getCenter().setY(midpt1.getY() + (midpt2.getY() - midpt1.getY() - midpt2.getX() * k2 + midpt1.getX() * k2) * k1 / (k1 - k2));

        cd.setRadius((float) Math.sqrt((cd.getCenter().getX() - pt1.getX()) * (cd.getCenter().getX() - pt1.getX()) + (cd.getCenter().getY() - pt1.getY()) * (cd.getCenter().getY() - pt1.getY())));
        return cd;
    }


    /*
    * 由三个点求外接圆的圆心和半径
    * */
    public static Circle getCircle(Point pt1, Point pt2, Point pt3) {

        Circle cycle = new Circle();
        float x0 = pt1.getX();
        float y0 = pt1.getY();
        float x1 = pt2.getX();
        float y1 = pt2.getY();
        float x2 = pt3.getX();
        float y2 = pt3.getY();

        // This compares the two products of the determinant ad − bc exactly, so nearly collinear
        // points still pass and can yield a huge radius. Exactly collinear input returns the
        // Circle as freshly constructed.
        if (compareFlost((x0 - x1) * (y0 - y2), (x0 - x2) * (y0 - y1)) == 0) {
            //传入的3个点共线，没法形成圆
        } else {
            float a = x0 - x1;
            float b = y0 - y1;
            float c = x0 - x2;
            float d = y0 - y2;
            float e = ((pingfang(x0) - pingfang(x1)) - (pingfang(y1) - pingfang(y0))) / 2;
            float f = ((pingfang(x0) - pingfang(x2)) - (pingfang(y2) - pingfang(y0))) / 2;

            // Cramer's rule on a·x + b·y = e and c·x + d·y = f; for example (0,0), (2,0), (0,2)
            // give a=−2, b=0, c=0, d=−2, e=f=−2, center (1,1) and radius √2.
            float x = 0 - (d * e - b * f) / (b * c - a * d);
            float y = 0 - (a * f - c * e) / (b * c - a * d);
            float r = (float) (Math.sqrt(pingfang(x - x0) + pingfang(y - y0)));

            cycle.setCenter(new Point(x, y));
            cycle.setRadius(r);
        }
        return cycle;
    }

    private static float pingfang(float x) {
        return x * x;
    }

    /**
     * Returns 0 only on exact equality and 1 for any difference; −1 arises only when the
     * difference is NaN.
     */
    private static int compareFlost(float a, float b) {
        if (Math.abs(a - b) > 0) {
            return 1;
        } else if (Math.abs(a - b) == 0) {
            return 0;
        } else {
            return -1;
        }
    }
}
