package com.calrinor.makemeold;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the aged face: the photo that Marker captured with the mask blended over it, then the
 * glasses, moustache and beard in the rectangles that Marker stored, turned by
 * Static_Members.rotation about the left eye's centre.
 */
public class Final extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap result = Static_Members.static_img.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // OVERLAY leaves the photo as it is under the mask's neutral grey and darkens it under
        // darker grey.
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        canvas.drawBitmap(Static_Members.static_mask, 0, 0, paint);

        canvas.rotate((float) Static_Members.rotation,
                Static_Members.chasma_X + Static_Members.width_chasma / 4,
                Static_Members.chasma_Y + Static_Members.height_chasma / 2);
        draw(canvas, R.drawable.chasma, Static_Members.chasma_X, Static_Members.chasma_Y,
                Static_Members.width_chasma, Static_Members.height_chasma);
        draw(canvas, R.drawable.muchh, Static_Members.muchh_X, Static_Members.muchh_Y,
                Static_Members.width_muchh, Static_Members.height_muchh);
        draw(canvas, R.drawable.dari, Static_Members.dari_X, Static_Members.dari_Y,
                Static_Members.width_dari, Static_Members.height_dari);

        ImageView image = new ImageView(this);
        image.setImageBitmap(result);
        setContentView(image);
    }

    private void draw(Canvas canvas, int id, float x, float y, float width, float height) {
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds((int) x, (int) y, (int) (x + width), (int) (y + height));
        drawable.draw(canvas);
    }
}
