/*
 * Downloads one URL into a file under a root directory on the background thread of AsyncTaskBase,
 * resuming from bytes already on disk with an HTTP Range request. doInBackground opens the file,
 * sends the request, stores the expected total size in shared preferences under the file path,
 * checks free space, then streams the body to disk. Progress leaves the worker as (status ordinal,
 * downloaded, total) through publishProgress, and onProgressUpdate hands it to the receiver.
 * Afterwards, validateCheckSum compares the file's MD5 with the expected checksum, and
 * isFileDownloadComplete compares the file length with the stored size. Every path is built by
 * makeFilePath from mRootPath, so setRootPath should come first.
 */
package kr.co.sysavan.ssgamelib;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import kr.co.sysavan.sspatcher.AsyncTaskBase;
import kr.co.sysavan.sspatcher.FileHelper2;
import kr.co.sysavan.sspatcher.DebugLog;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

//-----------------------------------------------------------------------------
//	public class
//-----------------------------------------------------------------------------
public class SSDownloadTask extends AsyncTaskBase<Long, Long, SSDownloadTask.DownloadResult>
{
	//-------------------------------------------------------------------------
	//	public final member.
	//-------------------------------------------------------------------------
	public static final int ConnectionFailed = 0;
	public static final int StorageFailed = 1;
	
	//-------------------------------------------------------------------------
	//	internal final member.
	//-------------------------------------------------------------------------
	final static String LOGTAG = "SSDownloadTask";
	/**
	 * Buffer size of 8 KiB, used both for reading the download stream and for hashing the file.
	 */
	final static int BUFFER_SIZE = 8 * 1024;
	
	//-------------------------------------------------------------------------
	//	private final member.
	//-------------------------------------------------------------------------
	private final String mKey;
	
	//-------------------------------------------------------------------------
	//	static member.
	//-------------------------------------------------------------------------
	static OkHttpClient mHttpClient = new OkHttpClient();
	
	//-------------------------------------------------------------------------
	//	private member.
	//-------------------------------------------------------------------------
	private volatile long mTotalFileSize = 0;
	/**
	 * Bytes on disk for this file. It starts at the existing file length when resuming and grows
	 * with each chunk written. Both counters are volatile because the worker writes them and
	 * onCancelled and onPostExecute read them.
	 */
	private volatile long mDownloadedVal = 0;
	private String mUrlPath = "";
	private String mLocalFileName = "";
	private String mRootPath = "";
	private String mChecksum = "";
    private IOnDownloadTaskReceiver mReceiver = null; 
	/**
	 * Moves from Pending to Done_GetfileSize, then DownloadingNow, then Done or Canceled.
	 */
	private DownloadStatus mStatus = DownloadStatus.Pending;
    /**
     * Stays empty until makeFilePath runs. getFileChecksum returns "" while it is empty.
     */
    private String mRealFilePath = "";
    /**
     * Scale for progress notifications. With 1000, the receiver is told at most once per 0.1% of
     * the total.
     */
    private int mProgressMax = 1000;
    
    private Context mContext = null;
    private SharedPreferences mPref = null;

    //-------------------------------------------------------------------------
	//	public enum
	//-------------------------------------------------------------------------
    // 다운로드 작업 결과 상태값. 
    public enum DownloadResult
    {
    	NotFinished
    	,ConnectionFailed			// 서버와 연결 실패.
    	,StorageFailed				// 기기 저장 공간 부족. (파일 크기는 서버에서 받아와서 확인하니까 미리 검색 가능하다.)
    	,UnknownFailed				// 다운로드 실패시 나머지 이유. 인터넷이 끊어졌을 수도 있고, 알수 없는 예외가 났을 수도 있고.
    	,Canceled					// 다운로드가 중간에 취소됨.
    	,Ok							// 다운로드 성공. 
		;    	
    }
    

    // 다운로드 작업 현재 진행 상태값.
    // 상태에 따라서 다른 처리를 하고 싶을때 이 값을 참조한다.
	public enum DownloadStatus {
		None
		,Pending		// 다운로드 대기 중 상태.
		
		,Done_GetfileSize// 서버로부터 받아올 파일의 총 사이즈 가져오기 작업이 끝남.
		,DownloadingNow	// 다운로드 중 상태.
		,Done			// 다운로드 종료 상태.
		,Canceled		// 다운로드가 중간에 취소.
		;
	}
	
	//-------------------------------------------------------------------------
	//	public - interface
	//-------------------------------------------------------------------------	
	// 다운로드 진행시 외부에 상태를 통보해줄 때 사용한다.
	public interface IOnDownloadTaskReceiver {
		public void OnDownloadTaskStatus(SSDownloadTask task, String key, DownloadStatus status, long downloaded, long total);
	};
	
	
	//-------------------------------------------------------------------------
	//
	//	public - processing
	//
	//-------------------------------------------------------------------------
	public SSDownloadTask(Context context, String key, String urlPath, String localFileName, String checksum){
		mContext = context;
		mKey = key;
		mUrlPath = urlPath;
		mLocalFileName = localFileName;
		mChecksum = checksum;
		
		// This preferences file maps each full file path to the total size last reported by the
		// server.
		mPref = mContext.getSharedPreferences("SSDownloadTaskFile", Context.MODE_PRIVATE);
	}
	

	
	/**
	 * publishProgress carries only Longs, so the status is sent as its ordinal and turned back
	 * into the enum in onProgressUpdate.
	 */
	private void notifyStatus(DownloadStatus qs, long downloaded, long totalsize) {
		publishProgress( (long)qs.ordinal(), downloaded, totalsize);
	}
	
	/**
	 * Returns true only when the file's MD5 and the expected checksum are both non-empty and equal
	 * ignoring case. A missing file or an empty expected checksum gives false.
	 */
	public boolean checkValidFile(){
		makeFilePath();
		
		String realFileChecksum = this.getFileChecksum();
		String checksum = this.getChecksum();
		
		if( (null != realFileChecksum && realFileChecksum.length() > 0) 
		&& (null != checksum && checksum.length() > 0) 
		&& realFileChecksum.equalsIgnoreCase(checksum) ) {
			return true;
		}
		
		return false;
	}
	
	@Override
	protected DownloadResult doInBackground(Long... params) {
		DownloadResult result = DownloadResult.Ok;
				
		//------------------------------------------
		// 서버에서 다운 받을 파일의 크기 얻기.
		//------------------------------------------
		if(isCancelled()) {
			result = DownloadResult.Canceled;
		}
		else {
			ResponseBody body = null;
			RandomAccessFile dwnloaded = null;
			
			try {
				makeFilePath();
				
				// "rw" creates the file if it is missing. An existing length becomes the resume
				// offset.
				dwnloaded = new RandomAccessFile(mRealFilePath, "rw");
				mDownloadedVal = dwnloaded.length();
							
				Request.Builder requestBuilder = new Request.Builder().url(mUrlPath).cacheControl(CacheControl.FORCE_NETWORK);
				if(mDownloadedVal > 0) {
					dwnloaded.seek(mDownloadedVal);
					// Asks only for the rest of the file. With 1000 bytes on disk the header is
					// "bytes=1000-", and writing continues at offset 1000.
					requestBuilder.header("Range", String.format(Locale.US, "bytes=%d-", mDownloadedVal));
				}
				else {
					// Identity encoding keeps OkHttp from decompressing gzip transparently, so
					// contentLength is the raw byte count that ends up on disk.
					requestBuilder.header("Accept-Encoding", "identity");
				}
				Request request = requestBuilder.build();
				
				Response response = mHttpClient.newCall(request).execute();
				// Any status outside 2xx becomes an IOException, which is reported as
				// ConnectionFailed.
				if (response == null || !response.isSuccessful()) {
					throw new IOException("Unexpected code " + response);
				}
				body = response.body();
				// A server that ignores Range sends the whole file, so the bytes on disk are
				// dropped and writing starts again from the beginning.
				if(mDownloadedVal > 0 && response.code() != 206) {
					dwnloaded.setLength(0);
					dwnloaded.seek(0);
					mDownloadedVal = 0;
				}

				long length = body.contentLength();
				if(length == -1) {
					// An unknown length is treated as a failure because the total size and the
					// progress both depend on it.
					throw new IOException("content length is -1 " + response);
				}
				// Example: 1000 bytes on disk and a 206 with 4000 remaining gives a total of 5000.
				// If the server ignored Range, the offset was reset to 0, so the total is the full
				// length.
				mTotalFileSize = mDownloadedVal + length;

				SharedPreferences.Editor edit = mPref.edit();
				// Written before streaming starts, so isFileDownloadComplete can later tell a
				// partial file from a whole one. commit writes synchronously.
				edit.putLong(mRealFilePath, mTotalFileSize);
				edit.commit();
				
				mStatus = DownloadStatus.Done_GetfileSize;
				
				// 서버로부터 받아올 파일의 사이즈를 status 상태에 같이 보내준다.
				notifyStatus(mStatus, mDownloadedVal, mTotalFileSize);
				
				//-------------------------------------
				// 최종 파일 저장공간 충분한지 체크.
				//-------------------------------------
				long fileSize = length;
				// Only the remaining bytes, not the full total, are compared with the free space
				// under the root path.
				File path = new File(mRootPath);
				long freeSizeAvailable = FileHelper2.getFreeUsableSpaceSize(path);
				if(fileSize > freeSizeAvailable) {
					result = DownloadResult.StorageFailed;
				}
			} catch (IOException e) {
				// A failure here leaves result non-Ok, so streaming is skipped but the body and
				// the file are still closed below.
				result = DownloadResult.ConnectionFailed;
			} catch (Exception e) {
				result = DownloadResult.UnknownFailed;
			}


			//------------------------------------------
			// 여기서부터 다운로드 받기 시작.
			//------------------------------------------
			if(result == DownloadResult.Ok && !isCancelled()) {  // Do only when file size check is Ok.
				InputStream input = null;
				byte[] data = new byte[BUFFER_SIZE];
				int prevProgress = -1;
				try {
					input = body.byteStream();
										
					while(!isCancelled()) {
						int read = input.read(data, 0, BUFFER_SIZE);
						if(read == -1) {
							break;
						}

						dwnloaded.write(data, 0, read);
						mDownloadedVal += read;

						// Example: 2500 of 5000 bytes with a max of 1000 gives 500. The receiver
						// is notified only when this integer changes, which limits UI callbacks.
						int progress = (int)(((mDownloadedVal * mProgressMax) / mTotalFileSize));  // [0, mProgressMax] 사이의 값으로 progress 값을 구성한다.
						if(progress != prevProgress) {
							mStatus = DownloadStatus.DownloadingNow;
							notifyStatus(mStatus, mDownloadedVal, mTotalFileSize);
							prevProgress = progress;
						}
					}
				} catch (IOException e) {
					result = DownloadResult.ConnectionFailed;
				} catch (Exception e) {
					result = DownloadResult.UnknownFailed;
				}
				finally {
					if(input != null) {
						try {
							input.close();
						} catch (Exception e) {
						}
					}
				}
			}
		
			
			// Runs whatever the outcome, so the response and the file handle are released after
			// both success and failure.
			if(body !=null) {
				try {
					body.close();
				} catch (Exception e) {
					DebugLog.error(LOGTAG, "", e);
				}
			}
			if(dwnloaded != null) {
				try {
					dwnloaded.close();
				} catch (Exception e) {
					DebugLog.error(LOGTAG, "", e);
				}
			}
		}
		
		// Cancellation overrides every other result. If the stream ended before the total was
		// reached (4000 of 5000, say), the result is UnknownFailed and the partial bytes stay on
		// disk for a later resume.
		if(isCancelled()) {
			result = DownloadResult.Canceled;
		}
		else if(result == DownloadResult.Ok && mDownloadedVal != mTotalFileSize) {
			result = DownloadResult.UnknownFailed;
		}
		// Done is set even on failure. The outcome is carried by the returned result, not by the
		// status.
		mStatus = DownloadStatus.Done;
		return result;
	}

	@Override
    protected void onPostExecute(DownloadResult result) {
        super.onPostExecute(result);
        
        // Sends the final Done notification with the final counts. A receiver reads the outcome
        // through getDownloadResult.
        if(mStatus == DownloadStatus.Done) {
        	notifyStatus(mStatus, mDownloadedVal, mTotalFileSize);
        }
    }

	@Override
    protected void onProgressUpdate(Long... progress) {
		super.onProgressUpdate(progress);

		if(mReceiver != null) {
			mReceiver.OnDownloadTaskStatus(this, mKey, DownloadStatus.values()[progress[0].intValue()], progress[1], progress[2]);
		}
    }    
	
	@Override
	protected void onCancelled(){
		super.onCancelled();
		// Tells the receiver about the cancellation, with the byte counts reached so far.
		mStatus = DownloadStatus.Canceled;
		notifyStatus(mStatus, mDownloadedVal, mTotalFileSize);
	}
	
	/**
	 * get() blocks the calling thread until the task ends. The checksum is checked only when the
	 * result is Ok. On a mismatch, deleting the file makes the next run start from zero instead of
	 * resuming from bad bytes. Any exception yields false.
	 */
	public boolean validateCheckSum(boolean deleteOnFailed){
		boolean result = false;
		
		try{
			if( !this.isCancelled() && (this.get() == SSDownloadTask.DownloadResult.Ok) ) {
					
				if(checkValidFile() == false) {
					if(deleteOnFailed) {
						File f = new File(mRealFilePath);
						if(f.exists()) {
							f.delete();
						}
					}
					
					result = false;
				}
				else {
					result = true;
				}
				
			}
		}
		catch(Exception e){
			
		}
		
		return result;
	}
	
	/**
	 * Hashes the file at the last built path with MD5 through a DigestInputStream and formats the
	 * digest as 32 lowercase hex digits. It returns "" if the path was never built, the file is
	 * missing, or reading fails. It does not call makeFilePath itself.
	 */
	public String getFileChecksum() {
		String result = "";

		if (mRealFilePath.length() > 0 && new File(mRealFilePath).exists()) {
			try {
				FileInputStream fis = new FileInputStream(mRealFilePath);
				MessageDigest md = MessageDigest.getInstance("MD5");

				DigestInputStream dis = new DigestInputStream(fis, md);

				byte[] buffer = new byte[BUFFER_SIZE];
				while (dis.read(buffer) != -1) {
				}
				fis.close();

				byte[] output = md.digest();
				
				result =  String.format("%032x", new BigInteger(1 /* positive */,
						output));
			} catch (Exception e) {
				DebugLog.error(LOGTAG, "", e);
			}
		}

		return result;
	}
	
	
	//-------------------------------------------------------------------------
	//	public get.
	//-------------------------------------------------------------------------	
	public String getChecksum(){
		return mChecksum;
	}
	
	
	public String getUrl(){
		return mUrlPath;
	}
		
	public  DownloadResult getDownloadResult(){
		DownloadResult result = DownloadResult.NotFinished;
		try{
			// A zero timeout returns at once. While the task is still running, the timeout
			// exception maps to NotFinished, and a cancelled task maps to Canceled.
			result = super.get(0, TimeUnit.MICROSECONDS);	
		}
		catch(CancellationException e){
			result = DownloadResult.Canceled;
		}
		catch(Exception e){
			result = DownloadResult.NotFinished;
		}
		return result;
	}
	
	public DownloadStatus getDownloadStatus(){
		return mStatus;
	}
	
	public boolean isFileExist(){
		makeFilePath();
		File f = new File(mRealFilePath);
		return f.exists();
	}
	
	//파일이 존재하고 사이즈가 서버에서 가져와 저장해 둔 사이즈와 같다면 정상 다운이 이루어졌다고 판단하자.
	public boolean isFileDownloadComplete(){
		makeFilePath();
		File f = new File(mRealFilePath);
		if(f.exists() == false)
			return false;
		
		// The default of -1 never equals a file length, so a file with no stored size counts as
		// incomplete.
		long prefVal = mPref.getLong(mRealFilePath, -1);
		
		long realFileSize = f.length();
		if(realFileSize == prefVal) {
			return true;
		}
		else {
			return false;
		}
	}
	

	//-------------------------------------------------------------------------
	//	public set.
	//-------------------------------------------------------------------------	
	public void setDownloadTaskReceiver(IOnDownloadTaskReceiver receiver) {
		mReceiver = receiver;
	}
	public void setRootPath( String path ){
		mRootPath = path;
	}
	
	public void makeFilePath(){
		// Removes the doubled slash when the root ends with "/". Example: root "/data/x/" and name
		// "a.bin" give "/data/x//a.bin", which becomes "/data/x/a.bin".
		mRealFilePath = mRootPath+"/"+mLocalFileName;
		mRealFilePath = mRealFilePath.replace("//", "/");
	}
	
	/**
	 * With 0, progress stays 0, so only the first chunk triggers a DownloadingNow notification.
	 */
	public void setProgressMax(int val) {
		mProgressMax = val;
	}
}
