/*
 * Shared intent extra keys for USB vendor and product IDs, plus fixed sizes used for star masks.
 */
package welvaro.android.helper;

public class Constants {
    public static final String EXTRA_KEY_VENDOR_ID = "vendorId";
    public static final String EXTRA_KEY_PRODUCT_ID = "productId";
    public static final float MASK_SIZE_RATIO = 1.0f;
    public static final int STAR_MASK_WIDTH = 1280;
    public static final int STAR_MASK_HEIGHT = 960;
    public static final float MASK_STAR_RADIUS = 25f;
}
