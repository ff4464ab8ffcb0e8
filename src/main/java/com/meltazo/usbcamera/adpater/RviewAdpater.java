/*
 * Shows a list of strings as RecyclerView rows, colors the row equal to the current value, and
 * reports taps to one optional listener. setData swaps both the list and the current value, and
 * onBindViewHolder reads them each time a row binds.
 */
package com.meltazo.usbcamera.adpater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltazo.usbcamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings; the entry equal to the current value given to setData is marked.
 */
public class RviewAdpater extends RecyclerView.Adapter<RviewAdpater.ViewHolder> {
    private Context mContext;
    private List<String> mList;
    private String mCurrent;
    private onItemClickListener mListener;

    public RviewAdpater(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    public RviewAdpater(Context context) {
        this(context, new ArrayList<String>());
    }

    /**
     * The RecyclerView is not notified here, so rows already bound keep their old text and color
     * until a notify call rebinds them.
     */
    public void setData(List<String> list, String current) {
        mList = list;
        mCurrent = current;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rview, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String text = mList.get(position);
        holder.mText.setText(text);
        // Rows are marked by equals, so a null current value marks no row. With current "640x480",
        // only the row reading 640x480 turns BLUE_A100.
        holder.mText.setTextColor(mContext.getResources().getColor(
                text.equals(mCurrent) ? R.color.BLUE_A100 : R.color.WHITESMOKE));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is the holder's adapter position at tap time, not the bound
                    // position, so a moved row reports where it is now. The listener gets
                    // whichever list is current at that moment.
                    mListener.click(holder.getAdapterPosition(), mList);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    public interface onItemClickListener {
        void click(int position, List<String> list);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mText;

        ViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.item_text);
        }
    }
}
