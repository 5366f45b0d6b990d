/*
 * Scales a picture to fit inside the target width and height while keeping its aspect ratio, as a
 * Glide bitmap transformation. Every instance equals every other and feeds the same class-name
 * bytes to the disk cache key, so Glide's caches treat all instances as one transformation.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The transformation that the main screen applies last: it scales the picture to fit the view's
 * size, keeping its aspect ratio.
 */
public class ImageTransform extends BitmapTransformation {

    private static final byte[] ID = ImageTransform.class.getName().getBytes(StandardCharsets.UTF_8);

    public ImageTransform(Context context) {
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int width, int height) {
        // The smaller ratio keeps both sides inside the target: a 400x200 bitmap for a 100x100
        // target gives min(0.25, 0.5) = 0.25 and a 100x50 result, and a scale above 1 enlarges.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ImageTransform;
    }

    @Override
    public int hashCode() {
        return ImageTransform.class.getName().hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID);
    }
}
