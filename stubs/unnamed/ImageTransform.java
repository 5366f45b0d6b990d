/*
 * Stand-in for the transformation that the main screen applies last (see ImageLoader): it scales
 * the picture to fit the view's size, keeping its aspect ratio.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageTransform {

    public ImageTransform(Context context) {
    }

    Bitmap transform(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
