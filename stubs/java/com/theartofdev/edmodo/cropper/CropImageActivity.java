// Stand-in for Android Image Cropper's CropImageActivity: a crop screen built in code. "Crop"
// writes the selected part of the image to the cache directory and returns its file Uri; back
// returns no result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            finish();
            return;
        }
        cropView = new CropImageView(this, bitmap,
                getIntent().getSerializableExtra(CropImage.GUIDELINES) == CropImageView.Guidelines.ON);
        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(cropButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void crop() {
        File file = new File(getCacheDir(), "cropped.png");
        try (OutputStream out = new FileOutputStream(file)) {
            cropView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }
}
