/*
 * Keeps the UDID under the key "udid" in the app's default shared preferences. getUdid returns
 * null when nothing is stored. setUdid writes on a new thread, so a getUdid called right after it
 * may run before the write and return the old value.
 */
package udid.store;

import android.content.Context;
import android.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;
import udid.contract.UdidStore;

/**
 * Get/Set UDID with SharedPreference
 */
public final class PreferenceUdidStore implements UdidStore {
	public PreferenceUdidStore(Context context) {
		if (context != null) {
			this.context = context;
		} else {
			Intrinsics.checkNotNullParameter(context, "context");
			throw null;
		}
	}

	@Override
	public void setUdid(final String udid) {
		if (udid == null) {
			Intrinsics.checkNotNullParameter(udid, "udid");
			throw null;
		}
		new Thread() {
			@Override
			public void run() {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString("udid", udid).apply();
			}
		}.start();
	}

	@Override
	public String getUdid() {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("udid", null);
	}

	public final Context context;

}
