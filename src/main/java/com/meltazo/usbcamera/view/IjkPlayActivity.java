/*
 * Plays the video file named by the intent's "url" extra with GiraffePlayer, and forwards pause,
 * resume, destroy, configuration and back events to the player. In portrait the title bar and
 * share icon show; in landscape both are hidden and the player's navigation icon appears instead.
 * The share icon sends the same file through the system share sheet.
 */
package com.meltazo.usbcamera.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltazo.usbcamera.R;
import com.meltazo.usbcamera.utils.ListItem;
import com.meltazo.usbcamera.utils.Logger;
import com.meltazo.usbcamera.utils.SPUtil;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;

import tcking.github.com.giraffeplayer.GiraffePlayer;

public class IjkPlayActivity extends Activity {
    GiraffePlayer player;
    @BindView(R.id.title_back)
    ImageView mTitleBack;
    @BindView(R.id.title_text)
    TextView mTitleText;
    @BindView(R.id.share)
    ImageView mShare;
    @BindView(R.id.rl_title)
    RelativeLayout mRlTitle;
    private String mUrl;
    private String mStream;
    private String mName;
    private Intent mIntent;
    private ListItem mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_play);
        ButterKnife.bind(this);
        player = new GiraffePlayer(this);
        mRlTitle.setBackgroundColor(Color.BLACK);
        // The extras come from the bundle DataActivity builds: "ListItem", "url" and "name".
        mIntent = getIntent();
        if (mIntent != null) {
            mItem = mIntent.getParcelableExtra("ListItem");
            mUrl = mIntent.getStringExtra("url");
            mName = mIntent.getStringExtra("name");
            Logger.i("intent", "url---" + mUrl);
            Logger.i("intent", "name---" + mName);
            Logger.i("intent", "name---" + mItem.getName());
        }
        // mStream is only read in this class, so it is null here and the share icon is shown.
        if (mStream != null) {
            mShare.setVisibility(View.GONE);
        } else {
            mShare.setVisibility(View.VISIBLE);
        }
        // Starts without the player's navigation icon to match the portrait layout;
        // onConfigurationChanged turns it on in landscape.
        player.setShowNavIcon(false);
        player.onComplete(new Runnable() {
            @Override
            public void run() {
            }
        }).onInfo(new GiraffePlayer.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                switch (what) {
                    default:
                        break;
                }
            }
        }).onError(new GiraffePlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra) {
            }
        });


        // Playback starts only after the listeners are registered, so no callback from the start
        // of playback is missed.
        player.play(mUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding the lifecycle lets the player pause and resume playback along with the
        // activity.
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Releases the player's resources together with the activity.
            player.onDestroy();
        }

    }

    /**
     * Android calls this only when the activity handles the configuration change itself instead of
     * being recreated. The title bar is adjusted first, then the player gets the new configuration
     * so it can lay itself out again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        Logger.i("figurationChanged", "ORIENTATION_PORTRAIT-----1");
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            player.setShowNavIcon(false);
            if (mStream != null) {
                mShare.setVisibility(View.GONE);
            } else {
                mShare.setVisibility(View.VISIBLE);
            }
            mRlTitle.setVisibility(View.VISIBLE);
            Logger.i("figurationChanged", "ORIENTATION_PORTRAIT-----1");
        } else {
            Logger.i("figurationChanged", "ORIENTATION_LANDSCAPE---2");
            mRlTitle.setVisibility(View.GONE);
            player.setShowNavIcon(true);
            mShare.setVisibility(View.GONE);
        }
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }

    }

    @Override
    public void onBackPressed() {
        // The player gets the first chance to consume back, for example to leave full screen; the
        // activity closes only if the player did not handle it.
        if (player == null || !player.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @OnClick({R.id.title_back, R.id.share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.share:
                // Builds a content URI for the file at mUrl with FileUtil and opens the system
                // chooser with a video MIME type.
                new Share2.Builder(this)
                        .setContentType("video/*")
                        .setShareFileUri(FileUtil.getFileUri(this, "video/*", new File(mUrl)))
                        .setTitle(SPUtil.getString(R.string.video))
                        .build()
                        .shareBySystem();
                break;
            default:
                break;

        }
    }
}
