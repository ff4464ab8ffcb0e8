/*
 * Plays one video file in a full-screen activity on a TextureView, with play/pause, a position
 * seek bar, elapsed and total time labels, sharing and an orientation toggle. onCreate binds views
 * with ButterKnife, reads url and name from the launching intent and calls initVideo. initVideo
 * prepares and starts a MediaPlayer synchronously, then Duration sets up the time labels, seek bar
 * and listeners. Frames appear once onSurfaceTextureAvailable hands the player a Surface. A
 * background loop posts the current position to the seek bar and elapsed label every 500 ms while
 * isStart is true. The static mPlayer is shared state: onSurfaceTextureDestroyed and onDestroy
 * both release it and set it to null.
 */
package com.meltazo.usbcamera.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltazo.usbcamera.R;
import com.meltazo.usbcamera.application.BaseActivity;
import com.meltazo.usbcamera.utils.ListItem;
import com.meltazo.usbcamera.utils.Logger;
import com.meltazo.usbcamera.utils.SPUtil;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlay extends BaseActivity implements TextureView.SurfaceTextureListener, View.OnClickListener {
    @BindView(R.id.title_back)
    ImageView  mTitleBack;
    @BindView(R.id.title_text)
    TextView   mTitleText;
    @BindView(R.id.iv_share)
    ImageView mIvShare;
    @BindView(R.id.iv_Config)
    ImageView mIvConfig;
    @BindView(R.id.rl_title)
    RelativeLayout mRlTitle;
    @BindView(R.id.textureview)
    TextureView          mTextureview;
    @BindView(R.id.Rotation)
    TextView             mRotation;
    @BindView(R.id.run_time)
    TextView             mRunTime;
    @BindView(R.id.seekbar)
    SeekBar              mSeekbar;
    @BindView(R.id.end_time)
    TextView             mEndTime;
    @BindView(R.id.play)
    ImageView            mPlay;
    @BindView(R.id.rl_layout)
    RelativeLayout       mRlLayout;
    private boolean isDragging;
    private long    duration;
    private Intent    mIntent;
    private String    mUrl;
    private long      mDuration;
    private long      mCurrentPosition;
    private Surface   mSurface;
    private boolean   instantSeeking;
    private ListItem  mItem;
    private String    mName;
    /**
     * True while the picture is at 0 degrees; each tap on the Rotation view flips it and turns the
     * TextureView between 0 and 180.
     */
    private boolean rot = true;
    /**
     * Static, so every instance of this activity shares one player; both teardown paths null it,
     * and the polling loop checks for null before reading it.
     */
    private static MediaPlayer mPlayer;
    /**
     * isPlaying only decides which icon onResume shows; isStart keeps the position polling loop
     * running until onDestroy clears it.
     */
    private boolean            isPlaying = true;
    private        boolean     isStart   = true;
    /**
     * The two mode constants are the only values updateTextureViewSize acts on; any other value
     * leaves the transform as it is.
     */
    public         int         mVideoMode=0;
    public static final int CENTER_CROP_MODE = 1;
    public static final int CENTER_MODE = 2;
    private TextView Rotation;

    private int mVideoWidth;
    private int mVideoHeight;

    private static String TAG = "TVplay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidoeplay);
        // Fills the @BindView fields and wires onViewClicked; initView and initData read those
        // fields, so binding must come first.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {


        mRlTitle.setBackgroundColor(Color.TRANSPARENT);
        mRotation.setVisibility(View.GONE);
        // The activity itself receives the surface callbacks and the clicks on Rotation and play,
        // handled in onClick.
        mTextureview.setSurfaceTextureListener(this);
        mRotation.setOnClickListener(this);
        mPlay.setOnClickListener(this);
    }

    private void initData() {
        mIntent = getIntent();
        // The "ListItem" extra is optional; without it the log shows null for its name.
        if (mIntent != null) {
            mItem = mIntent.getParcelableExtra("ListItem");
            mUrl = mIntent.getStringExtra("url");
            mName = mIntent.getStringExtra("name");
            Logger.i("intent", "url---" + mUrl);
            Logger.i("intent", "name---" + mName);
            Logger.i("intent", "name---" + (mItem != null ? mItem.getName() : null));
            mTitleText.setText(mName);
        }

        initVideo();
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait gives a 3:2 box, e.g. 1080 wide gives 720 high.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mRlTitle.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int displayWidth = dm.widthPixels;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.width=displayWidth;
            lp.height=(int)(displayWidth/1.5);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mRlLayout.setLayoutParams(lp);
            Logger.i("intent", "name---ORIENTATION_PORTRAIT");
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.i("intent", "name---ORIENTATION_LANDSCAPE");
            mRlTitle.setVisibility(View.VISIBLE);
            // Landscape lets the video box fill its parent with no margins.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0,0,0,0);
            mRlLayout.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Rotation:
                if (rot) {
                    mTextureview.setRotation(180);
                    rot = false;
                } else {
                    mTextureview.setRotation(0);
                    rot = true;
                }
                break;
            case R.id.play:
                // Toggles on the player's own state rather than on isPlaying. Pausing shows the
                // play icon; starting shows the pause icon and sets isStart again.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    isPlaying = false;
                    mPlay.setImageResource(R.mipmap.play);
                } else {
                    mPlayer.start();
                    isPlaying = true;
                    mPlay.setImageResource(R.mipmap.pause);
                    isStart = true;

                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always pauses; onResume only restores the icon, so playback stays
        // paused until the user taps play.
        mPlayer.pause();
        isPlaying = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isPlaying) {
            mPlay.setImageResource(R.mipmap.pause);
        } else {
            mPlay.setImageResource(R.mipmap.play);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isStart goes false first so the polling loop ends on its next check.
        isStart = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            isPlaying = false;
        }
        if (mSeekbar != null) {
            mSeekbar = null;
        }
        // Cancelling the Timer discards its scheduled task and ends its thread; the fields are
        // nulled only afterwards.
        mTimer.cancel();
        mTimerTask.cancel();
        if (mTimer != null) {
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask = null;
        }
        if (mTextureview != null) {
            mTextureview = null;
        }
    }

    private void initVideo() {
        try {
            // prepare() is synchronous, so duration and position are valid right after it. On
            // IOException the player is left unprepared and Duration does not run.
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mUrl);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            mPlayer.prepare();
            mPlayer.start();
            isPlaying = true;
            isStart = true;
            mPlay.setImageResource(R.mipmap.pause);

        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Reached only after prepare and start succeeded.
        Duration();
    }


    private void Duration() {
        // Durations and positions are in milliseconds; the seek bar's max is set to the duration
        // so its progress can hold a position directly.
        mDuration = mPlayer.getDuration();
        mCurrentPosition = mPlayer.getCurrentPosition();
        // Remaining time capped at 100000 ms, used only in the log; e.g. a duration of 250000 at
        // position 0 gives 100000.
        long deltaAbsMax = Math.min(100000, mDuration - mCurrentPosition);
        Logger.i("mPlayer", "getVideoWidth---" + mPlayer.getVideoWidth() + "getVideoHeight---" + mPlayer.getVideoHeight());
        Logger.i(TAG, "durtion---" + mDuration + "currentPosition---" + mCurrentPosition + "deltaMax---" + deltaAbsMax);
        mSeekbar.setMax((int) mDuration);
        mPlayer.seekTo((int) mCurrentPosition);
        mRunTime.setText(generateTime(mCurrentPosition));
        mEndTime.setText(generateTime(mDuration));
        // Position as thousandths of the duration, e.g. 30000 of 120000 ms gives 250; right after
        // start the position is near 0.
        long pos = 1000L * mCurrentPosition / mDuration;
        mSeekbar.setProgress((int) pos);
        // The prepared listener starts the polling thread; the seek bar listener seeks only when a
        // drag ends.
        mPlayer.setOnPreparedListener(mPreparedListener);
        mSeekbar.setOnSeekBarChangeListener(mSeekbarListener);
        // At the end of the video the icon and isPlaying go back to paused and the player rewinds
        // to 0, so the next play tap starts from the beginning.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlay.setImageResource(R.mipmap.play);
                isPlaying = false;
                mPlayer.seekTo(0);
                Toast.makeText(VideoPlay.this, R.string.play_s, Toast.LENGTH_LONG).show();
            }
        });
    }

    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {

            // Polling runs on its own thread so the sleeps do not block the UI; each view update
            // is posted back with runOnUiThread because views may only be changed on the UI
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mPlayer.isPlaying()) {
                        // Schedules the timer task at once and then every 1500 ms, apart from the
                        // 500 ms loop below.
                        mTimer.schedule(mTimerTask, 0,
                                1500);
                        // Reads the position every 500 ms whether or not playback is paused,
                        // skipping the read once mPlayer is null.
                        while (isStart) {
                            Logger.i(TAG, "----mSeekbar----mRun_time--------" + isPlaying);
                            if (mPlayer != null) {
                                // Copied into a final local so the posted Runnable can use it; it
                                // is in milliseconds, matching the seek bar's max.
                                final int pos = mPlayer.getCurrentPosition();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSeekbar.setProgress(pos);
                                        mRunTime.setText(generateTime(pos));
                                        Logger.i(TAG, "----mSeekbar----mRun_time------------------------" + pos + "-----" + generateTime(pos));
                                    }
                                });
                            }

                            try {

                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }


    };

    SeekBar.OnSeekBarChangeListener mSeekbarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
                               // Progress is in milliseconds, so it goes straight to seekTo;
                               // seeking happens once per drag, on release, not on every progress
                               // change.
                               mPlayer.seekTo(seekBar.getProgress());

        }
    };



    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the TextureView's texture; until setSurface below the player has nowhere to draw
        // frames.
        mSurface = new Surface(surface);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int displayWidth = dm.widthPixels;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.width=displayWidth;
        // Same 3:2 box as the portrait branch of onConfigurationChanged, applied when the surface
        // first appears in either orientation.
        lp.height=(int)(displayWidth/1.5);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRlLayout.setLayoutParams(lp);

        mPlayer.setSurface(mSurface);

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Returning true lets the view release the SurfaceTexture after this callback; the player is
     * stopped and released, and its Surface released, here, before onDestroy.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (mTextureview != null) {
            mTextureview = null;
        }
        mSurface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    /**
     * Converts milliseconds to mm:ss, or hh:mm:ss from one hour up, dropping fractions of a
     * second; e.g. 65000 gives 01:05 and 3725000 gives 01:02:05.
     */
    private String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) :
                String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Scheduled from the polling thread when playback is prepared, and cancelled in onDestroy.
     */
    Timer     mTimer     = new Timer();
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {

        }
    };




    @OnClick({R.id.iv_Config, R.id.iv_share, R.id.title_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_share:
                // mUrl is used as a local file path here; FileUtil builds a Uri for it and Share2
                // opens the system share chooser for video content.
                new Share2.Builder(this)
                        .setContentType("video/*").setShareFileUri(FileUtil.getFileUri(this, "video/*", new File(mUrl)))
                        .setTitle(SPUtil.getString(R.string.video))
                        .build()
                        .shareBySystem();
                break;
            case R.id.iv_Config:
                // Each tap toggles the orientation.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // The requested orientation holds the activity in that orientation until the
                    // next tap.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.title_back:
                this.onBackPressed();
                break;
        }
    }

    /**
     * Both modes need the TextureView laid out and mVideoWidth and mVideoHeight set to nonzero
     * sizes.
     */
    public void updateTextureViewSize(int mode) {
        if (mode == CENTER_MODE) {
            updateTextureViewSizeCenter();
        } else if (mode == CENTER_CROP_MODE) {
            updateTextureViewSizeCenterCrop();
        }
    }
    /**
     * Fills the whole view and crops the overflow by using the larger scale factor. E.g. a
     * 1080x720 view and 640x480 video give sx 1.6875 and sy 1.5; scaling by 1.6875 makes the
     * picture 1080x810, so 45 px are cut off at the top and at the bottom.
     */
    private void updateTextureViewSizeCenterCrop() {
        float sx = (float) mTextureview.getWidth() / (float) mVideoWidth;
        float sy = (float) mTextureview.getHeight() / (float) mVideoHeight;

        Matrix matrix = new Matrix();

        float maxScale = Math.max(sx, sy);

        // The two pre- operations compose so a point is scaled by preScale first, then translated:
        // the frame, stretched to the full view, shrinks to the video's own size and is centered,
        // e.g. offsets (1080-640)/2 = 220 and (720-480)/2 = 120 by integer division.
        matrix.preTranslate((mTextureview.getWidth() - mVideoWidth) / 2, (mTextureview.getHeight() - mVideoHeight) / 2);

        matrix.preScale(mVideoWidth / (float)mTextureview.getWidth(), mVideoHeight / (float)mTextureview.getHeight());

        // postScale applies last, around the view center, so the centered frame grows evenly in
        // every direction.
        matrix.postScale(maxScale, maxScale, mTextureview.getWidth() / 2, mTextureview.getHeight() / 2);

        mTextureview.setTransform(matrix);
        mTextureview.postInvalidate();
    }


    /**
     * Fits the whole frame inside the view by using the smaller factor; with the same sizes sy 1.5
     * wins, giving 960x720 with 60 px bars left and right.
     */
    private void updateTextureViewSizeCenter() {
        float sx = (float) mTextureview.getWidth() / (float)mVideoWidth;
        float sy = (float) mTextureview.getHeight() / (float)mVideoHeight;

        Matrix matrix = new Matrix();

        matrix.preTranslate((mTextureview.getWidth() - mVideoWidth) / 2, (mTextureview.getHeight() - mVideoHeight) / 2);

        matrix.preScale(mVideoWidth / (float)mTextureview.getWidth(), mVideoHeight / (float)mTextureview.getHeight());

        // Choosing the smaller of sx and sy keeps both sides within the view.
        if(sx >= sy){
            matrix.postScale(sy, sy, mTextureview.getWidth() / 2, mTextureview.getHeight() / 2);
        }else{
            matrix.postScale(sx, sx, mTextureview.getWidth() / 2, mTextureview.getHeight() / 2);
        }

        mTextureview.setTransform(matrix);

        mTextureview.postInvalidate();
    }

}
