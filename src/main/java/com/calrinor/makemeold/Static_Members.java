package com.calrinor.makemeold;

import android.graphics.Bitmap;

/**
 * Hands the picked photo from Start to Marker, and the captures and overlay geometry from Marker
 * to Final.
 */
public class Static_Members {

    public static Bitmap static_bmp, static_mask, static_img;
    public static double rotation;
    public static float width_chasma, height_chasma, chasma_X, chasma_Y;
    public static float width_muchh, height_muchh, muchh_X, muchh_Y;
    public static float width_dari, height_dari, dari_X, dari_Y;
}
