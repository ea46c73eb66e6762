/*
 * Stores JunkInfo rows in the junk_info table through Room and reads them back. The constructor
 * builds three adapters over the shared database: insert-or-replace, delete by junk_id and update
 * by junk_id. Each write method opens a transaction, hands the entity or list to an adapter and
 * marks success before ending, so a failure anywhere rolls back the whole call. Each read method
 * runs SELECT * and rebuilds a JunkInfo per cursor row, storing booleans as 0 or 1 and the junk
 * type as text through one GarbageType converter. getJunkInfoWithChildren adds a second keyed
 * query that gathers, for each row, the rows whose parent_id equals its junk_id.
 */
package app.junk.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import snap.clean.boost.fast.security.master.database.room.GarbageType;
import snap.clean.boost.fast.security.master.database.room.JunkInfo;
import snap.clean.boost.fast.security.master.database.room.JunkInfoDao;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JunkInfoDaoImpl implements JunkInfoDao {
  // Database that every adapter and query runs against; its begin, success and end transaction
  // calls bracket each write below.
  public final RoomDatabase __db;

  // Insert adapter; because its SQL is INSERT OR REPLACE, a row whose junk_id already exists is
  // replaced rather than raising a conflict.
  public final EntityInsertionAdapter<JunkInfo> __insertionAdapterOfJunkInfo;

  // Delete adapter keyed only on junk_id; every other field of the passed entity is ignored when
  // deleting.
  public final EntityDeletionOrUpdateAdapter<JunkInfo> __deletionAdapterOfJunkInfo;

  // Update adapter; UPDATE OR ABORT stops the statement on a constraint conflict, and an entity
  // whose junk_id matches no row changes nothing.
  public final EntityDeletionOrUpdateAdapter<JunkInfo> __updateAdapterOfJunkInfo;

  // Converter between GarbageType and the text kept in junk_type, used in both directions so that
  // what is bound is what is read back.
  public final GarbageType.Converter __availableTypeConverter = new GarbageType.Converter();

  // Builds the three adapters once; each pairs its SQL with a bind routine, and the write methods
  // below reuse them for every call.
  public JunkInfoDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJunkInfo = new EntityInsertionAdapter<JunkInfo>(__db) {
      @Override
      public String createQuery() {
        // Placeholders one to eleven follow this column list, so bind must fill them in exactly
        // this order or values land in the wrong columns.
        return "INSERT OR REPLACE INTO `junk_info` (`junk_id`,`junk_name`,`junk_size`,`package_name`,`path`,`is_check`,`is_child`,`is_visible`,`junk_type`,`files_count`,`parent_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final JunkInfo value) {
        // Nullable Long and String fields are tested first and bound as SQL NULL, since bindLong
        // on a null Long would fail when unboxing.
        if (value.getJunkId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getJunkId());
        }
        if (value.getJunkName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getJunkName());
        }
        // junk_size is a primitive long and cannot be null, so it is bound directly without a
        // check.
        stmt.bindLong(3, value.getJunkSize());
        if (value.getPackageName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPackageName());
        }
        if (value.getPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPath());
        }
        // Booleans are stored as 1 for true and 0 for false; the read paths turn any nonzero value
        // back into true.
        final int _tmp;
        _tmp = value.isCheck() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isChild() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isVisible() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        final String _tmp_3;
        // The converter's result may be null, in which case column nine receives NULL rather than
        // text.
        _tmp_3 = __availableTypeConverter.fromGarbageType(value.getJunkType());
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_3);
        }
        // files_count is an int widened to long for binding; it has no null case.
        stmt.bindLong(10, value.getFilesCount());
        if (value.getParentId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getParentId());
        }
      }
    };
    this.__deletionAdapterOfJunkInfo = new EntityDeletionOrUpdateAdapter<JunkInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `junk_info` WHERE `junk_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final JunkInfo value) {
        // A null junk_id binds NULL, and in SQL `junk_id` = NULL is never true, so such an entity
        // deletes no row.
        if (value.getJunkId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getJunkId());
        }
      }
    };
    this.__updateAdapterOfJunkInfo = new EntityDeletionOrUpdateAdapter<JunkInfo>(__db) {
      @Override
      public String createQuery() {
        // The SET list uses parameters one to eleven in the insert's column order and parameter
        // twelve is the WHERE key, so junk_id is both written and matched with the same value.
        return "UPDATE OR ABORT `junk_info` SET `junk_id` = ?,`junk_name` = ?,`junk_size` = ?,`package_name` = ?,`path` = ?,`is_check` = ?,`is_child` = ?,`is_visible` = ?,`junk_type` = ?,`files_count` = ?,`parent_id` = ? WHERE `junk_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final JunkInfo value) {
        if (value.getJunkId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getJunkId());
        }
        if (value.getJunkName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getJunkName());
        }
        stmt.bindLong(3, value.getJunkSize());
        if (value.getPackageName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPackageName());
        }
        if (value.getPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPath());
        }
        final int _tmp;
        _tmp = value.isCheck() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isChild() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isVisible() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        final String _tmp_3;
        _tmp_3 = __availableTypeConverter.fromGarbageType(value.getJunkType());
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_3);
        }
        stmt.bindLong(10, value.getFilesCount());
        if (value.getParentId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getParentId());
        }
        // Parameter twelve repeats junk_id for the WHERE clause; a null id binds NULL and matches
        // no row.
        if (value.getJunkId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getJunkId());
        }
      }
    };
  }

  @Override
  public long insert(final JunkInfo junkInfo) {
    // Room's guard that rejects this blocking call when made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The insert runs in a transaction; endTransaction in finally rolls it back if
    // setTransactionSuccessful was not reached.
    __db.beginTransaction();
    try {
      // The adapter acquires the shared insert statement, binds and executes it, then releases it.
      final long _result = __insertionAdapterOfJunkInfo.insertAndReturnId(junkInfo);
      __db.setTransactionSuccessful();
      // The result is the rowid SQLite reports for the inserted or replacing row.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Updates the single row matched by the entity's junk_id, inside its own transaction.
  @Override
  public void updateJunkInfo(final JunkInfo junkInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires the shared update statement, binds and executes it, then releases it.
      __updateAdapterOfJunkInfo.handle(junkInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteJunkInfoList(final List<JunkInfo> junkInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per element inside this one transaction, so either
      // every deletion commits or none does; an empty list commits nothing.
      __deletionAdapterOfJunkInfo.handleMultiple(junkInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateJunkInfoList(final List<JunkInfo> infoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The first failing update throws before setTransactionSuccessful, so updates already made
      // for earlier elements of the list are rolled back.
      __updateAdapterOfJunkInfo.handleMultiple(infoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reads every row on the calling thread and returns them in cursor order; an empty table gives
  // an empty list, not null.
  @Override
  public List<JunkInfo> getAll() {
    final String _sql = "SELECT * FROM JUNK_INFO";
    // The query takes no bind arguments; the pooled statement is handed back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passing false reads the cursor directly instead of asking Room to copy it into memory first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name once before the loop; a missing column throws
      // IllegalArgumentException instead of reading the wrong index.
      final int _cursorIndexOfJunkId = CursorUtil.getColumnIndexOrThrow(_cursor, "junk_id");
      final int _cursorIndexOfJunkName = CursorUtil.getColumnIndexOrThrow(_cursor, "junk_name");
      final int _cursorIndexOfJunkSize = CursorUtil.getColumnIndexOrThrow(_cursor, "junk_size");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "is_check");
      final int _cursorIndexOfChild = CursorUtil.getColumnIndexOrThrow(_cursor, "is_child");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "is_visible");
      final int _cursorIndexOfJunkType = CursorUtil.getColumnIndexOrThrow(_cursor, "junk_type");
      final int _cursorIndexOfFilesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "files_count");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      // The list is sized from the row count so it does not grow while rows are added.
      final List<JunkInfo> _result = new ArrayList<JunkInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final JunkInfo _item;
        _item = new JunkInfo();
        final Long _tmpJunkId;
        // isNull is checked first because getLong has no way to return null for a NULL id.
        if (_cursor.isNull(_cursorIndexOfJunkId)) {
          _tmpJunkId = null;
        } else {
          _tmpJunkId = _cursor.getLong(_cursorIndexOfJunkId);
        }
        _item.setJunkId(_tmpJunkId);
        final String _tmpJunkName;
        // String columns go straight to the setter, since getString already yields null for a NULL
        // column.
        _tmpJunkName = _cursor.getString(_cursorIndexOfJunkName);
        _item.setJunkName(_tmpJunkName);
        final long _tmpJunkSize;
        _tmpJunkSize = _cursor.getLong(_cursorIndexOfJunkSize);
        _item.setJunkSize(_tmpJunkSize);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final boolean _tmpCheck;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCheck);
        // Any nonzero stored value reads as true, for example 1 gives true and 0 gives false.
        _tmpCheck = _tmp != 0;
        _item.setCheck(_tmpCheck);
        final boolean _tmpChild;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfChild);
        _tmpChild = _tmp_1 != 0;
        _item.setChild(_tmpChild);
        final boolean _tmpVisible;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfVisible);
        _tmpVisible = _tmp_2 != 0;
        _item.setVisible(_tmpVisible);
        final GarbageType _tmpJunkType;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfJunkType);
        // The stored text goes back through the same converter used when binding, so the
        // GarbageType round-trips.
        _tmpJunkType = __availableTypeConverter.toGarbageType(_tmp_3);
        _item.setJunkType(_tmpJunkType);
        final int _tmpFilesCount;
        _tmpFilesCount = _cursor.getInt(_cursorIndexOfFilesCount);
        _item.setFilesCount(_tmpFilesCount);
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        _item.setParentId(_tmpParentId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released whether the loop finishes or throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a stream that emits the full list when subscribed and again each time Room reports a
  // change to JUNK_INFO.
  @Override
  public Flowable<List<JunkInfo>> getAllAsync() {
    final String _sql = "SELECT * FROM JUNK_INFO";
    // The statement is acquired once and shared by every re-run of the callable below, so it is
    // not released after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table names tell Room which invalidations should trigger a new emission.
    return RxRoom.createFlowable(__db, new String[] {"JUNK_INFO"}, new Callable<List<JunkInfo>>() {
      @Override
      public List<JunkInfo> call() {
        // Each emission runs one read with no transaction, mapping rows the same way getAll does.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfJunkId = CursorUtil.getColumnIndexOrThrow(_cursor, "junk_id");
          final int _cursorIndexOfJunkName = CursorUtil.getColumnIndexOrThrow(_cursor, "junk_name");
          final int _cursorIndexOfJunkSize = CursorUtil.getColumnIndexOrThrow(_cursor, "junk_size");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "is_check");
          final int _cursorIndexOfChild = CursorUtil.getColumnIndexOrThrow(_cursor, "is_child");
          final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "is_visible");
          final int _cursorIndexOfJunkType = CursorUtil.getColumnIndexOrThrow(_cursor, "junk_type");
          final int _cursorIndexOfFilesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "files_count");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
          final List<JunkInfo> _result = new ArrayList<JunkInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JunkInfo _item;
            _item = new JunkInfo();
            final Long _tmpJunkId;
            if (_cursor.isNull(_cursorIndexOfJunkId)) {
              _tmpJunkId = null;
            } else {
              _tmpJunkId = _cursor.getLong(_cursorIndexOfJunkId);
            }
            _item.setJunkId(_tmpJunkId);
            final String _tmpJunkName;
            _tmpJunkName = _cursor.getString(_cursorIndexOfJunkName);
            _item.setJunkName(_tmpJunkName);
            final long _tmpJunkSize;
            _tmpJunkSize = _cursor.getLong(_cursorIndexOfJunkSize);
            _item.setJunkSize(_tmpJunkSize);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.setPackageName(_tmpPackageName);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            _item.setPath(_tmpPath);
            final boolean _tmpCheck;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCheck);
            _tmpCheck = _tmp != 0;
            _item.setCheck(_tmpCheck);
            final boolean _tmpChild;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfChild);
            _tmpChild = _tmp_1 != 0;
            _item.setChild(_tmpChild);
            final boolean _tmpVisible;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfVisible);
            _tmpVisible = _tmp_2 != 0;
            _item.setVisible(_tmpVisible);
            final GarbageType _tmpJunkType;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfJunkType);
            _tmpJunkType = __availableTypeConverter.toGarbageType(_tmp_3);
            _item.setJunkType(_tmpJunkType);
            final int _tmpFilesCount;
            _tmpFilesCount = _cursor.getInt(_cursorIndexOfFilesCount);
            _item.setFilesCount(_tmpFilesCount);
            final Long _tmpParentId;
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _tmpParentId = null;
            } else {
              _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
            }
            _item.setParentId(_tmpParentId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays for the next emission.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The shared statement goes back to the pool when this callable is finalized.
        _statement.release();
      }
    });
  }

  // Nothing runs until subscription; each subscription then inserts once in a transaction and
  // completes, or signals the thrown exception as an error.
  @Override
  public Completable insertAsync(final JunkInfo junkInfo) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        __db.beginTransaction();
        try {
          // insert, unlike insertAndReturnId, discards the new rowid because a Completable carries
          // no value.
          __insertionAdapterOfJunkInfo.insert(junkInfo);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Each subscription inserts the whole list in one transaction; subscribing twice inserts twice,
  // though OR REPLACE makes rows with an existing junk_id overwrite rather than duplicate.
  @Override
  public Completable insertAll(final List<JunkInfo> junkInfos) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        __db.beginTransaction();
        try {
          __insertionAdapterOfJunkInfo.insert(junkInfos);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Runs in a transaction so the scan of parent rows and the child query see the same data, then
  // walks the cursor twice: once to collect keys, once to build the results.
  @Override
  public List<JunkInfoWithChildren> getJunkInfoWithChildren() {
    final String _sql = "SELECT * FROM JUNK_INFO";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfJunkId = CursorUtil.getColumnIndexOrThrow(_cursor, "junk_id");
        final int _cursorIndexOfJunkName = CursorUtil.getColumnIndexOrThrow(_cursor, "junk_name");
        final int _cursorIndexOfJunkSize = CursorUtil.getColumnIndexOrThrow(_cursor, "junk_size");
        final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
        final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
        final int _cursorIndexOfCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "is_check");
        final int _cursorIndexOfChild = CursorUtil.getColumnIndexOrThrow(_cursor, "is_child");
        final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "is_visible");
        final int _cursorIndexOfJunkType = CursorUtil.getColumnIndexOrThrow(_cursor, "junk_type");
        final int _cursorIndexOfFilesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "files_count");
        final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
        // Maps each junk_id to the list that will hold its child rows; the initial capacity of ten
        // grows as needed.
        final LongSparseArray<ArrayList<JunkInfo>> _collectionChildren = new LongSparseArray<ArrayList<JunkInfo>>(10);
        // The first pass only collects keys; rows with a NULL junk_id get no entry and so receive
        // no children.
        while(_cursor.moveToNext()) {
          final Long _tmpKey;
          if (_cursor.isNull(_cursorIndexOfJunkId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _cursor.getLong(_cursorIndexOfJunkId);
          }
          if (_tmpKey != null) {
            // A repeated junk_id keeps its first list, so the key set has no duplicates.
            if (_collectionChildren.get(_tmpKey) == null) {
              _collectionChildren.put(_tmpKey, new ArrayList<JunkInfo>());
            }
          }
        }
        // Rewinds to before the first row so the second loop's moveToNext starts at row zero
        // again.
        _cursor.moveToPosition(-1);
        // Fills each list in place with the rows whose parent_id equals its key.
        __fetchRelationshipTjunkInfoAssnetSnapCleanBoostFastSecurityMasterDatabaseRoomJunkInfo(_collectionChildren);
        final List<JunkInfoWithChildren> _result = new ArrayList<JunkInfoWithChildren>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final JunkInfo _item;
          // A row whose eleven columns are all NULL maps to a null JunkInfo; any other row is
          // built field by field.
          if (_cursor.isNull(_cursorIndexOfJunkId) && _cursor.isNull(_cursorIndexOfJunkName) && _cursor.isNull(_cursorIndexOfJunkSize) && _cursor.isNull(_cursorIndexOfPackageName) && _cursor.isNull(_cursorIndexOfPath) && _cursor.isNull(_cursorIndexOfCheck) && _cursor.isNull(_cursorIndexOfChild) && _cursor.isNull(_cursorIndexOfVisible) && _cursor.isNull(_cursorIndexOfJunkType) && _cursor.isNull(_cursorIndexOfFilesCount) && _cursor.isNull(_cursorIndexOfParentId)) {
            _item = null;
          } else {
            _item = new JunkInfo();
            final Long _tmpJunkId;
            if (_cursor.isNull(_cursorIndexOfJunkId)) {
              _tmpJunkId = null;
            } else {
              _tmpJunkId = _cursor.getLong(_cursorIndexOfJunkId);
            }
            _item.setJunkId(_tmpJunkId);
            final String _tmpJunkName;
            _tmpJunkName = _cursor.getString(_cursorIndexOfJunkName);
            _item.setJunkName(_tmpJunkName);
            final long _tmpJunkSize;
            _tmpJunkSize = _cursor.getLong(_cursorIndexOfJunkSize);
            _item.setJunkSize(_tmpJunkSize);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.setPackageName(_tmpPackageName);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            _item.setPath(_tmpPath);
            final boolean _tmpCheck;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCheck);
            _tmpCheck = _tmp != 0;
            _item.setCheck(_tmpCheck);
            final boolean _tmpChild;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfChild);
            _tmpChild = _tmp_1 != 0;
            _item.setChild(_tmpChild);
            final boolean _tmpVisible;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfVisible);
            _tmpVisible = _tmp_2 != 0;
            _item.setVisible(_tmpVisible);
            final GarbageType _tmpJunkType;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfJunkType);
            _tmpJunkType = __availableTypeConverter.toGarbageType(_tmp_3);
            _item.setJunkType(_tmpJunkType);
            final int _tmpFilesCount;
            _tmpFilesCount = _cursor.getInt(_cursorIndexOfFilesCount);
            _item.setFilesCount(_tmpFilesCount);
            final Long _tmpParentId;
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _tmpParentId = null;
            } else {
              _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
            }
            _item.setParentId(_tmpParentId);
          }
          // Children are looked up by the row's own junk_id; a NULL id or a key with no list
          // yields a fresh empty list, so children is never null. For example, a row with junk_id
          // 5 and two rows whose parent_id is 5 gets those two.
          final ArrayList<JunkInfo> _tmpChildrenCollection = _cursor.isNull(_cursorIndexOfJunkId) ? null : _collectionChildren.get(_cursor.getLong(_cursorIndexOfJunkId));
          final List<JunkInfo> _tmpChildren = _tmpChildrenCollection != null ? _tmpChildrenCollection : new ArrayList<JunkInfo>();
          final JunkInfoWithChildren _item_1 = new JunkInfoWithChildren(_item, _tmpChildren);
          _result.add(_item_1);
        }
        // Success is marked only after every row is mapped; the outer finally then ends the
        // transaction.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The inner finally frees the cursor and statement before the outer one ends the
        // transaction.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Fills the lists already in _map, appending each fetched row to the list under its parent_id;
  // it returns nothing and relies on the caller having created an entry for every parent key.
  public final void __fetchRelationshipTjunkInfoAssnetSnapCleanBoostFastSecurityMasterDatabaseRoomJunkInfo(
      final LongSparseArray<ArrayList<JunkInfo>> _map) {
    // An empty map returns before any SQL is built, so no query with an empty IN list is run.
    if (_map.size() == 0) {
      return;
    }
    // Large key sets are split into chunks of 999 keys, each queried separately.
    if (_map.size() > 999) {
      // Keys beyond 999 are split into chunks that each recurse; for example, 2,500 keys give
      // calls with 999, 999 and 502. Each chunk holds the caller's own list objects, so rows found
      // for it land in the caller's map.
      LongSparseArray<ArrayList<JunkInfo>> _tmpInnerMap = new LongSparseArray<ArrayList<JunkInfo>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipTjunkInfoAssnetSnapCleanBoostFastSecurityMasterDatabaseRoomJunkInfo(_tmpInnerMap);
          // A new map is started after each full chunk so the next call sees only the next keys.
          _tmpInnerMap = new LongSparseArray<ArrayList<JunkInfo>>(999);
          _tmpIndex = 0;
        }
      }
      // The leftover keys that did not fill a complete chunk are sent in one last call.
      if (_tmpIndex > 0) {
        __fetchRelationshipTjunkInfoAssnetSnapCleanBoostFastSecurityMasterDatabaseRoomJunkInfo(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    // One query covers every key in this map; only rows whose parent_id is among the keys come
    // back.
    _stringBuilder.append("SELECT `junk_id`,`junk_name`,`junk_size`,`package_name`,`path`,`is_check`,`is_child`,`is_visible`,`junk_type`,`files_count`,`parent_id` FROM `junk_info` WHERE `parent_id` IN (");
    final int _inputSize = _map.size();
    // Appends one comma-separated placeholder per key, for example three keys give ?,?,?.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite bind indexes start at one; keys are bound in the map's ascending key order.
    int _argIndex = 1;
    for (int _item = 0; _item < _map.size(); _item++) {
      _stmt.bindLong(_argIndex, _map.keyAt(_item));
      _argIndex++;
    }
    // No transaction is opened here; the call runs inside its caller's transaction.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing; without parent_id no row can be grouped, so
      // every list stays as it was.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "parent_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Each field below is set only when its column exists; an absent column leaves the JunkInfo
      // default in place.
      final int _cursorIndexOfJunkId = CursorUtil.getColumnIndex(_cursor, "junk_id");
      final int _cursorIndexOfJunkName = CursorUtil.getColumnIndex(_cursor, "junk_name");
      final int _cursorIndexOfJunkSize = CursorUtil.getColumnIndex(_cursor, "junk_size");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndex(_cursor, "package_name");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndex(_cursor, "path");
      final int _cursorIndexOfCheck = CursorUtil.getColumnIndex(_cursor, "is_check");
      final int _cursorIndexOfChild = CursorUtil.getColumnIndex(_cursor, "is_child");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndex(_cursor, "is_visible");
      final int _cursorIndexOfJunkType = CursorUtil.getColumnIndex(_cursor, "junk_type");
      final int _cursorIndexOfFilesCount = CursorUtil.getColumnIndex(_cursor, "files_count");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndex(_cursor, "parent_id");
      while (_cursor.moveToNext()) {
        // Rows with a NULL parent_id are skipped because they belong to no list.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<JunkInfo> _tmpRelation = _map.get(_tmpKey);
          // A parent_id with no list in this map is skipped, so each chunked call fills only its
          // own keys.
          if (_tmpRelation != null) {
            final JunkInfo _item_1;
            _item_1 = new JunkInfo();
            if (_cursorIndexOfJunkId != -1) {
              final Long _tmpJunkId;
              if (_cursor.isNull(_cursorIndexOfJunkId)) {
                _tmpJunkId = null;
              } else {
                _tmpJunkId = _cursor.getLong(_cursorIndexOfJunkId);
              }
              _item_1.setJunkId(_tmpJunkId);
            }
            if (_cursorIndexOfJunkName != -1) {
              final String _tmpJunkName;
              _tmpJunkName = _cursor.getString(_cursorIndexOfJunkName);
              _item_1.setJunkName(_tmpJunkName);
            }
            if (_cursorIndexOfJunkSize != -1) {
              final long _tmpJunkSize;
              _tmpJunkSize = _cursor.getLong(_cursorIndexOfJunkSize);
              _item_1.setJunkSize(_tmpJunkSize);
            }
            if (_cursorIndexOfPackageName != -1) {
              final String _tmpPackageName;
              _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
              _item_1.setPackageName(_tmpPackageName);
            }
            if (_cursorIndexOfPath != -1) {
              final String _tmpPath;
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
              _item_1.setPath(_tmpPath);
            }
            if (_cursorIndexOfCheck != -1) {
              final boolean _tmpCheck;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfCheck);
              _tmpCheck = _tmp != 0;
              _item_1.setCheck(_tmpCheck);
            }
            if (_cursorIndexOfChild != -1) {
              final boolean _tmpChild;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfChild);
              _tmpChild = _tmp_1 != 0;
              _item_1.setChild(_tmpChild);
            }
            if (_cursorIndexOfVisible != -1) {
              final boolean _tmpVisible;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfVisible);
              _tmpVisible = _tmp_2 != 0;
              _item_1.setVisible(_tmpVisible);
            }
            if (_cursorIndexOfJunkType != -1) {
              final GarbageType _tmpJunkType;
              final String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfJunkType);
              _tmpJunkType = __availableTypeConverter.toGarbageType(_tmp_3);
              _item_1.setJunkType(_tmpJunkType);
            }
            if (_cursorIndexOfFilesCount != -1) {
              final int _tmpFilesCount;
              _tmpFilesCount = _cursor.getInt(_cursorIndexOfFilesCount);
              _item_1.setFilesCount(_tmpFilesCount);
            }
            if (_cursorIndexOfParentId != -1) {
              final Long _tmpParentId;
              if (_cursor.isNull(_cursorIndexOfParentId)) {
                _tmpParentId = null;
              } else {
                _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
              }
              _item_1.setParentId(_tmpParentId);
            }
            // Rows are appended in cursor order, and each row goes only into the list of its own
            // parent.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
