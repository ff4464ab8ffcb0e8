/*
 * Drives the main screen in Robolectric through Host's launch, permission answers and USB camera,
 * then checks what a user would see: toasts, button states, slider values, files in the photo and
 * movie folders, and lines logged under the UVCCamera tag. Each test starts with empty photo and
 * movie folders and a pass-through H.264 encoder. Afterwards it releases the helper, which
 * getInstance hands to every test. Most tests begin with start(), which launches, grants, plugs
 * in, allows and shows the surface, in that order.
 */
package com.meltazo.usbcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.SoundPool;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jiangdg.usbcamera.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 3 to 7, 11 and 14: the camera on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * This is the buffer size for the registered encoder: one 1280x720 frame at 12 bits per pixel,
     * 1,382,400 bytes.
     */
    private static final int FRAME = 1280 * 720 * 3 / 2;
    private final UsbDevice camera = Host.camera();
    private final UVCCameraHelper helper = UVCCameraHelper.getInstance();
    private Activity activity;
    private int frames;

    /** Empty photo and movie folders, whatever earlier tests left there. */
    static void emptyFolders() {
        for (String dir : new String[] {UVCCameraHelper.Photo_PATH, UVCCameraHelper.Movie_PATH}) {
            // mkdirs runs first, so listFiles sees an existing folder and does not return null.
            new File(dir).mkdirs();
            for (File file : new File(dir).listFiles()) {
                file.delete();
            }
        }
    }

    @Before
    public void setUp() {
        emptyFolders();
        // The encoder is registered before each test. Its codec copies every input buffer to its
        // output, so recorded files hold exactly the bytes fed in.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(FRAME, FRAME, (in, out) -> out.put(in)));
        // Clears earlier log lines so that logged() checks only this test's lines.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        helper.release();
        FileUtils.releaseFile();
    }

    private void start() throws Exception {
        activity = Host.startWithCamera(camera).get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Runs whatever the click posted to the main looper before the caller asserts.
        Host.idle();
    }

    private void assertToast(int text) {
        // Only the latest toast is compared, so an earlier toast from the same action goes
        // unchecked.
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    private static File[] files(String dir, String suffix) {
        File[] found = new File(dir).listFiles((d, name) -> name.endsWith(suffix));
        // listFiles gives null for a missing folder; an empty array keeps length checks at 0.
        return found == null ? new File[0] : found;
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UVCCamera")) {
            // The whole message must match exactly, and only under the UVCCamera tag.
            if (item.msg.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Brightness is set to 30 on the camera after connecting, and the sliders must then show 30
     * and contrast 50, read back from the camera. Unplugging must then close the camera with a
     * disconnecting toast.
     */
    @Test
    public void plugInConnectsShowsTheCameraValuesAndUnplugCloses() throws Exception {
        start();
        assertToast(R.string.connecting);
        assertTrue(helper.isCameraOpened());
        assertTrue(((ToggleButton) view(R.id.preview_button)).isChecked());
        helper.setModelValue(UVCCameraHelper.MODE_BRIGHTNESS, 30);
        // Waits past the 1.5 s after connection at which the camera's values reach the sliders,
        // then runs what was posted.
        Thread.sleep(2500);
        Host.idle();
        assertEquals(30, ((SeekBar) view(R.id.seekbar_brightness)).getProgress());
        assertEquals(50, ((SeekBar) view(R.id.seekbar_contrast)).getProgress());

        Host.unplug(camera);
        assertFalse(helper.isCameraOpened());
        assertToast(R.string.disconnecting);
    }

    /**
     * An attach broadcast for a device that is not on the bus gives the check toast. A real
     * plug-in whose USB permission is refused gives fail_connect and leaves the preview toggle
     * off.
     */
    @Test
    public void noDeviceAsksToCheckAndARefusalFailsTheConnection() throws Exception {
        activity = Host.launch().get();
        Host.answerPermissions(activity, true);
        // Unlike Host.plugIn, this does not add the device to the UsbManager first.
        Host.app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        Host.idle();
        assertToast(R.string.check);

        Host.plugIn(camera);
        Host.answerUsbPermission(camera, false);
        assertToast(R.string.fail_connect);
        assertFalse(helper.isCameraOpened());
        assertFalse(((ToggleButton) view(R.id.preview_button)).isChecked());
    }

    @Test
    public void withNoCameraEachCameraActionSaysOpenFailed() throws Exception {
        activity = Host.launch().get();
        for (int id : new int[] {R.id.taking_photos, R.id.recording, R.id.resolution}) {
            // Toasts are cleared first, so each assertion needs a toast from this very action
            // rather than from the previous one.
            ShadowToast.reset();
            click(id);
            assertToast(R.string.open_failed);
        }
        for (int id : new int[] {R.id.menu_focus, R.id.menu_recording, R.id.menu_resolution, R.id.menu_takepic}) {
            ShadowToast.reset();
            shadowOf(activity).clickMenuItem(id);
            assertToast(R.string.open_failed);
        }
    }

    @Test
    public void previewToggleStopsAndStartsTheFrames() throws Exception {
        start();
        helper.setOnPreviewFrameListener(yuv -> frames++);
        // The first click stops the preview. frames is zeroed after it, so frames counted before
        // the stop do not count.
        click(R.id.preview_button);
        frames = 0;
        Host.idleFor(1000);
        assertEquals(0, frames);
        assertEquals(R.mipmap.shutter_rec_start, shadowOf(((ImageView) view(R.id.recording)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, view(R.id.rec).getVisibility());

        click(R.id.preview_button);
        Host.idleFor(1000);
        assertTrue(frames > 0);
    }

    @Test
    public void photoIsAJpegOfTheCameraPictureAtThePreviewSize() throws Exception {
        start();
        click(R.id.taking_photos);
        File[] photos = files(UVCCameraHelper.Photo_PATH, ".jpg");
        assertEquals(1, photos.length);
        Bitmap photo = BitmapFactory.decodeFile(photos[0].getPath());
        // The photo must be 640x480, the size that Host.showSurface also gives the surface.
        assertEquals(640, photo.getWidth());
        assertEquals(480, photo.getHeight());
        // the first of the camera's bars is white, the last black
        assertTrue((photo.getPixel(10, 240) & 0xFF) > 230);
        assertTrue((photo.getPixel(630, 240) & 0xFF) < 25);
        // Reads the activity's sound pool by reflection to check that the shutter sound resource
        // was played.
        SoundPool pool = ReflectionHelpers.getField(activity, "mPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.a));
        assertToast(R.string.Take_photos_success);
    }

    @Test
    public void recordingWritesAnMp4AndTheStreamFile() throws Exception {
        start();
        click(R.id.recording);
        assertEquals(View.VISIBLE, view(R.id.rec).getVisibility());
        assertNotNull(view(R.id.iv_red_view).getAnimation());
        assertEquals(R.mipmap.shutter_rec_stop, shadowOf(((ImageView) view(R.id.recording)).getDrawable()).getCreatedFromResId());
        assertFalse(view(R.id.switch_rec_voice).isEnabled());
        assertTrue(helper.isPushing());
        // One second of looper time lets frames reach the encoder before the recording stops.
        Host.idleFor(1000);

        click(R.id.recording);
        assertFalse(helper.isPushing());
        assertTrue(view(R.id.switch_rec_voice).isEnabled());
        assertEquals(View.GONE, view(R.id.rec).getVisibility());
        assertNull(view(R.id.iv_red_view).getAnimation());
        File mp4 = files(UVCCameraHelper.Movie_PATH, ".mp4")[0];
        File stream = new File(UVCCameraHelper.Movie_PATH + "test666.h264");
        // The file must hold at least five 640x480 frames: 5 × 460,800 = 2,304,000 bytes, because
        // the encoder passes frames through unchanged.
        assertTrue(mp4.length() >= 5 * 640 * 480 * 3 / 2);
        assertEquals(mp4.length(), stream.length());
    }

    @Test
    public void unpluggingStopsARecording() throws Exception {
        start();
        click(R.id.recording);
        Host.idleFor(600);
        Host.unplug(camera);
        assertFalse(helper.isPushing());
        assertToast(R.string.disconnecting);
        assertEquals(R.mipmap.shutter_rec_start, shadowOf(((ImageView) view(R.id.recording)).getDrawable()).getCreatedFromResId());
        // The recording made before the unplug is kept as a non-empty mp4.
        assertTrue(files(UVCCameraHelper.Movie_PATH, ".mp4")[0].length() > 0);
        assertTrue(view(R.id.switch_rec_voice).isEnabled());

        Host.plugIn(camera);
        Host.answerUsbPermission(camera, true);
        // After reconnecting, picking the first size still works and gives a 320-wide preview.
        resolutionDialog().get(0).performClick();
        assertEquals(320, helper.getPreviewWidth());
    }

    private List<TextView> resolutionDialog() {
        click(R.id.resolution);
        // Lets the dialog and its RecyclerView lay out their rows before the children are read.
        Host.idleFor(100);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recyclerview);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((TextView) list.getChildAt(i));
        }
        return rows;
    }

    @Test
    public void resolutionDialogFiltersMarksAndChangesTheSize() throws Exception {
        start();
        List<TextView> rows = resolutionDialog();
        List<String> sizes = new ArrayList<>();
        for (TextView row : rows) {
            sizes.add(row.getText().toString());
        }
        assertEquals(List.of("320x240", "640x480", "1280x720"), sizes);
        int marked = activity.getResources().getColor(R.color.BLUE_A100);
        assertEquals(marked, rows.get(1).getCurrentTextColor());
        assertTrue(marked != rows.get(0).getCurrentTextColor());

        rows.get(2).performClick();
        assertEquals(1280, helper.getPreviewWidth());
        // The log line records the format chosen for a size: 1 for 1280x720 here, 0 for 320x240
        // below.
        assertTrue(logged("size 1280x720 format 1"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        resolutionDialog().get(0).performClick();
        assertTrue(logged("size 320x240 format 0"));

        click(R.id.recording);
        resolutionDialog().get(1).performClick();
        // While recording, a size change is refused with stop_records and the width stays 320.
        assertToast(R.string.stop_records);
        assertEquals(320, helper.getPreviewWidth());
    }

    @Test
    public void slidersSetTheCamera() throws Exception {
        start();
        ((SeekBar) view(R.id.seekbar_brightness)).setProgress(70);
        ((SeekBar) view(R.id.seekbar_contrast)).setProgress(20);
        // Setting progress from code still reaches the camera value for value: 70 and 20.
        assertEquals(70, helper.getModelValue(UVCCameraHelper.MODE_BRIGHTNESS));
        assertEquals(20, helper.getModelValue(UVCCameraHelper.MODE_CONTRAST));
    }

    @Test
    public void menuFocusesRecordsPicksASizeAndTakesAPicture() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.menu_focus);
        assertTrue(logged("focus command sent"));

        // Counts before and after, because emptyFolders leaves ROOT_PATH untouched.
        int pictures = files(UVCCameraHelper.ROOT_PATH, ".jpg").length;
        shadowOf(activity).clickMenuItem(R.id.menu_takepic);
        assertEquals(pictures + 1, files(UVCCameraHelper.ROOT_PATH, ".jpg").length);

        int movies = files(UVCCameraHelper.ROOT_PATH, ".mp4").length;
        shadowOf(activity).clickMenuItem(R.id.menu_recording);
        Host.idleFor(600);
        shadowOf(activity).clickMenuItem(R.id.menu_recording);
        assertFalse(helper.isPushing());
        assertEquals(movies + 1, files(UVCCameraHelper.ROOT_PATH, ".mp4").length);
        // The menu recording writes its stream file under FileUtils.ROOT_PATH rather than
        // Movie_PATH.
        assertTrue(new File(FileUtils.ROOT_PATH + "test666.h264").length() > 0);

        shadowOf(activity).clickMenuItem(R.id.menu_resolution);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listview_dialog);
        // The menu's own size dialog is a ListView of six entries, and position 5 gives 1280x720.
        assertEquals(6, list.getCount());
        list.performItemClick(null, 5, 5);
        assertEquals(1280, helper.getPreviewWidth());
        assertEquals(720, helper.getPreviewHeight());
        assertFalse(dialog.isShowing());
    }
}
