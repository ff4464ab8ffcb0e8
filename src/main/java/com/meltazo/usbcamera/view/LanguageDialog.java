/*
 * A custom AlertDialog that shows three language rows and a close icon. Each row click passes the
 * clicked View to the ItemClickListener, and the caller tells the languages apart by view id.
 * setItemClickListener must be called before a row can be tapped, because the clicks are forwarded
 * without a null check. The dialog's views only exist after onCreate has run, that is, once the
 * dialog is shown.
 */
package com.meltazo.usbcamera.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.meltazo.usbcamera.R;
import com.meltazo.usbcamera.adpater.RviewAdpater;
import com.jiangdg.usbcamera.UVCCameraHelper;

public class LanguageDialog extends AlertDialog {


    private TextView mTitle;
    private ImageView mIv_close;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private RviewAdpater mAdapter;
    private SeekBar mBrightness;
    private SeekBar mContrast;
    private Switch mVoice_switch;
    private OnSwitchChangeListener mChangeListener;
    private boolean isVoiceChecked;
    private ItemClickListener mItemClickListener;
    private UVCCameraHelper mCameraHelper;

    /**
     * Only stores the helper; nothing in this class reads it.
     */
    public void setUVCCameraHelper(UVCCameraHelper mCameraHelper) {
        this.mCameraHelper = mCameraHelper;
    }

    /**
     * Only this constructor stores mContext; the other two leave it null.
     */
    protected LanguageDialog(Context context) {
        super(context);
        mContext = context;
    }

    protected LanguageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected LanguageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up here, so settitle works only after the dialog has been shown once;
        // before that mTitle is null.
        setContentView(R.layout.language_dialog);
        mTitle = findViewById(R.id.dialog_title);
        mIv_close = findViewById(R.id.iv_close);

        LinearLayout language_cn = findViewById(R.id.language_cn);
        LinearLayout language_en = findViewById(R.id.language_en);
        LinearLayout language_jp = findViewById(R.id.language_jp);

        // All three rows share the same forwarding behaviour, so the listener must branch on
        // view.getId().
        language_cn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onItemClick(view);
            }
        });
        language_en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onItemClick(view);
            }
        });
        language_jp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onItemClick(view);
            }
        });
        mIv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog without notifying the item listener.
                dismiss();
            }
        });
    }


    public void settitle(int title) {
        mTitle.setText(title);
    }

    public boolean getVoice() {
        return isVoiceChecked;
    }

    public void setOnCheckedChangeListener(OnSwitchChangeListener mChangeListener) {
        this.mChangeListener = mChangeListener;
    }

    /**
     * Declared without public, so only code in this package can implement these interfaces.
     */
    interface OnSwitchChangeListener {
        void setOnSwitchChangeListener(CompoundButton buttonView, boolean isChecked);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    interface ItemClickListener {
        void onItemClick(View view);
    }
}
