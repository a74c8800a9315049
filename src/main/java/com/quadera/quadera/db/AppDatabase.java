package com.quadera.quadera.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.arch.persistence.room.migration.Migration;

import com.quadera.quadera.POJOs.modulos.Converters;
import com.quadera.quadera.POJOs.modulos.ModuloPOJO;

/**
 * Local cache of the tutorial modules ("database-par1"). AppDatabase_Impl is the committed
 * generated implementation; Room's annotation processor is not run.
 */
@Database(entities = {ModuloPOJO.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {

    /**
     * The schema is still version 1, so Room never runs this; it only makes sure the modules
     * table exists.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The statement must match the table Room builds for ModuloPOJO, names and types
            // included. Room checks the schema after a migration.
            database.execSQL("CREATE TABLE IF NOT EXISTS `modulopojo` (`id` TEXT NOT NULL, `fxs` TEXT, `descripcion` TEXT, `beneficios` TEXT, `novedades` TEXT, `titulo` TEXT, `ARS` INTEGER, `CLP` INTEGER, `USD` INTEGER, PRIMARY KEY(`id`))");
        }
    };

    public abstract ModuloDao moduloDao();
}
