/*
 * Stand-in for the image-loading library that the screens call, which is not served here with
 * what it needs. It does the work with Android's own classes: "file:///android_asset/..." is read
 * through the AssetManager, any other URI (content:, file:, android.resource:) through the
 * ContentResolver, decoded with BitmapFactory and set on the view, after the options, which need
 * the view's size, once the view has one. A URI that does not decode as a picture is read as a
 * video: MediaMetadataRetriever's frame stands in for the picture. A source that is neither leaves
 * the view as it was.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

    private static final String TAG = "ImageLoader";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Context context;
    private String source;
    private ImageOptions options;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String source) {
        this.source = source;
        return this;
    }

    public ImageLoader load(Uri uri) {
        return load(String.valueOf(uri));
    }

    public ImageLoader apply(ImageOptions options) {
        this.options = options;
        return this;
    }

    public void into(final ImageView view) {
        final Bitmap bitmap = decode();
        if (bitmap == null) {
            return;
        }
        if (options == null || (view.getWidth() > 0 && view.getHeight() > 0)) {
            view.setImageBitmap(options == null ? bitmap : options.apply(bitmap, view.getWidth(), view.getHeight()));
            return;
        }
        // Before its first layout the view has no size: the options wait for it.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                view.setImageBitmap(options.apply(bitmap, view.getWidth(), view.getHeight()));
                return true;
            }
        });
    }

    private Bitmap decode() {
        Bitmap bitmap = null;
        try (InputStream in = source.startsWith(ASSET_PREFIX)
                ? context.getAssets().open(source.substring(ASSET_PREFIX.length()))
                : context.getContentResolver().openInputStream(Uri.parse(source))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot read " + source, e);
        }
        if (bitmap == null && !source.startsWith(ASSET_PREFIX)) {
            bitmap = videoFrame();
        }
        if (bitmap == null) {
            Log.e(TAG, "Neither a picture nor a video: " + source);
        }
        return bitmap;
    }

    /** A frame of the source read as a video, through the device's media decoder, or null. */
    private Bitmap videoFrame() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(source));
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot read " + source + " as a video", e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Log.e(TAG, "Cannot release the retriever", e);
            }
        }
    }
}
