/*
 * Drives one Android MediaPlayer at a time into a SurfaceView and reports progress to a single
 * listener. Each prepare overload releases any previous player, creates a new one and returns its
 * hash as a play id. Preparation starts only once a player exists and the surface is valid, so
 * startPreparing is tried from prepare and again from surfaceCreated. Calls to play, pause and
 * seekTo made before preparation ends are queued and replayed in order on the main thread after
 * onPrepared. Callbacks compare the reporting player with the current one so that events from a
 * replaced player are dropped.
 */
package kr.co.sysavan.movieplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MoviePlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    private static final String TAG = "SSMoviePlayer";

    /**
     * Releases the native player if the object is collected without reset having been called.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        releaseMediaPlayer();
    }

    /**
     * Every call receives the same PlayerInfo instance until the next prepare or release replaces
     * it.
     */
    public static interface MoviePlayerListener {
        void onPrepareComplete(MoviePlayer moviePlayer, PlayerInfo playerInfo);
        void onPlayingInfo(MoviePlayer moviePlayer, PlayerInfo playerInfo);
        void onPlayingComplete(MoviePlayer moviePlayer, PlayerInfo playerInfo);
        void onVideoSizeChanged(MoviePlayer moviePlayer, PlayerInfo playerInfo, int width, int height);
        void onErrorMediaPlayer(MoviePlayer moviePlayer, PlayerInfo playerInfo, int what, int extra);
    }

    /**
     * Shared by all instances and bound to the main looper, so each posted runnable runs on the UI
     * thread; the first constructor call creates it.
     */
    private static Handler mainHandler = null;
    /**
     * Volatile because MediaPlayer callback threads and the main thread both read it; callbacks
     * compare against this reference to drop events from a player that has been replaced.
     */
    private volatile MediaPlayer mediaPlayer = null;
    private SurfaceView surfaceView = null;
    /**
     * surfaceValid gates preparation, preparing keeps prepareAsync to one call per player,
     * prepared decides whether commands run now or are queued, and renderStarted records the first
     * drawn frame for the stall check in play.
     */
    private volatile boolean surfaceValid = false;
    private volatile boolean preparing = false;
    private volatile boolean prepared = false;
    private volatile boolean renderStarted = false;
    /**
     * Commands issued before preparation; drained after onPrepared and cleared on release.
     */
    private ArrayList<Runnable> pendingActions = new ArrayList<Runnable>();
    private PlayerInfo playerInfo;
    /**
     * playHashId is the creating player's hash code, the same value prepare returns; positions are
     * in milliseconds as MediaPlayer reports them.
     */
    public static class PlayerInfo {
        public int playHashId = 0;
        public int curreentPositionMills = 0;
        public int totalDurationMills = 0;
        public boolean isPlaying = false;
    }

    private MoviePlayerListener listener = null;
    /**
     * A cancelled Timer cannot be scheduled again, so play builds a new one each time, while pause
     * and release cancel it and set it to null.
     */
    private Timer progressTimer = new Timer();

    public MoviePlayer() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Copies position, duration and playing state from the current player; isPlaying throws
     * IllegalStateException in some player states, which is logged and leaves the previous flag.
     */
    private void refreshPlayerInfo() {
        if (playerInfo == null || mediaPlayer == null)
            return;

        playerInfo.curreentPositionMills = mediaPlayer.getCurrentPosition();
        playerInfo.totalDurationMills = mediaPlayer.getDuration();
        try {
            playerInfo.isPlaying = mediaPlayer.isPlaying();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    private void notifyPlayingInfo() {
        refreshPlayerInfo();
        if (listener == null || playerInfo == null)
            return;

        listener.onPlayingInfo(this, playerInfo);
    }

    /**
     * Cancels progress updates, stops and releases the current player, and resets every
     * per-playback flag so the next prepare starts clean; queued commands meant for the old player
     * are dropped. stop throws IllegalStateException when the player was never started or
     * prepared, which is logged and ignored.
     */
    private void releaseMediaPlayer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = null;

        if (mediaPlayer != null) {
            Log.i(TAG, String.format(Locale.US, "removeMediaPlayer() hash: %d", mediaPlayer.hashCode()));
            mediaPlayer.setVolume(0, 0);
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "", e);
            }
            mediaPlayer.release();
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer = null;
        }
        playerInfo = null;
        pendingActions.clear();
        preparing = false;
        prepared = false;
        renderStarted = false;
    }

    /**
     * Releases the previous player first, so each MoviePlayer holds at most one; registers this
     * object for every callback and returns the new hash as the play id.
     */
    private int createMediaPlayer() {
        releaseMediaPlayer();

        mediaPlayer = new MediaPlayer();
        playerInfo = new PlayerInfo();
        playerInfo.playHashId = mediaPlayer.hashCode();

        Log.i(TAG, String.format(Locale.US, "createMediaPlayer hash : %d", mediaPlayer.hashCode()));

        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);

        return playerInfo.playHashId;
    }

    /**
     * The display is attached on each call, but the preparing flag, reset only by
     * releaseMediaPlayer, allows one prepareAsync per player. Because prepare and surfaceCreated
     * both call this, preparation begins at whichever of the two comes last.
     */
    private void startPreparing() {
        if (mediaPlayer != null && surfaceValid) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
            if (!preparing) {
                preparing = true;
                mediaPlayer.prepareAsync();
            }
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
    public PlayerInfo getPlayerInfo() {return playerInfo;}

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp == mediaPlayer) {
        }
    }

    /**
     * The listener is called on the callback's own thread, not posted; the stall check in play
     * also calls this directly.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(TAG, String.format(Locale.US, "onCompletion() hash: %d", mp.hashCode()));
        if (mp == mediaPlayer) {
            refreshPlayerInfo();
            if (listener != null) {
                listener.onPlayingComplete(this, playerInfo);
            }
        }
    }

    /**
     * Error code -38 is only logged. Otherwise the listener call is posted to the main thread and
     * re-checks the player there, since a new prepare may have replaced it in the meantime.
     * Returning true marks the error as handled, so MediaPlayer does not follow it with
     * onCompletion.
     */
    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        Log.e(TAG, String.format(Locale.US, "onError(%d,%d)", what, extra));
        if (mp == mediaPlayer && what != -38) {
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mp == mediaPlayer) {
                            listener.onErrorMediaPlayer(MoviePlayer.this, playerInfo, what, extra);
                        }
                    }
                });
            }
        }
        return true;
    }

    /**
     * For the model prefix and what/extra pair tested, playback is paused and the listener gets
     * that same pair through onErrorMediaPlayer on the main thread. Returning false leaves the
     * info unhandled.
     */
    @Override
    public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
        Log.i(TAG, String.format(Locale.US, "onInfo(%d,%d)", what, extra));
        if (Build.MODEL.startsWith("LG") && what == 1 && extra == 9210) // on LG models this info is reported as an error
        {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    pause();
                    if (listener != null) {
                        listener.onErrorMediaPlayer(MoviePlayer.this, playerInfo, 1, 9210);
                    }
                }
            });
        }

        // Records that a frame was actually drawn, which the four-second stall check in play
        // reads.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && mp == mediaPlayer) {
            renderStarted = true;
        }
        return false;
    }

    /**
     * The work moves to the main thread and re-checks the player, so a player replaced before the
     * post runs is ignored. prepared is set before the queue is replayed so that replayed play,
     * pause and seekTo run at once instead of queueing again. The queue is copied and cleared
     * first so the loop never walks the list that those actions use.
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        Log.i(TAG, String.format("onPrepared()"));
        if (mp == mediaPlayer) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mp == mediaPlayer) {
                        prepared = true;
                        refreshPlayerInfo();
                        if (listener != null && playerInfo != null) {
                            listener.onPrepareComplete(MoviePlayer.this, playerInfo);
                        }

                        ArrayList<Runnable> actions = new ArrayList<Runnable>(pendingActions);
                        pendingActions.clear();
                        for (Runnable curr : actions) {
                            curr.run();
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts an update so the listener sees the new position right after a seek; notifyPlayingInfo
     * reads whichever player is current.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.i(TAG, "onSeekComplete " + mp.hashCode() + " " + mp.getCurrentPosition());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyPlayingInfo();
            }
        });
    }

    /**
     * Forwarded on the callback's own thread, only for the current player.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.d(TAG, String.format(Locale.US, "onVideoSizeChanged(%d,%d)", width, height));

        if (mp == mediaPlayer) {
            if (listener != null) {
                listener.onVideoSizeChanged(this, playerInfo, width, height);
            }
        }
    }

    /**
     * Queued until prepared. Once prepared it pauses only a playing player, stops the progress
     * timer in that case, and sends one playing-info update either way.
     */
    public void pause() {
        if (prepared) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.pause();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }

                if (progressTimer != null) {
                    progressTimer.cancel();
                }
                progressTimer = null;
            }

            notifyPlayingInfo();
        }
        else {
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    pause();
                }
            });
        }
    }

    /**
     * Queued until prepared. Otherwise it starts the player if it is not already playing, sends an
     * update at once, and replaces the progress timer with one that posts an update to the main
     * thread every 500 ms after a first 500 ms delay.
     */
    public void play() {
        if (prepared) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.start();
                }
                catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }

            notifyPlayingInfo();

            if (progressTimer != null) {
                progressTimer.cancel();
            }
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyPlayingInfo();
                        }
                    });
                }
            }, 500, 500);

            // Stall check: 4000 ms after play, if the same player is playing, is less than 700 ms
            // in and has not reported rendering start, playback counts as stuck, so it is paused
            // and completion is reported. The captured reference turns the check into a no-op once
            // another prepare or reset has replaced the player.
            final MediaPlayer player = mediaPlayer;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (player != mediaPlayer)
                        return;

                    if (player.isPlaying() && player.getCurrentPosition() < 700 && !renderStarted) {
                        Log.e(TAG, "MediaPlayer Bug!!! Skip Movie");
                        try {
                            pause();
                            onCompletion(player);
                        }
                        catch (Exception e) {
                            Log.e(TAG, "", e);
                        }
                    }
                }
            }, 4000);
        }
        else {
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            });
        }
    }

    /**
     * Each prepare overload returns the new play id, or 0 when setting the data source throws; in
     * that case the new player stays current but unprepared. Preparation may still wait for a
     * valid surface.
     */
    public int prepare(Context context, int rawId) {
        int playHashId = createMediaPlayer();

        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(rawId);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            startPreparing();
        } catch (Exception e) {
            e.printStackTrace();
            playHashId = 0;
        }

        return playHashId;
    }

    /**
     * The descriptor's offset and length are passed on, so a slice of a larger file plays; the
     * descriptor is not closed here.
     */
    public int prepare(AssetFileDescriptor afd) {
        int playHashId = createMediaPlayer();

        try {
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength());
            startPreparing();
        } catch (Exception e) {
            e.printStackTrace();
            playHashId = 0;
        }

        return playHashId;
    }

    /**
     * The string goes to setDataSource unchanged.
     */
    public int prepare(String filePath) {
        int playHashId = createMediaPlayer();

        try {
            mediaPlayer.setDataSource(filePath);
            startPreparing();
        } catch (Exception e) {
            e.printStackTrace();
            playHashId = 0;
        }

        return playHashId;
    }

    /**
     * Same as the full release; the instance can be used again by calling prepare.
     */
    public void reset() {
        releaseMediaPlayer();
    }

    /**
     * Position is in milliseconds and is queued until prepared, like play and pause;
     * onSeekComplete later reports the new position.
     */
    public void seekTo(final int position) {
        if (prepared) {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.seekTo(position);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
        }
        else {
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    seekTo(position);
                }
            });
        }
    }

    public void setOnSSMoviePlayerListener(MoviePlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Detaches from the previous holder, then attaches to the new one and reads its current
     * validity, because a callback added to an existing surface does not get surfaceCreated. It
     * does not start preparation itself. Passing null leaves no surface, so preparation waits.
     * Below API 11 the holder is set to push buffers for video output.
     */
    public void setSurfaceView(SurfaceView sv) {
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
            surfaceView = null;
        }

        surfaceValid = false;
        surfaceView = sv;
        if (surfaceView != null) {
            SurfaceHolder holder = surfaceView.getHolder();
            holder.addCallback(this);
            if (Build.VERSION.SDK_INT < 11) {
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            Surface surface = holder.getSurface();
            surfaceValid = surface != null && surface.isValid();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.i(TAG, String.format(Locale.US, "surfaceChanged(%d,%d,%d)", format, width, height));
    }

    /**
     * A null surface is logged and ignored. An accepted surface is marked valid and startPreparing
     * is posted, so a player prepared before the surface existed starts preparing now.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated()");
        Surface surface = holder.getSurface();
        if (surface == null) {
            Log.e(TAG, "surfaceCreated() - holder.getSurface() returned null.");
            return;
        }
        boolean needSurfaceValidationWorkaround = Build.VERSION.SDK_INT < 14;
        boolean invalidSurface = !surface.isValid();
        Log.i(TAG, "surfaceCreated() - invalidSurface = " + invalidSurface);
        if (invalidSurface && !needSurfaceValidationWorkaround) {
            // Older platforms skip the validity check; newer ones do not prepare on an invalid surface.
            return;
        } else {
            surfaceValid = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPreparing();
                }
            });
        }
    }

    /**
     * Only clears the flag; a player that is already preparing or playing is left alone, and a
     * later prepare waits for the next surfaceCreated.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestoryed()");
        surfaceValid = false;
    }
}
