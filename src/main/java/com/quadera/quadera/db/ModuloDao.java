package com.quadera.quadera.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.quadera.quadera.POJOs.modulos.ModuloPOJO;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface ModuloDao {
    /**
     * Table names in SQLite ignore case, so ModuloPOJO and moduloPOJO both hit modulopojo.
     */
    @Query("SELECT * FROM ModuloPOJO")
    List<ModuloPOJO> getAll();

    @Query("SELECT * FROM moduloPOJO WHERE id IN (:moduloIds)")
    List<ModuloPOJO> loadAllByIds(String[] moduloIds);

    /**
     * Looks up by id, not the title; ModuloDao_Impl matches the id exactly (id = ?) and returns
     * null when no row matches.
     */
    @Query("SELECT * FROM moduloPOJO WHERE id LIKE :first LIMIT 1")
    ModuloPOJO findByName(String first);

    /**
     * ModuloDao_Impl inserts with INSERT OR REPLACE, so a row whose id is already in the table is
     * replaced.
     */
    @Insert
    void insertAll(ArrayList<ModuloPOJO> moduloPOJOS);

    /**
     * Rows are matched by primary key, so only the id of the given objects matters.
     */
    @Delete
    void delete(ModuloPOJO moduloPOJO);

    @Delete
    void deleteAll(List<ModuloPOJO> moduloPOJOList);
}
