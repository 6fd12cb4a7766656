/*
 * Stores and reads Transaction records in the transaction_table of a Room database. An insertion
 * adapter and an update adapter bind all 25 columns of a Transaction; five shared prepared
 * statements either change a few columns of one row by id or delete it; three queries read rows
 * back. Every write method first asserts that no suspending transaction is open, then runs its
 * statement inside a database transaction that is marked successful only after the statement
 * returns and is ended in finally, so an exception rolls the write back. Shared statements are
 * acquired before binding and released after the transaction ends, which lets later calls reuse
 * them. Reads map cursor columns by name into Transaction objects and always close the cursor and
 * release the pooled query in finally.
 */
package com.motorola.camera.background.service.jms;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TransactionDao over one RoomDatabase; every adapter and shared statement is built
 * once in the constructor, bound to that database and reused for the life of this object.
 */
public final class TransactionDao_Impl implements TransactionDao {
  /**
   * Database that every method opens its transaction on and queries against; the adapters and
   * statements below are all created with it.
   */
  public final RoomDatabase __db;

  /**
   * Used only by insert(Transaction); binds every column of the entity, including id, in the order
   * of its INSERT statement.
   */
  public final EntityInsertionAdapter<Transaction> __insertionAdapterOfTransaction;

  /**
   * Used only by update(Transaction); rewrites every column of the row whose id equals the
   * entity's id.
   */
  public final EntityDeletionOrUpdateAdapter<Transaction> __updateAdapterOfTransaction;

  /**
   * Backs update(long, String), which changes only the state column of one row.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdate;

  /**
   * Backs deleteById; removes at most the rows matching one id.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Backs updateRetryCount; changes only retryCount of one row.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateRetryCount;

  /**
   * Backs updateMarkForDelete; stores the flag as 1 or 0.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateMarkForDelete;

  /**
   * Backs updateMsg; rewrites callerId, msgType, msg and returnCode together and leaves the
   * i-prefixed columns untouched.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateMsg;

  public TransactionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insertion adapter pairs createQuery with bind; the placeholder positions in the SQL and
    // the indices in bind must stay in step.
    this.__insertionAdapterOfTransaction = new EntityInsertionAdapter<Transaction>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes SQLite stop this statement and raise an error on a constraint violation,
        // which propagates out of insert and rolls back its transaction. A new column needs a name
        // here, one more placeholder, and a bind call at the matching index.
        return "INSERT OR ABORT INTO `transaction_table` (`id`,`markForDelete`,`ts`,`clientId`,`sourceId`,`targetId`,`jobNum`,`taskNum`,`priority`,`useFifo`,`comment`,`coProcId`,`callerId`,`msgType`,`msg`,`returnCode`,`iCallerId`,`iMsgType`,`iMsg`,`iReturnCode`,`state`,`progressInd`,`timeExpiration`,`scheduled`,`retryCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Transaction value) {
        // Parameter indices start at 1, so column n of the list above is bound at index n: id is 1
        // and retryCount is 25.
        stmt.bindLong(1, value.id);
        // SQLite has no boolean type, so each boolean is stored as 1 or 0; the readers below turn
        // it back with != 0.
        final int _tmp;
        _tmp = value.markForDelete ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.ts);
        stmt.bindLong(4, value.clientId);
        stmt.bindLong(5, value.sourceId);
        stmt.bindLong(6, value.targetId);
        stmt.bindLong(7, value.jobNum);
        stmt.bindLong(8, value.taskNum);
        stmt.bindLong(9, value.priority);
        final int _tmp_1;
        _tmp_1 = value.useFifo ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        // Nullable string fields get an explicit SQL NULL instead of a string, so the readers'
        // isNull checks return them as null rather than an empty string.
        if (value.comment == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.comment);
        }
        stmt.bindLong(12, value.coProcId);
        stmt.bindLong(13, value.callerId);
        stmt.bindLong(14, value.msgType);
        if (value.msg == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.msg);
        }
        stmt.bindLong(16, value.returnCode);
        stmt.bindLong(17, value.iCallerId);
        stmt.bindLong(18, value.iMsgType);
        if (value.iMsg == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.iMsg);
        }
        stmt.bindLong(20, value.iReturnCode);
        // state takes the same null branch as the other string fields.
        if (value.state == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.state);
        }
        stmt.bindLong(22, value.progressInd);
        stmt.bindLong(23, value.timeExpiration);
        // scheduled is the third boolean column and follows the same 1/0 encoding as markForDelete
        // and useFifo.
        final int _tmp_2;
        _tmp_2 = value.scheduled ? 1 : 0;
        stmt.bindLong(24, _tmp_2);
        stmt.bindLong(25, value.retryCount);
      }
    };
    // Update adapter: same 25 bindings as the insertion adapter, plus one more for the WHERE
    // clause.
    this.__updateAdapterOfTransaction = new EntityDeletionOrUpdateAdapter<Transaction>(__db) {
      @Override
      public String createQuery() {
        // id appears both in SET and in WHERE; both placeholders receive value.id, so the row
        // keeps its id and only the other 24 columns actually change.
        return "UPDATE OR ABORT `transaction_table` SET `id` = ?,`markForDelete` = ?,`ts` = ?,`clientId` = ?,`sourceId` = ?,`targetId` = ?,`jobNum` = ?,`taskNum` = ?,`priority` = ?,`useFifo` = ?,`comment` = ?,`coProcId` = ?,`callerId` = ?,`msgType` = ?,`msg` = ?,`returnCode` = ?,`iCallerId` = ?,`iMsgType` = ?,`iMsg` = ?,`iReturnCode` = ?,`state` = ?,`progressInd` = ?,`timeExpiration` = ?,`scheduled` = ?,`retryCount` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Transaction value) {
        // Indices 1 to 25 repeat the insertion order exactly; only index 26 is new.
        stmt.bindLong(1, value.id);
        final int _tmp;
        _tmp = value.markForDelete ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.ts);
        stmt.bindLong(4, value.clientId);
        stmt.bindLong(5, value.sourceId);
        stmt.bindLong(6, value.targetId);
        stmt.bindLong(7, value.jobNum);
        stmt.bindLong(8, value.taskNum);
        stmt.bindLong(9, value.priority);
        final int _tmp_1;
        _tmp_1 = value.useFifo ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        if (value.comment == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.comment);
        }
        stmt.bindLong(12, value.coProcId);
        stmt.bindLong(13, value.callerId);
        stmt.bindLong(14, value.msgType);
        if (value.msg == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.msg);
        }
        stmt.bindLong(16, value.returnCode);
        stmt.bindLong(17, value.iCallerId);
        stmt.bindLong(18, value.iMsgType);
        if (value.iMsg == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.iMsg);
        }
        stmt.bindLong(20, value.iReturnCode);
        if (value.state == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.state);
        }
        stmt.bindLong(22, value.progressInd);
        stmt.bindLong(23, value.timeExpiration);
        final int _tmp_2;
        _tmp_2 = value.scheduled ? 1 : 0;
        stmt.bindLong(24, _tmp_2);
        stmt.bindLong(25, value.retryCount);
        // Index 26 fills WHERE id = ?; an entity whose id matches no row changes nothing and
        // handle reports 0.
        stmt.bindLong(26, value.id);
      }
    };
    // Each shared statement only supplies SQL; the DAO methods below bind the arguments in
    // placeholder order.
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new state and placeholder 2 the id, matching the bind order in
        // update(long, String).
        final String _query = "UPDATE transaction_table SET state = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The id is the only placeholder, bound by deleteById.
        final String _query = "DELETE FROM transaction_table WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRetryCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // retryCount comes first and id second, as bound in updateRetryCount.
        final String _query = "UPDATE transaction_table SET retryCount = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMarkForDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The flag is bound as 1 or 0 by updateMarkForDelete before the id.
        final String _query = "UPDATE transaction_table SET markForDelete = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMsg = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Five placeholders in the order callerId, msgType, msg, returnCode, id; updateMsg binds
        // indices 1 to 5 in exactly this order.
        final String _query = "UPDATE transaction_table SET callerId = ?, msgType = ?, msg = ?, returnCode = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Transaction transactions) {
    // Room rejects the call here if a suspending transaction is active, before any transaction is
    // opened.
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfTransaction.insertAndReturnId(transactions);
      // Reached only if the insert returned; skipping it on an exception makes endTransaction in
      // finally roll the insert back.
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public int update(final Transaction transactions) {
    int _total = 0;
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // handle runs the UPDATE for this one entity; _total starts at 0 and collects its row count.
      _total += __updateAdapterOfTransaction.handle(transactions);
      this.__db.setTransactionSuccessful();
      return _total;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public int update(final long id, final String state) {
    this.__db.assertNotSuspendingTransaction();
    // acquire hands out the cached statement when it is free and a new one otherwise; arguments
    // are bound before the transaction begins, and release returns the statement afterwards.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    int _argIndex = 1;
    // Index 1 is the state placeholder, index 2 the id, as in the SQL above.
    _stmt.bindString(_argIndex, state);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    this.__db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows the UPDATE changed.
      final int _result = _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
      // Released only after endTransaction, so the statement is not handed to another caller while
      // this transaction is still open.
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  @Override
  public int deleteById(final long id) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    this.__db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public int updateRetryCount(final long id, final int retryCount) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRetryCount.acquire();
    int _argIndex = 1;
    // The int count is widened to a long for binding, and it is read back with getInt.
    _stmt.bindLong(_argIndex, retryCount);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    this.__db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
      __preparedStmtOfUpdateRetryCount.release(_stmt);
    }
  }

  @Override
  public int updateMarkForDelete(final long id, final boolean markForDelete) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMarkForDelete.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = markForDelete ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    this.__db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
      __preparedStmtOfUpdateMarkForDelete.release(_stmt);
    }
  }

  @Override
  public int updateMsg(final long id, final int callerId, final int msgType, final String msg,
      final int returnCode) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMsg.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, callerId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, msgType);
    _argIndex = 3;
    // A null msg is stored as SQL NULL, matching the entity adapters' handling of msg.
    if (msg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msg);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, returnCode);
    _argIndex = 5;
    // The id fills placeholder 5, the WHERE clause.
    _stmt.bindLong(_argIndex, id);
    this.__db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
      __preparedStmtOfUpdateMsg.release(_stmt);
    }
  }

  @Override
  public Transaction selectById(final long id) {
    final String _sql = "SELECT * FROM transaction_table WHERE id = ?";
    // Borrows a pooled query sized for one argument; release in finally gives it back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    this.__db.assertNotSuspendingTransaction();
    // Passing false means the cursor is used as returned and not copied first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter; a missing
      // column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMarkForDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "markForDelete");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
      final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
      final int _cursorIndexOfJobNum = CursorUtil.getColumnIndexOrThrow(_cursor, "jobNum");
      final int _cursorIndexOfTaskNum = CursorUtil.getColumnIndexOrThrow(_cursor, "taskNum");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfUseFifo = CursorUtil.getColumnIndexOrThrow(_cursor, "useFifo");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfCoProcId = CursorUtil.getColumnIndexOrThrow(_cursor, "coProcId");
      final int _cursorIndexOfCallerId = CursorUtil.getColumnIndexOrThrow(_cursor, "callerId");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
      final int _cursorIndexOfReturnCode = CursorUtil.getColumnIndexOrThrow(_cursor, "returnCode");
      final int _cursorIndexOfICallerId = CursorUtil.getColumnIndexOrThrow(_cursor, "iCallerId");
      final int _cursorIndexOfIMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "iMsgType");
      final int _cursorIndexOfIMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "iMsg");
      final int _cursorIndexOfIReturnCode = CursorUtil.getColumnIndexOrThrow(_cursor, "iReturnCode");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfProgressInd = CursorUtil.getColumnIndexOrThrow(_cursor, "progressInd");
      final int _cursorIndexOfTimeExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "timeExpiration");
      final int _cursorIndexOfScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled");
      final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
      final Transaction _result;
      // moveToFirst is false on an empty result, which leads to the null return; if several rows
      // matched, only the first would be used.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final boolean _tmpMarkForDelete;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMarkForDelete);
        // Any non-zero value reads as true, for example 1 or 2, and only 0 reads as false.
        _tmpMarkForDelete = _tmp != 0;
        final long _tmpTs;
        _tmpTs = _cursor.getLong(_cursorIndexOfTs);
        final int _tmpClientId;
        _tmpClientId = _cursor.getInt(_cursorIndexOfClientId);
        final int _tmpSourceId;
        _tmpSourceId = _cursor.getInt(_cursorIndexOfSourceId);
        final int _tmpTargetId;
        _tmpTargetId = _cursor.getInt(_cursorIndexOfTargetId);
        final long _tmpJobNum;
        _tmpJobNum = _cursor.getLong(_cursorIndexOfJobNum);
        final long _tmpTaskNum;
        _tmpTaskNum = _cursor.getLong(_cursorIndexOfTaskNum);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        final boolean _tmpUseFifo;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUseFifo);
        _tmpUseFifo = _tmp_1 != 0;
        final String _tmpComment;
        // The isNull check turns SQL NULL into Java null instead of a string value.
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _tmpComment = null;
        } else {
          _tmpComment = _cursor.getString(_cursorIndexOfComment);
        }
        final int _tmpCoProcId;
        _tmpCoProcId = _cursor.getInt(_cursorIndexOfCoProcId);
        final int _tmpCallerId;
        _tmpCallerId = _cursor.getInt(_cursorIndexOfCallerId);
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final String _tmpMsg;
        if (_cursor.isNull(_cursorIndexOfMsg)) {
          _tmpMsg = null;
        } else {
          _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
        }
        final int _tmpReturnCode;
        _tmpReturnCode = _cursor.getInt(_cursorIndexOfReturnCode);
        final int _tmpICallerId;
        _tmpICallerId = _cursor.getInt(_cursorIndexOfICallerId);
        final int _tmpIMsgType;
        _tmpIMsgType = _cursor.getInt(_cursorIndexOfIMsgType);
        final String _tmpIMsg;
        if (_cursor.isNull(_cursorIndexOfIMsg)) {
          _tmpIMsg = null;
        } else {
          _tmpIMsg = _cursor.getString(_cursorIndexOfIMsg);
        }
        final int _tmpIReturnCode;
        _tmpIReturnCode = _cursor.getInt(_cursorIndexOfIReturnCode);
        final String _tmpState;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getString(_cursorIndexOfState);
        }
        final int _tmpProgressInd;
        _tmpProgressInd = _cursor.getInt(_cursorIndexOfProgressInd);
        final long _tmpTimeExpiration;
        _tmpTimeExpiration = _cursor.getLong(_cursorIndexOfTimeExpiration);
        final boolean _tmpScheduled;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfScheduled);
        _tmpScheduled = _tmp_2 != 0;
        final int _tmpRetryCount;
        _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
        // Arguments follow the constructor order of Transaction; a change to that constructor must
        // be repeated here and in selectAll.
        _result = new Transaction(_tmpId,_tmpMarkForDelete,_tmpTs,_tmpClientId,_tmpSourceId,_tmpTargetId,_tmpJobNum,_tmpTaskNum,_tmpPriority,_tmpUseFifo,_tmpComment,_tmpCoProcId,_tmpCallerId,_tmpMsgType,_tmpMsg,_tmpReturnCode,_tmpICallerId,_tmpIMsgType,_tmpIMsg,_tmpIReturnCode,_tmpState,_tmpProgressInd,_tmpTimeExpiration,_tmpScheduled,_tmpRetryCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query returns to the pool, on both the found and the
      // not-found path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Transaction> selectAll() {
    final String _sql = "SELECT * FROM transaction_table";
    // Zero arguments are bound, so the pooled query holds no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMarkForDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "markForDelete");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
      final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
      final int _cursorIndexOfJobNum = CursorUtil.getColumnIndexOrThrow(_cursor, "jobNum");
      final int _cursorIndexOfTaskNum = CursorUtil.getColumnIndexOrThrow(_cursor, "taskNum");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfUseFifo = CursorUtil.getColumnIndexOrThrow(_cursor, "useFifo");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfCoProcId = CursorUtil.getColumnIndexOrThrow(_cursor, "coProcId");
      final int _cursorIndexOfCallerId = CursorUtil.getColumnIndexOrThrow(_cursor, "callerId");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
      final int _cursorIndexOfReturnCode = CursorUtil.getColumnIndexOrThrow(_cursor, "returnCode");
      final int _cursorIndexOfICallerId = CursorUtil.getColumnIndexOrThrow(_cursor, "iCallerId");
      final int _cursorIndexOfIMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "iMsgType");
      final int _cursorIndexOfIMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "iMsg");
      final int _cursorIndexOfIReturnCode = CursorUtil.getColumnIndexOrThrow(_cursor, "iReturnCode");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfProgressInd = CursorUtil.getColumnIndexOrThrow(_cursor, "progressInd");
      final int _cursorIndexOfTimeExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "timeExpiration");
      final int _cursorIndexOfScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled");
      final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
      // The list is presized to the cursor's row count, so adding the items does not make it grow.
      final List<Transaction> _result = new ArrayList<Transaction>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and returns
      // false after the last.
      while(_cursor.moveToNext()) {
        final Transaction _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final boolean _tmpMarkForDelete;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMarkForDelete);
        _tmpMarkForDelete = _tmp != 0;
        final long _tmpTs;
        _tmpTs = _cursor.getLong(_cursorIndexOfTs);
        final int _tmpClientId;
        _tmpClientId = _cursor.getInt(_cursorIndexOfClientId);
        final int _tmpSourceId;
        _tmpSourceId = _cursor.getInt(_cursorIndexOfSourceId);
        final int _tmpTargetId;
        _tmpTargetId = _cursor.getInt(_cursorIndexOfTargetId);
        final long _tmpJobNum;
        _tmpJobNum = _cursor.getLong(_cursorIndexOfJobNum);
        final long _tmpTaskNum;
        _tmpTaskNum = _cursor.getLong(_cursorIndexOfTaskNum);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        final boolean _tmpUseFifo;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUseFifo);
        _tmpUseFifo = _tmp_1 != 0;
        final String _tmpComment;
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _tmpComment = null;
        } else {
          _tmpComment = _cursor.getString(_cursorIndexOfComment);
        }
        final int _tmpCoProcId;
        _tmpCoProcId = _cursor.getInt(_cursorIndexOfCoProcId);
        final int _tmpCallerId;
        _tmpCallerId = _cursor.getInt(_cursorIndexOfCallerId);
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final String _tmpMsg;
        if (_cursor.isNull(_cursorIndexOfMsg)) {
          _tmpMsg = null;
        } else {
          _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
        }
        final int _tmpReturnCode;
        _tmpReturnCode = _cursor.getInt(_cursorIndexOfReturnCode);
        final int _tmpICallerId;
        _tmpICallerId = _cursor.getInt(_cursorIndexOfICallerId);
        final int _tmpIMsgType;
        _tmpIMsgType = _cursor.getInt(_cursorIndexOfIMsgType);
        final String _tmpIMsg;
        if (_cursor.isNull(_cursorIndexOfIMsg)) {
          _tmpIMsg = null;
        } else {
          _tmpIMsg = _cursor.getString(_cursorIndexOfIMsg);
        }
        final int _tmpIReturnCode;
        _tmpIReturnCode = _cursor.getInt(_cursorIndexOfIReturnCode);
        final String _tmpState;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getString(_cursorIndexOfState);
        }
        final int _tmpProgressInd;
        _tmpProgressInd = _cursor.getInt(_cursorIndexOfProgressInd);
        final long _tmpTimeExpiration;
        _tmpTimeExpiration = _cursor.getLong(_cursorIndexOfTimeExpiration);
        final boolean _tmpScheduled;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfScheduled);
        _tmpScheduled = _tmp_2 != 0;
        final int _tmpRetryCount;
        _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
        // Each row is decoded exactly as in selectById: booleans by != 0 and nullable strings by
        // isNull.
        _item = new Transaction(_tmpId,_tmpMarkForDelete,_tmpTs,_tmpClientId,_tmpSourceId,_tmpTargetId,_tmpJobNum,_tmpTaskNum,_tmpPriority,_tmpUseFifo,_tmpComment,_tmpCoProcId,_tmpCallerId,_tmpMsgType,_tmpMsg,_tmpReturnCode,_tmpICallerId,_tmpIMsgType,_tmpIMsg,_tmpIReturnCode,_tmpState,_tmpProgressInd,_tmpTimeExpiration,_tmpScheduled,_tmpRetryCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM transaction_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) returns one row even for an empty table, so getInt(0) then yields 0; the else
      // branch is a fallback if the cursor has no row.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Closing and releasing in finally runs even when reading the count throws.
      _cursor.close();
      _statement.release();
    }
  }
}
