/*
 * Pages a ViewPager through a list of files, one ImageView per page showing the file at that
 * item's path. The ImageView is both the page view and the key object that instantiateItem
 * returns, so isViewFromObject matches by identity and destroyItem removes that same view.
 */
package com.meltazo.usbcamera.adpater;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltazo.usbcamera.utils.ListItem;

import java.util.List;

/**
 * One page a picture of the list.
 */
public class MyImageAdapter extends PagerAdapter {
    private List<ListItem> mList;
    private Context mContext;

    public MyImageAdapter(List<ListItem> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        // The file is decoded at full size each time a page is created, and a path that does not
        // decode gives a null bitmap and a blank page.
        imageView.setImageBitmap(BitmapFactory.decodeFile(mList.get(position).getFpath()));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
