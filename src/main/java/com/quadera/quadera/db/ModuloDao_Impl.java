/*
 * Stores and loads ModuloPOJO objects in the modulopojo table using Room's statement, cursor and
 * transaction classes. The constructor builds two adapters over the shared RoomDatabase. One
 * writes all nine columns with INSERT OR REPLACE, and the other deletes rows by id. Write methods
 * wrap each adapter call in a begin, mark-successful, end transaction so a batch commits whole or
 * not at all. Read methods acquire a pooled RoomSQLiteQuery, bind its parameters, rebuild each row
 * into a ModuloPOJO (the fxs text goes through Converters, the three price columns back into a
 * Precio), and close the cursor and release the query in a finally block.
 */
package com.quadera.quadera.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.quadera.quadera.POJOs.modulos.Converters;
import com.quadera.quadera.POJOs.modulos.FxsPOJO;
import com.quadera.quadera.POJOs.modulos.ModuloPOJO;
import com.quadera.quadera.POJOs.modulos.Precio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModuloDao_Impl implements ModuloDao {
  /**
   * Database shared by both adapters and every query; all writes open their transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter; when a row conflicts with a uniqueness constraint of the table, OR REPLACE
   * makes SQLite overwrite the existing row instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfModuloPOJO;

  /**
   * Delete adapter that matches rows on the id column alone.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfModuloPOJO;

  public ModuloDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfModuloPOJO = new EntityInsertionAdapter<ModuloPOJO>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes 1 to 9 used in bind below, so changing one
        // means changing the other.
        return "INSERT OR REPLACE INTO `modulopojo`(`id`,`fxs`,`descripcion`,`beneficios`,`novedades`,`titulo`,`ARS`,`CLP`,`USD`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ModuloPOJO value) {
        // Null fields are bound as SQL NULL because Android's SQLite statements reject a null
        // passed to bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        final String _tmp;
        // The fxs map is stored as one text column through Converters.fromHashMap, and the readers
        // turn it back with Converters.fromString; a null result is stored as NULL.
        _tmp = Converters.fromHashMap(value.getFxs());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getDescripcion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescripcion());
        }
        if (value.getBeneficios() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBeneficios());
        }
        if (value.getNovedades() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNovedades());
        }
        if (value.getTitulo() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitulo());
        }

        // The Precio is flattened into the ARS, CLP and USD columns. For example, Precio(100,
        // 2000, 5) binds index 7 to 100, index 8 to 2000 and index 9 to 5. A null Precio binds
        // three NULLs, which the readers turn back into a null Precio.
        Precio precio = value.getPrecios();

        if (precio != null) {
          stmt.bindLong(7, precio.getARS());
          stmt.bindLong(8, precio.getCLP());
          stmt.bindLong(9, precio.getUSD());
        } else {
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
        }
      }
    };
    this.__deletionAdapterOfModuloPOJO = new EntityDeletionOrUpdateAdapter<ModuloPOJO>(__db) {
      @Override
      public String createQuery() {
        // Only the id of the passed object matters; its other fields play no part in which row is
        // removed.
        return "DELETE FROM `modulopojo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ModuloPOJO value) {
        // A null id binds NULL, and in SQL `id = NULL` matches no row, so nothing is deleted.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  @Override
  public void insertAll(ArrayList<ModuloPOJO> moduloPOJOS) {
    // If insert throws, setTransactionSuccessful is never reached and endTransaction in finally
    // rolls back every row of the list.
    __db.beginTransaction();
    try {
      __insertionAdapterOfModuloPOJO.insert(moduloPOJOS);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ModuloPOJO moduloPOJO) {
    __db.beginTransaction();
    try {
      // Removes at most the rows whose id equals the object's id, inside the same
      // commit-or-rollback pattern as insertAll.
      __deletionAdapterOfModuloPOJO.handle(moduloPOJO);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<ModuloPOJO> modulos) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per element, and the shared transaction commits all of
      // them together or none.
      __deletionAdapterOfModuloPOJO.handleMultiple(modulos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ModuloPOJO> getAll() {
    final String _sql = "SELECT * FROM modulopojo";
    // Zero bind arguments. The query object comes from a pool, so it must be released, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so a schema
      // that drops or renames a column fails here before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFxs = _cursor.getColumnIndexOrThrow("fxs");
      final int _cursorIndexOfDescripcion = _cursor.getColumnIndexOrThrow("descripcion");
      final int _cursorIndexOfBeneficios = _cursor.getColumnIndexOrThrow("beneficios");
      final int _cursorIndexOfNovedades = _cursor.getColumnIndexOrThrow("novedades");
      final int _cursorIndexOfTitulo = _cursor.getColumnIndexOrThrow("titulo");
      final int _cursorIndexOfARS = _cursor.getColumnIndexOrThrow("ARS");
      final int _cursorIndexOfCLP = _cursor.getColumnIndexOrThrow("CLP");
      final int _cursorIndexOfUSD = _cursor.getColumnIndexOrThrow("USD");
      // Presized to the row count so the list does not need to grow while rows are added.
      final List<ModuloPOJO> _result = new ArrayList<ModuloPOJO>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ModuloPOJO _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final HashMap<String,FxsPOJO> _tmpFxs;
        _tmpFxs = Converters.fromString(_cursor.getString(_cursorIndexOfFxs));

        final String _tmpDescripcion;
        _tmpDescripcion = _cursor.getString(_cursorIndexOfDescripcion);
        final String _tmpBeneficios;
        _tmpBeneficios = _cursor.getString(_cursorIndexOfBeneficios);
        final String _tmpNovedades;
        _tmpNovedades = _cursor.getString(_cursorIndexOfNovedades);
        final String _tmpTitulo;
        _tmpTitulo = _cursor.getString(_cursorIndexOfTitulo);
        final Precio _tmpPrecios;
        // A Precio is null only when all three price columns are NULL. If any one is set, the NULL
        // ones read as 0 through getInt; for example, ARS=100 with CLP and USD NULL gives
        // Precio(100, 0, 0).
        if (_cursor.isNull(_cursorIndexOfARS) && _cursor.isNull(_cursorIndexOfCLP)
                && _cursor.isNull(_cursorIndexOfUSD)) {
          _tmpPrecios = null;
        } else {
          final Precio _tmpPrecio;
          final int _tmpARS;
          _tmpARS = _cursor.getInt(_cursorIndexOfARS);

          final int _tmpCLP;

          _tmpCLP = _cursor.getInt(_cursorIndexOfCLP);

          final int _tmpUSD;

          _tmpUSD = _cursor.getInt(_cursorIndexOfUSD);


          _tmpPrecio = new Precio(_tmpARS, _tmpCLP, _tmpUSD);

          _tmpPrecios = _tmpPrecio;
        }
        // The constructor takes precios before titulo, which differs from the column order.
        _item = new ModuloPOJO(_tmpId,_tmpFxs,_tmpDescripcion,_tmpBeneficios,_tmpNovedades,_tmpPrecios,_tmpTitulo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success and on exceptions, so the cursor is closed and the pooled query is
      // returned either way.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ModuloPOJO> loadAllByIds(String[] moduloIds) {
    // Builds one placeholder per id. For example, three ids give "SELECT * FROM modulopojo WHERE
    // id IN (?,?,?)".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM modulopojo WHERE id IN (");
    final int _inputSize = moduloIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite bind indexes start at 1, matching the first placeholder.
    int _argIndex = 1;
    for (String _item : moduloIds) {
      if (_item == null) {
        // A null id binds NULL, and NULL never matches inside IN, so that entry finds nothing.
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFxs = _cursor.getColumnIndexOrThrow("fxs");
      final int _cursorIndexOfDescripcion = _cursor.getColumnIndexOrThrow("descripcion");
      final int _cursorIndexOfBeneficios = _cursor.getColumnIndexOrThrow("beneficios");
      final int _cursorIndexOfNovedades = _cursor.getColumnIndexOrThrow("novedades");
      final int _cursorIndexOfTitulo = _cursor.getColumnIndexOrThrow("titulo");
      final int _cursorIndexOfARS = _cursor.getColumnIndexOrThrow("ARS");
      final int _cursorIndexOfCLP = _cursor.getColumnIndexOrThrow("CLP");
      final int _cursorIndexOfUSD = _cursor.getColumnIndexOrThrow("USD");
      // Rows come back in SQLite's order, not the order of moduloIds. Repeating an id in the input
      // does not repeat its row, because IN only tests membership.
      final List<ModuloPOJO> _result = new ArrayList<ModuloPOJO>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ModuloPOJO _item_1;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final HashMap<String,FxsPOJO> _tmpFxs;
        _tmpFxs = Converters.fromString(_cursor.getString(_cursorIndexOfFxs));
        final String _tmpDescripcion;
        _tmpDescripcion = _cursor.getString(_cursorIndexOfDescripcion);
        final String _tmpBeneficios;
        _tmpBeneficios = _cursor.getString(_cursorIndexOfBeneficios);
        final String _tmpNovedades;
        _tmpNovedades = _cursor.getString(_cursorIndexOfNovedades);
        final String _tmpTitulo;
        _tmpTitulo = _cursor.getString(_cursorIndexOfTitulo);
        final Precio _tmpPrecios;
        // Same rule as getAll: all three price columns NULL gives a null Precio, otherwise any
        // NULL among them becomes 0.
        if (_cursor.isNull(_cursorIndexOfARS) && _cursor.isNull(_cursorIndexOfCLP)
                && _cursor.isNull(_cursorIndexOfUSD)) {
          _tmpPrecios = null;
        } else {
          final Precio _tmpPrecio;
          final int _tmpARS;
          _tmpARS = _cursor.getInt(_cursorIndexOfARS);

          final int _tmpCLP;

          _tmpCLP = _cursor.getInt(_cursorIndexOfCLP);

          final int _tmpUSD;

          _tmpUSD = _cursor.getInt(_cursorIndexOfUSD);


          _tmpPrecio = new Precio(_tmpARS, _tmpCLP, _tmpUSD);

          _tmpPrecios = _tmpPrecio;
        }
        _item_1 = new ModuloPOJO(_tmpId,_tmpFxs,_tmpDescripcion,_tmpBeneficios,_tmpNovedades,_tmpPrecios,_tmpTitulo);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ModuloPOJO findByName(String id) {
    // Looks up by the id column, whatever the method's name suggests.
    final String _sql = "SELECT * FROM modulopojo WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFxs = _cursor.getColumnIndexOrThrow("fxs");
      final int _cursorIndexOfDescripcion = _cursor.getColumnIndexOrThrow("descripcion");
      final int _cursorIndexOfBeneficios = _cursor.getColumnIndexOrThrow("beneficios");
      final int _cursorIndexOfNovedades = _cursor.getColumnIndexOrThrow("novedades");
      final int _cursorIndexOfTitulo = _cursor.getColumnIndexOrThrow("titulo");
      final int _cursorIndexOfARS = _cursor.getColumnIndexOrThrow("ARS");
      final int _cursorIndexOfCLP = _cursor.getColumnIndexOrThrow("CLP");
      final int _cursorIndexOfUSD = _cursor.getColumnIndexOrThrow("USD");
      final ModuloPOJO _result;
      // Only the first row is read. When there is no matching row, the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final HashMap<String,FxsPOJO> _tmpFxs;
        _tmpFxs = Converters.fromString(_cursor.getString(_cursorIndexOfFxs));
        final String _tmpDescripcion;
        _tmpDescripcion = _cursor.getString(_cursorIndexOfDescripcion);
        final String _tmpBeneficios;
        _tmpBeneficios = _cursor.getString(_cursorIndexOfBeneficios);
        final String _tmpNovedades;
        _tmpNovedades = _cursor.getString(_cursorIndexOfNovedades);
        final String _tmpTitulo;
        _tmpTitulo = _cursor.getString(_cursorIndexOfTitulo);
        final Precio _tmpPrecios;
        if (_cursor.isNull(_cursorIndexOfARS) && _cursor.isNull(_cursorIndexOfCLP)
                && _cursor.isNull(_cursorIndexOfUSD)) {
          _tmpPrecios = null;
        } else {
          final Precio _tmpPrecio;
          final int _tmpARS;
          _tmpARS = _cursor.getInt(_cursorIndexOfARS);

          final int _tmpCLP;

          _tmpCLP = _cursor.getInt(_cursorIndexOfCLP);

          final int _tmpUSD;

          _tmpUSD = _cursor.getInt(_cursorIndexOfUSD);


          _tmpPrecio = new Precio(_tmpARS, _tmpCLP, _tmpUSD);

          _tmpPrecios = _tmpPrecio;
        }
        _result = new ModuloPOJO(_tmpId,_tmpFxs,_tmpDescripcion,_tmpBeneficios,_tmpNovedades,_tmpPrecios,_tmpTitulo);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and releases the pooled query whether or not the row was read.
      _cursor.close();
      _statement.release();
    }
  }
}
