/*
 * Callable that queries a content provider for this app's package name and takes the value from
 * the row whose key column reads "referrer". Once a value is found, it deletes the provider's
 * stored data for the package. It returns null when the provider gives no cursor, no row matches,
 * or the query throws.
 */
package app.referrer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import kotlin.io.CloseableKt;

import java.util.concurrent.Callable;

import kotlin.jvm.internal.Intrinsics;

public final class ReferrerFetcher<V> implements Callable {
    public final Context context;

    public ReferrerFetcher(Context context) {
        this.context = context;
    }

    // Reads the stored referrer from the provider and removes it once it has been read.
    public String call() {
        Object obj = null;
        try {
            Cursor query = context.getContentResolver().query(Uri.parse("content://com.snaptube.premium.provider.SnaptubeExportedProvider/guide"), null, null, new String[]{context.getPackageName()}, null);
            if (query != null) {
                Cursor cursor = query;
                Object obj2 = null;
                try {
                    while (cursor.moveToNext()) {
                        // Column 1 holds the key and column 2 the value. The loop does not stop at
                        // a match, so a later "referrer" row replaces an earlier one.
                        if (Intrinsics.areEqual("referrer", cursor.getString(1))) {
                            obj2 = cursor.getString(2);
                        }
                    }
                } catch (Throwable th) {
                    // Closes the cursor and rethrows; the outer catch prints the error and obj
                    // stays null, so the method returns null.
                    CloseableKt.closeFinally(cursor, th);
                    throw th;
                }
                CloseableKt.closeFinally(cursor, null);
                obj = obj2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String str = (String) obj;
        if (str != null) {
            Context context2 = this.context;
            // The delete sits outside the try, so an exception here reaches the caller of call()
            // instead of being printed.
            context2.getContentResolver().delete(Uri.parse("content://com.snaptube.premium.provider.SnaptubeExportedProvider/guide"), null, new String[]{context2.getPackageName()});
        }
        return str;
    }
}
