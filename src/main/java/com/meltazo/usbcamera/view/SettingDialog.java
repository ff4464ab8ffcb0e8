/*
 * Builds a settings dialog from the setting_dialog layout and passes its controls' events back to
 * the screen that opens it. onCreate looks up every view and wires the close button to cancel. It
 * sends the language and reset rows to an ItemClickListener, and the voice and cross switches to
 * an OnSwitchChangeListener. The caller sets those two listeners and may push state in through
 * setVoice, setCross, setSeekBar, settitle and setVisibility, all of which need onCreate to have
 * run first. The brightness and contrast seek bars are handed out through getters, so the caller
 * attaches its own listeners to them.
 */
package com.meltazo.usbcamera.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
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
import com.meltazo.usbcamera.utils.Logger;
import com.meltazo.usbcamera.utils.SPUtil;
import com.jiangdg.usbcamera.UVCCameraHelper;

public class SettingDialog extends AlertDialog {
    private   TextView                mTitle;
    private   ImageView               mIv_close;
    private   Switch                  mVoice_switch;
    private   SeekBar                 mBrightness;
    private   SeekBar                 mContrast;
    private   Switch                  mCross_switch;
    private   TextView                mSetting_version;
    private   LinearLayout            mReset;
    private   LinearLayout            mLl_cor;
    private   RecyclerView            mRecyclerView;
    private   RviewAdpater            mAdapter;
    /**
     * Receives both switch callbacks without a null check, so it must be set before either switch
     * changes, including changes made through setVoice or setCross.
     */
    private   OnSwitchChangeListener  mChangeListener;
    private   Context                 mContext;
    private   boolean                 isVoiceChecked;
    /**
     * Shared by the language row and the reset row; the View passed to onItemClick tells them
     * apart by its id.
     */
    private   ItemClickListener       mItemClickListener;
  private UVCCameraHelper mCameraHelper;


    public void setUVCCameraHelper(UVCCameraHelper mCameraHelper){
        this.mCameraHelper=mCameraHelper;

    }

    interface ItemClickListener {
        void onItemClick(View v);
    }


    protected SettingDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    protected SettingDialog(@NonNull Context context, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected SettingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view field is assigned only here, so the getters and setters below work only once
        // the dialog has been shown and onCreate has run.
        setContentView(R.layout.setting_dialog);
        mTitle = findViewById(R.id.dialog_title);
        mIv_close = findViewById(R.id.iv_close);
        mVoice_switch = findViewById(R.id.voice_switch);
        mBrightness = findViewById(R.id.brightness);
        mContrast = findViewById(R.id.contrast);
        mCross_switch = findViewById(R.id.cross_switch);
        mSetting_version = findViewById(R.id.setting_version);
        mReset = findViewById(R.id.reset);
        mLl_cor = findViewById(R.id.ll_cor);
        LinearLayout language = findViewById(R.id.language);
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v);
            }
        });
        mIv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so a cancel listener given to the three-argument
                // constructor is also notified before the dialog closes.
                cancel();
            }
        });
        mCross_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mChangeListener.setCrossOnSwitchChangeListener(buttonView, isChecked);
            }
        });
        // isVoiceChecked mirrors the switch so getVoice can answer without reading the view.
        mVoice_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isVoiceChecked = isChecked;
                Logger.i("getVoice", "------" + isChecked);
                mChangeListener.setOnSwitchChangeListener(buttonView, isChecked);
            }
        });
        mSetting_version.setText(SPUtil.GetVersion(mContext));
        mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v);
            }
        });
    }
    /**
     * Returns null until onCreate has run.
     */
    public SeekBar getContrast(){
        return mContrast;
    }
    public SeekBar getBrightness(){
        return mBrightness;
    }
    /**
     * b goes to brightness and c to contrast; SeekBar clamps each value into 0 to its max.
     */
    public void setSeekBar(int b,int c){
        mBrightness.setProgress(b);
        mContrast.setProgress(c);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
     * ll_cor row.
     */
    public void setVisibility(int i){
        mLl_cor.setVisibility(i);
    }

    public void settitle(int title) {
        mTitle.setText(title);
    }

    /**
     * setChecked fires the voice handler in onCreate only when the state actually changes, and
     * that handler also updates isVoiceChecked and calls the listener; the assignment after it
     * keeps the flag right when the switch already showed b.
     */
    public void setVoice(boolean b) {
        mVoice_switch.setChecked(b);
        isVoiceChecked = b;
    }

    /**
     * Like setVoice, this reaches setCrossOnSwitchChangeListener only when the checked state
     * changes.
     */
    public void setCross(boolean b){
        mCross_switch.setChecked(b);
    }

    public boolean getVoice(){
        return isVoiceChecked;
    }

    public void setOnCheckedChangeListener(OnSwitchChangeListener l) {
        mChangeListener = l;
    }

    public void setItemClickListener(ItemClickListener l) {
        mItemClickListener = l;
    }

    /**
     * One method per switch: voice changes go to setOnSwitchChangeListener, cross changes to
     * setCrossOnSwitchChangeListener.
     */
    interface OnSwitchChangeListener {
        void setOnSwitchChangeListener(CompoundButton buttonView, boolean isChecked);

        void setCrossOnSwitchChangeListener(CompoundButton buttonView, boolean isChecked);
    }
}
