/*
 * Resolves the app's UDID and caches it in a static field, so later calls return it directly. A
 * call made while the cache is empty builds an ordered chain of stores: preferences, file,
 * optionally the content provider, then ANDROID_ID. It takes the first non-blank value and writes
 * that value back to every store, so a later lookup finds it in an earlier store, and then caches
 * it. Store failures are printed and, when a handler is given, reported to it.
 */
package udid.store;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import app.clean.context.ExceptionLogger;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import udid.contract.ErrorHandler;
import udid.contract.UdidStore;

public final class UdidManager {
	/**
	 * Empty means not yet resolved; TextUtils.isEmpty treats "" and null alike.
	 */
	public static String cachedUdid = "";
	public static final UdidManager INSTANCE = new UdidManager();

	public final String fetchUdid(Context context, ErrorHandler error, boolean useProvider) {
		String udid = null;
		if (context == null) {
			Intrinsics.checkNotNullParameter(context, "context");
			throw null;
		}
		// Only an empty cache runs the chain; later calls ignore useProvider and error.
		if(TextUtils.isEmpty(cachedUdid)) {
				providerEnabled = useProvider;
				Context appContext = context.getApplicationContext();
				Intrinsics.checkExpressionValueIsNotNull(appContext, "context.applicationContext");
				ArrayList chain = new ArrayList();
				chain.add(new PreferenceUdidStore(appContext));
				chain.add(new FileUdidStore(appContext));
				// The provider store joins the chain only when useProvider is true.
				if (providerEnabled) {
					// Version 2 has bit 2 set, so the timeout of 0 passed here becomes 5000 ms.
					chain.add(new ProviderUdidStore(appContext, 0L, 2));
				}
				chain.add(new AndroidIdUdidStore(appContext));
				Collection<? extends UdidStore>  chain_ = chain;
				// stores are tried in order until one yields a non-blank UDID
				for(UdidStore store: chain_ ) {
					try {
						udid = store.getUdid();
					} catch (Exception e) {
						e.printStackTrace();
						ErrorHandler handler = error;
						if (error != null) {
							((ExceptionLogger)handler).onError(e);
						}
					}
					if(udid != null) {
						if(udid.length()!=0) {
							Iterable<Integer> sIndices = new IntRange(0, udid.length() - 1);
							// all is true when every character is whitespace
							boolean all;
							scan:
								{
									if ((sIndices instanceof Collection) && ((Collection)sIndices).isEmpty()) {
										all = true;
									} else {
										Iterator sIndices_ = sIndices.iterator();
										while (true) {
											if (!sIndices_.hasNext()) {
												all = true;
												break scan;
											}
											int i = ((IntIterator)sIndices_).nextInt();
											char it = udid.charAt(i);
											if (!(Character.isWhitespace(it) || Character.isSpaceChar(it))) {
												all = false;
												break;
											}
										}
									}
								}

							// A blank value such as "   " does not stop the loop, and the next
							// store is tried.
							if (!all) {
								break;
							}
						}
					}
				}
				// With no usable value, nothing is written back and the cache stays empty, so the
				// next call runs the chain again.
				if ((udid == null) || (udid.length() == 0)){
					throw new IllegalStateException("UDID fetch failed");
				}
				// write the UDID back to every store
				for(UdidStore store: chain_) {
					try {
						store.setUdid(udid);
					} catch (Exception e) {
						e.printStackTrace();
						ErrorHandler handler = error;
						if (handler != null) {
							((ExceptionLogger)handler).onError(e);
						}
					}

				}
				// The value is cached only after the write-back, so later calls skip every store.
				cachedUdid = udid;
		}
		return cachedUdid;
	}
	public static boolean providerEnabled = true;
}
