/*
 * Reads and writes the UDID as UTF-8 text in a hidden file under the external storage root.
 * getUdid reads the whole file on the calling thread and lets an IOException, such as a missing
 * file, reach the caller. setUdid writes on a new background thread, creates the parent folder
 * first, and only prints any failure. Both methods build the file location the same way.
 */
package udid.store;

import android.content.Context;
import android.os.Environment;

import okio.Okio;

import java.io.File;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import udid.contract.UdidStore;

/**
 * get UDID from a file in User Storage
 */
public final class FileUdidStore implements UdidStore {

	/**
	 * This path is joined to the storage root, so the file ends in /.config/.udid.
	 */
	private static final String UDID_FILE = "/.config/.udid";
	public FileUdidStore(Context context) {
		if (context != null) {
		} else {
			Intrinsics.checkNotNullParameter(context, "context");
			throw null;
		}
	}

	@Override
	public String getUdid() throws IOException {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String data =  Okio.buffer(Okio.source(new File(path, UDID_FILE))).readUtf8();
		if (data != null) {
			return data;
		}
		return null;
	}

	@Override
	public void setUdid(final String udid) {
		if (udid == null) {
			Intrinsics.checkNotNullParameter(udid, "udid");
			throw null;
		}
		new Thread() {
			public void run() {
				try {
					File udidFile = FileUdidStore.this.getUdidFile();
					// On the first write the .config folder may not exist, and opening the sink
					// would fail without it.
					if (!udidFile.getParentFile().exists()) {
						udidFile.getParentFile().mkdirs();
					}
					if (udidFile != null) {
						if (udid != null) {
							Okio.buffer(Okio.sink(udidFile)).writeUtf8(udid).emit().close();
							return;
						} else {
							Intrinsics.checkNotNullParameter(udid, "str");
							throw null;
						}
					} else {
						Intrinsics.checkNotNullParameter(udidFile, "file");
						throw null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.start();
	}

	public final File getUdidFile() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		return new File(path, UDID_FILE);
	}
}
