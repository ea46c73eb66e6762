/*
 * Reads and writes AppJunkRule rows in the app_junk_rule table through Room. Writes go through an
 * insertion adapter that binds five columns and replaces any row whose key collides. The rules
 * list is kept as JSON in the clean_rule column, using one converter shared by the write and both
 * reads. Each read acquires a pooled query, checks that it is not inside a suspending transaction,
 * maps cursor rows to AppJunkRule, and closes the cursor and releases the query in a finally
 * block.
 */
package app.junk.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import snap.clean.boost.fast.security.master.database.room.AppJunkRule;
import snap.clean.boost.fast.security.master.database.room.AppJunkRuleDao;
import snap.clean.boost.fast.security.master.database.room.CleanRule;

public final class AppJunkRuleDaoImpl implements AppJunkRuleDao {
    /**
     * The same converter serialises on insert and parses on both reads, so the JSON written to
     * clean_rule is always read back in the same format.
     */
    public final CleanRuleConverter converter = new CleanRuleConverter();
    public final RoomDatabase database;
    public final EntityInsertionAdapter<AppJunkRule> insertionAdapter;

    public AppJunkRuleDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<AppJunkRule>(roomDatabase) {
            public String createQuery() {
                // INSERT OR REPLACE makes a row that collides with an existing key overwrite that
                // row instead of failing the batch.
                return "INSERT OR REPLACE INTO `app_junk_rule` (`package_name`,`rank`,`version`,`app_name`,`clean_rule`) VALUES (?,?,?,?,?)";
            }

            // Parameter indexes are 1-based and follow the column order in createQuery, so
            // reordering the columns there means renumbering every bind here.
            public void bind(SupportSQLiteStatement supportSQLiteStatement, AppJunkRule appJunkRule) {
                if (appJunkRule.getPn() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, appJunkRule.getPn());
                }
                if (appJunkRule.getRank() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    // The Integer rank is widened to long because SQLite binds every integer as a
                    // 64-bit value.
                    supportSQLiteStatement.bindLong(2, (long) appJunkRule.getRank().intValue());
                }
                if (appJunkRule.getVersion() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindLong(3, appJunkRule.getVersion().longValue());
                }
                if (appJunkRule.getApp() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, appJunkRule.getApp());
                }
                // A null rules list gives a null JSON string, which is stored as SQL NULL in
                // clean_rule.
                String json = AppJunkRuleDaoImpl.this.converter.toJson(appJunkRule.getRules());
                if (json == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, json);
                }
            }
        };
    }

    /**
     * Nothing runs until the Completable is subscribed. The whole list is inserted in one
     * transaction, so one failing row leaves none of the list committed.
     */
    public Completable insertAll(final List<AppJunkRule> list) {
        return Completable.fromCallable(new Callable<Void>() {
            public Void call() {
                AppJunkRuleDaoImpl.this.database.beginTransaction();
                try {
                    AppJunkRuleDaoImpl.this.insertionAdapter.insert(list);
                    // Reached only if every insert succeeded. If insert throws, this is skipped
                    // and endTransaction in the finally block rolls the batch back.
                    AppJunkRuleDaoImpl.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    AppJunkRuleDaoImpl.this.database.endTransaction();
                }
            }
        });
    }

    /**
     * Blocking read on the calling thread; an empty table gives an empty list, and a missing
     * column name throws from getColumnIndexOrThrow.
     */
    public List<AppJunkRule> getAllSync() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM APP_JUNK_RULE", 0);
        // Room's guard against running this blocking query inside a coroutine-suspending
        // transaction.
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
            int rankIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rank");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int appNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_name");
            int cleanRuleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clean_rule");
            // The row count is used as the initial capacity, so the list does not grow while rows
            // are added.
            List<AppJunkRule> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String string = cursor.getString(packageNameIndex);
                Integer valueOf = cursor.isNull(rankIndex) ? null : Integer.valueOf(cursor.getInt(rankIndex));
                Long valueOf2 = cursor.isNull(versionIndex) ? null : Long.valueOf(cursor.getLong(versionIndex));
                String string2 = cursor.getString(appNameIndex);
                String string3 = cursor.getString(cleanRuleIndex);
                // A NULL clean_rule column becomes a null rules list, because the converter passes
                // null through.
                List<CleanRule> fromJson = this.converter.fromJson(string3);
                arrayList.add(new AppJunkRule(string, valueOf, valueOf2, string2, fromJson));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Uses LIKE, so the argument is a pattern where % and _ act as wildcards. Only the first
     * matching row is returned, and null when no row matches.
     */
    public AppJunkRule getAppJunkRuleByPackageName(String str) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM APP_JUNK_RULE where package_name Like ?", 1);
        if (str == null) {
            // Binding NULL makes the LIKE test NULL for every row, so no row matches and the
            // method returns null.
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
            int rankIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rank");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int appNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_name");
            int cleanRuleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clean_rule");
            AppJunkRule appJunkRule = null;
            if (cursor.moveToFirst()) {
                String string = cursor.getString(packageNameIndex);
                Integer valueOf = cursor.isNull(rankIndex) ? null : Integer.valueOf(cursor.getInt(rankIndex));
                Long valueOf2 = cursor.isNull(versionIndex) ? null : Long.valueOf(cursor.getLong(versionIndex));
                String string2 = cursor.getString(appNameIndex);
                appJunkRule = new AppJunkRule(string, valueOf, valueOf2, string2, this.converter.fromJson(cursor.getString(cleanRuleIndex)));
            }
            return appJunkRule;
        } finally {
            // Closing the cursor and returning the query to Room's pool run even when mapping
            // throws.
            cursor.close();
            query.release();
        }
    }
}
