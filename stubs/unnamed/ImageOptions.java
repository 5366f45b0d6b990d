/*
 * Stand-in for the image-loading library's request options (see ImageLoader): centerCrop cuts the
 * picture to the view's shape, then the transformation, if any, is applied last.
 */
package unnamed;

import android.graphics.Bitmap;

public class ImageOptions {

    private boolean centerCrop;
    private ImageTransform transform;

    public ImageOptions centerCrop() {
        centerCrop = true;
        return this;
    }

    public ImageOptions transform(ImageTransform transform) {
        this.transform = transform;
        return this;
    }

    Bitmap apply(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        if (centerCrop) {
            bitmap = crop(bitmap, width, height);
        }
        return transform == null ? bitmap : transform.transform(bitmap, width, height);
    }

    /** Keeps the middle of the picture, as wide or as tall as the view's aspect ratio allows. */
    private static Bitmap crop(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if ((long) w * height > (long) h * width) {
            int cropWidth = Math.max(1, (int) ((long) h * width / height));
            return Bitmap.createBitmap(bitmap, (w - cropWidth) / 2, 0, cropWidth, h);
        }
        int cropHeight = Math.max(1, (int) ((long) w * height / width));
        return Bitmap.createBitmap(bitmap, 0, (h - cropHeight) / 2, w, cropHeight);
    }
}
