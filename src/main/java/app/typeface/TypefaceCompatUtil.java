/*
 * Helpers for getting font data from resources or content URIs: a unique temp file in the cache
 * directory, copies of a stream or raw resource into a file, and a read-only memory map of a URI's
 * whole content. The failing paths return null or false rather than throwing IOException.
 */
package app.typeface;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class TypefaceCompatUtil {
	public static File getTempFile(Context context) {
		File cacheDir = context.getCacheDir();
		if (cacheDir == null) {
			return null;
		}
		// Names run from .font<pid>-<tid>-0 to -99. createNewFile succeeds only for a name not yet
		// taken, so no two callers get the same file, and null comes back once all 100 exist.
		String prefix = new StringBuilder(".font").append(Process.myPid()).append("-")
				.append(Process.myTid()).append("-").toString();
		for (int i = 0; i < 100; ++i) {
			File file = new File(cacheDir, prefix + i);
			try {
				if (file.createNewFile()) {
					return file;
				}
			} catch (IOException e) {
			}
		}
		return null;
	}

	private static final String TAG = "TypefaceCompatUtil";

	/**
	 * Null is ignored and a failing close is swallowed.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	public static boolean copyToFile(File file, InputStream is) {
		// Disk writes are allowed on this thread only for the copy; the finally restores the old
		// policy even when the copy fails.
		StrictMode.ThreadPolicy prevPolicy = StrictMode.allowThreadDiskWrites();
		try {
			FileOutputStream os = null;
			try {
				// Truncates any existing content. The input stream is left open for the caller,
				// and a failed copy can leave a partial file.
				os = new FileOutputStream(file, false);
				byte[] buffer = new byte[1024];
				int readLen;
				while ((readLen = is.read(buffer)) != -1) {
					os.write(buffer, 0, readLen);
				}
				return true;
			} catch (IOException e) {
				Log.e(TAG, "Error copying resource contents to temp file: " + e.getMessage());
				return false;
			} finally {
				closeQuietly(os);
			}
		} finally {
			StrictMode.setThreadPolicy(prevPolicy);
		}
	}

	public static boolean copyToFile(File file, Resources res, int id) {
		// The raw resource stream is opened and closed here, even when the copy fails.
		InputStream is = null;
		try {
			is = res.openRawResource(id);
			return copyToFile(file, is);
		} finally {
			closeQuietly(is);
		}
	}

	public static MappedByteBuffer mmap(Context context, Uri uri) {
		final ContentResolver resolver = context.getContentResolver();
		try (ParcelFileDescriptor fd = ResolverCompat.openFileDescriptor(resolver, uri, "r", null)) {
			if (fd == null) {
				return null;
			}
			try (FileInputStream fis = new FileInputStream(fd.getFileDescriptor())) {
				FileChannel channel = fis.getChannel();
				final long size = channel.size();
				// The mapping stays valid after the channel and descriptor close at the end of the
				// try blocks.
				return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
			}
		} catch (IOException e) {
			// Also covers FileNotFoundException from openFileDescriptor.
			return null;
		}
	}

	public static final class ResolverCompat {

		public static ParcelFileDescriptor openFileDescriptor(ContentResolver resolver, Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
			return resolver.openFileDescriptor(uri, mode, signal);
		}
	}
}
