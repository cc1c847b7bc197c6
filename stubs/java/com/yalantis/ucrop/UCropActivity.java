// Stand-in for uCrop's com.yalantis.ucrop.UCropActivity: on open it decodes the input image, keeps the
// whole of it (free-style crop with no aspect ratio asked, so the whole image is the crop) and writes it as
// a JPEG to the output Uri, then finishes with RESULT_OK and the output, or UCrop.RESULT_ERROR and the error.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.util.BitmapLoadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Uri inputUri = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        final Uri outputUri = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(inputUri);
            final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + inputUri);
            }
            outputStream = getContentResolver().openOutputStream(outputUri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            bitmap.recycle();
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, outputUri));
        } catch (IOException | SecurityException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        } finally {
            BitmapLoadUtils.close(inputStream);
            BitmapLoadUtils.close(outputStream);
        }
        finish();
    }
}
