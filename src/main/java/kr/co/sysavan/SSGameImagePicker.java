/*
 * Lets native code ask the user to pick an image from the gallery, crop it to a square and save it
 * at a chosen path. pickImageToFile(String, int) puts the destination and crop size into a Bundle
 * and posts it to mHandler. The handler then runs pickImageToFile(Bundle), which recreates a
 * temporary file and starts a pick-and-crop activity that writes into it. The hosting activity
 * must pass its results to onSSGameImagePickerActivityResult, which moves the temp file to the
 * destination and reports the outcome through the queue message. setActivity, setQueueMessage and
 * setTemporaryPath must be called before any pick.
 */
package kr.co.sysavan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.sspatcher.FileHelper2;

public class SSGameImagePicker {
	/**
	 * onSSGameImagePickerActivityResult matches this code to claim its own result; any other
	 * request code makes it return false so the activity can handle that result elsewhere.
	 */
	public static int REQCODE_IMAGEPICKER = 1682023;
	
	// Main Handler : 메시지 큐에 쌓인 메시지를 실행
	static Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			Bundle bundle = msg.getData();
			// msg.what is never read here, so every message posted to this handler is handled as a
			// pick request.
			pickImageToFile(bundle);
		}
	};
	
	// 액티비티 정보
	private static Activity mAct = null;
	public static void setActivity(Activity act)
	{
		mAct = act;
	}
	
	// 메시지큐 정보
	private static CommonGLQueueMessage mQueueMessage = null;
	public static void setQueueMessage(CommonGLQueueMessage queue)
	{
		mQueueMessage = queue;
	}
	
	enum PickerMessageKind
	{
		ShowMsgBox,
		MsgBoxMessage,
	}
	
	// 큐메시지의 배출을 요청할 메시지 큐
	// 핸들러를 통하도록 책임을 위임한다.
	public interface SSGameImagePickerQueueMessage extends CommonGLQueueMessage
	{
	}
	
	private static int mTag = -1;
	private static ArrayList<String> mArrBtns = new ArrayList<String>();
	
	public static native void onSSGameImagePickerResult(String strFilePath);
	
	private static String mPrevData = "";
	private static String mTempPath = "";
	private static String mTempFilePath = "";
	private static String mDstFilePath = "";
	
	public static void setTemporaryPath(String strPath)
	{
		mTempPath = strPath;
		// The directory is created here so that the later createNewFile call in pickImageToFile
		// has a parent directory to write into.
		FileHelper2.getPrivateLocalFile(mTempPath).mkdirs();	// 디렉토리 생성!!!
	}
	
	// 파일을 카피하는 함수 
	private static void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);

	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}

	// 이미지 선택이 끝난 경우 날라오는 함수( 액티비티가 결과 보내줌..)
	public static boolean onSSGameImagePickerActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQCODE_IMAGEPICKER) {
			
			// 원본에서 카피한다.
			boolean copied = false;
			// The copy is attempted only on RESULT_OK; a cancel or an IOException leaves copied
			// false, and native code then receives an empty path.
			if (resultCode == Activity.RESULT_OK) try {
				File fsrc = new File(mTempFilePath);
				File fdest = new File(mDstFilePath);
				
				// 기존 파일을 지운다.
				if (fdest.exists()) fdest.delete();	
				
				// 이동
				copy(fsrc, fdest);
				copied = true;
				// The temp file is deleted only after a successful copy; if the copy fails, the
				// file stays until the next pick replaces it.
				fsrc.delete();	
			} catch (IOException e) {
			}
			final boolean success = copied;
			
			// The native callback runs inside a Runnable given to the queue message, so it
			// executes wherever that queue runs it, not on this callback's thread.
			mQueueMessage.run(new Runnable() {
				public void run() {
					// Empty string means error or cancel.
					if (success)
						onSSGameImagePickerResult(mDstFilePath);	// 선택 결과가 성공인 경우..
					else
						onSSGameImagePickerResult("");				// 에러 혹은 cancel 부분이다..
				}
			});
			
			return true;
		}
		
		return false;
	}
	
	// 이미지를 선택하는 함수 
	public static void pickImageToFile(Bundle bundle)
	{	
		// The temp file name is fixed, so a new pick replaces the previous temp image and only one
		// pick can be pending at a time.
		mTempFilePath = FileHelper2.getPrivateLocalFile(FileHelper2.safeMergePath(mTempPath, "__temp__image__.jpg")).getAbsolutePath();
		
		final int cropSize = bundle.getInt("cropSize");
	    final File f = new File(mTempFilePath);
	    // The temp file is recreated empty so the EXTRA_OUTPUT URI points to a file that exists
	    // and has no old contents.
	    if (f.exists()) {
	        f.delete();
	    }
	    try {
	        f.createNewFile();
	    } catch (IOException e) {
	    }

	    final Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_PICK);
	    intent.setType("image/*");
	    intent.putExtra("crop", "true");
	    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
	    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	    // Equal outputX and outputY with a 1:1 aspect request a square crop; for example, a
	    // cropSize of 256 asks for a 256x256 JPEG.
	    intent.putExtra("outputX", cropSize);
	    intent.putExtra("outputY", cropSize);
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("scale", true);
	    intent.putExtra("scaleUpIfNeeded", true);
	 
	    mAct.startActivityForResult(intent, REQCODE_IMAGEPICKER);
	    
	    // The destination is stored here and read later by onSSGameImagePickerActivityResult when
	    // the result arrives.
	    mDstFilePath = bundle.getString("dstFilename");
	}
	
	// 핸들러를 통해 메인 스레드에서 실제 실행하도록 처리함.
	public static void pickImageToFile(String dstFilename, int cropSize)
	{
		Message msg = new Message();
		msg.what = PickerMessageKind.ShowMsgBox.ordinal();
		
		Bundle bundle = new Bundle();
		
		bundle.putString("dstFilename", dstFilename);
		bundle.putInt("cropSize", cropSize);
		
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
}
