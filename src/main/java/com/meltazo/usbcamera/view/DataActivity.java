/*
 * Shows the captured photos or videos in a three-column grid and switches between the two folders
 * from tabs. LoadData fills the shared list from the folder and rebuilds the adapter. A tap then
 * opens PhotoActivity or IjkPlayActivity, passing the item and the whole list. The delete title
 * toggles checkbox mode through the adapter. isCheckboxHidden blocks opening items while
 * checkboxes show, and isMovie picks which tab is highlighted.
 */
package com.meltazo.usbcamera.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltazo.usbcamera.R;
import com.meltazo.usbcamera.adpater.VideoAdapter;
import com.meltazo.usbcamera.application.BaseActivity;
import com.meltazo.usbcamera.utils.ListItem;
import com.jiangdg.usbcamera.UVCCameraHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class DataActivity extends BaseActivity {

    String picPath = UVCCameraHelper.ROOT_PATH + "UVC/";
    @BindView(R.id.title_back)
    ImageView mTitleBack;
    @BindView(R.id.title_text)
    TextView mTitleText;
    @BindView(R.id.photo)
    TextView mPhoto;
    @BindView(R.id.movie)
    TextView mMovie;
    @BindView(R.id.title_delete)
    TextView mTitleDelete;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerview;
    /**
     * The same list object is cleared and refilled on every load and handed to each new adapter.
     */
    private List<ListItem> list;
    private String mFolderPath;
    private VideoAdapter mAdapter;
    private boolean isMovie = false;
    /**
     * True while the adapter's checkboxes are hidden; taps open items only in that state.
     */
    private boolean isCheckboxHidden = true;
    @BindView(R.id.title)
    RelativeLayout mRlTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
        ButterKnife.bind(this);
        initData();
    }

    /**
     * The screen always starts on the photo tab.
     */
    private void initData() {
        mFolderPath = UVCCameraHelper.Photo_PATH;
        list = new ArrayList<>();
        //标题设置
        mTitleText.setText(R.string.file);
        mTitleText.setTextColor(Color.WHITE);
        mRlTitle.setBackgroundColor(Color.BLACK);
        LoadData(mFolderPath, ".jpg");
        //设置删除
        mTitleDelete.setText(R.string.delete);
    }

    /**
     * If path is not a directory, the list is cleared and only a toast is shown; the grid, adapter
     * and tab colours keep their previous setup.
     */
    private void LoadData(String path, final String type) {
        list.clear();
        File file = new File(path);
        if (!file.isDirectory()) {
            Toast.makeText(this, R.string.not_exist, Toast.LENGTH_SHORT).show();
        } else {
            File files[] = file.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    // Keeps only regular files whose name ends with type. The check is
                    // case-sensitive, so "a.JPG" is skipped when type is ".jpg", and subfolders
                    // are skipped too.
                    return new File(dir, filename).isFile()
                            && filename.endsWith(type);
                }
            });
            // File.listFiles gives no guaranteed order, so the grid order follows the file system.
            for (File child : files) {
                ListItem item = new ListItem();
                item.setName(child.getName());
                item.setFpath(child.getAbsolutePath());
                list.add(item);
            }
            GridLayoutManager manager = new GridLayoutManager(this, 3);
            // Adds the decoration only once, so repeated loads from tab switches do not stack
            // extra spacing.
            if (mRecyclerview.getItemDecorationCount() == 0) {
                mRecyclerview.addItemDecoration(new SpaceItemDecoration(this, 1));
            }
            mRecyclerview.setLayoutManager(manager);
            // A fresh adapter is built on each load, so checkbox state from the previous tab is
            // discarded.
            mAdapter = new VideoAdapter(this, list);
            mRecyclerview.setAdapter(mAdapter);
            mAdapter.setItemOnClickListener(new VideoAdapter.ItemOnClickListener() {
                @Override
                public void ItemOnClick(int position, List<ListItem> items) {
                    // While checkboxes are showing, taps do nothing here.
                    if (isCheckboxHidden) {
                        Intent intent = new Intent();
                        ListItem item = items.get(position);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", item.getFpath());
                        bundle.putString("name", item.getName());
                        bundle.putInt("position", position);
                        bundle.putParcelable("ListItem", item);
                        // The cast assumes the adapter passes an ArrayList of Parcelable
                        // ListItems. PhotoActivity reads this list to page through the other
                        // images.
                        bundle.putParcelableArrayList("List",
                                (ArrayList<? extends Parcelable>) items);
                        // Any name containing "mp4" goes to the video player; every other name
                        // goes to the photo viewer.
                        if (item.getName().contains("mp4")) {
                            intent.setClass(DataActivity.this, IjkPlayActivity.class);
                            intent.putExtras(bundle);
                        } else {
                            intent.setClass(DataActivity.this, PhotoActivity.class);
                            intent.putExtras(bundle);
                        }
                        startActivity(intent);
                    }
                }

                @Override
                public void LongOnClick(int position, List<ListItem> items) {

                }
            });
            // The active tab gets the grey background with blue text, and the other tab gets black
            // with light text.
            if (isMovie) {
                mMovie.setBackgroundColor(getResources().getColor(R.color.GRAY_300_A100));
                mMovie.setTextColor(getResources().getColor(R.color.BLUE_A100));
                mPhoto.setBackgroundColor(getResources().getColor(R.color.BLACK_A100));
                mPhoto.setTextColor(getResources().getColor(R.color.WHITESMOKE));
            } else {

                mMovie.setBackgroundColor(getResources().getColor(R.color.BLACK_A100));
                mMovie.setTextColor(getResources().getColor(R.color.WHITESMOKE));
                mPhoto.setBackgroundColor(getResources().getColor(R.color.GRAY_300_A100));
                mPhoto.setTextColor(getResources().getColor(R.color.BLUE_A100));
            }
        }
    }

    /**
     * Tab switches call hideCheckbox before reloading, so the delete label and isCheckboxHidden
     * are reset before the new adapter replaces the old one.
     */
    @OnClick({R.id.title_back, R.id.photo, R.id.movie, R.id.title_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.photo:
                mFolderPath = UVCCameraHelper.Photo_PATH;
                isMovie = false;
                hideCheckbox();
                LoadData(mFolderPath, ".jpg");
                break;
            case R.id.movie:
                mFolderPath = UVCCameraHelper.Movie_PATH;
                isMovie = true;
                hideCheckbox();
                LoadData(mFolderPath, ".mp4");
                break;
            // The first tap shows checkboxes and changes the label to complete. The second tap
            // hides them, restores the label and asks the adapter to delete the checked items.
            // Nothing happens if no folder has loaded an adapter yet.
            case R.id.title_delete:
                if (mAdapter != null) {
                    if (!mAdapter.isVisibility()) {
                        mAdapter.SetCheckBoxVisibility(true);
                        mTitleDelete.setText(R.string.complete);
                        isCheckboxHidden = false;

                    } else {
                        mAdapter.SetCheckBoxVisibility(false);
                        mTitleDelete.setText(R.string.delete);
                        mAdapter.DeleteItem();
                        isCheckboxHidden = true;

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only resets the view state; it deletes nothing, and it does nothing before an adapter
     * exists.
     */
    public void hideCheckbox() {
        if (mAdapter != null) {
            mAdapter.SetCheckBoxVisibility(false);
            mTitleDelete.setText(R.string.delete);
            isCheckboxHidden = true;
        }
    }
}
