// Local stand-in for com.tally.librerias.gam.sharedpreferencesgam.SharedPrefsGAM (the maker's preference library, not served): hands every call to tallyutil.SharedPrefGAMR.
package com.tally.librerias.gam.sharedpreferencesgam;

import android.content.Context;

import com.quadera.quadera.tallyutil.SharedPrefGAMR;

/**
 * Same preference file as SharedPrefGAMR, so a key written through one is read through the other;
 * inicioSharedPrefs must run first.
 */
public class SharedPrefsGAM {
    private static Context context;

    public static void inicioSharedPrefs(Context contexto) {
        context = contexto.getApplicationContext();
    }

    public static void escribeSharedString(String nomClave, String valor) {
        SharedPrefGAMR.escribeSharedString(nomClave, valor, context);
    }

    public static String leeSharedString(String nomClave, String defaultvalue) {
        return SharedPrefGAMR.leeSharedString(nomClave, defaultvalue, context);
    }

    public static boolean escribeSharedBool(String nomClave, boolean valor) {
        return SharedPrefGAMR.escribeSharedBool(nomClave, valor, context);
    }

    public static int leeSharedInt(String nomClave, int defaultvalue) {
        return SharedPrefGAMR.leeSharedInt(nomClave, defaultvalue, context);
    }
}
