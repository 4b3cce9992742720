/*
 * Wraps file operations on this app's local and external storage: each public method first turns a
 * name into an absolute path with convertToLocalFilePath or convertToExternalFilePath, then acts
 * on a java.io.File at that path. A single lazily built instance is handed out by inst(), and the
 * constructor captures AppContext.sharedInstance() once, so that instance keeps whatever context
 * existed when it was first built. Reads, writes, sizes and MD5 sums delegate to FileHelper2
 * helpers or go through the captured context. Missing files give neutral results (0, "", false or
 * null) rather than exceptions.
 */
package kr.co.sysavan.sspatcher;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@Deprecated
public class FileHelper {

	/**
	 * Built on the first inst() call and reused after that; the public constructor can still
	 * create separate instances.
	 */
	private static FileHelper instance = null;

	/**
	 * Captured once in the constructor. It is used for the storage directories, for openFileInput,
	 * and as the null check in readTextFileFromRawResource.
	 */
	private AppContext storage;

	public static FileHelper inst() {
		if (instance == null) {
			instance = new FileHelper();
		}

		return instance;
	}

	public FileHelper() {
		this.storage = AppContext.sharedInstance();
	}

	@Deprecated
	public boolean checkExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	@Deprecated
	public boolean checkFileExistInExternal(String subDirName, String fileName) {
		String pathName = convertToExternalFilePath(subDirName, fileName);
		File file = new File(pathName);

		return file.exists();
	}

	@Deprecated
	public boolean checkFileExistInLocal(String fileName) {
		String pathName = convertToLocalFilePath(fileName);
		File file = new File(pathName);

		return file.exists();
	}

	@Deprecated
	public String convertToExternalFilePath(String subDirName, String fileName) {
		String fileFullPath = FileHelper2.safeMergePath(subDirName, fileName);
		// When the merged path starts with "#", only that marker is dropped and the rest is
		// returned as-is, bypassing both storage roots below.
		if (fileFullPath.startsWith("#")) {
			return fileFullPath.substring(1);
		} else {
			// Below API 23 (M) the path is resolved with getSharedExternalFile; from M on it is
			// resolved with getPrivateExternalFile.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				return FileHelper2.getSharedExternalFile(fileFullPath).getAbsolutePath();
			} else {
				return FileHelper2.getPrivateExternalFile(fileFullPath).getAbsolutePath();
			}
		}
	}

	@Deprecated
	public String convertToLocalFilePath(String fileName) {
		return FileHelper2.getPrivateLocalFile(fileName).getAbsolutePath();
	}

	@Deprecated
	public boolean createExternalPath(String subDirName) {
		// An empty file name is passed so that the converted path names the subdirectory itself.
		String pathName = convertToExternalFilePath(subDirName, "");
		File pathFile = new File(pathName);

		// Returns true when the path already exists, even if it exists as a regular file rather
		// than a directory.
		if (!pathFile.exists()) {
			return pathFile.mkdirs();
		}

		return true;
	}

	@Deprecated
	public boolean createLocalPath(String subDirName) {
		String pathName = convertToLocalFilePath(subDirName);
		File pathFile = new File(pathName);

		if (!pathFile.exists()) {
			return pathFile.mkdirs();
		}

		return true;
	}

	@Deprecated
	public boolean deleteFileInExternal(String subDirName, String fileName) {
		String pathName = convertToExternalFilePath(subDirName, fileName);
		File file = new File(pathName);
		// A missing file returns false, the same result as a failed delete.
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	@Deprecated
	public boolean deleteFileInLocal(String fileName) {
		String pathName = convertToLocalFilePath(fileName);
		File file = new File(pathName);
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	@Deprecated
	public int getFileSizeInExternal(String subDirName, String fileName) {
		String pathName = convertToExternalFilePath(subDirName, fileName);
		File file = new File(pathName);
		if (file.exists()) {
			// safeLongToInt throws IllegalArgumentException for files longer than
			// Integer.MAX_VALUE bytes; a missing file reports 0, just like an empty one.
			return safeLongToInt(file.length());
		}

		return 0;
	}

	@Deprecated
	public int getFileSizeInLocal(String fileName) {
		String pathName = convertToLocalFilePath(fileName);
		File file = new File(pathName);
		if (file.exists()) {
			return safeLongToInt(file.length());
		}

		return 0;
	}

	@Deprecated
	public String getMD5InExternal(String subDirName, String fileName) {
		String pathName = convertToExternalFilePath(subDirName, fileName);
		String md5 = FileHelper2.getMD5(new File(pathName));
		// A null digest from getMD5 becomes "", so callers never receive null.
		return md5 == null ? "" : md5;
	}

	@Deprecated
	public String getMD5InLocal(String fileName) {
		String pathName = convertToLocalFilePath(fileName);
		String md5 = FileHelper2.getMD5(new File(pathName));
		return md5 == null ? "" : md5;
	}

	@Deprecated
	@SuppressLint("NewApi")
	public long getStorageSizeFromExternal() {
		StatFs stat = new StatFs(storage.getExternalFilesDir(null).getAbsolutePath());
		long freeSpace = 0;
		// Below API 18 free space is block size times available blocks, both long, for example
		// 4096 × 1000 = 4,096,000 bytes; from API 18 on getAvailableBytes gives it directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			@SuppressWarnings("deprecation")
			long blockSize = stat.getBlockSize();
			@SuppressWarnings("deprecation")
			long availBlocks = stat.getAvailableBlocks();
			freeSpace = blockSize * availBlocks;
		} else {
			freeSpace = stat.getAvailableBytes();
		}

		return freeSpace;
	}

	@Deprecated
	@SuppressLint("NewApi")
	public long getStorageSizeFromLocal() {
		StatFs stat = new StatFs(storage.getFilesDir().getAbsolutePath());
		long freeSpace = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			@SuppressWarnings("deprecation")
			long blockSize = stat.getBlockSize();
			@SuppressWarnings("deprecation")
			long availBlocks = stat.getAvailableBlocks();
			freeSpace = blockSize * availBlocks;
		} else {
			freeSpace = stat.getAvailableBytes();
		}

		return freeSpace;
	}

	@Deprecated
	public byte[] readFileFromLocal(String fileName) {
		byte[] data = null;
		FileInputStream fileInputStream = null;

		// The buffer is sized from the file length. A missing or zero-length file returns null
		// without opening anything.
		int fileSize = getFileSizeInLocal(fileName);
		if (fileSize > 0) {
			data = new byte[fileSize];
			try {
				fileInputStream = storage.openFileInput(fileName);
				// A single read() call fills the buffer. Any exception is ignored, so a failed
				// open still returns the zero-filled buffer of fileSize bytes.
				fileInputStream.read(data);
			} catch (Exception e) {
			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return data;
	}

	@Deprecated
	public String readTextFileFromLocal(String fileName) {
		return readTextFileFromLocalWithEncoding(fileName, "UTF-8");
	}

	@Deprecated
	public String readTextFileFromLocalWithEncoding(String fileName, String encoding) {
		String str = "";
		byte[] data = readFileFromLocal(fileName);
		// Null or empty data leaves the result as "". An unsupported encoding is logged and also
		// yields "".
		if (data != null && data.length > 0) {
			try {
				str = new String(data, encoding);
			} catch (Exception e) {
				Log.e("ssfilehelper", "", e);
			}
		}

		return str;
	}

	@Deprecated
	public String readTextFileFromRawResource(int resId) {
		String text = null;

		// Returns null when no context was captured or the resource gave no bytes; new
		// String(data) decodes with the platform default charset.
		if (this.storage != null) {
			byte[] data = FileHelper2.readBytesFromRaw(resId);
			if (data != null) {
				text = new String(data);
			}
		}

		return text;
	}

	@Deprecated
	public int safeLongToInt(long value) {
		// Rejects values outside the int range instead of letting the cast silently wrap.
		if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
			throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
		}
		return (int) value;
	}

	/**
	 * Only forwards the application to AppContext.initialize; the storage already captured by an
	 * existing instance is not refreshed.
	 */
	public void setApplication(Application application) {
		AppContext.initialize(application);
	}

	@Deprecated
	public boolean writeFileToLocal(byte[] data, String fileName) {
		String pathName = convertToLocalFilePath(fileName);

		return FileHelper2.writeBytesToFile(new File(pathName), data);
	}

	@Deprecated
	public boolean writeTextFileToLocal(String data, String fileName) {
		// getBytes() encodes with the platform default charset, which is UTF-8 on Android and
		// matches the decoding in readTextFileFromLocal.
		return writeFileToLocal(data.getBytes(), fileName);
	}

}
