/*
 * Robolectric tests that drive the main screen's dialogs by clicking views and checking what each
 * pick changes. The rotation dialog's entries change the preview's rotation and scale, the
 * settings dialog's switches and seek bars reach the shared UVCCameraHelper, a language pick
 * restarts the activity, and RoPopupWindow reports a tapped row. Every click goes through `click`,
 * which lets posted work run for 100 ms afterwards. `row` lays out a list so its rows have view
 * holders. The singleton helper and the saved language are shared between tests, so `tearDown`
 * resets both after each one.
 */
package com.meltazo.usbcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.meltazo.usbcamera.utils.LocalManageUtil;
import com.meltazo.usbcamera.view.RoPopupWindow;
import com.meltazo.usbcamera.view.USBCameraActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 8, 9, 10 and 19: rotation, settings, language and the popup list. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * One instance for the whole process, so a camera or monitor left by one test would still be
     * there in the next unless `tearDown` releases it.
     */
    private final UVCCameraHelper helper = UVCCameraHelper.getInstance();
    /**
     * Set by each test, and replaced after a language change, so `view` always searches the screen
     * that is currently live.
     */
    private Activity activity;

    @After
    public void tearDown() {
        // Drops the helper's camera and USB monitor so the next test starts without them.
        helper.release();
        // Puts the saved language back to index 0, so a test that fails partway through a language
        // change cannot leave later tests in Japanese or Chinese.
        LocalManageUtil.saveSelectLanguage(Host.app(), 0);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static void click(View view) {
        // `performClick` runs the listener at once; the idle after it runs anything the listener
        // posted, such as showing a dialog.
        view.performClick();
        Host.idleFor(100);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A RecyclerView creates no view holders until it has been measured and laid out. The
        // width is fixed at 600 px and the height may grow to 1200 px, so every row that fits is
        // bound; a position below that height would give null from
        // `findViewHolderForAdapterPosition`.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Opens the rotation dialog and picks the entry. */
    private String rotate(int entry) {
        // Opens a new rotation dialog for each pick, so the list is always read from the latest
        // dialog.
        click(view(R.id.rotating));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recyclerview);
        View row = row(list, entry).itemView;
        click(row);
        // The row's item view is the TextView itself, so its label is read directly; it is read
        // after the click, which closes the dialog.
        return ((TextView) row).getText().toString();
    }

    @Test
    public void rotationDialogTurnsFlipsMirrorsAndResetsThePreview() throws Exception {
        activity = Host.launch().get();
        View preview = view(R.id.camera_view);
        // Entry 0 takes 90 degrees away: 0 becomes 270. Entry 1 adds 90: 270 gives 0, then 0 gives
        // 90, and a later entry 0 brings it back to 0.
        assertEquals("Turn left", rotate(0));
        assertEquals(270, preview.getRotation(), 0);
        rotate(1);
        assertEquals(0, preview.getRotation(), 0);
        rotate(1);
        assertEquals(90, preview.getRotation(), 0);
        rotate(0);
        assertEquals(0, preview.getRotation(), 0);
        // Entry 2 adds 180. From 90 that gives 270, then 90 again; after entry 1 brings it to 180,
        // entry 2 gives 0.
        rotate(1);
        rotate(2);
        assertEquals(270, preview.getRotation(), 0);
        rotate(2);
        assertEquals(90, preview.getRotation(), 0);
        rotate(1);
        rotate(2);
        assertEquals(0, preview.getRotation(), 0);
        // Entries 3 and 4 each toggle one axis of the mirror, scaleX and scaleY, between 1 and -1.
        // A second entry 3 turns scaleX back to 1.
        rotate(3);
        rotate(4);
        assertEquals(-1, preview.getScaleX(), 0);
        assertEquals(-1, preview.getScaleY(), 0);
        rotate(3);
        assertEquals(1, preview.getScaleX(), 0);
        // Entry 5 clears rotation and mirroring together: rotation goes to 0 and scaleY to 1.
        rotate(5);
        assertEquals(0, preview.getRotation(), 0);
        assertEquals(1, preview.getScaleY(), 0);
        // Each pick also closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsShowTheVersionSetTheCrossAndCameraAndReset() throws Exception {
        // Starts with a camera attached. The real-time sleep and the idle come before any values
        // are read, because the helper reports 0 for every control while no camera is open.
        activity = Host.startWithCamera(Host.camera()).get();
        Thread.sleep(2500);
        Host.idle();
        click(view(R.id.setting));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Settings", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("1.0", ((TextView) dialog.findViewById(R.id.setting_version)).getText().toString());
        // The `ll_cor` row is hidden in the dialog as it opens.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_cor).getVisibility());
        Switch voice = dialog.findViewById(R.id.voice_switch);
        Switch cross = dialog.findViewById(R.id.cross_switch);
        assertTrue(voice.isChecked());

        cross.performClick();
        assertEquals(View.VISIBLE, view(R.id.cross).getVisibility());
        // Turns voice off so that the reset below has to turn it back on.
        voice.performClick();
        ((SeekBar) dialog.findViewById(R.id.brightness)).setProgress(80);
        ((SeekBar) dialog.findViewById(R.id.contrast)).setProgress(10);
        // `setProgress` calls the bar's listener at once, so the values have already reached the
        // helper.
        assertEquals(80, helper.getModelValue(UVCCameraHelper.MODE_BRIGHTNESS));
        assertEquals(10, helper.getModelValue(UVCCameraHelper.MODE_CONTRAST));

        // Reset puts brightness and contrast back to 50 in both the helper and the bars, turns
        // voice on, and turns the cross off and hides it.
        click(dialog.findViewById(R.id.reset));
        assertEquals(50, helper.getModelValue(UVCCameraHelper.MODE_BRIGHTNESS));
        assertEquals(50, helper.getModelValue(UVCCameraHelper.MODE_CONTRAST));
        assertEquals(50, ((SeekBar) dialog.findViewById(R.id.brightness)).getProgress());
        assertTrue(voice.isChecked());
        assertFalse(cross.isChecked());
        assertEquals(View.GONE, view(R.id.cross).getVisibility());
    }

    /** Settings, Language, the language's row: the main screen that starts again. */
    private Activity chooseLanguage(int row) {
        // Settings, then Language, then the language row, each opened from the latest dialog.
        click(view(R.id.setting));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.language));
        click(ShadowDialog.getLatestDialog().findViewById(row));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The restart clears the task. Robolectric only records that intent, so the new activity
        // is built from it here; callers store the result so that `view` searches the new screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        return Robolectric.buildActivity(USBCameraActivity.class, restart).setup().get();
    }

    @Test
    public void languageChoiceRestartsTheMainScreenInThatLanguage() throws Exception {
        activity = Host.launch().get();
        activity = chooseLanguage(R.id.language_jp);
        // The restarted screen takes its texts from the saved language, including the rotation
        // dialog's entries.
        assertEquals("縦 / 横", ((Button) view(R.id.butt)).getText().toString());
        assertEquals("左に回転", rotate(0));
        activity = chooseLanguage(R.id.language_cn);
        assertEquals("横竖屏", ((Button) view(R.id.butt)).getText().toString());
        assertEquals("向左旋转", rotate(0));
        activity = chooseLanguage(R.id.language_en);
        assertEquals("Portrait / landscape", ((Button) view(R.id.butt)).getText().toString());
    }

    @Test
    public void popupListShowsUnderItsAnchorAndReportsATap() throws Exception {
        activity = Host.launch().get();
        RoPopupWindow popup = new RoPopupWindow(activity);
        List<Object> tapped = new ArrayList<>();
        // The listener gets the tapped position and the list the popup holds, so one tap adds two
        // elements to `tapped`.
        popup.setOnItemClickListener((position, list) -> tapped.addAll(Arrays.asList(position, list)));
        popup.addItems(Arrays.asList("one", "two"));
        popup.showAsDropDown(view(R.id.file));
        // The popup's window and list are private, so they are read by field name.
        assertTrue(ReflectionHelpers.<PopupWindow>getField(popup, "mPopupWindow").isShowing());

        RecyclerView list = ReflectionHelpers.getField(popup, "mRecyclerView");
        click(row(list, 1).itemView);
        // A tap on row 1 reports position 1 and the list ["one", "two"].
        assertEquals(Arrays.asList(1, Arrays.asList("one", "two")), tapped);
    }
}
