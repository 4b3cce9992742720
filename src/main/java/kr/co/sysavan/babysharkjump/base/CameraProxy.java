package kr.co.sysavan.babysharkjump.base;

import android.content.Context;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 카메라를 이용한 사진 촬영
 */
public class CameraProxy
{
    static final String TAG = "CameraProxy";


    /**
     * State codes pushed to C++ through notifyState; the native side must use the same numbers.
     */
    static final int STATE_PREVIEW = 1;
    static final int STATE_CAPTURING = 2;
    static final int STATE_CAPTURED = 3;
    static final int STATE_ERROR = 4;
    static final int STATE_RELEASED = 5;

    /**
     * Result codes passed to C++; registerToPhotoAlbum only ever sends RESULT_OK or RESULT_FAILED.
     */
    static final int RESULT_OK = 0;
    static final int RESULT_PENDING = 1;
    static final int RESULT_FAILED = 2;

    static RectF previewRect;
    private static CameraHelper camera = null;		// 촬영에 사용되는 카메라

    private static WeakReference< ViewGroup > placeHolderRef = new WeakReference< ViewGroup >( null );	// 카메라 촬영화면이 들어갈 위치로 카메라는 PlaceHolder 크기에 맞춰짐.
    private static CommonGLQueueMessage queueMessage = null;											// GL Thread를 통해 Main Thread 간에 데이터를 교환하는데 이용됨.
    static Handler mainHandler = new Handler( Looper.getMainLooper() );									// Android Main Thread 간의 메시지 교환을 위한 핸들러. 카메라는 GL Thread에서 Main Thread로 제어 동기화를 해야되서

    static Context appContext = null;

    static boolean mirror = false;

    /**
     * @brief C++ 측으로 카메라 상태를 알려줌.
     */
    static void notifyState( final int state )
    {
    	// Runs on the GL thread via queueMessage, so setQueueMessage must be called before any
    	// state is reported.
    	CameraProxy.queueMessage.run( new Runnable() {
			@Override
			public void run() 
			{
				nativeNotifyOnCameraProxyState( state );
			}
    	});
    }
 
    public static void capture ( final String path )
	{
    	if ( camera != null )
    	{
    		// Camera control runs on the main thread; camera is read again there, since it may
    		// have been released by the time the post runs.
    		mainHandler.post( new Runnable() {

				@Override
				public void run() {
					if ( camera != null )
						camera.capture( path );
				}
			});
    	}
	}
	
    /**
     * @brief 카메라 정지 및 해제.
     */
	public static void endCamera()
	{
		// setFormatOpaque runs even when no camera exists, so calling endCamera twice is harmless.
		mainHandler.post ( new Runnable() {
            @Override
            public void run() {
                Cocos2dxGLSurfaceView.setFormatOpaque();

                if ( camera != null ) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;

                    // The preview view lives inside the place holder; clearing it detaches the
                    // preview after release.
                    ViewGroup placeHolder = (ViewGroup) placeHolderRef.get();
                    if (placeHolder != null) {
                        placeHolder.removeAllViews();
                    }
                }
			}
		});
	}	
	
	/**
	 * @brief 파일을 쓸 수 있는 디렉토리 정보 가져오기 
	 */
	public static String getWritablePath()
	{
		// Photos go to the shared public DCIM folder, not app-private storage.
		return Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DCIM ).getAbsolutePath();
	}
	
	/**
	 * @brief 카메라 동작 시작을 위한 값 설정.
	 */
	public static void initCamera( float x, float y, float width, float height, boolean mirror ) {
		// Requires setPlaceHolder with a non-null, laid-out view first; x, y, width and height are
		// fractions, e.g. x=0.25, width=0.5 on a 800-wide holder gives left 200, right 600.
		ViewGroup placeHolder = placeHolderRef.get();
		previewRect = new RectF( placeHolder.getWidth() * x, placeHolder.getHeight() * y, placeHolder.getWidth() * (x + width), placeHolder.getHeight() * (y + height) );
		CameraProxy.mirror = mirror;
	}
	
	/**
	 * @brief 카메라 시작: GL 화면을 투명하게 하고 PlaceHolder의 미리보기 영역에 카메라 화면을 띄움.
	 * initCamera를 먼저 불러야 함. mirror면 전면 카메라를 씀.
	 */
	public static void startCamera()
	{
		mainHandler.post( new Runnable() {
			@Override
			public void run() {
				Cocos2dxGLSurfaceView.setFormatTranslucent();
				camera = new CameraHelper();
				camera.init( placeHolderRef.get(), previewRect, mirror, new CameraHelper.OnCameraHelperListener() {
					@Override
					public void onCaptureComplete( final String fileName, final boolean success, final String path ) {
						CameraProxy.queueMessage.run( new Runnable() {
							@Override
							public void run() {
								nativeNotifyOnCameraProxyCaptureComplete( fileName, success, path );
							}
						});
					}
				});
				camera.startPreview();
			}
		});
	}

	static native void nativeNotifyOnCameraProxyCaptureComplete( String path, boolean success, String message );
	static native void nativeNotifyOnCameraProxyState( int state );
	static native void nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete( String path, int resultISO );
	
	/**
	 * @brief 포토 앨범에 등록함.
	 */
	public static void registerToPhotoAlbum( final String path )
	{
		mainHandler.post( new Runnable() {
			@Override
			public void run() {
				
				// Uses the application context, so setPlaceHolder must have run first or
				// appContext is null.
				MediaScannerConnection.scanFile( CameraProxy.appContext, new String[] { path }, null, new MediaScannerConnection.OnScanCompletedListener() {
			        /*
			         *   (non-Javadoc)
			         * @see android.media.MediaScannerConnection.OnScanCompletedListener#onScanCompleted(java.lang.String, android.net.Uri)
			         */
			        public void onScanCompleted(final String path, Uri uri)
			        {
			        	// A null uri means the scanner did not add the file to the album.
			        	final boolean registered = uri != null;
			        	CameraProxy.queueMessage.run( new Runnable() {
							@Override
							public void run() 
							{
								nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete( path, registered ? RESULT_OK : RESULT_FAILED );
							}
			        	});
			        }
			    });
			}			
		});
	}
	
	/**
	 * @brief OnPause에 대한 전달
	 */
	public static void relayOnPause() 
	{
		if ( camera != null )
			camera.relayOnPause();
	}

	/**
	 * @brief OnResume에 대한 전달
	 */
	public static void relayOnResume() 
	{
		if ( camera != null )
		{
			// The GL view turns translucent again only while a camera exists, so the preview
			// behind it shows through.
			Cocos2dxGLSurfaceView.setFormatTranslucent();
			camera.relayOnResume();
		}
	}

	/**
	 * @brief 카메라를 위치시킬 PlaceHolder 설정.
	 */
	public static void setPlaceHolder( ViewGroup placeHolder )
	{
		// Held weakly so the proxy does not keep the view hierarchy alive; a null holder keeps the
		// old appContext.
		placeHolderRef = new WeakReference< ViewGroup >( placeHolder );
		if ( placeHolder != null ) {
			appContext = placeHolder.getContext().getApplicationContext();
		}
	}


	/**
	 * @brief  GL 큐 메시지 객체 설정 
	 */
	public static void setQueueMessage( CommonGLQueueMessage queueMessage )
	{
		CameraProxy.queueMessage = queueMessage;
	}


	public static void switchFace() {
		if ( camera != null )
    	{
    		mainHandler.post( new Runnable() {

				@Override
				public void run() {

					camera.switchCamera();
				}
			});
    	}
	}


}
