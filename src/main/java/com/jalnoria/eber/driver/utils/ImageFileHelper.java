/*
 * Creates and resolves picture files in the app's private "pictures" folder under getFilesDir.
 * createImageFile makes an empty, time-named JPEG file for a new picture. getPathFromUri and
 * getFileFromUri turn a Uri into a File: a file Uri gives its own path, and any other Uri has its
 * content copied into the folder. All of these go through getPictureDirectory, which creates the
 * folder when it is missing.
 */
package com.jalnoria.eber.driver.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for pictures: new camera files in the app's picture folder (shared through the
 * FileProvider whose authority is the package name) and files for picked or cropped Uris.
 */
public class ImageFileHelper {

    private final Context context;

    public ImageFileHelper(Context context) {
        this.context = context;
    }

    public File createImageFile() {
        File directory = getPictureDirectory(context);
        // Locale.US keeps the digits ASCII in any device language. A second call within the same
        // millisecond gets the same name, and the exists check then returns that file unchanged.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(directory, name);
        try {
            // A failed create is only logged, so the caller may get a File that does not exist on
            // disk.
            if (!file.exists() && !file.createNewFile()) {
                AppLogger.log(ImageFileHelper.class.getSimpleName(), "File not created: " + file);
            }
        } catch (IOException e) {
            AppLogger.handleException(ImageFileHelper.class.getSimpleName(), e);
        }
        return file;
    }

    public String getPathFromUri(Uri uri) {
        File file = getFileFromUri(context, context.getContentResolver(), uri);
        // Null whenever getFileFromUri gives null, such as for a null Uri or a stream that cannot
        // be opened.
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * A file Uri gives its own file; any other Uri is copied into the picture folder. Null when
     * the Uri cannot be read.
     */
    public static File getFileFromUri(Context context, ContentResolver contentResolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri without a scheme counts as a plain path, so "/a/b.jpg" becomes File("/a/b.jpg")
        // and nothing is copied.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || TextUtils.isEmpty(uri.getScheme())) {
            return uri.getPath() == null ? null : new File(uri.getPath());
        }
        File file = new File(getPictureDirectory(context), "IMG_" + System.currentTimeMillis() + ".jpg");
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = contentResolver.openInputStream(uri);
            if (inputStream == null) {
                // Returning here comes before the FileOutputStream, so no copy file is created.
                return null;
            }
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream, and each chunk writes only the bytes actually
            // read.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return file;
        } catch (IOException | SecurityException e) {
            AppLogger.handleException(ImageFileHelper.class.getSimpleName(), e);
            // A denied permission or a failed read or write yields null rather than throwing.
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                AppLogger.handleException(ImageFileHelper.class.getSimpleName(), e);
            }
        }
    }

    private static File getPictureDirectory(Context context) {
        File directory = new File(context.getFilesDir(), "pictures");
        if (!directory.exists() && !directory.mkdirs()) {
            AppLogger.log(ImageFileHelper.class.getSimpleName(), "Folder not created: " + directory);
        }
        return directory;
    }
}
