/*
 * Holds one process-wide Room database for junk rules and junk items and exposes its two DAOs.
 * Callers go through Companion.getInstance, which builds the database file on first use and reuses
 * it afterwards.
 */
package snap.clean.boost.fast.security.master.database.room;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Keep
public abstract class CleanDatabase extends RoomDatabase {

    public abstract AppJunkRuleDao junkRuleDao();
    public abstract JunkInfoDao junkInfoDao();

    public static volatile CleanDatabase INSTANCE;

    public static final DatabaseProvider Companion = new DatabaseProvider();

    public static final class DatabaseProvider {

        /**
         * Double-checked locking on the provider: the volatile read skips the lock once the
         * database is built, and the second read inside the lock keeps two threads from each
         * building one.
         */
        public final CleanDatabase getInstance(Context context) {
            CleanDatabase instance = INSTANCE;
            if (instance == null) {
                synchronized (this) {
                    instance = INSTANCE;
                    if (instance == null) {
                        instance = buildDatabase(context);
                        INSTANCE = instance;
                    }
                }
            }
            return instance;
        }

        public final CleanDatabase buildDatabase(Context context) {
            return Room.databaseBuilder(context.getApplicationContext(), CleanDatabase.class, "clean.db").build();
        }
    }

}
