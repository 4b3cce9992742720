/*
 * Plays a video into a SurfaceView with MediaPlayer, from a raw resource, an asset descriptor, a
 * file descriptor or a path. Each play overload first waits for the surface: while surfaceCreated
 * has not fired, it reposts itself every 50 ms. Then playInternal releases any previous player,
 * creates a new one bound to the surface holder, installs wrapper listeners that forward to the
 * caller's listeners, and starts a position poll. The overload sets the data source and prepares
 * synchronously. Playback starts in the video-size callback, and the poll reports the first frame
 * through OnRenderStartAtFirst once the position passes 0.
 */
package kr.co.sysavan.ssgamelib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

//-----------------------------------------------------------------------------
//
//
//	public class
//
//
//-----------------------------------------------------------------------------
public class SSMoviePlayer implements SurfaceHolder.Callback {

	//-------------------------------------------------------------------------
    //
    //
    //	private member class
    //
    //
	//-------------------------------------------------------------------------
    private Context mContext = null;
    private MediaPlayer mMediaPlayer = null;
    private SurfaceView mSv = null;
    private SurfaceHolder mSh = null;
    /**
     * Set and cleared by the SurfaceHolder callbacks. Every play overload defers while it is
     * false.
     */
    private Boolean mIsSurfaceCreated = false;
    /**
     * Used only to retry play while the surface is not ready. It is bound to the looper of the
     * thread that constructed this object.
     */
    Handler mPlayHandler = new Handler();
    
    private OnCompletionListener mOnCompletionListener = null;
    private OnPreparedListener mOnPreparedListener = null;
    private OnBufferingUpdateListener mOnBufferingUpdateListener = null;
    private OnErrorListener mOnErrorListener = null;
    /**
     * The caller's listeners live in fields, and the wrappers in playInternal read them at
     * callback time, so they can be set before or after play.
     */
    private OnRenderStartAtFirst mOnRenderStartAtFirst = null;
    
    
	//-------------------------------------------------------------------------
    //
    //
    //	private member.
    //
    //
	//-------------------------------------------------------------------------
    private Handler mHandler = null;
    /**
     * Polls the playback position every 100 ms and fires onRenderStartFromFirst once the position
     * goes past 0, then stops. It also stops when the player is null, and it is removed on
     * completion and on error.
     */
    private Runnable mCheckerRenderStart = new Runnable() {
		public void run() {
			if (mMediaPlayer != null) {
				int currentpo = mMediaPlayer.getCurrentPosition();
				if (currentpo > 0) {
					if (mOnRenderStartAtFirst != null) {
						mOnRenderStartAtFirst.onRenderStartFromFirst();
					}
				} else {
					mHandler.postDelayed(mCheckerRenderStart, 100);
				}
			}
		}
	};
    
    
	//-------------------------------------------------------------------------
    //
    //
    //	public event handler
    //
    //
	//-------------------------------------------------------------------------
	public interface OnRenderStartAtFirst {
		public void onRenderStartFromFirst();
	}	
	
	
    
	//-------------------------------------------------------------------------
    //
    //
    //	private override 
    //
    //
	//-------------------------------------------------------------------------
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		mIsSurfaceCreated = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		mIsSurfaceCreated = false;
	}
	
    
	//-------------------------------------------------------------------------
    //
    //
    //	public constructor/destructor
    //
    //
	//-------------------------------------------------------------------------
	public SSMoviePlayer(Context context, SurfaceView sv) {
        mContext = context;
        mSv = sv;
        mSh = mSv.getHolder();
        mSh.addCallback(this);
        // Older platform versions need push buffers for MediaPlayer video output. Newer ones set
        // this automatically and ignore the call.
        mSh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mHandler = new Handler();
    }
	
	
	
	
	//-------------------------------------------------------------------------
    //
    //
    //	private processing
    //
    //
	//-------------------------------------------------------------------------
	private void playInternal() {
        
        // Stops and frees the previous player, so only one MediaPlayer exists at a time.
        if (mMediaPlayer != null)
            release();
            
        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setDisplay(mSh);

        // Removing before posting keeps a single poll chain running, even when play is called
        // again.
        mHandler.removeCallbacks(mCheckerRenderStart);
        mHandler.post(mCheckerRenderStart);
        
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
            	if (mOnPreparedListener != null)
            	mOnPreparedListener.onPrepared(player);
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mOnBufferingUpdateListener != null)
					mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
			}
		});
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
	        	mHandler.removeCallbacks(mCheckerRenderStart);
	        	
				if (mOnCompletionListener != null)
					mOnCompletionListener.onCompletion(mp);
			}
		});
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				// Playback starts here, once the video size is known after prepare, rather than in
				// play itself.
				mMediaPlayer.start();
			}
		});
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
	        	mHandler.removeCallbacks(mCheckerRenderStart);
				
				if (mOnErrorListener != null) 
					mOnErrorListener.onError(mp, what, extra);
				
				// Returning false makes MediaPlayer call the completion listener as well, so
				// mOnCompletionListener also fires after an error.
				return false;
			}
		});
	}

	
	
	//-------------------------------------------------------------------------
	//
	//
	//	public setter/getter
	//
	//
	//-------------------------------------------------------------------------
	public MediaPlayer getMediaPlayer() {
		// Null before the first successful play and after release.
		return mMediaPlayer;
	}
	
	
	
	//-------------------------------------------------------------------------
	//
	//
	//	public event handler
	//
	//
	//-------------------------------------------------------------------------
	public void setOnBufferingUpdateListener(
			OnBufferingUpdateListener onBufferingUpdateListener) {
		mOnBufferingUpdateListener = onBufferingUpdateListener;
	}

	public void setOnCompletionListener(
			OnCompletionListener onCompletionListener) {
		mOnCompletionListener = onCompletionListener;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		mOnErrorListener = onErrorListener;
	}

	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		mOnPreparedListener = onPreparedListener;
	}

	public void setOnRenderStartAtFirst(
			OnRenderStartAtFirst onRenderStartAtFirst) {
		mOnRenderStartAtFirst = onRenderStartAtFirst;
	}

	
	
	//-------------------------------------------------------------------------
	//
	//
	//	public method
	//
	//
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	//	Pause
	//	[in]
	//		void
	//	[out]
	//		void
	//	[ret]
	//		true if playback was paused
	//-------------------------------------------------------------------------
	public Boolean pause() {
		// Returns false when there is no player or it is not playing.
		if (mMediaPlayer == null || !mMediaPlayer.isPlaying())
			return false;
		mMediaPlayer.pause();
		return true;
	}

	
	
	//-------------------------------------------------------------------------
	//	Play
	//	[in]
	//		res_id : resource id
	//	[out]
	//		void
	//	[ret]
	//		false if the surface is not ready yet (retried later) or loading failed
	//-------------------------------------------------------------------------
	public Boolean play(final int res_id) {

		// False here means deferred, not failed: the call is repeated every 50 ms on mPlayHandler
		// until the surface exists. Calling it again before that queues another retry chain.
		if (mIsSurfaceCreated == false) {
			mPlayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					play(res_id);
				}
			}, 50);

			return false;
		}

		playInternal();

		try {
			AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(res_id);
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			// prepare blocks until the source is ready, and the size callback then starts
			// playback.
			mMediaPlayer.prepare();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	
	//-------------------------------------------------------------------------
	//	Play
	//	[in]
	//		data_source : data source
	//	[out]
	//		void
	//	[ret]
	//		false if the surface is not ready yet (retried later) or loading failed
	//-------------------------------------------------------------------------
	public Boolean play(final AssetFileDescriptor data_source) {

		if (mIsSurfaceCreated == false) {
			mPlayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					play(data_source);
				}
			}, 50);

			return false;
		}

		playInternal();

		try {
			// The caller keeps ownership of data_source, which is not closed here, unlike the
			// descriptor opened in play(int).
			mMediaPlayer.setDataSource(data_source.getFileDescriptor(), data_source.getStartOffset(), data_source.getLength());
			mMediaPlayer.prepare();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}	
	
	
	//-------------------------------------------------------------------------
	//	Play
	//	[in]
	//		fd : data source
	//	[out]
	//		void
	//	[ret]
	//		false if the surface is not ready yet (retried later) or loading failed
	//-------------------------------------------------------------------------
	public Boolean play(final FileDescriptor fd) {

		if (mIsSurfaceCreated == false) {
			mPlayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					play(fd);
				}
			}, 50);

			return false;
		}

		playInternal();

		try {
			mMediaPlayer.setDataSource(fd);
			mMediaPlayer.prepare();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	
	//-------------------------------------------------------------------------
	//	Play
	//	[in]
	//		path : video source file path
	//	[out]
	//		void
	//	[ret]
	//		false if the surface is not ready yet (retried later) or loading failed
	//-------------------------------------------------------------------------
	public Boolean play(final String path) {

		if (mIsSurfaceCreated == false) {
			mPlayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					play(path);
				}
			}, 50);

			return false;
		}

		playInternal();

		try {
			mMediaPlayer.setDataSource(path);
				
			mMediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	
	//-------------------------------------------------------------------------
	//	Release
	//	[in]
	//		void
	//	[out]
	//		void
	//	[ret]
	//		void
	//-------------------------------------------------------------------------
	public void release() {
		if (mMediaPlayer != null) {
			// Volume goes to zero before stopping. Nulling the field makes pause and resume return
			// false and makes a pending render poll stop.
			mMediaPlayer.setVolume(0, 0);
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	
	//-------------------------------------------------------------------------
	//	Resume
	//	[in]
	//		void
	//	[out]
	//		void
	//	[ret]
	//		true if playback was resumed
	//-------------------------------------------------------------------------
	public Boolean resume() {
		// Returns false when there is no player or it is already playing.
		if (mMediaPlayer == null || mMediaPlayer.isPlaying())
			return false;
		mMediaPlayer.start();
		return true;
	}

} // public class SSMoviePlayer implements SurfaceHolder.Callback
