/*
 * Builds one photo page from a Bundle holding the path, title, caption and caption flag, loads the
 * photo through the shared cache, and shows or hides the caption panel. The caption flag is kept
 * only in the arguments: setCaptionsVisible writes it and showCaptions reads it, so the state
 * outlives a destroyed view and a recreated fragment. captionPanel is non-null only between
 * onCreateView and onDestroyView, and that decides whether a change is applied at once or only
 * stored.
 */
package landator.corner.design.ideas;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a content screen: the photo, with its title and caption in a panel that can be
 * hidden. Everything it shows is kept in its arguments, so a recreated page shows the same.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private BitmapCache bitmapCache;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, BitmapCache bitmapCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // The cache is a plain field, not an argument, so a fragment the system recreates has it
        // null; onCreateView then falls back to the process-wide instance.
        fragment.bitmapCache = bitmapCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        if (bitmapCache == null) {
            bitmapCache = BitmapCache.getInstance(getActivity());
        }

        String assetPath = args.getString(ARG_ASSET_PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // The tag is set before asking the cache because ImageLoadCallback fills the view only
        // while the tag still equals this path.
        photo.setTag(assetPath);
        BitmapDrawable drawable = bitmapCache.getBitmap(assetPath, new ImageLoadCallback(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // On a cache hit the drawable is shown now and the tag is cleared, as the callback
            // would do after an asynchronous load. On a miss getBitmap returned null and the
            // callback fills the view later.
            photo.setTag(null);
        }
        registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // No fade when the page is first built; the panel just takes the stored state.
        showCaptions(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes setCaptionsVisible only store the flag until the next
        // onCreateView.
        captionPanel = null;
    }

    /**
     * Shows or hides the caption panel, fading it when animate is true. Before the view exists
     * the state is only kept, and the view takes it when it is made.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionPanel != null) {
            showCaptions(animate);
        }
    }

    private void showCaptions(boolean animate) {
        boolean visible = getArguments().getBoolean(ARG_CAPTIONS_VISIBLE);
        // Fades only when the stored flag differs from what the panel shows, e.g. hiding a visible
        // panel runs alpha 1 to 0 before the panel turns GONE; an unchanged state never animates.
        if (animate && visible != (captionPanel.getVisibility() == View.VISIBLE)) {
            AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionPanel.startAnimation(fade);
        }
        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
