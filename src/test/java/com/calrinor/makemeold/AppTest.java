/*
 * Drives the app under Robolectric through AppRun's helpers and checks one step per test: decoding
 * the picked photo, a cancelled pick, the instruction dialog and ad, dragging the markers, the
 * rotation and clipping maths, the geometry Marker stores on Done, and Final's blend. The
 * activities pass data only through Static_Members' static fields, so a test that needs particular
 * values sets or clears those fields itself. The last test fills every field Final reads, so it
 * does not depend on what an earlier test left there.
 */
package com.calrinor.makemeold;

import static com.calrinor.makemeold.AppRun.done;
import static com.calrinor.makemeold.AppRun.place;
import static com.calrinor.makemeold.AppRun.pick;
import static com.calrinor.makemeold.AppRun.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Resolved against the working directory, so the tests must run from the module root; the
     * image is 160 by 200 px.
     */
    static final File PHOTO = new File("src/test/resources/photo.png");

    @Test
    public void pickedPhotoOpensMarker() {
        // Cleared first so the size checks can only pass if this pick stored a newly decoded
        // bitmap.
        Static_Members.static_bmp = null;
        Marker marker = pick(PHOTO);
        assertEquals(160, Static_Members.static_bmp.getWidth());
        assertEquals(200, Static_Members.static_bmp.getHeight());
        assertTrue(marker.cropped_image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void cancelledPickOpensNothing() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        ShadowActivity shadow = shadowOf(start);
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // Null data with RESULT_CANCELED fails Start's guard, so no decode and no Marker. Start
        // still calls finish on every result, which is why isFinishing holds.
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        assertTrue(start.isFinishing());
    }

    @Test
    public void okDismissesTheInstructionsAndShowsTheAd() {
        Marker marker = pick(PHOTO);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(marker.mInterstitialAd.isLoaded());
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
        // the ad was shown and closed, and the next one asked for
        assertTrue(marker.mInterstitialAd.isLoaded());
    }

    @Test
    public void markerFollowsTheFingerWithRingAndLabel() {
        Marker marker = pick(PHOTO);
        ImageView[] markers = {marker.left_eye, marker.right_eye, marker.mouth};
        String[] labels = {"Left Eye", "Right Eye", "Mouth"};
        for (int i = 0; i < 3; i++) {
            View view = markers[i];
            float x = view.getX(), y = view.getY();
            // The finger lands 5, 7 px inside the view and moves to 35, 27, so the expected shift
            // of 30, 20 keeps the point that was grabbed under the finger.
            touch(view, MotionEvent.ACTION_DOWN, x + 5, y + 7);
            touch(view, MotionEvent.ACTION_MOVE, x + 35, y + 27);
            assertEquals(x + 30, view.getX(), 0);
            assertEquals(y + 20, view.getY(), 0);
            assertEquals(labels[i], marker.text.getText().toString());
            assertEquals(View.VISIBLE, marker.text.getVisibility());
            assertEquals(View.VISIBLE, marker.image.getVisibility());
            assertNotNull(marker.image.getDrawable());
            // The marker being dragged and the two others must all stay visible while the ring and
            // label show.
            for (View other : markers) {
                assertEquals(View.VISIBLE, other.getVisibility());
            }
            touch(view, MotionEvent.ACTION_UP, x + 35, y + 27);
            assertEquals(View.INVISIBLE, marker.text.getVisibility());
            assertEquals(View.INVISIBLE, marker.image.getVisibility());
        }
    }

    @Test
    public void rotationAngle() {
        // atan2 of dy 10 over dx 100 is 5.71 degrees, and the quarter turn brings it to 95.71.
        assertEquals(95.71, Marker.calcRotationAngleInDegrees(new Point(0, 0), new Point(100, 10)), 0.01);
        // atan2 gives -174.29, the quarter turn -84.29, wrapped to 275.71
        assertEquals(275.71, Marker.calcRotationAngleInDegrees(new Point(0, 0), new Point(-100, -10)), 0.01);
    }

    @Test
    public void clippedCircleKeepsTheSourceInsideItsRadius() {
        Marker marker = pick(PHOTO);
        // radius height/2 = 60 for a height of 120, then the cap of 85 for a height of 400
        int[][] cases = {{120, 60}, {400, 85}};
        for (int[] c : cases) {
            Bitmap source = Bitmap.createBitmap(400, c[0], Bitmap.Config.ARGB_8888);
            source.eraseColor(Color.BLUE);
            // Hidden beforehand so the check at the end of the loop shows the call made the left
            // eye visible again.
            marker.left_eye.setVisibility(View.INVISIBLE);
            Bitmap ring = Marker.GetBitmapClippedCircle(source, 200, c[0] / 2, marker.left_eye,
                    marker.right_eye, marker.mouth);
            // Samples the centre row 4 px inside and 4 px outside the expected radius: blue
            // inside, fully transparent outside.
            assertEquals(Color.BLUE, ring.getPixel(200 + c[1] - 4, c[0] / 2));
            assertEquals(0, Color.alpha(ring.getPixel(200 + c[1] + 4, c[0] / 2)));
            assertEquals(View.VISIBLE, marker.left_eye.getVisibility());
        }
    }

    /** Eyes 60 px apart on one level, the mouth 50 px from the right eye: Marker's comments' case. */
    @Test
    public void doneFitsTheMaskAndStoresTheGeometry() {
        Marker marker = pick(PHOTO);
        // Eyes at (100, 100) and (160, 100), mouth at (130, 140).
        place(marker, 100, 100, 160, 100, 130, 140);
        Final last = done(marker);
        assertNotNull(last);
        assertTrue(marker.isFinishing());
        assertEquals(180, marker.mask_img.getWidth());
        assertEquals(200, marker.mask_img.getHeight());
        // Both eyes have y = 100, so the line between them is level and the rotation is zero.
        assertEquals(0, Static_Members.rotation, 0.001);
        float[] expected = {120, 45, 70, 77.5f, 120, 40, 70, 57.5f, 132, 120, 64, 122.5f};
        float[] stored = {Static_Members.width_chasma, Static_Members.height_chasma,
                Static_Members.chasma_X, Static_Members.chasma_Y, Static_Members.width_muchh,
                Static_Members.height_muchh, Static_Members.muchh_X, Static_Members.muchh_Y,
                Static_Members.width_dari, Static_Members.height_dari, Static_Members.dari_X,
                Static_Members.dari_Y};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], stored[i], 0.001);
        }
        // Both captures must match the size of rl, because Final draws them at the origin with no
        // scaling.
        assertEquals(marker.rl.getWidth(), Static_Members.static_mask.getWidth());
        assertEquals(marker.rl.getHeight(), Static_Members.static_mask.getHeight());
        assertEquals(marker.rl.getWidth(), Static_Members.static_img.getWidth());
        assertEquals(marker.rl.getHeight(), Static_Members.static_img.getHeight());
    }

    @Test
    public void tiltedEyesTurnTheMaskClockwise() {
        Marker marker = pick(PHOTO);
        // The right eye sits 10 px lower over 100 px across. atan(0.1) is 5.71 degrees, the same
        // angle as the first case in rotationAngle once the quarter turn is taken off. A positive
        // angle turns clockwise in Android's y-down coordinates.
        place(marker, 100, 100, 200, 110, 150, 200);
        done(marker);
        assertEquals(5.71, Static_Members.rotation, 0.01);
        assertEquals(5.71, marker.mask_img.getRotation(), 0.01);
    }

    @Test
    public void finalBlendsTheMaskAndDrawsTheGlasses() {
        int photo = Color.rgb(200, 100, 60);
        // RGB_565 stores colours with fewer bits, so channel checks below allow a tolerance of 12.
        Static_Members.static_img = Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565);
        Static_Members.static_img.eraseColor(photo);
        Static_Members.static_mask = Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565);
        Static_Members.static_mask.eraseColor(Color.rgb(128, 128, 128));
        for (int x = 0; x < 50; x++) {
            for (int y = 150; y < 200; y++) {
                Static_Members.static_mask.setPixel(x, y, Color.rgb(60, 60, 60));
            }
        }
        Static_Members.rotation = 0;
        // The glasses cover x 20 to 140 and y 20 to 65. The moustache and beard get zero size, so
        // the glasses are the only overlay with any area.
        Static_Members.chasma_X = 20;
        Static_Members.chasma_Y = 20;
        Static_Members.width_chasma = 120;
        Static_Members.height_chasma = 45;
        Static_Members.width_muchh = Static_Members.height_muchh = 0;
        Static_Members.width_dari = Static_Members.height_dari = 0;
        Final last = Robolectric.buildActivity(Final.class).setup().get();
        // Final sets a bare ImageView as its content view, so it is the first child of
        // android.R.id.content.
        ImageView view = (ImageView) ((ViewGroup) last.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();

        // (150, 100) lies outside the glasses and outside the dark patch, so it shows the photo
        // under neutral grey, close to its own colour.
        int grey = shown.getPixel(150, 100);
        assertEquals(200, Color.red(grey), 12);
        assertEquals(100, Color.green(grey), 12);
        assertEquals(60, Color.blue(grey), 12);
        // OVERLAY with dark grey: 200 becomes about 171 and 100 about 47
        int dark = shown.getPixel(25, 175);
        assertTrue(Color.red(dark) < 185 && Color.green(dark) < 70);
        // (80, 42) is inside the glasses' bounds, so its colour comes from the glasses drawable
        // rather than the photo.
        int glasses = shown.getPixel(80, 42);
        assertEquals(90, Color.red(glasses), 12);
        assertEquals(45, Color.green(glasses), 12);
        assertEquals(10, Color.blue(glasses), 12);
    }
}
