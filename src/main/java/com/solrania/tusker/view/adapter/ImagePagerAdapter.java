/*
 * Serves one inflated image page per entry of a string list to a ViewPager. The image loading
 * itself is left to the listener's displayImage call, which gets the entry, the stored Uri and the
 * page's ImageView. Each page's key object is its own root view, added to the container on
 * instantiation and removed on destruction. Replacing the list marks every page as changed, so the
 * pager rebuilds the visible pages.
 */
package com.solrania.tusker.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.solrania.tusker.R;
import com.solrania.tusker.view.OnChildFragmentInteraction;

import java.util.ArrayList;

/**
 * Adapter class to render a ViewPager of images
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private int image;
    //List of images to display
    private ArrayList<String> imagesList;
    //Interface to handle child notification
    private OnChildFragmentInteraction mListener;
    private Uri fileUri;

    /**
     * Constructor for Image Pager Adapter
     */
    public ImagePagerAdapter(Context context, OnChildFragmentInteraction mListener, ArrayList<String> mImages, Uri fileUri) {
        this.context = context;
        this.imagesList = mImages;
        this.mListener = mListener;
        this.fileUri = fileUri;
    }

    public void updateImagesList(ArrayList<String> mOrdersList) {
        this.imagesList = mOrdersList;
        // Together with getItemPosition returning POSITION_NONE, this makes the pager discard its
        // current pages and recreate them from the new list.
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.item_images, null);
        ImageView imageView = layout.findViewById(R.id.image);
        // The adapter does no loading itself; it hands the listener this position's entry, the Uri
        // and the target view, so the listener must be non-null.
        mListener.displayImage(imagesList.get(position), fileUri, imageView, 0);
        container.addView(layout);
        // Returning the view itself as the page key is what lets isViewFromObject use a plain
        // identity check.
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero pages, so instantiateItem is never asked for a position
        // in that state.
        if (imagesList != null && !imagesList.isEmpty()) {
            return imagesList.size();
        } else {
            return 0;
        }
    }

    private int getImageAt(int position) {
        switch (position) {
            case 0:
                return R.mipmap.arrow_down;
            case 1:
                return R.mipmap.ic_add;
            case 2:
                return R.mipmap.ic_action_refresh;
            case 3:
                return R.mipmap.ic_camera_new;
            default:
                return R.drawable.ic_close_white;
        }
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (object == view);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


}
