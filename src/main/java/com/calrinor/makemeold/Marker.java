/*
 * Lets the user drag three markers (left eye, right eye and mouth) over the photo held in
 * Static_Members.static_bmp. While a marker is being dragged, a circular crop of the screen around
 * it is shown at the top-left, along with a text label. When angle runs, the gray_mask task
 * measures the marker centres and works out the distances between them and the tilt of the eye
 * line. It uses these to size, place and rotate the mask image, and stores sizes and positions for
 * glasses, moustache and beard in Static_Members. The task runs twice, then captures the mask and
 * the bare photo as bitmaps and starts Final.
 */
package com.calrinor.makemeold;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Marker extends Activity {

    ImageView cropped_image;
    /**
     * Preview view added over the layout at the top-left corner; it shows the circular crop made
     * by GetBitmapClippedCircle while a marker is dragged.
     */
    ImageView image;
    ImageView left_eye;
    ImageView right_eye;
    ImageView mouth;
    ImageView mask_img,dialog_image;
    RelativeLayout rl;
    Bitmap mask;
    TextView text;
    /**
     * Drag state shared by all three touch listeners; ACTION_DOWN in whichever marker is touched
     * overwrites dx and dy.
     */
    float x, y,dx,dy;
    /**
     * Marker centres, written in doInBackground and read again when the mask and accessory sizes
     * are derived.
     */
    float X_left_eye,Y_left_eye,X_right_eye,Y_right_eye,X_mouth,Y_mouth;
    float diff_eye_to_eye,diff_mouth_to_eye;
    float cntrX,cntrY;
    double rotationAngle;
    Point p1,p2;
    LinearLayout mask_layout;
    Dialog dialog;
    Button dialog_ok;
    /**
     * True while the next onPostExecute must schedule one more gray_mask run instead of capturing.
     */
    boolean first_pass=true;
    /**
     * Handed from doInBackground to onPostExecute, because views are resized there.
     */
    LinearLayout.LayoutParams layoutParams ;


    InterstitialAd mInterstitialAd;
    /**
     * Builds a default ad request and starts loading; the OK button only shows the interstitial
     * once isLoaded reports true.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marker);
        cropped_image = findViewById(R.id.cropped_image);
        cropped_image.setImageBitmap(Static_Members.static_bmp);
        left_eye = findViewById(R.id.left_eye);
        right_eye = findViewById(R.id.right_eye);
        mouth = findViewById(R.id.mouth);
        mask_img = findViewById(R.id.imageView4);
        mask_layout=findViewById(R.id.mask);
        rl = findViewById(R.id.rl);
        image = new ImageView(this);
        image.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        params.leftMargin = 0;
        // Zero margins pin the preview to the top-left corner of the content area, above the
        // layout from R.layout.marker.
        addContentView(image, params);
        text = new TextView(this);
        text.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.topMargin = 0;
        param.leftMargin = 0;
        addContentView(text, param);
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setContentView(R.layout.dialog);
        ImageView okButton = dialog.findViewById(R.id.ok_button);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewInterstitial();
        // Loads a fresh ad each time one is closed, so a later OK tap can find a loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                super.onAdClosed();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });


        // The same decoded bitmap is later used as the mask background, and its pixel (10,10) is
        // sampled for the layout colour.
        mask= BitmapFactory.decodeResource(getResources(),R.drawable.ratio34);
        left_eye.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The other markers are hidden so the snapshot of rl taken below shows only the
                // dragged one; GetBitmapClippedCircle makes all three visible again.
                right_eye.setVisibility(View.INVISIBLE);
                mouth.setVisibility(View.INVISIBLE);
                text.setX(left_eye.getX() - left_eye.getWidth() / 4);
                text.setY(left_eye.getY() - left_eye.getHeight());
                text.setText("Left Eye");
                text.setVisibility(View.VISIBLE);
                // Runs on every touch event before the switch, so the preview follows the marker
                // as it moves.
                image.setImageBitmap(GetBitmapClippedCircle(loadBitmapFromView(rl),
                        left_eye.getX() + left_eye.getWidth() / 2,
                        left_eye.getY() + left_eye.getHeight() / 2,left_eye,right_eye,mouth));
                switch (event.getAction()) {

                    case MotionEvent.ACTION_MOVE:
                        left_eye.setX(event.getRawX() - dx);
                        left_eye.setY(event.getRawY() - dy);
                        image.setVisibility(View.VISIBLE);
                        break;

                    // Stores the offset between finger and view so the marker keeps its grip point
                    // instead of jumping. For example, with raw X 300 and view X 280, dx is 20; a
                    // move to raw X 350 sets X to 330. Because raw coordinates are screen-based
                    // and getX is parent-based, a constant offset absorbs that difference.
                    case MotionEvent.ACTION_DOWN:
                        x = event.getRawX();
                        y = event.getRawY();
                        dx = x - left_eye.getX();
                        dy = y - left_eye.getY();
                        break;

                    // ACTION_UP, ACTION_CANCEL and any other action hide both the preview and the
                    // label.
                    default:
                        image.setVisibility(View.INVISIBLE);
                        text.setVisibility(View.INVISIBLE);
                        break;
                }



                // Consuming ACTION_DOWN keeps MOVE and UP events for this gesture coming to this
                // listener.
                return true;
            }
        });
        right_eye.setOnTouchListener( new View.OnTouchListener()

        {
            @Override
            public boolean onTouch (View v, MotionEvent event){
                // Mirrors the left-eye handler, with the right eye as the dragged marker.
                left_eye.setVisibility(View.INVISIBLE);
                mouth.setVisibility(View.INVISIBLE);
                text.setX(right_eye.getX() - right_eye.getWidth() / 4);
                text.setY(right_eye.getY() - right_eye.getHeight());
                text.setText("Right Eye");
                text.setVisibility(View.VISIBLE);
                image.setImageBitmap(GetBitmapClippedCircle(loadBitmapFromView(rl), right_eye.getX() + right_eye.getWidth() / 2, right_eye.getY() + right_eye.getHeight() / 2,left_eye,right_eye,mouth));
                switch (event.getAction ()) {

                case MotionEvent.ACTION_MOVE:
                    right_eye.setX(event.getRawX() - dx);
                    right_eye.setY(event.getRawY() - dy);
                    image.setVisibility(View.VISIBLE);
                    break;

                case MotionEvent.ACTION_DOWN:
                    x = event.getRawX();
                    y = event.getRawY();
                    dx = x - right_eye.getX();
                    dy = y - right_eye.getY();
                    break;

                default:
                    image.setVisibility(View.INVISIBLE);
                    text.setVisibility(View.INVISIBLE);
                    break;
            }



            return true;
        }
    }

    );


        mouth.setOnTouchListener(

                new View.OnTouchListener()

                {
                @Override
                public boolean onTouch (View v, MotionEvent event){
                    left_eye.setVisibility(View.INVISIBLE);
                    right_eye.setVisibility(View.INVISIBLE);
                    // Unlike the eye labels, this label is shifted a quarter of the width to the
                    // right of the mouth marker.
                    text.setX(mouth.getX() + mouth.getWidth() / 4);
                    text.setY(mouth.getY() - mouth.getHeight());
                    text.setText("Mouth");
                    text.setVisibility(View.VISIBLE);
                    image.setImageBitmap(GetBitmapClippedCircle(loadBitmapFromView(rl), mouth.getX() + mouth.getWidth() / 2, mouth.getY() + mouth.getHeight() / 2,left_eye,right_eye,mouth));
                    switch (event.getAction ()) {

                    case MotionEvent.ACTION_MOVE:
                        mouth.setX(event.getRawX() - dx);
                        mouth.setY(event.getRawY() - dy);
                        image.setVisibility(View.VISIBLE);
                        break;

                    case MotionEvent.ACTION_DOWN:
                        x = event.getRawX();
                        y = event.getRawY();
                        dx = x - mouth.getX();
                        dy = y - mouth.getY();
                        break;

                    default:
                        image.setVisibility(View.INVISIBLE);
                        text.setVisibility(View.INVISIBLE);
                        break;
                }



                return true;
            }
        }

        );

    }

        /**
         * Returns the clockwise angle from straight up, in [0,360), with screen Y growing
         * downward. For a centre at (0,0): a target at (10,0) gives atan2 0, plus 90° = 90; (0,10)
         * gives 180; (0,-10) gives 0.
         */
        public static double calcRotationAngleInDegrees(Point centerPt,Point targetPt){
        // calculate the angle theta from the deltaY and deltaX values
        // (atan2 returns radians values from [-PI,PI])
        // 0 currently points EAST.
        // NOTE: By preserving Y and X param order to atan2,  we are expecting
        // a CLOCKWISE angle direction.
        double theta = Math.atan2(targetPt.y - centerPt.y, targetPt.x - centerPt.x);
        // rotate the theta angle clockwise by 90 degrees
        // (this makes 0 point NORTH)
        // NOTE: adding to an angle rotates it clockwise.
        // subtracting would rotate it counter-clockwise
        theta += Math.PI/2.0;
        // convert from radians to degrees
        // this will give you an angle from [-90,270]
        double angle = Math.toDegrees(theta);
        // convert to positive range [0-360)
        // since we want to prevent negative angles, adjust them now.
        // we can assume that atan2 will not return a negative value
        // greater than one partial rotation
        if (angle < 0) {
            // For example, a target at (-10,-10) gives atan2 -135°, plus 90 = -45, which becomes
            // 315.
            angle += 360;
        }
        return angle;
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void angle(View view)
    {

        // Resetting first_pass makes the task run twice, so the mask is laid out with its new size
        // before it is captured.
        first_pass=true;
       // The first run's onPostExecute starts the second run, and only the second run captures and
       // leaves this screen.
       new gray_mask().execute();
    }

    /**
     * Renders the view at its current size into an opaque RGB_565 bitmap; Bitmap.createBitmap
     * throws if the view has not been laid out and its width or height is 0.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap( v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Measurements are taken in doInBackground into the activity's fields, and onPostExecute
     * applies them to views and Static_Members.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private class gray_mask extends AsyncTask<Void ,Void ,Void >
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected Void doInBackground(Void... params) {


            // Centre of a marker is its position plus half its width or height, where the half is
            // an integer division of the size.
            X_left_eye = left_eye.getX() + left_eye.getWidth() / 2;
            Y_left_eye = left_eye.getY() + left_eye.getHeight() / 2;
            p1=new Point((int)X_left_eye,(int)Y_left_eye);
            X_right_eye = right_eye.getX() + right_eye.getWidth() / 2;
            Y_right_eye = right_eye.getY() + right_eye.getHeight() / 2;
            p2=new Point((int)X_right_eye,(int)Y_right_eye);
            X_mouth = mouth.getX() + mouth.getWidth() / 2;
            Y_mouth = mouth.getY() + mouth.getHeight() / 2;
            // Either branch reduces to the larger coordinate, so cntrX is
            // max(X_left_eye, X_right_eye) and cntrY is max(Y_left_eye, Y_right_eye).
            if(X_left_eye>X_right_eye)
                cntrX=X_left_eye-X_right_eye+X_right_eye;
            else
                cntrX=X_right_eye- X_left_eye+X_left_eye;
            if(Y_left_eye>Y_right_eye)
                cntrY=Y_left_eye-Y_right_eye+Y_right_eye;
            else
                cntrY=Y_right_eye-Y_left_eye+Y_left_eye;
            // Euclidean distances. With eyes at (100,200) and (200,200) and the mouth at
            // (150,300), the eye distance is 100, cntr is (200,200), and the mouth distance is
            // sqrt(50²+100²) ≈ 111.8.
            diff_eye_to_eye=(float) Math.sqrt(Math.pow((X_left_eye-X_right_eye),2)+Math.pow(Y_left_eye-Y_right_eye,2));
            diff_mouth_to_eye=(float) Math.sqrt(Math.pow(cntrX-X_mouth,2)+Math.pow(cntrY-Y_mouth,2));
            // Subtracting 90 makes level eyes give 0. Left (100,200) to right (200,200) gives
            // 90-90 = 0, while a right eye at (200,220) gives about 11.3, a clockwise tilt.
            rotationAngle=calcRotationAngleInDegrees(p1, p2)-90;
            // Width is three eye distances and height four mouth distances, each truncated before
            // multiplying; 100 and 111.8 give 300 by 444.
            layoutParams = new LinearLayout.LayoutParams(((int) diff_eye_to_eye)*3,((int)diff_mouth_to_eye ) *4);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // View.setBackground exists only from Jelly Bean on; older versions use
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN) {
                mask_img.setBackgroundDrawable(new BitmapDrawable(getResources(), mask));
            }
            else {
                mask_img.setBackground(new BitmapDrawable(getResources(), mask));
            }
            // New layout params apply only after the next layout pass, so getWidth below still
            // reports the earlier size; the second run of the task uses the updated width.
            mask_img.setLayoutParams(layoutParams);
            // Integer arithmetic on the width: a 300-pixel width gives 200, so with cntrX 200 the
            // mask's X is 0. Y sits two mouth distances above cntrY.
            mask_img.setX(cntrX-(mask_img.getWidth())*2/3);
            mask_img.setY(cntrY-2*diff_mouth_to_eye);

            // Fills the rest of mask_layout with the colour of pixel (10,10) in the mask bitmap.
            mask_layout.setBackgroundColor(mask.getPixel(10,10));
            
            mask_img.setRotation((float)rotationAngle);
            Static_Members.rotation=rotationAngle;

            //chasma (glasses)
            Static_Members.width_chasma=2*diff_eye_to_eye;
            // With an eye distance of 100, the glasses are 200 by 75, placed 37.5 above and 50
            // left of the left eye's centre.
            Static_Members.height_chasma=3*diff_eye_to_eye/4;
            Static_Members.chasma_Y=left_eye.getY() + left_eye.getHeight() / 2-Static_Members.height_chasma/2;
            Static_Members.chasma_X=left_eye.getX() + left_eye.getWidth() / 2-diff_eye_to_eye/2;

            //Muchh (moustache)
            Static_Members.width_muchh=Static_Members.width_chasma;
            // A 200-wide moustache is about 66.7 high and starts about 33.3 above the glasses'
            // top.
            Static_Members.height_muchh=Static_Members.width_muchh/3;
            Static_Members.muchh_X=Static_Members.chasma_X;
            Static_Members.muchh_Y=Static_Members.chasma_Y-Static_Members.height_muchh/2;

            //Dari (beard)
            Static_Members.width_dari=11*diff_eye_to_eye/5;
            Static_Members.height_dari=2*diff_eye_to_eye;
            Static_Members.dari_X=Static_Members.muchh_X+Static_Members.width_muchh/2-Static_Members.width_dari/2;
            Static_Members.dari_Y=Static_Members.chasma_Y+Static_Members.height_chasma;

            // the first pass runs the layout once more so the mask is measured before capture
            if(first_pass)
            {
                // onPostExecute runs on the UI thread, so the new task's onPostExecute comes only
                // after this call returns; first_pass is already false by then even though it is
                // cleared after execute.
                new gray_mask().execute();
                first_pass=false;
            }
            else {
                // The mask is captured while mask_layout is still visible. Then mask_layout and
                // the markers are hidden so the second capture holds only the photo.
                Static_Members.static_mask = loadBitmapFromView(findViewById(R.id.mask));
                mask_layout.setVisibility(View.INVISIBLE);
                left_eye.setVisibility(View.INVISIBLE);
                right_eye.setVisibility(View.INVISIBLE);
                mouth.setVisibility(View.INVISIBLE);
                // Taken after the hiding above, so this capture holds the photo without mask or
                // markers; both bitmaps are stored before Final starts and this activity is
                // finished.
                Static_Members.static_img = loadBitmapFromView(findViewById(R.id.rl));
                startActivity(new Intent(Marker.this, Final.class));
                finish();
            }

            super.onPostExecute(aVoid);
        }
    }

    /**
     * Returns a bitmap of the input's size that is transparent outside a circle at (X,Y) and holds
     * the input inside it, ringed by a 3-pixel red stroke. As a side effect it makes all three
     * marker views visible again.
     */
    public static Bitmap GetBitmapClippedCircle(Bitmap bitmap, float X, float Y,ImageView leye,ImageView reye,ImageView mouth) {


            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();

            final Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            final Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);

            paint.setColor(Color.RED);
            paint.setStrokeWidth(3);

            paint.setAntiAlias(true);

            // The radius is at most 85 and at most half the height, using integer division: a
            // 120-pixel-high bitmap gives 60.
            float radius = Math.min(85, height / 2);
            final Path path = new Path();
            path.addCircle(X, Y, radius, Path.Direction.CCW);

            final Canvas canvas = new Canvas(outputBitmap);
            canvas.drawPath(path, paint);
            // The stroke is drawn before clipping, so its outer half stays, while the opaque
            // source drawn inside the clip covers the inner half.
            canvas.clipPath(path, Region.Op.INTERSECT);
            canvas.drawBitmap(bitmap, 0, 0, null);
            leye.setVisibility(View.VISIBLE);
            reye.setVisibility(View.VISIBLE);
            mouth.setVisibility(View.VISIBLE);

            return outputBitmap;

    }

}
