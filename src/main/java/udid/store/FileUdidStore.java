package udid.store;

import android.content.Context;
import android.os.Environment;

import j.a.m.f_2;

import java.io.File;

import l.t.c.Intrinsics;
import udid.contract.UdidStore;

/**
 * get UDID from a file in User Storage
 */
public final class FileUdidStore implements UdidStore {

	/**
	 * Resolved against the external storage root by both getUdid and getUdidFile.
	 */
	private static final String UDID_FILE = "/.config/.udid";
	public FileUdidStore(Context context) {
		if (context != null) {
		} else {
			Intrinsics.a("context");
			throw null;
		}
	}

	@Override
	public String getUdid() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Exceptions while reading propagate; UdidManager catches them and tries the next store.
		String data =  f_2.a(f_2.d(new File(path, UDID_FILE))).h();
		if (data != null) {
			return data;
		}
		return null;
	}

	@Override
	public void setUdid(final String udid) {
		if (udid == null) {
			Intrinsics.a("udid");
			throw null;
		}
		// Written on a background thread; failures are printed, never thrown, so callers cannot
		// see them.
		new Thread() {
			public void run() {
				try {
					File udidFile = FileUdidStore.this.getUdidFile();
					// Parent directories must exist before the file can be opened for writing.
					if (!udidFile.getParentFile().exists()) {
						udidFile.getParentFile().mkdirs();
					}
					if (udidFile != null) {
						if (udid != null) {
							f_2.a(f_2.c(udidFile,false)).a(udid).c().close();
							return;
						} else {
							Intrinsics.a("str");
							throw null;
						}
					} else {
						Intrinsics.a("file");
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
