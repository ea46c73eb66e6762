/*
 * Supplies a per-install number from 0 to 99, cached in a volatile static and persisted in
 * SharedPreferences under key_random_id. It reads AppContext.appContext, so AppContext.init must
 * already have run.
 */
package app.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.Random;

public final class RandomIdProvider {
    public static volatile int randomId = -1;

    public int getRandomId() {
        // This fast path skips the lock once an id is cached, and the second check inside the lock
        // stops two threads from drawing different ids.
        if (randomId >= 0) {
            return randomId;
        }
        synchronized (RandomIdProvider.class) {
            if (randomId < 0) {
                SharedPreferences sharedPreferences = AppContext.appContext.getSharedPreferences(AppContext.packageName,
                        Context.MODE_PRIVATE);
                int id = sharedPreferences.getInt("key_random_id", -1);
                // A missing value (-1) or an out-of-range stored value such as 150 is replaced by
                // a fresh draw seeded from uptime.
                if (id < 0 || id >= 100) {
                    id = new Random(SystemClock.uptimeMillis()).nextInt(100);
                    sharedPreferences.edit().putInt("key_random_id", id).apply();
                }
                randomId = id;
                Log.d("config", "random_id = " + randomId);
                return randomId;
            } else {
                return randomId;
            }
        }
    }

    public void setRandomId(int value) {
        synchronized (RandomIdProvider.class) {
            // A value of 100 or more is clamped to 99, while a negative value is stored as given,
            // so the next getRandomId draws a new id.
            randomId = value >= 100 ? 99 : value;
            AppContext.appContext.getSharedPreferences(AppContext.packageName,
                    Context.MODE_PRIVATE)
                    .edit()
                    .putInt("key_random_id", randomId)
                    .apply();
            Log.d("config", "random_id = " + randomId);
        }
    }

    public static final RandomIdProvider INSTANCE = new RandomIdProvider();
}
