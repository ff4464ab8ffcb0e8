/*
 * A dropdown menu that lists strings in a vertical RecyclerView inside a focusable PopupWindow.
 * The constructor inflates the layout, binds an adapter to the internal list and wraps everything
 * in a wrap-content popup. addItem and addItems change that list and notify the adapter. Taps are
 * forwarded to the listener set through setOnItemClickListener. Subclasses can replace the list
 * lookup and the adapter, but both hooks run inside this constructor, before any subclass fields
 * are initialised.
 */
package com.meltazo.usbcamera.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.meltazo.usbcamera.R;
import com.meltazo.usbcamera.adpater.RviewAdpater;

import java.util.ArrayList;
import java.util.List;

public class RoPopupWindow {

    private Context mContext;
    private List<String> mList;
    private PopupWindow mPopupWindow;
    private RecyclerView mRecyclerView;
    private RviewAdpater mAdapter;
    private RviewAdpater.onItemClickListener listener;

    public RoPopupWindow(Context context) {
        mContext = context;
        // The adapter is given this same list object, so edits here show up after
        // notifyDataSetChanged.
        mList = new ArrayList<String>();
        View contentView = onCreateView(mContext);
        contentView.setFocusableInTouchMode(true);
        mRecyclerView = findListView(contentView);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = onCreateAdapter(mContext, mList);
        mRecyclerView.setAdapter(mAdapter);
        // A focusable popup takes focus from the window, so it receives key events such as back
        // while it is shown.
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.GRAY_700_A030)));
        mAdapter.setOnItemClickListener(new RviewAdpater.onItemClickListener() {

            @Override
            public void click(int position, List<String> list) {
                // setOnItemClickListener must be called before any item is tapped, because the
                // click is forwarded with no null check.
                listener.click(position, list);
            }
        });

    }

    private View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(
                R.layout.layout_popmenu_more, null);
    }

    protected RecyclerView findListView(View contentView) {
        return contentView.findViewById(R.id.recyclerview);
    }

    /**
     * colorID is used as an ARGB colour value, not a resource id. The 5-pixel rounded background
     * replaces the RecyclerView's background, not the popup's.
     */
    public void setBackgroundColor(int colorID) {

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(colorID);
        int roundRadius = 5;
        gd.setCornerRadius(roundRadius);

        mRecyclerView.setBackgroundDrawable(gd);
    }

    public void addItem(String string) {
        mList.add(string);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A null argument leaves the items as they are, and an empty list removes them all. The
     * adapter is refreshed in every case.
     */
    public void addItems(List<String> list) {
        if (list != null) {
            mList.clear();

            for (String string : list) {
                mList.add(string);
            }
        }

        mAdapter.notifyDataSetChanged();

    }

    /**
     * Called from the constructor, so an override cannot depend on subclass fields that are set
     * after super().
     */
    protected RviewAdpater onCreateAdapter(Context context, List<String> items) {
        return new RviewAdpater(context, items);
    }


    public void showAsDropDown(View anchor) {
        mPopupWindow.showAsDropDown(anchor);
    }


    public void showAsDropDown(View anchor, int xoff, int yoff) {
        mPopupWindow.showAsDropDown(anchor, xoff, yoff);
    }


    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        mPopupWindow.showAsDropDown(anchor, xoff, yoff, gravity);
    }


    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }


    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public void setOnItemClickListener(RviewAdpater.onItemClickListener listener) {
        this.listener = listener;

    }

    public interface onItemClickListener {

        public void click(int position);
    }


}
