package welvaro.android.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BitmapHelper {

    /**
     * Scales the bitmap so that its longer side is maxSize, keeping its aspect ratio; a bitmap
     * already within maxSize is scaled up to it too.
     */
    public static Bitmap scaleDown(Bitmap bitmap, float maxSize, boolean filter) {
        float ratio = Math.min(maxSize / bitmap.getWidth(), maxSize / bitmap.getHeight());
        int width = Math.round(ratio * bitmap.getWidth());
        int height = Math.round(ratio * bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    /**
     * Enlarges the bitmap rate times on each side.
     */
    public static Bitmap scaleUp(Bitmap bitmap, int rate, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * rate, bitmap.getHeight() * rate, filter);
    }

    /**
     * Cuts the given rectangle out of the bitmap and keeps only the circle inscribed in it; the
     * corners become transparent.
     */
    public static Bitmap cropCircleBitmap(Bitmap bitmap, int left, int top, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, -left, -top, paint);
        return output;
    }
}
