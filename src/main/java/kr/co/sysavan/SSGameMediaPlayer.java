package kr.co.sysavan;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.ssgamelib.SSMoviePlayer;

/**
 * 동영상을 재생하고 관리하는 기능을 처리하는 부분 (해당 동영상은 부모 레이아웃에 자동 생성되는 서페이스뷰에 의해 처리된다.)
 * 사용법은 Set, 명령어 실행, 종료 해제의 순서로 실행하면 된다.
 * 
 * @class SSGameMediaPlayer
 */
public class SSGameMediaPlayer {
	
	// 부모 객체 보관용
	static View mLayoutParent = null;
	static Activity mActivity = null;
	
	// 미디어 플레이어 객체
	static SSMoviePlayer mMoviePlayer = null;
	// 영상이 뿌려질 서페이스뷰 객체
	static SurfaceView mSvMovie = null;
	
	// 백그라운드 모드 여부 (initPlayer에서 설정)
	static boolean mBGMode = false;
	
	// 큐메시지의 배출을 요청할 메시지 큐
	// 핸들러를 통하도록 책임을 위임한다.
	static CommonGLQueueMessage mQueueMessage;
	public interface SSMediaPlayerQueueMessage extends CommonGLQueueMessage
	{
	}
	
	// 에셋에서 데이터를 끌고 왔는지 체크하는 플래그
	static boolean mFromAsset = false;
	// 파일 디스크립터 플레이어를 위한 변수
	static AssetFileDescriptor mAfd = null;
	// 플레이어에서 플레이 하려는 URL
	static String mUrl = "";
	
	// 플레이어 액션
	enum PlayerCommand
	{
		InitPlayer,		// 플레이어 생성
		PlayMovie,		// 동영상 재생
		ReleasePlayer,	// 플레이어 해제
	}
	enum PlayStateEvent
	{
		EventStatePlay		,	// 동영상 플레이가 가능한 상태일 때
		EventStatePause	,		// 일시 정지 상태가 되었을 때
		EventStateResume	,	// 플레이 상태에서 일시정지를 풀었을 때 넘어오는 상태코드
		EventStateStop		,	// 동영상이 끝까지 재생이 완료 되었다는 이벤트가 호출될 때
	}
	
	// Main Handler : 메시지 큐에 쌓인 메시지를 실행
	static Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// msg.what indexes PlayerCommand.values(), so message codes must match enum
			// declaration order.
			PlayerCommand cmd = PlayerCommand.values()[msg.what];
			
			switch(cmd)
			{
				case InitPlayer:		initPlayerInternal();		break;
				case PlayMovie:			playMovieInternal();		break;
				case ReleasePlayer:		releasePlayerInternal();	break;
			}
		}
	};
	
	public static void setLayoutParent(View layout)
	{
		mLayoutParent = layout;
	}
	
	public static void setActivity(Activity act)
	{
		mActivity = act;
	}
	
	public static void setQueueMessage(CommonGLQueueMessage queue)
	{
		mQueueMessage = queue;
	}
	
	/**
	 * 플레이어 초기화를 요청하는 함수
	 * 실제 작업 처리는 핸들러에서 initPlayerInternal로 실행한다.
	 */
	public static void initPlayer(boolean isBGMode)
	{
		// 파라미터 미설정 시 초기화 불가
		if(mLayoutParent == null) return;
		if(mActivity == null) return;
		
		// mBGMode is stored, but player creation does not read it.
		mBGMode = isBGMode;
		mHandler.sendEmptyMessage(PlayerCommand.InitPlayer.ordinal());
	}
	
	/**
	 * 실제 수행하는 플레이어 생성부분으로 기존 플레이어가 존재하면 먼저 해제한다.
	 */
	public static void initPlayerInternal()
	{
		// 동영상 관련 부분의 정보를 먼저 해제시킨다.
		releasePlayerInternal();
		
		// The parent must actually be a FrameLayout, otherwise this cast throws.
		FrameLayout layout = ((FrameLayout)mLayoutParent);
		
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT);
		
		
        mSvMovie = new SurfaceView(mActivity);
        mSvMovie.setLayoutParams(params);
        layout.addView(mSvMovie);
        
        // 동영상을 재생하기 위한 플레이어 생성.
        mMoviePlayer = new SSMoviePlayer(mActivity, mSvMovie);
	}
	
	/**
	 * 동영상 재생관련 콜백을 날림
	 * @param nState : 1: Play, 2: Pause, 3: Resume, 4: Stop(영상 재생 완료)
	 */
	public static native void onSSGameMediaPlayerPlayState(int nState);
	
	/**
	 * 동영상을 재생하기 위한 부분
	 * 
	 * @param url : 웹 주소에 대한 접근 소스 부분, or 에셋 파일 이름
	 * @param fromAsset : 에셋의 비디오를 엑세스 하는 부분인지, 웹에서 데이터를 가져오는 부분인지 구별한다.
	 */
	public static void playMovie(String url, boolean fromAsset)
	{
		// 전역변수에 필요한 데이터 보관
		mUrl = url;
		mFromAsset = fromAsset;
		
		mHandler.sendEmptyMessage(PlayerCommand.PlayMovie.ordinal());
	}
	
	/**
	 * 실제 동영상 정보를 처리하기 위한 부분
	 * 실제 작업 처리는 핸들러에서 실행한다.
	 */
	public static void playMovieInternal()
	{
		// mUrl and mFromAsset are read when the message is handled, so a second playMovie call
		// before then overrides the first.
		if(mFromAsset)
		{
			try {
				mAfd = mActivity.getResources().getAssets().openFd(mUrl);
				mMoviePlayer.play(mAfd);
				mMoviePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
				{
	                @Override
	                public void onPrepared(MediaPlayer mp) 
	                {
	                    mQueueMessage.run(new Runnable() {
	    						@Override
	    						public void run() {
	    							// The native state is ordinal plus 1, so EventStatePlay is 1
	    							// and EventStateStop is 4, as documented on the native method.
	    							onSSGameMediaPlayerPlayState(1 + PlayStateEvent.EventStatePlay.ordinal());
	    						}
	                    });
	                }
	            });
			} catch (Exception e)
			{	
			}
		}
		else
		{
			// This assumes initPlayer has already run. Otherwise mMoviePlayer is null and this
			// throws, unlike the asset branch, which catches it.
			mMoviePlayer.play(mUrl);
			// A buffering update reports Play on every progress callback, so native code can
			// receive state 1 many times.
			mMoviePlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				public void onBufferingUpdate(MediaPlayer player, int percent) {
					mQueueMessage.run(new Runnable() {
						@Override
						public void run() {
							onSSGameMediaPlayerPlayState(1 + PlayStateEvent.EventStatePlay.ordinal());
						}
                    });
				}});
		}
		
		// 미디어 플레이어를 통해 동영상 끝에 왔을때 날라오는 콜백이다.
		if (mMoviePlayer != null)
		{
			mMoviePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					mQueueMessage.run(new Runnable() {
						@Override
						public void run() {
							onSSGameMediaPlayerPlayState(1 + PlayStateEvent.EventStateStop.ordinal());
						}
	                });
				}});
		}
	}
	
	/**
	 * 동영상 정보의 해제를 요청하는 부분
	 * 
	 */
	public static void releasePlayer()
	{
		mHandler.sendEmptyMessage(PlayerCommand.ReleasePlayer.ordinal());
	}
	
	/**
	 * 동영상 정보를 해제하기 위한 부분
	 * 
	 */
	public static void releasePlayerInternal()
	{
		// 파일 디스크립터를 먼저 종료한다.
		if(mAfd != null)
		{
			try
			{
				mAfd.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			mAfd = null;
		}
		
		// 서페이스뷰를 부모 레이아웃에서 제거함
		if(mSvMovie != null)
		{
			FrameLayout layout = ((FrameLayout)mLayoutParent);
			layout.removeView(mSvMovie);
			
			mSvMovie = null;
		}
		
		// 미디어 플레이어 해제
		if(mMoviePlayer != null)
		{
			mMoviePlayer.release();
			mMoviePlayer = null;
		}
	}
}
