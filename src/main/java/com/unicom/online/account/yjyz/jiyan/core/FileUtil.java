/*
 * Static helpers for screen size, for files under a fixed subdirectory of internal or external
 * storage, for copying and deleting files, and for GZIP-compressed Java object files. Every public
 * method except getFilesDirPath catches failures and reports them through its return value
 * instead: {0, 0}, null or false. getFileInDir and getFile resolve a base directory, create it and
 * the target's parent directories, and return a File for the caller to open. writeObject and
 * readObject share one on-disk format, which is Java serialization inside GZIP.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class FileUtil {

	/**
	 * Returns {width, height} in pixels, or {0, 0} whenever the window service, the display or the
	 * size lookup throws.
	 */
	public static int[] getScreenSize(Context context) {
		int screenWidth;
		int screenHeight;
		WindowManager windowManager;
		Display display = null;

		screenWidth = 0;
		screenHeight = 0;
		try {
			windowManager = (WindowManager) AppInfo.getInstance(context).getSystemService("window");
		} catch (Throwable e) {
			windowManager = null;
		}
		// Without a WindowManager the resources fallback below is skipped as well.
		if (windowManager == null)
			return new int[] { 0, 0 };
		try {
			display = windowManager.getDefaultDisplay();
		} catch (Throwable e) {
		}
		// With no display, the method falls back to the metrics of the context's resources.
		if (display == null) {
			try {
				DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
				return new int[] { displayMetrics.widthPixels, displayMetrics.heightPixels };
			} catch (Throwable e) {
				return new int[] { 0, 0 };
			}
		}
		// Below HONEYCOMB_MR2 the display's own metrics are used instead of getRealSize.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				display.getMetrics(displayMetrics);
				return new int[] { displayMetrics.widthPixels, displayMetrics.heightPixels };
			} catch (Throwable e) {
				return new int[] { 0, 0 };
			}
		}
		// getRealSize is called reflectively, so a missing or inaccessible method throws here and
		// yields {0, 0} rather than a crash.
		try {
			Point pt = new Point();
			Method getRealSize = display.getClass().getMethod("getRealSize", new Class[] { Point.class });
			getRealSize.setAccessible(true);
			getRealSize.invoke(display, new Object[] { pt });
			screenWidth = pt.x;
			screenHeight = pt.y;
		} catch (Throwable e) {
			return new int[] { 0, 0 };
		}

		return new int[] { screenWidth, screenHeight };
	}

	/**
	 * Returns a File under the base directory chosen by getBaseDirPath. Its parent directories are
	 * created first, so a name with subpaths such as "a/b.dat" can be opened for writing. Returns
	 * null when no base directory is available or anything throws.
	 */
	public static File getFileInDir(Context context, String filename, boolean baseOnFilesDir) {
		try {
			String baseDirPath = getBaseDirPath(context, baseOnFilesDir);
			if (baseDirPath == null)
				return null;
			File file = new File(baseDirPath, filename);
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();

			return file;
		} catch (Throwable e) {
			return null;
		}
	}

	// the sdcard path, when available, takes precedence over the internal files dir
	private static String getBaseDirPath(Context context, boolean baseOnFilesDir) {
		String dirPath;
		String sdcardPath;
		try {
			dirPath = null;

			// With baseOnFilesDir true the internal files directory is never considered, so null
			// is returned unless external storage is writable and reports a path.
			if (!baseOnFilesDir)
				dirPath = context.getFilesDir().getAbsolutePath() + baseDirName;

			AppInfo appInfo = AppInfo.getInstance(context);
			if (appInfo.isExternalStorageWritable()) {
				sdcardPath = appInfo.getExternalStoragePath();
				if (sdcardPath != null)
					dirPath = sdcardPath + baseDirName;
			}
			if (dirPath == null)
				return null;
			// The base directory is created here, so callers get a path that already exists
			// whenever mkdirs succeeds.
			File file = new File(dirPath);
			if (!file.exists())
				file.mkdirs();
		} catch (Throwable e) {
			dirPath = null;
		}
		return dirPath;
	}

	public static File getFile(Context context, String filename) {
		try {
			String dirPath = getFilesDirPath(context);
			if (dirPath == null)
				return null;
			File file = new File(dirPath, filename);
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();

			return file;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Unlike getFileInDir, this always uses the internal files directory and does not catch
	 * exceptions thrown by getFilesDir.
	 */
	public static String getFilesDirPath(Context context) {
		String dirPath = context.getFilesDir().getAbsolutePath() + baseDirName;
		File file = new File(dirPath);
		if (!file.exists())
			file.mkdirs();
		return dirPath;
	}

	public static boolean copyFile(String srcPath, String destPath) {
		File f;
		boolean result;
		if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath))
			return false;
		f = new File(srcPath);
		if (!f.exists())
			return false;
		FileInputStream ins = null;
		FileOutputStream outs = null;
		try {
			// copyStream closes both streams after the loop; the finally closes them when the copy
			// or the opening of the destination fails.
			ins = new FileInputStream(srcPath);
			outs = new FileOutputStream(destPath);
			copyStream(ins, outs);
			result = true;
		} catch (Throwable t) {
			result = false;
		} finally {
			closeQuietly(ins, outs);
		}
		return result;
	}

	/**
	 * Copies in 64 KiB chunks until read returns -1 at end of file, then closes both streams.
	 */
	private static void copyStream(FileInputStream ins, FileOutputStream outs) throws IOException {
		byte[] buffer = new byte[64 * 1024];
		int len = ins.read(buffer);
		for (; len > 0; len = ins.read(buffer))
			outs.write(buffer, 0, len);

		ins.close();
		outs.close();
	}

	/**
	 * Deletes a file, or deletes a directory's contents depth first and then the directory itself,
	 * since a directory must be empty before delete succeeds; failed deletes are ignored.
	 */
	public static void deleteRecursively(File file) {
		String children[];
		if (file == null || !file.exists())
			return;
		if (file.isFile()) {
			file.delete();
			return;
		}
		children = file.list();
		if (children != null && children.length > 0) {
			for (String str : children) {
				File childFile = new File(file, str);
				if (childFile.isDirectory())
					deleteRecursively(childFile);
				else
					childFile.delete();
			}

			file.delete();
		} else {
			file.delete();
		}
	}



	/**
	 * Replaces any existing file: the old one is deleted and the parent directories are created
	 * before writing. Returns false for an empty path or any failure.
	 */
	public static boolean writeObject(String filePath, Object obj) {
		File file;
		boolean result;
		if (TextUtils.isEmpty(filePath))
			return false;
		try {
			file = new File(filePath);
			if (file.exists())
				file.delete();
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			file.createNewFile();
		} catch (Throwable e) {
			file = null;
		}
		if (file != null) {
		    FileOutputStream fileOut = null;
		    try
		    {
		        fileOut = new FileOutputStream(file);
		        GZIPOutputStream gzipOut = new GZIPOutputStream(fileOut);
		        // Objects are written Java-serialized inside GZIP; readObject expects exactly
		        // this layering.
		        ObjectOutputStream objOut = new ObjectOutputStream(gzipOut);
		        objOut.writeObject(obj);
		        objOut.flush();
		        // Closing the ObjectOutputStream closes the GZIP stream, which writes the GZIP
		        // trailer and closes fileOut; the later close in finally then does nothing.
		        objOut.close();
		        result = true;
		    }
		    catch(Throwable e) {
		        result = false;
		    }
		    finally {
		        closeQuietly(fileOut);
		    }
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * Returns null for an empty path, a missing file, or any read or deserialization failure, so a
	 * stored null cannot be told apart from an error.
	 */
	public static Object readObject(String filePath) {
		File file;
		if (TextUtils.isEmpty(filePath))
			return null;
		
		try {
			 file = new File(filePath);
			 if (!file.exists())
				 file = null;
		} catch (Throwable e) {
			file = null;
		}
		
		if (file != null) {
		    FileInputStream fileIn = null;
		    try
		    {
		        fileIn =  new FileInputStream(file);
		        GZIPInputStream gzipIn = new GZIPInputStream(fileIn);
		        ObjectInputStream objIn = new ObjectInputStream(gzipIn);
		        Object result = objIn.readObject();
		        objIn.close();
		        return result;
		    }
		    catch(Throwable e) {
		        return null;
		    }
		    finally {
		        closeQuietly(fileIn);
		    }
		}
		
		return null;
	}

	/**
	 * Closes each non-null argument and ignores exceptions, so it can run in finally blocks after
	 * streams were already closed or never opened.
	 */
	public static void closeQuietly(Closeable... stream) {
        if(stream.length > 0) {
            for(Closeable s : stream) {
                try {
                    if(s != null)
                        s.close();
                } catch(Throwable e) {
                }
            }
        }
    }
	
	/**
	 * The name is wrapped in separators so it can be appended directly to an absolute directory
	 * path and then followed by a file name.
	 */
	private static final String baseDirName = "/" + StringTable2.get(64) + "/";

}
