/*
 * Builds Paint objects colored from the app's color resources, resolved through ResourcesCompat
 * with no theme. Every call returns a new Paint, so callers may change it freely. The stroke
 * variants take a fresh fill paint from the matching color getter and switch it to a 2-pixel
 * outline.
 */
package welvaro.android.helper;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.res.ResourcesCompat;

import welvaro.android.R;

/*
* 调色板帮助类
* 方便使用
* */
public class PaintHelper {
    /**
     * Used only by the stroke variants, in pixels as Paint widths are.
     */
    private static final float STROKE_WIDTH_DEFAULT = 2.0f;

    /**
     * A plain Paint keeps default flags, so antialiasing stays off unless the caller sets it.
     */
    public static Paint getBlackPaint(Context context) {
        Paint blackPaint = new Paint();
        blackPaint.setColor(ResourcesCompat.getColor(
                context.getResources(), R.color.black, null));

        return blackPaint;
    }

    public static Paint getWhitePaint(Context context) {
        Paint whitePaint = new Paint();
        whitePaint.setColor(ResourcesCompat.getColor(
                context.getResources(), R.color.white, null));

        return whitePaint;
    }

    public static Paint getRedPaint(Context context) {
        Paint redPaint = new Paint();
        redPaint.setColor(ResourcesCompat.getColor(
                context.getResources(), R.color.red, null));

        return redPaint;
    }

    public static Paint getYellowPaint(Context context) {
        Paint yellowPaint = new Paint();
        yellowPaint.setColor(ResourcesCompat.getColor(
                context.getResources(), R.color.yellow, null));

        return yellowPaint;
    }

    public static Paint getGreenPaint(Context context) {
        Paint greenPaint = new Paint();
        greenPaint.setColor(ResourcesCompat.getColor(
                context.getResources(), R.color.green, null));

        return greenPaint;
    }

    /**
     * Relies on getYellowPaint returning a new object; setting the style here therefore never
     * alters another caller's paint.
     */
    public static Paint getYellowStrokePaint(Context context) {
        Paint yellowPaint = getYellowPaint(context);
        yellowPaint.setStrokeWidth(STROKE_WIDTH_DEFAULT);
        yellowPaint.setStyle(Paint.Style.STROKE);
        return yellowPaint;
    }

    public static Paint getGreenStrokePaint(Context context) {
        Paint greenPaint = getGreenPaint(context);
        greenPaint.setStrokeWidth(STROKE_WIDTH_DEFAULT);
        greenPaint.setStyle(Paint.Style.STROKE);
        return greenPaint;
    }
}
