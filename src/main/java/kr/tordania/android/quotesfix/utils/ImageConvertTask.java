/*
 * Converts a list of image files into JPEG copies in the app cache directory while a dialog is
 * shown. onPreExecute shows the dialog on the UI thread, doInBackground runs convertImages to
 * decode, shrink, rotate by EXIF orientation and write each file, and onPostExecute closes the
 * dialog and tells the listener. The bitmap field holds the image currently being processed, and
 * outputUris collects the written files in input order. The result code is 0 when every path
 * succeeded and 1 when processing stopped at the first failure.
 */
package kr.tordania.android.quotesfix.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.yalantis.ucrop.util.BitmapLoadUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.tordania.android.quotesfix.dialogs.UploadDialog;

public class ImageConvertTask extends AsyncTask<Integer, Void, Integer> {
    private Activity activity;
    private ArrayList<String> paths;
    private ConvertListener listener;

    private UploadDialog dialog;

    private Bitmap bitmap;
    private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    /**
     * Filled only after each successful write, so on failure it holds the earlier files but is not
     * handed to the listener.
     */
    private ArrayList<Uri> outputUris;

    public interface ConvertListener {
        public void onConvertSucceeded(ArrayList<Uri> outputUris);
        public void onConvertFailed();
    }

    public ImageConvertTask(Activity activity, ArrayList<String> paths, ConvertListener listener) {
        this.activity = activity;
        this.paths = paths;
        this.listener = listener;
        // The dialog is created in the constructor, so the task has to be constructed with an
        // Activity that can host it.
        this.dialog = new UploadDialog(activity);
        this.outputUris = new ArrayList<Uri>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        this.dialog.showMessage("Waiting...");
    }

    /**
     * Processing stops at the first failing path and returns 1, so the remaining paths are never
     * attempted.
     */
    protected Integer convertImages(Integer... params) {
        for(String path : paths) {
            // 비트맵 불러오기
            bitmap = BitmapFactory.decodeFile(path);
            // A path that can't be read or decoded ends the conversion as a failure.
            if(bitmap == null) return 1;

            // 사이즈 체크
            if(bitmap.getHeight() > 1000 || bitmap.getWidth() > 1000) {
                // The image is scaled once, by 0.6 on both axes: 4000x3000 becomes 2400x1800,
                // which can still be above 1000.
                float scale = 0.6f;
                int width = (int)(bitmap.getWidth()*scale);
                int height = (int)(bitmap.getHeight()*scale);
                // bitmap 리사이즈
                Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                // createScaledBitmap can return the same instance when the size is unchanged, and
                // recycling it then would destroy the image still in use.
                if (bitmap != resizeBitmap) {
                    bitmap.recycle();
                }
                bitmap = resizeBitmap;
            } else
                Logger.error("ImageConvertTask", "사이즈 작으니 그대로 진행");

            try {
                // Orientation 정보 가져오기
                Matrix matrix = new Matrix();
                ExifInterface ei = new ExifInterface(path);
                // A missing tag returns -1, which is not ORIENTATION_NORMAL, so createBitmap below
                // still runs; the matrix stays identity for any value other than the three
                // rotations.
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                if(orientation == ExifInterface.ORIENTATION_ROTATE_90) matrix.postRotate(90f);
                else if(orientation == ExifInterface.ORIENTATION_ROTATE_180) matrix.postRotate(180f);
                else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) matrix.postRotate(270f);

                if (orientation != ExifInterface.ORIENTATION_NORMAL) {
                    // Passing the full width and height with the rotation matrix makes
                    // createBitmap return the whole image rotated, swapping its dimensions for 90
                    // and 270 degrees.
                    Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (bitmap != resizeBitmap) {
                        bitmap.recycle();
                    }
                    bitmap = resizeBitmap;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return 1;
            }

            // 파일명 생성
            String timeLong = (new SimpleDateFormat("yyyyMMddhhmmss")).format(new Date());
            // The name is a timestamp to the second plus a 1-based position from indexOf; a path
            // listed twice gets its first position both times, so both copies share a name when
            // the timestamp matches.
            String fileName = timeLong + "_" + (paths.indexOf(path)+1);
            fileName += ".jpg";

            // 경로 생성
            Uri resultUri = Uri.fromFile(new File(activity.getCacheDir(), fileName));

            OutputStream outputStream = null;
            try {
                outputStream = activity.getContentResolver().openOutputStream(resultUri);

                // Quality 90 of 100 for JPEG; the bitmap is recycled right after writing to free
                // memory before the next path is decoded.
                bitmap.compress(COMPRESS_FORMAT, 90, outputStream);
                bitmap.recycle();
                bitmap = null;
            } catch (Exception e) {
                e.printStackTrace();

                return 1;
            } finally {
                // Closing in finally releases the stream whether compress succeeded or threw.
                BitmapLoadUtils.close(outputStream);
            }

            Logger.error("ImageConvertTask", "outputUri.getPath() = " + resultUri.getPath());
            this.outputUris.add(resultUri);
        }

        return 0;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        return convertImages(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onConversionFinished(result);
    }

    protected void onConversionFinished(Integer result) {
        // The dialog is closed before the listener runs, on both success and failure.
        this.dialog.close();

        // The Integer is unboxed for the comparison, so any nonzero code is treated as failure.
        if(result == 0) {
            if (listener != null)
                listener.onConvertSucceeded(outputUris);
        } else {
            if (listener != null)
                listener.onConvertFailed();
        }
    }
}
