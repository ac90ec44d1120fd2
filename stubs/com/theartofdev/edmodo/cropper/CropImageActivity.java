// Small working replacement for Android-Image-Cropper's crop screen: with no user interaction, it crops
// the source image centred to the asked ratio (the whole image when none was asked), writes it as a JPEG
// into the cache folder and returns its Uri. An unreadable image returns the error code and the exception.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        int aspectRatioX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspectRatioY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);

        Intent result = new Intent();
        try {
            // The decoded bitmap keeps its stored orientation: EXIF rotation is not applied here,
            // unlike the library's crop screen.
            Bitmap bitmap = decode(source);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (aspectRatioX > 0 && aspectRatioY > 0) {
                // The largest rectangle of the asked ratio that fits in the image.
                if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
                    width = Math.max(1, (int) ((long) height * aspectRatioX / aspectRatioY));
                } else {
                    height = Math.max(1, (int) ((long) width * aspectRatioY / aspectRatioX));
                }
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);

            File output = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(output);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(output));
            setResult(RESULT_OK, result);
        } catch (IOException | RuntimeException e) {
            // RuntimeException covers a missing source Uri and a refused permission (SecurityException).
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        // There is no cancel path here: the result is always RESULT_OK or the error code, while
        // the real screen returns RESULT_CANCELED when the user backs out.
        finish();
    }

    private Bitmap decode(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        return bitmap;
    }
}
