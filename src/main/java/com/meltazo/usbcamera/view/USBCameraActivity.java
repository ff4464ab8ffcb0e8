/*
 * Runs a full-screen preview of a USB UVC camera through the shared UVCCameraHelper and lets the
 * user record H.264 video, take JPEG photos, change resolution, rotate or mirror the view, and
 * adjust brightness, contrast, the cross overlay and the language. onCreate binds the views,
 * creates the photo and movie folders, attaches the camera view and the device listener, and
 * onStart registers USB. The listener requests permission on attach and closes the camera on
 * detach. After a connect, it reads brightness and contrast on a worker thread. Preview follows
 * the surface callbacks and the preview toggle, with isPreview keeping starts and stops paired.
 * Recording state is split between the helper's pushing flag and ISrecording, which blocks
 * resolution changes while set.
 */
package com.meltazo.usbcamera.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltazo.usbcamera.R;
import com.meltazo.usbcamera.application.BaseActivity;
import com.meltazo.usbcamera.utils.LocalManageUtil;
import com.meltazo.usbcamera.utils.Logger;
import com.meltazo.usbcamera.utils.SPUtil;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jiangdg.usbcamera.utils.FileUtils;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the camera dialog parent by handing out the helper's USBMonitor, as the surface
 * callback for the camera view, and as the receiver of EasyPermissions results.
 */
public class USBCameraActivity extends BaseActivity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback,  EasyPermissions.PermissionCallbacks {
    private static final String TAG = "Debug";
    /**
     * Cast in onCreate to CameraViewInterface, so the layout view with this id must implement that
     * interface.
     */
    @BindView(R.id.camera_view)
    public View mTextureView;
    private CameraViewInterface mUVCCameraView;
    private AlertDialog mDialog;
    /**
     * Set when permission is requested on attach and cleared on detach, so each attach requests
     * permission at most once until the device is detached again.
     */
    private boolean isRequest;
    /**
     * Tracks whether preview is marked as running; the surface, connect and toggle callbacks check
     * it so startPreview and stopPreview are not issued twice in a row.
     */
    private boolean isPreview;
    private UVCCameraHelper mCameraHelper;
    private SettingDialog mSettingDialog;
    private RoPopupWindow mWindow;
    public Bundle mSavedInstanceState;
    /**
     * Rotation option labels; their order is the position index that ItemOnClick switches on, 0
     * through 5, so adding or reordering labels changes which action a tap runs.
     */
    List<String> mList = new ArrayList<>();
    /**
     * Set by selectLanguage before the relaunch so that this instance's onDestroy skips releasing
     * the file and the shared helper.
     */
    private boolean isRefresh = false;
    private boolean isVoiceChecked = true;
    private boolean isCross = false;
    /**
     * True while the view has its normal scale of 1 on that axis; ItemOnClick flips each flag with
     * every mirror tap.
     */
    boolean ScaleX = true;
    boolean ScaleY = true;
    /**
     * Values read from the camera 1500 ms after connect; the reset action in the settings dialog
     * writes them back.
     */
    int mDefaultBrightness = 0;
    int mDefaultContrast = 0;
    /**
     * Current values that the settings dialog sliders start from when it opens; updated when those
     * sliders move while the camera is open.
     */
    private int mBrightness;
    private int mContrast;
    boolean vic = true;
    /**
     * Cleared when contrast reads as 0 at connect, and set again by a nonzero read or by moving
     * the dialog's contrast slider.
     */
    boolean hasContrast = true;
    /**
     * Frame format used for resolutions under 720 high in ItemOnClickResolution; updateFormat
     * overwrites it.
     */
    int Defaultformat = UVCCamera.FRAME_FORMAT_YUYV;
    /**
     * Set by the record button and cleared on stop or on disconnect; while true, the resolution
     * dialog refuses changes.
     */
    private boolean ISrecording = false;
    /**
     * Created in onCreate and released in onDestroy.
     */
    private SoundPool mPool;
    String Path = UVCCameraHelper.ROOT_PATH + "UVC/";
    @BindView(R.id.preview_button)
    ToggleButton mPreviewButton;
    @BindView(R.id.toolbar)
    public Toolbar mToolbar;
    @BindView(R.id.switch_rec_voice)
    public Switch mSwitchVoice;
    @BindView(R.id.llayout_brightness)
    LinearLayout mLlayoutBrightness;
    @BindView(R.id.butt)
    Button mButt;
    @BindView(R.id.cross)
    ImageView mCross;
    @BindView(R.id.seekbar_brightness)
    public SeekBar mSeekBrightness;
    @BindView(R.id.seekbar_contrast)
    public SeekBar mSeekContrast;
    @BindView(R.id.file)
    ImageView mFile;
    @BindView(R.id.resolution)
    ImageView mResolution;
    @BindView(R.id.recording)
    ImageView mRecording;
    @BindView(R.id.taking_photos)
    ImageView mTakingPhotos;
    @BindView(R.id.rotating)
    ImageView mRotating;
    @BindView(R.id.ll_left)
    LinearLayout mLlLeft;
    @BindView(R.id.iv_time_view)
    Chronometer mIvTimeView;
    @BindView(R.id.iv_red_view)
    ImageView mIvRedView;
    @BindView(R.id.test)
    TextView mTest;
    @BindView(R.id.setting)
    ImageView mSetting;
    @BindView(R.id.rec)
    RelativeLayout mRec;


    /**
     * Window feature and flags are set before super.onCreate and setContentView, since
     * requestWindowFeature has to run before any content is added.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /** 保持屏幕长亮，不进入休眠模式 FLAG_KEEP_SCREEN_ON  */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /** 隐藏状态栏 FLAG_FULLSCREEN */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_usbcamera);
        ButterKnife.bind(this);
        Logger.i(TAG, "---------onCreate ");
        /** 授权 */
        requestAppPermissions();
        // Runs after ButterKnife.bind because it reads bound views such as mSeekBrightness and
        // mRec.
        initView(); // 初始化View
        /** 判断文件夹是否存在，不存在创建*/
        createFolder(UVCCameraHelper.Photo_PATH);
        createFolder(UVCCameraHelper.Movie_PATH);
        // The same view is the preview target and the source of the surface callbacks below, which
        // start and stop preview.
        mUVCCameraView = (CameraViewInterface) mTextureView;
        mUVCCameraView.setCallback(this);
        mCameraHelper = UVCCameraHelper.getInstance();
        // The default 640x480 preview size is set only while the helper has no USBMonitor yet.
        if (mCameraHelper.getUSBMonitor() == null) {
            mCameraHelper.setDefaultPreviewSize(640, 480);//设置默认预览尺寸
        }
        // listener is a field initializer, so it is already assigned before onCreate runs and is
        // passed here non-null.
        mCameraHelper.initUSBMonitor(this, mUVCCameraView, listener);
        // The shutter sound is loaded once here; the photo callback plays it with sound id 1,
        // relying on it being the first sound loaded into this pool.
        mPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        mPool.load(getApplication(), R.raw.a, 1);
        // The preview frame callback has an empty body, so frames are delivered but not used.
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(byte[] nv21Yuv) {
            }
        });
        // Clicking this button calls CrashReport.testJavaCrash, which raises a test Java crash.
        Button button = findViewById(R.id.cash);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //测试崩溃
                CrashReport.testJavaCrash();
            }
        });

        mButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between portrait and landscape; any other orientation value leaves the
                // requested orientation unchanged.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    USBCameraActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    USBCameraActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        mWindow = new RoPopupWindow(this);
    }

    /**
     * Binds views again, hides the recording overlay mRec and the cross image mCross, and fills
     * mList in the order ItemOnClick expects.
     */
    private void initView() {
        ButterKnife.bind(this);
        mRec.setVisibility(View.GONE);
        mCross.setVisibility(View.GONE);
        mList.add(SPUtil.getString(R.string.Turn_left));
        mList.add(SPUtil.getString(R.string.Turn_right));
        mList.add(SPUtil.getString(R.string.Upside_down));
        mList.add(SPUtil.getString(R.string.Left_right));
        mList.add(SPUtil.getString(R.string.up_down));
        mList.add(SPUtil.getString(R.string.defaults));

        // Slider ranges are 0 to 100 and progress goes straight to the helper with no scaling;
        // while the camera is closed a slider move changes nothing on the device.
        mSeekBrightness.setMax(100);

        mSeekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (null != mCameraHelper && mCameraHelper.isCameraOpened()) {
                    mCameraHelper.setModelValue(UVCCameraHelper.MODE_BRIGHTNESS, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekContrast.setMax(100);
        mSeekContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (null != mCameraHelper && mCameraHelper.isCameraOpened()) {
                    mCameraHelper.setModelValue(UVCCameraHelper.MODE_CONTRAST, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Sets the preview toggle without running its listener; posted to the UI thread because
     * callers include USB and surface callbacks.
     */
    private void setPreviewButton(boolean onoff) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Detaching the listener keeps setChecked from calling mOnCheckedChangeListener,
                // which would start or stop preview a second time; finally reattaches it even if
                // setChecked throws.
                mPreviewButton.setOnCheckedChangeListener(null);
                try {
                    mPreviewButton.setChecked(onoff);
                } finally {
                    mPreviewButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG, "---------onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers USB each time the activity starts; mCameraHelper is set in onCreate, so the
        // null check only matters if onCreate did not finish.
        if (mCameraHelper != null) {
            mCameraHelper.registerUSB();//注册USB
        }
        Logger.i(TAG, "---------onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i(TAG, "---------onStop");
    }

    @Override
    protected void onDestroy() {
        // Releases the sound pool on every destroy.
        super.onDestroy();
        mPool.release();
        // Skipped when selectLanguage is relaunching, so the shared helper and the stream file
        // stay alive for the new instance; isRefresh is cleared afterward either way.
        if (!isRefresh) {
            FileUtils.releaseFile();
            if (mCameraHelper != null) {
                mCameraHelper.release(); //释放设备状态
            }
        }
        isRefresh = false;
        Logger.i(TAG, "---------onDestroy");
    }


    //toolBar 菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_toobar, menu);
        return true;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.i(TAG, "---------onDestroy");
    }

    /**
     * Reruns onCreate with no saved state, which reapplies the window flags, sets the layout
     * again, rebinds the views and calls initUSBMonitor again with this instance.
     */
    public void refresh() {
        onCreate(null);//重新刷新状态
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item acts only while the camera is open and otherwise shows open_failed; every
        // path, including the early returns, ends in super.onOptionsItemSelected.
        switch (item.getItemId()) {
            case R.id.menu_focus:
                if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    mCameraHelper.startCameraFoucs();//设置聚焦
                } else {
                    showShortMsg(R.string.open_failed);
                    return super.onOptionsItemSelected(item);
                }
                break;
            case R.id.menu_recording:
                if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    if (!mCameraHelper.isPushing()) {
                        // Recordings from this menu go under ROOT_PATH, unlike the on-screen
                        // record button, which uses Movie_PATH.
                        String videoPath = UVCCameraHelper.ROOT_PATH + System.currentTimeMillis();//录制视频
                        // createfile runs before startPusher; the encode callback then appends
                        // each type 1 frame through putFileStream, and stopping calls releaseFile
                        // before stopPusher.
                        FileUtils.createfile(FileUtils.ROOT_PATH + "test666.h264");
                        RecordParams params = new RecordParams();
                        params.setRecordPath(videoPath);
                        params.setRecordDuration(0);                        // 设置为0，不分割保存
                        // setVoiceClose is passed true whatever the voice switch holds.
                        params.setVoiceClose(true);
                        mCameraHelper.startPusher(params, new AbstractUVCCameraHandler.OnEncodeResultListener() {
                            @Override
                            public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {
                                // type = 1,h264 video stream
                                if (type == 1) {
                                    FileUtils.putFileStream(data, offset, length);
                                }
                            }

                            @Override
                            public void onRecordResult(String videoPath) {
                                Log.i(TAG, "videoPath = " + videoPath);
                            }
                        });
                        showShortMsg(R.string.start_record);
                        // The voice switch is disabled while recording and re-enabled on stop.
                        mSwitchVoice.setEnabled(false);
                    } else {
                        FileUtils.releaseFile();
                        mCameraHelper.stopPusher();
                        showShortMsg(R.string.stop_record);
                        mSwitchVoice.setEnabled(true);
                    }
                } else {
                    showShortMsg(R.string.open_failed);
                    return super.onOptionsItemSelected(item);
                }
                break;
            case R.id.menu_resolution:
                if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    showResolutionListDialog();
                } else {
                    showShortMsg(R.string.open_failed);
                    return super.onOptionsItemSelected(item);
                }
                break;
            case R.id.menu_takepic:
                if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    // The file name is the current time in milliseconds followed by the JPEG
                    // suffix, saved under ROOT_PATH.
                    String picPath = UVCCameraHelper.ROOT_PATH + System.currentTimeMillis()
                            + UVCCameraHelper.SUFFIX_JPEG;
                    mCameraHelper.capturePicture(picPath, new AbstractUVCCameraHandler.OnCaptureListener() {
                        @Override
                        public void onCaptureResult(String path) {
                            Log.i(TAG, "save path：" + path);
                        }
                    });
                } else {
                    showShortMsg(R.string.open_failed);
                    return super.onOptionsItemSelected(item);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the getResolutionList entries in a dialog; a tap parses the "WxH" entry and calls
     * updateResolution with width and height only. mDialog is assigned before show, so the click
     * handler can dismiss it.
     */
    private void showResolutionListDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View rootView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_list, null);
        ListView listView = rootView.findViewById(R.id.listview_dialog);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, getResolutionList());
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // If the camera closed while the dialog was open, the tap is ignored and the
                // dialog stays up.
                if (null == mCameraHelper || !mCameraHelper.isCameraOpened()) return;
                String resolution = (String) adapterView.getItemAtPosition(position);
                // Example: "1280x720" splits into "1280" and "720", giving width 1280 and height
                // 720.
                String tmp[] = resolution.split("x");
                if (tmp != null && tmp.length >= 2) {
                    int width = Integer.valueOf(tmp[0]);
                    int height = Integer.valueOf(tmp[1]);
                    mCameraHelper.updateResolution(width, height);
                }
                mDialog.dismiss();
            }
        });
        builder.setView(rootView);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Returns an empty list when the helper reports no sizes. Sizes that appear more than once
     * collapse into one "WxH" entry; for example, 640x480 listed twice shows once.
     */
    private List<String> getResolutionList() {
        List<Size> list = mCameraHelper.getSupportedPreviewSizes();//获取支持的分辨率
        Logger.i("size", "--Width--:" + mCameraHelper.getPreviewWidth() + "---Height----:" + mCameraHelper.getPreviewHeight());
        List<String> resolutions = new ArrayList<>();
        if (list != null && list.size() != 0) {
            for (Size size : list) {
                if (size != null && !resolutions.contains(size.width + "x" + size.height)) {
                    resolutions.add(size.width + "x" + size.height);
                }
            }
        }
        return resolutions;
    }

    //设置分辨率
    private void getResolutionLists() {
        // Picks a frame format from the helper's format map and applies it through updateFormat.
        // The checks run MJPEG, then YUYV, then MJPEG again when both match, so with both present
        // MJPEG is applied last and is what stays in Defaultformat.
        Map<String, Integer> map = mCameraHelper.getSupportedformat();
        if (map == null) {
            return;
        } else {
            Integer mjpeg = map.get("mjpeg");
            Integer yuyv = map.get("yuyv");
            Logger.i("size", "--mjpeg--:" + mjpeg + "---yuyv----:" + yuyv);
            // The tests look for the digit in the decimal text of each map value, not at the
            // numeric value itself.
            if (mjpeg != null && mjpeg.toString().contains("6")) {
                updateFormat(UVCCamera.FRAME_FORMAT_MJPEG, 6);
            }
            if (yuyv != null && yuyv.toString().contains("4")) {
                updateFormat(UVCCamera.FRAME_FORMAT_YUYV, 4);
            }
            if (yuyv != null && yuyv.toString().contains("4")
                    && mjpeg != null && mjpeg.toString().contains("6")) {
                updateFormat(UVCCamera.FRAME_FORMAT_MJPEG, 6);
            }
        }
    }

    /**
     * Stores FrameFormat in Defaultformat, then applies the first listed preview size with that
     * format. Width comes from entry 0 and only the first match acts, so index 0 is always the one
     * applied; e.g. a list starting with 1280x720 updates to 1280x720. On a null or empty list it
     * returns with Defaultformat already changed.
     */
    public void updateFormat(int FrameFormat, int Pixel_format) {
        Defaultformat = FrameFormat;
        boolean first = true;
        List<Size> list = mCameraHelper.getSupportedPreviewSizes();//这里获取支持的分辨率宽度
        if (list == null || list.size() == 0) {
            return;
        }
        Logger.i("size", "--list.size--:" + list.size());
        int Width = list.get(0).width;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).width == Width && first) {
                first = false;
                Logger.i("size", "2222--list.size--:" + list.get(i).width + "*" + list.get(i).height + "--i--:" + i + "---FrameFormat---" + FrameFormat);

                mCameraHelper.updateResolution(list.get(i).width, list.get(i).height, FrameFormat); //设置分辨率
            }

        }
    }

    /**
     * Toast helpers; the int overload takes a string resource id.
     */
    private void showShortMsg(int msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void showShortMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * CameraDialog gets the monitor from the shared helper through this; mCameraHelper must
     * already be set by onCreate.
     */
    @Override
    public USBMonitor getUSBMonitor() {
        return mCameraHelper.getUSBMonitor();
    }

    @Override
    public void onDialogResult(boolean canceled) {
        if (canceled) {
            showShortMsg(R.string.Cancel_the_operation);
        }
    }

    public boolean isCameraOpened() {
        return mCameraHelper.isCameraOpened();
    }

    /**
     * Starts preview only when the camera is already open and preview is not marked running;
     * otherwise nothing starts here and the connect callback sets the state instead.
     */
    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.startPreview(mUVCCameraView); //打开预览
            isPreview = true;
            setPreviewButton(true);
        }
        Logger.i("Surface", "---onSurfaceCreated--");
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {
        Logger.i("Surface", "---onSurfaceChanged--");
    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        // Stops preview only if it is marked running and the camera is still open, then unchecks
        // the toggle without triggering it.
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
            setPreviewButton(false);
        }
        Logger.i("Surface", "---onSurfaceDestroy--");
    }

    /**
     * One handler for the bottom bar; ButterKnife binds each listed id to it.
     */
    @OnClick({R.id.file, R.id.resolution, R.id.rotating, R.id.recording, R.id.taking_photos, R.id.setting})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.file:
                Intent intent = new Intent(this, DataActivity.class);
                startActivity(intent);
                break;
            case R.id.recording:

                if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    if (!mCameraHelper.isPushing()) {
                        // The target path lies in Movie_PATH, which onCreate creates; the stream
                        // file for putFileStream is created just before startPusher.
                        String videoPath = UVCCameraHelper.Movie_PATH + System.currentTimeMillis();
                        FileUtils.createfile(UVCCameraHelper.Movie_PATH + "test666.h264");
                        RecordParams params = new RecordParams();
                        params.setRecordPath(videoPath);
                        params.setRecordDuration(0);                        // 设置为0，不分割保存
                        params.setVoiceClose(true);
                        mCameraHelper.startPusher(params, new AbstractUVCCameraHandler.OnEncodeResultListener() {
                            @Override
                            public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {
                                // type = 1,h264 video stream
                                if (type == 1) {
                                    FileUtils.putFileStream(data, offset, length);
                                }
                            }

                            @Override
                            public void onRecordResult(String videoPath) {
                                Log.i(TAG, "videoPath = " + videoPath);
                            }
                        });
                        // ISrecording is what the resolution dialog checks; the start path also
                        // sets the stop icon and begins the blinking dot and timer.
                        ISrecording = true;
                        showShortMsg(R.string.start_record);
                        mSwitchVoice.setEnabled(false);
                        mRecording.setImageResource(R.mipmap.shutter_rec_stop);
                        startFlick(mIvRedView);
                    } else {
                        // Stopping mirrors the menu path: releaseFile before stopPusher, then the
                        // voice switch, icon and blinking dot are restored.
                        ISrecording = false;
                        FileUtils.releaseFile();
                        mCameraHelper.stopPusher();
                        showShortMsg(R.string.stop_record);
                        mSwitchVoice.setEnabled(true);
                        mRecording.setImageResource(R.mipmap.shutter_rec_start);
                        stopFlick(mIvRedView);
                    }
                } else {
                    showShortMsg(R.string.open_failed);
                    break;
                }
                break;
            case R.id.resolution:
                if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    List<String> resolutionList = getResolutionList();
                    List<String> listTemp = new ArrayList<>();
                    if (resolutionList != null) {
                        for (int i = 0; i < resolutionList.size(); i++) {
                            String s = resolutionList.get(i);
                            // Entries containing 160x120, 176x144 or 352x288 are left out; e.g.
                            // "640x480" stays.
                            if (!s.contains("160x120") && !s.contains("176x144") && !s.contains("352x288")) {
                                Log.i("mContrast", "--String---" + s);
                                listTemp.add(s);
                            }
                        }
                        // The current preview size is built in the same "WxH" form as the entries
                        // and passed with the list, e.g. 640 and 480 give "640x480".
                        int width = mCameraHelper.getPreviewWidth();
                        int height =  mCameraHelper.getPreviewHeight();
                        String wh =  width + "x" + height;
                        ShowDialog showDialog = new ShowDialog(this);
                        showDialog.show();
                        showDialog.settitle(R.string.resolution);
                        showDialog.setRecyclerViewData(listTemp,wh);
                        showDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                        showDialog.setItemClickListener(new ShowDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(int pos, List<String> list) {
                                Log.i("ISrecording", "--ISrecording---" + ISrecording);
                                // While recording, the tap only shows a toast and the dialog stays
                                // open.
                                if (!ISrecording) {
                                    ItemOnClickResolution(pos,list);
                                    showDialog.dismiss();
                                } else {
                                    showShortMsg(R.string.stop_records);
                                }
                            }
                        });
                    }
                } else {
                    showShortMsg(R.string.open_failed);
                    break;
                }
                break;
            case R.id.rotating:
                // mList is shown with an empty current-value string; the tapped position maps onto
                // the cases in ItemOnClick.
                ShowDialog showDialog = new ShowDialog(this);
                showDialog.show();
                showDialog.settitle(R.string.Video_rotation);
                showDialog.setRecyclerViewData(mList,"");
                showDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                showDialog.setItemClickListener(new ShowDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int pos, List<String> list) {
                     ItemOnClick(pos,list);
                        showDialog.dismiss();
                    }
                });
                break;
            case R.id.setting:
                // A new dialog is built on each tap and filled from the stored mBrightness,
                // mContrast, isVoiceChecked and isCross, so the settings carry over between
                // openings.
                mSettingDialog = new SettingDialog(this);
                mSettingDialog.show();
                mSettingDialog.settitle(R.string.setting);
                mSettingDialog.setUVCCameraHelper(mCameraHelper);
                mSettingDialog.setSeekBar(mBrightness, mContrast);
                if (!hasContrast) {
                    mSettingDialog.setVisibility(View.GONE);
                } else {
                    mSettingDialog.setVisibility(View.GONE);
                }

                // These listeners record the progress so the next dialog opens at the same values;
                // while the camera is closed a slider move is dropped and nothing is stored.
                mSettingDialog.getBrightness().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (null != mCameraHelper && mCameraHelper.isCameraOpened()) {
                            mCameraHelper.setModelValue(UVCCameraHelper.MODE_BRIGHTNESS, progress);
                            mBrightness = progress;
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                mSettingDialog.getContrast().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (null != mCameraHelper && mCameraHelper.isCameraOpened()) {
                            mCameraHelper.setModelValue(UVCCameraHelper.MODE_CONTRAST, progress);
                            mContrast = progress;
                            hasContrast = true;
                            Log.i("mContrast", "" + progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                //透明
                mSettingDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                mSettingDialog.setOnCheckedChangeListener(new SettingDialog.OnSwitchChangeListener() {
                    @Override   //开关事件
                    public void setOnSwitchChangeListener(CompoundButton buttonView, boolean isChecked) {
                        // Stored so the next dialog shows the same switch state.
                        isVoiceChecked = isChecked;
                        Logger.i("getVoice", "" + mSettingDialog.getVoice() + isVoiceChecked);
                    }
                    @Override   //开关事件
                    public void setCrossOnSwitchChangeListener(CompoundButton buttonView, boolean isChecked) {
                        // Shows or hides mCross and stores the state in isCross.
                        if (isChecked) {
                            mCross.setVisibility(View.VISIBLE);
                        } else {
                            mCross.setVisibility(View.GONE);
                        }
                        isCross = isChecked;
                    }
                });
                mSettingDialog.setItemClickListener(new SettingDialog.ItemClickListener() {
                    @Override   //弹框点击事件
                    public void onItemClick(View v) {
                        switch (v.getId()) {
                            case R.id.language:    //语言
                                // Each choice passes a language code to selectLanguage, which
                                // relaunches this activity; both dialogs are dismissed afterward.
                                LanguageDialog dialog = new LanguageDialog(USBCameraActivity.this);
                                dialog.show();
                                dialog.settitle(R.string.Language);
                                dialog.setItemClickListener(new LanguageDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(View view) {
                                        switch (view.getId()) {
                                            case R.id.language_en:
                                                selectLanguage(3);
                                                break;
                                            case R.id.language_jp:
                                                selectLanguage(5);
                                                break;
                                            case R.id.language_cn:
                                                selectLanguage(1);
                                                break;
                                        }
                                        dialog.dismiss();
                                        mSettingDialog.dismiss();
                                    }
                                });
                                dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                                break;
                            case R.id.reset:    //重置
                                Logger.i("isCameraOpened", "----------" + mDefaultBrightness + "-------------" + mDefaultContrast);
                                if (null != mCameraHelper && mCameraHelper.isCameraOpened()) {
                                    mCameraHelper.setModelValue(UVCCameraHelper.MODE_BRIGHTNESS, mDefaultBrightness);
                                    mBrightness = mDefaultBrightness;
                                }
                                // Brightness is always written back while the camera is open.
                                // Contrast is written back only when the value read at connect is
                                // nonzero. The dialog sliders are set to mDefaultBrightness and
                                // mDefaultContrast either way.
                                if (mDefaultContrast != 0) {
                                    if (null != mCameraHelper && mCameraHelper.isCameraOpened()) {
                                        mCameraHelper.setModelValue(UVCCameraHelper.MODE_CONTRAST, mDefaultContrast);
                                        mContrast = mDefaultContrast;
                                    }
                                }
                                // The sliders, the voice switch (back on) and the cross switch
                                // (back off) are reset, and the cross image is hidden.
                                mSettingDialog.setSeekBar(mDefaultBrightness, mDefaultContrast);
                                isVoiceChecked = true;
                                mSettingDialog.setVoice(isVoiceChecked);
                                isCross = false;
                                mSettingDialog.setCross(isCross);
                                mCross.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
                // The dialog switches are set from the stored isVoiceChecked and isCross each time
                // the dialog opens.
                mSettingDialog.setVoice(isVoiceChecked);
                mSettingDialog.setCross(isCross);
                break;
            case R.id.taking_photos:
                if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
                    showShortMsg(R.string.open_failed);
                    break;
                }
                // The photo is saved in Photo_PATH under the current time in milliseconds.
                String picPath = UVCCameraHelper.Photo_PATH + System.currentTimeMillis() + UVCCameraHelper.SUFFIX_JPEG;
                mCameraHelper.capturePicture(picPath, new AbstractUVCCameraHandler.OnCaptureListener() {
                    @Override
                    public void onCaptureResult(String path) {
                        Log.i(TAG, "save path：" + path);
                        // play uses full left and right volume, priority 0, no loop and normal
                        // rate; the toast is posted with runOnUiThread so it shows on the UI
                        // thread whichever thread delivers the callback.
                        mPool.play(1, 1, 1, 0, 0, 1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showShortMsg(R.string.Take_photos_success);
                            }
                        });
                    }
                });
                break;
        }
    }

    //选择语言
    private void selectLanguage(int select) {
        //保存配置
        LocalManageUtil.saveSelectLanguage(this, select);
        //重新启动主页面
        isRefresh = true;
        // NEW_TASK with CLEAR_TASK clears the task, so this instance is destroyed with isRefresh
        // already set, and its onDestroy leaves the helper and the file open for the new one.
        Intent intent = new Intent(this, USBCameraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Position 0 turns the view 90 degrees counterclockwise and 1 turns it 90 clockwise; e.g. from
     * 90, position 0 gives 0 and position 1 gives 180.
     */
    private void ItemOnClick(int position, List<String> list) {
        Logger.i("isCameraOpened", "------ mUVCCameraView.getAspectRatio()----" + mUVCCameraView.getRotation());
        // The float rotation is truncated to int; a value other than 0, 90, 180 or 270, such as
        // 89.9 becoming 89, matches no case in positions 0 and 1 and is left as is.
        int Rotation = (int) mUVCCameraView.getRotation();
        switch (position) {
            case 0:
                switch (Rotation) {
                    case 0:
                        mUVCCameraView.setRotation(270);
                        break;
                    case 90:
                        mUVCCameraView.setRotation(0);
                        break;
                    case 180:
                        mUVCCameraView.setRotation(90);
                        break;
                    case 270:
                        mUVCCameraView.setRotation(180);
                        break;
                }
                break;
            case 1:
                switch (Rotation) {
                    case 0:
                        mUVCCameraView.setRotation(90);
                        break;
                    case 90:
                        mUVCCameraView.setRotation(180);
                        break;
                    case 180:
                        mUVCCameraView.setRotation(270);
                        break;
                    case 270:
                        mUVCCameraView.setRotation(0);
                        break;
                }
                break;

            // Both branches add 180 modulo 360, e.g. 270 becomes 90, and they differ only in how
            // is180 is toggled.
            case 2:
                //上下翻转
                if (!is180) {
                    is180 = true;
                    mUVCCameraView.setRotation((Rotation + 180) % 360);
                } else {
                    is180 = false;
                    mUVCCameraView.setRotation((Rotation + 180) % 360);
                }
                break;
            case 3: //左右翻转
                // setScaleX(-1) mirrors the view horizontally, and a second tap restores 1.
                if (ScaleX) {
                    mUVCCameraView.setScaleX(-1);
                    ScaleX = false;
                } else {
                    mUVCCameraView.setScaleX(1);
                    ScaleX = true;
                }
                break;
            case 4:
                // Same toggle on the vertical axis with setScaleY.
                if (ScaleY) {
                    mUVCCameraView.setScaleY(-1);
                    ScaleY = false;
                } else {
                    mUVCCameraView.setScaleY(1);
                    ScaleY = true;
                }
                break;
            case 5: //默认值
                // Sets rotation to 0 and both scales to 1 in one step.
                mUVCCameraView.setRotation(0);
                mUVCCameraView.setScaleX(1);
                mUVCCameraView.setScaleY(1);
                break;
        }
    }

    /**
     * Heights of 720 or more always use FRAME_FORMAT_MJPEG. Lower heights use Defaultformat, which
     * is FRAME_FORMAT_YUYV until updateFormat runs. Example:
     * "1280x720" goes to FRAME_FORMAT_MJPEG, and "640x480" goes to Defaultformat.
     */
    private void ItemOnClickResolution(int pos, List<String> list) {
        String resolution = list.get(pos);
        String tmp[] = resolution.split("x");
        // Entries come from the filtered "WxH" list, so both parts parse as integers.
        if (tmp != null && tmp.length >= 2) {
            int width = Integer.valueOf(tmp[0]);
            int height = Integer.valueOf(tmp[1]);
            if (height >= 720) {
                mCameraHelper.updateResolution(width, height, UVCCamera.FRAME_FORMAT_MJPEG);
            } else {
                mCameraHelper.updateResolution(width, height,Defaultformat);
            }
        }
    }


    /**
     * Forwards results to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
     * on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 执行结果回调
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        //用户同意了我们的请求，执行对应权限的操作
    }

    /**
     * When any denied permission is marked never to ask again, opens the app settings dialog;
     * otherwise nothing happens.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        //用户拒绝了我们的请求
        //判断用户是否有勾选了"不再询问"这个请求
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //执行Dialog，引导用户重新设置权限
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * 动态获取权限
     */
    public void  requestAppPermissions() {
        // Asks for storage and audio together with request code 1, the only code used here;
        // nothing is asked when all are already granted.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        //获取是否有需要的权限
        if (!EasyPermissions.hasPermissions(this, perms)) {
            //如果没有的话则再次请求权限
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.Permissions), 1, perms);
            return;
        }
    }

    /** 判断文件夹是否存在，不存在创建*/
    public void createFolder(String path) {
        // mkdirs also creates any missing parent folders.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Shows the recording overlay, restarts the timer from zero and starts the red dot blinking; a
     * null view returns before any of this.
     */
    private void startFlick(View view) {
        if (null == view) {
            return;
        }
        mRec.setVisibility(View.VISIBLE);
        mIvTimeView.setBase(SystemClock.elapsedRealtime());
        // Computed right after setBase, so the difference is a few milliseconds and integer
        // division gives 0; the format becomes "00:%s", and the chronometer fills %s with its
        // elapsed time.
        int hour = (int) ((SystemClock.elapsedRealtime() - mIvTimeView.getBase()) / 1000 / 60);
        mIvTimeView.setFormat("0" + hour + ":%s");
        mIvTimeView.start();
        // Alpha goes from 1 to 0 over 500 ms and reverses forever, so the dot fades out and back
        // once each second.
        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alphaAnimation);
    }

    /**
     * Hides the overlay, stops the timer and clears the blink; a null view returns first.
     */
    private void stopFlick(View view) {
        if (null == view) {
            return;
        }
        mRec.setVisibility(View.GONE);
        mIvTimeView.stop();
        view.clearAnimation();
    }

    /**
     * Device events from the helper; they drive permission requests, camera close, preview state
     * and the brightness and contrast reads.
     */
    private UVCCameraHelper.OnMyDevConnectListener listener = new UVCCameraHelper.OnMyDevConnectListener() {
        @Override
        public void onAttachDev(UsbDevice device) {
            Logger.i("UsbDevice", "------onAttachDev-----");
            // With no USB devices counted, an attach only shows a toast.
            if (mCameraHelper == null || mCameraHelper.getUsbDeviceCount() == 0) {
                showShortMsg(R.string.check);
                return;
            }
            // request open permission
            if (!isRequest) {
                isRequest = true;
                if (mCameraHelper != null) {
                    // Requests permission for the device at index 0.
                    mCameraHelper.requestPermission(0);
                }
            }
        }

        @Override
        public void onDettachDev(UsbDevice device) {
            Logger.i("UsbDevice", "------onDettachDev-----");
            // close camera
            if (isRequest) {
                isRequest = false;
                mCameraHelper.closeCamera();//关闭相机
            }
        }

        @Override
        public void onConnectDev(UsbDevice device, boolean isConnected) {
            Logger.i("UsbDevice", "------onDettachDev-----" + isConnected);
            // On failure, preview is marked off; on success, it is marked on, the toggle is
            // checked and a worker thread reads brightness and contrast.
            if (!isConnected) {
                showShortMsg(R.string.fail_connect);
                isPreview = false;
                setPreviewButton(false);
            } else {
                isPreview = true;
                setPreviewButton(true);
                showShortMsg(R.string.connecting);
                Logger.i("isCameraOpened","-----onConnectDev------" + mCameraHelper.isCameraOpened()+ "---1" + mCameraHelper.checkSupportFlag(1) + mCameraHelper.checkSupportFlag(0));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reads wait 1500 ms after connecting. If the camera is still not
                            // open by then, nothing is read and mDefaultBrightness,
                            // mDefaultContrast, mBrightness and mContrast keep their earlier
                            // values.
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Gives this worker thread a Looper; quitSafely before loop makes loop
                        // return once pending messages are handled, so the thread then ends.
                        Looper.prepare();
                        Logger.i("isCameraOpened","-----onConnectDev----222--" + mCameraHelper.isCameraOpened()+ "---1" + mCameraHelper.checkSupportFlag(1) + mCameraHelper.checkSupportFlag(0));
                        if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {//读取亮度和对比度
                            Log.i("Supportedformat", "-----2------:" + mCameraHelper.getSupportedformat() + "-----:" + mCameraHelper.getSupportedPreviewSizes());
                            // Both read values become the reset defaults as well as the current
                            // dialog values.
                            mBrightness = mCameraHelper.getModelValue(UVCCameraHelper.MODE_BRIGHTNESS);
                            mContrast = mCameraHelper.getModelValue(UVCCameraHelper.MODE_CONTRAST);
                            mDefaultBrightness = mBrightness;
                            mDefaultContrast = mContrast;
                            // A contrast read of 0 clears hasContrast, and any other value sets
                            // it. The contrast slider in the settings dialog sets hasContrast
                            // back to true.
                            if (mContrast == 0) {
                                hasContrast = false;
                            } else {
                                hasContrast = true;
                            }
                            Logger.i("isCameraOpened", "----------" + mDefaultBrightness + "-------------" + mDefaultContrast + "---isCameraOpened--" + mCameraHelper.isCameraOpened());
                            // setProgress triggers the initView slider listeners, which send the
                            // value back through setModelValue; a read above 100 is clamped to 100
                            // by the slider, and that clamped value is what gets sent.
                            mSeekBrightness.setProgress(mBrightness);
                            mSeekContrast.setProgress(mContrast);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }).start();
            }
        }

        @Override
        public void onDisConnectDev(UsbDevice device) {
            Logger.i("UsbDevice", "------onDisConnectDev-----");
            showShortMsg(R.string.disconnecting);
            FileUtils.releaseFile();
            mCameraHelper.stopPusher();//当设备断开时
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ISrecording = false;
                    mSwitchVoice.setEnabled(true);
                    mRecording.setImageResource(R.mipmap.shutter_rec_start);
                    stopFlick(mIvRedView);
                }
            });
        }
    };
    /**
     * Checking starts preview only if the camera is open and preview is not running; unchecking
     * always stops preview and resets the record icon and the blinking dot. setPreviewButton
     * detaches this listener so changes made in code skip it.
     */
    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (!isPreview && mCameraHelper.isCameraOpened()) {
                    mCameraHelper.startPreview(mUVCCameraView);
                    isPreview = true;
                }
            } else {
                mCameraHelper.stopPreview();
                isPreview = false;
                mRecording.setImageResource(R.mipmap.shutter_rec_start);
                stopFlick(mIvRedView);
            }
        }
    };
    boolean is90 = false;
    boolean is270 = false;
    /**
     * Toggled by the upside-down option in ItemOnClick.
     */
    boolean is180 = false;

    /**
     * Keeps the last occurrence of each element in order, e.g. {x, y, x} with the same x object
     * gives {y, x}: x at index 0 has a later match and is dropped.
     */
    public static Object[] ifRepeat(Object[] arr) {
        Object[] tempArr = new Object[arr.length];
        int t = 0;
        for (int i = 0; i < arr.length; i++) {
            boolean isTrue = true;
            for (int j = i + 1; j < arr.length; j++) {
                // == compares references, so two equal but distinct objects are both kept.
                if (arr[i] == arr[j]) {
                    isTrue = false;
                    break;
                }
            }
            if (isTrue) {
                tempArr[t] = arr[i];
                t++;
            }

        }
        // Copies the t kept entries into an exactly sized array; an empty input gives an empty
        // array.
        Object[] newArr = new Object[t];
        System.arraycopy(tempArr, 0, newArr, 0, t);
        return newArr;
    }
}
