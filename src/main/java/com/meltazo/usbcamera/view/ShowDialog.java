/*
 * Shows a closable dialog whose RecyclerView lists strings through an RviewAdpater and reports
 * which entry was tapped. onCreate loads the show_dialog layout and calls initdata. initdata
 * builds the adapter, attaches it with a vertical LinearLayoutManager and forwards adapter clicks
 * to the ItemClickListener set by the caller. Data arrives later through setRecyclerViewData, so
 * the dialog must be shown before that call.
 */
package com.meltazo.usbcamera.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.usbcamera.R;
import com.meltazo.usbcamera.adpater.RviewAdpater;

import java.util.List;

public class ShowDialog extends AlertDialog {
    private   RecyclerView            mRecyclerView;
    private   ImageView               mIv_close;
    private   Context                 mContext;
    private   RviewAdpater            mAdapter;
    /**
     * Receives the tapped position together with the list, exactly as RviewAdpater passes them.
     */
    interface ItemClickListener {
        void onItemClick(int position, List<String> data);
    }
    private   ItemClickListener       mItemClickListener;

 private  TextView mTitle;

    protected ShowDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    protected ShowDialog(@NonNull Context context, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected ShowDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_dialog);
        mTitle = findViewById(R.id.dialog_title);
        mRecyclerView = findViewById(R.id.dialog_recyclerview);
        mIv_close = findViewById(R.id.iv_close);
        // initdata uses mRecyclerView and mIv_close, so it must follow the lookups above.
        initdata();
    }
    public void settitle(int title) {
        mTitle.setText(title);
    }

    private void initdata() {
        LinearLayoutManager manager= new LinearLayoutManager(mContext);
        // The adapter exists only from here on, which is why setRecyclerViewData needs onCreate to
        // have run.
        mAdapter = new RviewAdpater(mContext);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new RviewAdpater.onItemClickListener() {
            @Override
            public void click(int position, List<String> data) {
                // With no listener set, taps on items do nothing instead of failing.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position, data);
                }
            }
        });
        mIv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() also notifies a cancel listener given to the three-argument
                // constructor.
                cancel();
            }
        });
    }

   public void setItemClickListener(ItemClickListener l) {
        mItemClickListener = l;
    }

    /**
     * Replaces the adapter's data and redraws the whole list; previewSize is handed to the adapter
     * unchanged.
     */
    public void setRecyclerViewData(List<String> data,String previewSize) {
        mAdapter.setData(data,previewSize);
        mAdapter.notifyDataSetChanged();
    }
}
