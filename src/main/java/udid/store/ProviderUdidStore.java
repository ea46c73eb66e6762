package udid.store;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dywx.premium.core.udid.impl.UDIDProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.jvm.internal.Intrinsics;
import udid.contract.UdidStore;

/**
 * get UDID from UDIDProvider, waiting at most timeoutMillis for the query
 */
public final class ProviderUdidStore implements UdidStore {

	// bit 2 of version selects the default timeout of 5000 ms
	public ProviderUdidStore(Context context, long timeoutMillis, int version) {
		// Only bit 2 counts: version 2 or 3 gives 5000 ms, version 1 keeps timeoutMillis.
		timeoutMillis = (version & 2) != 0 ? 5000L : timeoutMillis;
		if (context == null) {
			Intrinsics.checkNotNullParameter(context, "context");
			throw null;
		}
		this.context = context;
		this.timeoutMillis = timeoutMillis;
	}

	@Override
	public void setUdid(String udid) {
		if (udid == null) {
			Intrinsics.checkNotNullParameter(udid, "udid");
			throw null;
		}
	}

	@Override
	public String getUdid() {
		// A fresh executor per call lets a stuck provider query be abandoned after
		// timeoutMillis.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		try {
			String udid;
			Future result = executorService.submit(new ProviderUdidReader());
			try {
				udid = (String)result.get(timeoutMillis, TimeUnit.MILLISECONDS);
			} catch (TimeoutException e) {
				// The query is interrupted and null returned, so UdidManager moves on to the next
				// store.
				result.cancel(true);
				udid = null;
			}
			return udid;
		} catch (InterruptedException | ExecutionException e) {
			// passed on unchecked, as getUdid declares no exceptions
			throw sneakyThrow(e);
		} finally {
			// Reached after a result, a timeout or an error, so the worker thread is stopped.
			executorService.shutdownNow();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public final class ProviderUdidReader implements Callable<String> {
		@Override
		public String call() {
			Uri uri = Uri.parse("content://" + UDIDProvider.Companion.getAuthority("com.snaptube.premium") + "/udid");
			// A null cursor or no matching row yields null; the cursor is closed on every return.
			try (Cursor cursor = context.getContentResolver().query(uri,null,null,null,null)) {
				if (cursor != null) {
					// the row whose key (column 1) is "udid" holds the value in column 2
					while (true) {
						if (!cursor.moveToNext()) {
							return null;
						}
						if (Intrinsics.areEqual("udid", cursor.getString(1))) {
							return cursor.getString(2);
						}
					}
				}
				return null;
			}
		}
	}

	public final Context context;
	public final long timeoutMillis;
}
