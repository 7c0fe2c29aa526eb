package landator.corner.design.ideas;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Fills a view with a loaded photo while the view still waits for it: its tag must still name
 * the photo's asset path, so a recycled view that moved on to another photo keeps that one.
 */
public class ImageLoadCallback {
    private final ImageView imageView;
    private final String assetPath;

    public ImageLoadCallback(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
