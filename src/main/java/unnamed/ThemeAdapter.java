/*
 * Supplies a grid with one image view per asset path, creating a view only when none is recycled
 * and letting Glide load each path from the assets folder. The list is kept by reference, so
 * getCount and getView read its contents as they are at each call.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Grid of asset pictures: each path, such as "theme/bg1.jpg", is shown from the assets folder.
 */
public class ThemeAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> paths;

    public ThemeAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // 180 dp in pixels: at density 2.0 each cell is 360 px tall, and the cast drops any
            // fraction.
            int height = (int) (180 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Glide.with(context).load("file:///android_asset/" + paths.get(position)).into(imageView);
        return imageView;
    }
}
