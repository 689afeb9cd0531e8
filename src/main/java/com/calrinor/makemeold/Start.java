package com.calrinor.makemeold;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Asks the system picker for a photo, decodes it into Static_Members.static_bmp and opens Marker
 * on it. A cancelled pick opens nothing.
 */
public class Start extends Activity {

    static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Static_Members.static_bmp = BitmapFactory.decodeStream(in);
                in.close();
                startActivity(new Intent(this, Marker.class));
            } catch (IOException e) {
                // the photo could not be read: nothing is opened
            }
        }
        finish();
    }
}
