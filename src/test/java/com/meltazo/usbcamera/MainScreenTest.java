/*
 * Robolectric tests of USBCameraActivity on launch and of two static helpers. A launch must show
 * the buttons, request the three permissions in the order of `PERMS`, create the photo and movie
 * folders, and register a receiver for USB attach. The permission tests answer the request in
 * different ways: granted, refused for good (a dialog that leads to the app's system settings), or
 * refused but askable again (no dialog). The remaining tests check the orientation button, the
 * crash button, SPUtil's formats and version, and `ifRepeat`'s removal of repeated objects.
 */
package com.meltazo.usbcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.provider.Settings;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.meltazo.usbcamera.utils.SPUtil;
import com.meltazo.usbcamera.view.USBCameraActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

/** Jobs 1, 2, 12, 13 and 20: the start, the permissions, orientation, the crash test, the helpers. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The order matters. The request is compared element by element, and the grant results at 502
     * line up with it by index, so the third result belongs to RECORD_AUDIO.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    @After
    public void tearDown() {
        // Releases the helper's camera and monitor held by the singleton.
        UVCCameraHelper.getInstance().release();
    }

    @Test
    public void openingShowsTheButtonsAsksPermissionsMakesFoldersAndWatchesUsb() throws Exception {
        Activity activity = Host.launch().get();
        for (int id : new int[] {R.id.file, R.id.resolution, R.id.recording, R.id.taking_photos, R.id.rotating,
                R.id.setting, R.id.preview_button, R.id.switch_rec_voice, R.id.butt, R.id.cash}) {
            // `isShown` also needs every ancestor to be visible, so this checks that each button
            // can really be seen on the screen.
            assertTrue(activity.findViewById(id).isShown());
        }
        // Robolectric records a permission request as an activity started for result; its extra
        // lists the permissions asked for.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertArrayEquals(PERMS, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        assertTrue(new File(UVCCameraHelper.Photo_PATH).isDirectory());
        assertTrue(new File(UVCCameraHelper.Movie_PATH).isDirectory());
        boolean watching = false;
        for (ShadowApplication.Wrapper receiver : shadowOf(Host.app()).getRegisteredReceivers()) {
            // Only one receiver needs to handle USB attach; OR-ing the check over every receiver
            // finds it.
            watching |= receiver.getIntentFilter().hasAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        }
        assertTrue(watching);

        // Granting everything leaves no dialog.
        Host.answerPermissions(activity, true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aPermanentRefusalOpensTheAppSettingsDialog() throws Exception {
        Activity activity = Host.launch().get();
        // ShadowPackageManager does not ask to show a rationale unless told to, so a refusal here
        // counts as permanent and opens the `rationale_ask_again` dialog.
        Host.answerPermissions(activity, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rationale_ask_again), shadowOf(dialog).getMessage());
        // Clears what was started earlier, including the permission request, so the next started
        // activity is the settings screen.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this package's own details page.
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
    }

    @Test
    public void aRefusalTheSystemMayAskAgainOpensNoDialog() throws Exception {
        USBCameraActivity activity = (USBCameraActivity) Host.launch().get();
        // A rationale for the microphone means the system may still ask, so the refusal needs no
        // dialog.
        shadowOf(Host.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // storage granted, the microphone refused: only the refusal is weighed
        activity.onRequestPermissionsResult(1, PERMS, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void orientationButtonSwitchesPortraitAndLandscape() throws Exception {
        Activity activity = Host.launch().get();
        // From portrait, the first press asks for landscape.
        activity.findViewById(R.id.butt).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The button reads the current configuration, so the qualifiers must say landscape before
        // the second press asks for portrait.
        RuntimeEnvironment.setQualifiers("+land");
        activity.findViewById(R.id.butt).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void crashButtonThrowsTheCrashReportersTestCrash() throws Exception {
        Activity activity = Host.launch().get();
        // The click throws straight through `performClick`, and `assertThrows` catches it.
        RuntimeException crash = assertThrows(RuntimeException.class, () -> activity.findViewById(R.id.cash).performClick());
        assertTrue(crash.getMessage().startsWith("This Crash create for Test!"));
    }

    @Test
    public void helpersReturnWhatTheirCommentsSay() {
        // Type 0 gives "yyyy-MM-dd HH:mm:ss", 1 a date with slashes, 2 only the time, and 5
        // Chinese date labels followed by one more word with no spaces in it.
        assertTrue(SPUtil.getTime(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(SPUtil.getTime(1).matches("\\d{4}/\\d\\d/\\d\\d"));
        assertTrue(SPUtil.getTime(2).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(SPUtil.getTime(5).matches("\\d{4}年\\d\\d月\\d\\d日 \\d\\d时\\d\\d分\\d\\d秒 \\S+"));
        // The same "1.0" that the settings dialog shows.
        assertEquals("1.0", SPUtil.GetVersion(Host.app()));
        assertEquals("Files", SPUtil.getString(R.string.file));

        String a = "a";
        // For [a, "b", a, new "b"]: the first a is dropped because the same object comes later,
        // the literal "b" stays, then a, then the new "b", giving ["b", a, "b"].
        Object[] kept = USBCameraActivity.ifRepeat(new Object[] {a, "b", a, new String("b")});
        // the last of each object stays; an equal string that is another object stays too
        assertArrayEquals(new Object[] {"b", a, "b"}, kept);
        assertTrue(kept[0] != kept[2]);
        // An empty array gives an empty array, not null.
        assertEquals(0, USBCameraActivity.ifRepeat(new Object[0]).length);
    }
}
