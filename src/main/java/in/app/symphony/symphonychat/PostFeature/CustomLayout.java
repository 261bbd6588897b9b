/*
 * Renders this RelativeLayout and its children into a bitmap, passes it to RlbUtils to be written,
 * and returns a Uri for the written file. save returns a file: Uri and saveToShare returns a
 * FileProvider content Uri. delete removes a file named by a file: Uri. Both save paths call
 * createBitmap, so the view must already have been laid out.
 */
package in.app.symphony.symphonychat.PostFeature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;

public class CustomLayout extends RelativeLayout {

    public CustomLayout(Context context) {
        super(context);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * Returns null when RlbUtils.saveImageToGallery returns null; otherwise it notifies the
     * gallery about outputFile and returns a file: Uri for the returned file.
     */
    public Uri save( @NonNull final File outputFile) {

        File file = RlbUtils.saveImageToGallery(outputFile, createBitmap());
        if (file == null) return null;
        RlbUtils.notifySystemGallery(getContext(), outputFile);
        Uri uri = Uri.fromFile(file);
        Log.d("certi", Uri.fromFile(file).toString());
        return uri;
    }

    public Uri saveToShare( @NonNull final File outputFile, View v) {
        File file = RlbUtils.saveImageToGallery(outputFile, createBitmap());
        if (file == null) return null;
        RlbUtils.notifySystemGallery(getContext(), outputFile);
        // The authority string must match a FileProvider declared by the app, or getUriForFile
        // throws IllegalArgumentException.
        Uri photoURI = FileProvider.getUriForFile(v.getContext(), "in.app.symphony.symphonychat.provider",
                file);
        Log.d("certi", photoURI.toString());
        return photoURI;

    }


    public boolean delete(Uri uri){
        // Reads the Uri path as a filesystem path, so it fits the file: Uris that save returns.
        File file= new File(uri.getPath());
        Log.d("brat", "" + file.exists());
        return file.delete();
    }



    @NonNull
    public Bitmap createBitmap() throws OutOfMemoryError {
        // The bitmap takes the current width and height at four bytes per pixel, so a 1080x1920
        // layout needs 8,294,400 bytes. A zero width or height before layout makes createBitmap
        // throw IllegalArgumentException.
        Bitmap returnedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);

            draw(canvas);
        return returnedBitmap;
    }
}
