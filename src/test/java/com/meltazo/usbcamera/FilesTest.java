/*
 * Robolectric tests for the file browser opened from the main screen, the photo viewer it opens,
 * and the two video players. `setUp` points shadow external storage at the app's root folder,
 * empties the folders, writes two 64×48 JPEGs and one movie, and tells ShadowMediaPlayer the movie
 * lasts 3,725,000 ms. `openBrowser` must run before `grid`, `click` or `tap`, because they all use
 * the `browser` field it sets. `tap` turns a cell click into the started viewer, or null when the
 * browser starts nothing. `share` checks the chooser intent and returns the send intent wrapped
 * inside it.
 */
package com.meltazo.usbcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jiangdg.usbcamera.utils.FileUtils;
import com.meltazo.usbcamera.utils.ListItem;
import com.meltazo.usbcamera.view.IjkPlayActivity;
import com.meltazo.usbcamera.view.PhotoActivity;
import com.meltazo.usbcamera.view.VideoPlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;

/** Jobs 15 to 18: the file browser, the photo viewer and the two video players. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Paths come from the helper's constants, so these files sit exactly where the browser looks
     * for them.
     */
    private final File photoA = new File(UVCCameraHelper.Photo_PATH + "a.jpg");
    private final File photoB = new File(UVCCameraHelper.Photo_PATH + "b.jpg");
    private final File movie = new File(UVCCameraHelper.Movie_PATH + "m.mp4");
    /**
     * Null until `openBrowser` runs.
     */
    private Activity browser;

    @Before
    public void setUp() throws Exception {
        // the app's folders were fixed when its classes loaded: the storage stays there, as on a device
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(FileUtils.ROOT_PATH));
        // Empties the photo and movie folders, so each test starts with exactly the two photos and
        // one movie written below.
        CameraTest.emptyFolders();
        for (File photo : new File[] {photoA, photoB}) {
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // A real encoded image, so the photo viewer has something it can decode.
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        try (FileOutputStream out = new FileOutputStream(movie)) {
            // The bytes are never played: ShadowMediaPlayer answers from the media info registered
            // next.
            out.write(new byte[64]);
        }
        // Duration 3,725,000 ms is 1 h 2 min 5 s, which the second player shows as "01:02:05". The
        // second argument, 0, is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getPath()), new ShadowMediaPlayer.MediaInfo(3725000, 0));
    }

    @After
    public void tearDown() {
        // Releases the helper singleton the activities used, so no camera or monitor carries into
        // the next test.
        UVCCameraHelper.getInstance().release();
    }

    /** The main screen's file button. */
    private void openBrowser() throws Exception {
        Activity main = Host.launch().get();
        // Launching already recorded the permission request as a started activity. Clearing it
        // makes the next started activity the browser.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.file).performClick();
        browser = Host.start(shadowOf(main).getNextStartedActivity()).get();
    }

    private RecyclerView grid() {
        RecyclerView grid = browser.findViewById(R.id.recyclerview);
        // EXACTLY 600×1200 gives the grid a fixed size, so its cells are bound to view holders
        // before one is fetched by position.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 1200);
        return grid;
    }

    private void click(int id) {
        browser.findViewById(id).performClick();
        Host.idle();
    }

    /** Taps a cell and starts what the browser opens, if anything. */
    private <T extends Activity> ActivityController<T> tap(Class<T> viewer, int position) {
        // Only the browser's next started activity is looked at. In delete mode a tap starts
        // nothing, so this returns null.
        grid().findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent open = shadowOf(browser).getNextStartedActivity();
        return open == null ? null : Robolectric.buildActivity(viewer, open).setup();
    }

    /** Presses share and returns what goes to the system chooser. */
    private static Intent share(Activity activity, int button) {
        activity.findViewById(button).performClick();
        Host.idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share button sends a chooser, with the real send intent inside it as `EXTRA_INTENT`.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's FileProvider authority, not a file path.
        assertEquals("content://com.meltazo.usbcamera.fileprovider", uri.getScheme() + "://" + uri.getAuthority());
        // Without the read grant, the app that receives the share could not open the URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return send;
    }

    @Test
    public void browserListsPhotosAndMoviesAndDeletesInTwoPresses() throws Exception {
        openBrowser();
        // The photo tab is shown first, with its two photos; the movie tab holds one.
        assertEquals(2, grid().getAdapter().getItemCount());
        click(R.id.movie);
        assertEquals(1, grid().getAdapter().getItemCount());
        click(R.id.photo);
        // Switching from photo to movie and back still leaves only one item decoration, so
        // switching tabs does not add them up.
        assertEquals(1, grid().getItemDecorationCount());

        // The first press switches to select mode and relabels the button "Done".
        click(R.id.title_delete);
        assertEquals("Done", ((TextView) browser.findViewById(R.id.title_delete)).getText().toString());
        // In select mode a tap checks the cell instead of opening the viewer.
        assertNull(tap(PhotoActivity.class, 0));
        CheckBox box = grid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_check);
        assertTrue(box.isShown() && box.isChecked());
        // The second press deletes the checked cells and brings back the "Delete" label.
        click(R.id.title_delete);
        assertEquals("Delete", ((TextView) browser.findViewById(R.id.title_delete)).getText().toString());
        assertEquals(1, grid().getAdapter().getItemCount());
        // Exactly one of the two photos is gone. Which one depends on the grid's order, so both
        // cases are accepted.
        assertTrue(photoA.exists() != photoB.exists());

        // With the movie folder moved away, opening the movie tab shows the `not_exist` toast. The
        // folder is moved back afterwards.
        new File(UVCCameraHelper.Movie_PATH).renameTo(new File(UVCCameraHelper.ROOT_PATH + "moved"));
        click(R.id.movie);
        assertEquals(browser.getString(R.string.not_exist), ShadowToast.getTextOfLatestToast());
        new File(UVCCameraHelper.ROOT_PATH + "moved").renameTo(new File(UVCCameraHelper.Movie_PATH));
    }

    @Test
    public void photoViewerPagesCountsAndShares() throws Exception {
        openBrowser();
        // Opening position 1 starts the pager on the second of two photos, so the counter reads
        // "2/2".
        PhotoActivity viewer = tap(PhotoActivity.class, 1).get();
        TextView counter = viewer.findViewById(R.id.tv_size);
        TextView title = viewer.findViewById(R.id.title_text);
        assertEquals("2/2", counter.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.ViewPager);
        // Paging updates the counter at once; the title then names one of the two photos, in the
        // grid's order.
        pager.setCurrentItem(0);
        assertEquals("1/2", counter.getText().toString());
        String first = title.getText().toString();
        assertTrue(first.equals(photoA.getName()) || first.equals(photoB.getName()));

        assertEquals("image/*", share(viewer, R.id.iv_share).getType());
    }

    @Test
    public void videoPlayerPlaysSharesAndGoesBackFromLandscapeToPortrait() throws Exception {
        openBrowser();
        click(R.id.movie);
        // The movie tab's only cell, position 0, opens IjkPlayActivity.
        ActivityController<IjkPlayActivity> controller = tap(IjkPlayActivity.class, 0);
        IjkPlayActivity player = controller.get();
        Host.idle();
        // The MediaPlayer is a private field named `player` inside the activity's own private
        // `player` field.
        MediaPlayer media = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "player"), "player");
        assertTrue(media.isPlaying());
        assertEquals("video/*", share(player, R.id.share).getType());

        RuntimeEnvironment.setQualifiers("+land");
        // The orientation change is handed to the running activity instead of recreating it. In
        // landscape the title bar hides and `app_video_finish` shows.
        controller.configurationChange(new Configuration(player.getResources().getConfiguration()));
        assertEquals(View.GONE, player.findViewById(R.id.rl_title).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.app_video_finish).getVisibility());
        // Back in landscape only asks for portrait; the activity keeps running.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(player.getResources().getConfiguration()));
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_title).getVisibility());
        // Back in portrait closes the player.
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void secondPlayerPlaysFollowsTimePausesTurnsAndShares() throws Exception {
        // The ListItem extra goes along with the URL and name. The last test opens the same
        // activity without it.
        ListItem item = new ListItem();
        item.setName(movie.getName());
        item.setFpath(movie.getPath());
        Intent intent = new Intent(Host.app(), VideoPlay.class).putExtra("url", movie.getPath())
                .putExtra("name", movie.getName()).putExtra("ListItem", item);
        ActivityController<VideoPlay> controller = Robolectric.buildActivity(VideoPlay.class, intent).setup();
        VideoPlay player = controller.get();
        // Gives the TextureView a surface, so the player has something to draw into.
        Host.showSurface((TextureView) player.findViewById(R.id.textureview));
        TextView runTime = player.findViewById(R.id.run_time);
        // 3,725,000 ms is shown as "01:02:05", and the run time starts at "00:00".
        assertEquals("01:02:05", ((TextView) player.findViewById(R.id.end_time)).getText().toString());
        assertEquals("00:00", runTime.getText().toString());

        // a real player reports onPrepared, which the code asks for after prepare(); Robolectric's drops
        // that report on seekTo, so the host gives it here
        MediaPlayer media = ReflectionHelpers.getStaticField(VideoPlay.class, "mPlayer");
        shadowOf(media).getOnPreparedListener().onPrepared(media);
        // Moving the looper's clock 2000 ms forward moves the shadow player on by two seconds: the
        // label reads "00:02" and the bar, counted in milliseconds, reads 2000 to 2999.
        Host.idleFor(2000);
        Thread.sleep(1200);
        Host.idle();
        assertEquals("00:02", runTime.getText().toString());
        SeekBar seekBar = player.findViewById(R.id.seekbar);
        assertEquals(2, seekBar.getProgress() / 1000);

        ImageView play = player.findViewById(R.id.play);
        // Each press toggles playback, switching the icon to `play` when paused and back to
        // `pause`.
        play.performClick();
        assertEquals(R.mipmap.play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.mipmap.pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // The Rotation button turns the TextureView to 180 degrees.
        player.findViewById(R.id.Rotation).performClick();
        assertEquals(180, player.findViewById(R.id.textureview).getRotation(), 0);
        player.findViewById(R.id.iv_Config).performClick();
        Host.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals("video/*", share(player, R.id.iv_share).getType());

        // the user drags the bar near the end
        seekBar.setProgress(3723000);
        // Calls the listener's drag-end directly, as a finished drag would. Progress 3,723,000 is
        // 2 s before the end at 3,725,000.
        ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(player, "mSeekbarListener").onStopTrackingTouch(seekBar);
        // 2500 ms passes the end: the player shows the `play_s` toast and sets the icon back to
        // `play`.
        Host.idleFor(2500);
        assertEquals(player.getString(R.string.play_s), ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Takes the activity down so nothing it posted keeps running after the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void secondPlayerOpensWithoutTheItemAndAFileItCannotPlay() throws Exception {
        // Makes `setDataSource` throw an IOException for the photo's path, so this player cannot
        // open the file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(photoA.getPath()), new IOException());
        Intent intent = new Intent(Host.app(), VideoPlay.class).putExtra("url", photoA.getPath()).putExtra("name", photoA.getName());
        VideoPlay player = Robolectric.buildActivity(VideoPlay.class, intent).setup().get();
        // With no ListItem, the title comes from the `name` extra. The end time stays empty
        // because no duration is ever read.
        assertEquals(photoA.getName(), ((TextView) player.findViewById(R.id.title_text)).getText().toString());
        assertEquals("", ((TextView) player.findViewById(R.id.end_time)).getText().toString());
    }
}
