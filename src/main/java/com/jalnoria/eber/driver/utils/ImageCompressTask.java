/*
 * A caller builds the task with any context (only the application context is kept), sets the
 * listener, then executes it with one path. doInBackground first samples down by powers of two
 * while decoding, then scales the rest exactly. It writes the result to a file from
 * ImageFileHelper, and onPostExecute hands the returned path to the listener.
 */
package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a picture down to at most 1024 pixels on its longer side and saves it as a JPEG, off the
 * UI thread. The listener gets the new file's path, or the original path when it could not be
 * compressed.
 */
public class ImageCompressTask extends AsyncTask<String, Void, String> {

    private static final int MAX_SIZE = 1024;
    private static final int QUALITY = 80;

    private final Context context;
    private CompressListener compressListener;

    public ImageCompressTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCompressListener(CompressListener compressListener) {
        this.compressListener = compressListener;
    }

    @Override
    protected String doInBackground(String... paths) {
        // Only the first path is used, and a null path yields null for the listener.
        String path = paths[0];
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This reads only the dimensions, without decoding pixels, to choose the sample size.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sampleSize = 1;
        // The sample size doubles while the halved image would still be at least 1024: for a
        // 4000-pixel side, 4000/2=2000 gives size 2, then 4000/4=1000 stops, so about 2000 pixels
        // are decoded.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded as an image keeps the original path.
        if (bitmap == null) {
            return path;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIZE) {
            // For example, 2000x1500 gives a scale of 0.512, which yields 1024x768.
            float scale = (float) MAX_SIZE / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same bitmap, and recycling it then would free the
            // one still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File file = new ImageFileHelper(context).createImageFile();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, outputStream);
            return file.getAbsolutePath();
        } catch (IOException e) {
            AppLogger.handleException(ImageCompressTask.class.getSimpleName(), e);
            return path;
        } finally {
            // This runs after the return value is computed, so the pixels are freed on both
            // success and failure.
            bitmap.recycle();
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                AppLogger.handleException(ImageCompressTask.class.getSimpleName(), e);
            }
        }
    }

    /**
     * This runs on the main thread; with no listener set, the result is dropped.
     */
    @Override
    protected void onPostExecute(String compressImagePath) {
        if (compressListener != null) {
            compressListener.onImageCompressed(compressImagePath);
        }
    }

    public interface CompressListener {
        void onImageCompressed(String compressImagePath);
    }
}
