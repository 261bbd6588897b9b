package in.app.symphony.symphonychat.PostFeature;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves captured bitmaps as image files and makes them visible in the gallery.
 */
public class RlbUtils {
    private static final String TAG = "RlbUtils";

    /**
     * Writes bmp to outputFile, as PNG when the name ends in ".png" and as JPEG otherwise, and
     * returns the file, or null when the image could not be written.
     */
    public static File saveImageToGallery(File outputFile, Bitmap bmp) {
        File dir = outputFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Bitmap.CompressFormat format = outputFile.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(outputFile);
            saved = bmp.compress(format, 100, out);
            out.flush();
        } catch (IOException e) {
            saved = false;
            Log.e(TAG, "Could not save " + outputFile, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return saved ? outputFile : null;
    }

    /**
     * Asks the media scanner to index the file so that it shows up in the gallery.
     */
    public static void notifySystemGallery(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
