// Stand-in for bither's native libjpeg compressor: writes the bitmap as JPEG with Bitmap.compress.
package net.bither.util;

import android.graphics.Bitmap;
import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {
    /**
     * optimize is ignored here, unlike bither's native compressor.
     */
    public static void a(Bitmap bitmap, int quality, String path, boolean optimize) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
