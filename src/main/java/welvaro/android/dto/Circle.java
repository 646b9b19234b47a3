package welvaro.android.dto;

/**
 * A circle on the camera surface; a new circle has its center at (0, 0) and radius 0.
 */
public class Circle {
    private Point center = new Point();
    private float radius;

    public Point getCenter() {
        return center;
    }

    public void setCenter(Point center) {
        this.center = center;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
