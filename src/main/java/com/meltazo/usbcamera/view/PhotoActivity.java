/*
 * Shows the images passed from DataActivity in a full-screen ViewPager, starting at the tapped
 * position. A page listener keeps a "current/total" counter and the title in step with the visible
 * page. The share icon sends the file named by the "url" extra through the system share sheet.
 */
package com.meltazo.usbcamera.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltazo.usbcamera.R;
import com.meltazo.usbcamera.adpater.MyImageAdapter;
import com.meltazo.usbcamera.application.BaseActivity;
import com.meltazo.usbcamera.utils.ListItem;
import com.meltazo.usbcamera.utils.Logger;
import com.meltazo.usbcamera.utils.SPUtil;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;
import java.util.List;

public class PhotoActivity extends BaseActivity {

    public int currentPosition;
    @BindView(R.id.title_back)
    ImageView mTitleBack;
    @BindView(R.id.title_text)
    TextView mTitleText;
    @BindView(R.id.ViewPager)
    PhotoViewPager mViewPager;
    private Intent mIntent;
    private String mName;
    private List<ListItem> mList;
    private String mUrl;
    private ListItem mItem;
    @BindView(R.id.iv_share)
    ImageView mIvShare;
    @BindView(R.id.tv_size)
    TextView mTvSize;
    @BindView(R.id.title)
    RelativeLayout mRl_Title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the first layout
        // already runs without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        ButterKnife.bind(this);
        initdata();
    }

    private void initdata() {
        mIntent = getIntent();
        mItem = mIntent.getParcelableExtra("ListItem");
        mList = mIntent.getParcelableArrayListExtra("List");
        Logger.i("initdata", "---" + mList);
        mUrl = mIntent.getStringExtra("url");
        mName = mIntent.getStringExtra("name");
        // Falls back to the first page when no position extra is present.
        currentPosition = mIntent.getIntExtra("position", 0);
        mTitleText.setText(mName);
        mRl_Title.setBackgroundColor(Color.TRANSPARENT);
        MyImageAdapter imageAdapter = new MyImageAdapter(mList, this);
        mViewPager.setAdapter(imageAdapter);
        mViewPager.setCurrentItem(currentPosition);
        // Integers are added left to right before the string is joined; for example, position 2 in
        // a list of 5 shows "3/5".
        mTvSize.setText(currentPosition + 1 + "/" + mList.size());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
                mTvSize.setText(currentPosition + 1 + "/" + mList.size());
                // The title follows the page name.
                mTitleText.setText(mList.get(position).getName());
            }
        });
    }

    @OnClick({R.id.title_back, R.id.iv_share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.iv_share:
                // Shares mUrl, which is read from the intent once, so the shared file is the one
                // tapped in the grid.
                new Share2.Builder(this)
                        .setContentType("image/*")
                        .setShareFileUri(FileUtil.getFileUri(this, "image/*", new File(mUrl)))
                        .setTitle(SPUtil.getString(R.string.picture))
                        .build()
                        .shareBySystem();
                break;
            default:
                break;
        }
    }

}
