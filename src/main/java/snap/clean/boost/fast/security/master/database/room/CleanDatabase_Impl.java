/*
 * Concrete Room database for clean.db at schema version 1. When the file is opened, the open
 * helper creates, validates or drops the app_junk_rule and junk_info tables, then hands the
 * connection to an invalidation tracker that watches both tables. The two DAOs are built lazily,
 * once per database object, and share this instance's open helper and transactions. clearAllTables
 * empties both tables in one transaction and then compacts the file.
 */
package snap.clean.boost.fast.security.master.database.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.junk.dao.AppJunkRuleDaoImpl;
import app.junk.dao.JunkInfoDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class CleanDatabase_Impl extends CleanDatabase {
    /**
     * Created on the first call to junkRuleDao and reused afterwards; volatile so that the
     * unlocked null check sees a fully published object.
     */
    public volatile AppJunkRuleDao _appJunkRuleDao;

    public volatile JunkInfoDao _junkInfoDao;

    @Override
    public void clearAllTables() {
        // Room throws IllegalStateException here when called on the main thread, because the
        // builder in CleanDatabase does not allow main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes run in one transaction, so a failure in the second rolls back the first
            // and neither table is left half-cleared.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `app_junk_rule`");
            _db.execSQL("DELETE FROM `junk_info`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, after the transaction ends, so the write-ahead log is folded back
            // into the main file whether or not the deletes succeeded; the cursor is closed at
            // once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _configuration) {
        // The 1 given to the delegate is the schema version that Room compares with the file's
        // stored version to choose between create, migrate and validate.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(_configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // package_name is the primary key, so there is at most one rule row per package;
                // rank and version may be null, and the text columns may not.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `app_junk_rule` (`package_name` TEXT NOT NULL, `rank` INTEGER, `version` INTEGER, `app_name` TEXT NOT NULL, `clean_rule` TEXT NOT NULL, PRIMARY KEY(`package_name`))");
                // junk_id is AUTOINCREMENT, so a row inserted with a null id gets a new id that is
                // never reused; parent_id is a plain nullable integer with no foreign key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `junk_info` (`junk_id` INTEGER PRIMARY KEY AUTOINCREMENT, `junk_name` TEXT, `junk_size` INTEGER NOT NULL, `package_name` TEXT, `path` TEXT, `is_check` INTEGER NOT NULL, `is_child` INTEGER NOT NULL, `is_visible` INTEGER NOT NULL, `junk_type` TEXT, `files_count` INTEGER NOT NULL, `parent_id` INTEGER)");
                // The unique index makes a second row with the same non-null path a constraint
                // conflict, while SQLite still allows many rows with a null path.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_junk_info_path` ON `junk_info` (`path`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Writes the identity hash into Room's bookkeeping table; on later opens Room
                // compares it with the hash passed to RoomOpenHelper below, so a schema change
                // without a version bump is caught.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3dc22393541967883986b2a88feba0b2')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `app_junk_rule`");
                _db.execSQL("DROP TABLE IF EXISTS `junk_info`");
                // Registered RoomDatabase callbacks are told that the data was destroyed.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored before the tracker is set up, because the tracker and
                // later queries run against this open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Drops any triggers left from Room's FTS content sync; this schema declares no
                // FTS tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected shape of app_junk_rule. The Column arguments are name, declared type,
                // not-null flag, position in the primary key (0 means not part of it), default
                // value and where the column came from; for example, package_name is NOT NULL and
                // primary key column 1.
                final HashMap<String, TableInfo.Column> _columnsAppJunkRule = new HashMap<String, TableInfo.Column>(5);
                _columnsAppJunkRule.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1, null, 1));
                _columnsAppJunkRule.put("rank", new TableInfo.Column("rank", "INTEGER", false, 0, null, 1));
                _columnsAppJunkRule.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, 1));
                _columnsAppJunkRule.put("app_name", new TableInfo.Column("app_name", "TEXT", true, 0, null, 1));
                _columnsAppJunkRule.put("clean_rule", new TableInfo.Column("clean_rule", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAppJunkRule = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAppJunkRule = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAppJunkRule = new TableInfo("app_junk_rule", _columnsAppJunkRule, _foreignKeysAppJunkRule, _indicesAppJunkRule);
                final TableInfo _existingAppJunkRule = TableInfo.read(_db, "app_junk_rule");
                // Any difference in columns, keys or indices from what is on disk fails
                // validation, and Room then refuses to open the database, using the Expected/Found
                // text as the message.
                if (! _infoAppJunkRule.equals(_existingAppJunkRule)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_junk_rule(snap.clean.boost.fast.security.master.database.room.AppJunkRule).\n"
                            + " Expected:\n" + _infoAppJunkRule + "\n"
                            + " Found:\n" + _existingAppJunkRule);
                }
                final HashMap<String, TableInfo.Column> _columnsJunkInfo = new HashMap<String, TableInfo.Column>(11);
                // junk_id is marked nullable even though it is the primary key, which matches the
                // CREATE statement, where INTEGER PRIMARY KEY carries no NOT NULL.
                _columnsJunkInfo.put("junk_id", new TableInfo.Column("junk_id", "INTEGER", false, 1, null, 1));
                _columnsJunkInfo.put("junk_name", new TableInfo.Column("junk_name", "TEXT", false, 0, null, 1));
                _columnsJunkInfo.put("junk_size", new TableInfo.Column("junk_size", "INTEGER", true, 0, null, 1));
                _columnsJunkInfo.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, 1));
                _columnsJunkInfo.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
                _columnsJunkInfo.put("is_check", new TableInfo.Column("is_check", "INTEGER", true, 0, null, 1));
                _columnsJunkInfo.put("is_child", new TableInfo.Column("is_child", "INTEGER", true, 0, null, 1));
                _columnsJunkInfo.put("is_visible", new TableInfo.Column("is_visible", "INTEGER", true, 0, null, 1));
                _columnsJunkInfo.put("junk_type", new TableInfo.Column("junk_type", "TEXT", false, 0, null, 1));
                _columnsJunkInfo.put("files_count", new TableInfo.Column("files_count", "INTEGER", true, 0, null, 1));
                _columnsJunkInfo.put("parent_id", new TableInfo.Column("parent_id", "INTEGER", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysJunkInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesJunkInfo = new HashSet<TableInfo.Index>(1);
                // Must match the CREATE UNIQUE INDEX above in name, uniqueness and column, or
                // validation fails.
                _indicesJunkInfo.add(new TableInfo.Index("index_junk_info_path", true, Arrays.asList("path")));
                final TableInfo _infoJunkInfo = new TableInfo("junk_info", _columnsJunkInfo, _foreignKeysJunkInfo, _indicesJunkInfo);
                final TableInfo _existingJunkInfo = TableInfo.read(_db, "junk_info");
                if (! _infoJunkInfo.equals(_existingJunkInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "junk_info(snap.clean.boost.fast.security.master.database.room.JunkInfo).\n"
                            + " Expected:\n" + _infoJunkInfo + "\n"
                            + " Found:\n" + _existingJunkInfo);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "3dc22393541967883986b2a88feba0b2", "1937ba9ffa1a3e0b0acfdb2e0e6e8ca1");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(_configuration.context);
        _sqliteConfigBuilder.name(_configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        // The configured factory builds the open helper; the callback above runs when the file is
        // first opened, not here.
        return _configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema has no FTS shadow tables and no views; the
        // tracker watches only the two named tables, whose changes drive Flowable results.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_junk_rule", "junk_info");
    }

    @Override
    public AppJunkRuleDao junkRuleDao() {
        // Lazy creation with double-checked locking: the first caller builds the DAO under this
        // database's lock, and every later call returns the same object without locking.
        if (_appJunkRuleDao != null) {
            return _appJunkRuleDao;
        } else {
            synchronized(this) {
                if(_appJunkRuleDao == null) {
                    _appJunkRuleDao = new AppJunkRuleDaoImpl(this);
                }
                return _appJunkRuleDao;
            }
        }
    }

    @Override
    public JunkInfoDao junkInfoDao() {
        // Same lazy pattern as junkRuleDao, with its own field, so each of the two DAOs is created
        // independently.
        if (_junkInfoDao != null) {
            return _junkInfoDao;
        } else {
            synchronized(this) {
                if(_junkInfoDao == null) {
                    _junkInfoDao = new JunkInfoDaoImpl(this);
                }
                return _junkInfoDao;
            }
        }
    }
}
