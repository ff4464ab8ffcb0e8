/*
 * Stand-in for the GiraffePlayer video player, which no registry serves: plays a file through
 * Android's MediaPlayer on the TextureView of its layout giraffe_player, which the activity's layout
 * includes. Landscape fills the screen.
 */
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;

/**
 * The only control this stub shows over the video is the landscape back icon. GiraffePlayer also
 * draws its own play button, seek bar and gesture controls for volume and brightness.
 */
public class GiraffePlayer {

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    public interface OnErrorListener {
        void onError(int what, int extra);
    }

    private final Activity activity;
    private final MediaPlayer player = new MediaPlayer();
    private final View box;
    private final View navIcon;
    private final int portraitHeight;
    private Surface surface;
    private boolean showNavIcon;
    private boolean playOnResume;
    private Runnable completeListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;

    public GiraffePlayer(final Activity activity) {
        this.activity = activity;
        box = activity.findViewById(R.id.app_video_box);
        navIcon = activity.findViewById(R.id.app_video_finish);
        portraitHeight = box.getLayoutParams().height;
        navIcon.setOnClickListener(v -> activity.onBackPressed());
        ((TextureView) activity.findViewById(R.id.app_video_texture)).setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                player.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                player.setSurface(null);
                surface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        player.setOnPreparedListener(MediaPlayer::start);
        player.setOnCompletionListener(mp -> {
            if (completeListener != null) {
                completeListener.run();
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (infoListener != null) {
                infoListener.onInfo(what, extra);
            }
            return true;
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (errorListener != null) {
                errorListener.onError(what, extra);
            }
            return true;
        });
    }

    public void play(String url) {
        try {
            // A second call to play on the same player fails here, because MediaPlayer accepts a
            // data source only in its idle state. That failure is reported as an IO error. The
            // library's player opens each new url afresh.
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (errorListener != null) {
                errorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    /** Whether the back icon shows in landscape. */
    public GiraffePlayer setShowNavIcon(boolean show) {
        showNavIcon = show;
        return this;
    }

    public GiraffePlayer onComplete(Runnable listener) {
        completeListener = listener;
        return this;
    }

    public GiraffePlayer onInfo(OnInfoListener listener) {
        infoListener = listener;
        return this;
    }

    public GiraffePlayer onError(OnErrorListener listener) {
        errorListener = listener;
        return this;
    }

    public void onPause() {
        playOnResume = player.isPlaying();
        if (playOnResume) {
            player.pause();
        }
    }

    public void onResume() {
        if (playOnResume) {
            player.start();
        }
    }

    public void onDestroy() {
        player.release();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        box.getLayoutParams().height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : portraitHeight;
        box.requestLayout();
        navIcon.setVisibility(landscape && showNavIcon ? View.VISIBLE : View.GONE);
    }

    /** Back in landscape returns to portrait and is consumed. */
    public boolean onBackPressed() {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }
}
