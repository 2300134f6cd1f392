/*
 * Builds one page of the detail screen. newInstance stores the asset path, title, caption and
 * caption flag in the arguments and hands over an ImageLoader. onCreateView reads these back to
 * fill the layout and starts the photo's load. While that load is pending, the photo view's tag
 * holds the asset path, and ThumbnailCallback sets the drawable only if the tag still matches.
 * updateCaptions writes the new flag into the arguments, so a page rebuilt later shows the same
 * caption state.
 */
package com.mivorio.dev759040.app1011918;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the detail screen: a photo with its title and caption. Its arguments keep what it
 * shows, so a page restored by the pager shows the same.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_SHOW_CAPTIONS = "show_captions";

    private ImageLoader imageLoader;
    private TextView titleView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean showCaptions, ImageLoader imageLoader) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_SHOW_CAPTIONS, showCaptions);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // The loader is kept only in a field, not in the arguments, so a fragment the system
        // recreates has none.
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        titleView = view.findViewById(R.id.title);
        captionView = view.findViewById(R.id.caption);
        titleView.setText(args.getString(ARG_TITLE));
        captionView.setText(args.getString(ARG_CAPTION));
        showCaptions(args.getBoolean(ARG_SHOW_CAPTIONS));

        ImageView photo = view.findViewById(R.id.photo);
        // a long press reaches the activity's context menu
        registerForContextMenu(photo);
        // A restored page, or one built without a loader, uses the shared loader instead.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getContext());
        }
        String asset = args.getString(ARG_ASSET);
        // The view is tagged before the load: on a cache miss the callback comes later, and it
        // sets the image only while the tag still equals this asset.
        photo.setTag(asset);
        BitmapDrawable drawable = imageLoader.loadThumbnail(asset, new ThumbnailCallback(photo, asset));
        // A cached drawable comes back at once and no callback is made, so it is set here and the
        // tag is cleared so the view is no longer marked as waiting.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        return view;
    }

    /**
     * Shows or hides the title and caption. Unless forceUpdate, nothing is done when the page is in
     * that state already.
     */
    public void updateCaptions(boolean show, boolean forceUpdate) {
        Bundle args = getArguments();
        // For example, if the arguments already say shown, then show=true with forceUpdate=false
        // does nothing, even if the views were hidden some other way.
        if (forceUpdate || show != args.getBoolean(ARG_SHOW_CAPTIONS)) {
            args.putBoolean(ARG_SHOW_CAPTIONS, show);
            // Before onCreateView the views are null; the stored flag is then applied when the
            // view is built.
            if (titleView != null) {
                showCaptions(show);
            }
        }
    }

    private void showCaptions(boolean show) {
        // GONE rather than INVISIBLE, so the hidden text takes no space in the layout.
        int visibility = show ? View.VISIBLE : View.GONE;
        titleView.setVisibility(visibility);
        captionView.setVisibility(visibility);
    }
}
