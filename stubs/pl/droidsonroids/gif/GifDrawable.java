/*
 * Stand-in for android-gif-drawable's GifDrawable (the served library needs its native decoder,
 * which exists only as Android builds). It reads the GIF resource or file it is given and holds
 * its first frame at the GIF's size; it does not animate. A missing resource throws
 * Resources.NotFoundException and an unreadable file or image throws IOException, as the real
 * one does.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        super(res, decode(res.openRawResource(id)));
    }

    public GifDrawable(File file) throws IOException {
        super(Resources.getSystem(), decode(new FileInputStream(file)));
    }

    /**
     * Returns null when the resource is missing or is not an image.
     */
    public static GifDrawable createFromResource(Resources res, int id) {
        try {
            return new GifDrawable(res, id);
        } catch (Resources.NotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    public void setLoopCount(int loopCount) {
        // one still frame: nothing loops
    }

    private static Bitmap decode(InputStream in) throws IOException {
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not a GIF image");
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
