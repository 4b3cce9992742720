/*
 * Static bridge between native callers and one SSMoviePlayerHelper: commands are posted to the
 * main looper, and the helper's callbacks are queued back to native notify methods through the
 * CommonGLQueueMessage. Call setPlaceHolder and setQueueMessage before startMoviePlayer, which
 * fills the placeholder with a VideoLayout and creates the helper. The main looper runs posts in
 * order, so load, play, pause and seek posted after the start find the helper ready; any that run
 * with no helper do nothing. endMoviePlayer releases it all, and the relay methods rebuild the
 * surface across pause and resume.
 */
package kr.co.sysavan.anicommon;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.lang.ref.WeakReference;

import kr.co.sysavan.movieplayer.MoviePlayer.PlayerInfo;
import kr.co.sysavan.movieplayer.SSMoviePlayerHelper;
import kr.co.sysavan.movieplayer.SSMoviePlayerHelper.MovieItem;
import kr.co.sysavan.movieplayer.VideoLayout;
import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.sspatcher.DebugLog;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MoviePlayerProxy {
	/**
	 * Non-null only between the runs of startMoviePlayer and endMoviePlayer on the main thread;
	 * every posted command checks it first.
	 */
	private static SSMoviePlayerHelper mMoviePlayerHelper = null;
	private static VideoLayout mVideoView = null;
	/**
	 * Held weakly so the proxy does not keep the host view group alive; a cleared reference makes
	 * start and resume skip building the view.
	 */
	private static WeakReference<ViewGroup> mPlaceHolder = new WeakReference<ViewGroup>(
			null);

	private static CommonGLQueueMessage mQueueMessage = null;
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Kept so start, resume and setViewMode can reapply it to each new VideoLayout.
	 */
	private static int mViewMode = 0;

	public static void endMoviePlayer() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mMoviePlayerHelper != null) {
					// Reverts the translucent format that startMoviePlayer sets.
					Cocos2dxGLSurfaceView.setFormatOpaque();
					mMoviePlayerHelper.release();
					mMoviePlayerHelper = null;
					ViewGroup vg = mPlaceHolder.get();
					if (vg != null) {
						vg.removeAllViews();
					}
				}
				// Cleared even with no helper, so a later setViewMode post finds no stale view.
				mVideoView = null;
			}
		});
	}

	public static void loadMovie(final String path) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mMoviePlayerHelper != null) {
					String filesPath = path;
					// The prefix is dropped before createFromAssetPath, e.g. "assets/intro.mp4"
					// loses its seven leading characters and becomes "intro.mp4".
					if (filesPath.startsWith("assets/")) {
						filesPath = filesPath.substring(7);
					}
					DebugLog.d("PlayMovie>> ", filesPath);
					mMoviePlayerHelper.loadMovie(
							SSMoviePlayerHelper.MovieItem
									.createFromAssetPath(filesPath), 0);
				}
			}
		});
	}

	public static void loadMovieNPK(final String npk_file,
			final String entity, final String key1) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mMoviePlayerHelper != null)
					mMoviePlayerHelper.loadMovie(
							SSMoviePlayerHelper.MovieItem.createFromNPKPath(
									new File(npk_file), entity, key1), 0);

			}
		});
	}

	static native void nativeNotifyOnMoviePlayerComplete();

	static native void nativeNotifyOnMoviePlayerError();

	static native void nativeNotifyOnPlayingInfo(boolean playing, int currTime,
			int totalTime);

	static native void nativeNotifyOnPrepareComplete(boolean playing,
			int currTime, int totalTime);

	static native void nativeNotifyOnScreenShotReceived(byte[] data);

	public static void pause() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				if (mMoviePlayerHelper != null)
					mMoviePlayerHelper.pause();
			}
		});
	}

	public static void play() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				if (mMoviePlayerHelper != null)
					mMoviePlayerHelper.play();
			}
		});
	}

	public static void relayOnPause() {
		// Runs on the caller's thread rather than being posted, so the helper gets the pause
		// immediately; does nothing before startMoviePlayer has run.
		if (mMoviePlayerHelper != null) {
			mMoviePlayerHelper.relayOnPause();
		}
	}
	
	/**
	 * The surface is rebuilt on resume. The old one is detached and the placeholder refilled with
	 * a new VideoLayout, then the stored view mode is reapplied. When the placeholder has gone,
	 * the surface is not rebuilt.
	 */
	public static void relayOnResume() {
		if (mMoviePlayerHelper != null) {
			ViewGroup vg = mPlaceHolder.get();
			if (vg != null) {
				Cocos2dxGLSurfaceView.setFormatTranslucent();
				// Detaching first keeps the helper off the surface that removeAllViews is about to
				// drop.
				mMoviePlayerHelper.setSurfaceView(null);
				vg.removeAllViews();
			
				mVideoView = new VideoLayout(vg.getContext());
				vg.addView(mVideoView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

				mMoviePlayerHelper.setSurfaceView(mVideoView.getSurfaceView());
				mVideoView.setViewMode(mViewMode);
			}

			// Runs even when the placeholder is gone, so the helper still receives the resume.
			mMoviePlayerHelper.relayOnResume();
		}
	}
	
	public static void seek(final int currTime) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				if (mMoviePlayerHelper != null)
					mMoviePlayerHelper.seekTo(currTime);
			}
		});
	}
	
	public static void setPlaceHolder(ViewGroup viewGroup) {
		if(viewGroup==null){
			DebugLog.d("PlayMovie>>", "viewGroup is null");
		}else{
			DebugLog.d("PlayMovie>>", viewGroup.toString());
		}

		// Only stored; startMoviePlayer and relayOnResume read it later, so it must be set before
		// either runs.
		mPlaceHolder = new WeakReference<ViewGroup>(viewGroup);
	}

	public static void setQueueMessage(CommonGLQueueMessage queue) {
		mQueueMessage = queue;
	}

	public static void setViewMode(int viewMode) {
		// Stored immediately so a player started later picks it up; the posted task reads the
		// field when it runs, so the latest mode wins.
		mViewMode = viewMode;

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mVideoView != null) {
					mVideoView.setViewMode(mViewMode);
				}
			}
		});
	}

	public static void startMoviePlayer() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// The GL view is made translucent before the video view is added, and
				// endMoviePlayer reverts it.
				Cocos2dxGLSurfaceView.setFormatTranslucent();
				ViewGroup vg = mPlaceHolder.get();
				if (vg != null) {
					// Clears whatever the placeholder held, including a view left by an earlier
					// start.
					vg.removeAllViews();
					mVideoView = new VideoLayout(vg.getContext());
					vg.addView(mVideoView, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					mVideoView.setViewMode(mViewMode);
					mMoviePlayerHelper = new SSMoviePlayerHelper(
							vg.getContext());

					mMoviePlayerHelper.setSurfaceView(mVideoView
							.getSurfaceView());

					mMoviePlayerHelper
							.setListener(new SSMoviePlayerHelper.Listener() {
								@Override
								public void onPlayingComplete(
										SSMoviePlayerHelper helper,
										MovieItem source, final PlayerInfo info) {
									// Each callback hands its native notification to mQueueMessage
									// instead of calling it on the callback's thread, so the queue
									// must be set before any callback fires.
									mQueueMessage.run(new Runnable() {

										@Override
										public void run() {
											nativeNotifyOnMoviePlayerComplete();
										}
									});
								}

								@Override
								public void onPlayingError(
										SSMoviePlayerHelper helper,
										MovieItem source, PlayerInfo info,
										int what, int extra) {

									mQueueMessage.run(new Runnable() {

										@Override
										public void run() {
											nativeNotifyOnMoviePlayerError();
										}
									});
								}

								@Override
								public void onPlayingInfo(
										SSMoviePlayerHelper helper,
										MovieItem source, final PlayerInfo info) {
									mQueueMessage.run(new Runnable() {

										@Override
										public void run() {
											nativeNotifyOnPlayingInfo(
													info.isPlaying,
													info.curreentPositionMills,
													info.totalDurationMills);
										}
									});

								}

								@Override
								public void onPrepareComplete(
										SSMoviePlayerHelper helper,
										MovieItem source, final PlayerInfo info,
										final boolean videoExist) {

									mQueueMessage.run(new Runnable() {

										@Override
										public void run() {
											// The native method's first parameter, named playing,
											// receives videoExist here.
											nativeNotifyOnPrepareComplete(
													videoExist,
													info.curreentPositionMills,
													info.totalDurationMills);
										}
									});
								}

								@Override
								public void onScreenShotReceived(
										SSMoviePlayerHelper helper,
										MovieItem source, final byte[] data) {

									mQueueMessage.run(new Runnable() {

										@Override
										public void run() {
											nativeNotifyOnScreenShotReceived(data);
										}
									});
								}

								@Override
								public void onVideoSizeInfo(
										SSMoviePlayerHelper helper,
										MovieItem source, int width, int height) {
									// Applied directly rather than queued, since it only updates
									// the Java view; skipped after endMoviePlayer clears the view.
									if (mVideoView != null) {
										mVideoView.setVideoSize(width, height);
									}
								}

							});
				}
			}
		});
	}
}
