/*
 * Static helpers for the app's file work: finding files under the private internal, private
 * external and shared external storage roots, checking shared-storage permission and mount state,
 * copying, hashing, reading and writing files, assets and raw resources, and measuring disk space.
 * Every path lookup goes through resolveFile, so relative paths stay under their root. The two
 * private roots come from the shared AppContext on first use and are kept in static fields. The
 * text methods wrap the byte methods with an encoding, UTF-8 by default. Most failures are logged
 * and returned as null or false rather than thrown.
 */
package kr.co.sysavan.sspatcher;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class FileHelper2 {
	/**
	 * Most calls in this class use android.util.Log directly with this tag, so they log even when
	 * DebugLog.DEBUG is false.
	 */
	private static final String TAG = "sspatcher_ssfilehelper";
	
	/**
	 * These cache the storage roots, which are filled lazily by the getters below.
	 */
	private static File privateExternalDir;
	private static File privateLocalDir;
	
	/**
	 * The instance is fetched once, when the class first loads.
	 */
	private static AppContext appContext = AppContext.sharedInstance(); 
	
	private FileHelper2() {
	}
	
	/**
	 * Puts relPath under rootDir after removing one leading slash. For example, /data/files with
	 * "/logs/a.txt" gives /data/files/logs/a.txt. A null relPath gives a File for the root itself.
	 */
	private static File resolveFile(File rootDir, String relPath) {
		File result = null;

		if (relPath != null) {
			if (relPath.startsWith("/")) {
				relPath = relPath.substring(1);
			}
		}
		
		result = (relPath != null) ? new File(rootDir, relPath) : new File(rootDir, "");

		return result;
	}

	public static boolean checkSharedExternalStorageAvailable() {
		boolean result = false;

		// Permission is checked first, and both conditions must be true.
		if (checkSharedExternalStoragePermission() && checkSharedExternalStorageMounted()) {
			result = true;
		}

		return result;
	}

	public static boolean checkSharedExternalStorageMounted() {
		boolean result = false;
		
		String storageState = Environment.getExternalStorageState();
		
		if(Environment.MEDIA_MOUNTED.equals(storageState)) {
			result = true;
		}
		
		return result;
	}

	public static boolean checkSharedExternalStoragePermission() {
		boolean result = false;
		
		// From Android 6 the runtime grant of WRITE is checked. Before that, the permissions of
		// this process are checked, and READ is added from Jelly Bean on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionResult = appContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			result = (permissionResult == PackageManager.PERMISSION_GRANTED);
		} else {
			// Both values start as GRANTED, so a thrown exception, or READ left unchecked below
			// API 16, counts as granted.
			int permissionState = PackageManager.PERMISSION_GRANTED;
			int permissionState2 = PackageManager.PERMISSION_GRANTED;
			
			try {
				permissionState = appContext.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid());

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					permissionState2 = appContext.checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, Process.myPid(), Process.myUid());
				}
			} catch (Exception ex) {
				DebugLog.e(TAG, "", ex);
			}

			result = (permissionState == PackageManager.PERMISSION_GRANTED && permissionState2 == PackageManager.PERMISSION_GRANTED);
		}

		return result;
	}
	
	public static boolean copyFile(File destFile, File srcFile) {
		boolean result = false;
		
		// This returns false if either file is null, the source is missing, or the destination's
		// parent is null or missing. The parent folder is not created here.
		if (destFile != null && srcFile != null && srcFile.exists()) {
			File destDir = destFile.getParentFile();
			if (destDir != null) {
				if (!destDir.exists()) {
					Log.e(TAG, "coptFile : not exist parent directory : " + destDir.getPath());
				} else {
					FileChannel src = null;
					FileChannel dst = null;
					
					try {
						src = new FileInputStream(srcFile).getChannel();
						dst = new FileOutputStream(destFile).getChannel();
						
						// The whole source is sent from offset 0 in one call. Opening the
						// FileOutputStream has already emptied any existing destination.
						src.transferTo(0, src.size(), dst);
						
						result = true;
					} catch (Exception ex) {
						Log.e(TAG, "", ex);
					} finally {
						if (src != null) {
							try {
								src.close();
							} catch (Exception ignored) {
							}
						}

						if (dst != null) {
							try {
								dst.close();
							} catch (Exception ignored) {
							}
						}
					}
				}
			}
		}
		
		return result;
	}

	public static long getFreeUsableSpaceSize(File path) {
		long spaceSize = 0;
		
		// Before API 9 File cannot report space, so StatFs blocks are multiplied by the block
		// size. The long cast keeps, for example, 1,000,000 blocks × 4096 bytes = 4,096,000,000
		// from overflowing an int.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			StatFs stat = new StatFs(path.getAbsolutePath());
			spaceSize = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		} else {
			spaceSize = path.getUsableSpace();
		}

		return spaceSize;
	}
	
	public static String getMD5(File file) {
		String result = null;
		
		try {
			if (file.exists()) {
		        FileInputStream fis = new FileInputStream(file);
		        MessageDigest md = MessageDigest.getInstance("MD5");
	
				DigestInputStream dis = new DigestInputStream(fis, md);
				
				byte[] buffer = new byte[8 * 1024];
				while (dis.read(buffer) != -1) { // reading feeds the digest
				}
				fis.close();
				
				byte[] digested = md.digest();
				
				// Signum 1 makes the 16 digest bytes a non-negative number. %032x adds back
				// leading zeros, so the hex string is always 32 characters.
				result = String.format("%032x", new BigInteger(1, digested));
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		}

		return result;
	}
	
	public static String getMimeTypeFromFile(File file) {
		String mimeType = null;
		
		if (file != null) {
			String fileName = file.getName();
			mimeType = getMimeTypeFromPath(fileName);
		}
		
		return mimeType;
	}
	
	public static String getMimeTypeFromPath(String path) {
		String result = null;

		if (!TextUtils.isEmpty(path)) {
			String fileExt = path;
			int idx = -1;

			// With no dot, the whole string is used as the extension. "a.tar.gz" looks up "gz";
			// "README" looks up "README".
			if ((idx = path.lastIndexOf('.')) >= 0) {
				fileExt = path.substring(idx + 1);
			}

			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
			if (mimeType != null) {
				result = mimeType;
			}
		}

		return result;
	}

	public static File getPrivateExternalFile(String relativePath) {
		// The result is stored even when it is null, so an unavailable external folder is asked
		// for again on the next call.
		if (privateExternalDir == null) {
			privateExternalDir = appContext.getExternalFilesDir(null);
		}
		
		if (privateExternalDir != null) {
			return resolveFile(privateExternalDir, relativePath);
		} else {
			return null;
		}
	}

    public static File getPrivateLocalFile(String relativePath) {
    	if (privateLocalDir == null) {
    		privateLocalDir = appContext.getFilesDir();
    	}
    	
    	return resolveFile(privateLocalDir, relativePath);
    }

	public static File getSharedExternalFile(String subPath) {
		// The shared root is not cached; it is looked up on every call.
		File root = Environment.getExternalStorageDirectory();
		return resolveFile(root, subPath);
	}
    
	public static long getTotalSpaceSize(File path) {
		long spaceSize = 0;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			StatFs stat = new StatFs(path.getAbsolutePath());
			spaceSize = (long) stat.getBlockCount() * stat.getBlockSize();
		} else {
			spaceSize = path.getTotalSpace();
		}

		return spaceSize;
	}
	
	public static byte[] readBytesFromAsset(AssetManager assetManager, String assetPath) {
		byte[] result = null;
		
		InputStream is = null;
		try {
			is = assetManager.open(assetPath);
			// The buffer is sized from available() and filled with a single read.
			result = new byte[is.available()];
			is.read(result);
			// The stream is also closed in finally, where the second close cannot throw.
			is.close();
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
			result = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
		}
		
		return result;
	}
	
	public static byte[] readBytesFromAsset(String assetPath) {
		return readBytesFromAsset(appContext.getAssets(), assetPath);
	}
	
	public static byte[] readBytesFromFile(File targetFile) {
		byte[] result = null;
		
		// The length is cast to int. An empty or missing file has length 0 and gives null, not an
		// empty array.
		int size = (int)targetFile.length();
		if (size > 0) {
			result = new byte[size];
			
			InputStream is = null;
			try {
				is = new FileInputStream(targetFile);
				is.read(result);
			} catch (Exception ex) {
				Log.e(TAG, "", ex);
				result = null;
			} finally {
				if (is != null) 
					try { is.close(); } catch (IOException e) { }
			}
		}
		
		return result;
	}
	
	public static byte[] readBytesFromRaw(int rawId) {
		byte[] result = null;
		
		InputStream is = null;
		try {
			is = appContext.getResources().openRawResource(rawId);
			result = new byte[is.available()];
			is.read(result);
			is.close();
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
			result = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
		}
		
		return result;
	}

	public static String readTextFromFile(File targetFile) {
		return readTextFromFile(targetFile, "UTF-8");
	}

	public static String readTextFromFile(File targetFile, String encoding) {
		String result = null;
		
		byte[] byteData = readBytesFromFile(targetFile);
		
		if (byteData != null) {
			try {
				// An unsupported encoding name throws IllegalStateException, while read failures
				// give null.
				result = new String(byteData, encoding);
			} catch (Exception ex) {
				throw new IllegalStateException(ex); 
			}
		}
	
		return result;
	}
	
	/**
	 * Joins the two parts with a slash and then collapses "//". For example, "a/" and "b" give
	 * "a/b", and a null relPath with "a" gives "a/".
	 */
	public static String safeMergePath(String basePath, String relPath) {
		StringBuilder sb = new StringBuilder();

		sb.append(basePath).append("/").append(relPath == null ? "" : relPath);

		return sb.toString().replace("//", "/");
	}

	public static boolean writeBytesToFile(File targetFile, byte[] targetBytes) {
		boolean result = false;
		
        File dir = targetFile.getParentFile();
        // mkdirs returns false when the folder already exists, so isDirectory covers that case. If
        // both fail, only a log line is written and the write is still tried.
        if (dir.mkdirs() || dir.isDirectory()) {
        } else {
        	Log.e(TAG, "Failed to create the directory : " + dir.getAbsolutePath());
        }

		FileOutputStream fos = null;
		
		try {
			fos = new FileOutputStream(targetFile);
			// Any existing content is replaced, because FileOutputStream opens the file in
			// truncating mode.
			fos.write(targetBytes);
			fos.close();
			
			result = true;
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if (fos != null) 
				try { fos.close(); } catch (IOException e) { }
		}
		
		return result;
	}
	
	public static boolean writeTextToFile(File targetFile, String targetText) {
		return writeTextToFile(targetFile, targetText, "UTF-8");
	}
	
	public static boolean writeTextToFile(File targetFile, String targetText, String encoding) {
		boolean result = false;
		
		try {
			// An unknown encoding becomes IllegalStateException, while a failed write still comes
			// back as false.
			byte[] byteText = targetText.getBytes(encoding);
			result = writeBytesToFile(targetFile, byteText);
		} catch (Exception ex) {
			throw new IllegalStateException(ex); 
		}
		
		return result;
	}
}
