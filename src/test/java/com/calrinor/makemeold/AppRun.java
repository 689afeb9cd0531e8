package com.calrinor.makemeold;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app under Robolectric, which plays the phone: answers Start's picker with -Dphoto,
 * presses OK and saves target/marker.png; drags the markers to -Dmarkers=lx,ly,rx,ry,mx,my (their
 * centres, in px of rl), presses Done and saves what Final shows as target/final.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        Marker marker = pick(new File(System.getProperty("photo", "src/test/resources/photo.png")));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        idle();
        save(marker, "target/marker.png");
        String markers = System.getProperty("markers");
        if (markers != null) {
            String[] at = markers.split(",");
            float[] places = new float[6];
            for (int i = 0; i < 6; i++) {
                places[i] = Float.parseFloat(at[i]);
            }
            place(marker, places);
        }
        Activity last = done(marker);
        save(last, "target/final.png");
    }

    /** Opens Start, answers its picker with the photo and opens the Marker that Start asked for. */
    static Marker pick(File photo) {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        ShadowActivity shadow = shadowOf(start);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(Marker.class.getName(), next.getComponent().getClassName());
        Marker marker = Robolectric.buildActivity(Marker.class, next).setup().get();
        idle();
        return marker;
    }

    /** Presses Done, runs the AsyncTasks to the end and opens the Final that Marker asked for. */
    static Final done(Marker marker) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((ViewGroup) marker.rl.getParent()).getChildAt(1).performClick();
        idle();
        Intent next = shadowOf(marker).getNextStartedActivity();
        return next == null ? null : Robolectric.buildActivity(Final.class, next).setup().get();
    }

    /** Drags the left eye, right eye and mouth to (lx, ly, rx, ry, mx, my). */
    static void place(Marker marker, float... at) {
        drag(marker.left_eye, at[0], at[1]);
        drag(marker.right_eye, at[2], at[3]);
        drag(marker.mouth, at[4], at[5]);
    }

    /** Drags a view by its centre to (x, y) as a finger would: DOWN, MOVE, UP. */
    static void drag(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, view.getX() + view.getWidth() / 2, view.getY() + view.getHeight() / 2);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void save(Activity activity, String path) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
