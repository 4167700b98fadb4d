/*
 * One page of the image pager. newInstance stores the URL in the fragment arguments; initView
 * reads it back and loads it with Glide into a zoomable PhotoView, showing a placeholder
 * meanwhile. Any tap is forwarded to the host activity's back handling.
 */
package com.jalvonex.tpl.sns.common.ui.thumb.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvonex.tpl.sns.common.R;
import com.bumptech.glide.Glide;
import com.mob.tools.utils.ResHelper;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ThumbDetailFragment extends Fragment {

    private PhotoView photoView;
    private String url;

    /**
     * Passing the URL through arguments rather than a field lets it survive the system recreating
     * the fragment.
     */
    public static ThumbDetailFragment newInstance(String url) {
        final ThumbDetailFragment f = new ThumbDetailFragment();
        final Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the layout file's root are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.comm_fra_thumb_detail, null);
        initView(view);
        return view;
    }

    protected void initView(View root) {
        // The URL is null when the fragment was created without arguments, for example not through
        // newInstance.
        url = getArguments() != null ? getArguments().getString("url") : null;
        photoView = (PhotoView) root.findViewById(R.id.image);
        // The placeholder drawable is looked up by resource name at run time through ResHelper.
        Glide.with(getContext()).load(url).
                placeholder(ResHelper.getBitmapRes(getActivity(),"king_detail_default_record_icon")).
                into(photoView);
        // Both a tap on the image and a tap on the view outside it are wired, so either one acts
        // like the back key.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().onBackPressed();
            }
        });
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                getActivity().onBackPressed();
            }
        });
    }

}
