/*
 * Concrete AppDatabase that opens the SQLite file through Room's RoomOpenHelper, which creates,
 * validates and drops the single modulopojo table, and hands out one shared ModuloDao. Creation
 * writes the table and a room_master_table row with an identity hash, which the helper checks on
 * later opens. On open it records the database and starts the invalidation tracker before user
 * callbacks run. clearAllTables empties the table off the main thread.
 */
package com.quadera.quadera.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class AppDatabase_Impl extends AppDatabase {
  // volatile so that the double-checked lazy init in moduloDao publishes a fully built instance to
  // other threads.
  private volatile ModuloDao _moduloDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The two hash strings at the end are what the helper
    // compares the stored identity hash against.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Must match validateMigration exactly: id is the TEXT NOT NULL primary key, and the
        // embedded Precio fields are nullable INTEGER columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `modulopojo` (`id` TEXT NOT NULL, `fxs` TEXT, `descripcion` TEXT, `beneficios` TEXT, `novedades` TEXT, `titulo` TEXT, `ARS` INTEGER, `CLP` INTEGER, `USD` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single hash row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"50d66b1a8d3ec210eab80f5e0d1e3c2e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `modulopojo`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and the invalidation tracker are set up before user callbacks
        // run, so a callback can already query through this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected schema, with nine columns and no foreign keys or indices, and
        // compares it with the table on disk. Any difference, including a type or nullability
        // change, throws IllegalStateException listing both.
        final HashMap<String, TableInfo.Column> _columnsModuloPOJO = new HashMap<String, TableInfo.Column>(9);
        _columnsModuloPOJO.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsModuloPOJO.put("fxs", new TableInfo.Column("fxs", "TEXT", false, 0));
        _columnsModuloPOJO.put("descripcion", new TableInfo.Column("descripcion", "TEXT", false, 0));
        _columnsModuloPOJO.put("beneficios", new TableInfo.Column("beneficios", "TEXT", false, 0));
        _columnsModuloPOJO.put("novedades", new TableInfo.Column("novedades", "TEXT", false, 0));
        _columnsModuloPOJO.put("titulo", new TableInfo.Column("titulo", "TEXT", false, 0));
        _columnsModuloPOJO.put("ARS", new TableInfo.Column("ARS", "INTEGER", false, 0));
        _columnsModuloPOJO.put("CLP", new TableInfo.Column("CLP", "INTEGER", false, 0));
        _columnsModuloPOJO.put("USD", new TableInfo.Column("USD", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysModuloPOJO = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesModuloPOJO = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoModuloPOJO = new TableInfo("modulopojo", _columnsModuloPOJO, _foreignKeysModuloPOJO, _indicesModuloPOJO);
        final TableInfo _existingModuloPOJO = TableInfo.read(_db, "modulopojo");
        if (! _infoModuloPOJO.equals(_existingModuloPOJO)) {
          throw new IllegalStateException("Migration didn't properly handle modulopojo(com.quadera.quadera.POJOs.modulos.ModuloPOJO).\n"
                  + " Expected:\n" + _infoModuloPOJO + "\n"
                  + " Found:\n" + _existingModuloPOJO);
        }
      }
    }, "50d66b1a8d3ec210eab80f5e0d1e3c2e", "41049791994cb35bcfbdea2eae29ace1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // modulopojo is the only table observed for changes.
    return new InvalidationTracker(this, "modulopojo");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // The delete runs in a transaction. The WAL checkpoint and VACUUM sit in finally, so they run
    // even if the delete fails. VACUUM is skipped while an outer transaction is open, because
    // SQLite rejects it there.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `modulopojo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ModuloDao moduloDao() {
    if (_moduloDao != null) {
      return _moduloDao;
    } else {
      synchronized(this) {
        if(_moduloDao == null) {
          _moduloDao = new ModuloDao_Impl(this);
        }
        return _moduloDao;
      }
    }
  }
}
