/*
 * Wraps one MoviePlayer, registered as its listener, and passes each player callback on to a
 * Listener together with the MovieItem of the latest loadMovie. loadMovie opens either an asset's
 * file descriptor or a byte range of an NPK file given by an entity's offset and size. When
 * opening fails, it reports an error at once instead of waiting for the player. videoExist is
 * cleared on each load and set from size callbacks. relayOnPause and relayOnResume carry the
 * playing state across an activity pause.
 */
package kr.co.sysavan.movieplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.SurfaceView;

import java.io.File;

import kr.co.sysavan.android_npk2.NPKHelper.NPKEntity;
import kr.co.sysavan.android_npk2.SSNPKHelper;
import kr.co.sysavan.movieplayer.MoviePlayer.PlayerInfo;

/**
 * Plays one movie at a time from the assets or from an entity of an NPK package on a MoviePlayer,
 * and reports to a Listener with the movie it plays.
 */
public class SSMoviePlayerHelper implements MoviePlayer.MoviePlayerListener {
	private static final String TAG = "SSMoviePlayerHelper";

	/**
	 * A movie source: a set assetPath takes precedence; otherwise npkFile, entity and key1 locate
	 * the movie inside a package.
	 */
	public static class MovieItem {
		String assetPath;
		File npkFile;
		String entity;
		String key1;

		public static MovieItem createFromAssetPath(String path) {
			MovieItem item = new MovieItem();
			item.assetPath = path;
			return item;
		}

		/**
		 * key1 is kept as text and parsed only at load time; a null or non-numeric value becomes
		 * key 0.
		 */
		public static MovieItem createFromNPKPath(File npkFile, String entity, String key1) {
			MovieItem item = new MovieItem();
			item.npkFile = npkFile;
			item.entity = entity;
			item.key1 = key1;
			return item;
		}
	}

	public interface Listener {
		void onPlayingComplete(SSMoviePlayerHelper helper, MovieItem source, PlayerInfo info);

		void onPlayingError(SSMoviePlayerHelper helper, MovieItem source, PlayerInfo info, int what, int extra);

		void onPlayingInfo(SSMoviePlayerHelper helper, MovieItem source, PlayerInfo info);

		void onPrepareComplete(SSMoviePlayerHelper helper, MovieItem source, PlayerInfo info, boolean videoExist);

		void onScreenShotReceived(SSMoviePlayerHelper helper, MovieItem source, byte[] data);

		void onVideoSizeInfo(SSMoviePlayerHelper helper, MovieItem source, int width, int height);
	}

	private final Context context;
	private final MoviePlayer player = new MoviePlayer();
	private Listener listener;
	/**
	 * The item of the latest loadMovie, handed to every Listener callback; release sets it to
	 * null, so later callbacks carry a null source.
	 */
	private MovieItem current;
	/**
	 * Set by relayOnPause and read by relayOnResume.
	 */
	private boolean playOnResume = false;
	private boolean videoExist = false;

	public SSMoviePlayerHelper(Context context) {
		// From construction on, every MoviePlayer callback lands in the overrides below.
		this.context = context;
		player.setOnSSMoviePlayerListener(this);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setSurfaceView(SurfaceView sv) {
		player.setSurfaceView(sv);
	}

	/**
	 * Opens the movie and seeks to startMills once it is prepared; a movie that can't be opened is
	 * reported as an error.
	 */
	public void loadMovie(MovieItem item, int startMills) {
		current = item;
		videoExist = false;
		// Stays 0 when opening throws, when the entity is not found, or when prepare returns 0;
		// all three cases end in the same error report.
		int hashId = 0;
		try {
			if (item.assetPath != null) {
				hashId = player.prepare(context.getAssets().openFd(item.assetPath));
			} else {
				int key1 = 0;
				try {
					key1 = Integer.parseInt(item.key1);
				} catch (Exception e) {
					// no key
				}
				NPKEntity entity = SSNPKHelper.getEntity(item.npkFile.getAbsolutePath(), item.entity, key1, 0);
				if (entity != null) {
					// The whole package is opened read-only, and the AssetFileDescriptor limits
					// the player to the entity's bytes; for example, offset 4096 and size 1000
					// expose bytes 4096 to 5095.
					ParcelFileDescriptor pfd = ParcelFileDescriptor.open(item.npkFile, ParcelFileDescriptor.MODE_READ_ONLY);
					hashId = player.prepare(new AssetFileDescriptor(pfd, entity.getOffsetInPackage(), entity.getSize()));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		if (hashId == 0) {
			if (listener != null) {
				// Reported synchronously with what 1 and extra 0, and current is already set to
				// the failed item.
				listener.onPlayingError(this, item, player.getPlayerInfo(), 1, 0);
			}
			return;
		}
		// A start of 0 or less plays from the beginning without a seek.
		if (startMills > 0) {
			player.seekTo(startMills);
		}
	}

	public void play() {
		player.play();
	}

	public void pause() {
		player.pause();
	}

	public void seekTo(int mills) {
		player.seekTo(mills);
	}

	public void release() {
		player.reset();
		player.setSurfaceView(null);
		current = null;
	}

	public void relayOnPause() {
		PlayerInfo info = player.getPlayerInfo();
		// The state is sampled before pausing, so relayOnResume restarts playback only if it was
		// running.
		playOnResume = info != null && info.isPlaying;
		player.pause();
	}

	public void relayOnResume() {
		if (playOnResume) {
			player.play();
		}
	}

	@Override
	public void onPrepareComplete(MoviePlayer moviePlayer, PlayerInfo playerInfo) {
		if (listener != null) {
			listener.onPrepareComplete(this, current, playerInfo, videoExist);
		}
	}

	@Override
	public void onPlayingInfo(MoviePlayer moviePlayer, PlayerInfo playerInfo) {
		if (listener != null) {
			listener.onPlayingInfo(this, current, playerInfo);
		}
	}

	@Override
	public void onPlayingComplete(MoviePlayer moviePlayer, PlayerInfo playerInfo) {
		if (listener != null) {
			listener.onPlayingComplete(this, current, playerInfo);
		}
	}

	@Override
	public void onVideoSizeChanged(MoviePlayer moviePlayer, PlayerInfo playerInfo, int width, int height) {
		// A zero width or height, as with audio only, leaves videoExist false; onPrepareComplete
		// passes whatever value these callbacks have set by then.
		videoExist = width > 0 && height > 0;
		if (listener != null) {
			listener.onVideoSizeInfo(this, current, width, height);
		}
	}

	@Override
	public void onErrorMediaPlayer(MoviePlayer moviePlayer, PlayerInfo playerInfo, int what, int extra) {
		if (listener != null) {
			listener.onPlayingError(this, current, playerInfo, what, extra);
		}
	}
}
