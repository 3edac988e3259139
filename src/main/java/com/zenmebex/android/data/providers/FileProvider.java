/*
 * Creates and hands out image files in the app's external Pictures folder through the androidx
 * FileProvider under one fixed authority. New files come from File.createTempFile with a GD_
 * prefix and a timestamp. Existing files are moved in by rename, and content URIs are mapped back
 * to files by their last path segment.
 */
package com.zenmebex.android.data.providers;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileProvider extends androidx.core.content.FileProvider {
    public static Uri getUriForImageFile(Context context) throws IOException {
        // Creates an empty .jpg file first, then returns the content URI for it.
        return getUriForFile(context, getTempFileForImage(context));
    }

    public static Uri moveFileToPictures(Context context, Uri input) throws IOException {
        String filePath = input.getPath();
        File inputFile = new File(filePath);

        if(!inputFile.exists()) {
            throw new FileNotFoundException(filePath);
        }

        // Keeps the input's extension from its last dot, e.g. photo.png gives .png; the empty
        // target file exists before the rename runs.
        final File outputFile = createPicturesTempFile(context, filePath.substring(filePath.lastIndexOf('.')));

        Uri outputUri = getUriForFile(context, outputFile);

        // renameTo reports failure only by returning false, which is turned into an IOException
        // here.
        if (inputFile.renameTo(outputFile))
            return outputUri;
        throw new IOException("Could not move file into provider: " + filePath);
    }

    private static File getTempFileForImage(Context context) throws IOException {
        return createPicturesTempFile(context, ".jpg");
    }

    private static Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, "com.ced.tp.events.fileprovider", file);
    }

    public static File getImageFileForUri(Context context, Uri contentUri) throws FileNotFoundException {
        File picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // Only the last segment is used as the file name, so the URI must name a file lying
        // directly inside the Pictures folder.
        File file = new File(picturesDir, contentUri.getLastPathSegment());
        if (!file.exists())
            throw new FileNotFoundException(file.getAbsolutePath());
        return file;
    }

    private static File createPicturesTempFile(Context context, String suffix) throws IOException {
        // Uses pattern yyyyMMdd_HHmmss in the default zone; createTempFile puts a generated part
        // between prefix and suffix, giving names like GD_<stamp>_<digits>.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String prefix = "GD_" + timeStamp + "_";
        return createPicturesTempFile(context, prefix, suffix);
    }

    private static File createPicturesTempFile(Context context, String prefix, String suffix) throws IOException {
        return File.createTempFile(prefix, suffix, context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }
}
