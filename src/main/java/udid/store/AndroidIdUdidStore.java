/*
 * Derives a UDID by taking the MD5 of the device's ANDROID_ID setting. When that setting is absent
 * or hashing throws, it uses the MD5 of a fresh random UUID, so the fallback gives a different
 * value on each call. The result is 32 lowercase hex characters unless both paths throw, in which
 * case getUdid returns null. setUdid only checks that its argument is non-null and stores nothing.
 */
package udid.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import udid.contract.UdidStore;

/**
 * get UDID as the MD5 of ANDROID_ID, or of a random UUID when that is missing
 */
public final class AndroidIdUdidStore implements UdidStore {

	static {
		new UUID(-1301668207276963122L, -6645017420763422227L);
	}

	/**
	 * A null context is rejected with an exception before the field is set.
	 */
	public AndroidIdUdidStore(Context context) {
		super();
		if (context == null) {
			Intrinsics.checkNotNullParameter(context, "context");
			throw null;
		}
		this.context = context;
	}

	@Override
	@SuppressLint("HardwareIds")
	public String getUdid() {
		String androidId = null;

		try {
			String androidId_tmp = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId_tmp != null) {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				byte[] androidId_byte = androidId_tmp.getBytes(Charsets.UTF_8);
				md5.update(androidId_byte);
				byte[] digest = md5.digest();
				// Signum 1 reads the digest as a non-negative number, so a first byte of 0x80 or
				// higher does not produce a minus sign.
				BigInteger bi = new BigInteger(1, digest);
				// %032x pads with leading zeros, so a digest starting with byte 0x0f still prints
				// 32 digits, beginning "0f".
				String format = String.format("%032x", Arrays.copyOf(new Object[]{bi}, 1));
				androidId = format;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String res = null;
		boolean missing;

		res = androidId;
		// A hash is never empty, so the fallback runs only when the setting was null or an
		// exception was caught.
		missing = (res == null || res.length() == 0);

		if(missing) {
			String uuid = null;
			try {
				String it = UUID.randomUUID().toString();
				if (it != null) {
					MessageDigest md5 = MessageDigest.getInstance("MD5");
					byte[] uuid_byte = it.getBytes(Charsets.UTF_8);
					md5.update(uuid_byte);
					byte[] digest = md5.digest();
					BigInteger bi = new BigInteger(1, digest);
					String format = String.format("%032x", Arrays.copyOf(new Object[]{bi}, 1));
					uuid = format;
				}
				res = uuid;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return res;
	}


	@Override
	public void setUdid(String udid) {
		// Nothing is kept, because each read derives the value again.
		if (udid == null) {
			Intrinsics.checkNotNullParameter(udid, "udid");
			throw null;
		}
	}

	public final Context context;


}
