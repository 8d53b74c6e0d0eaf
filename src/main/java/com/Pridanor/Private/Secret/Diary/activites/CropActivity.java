/*
 * Decodes the source picture into a CropView. When Done is tapped, it writes the cropped bitmap as
 * a JPEG at quality 90 to the caller's destination path, and the result intent carries that same
 * path back. A failed decode or write shows a toast and finishes without calling setResult, so the
 * caller sees the default RESULT_CANCELED.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.views.CropView;

import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Crops the picture at the extra "src_path" into the file at "dest_path" and returns that path as
 * "dest_path" with RESULT_OK. Back leaves without a result.
 */
public class CropActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Application.applyWindowSettings(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // decodeFile returns null for a file that is missing or cannot be decoded, the case
        // handled just below.
        Bitmap picture = BitmapFactory.decodeFile(getIntent().getStringExtra("src_path"));
        if (picture == null) {
            Toast.makeText(this, "Unable to Get Image, Please Try Again.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        final CropView cropView = (CropView) findViewById(R.id.crop_view);
        cropView.setImageBitmap(picture);

        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String destPath = getIntent().getStringExtra("dest_path");
                try {
                    FileOutputStream out = new FileOutputStream(destPath);
                    cropView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    // RESULT_OK is set only after the file was fully written and closed, so the
                    // caller can read the file at once.
                    setResult(RESULT_OK, new Intent().putExtra("dest_path", destPath));
                } catch (IOException e) {
                    Toast.makeText(CropActivity.this, "Unable to Crop Image, Please Try Again.", Toast.LENGTH_LONG).show();
                }
                // Reached after both success and failure, so every tap on Done closes the screen.
                finish();
            }
        });
    }
}
