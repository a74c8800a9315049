/*
 * Stores and reads boolean, string and int values by key in one private SharedPreferences file,
 * opened by each method under the name PACKAGE + FILE_NAME_SHARED_PREFS, so a value written by a
 * writer here is seen by the matching reader. Each reader returns the caller's default when the
 * key is absent.
 */
package com.quadera.quadera.tallyutil;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefGAMR {

    private static final String FILE_NAME_SHARED_PREFS = "sharedPrefGAM";
    private static final String PACKAGE = "com.quadera.quadera";

    public static boolean escribeSharedBool(String nomClave, boolean valor, Context context) {
        // Every method must build the same file name as this one, or it would read and write a
        // separate preferences file.
        SharedPreferences prefs = context.getSharedPreferences(PACKAGE + FILE_NAME_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(nomClave, valor);
        // commit writes synchronously and returns whether the write reached storage, so callers
        // can check the boolean result.
        return editor.commit();
    }

    public static boolean leeSharedBool(String nomClave, boolean defaultvalue, Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PACKAGE + FILE_NAME_SHARED_PREFS,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(nomClave, defaultvalue);    //Si nomclave no existe,
        // devuelve defaultvalue

    }

    public static void escribeSharedString(String nomClave, String valor, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PACKAGE + FILE_NAME_SHARED_PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(nomClave, valor);
        // apply queues the write in the background and gives no result, unlike the boolean and int
        // writers, which return commit's outcome.
        editor.apply();
    }

    public static String leeSharedString(String nomClave, String defaultvalue, Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PACKAGE + FILE_NAME_SHARED_PREFS,
                Context.MODE_PRIVATE);
        return prefs.getString(nomClave, defaultvalue);    //Si nomclave no existe, devuelve defaultvalue
    }

    public static boolean escribeSharedInt(String nomClave, int valor, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PACKAGE + FILE_NAME_SHARED_PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(nomClave, valor);
        return editor.commit();
    }

    public static int leeSharedInt(String nomClave, int defaultvalue, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PACKAGE + FILE_NAME_SHARED_PREFS,
                Context.MODE_PRIVATE);
        return prefs.getInt(nomClave, defaultvalue);     //Si nomclave no existe, devuelve defaultvalue
    }
}
