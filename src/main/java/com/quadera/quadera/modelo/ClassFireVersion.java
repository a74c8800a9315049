/*
 * Keeps one cached record of the latest published app version, held in a static field and mirrored
 * as a single row in the local FIREVERSION table. getFireVersionBD loads that row, and
 * inicioFireVersion compares it with the "ultimaVersionUrgente" and "ultimaVersion" values read
 * once from Firebase under "appmozo". When a remote value differs from the cache, the row is
 * replaced by a delete followed by an insert, and the result is reported to an Ingreso screen. The
 * callbacks read the cached record, so it must be set before inicioFireVersion runs. A 4-second
 * timeout, a shared flag and the cache link the asynchronous reads to actualizaBotonesPorFire and
 * clickListenerBtnActualizar.
 */
package com.quadera.quadera.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quadera.quadera.DatabaseHelper;
import com.quadera.quadera.Ingreso;
import com.quadera.quadera.MainActivity;
import com.quadera.quadera.R;
import com.quadera.quadera.SingleToast;
import com.quadera.quadera.Tablas;
import com.quadera.quadera.tallyutil.SharedPrefGAMR;

public class ClassFireVersion {
    public static final String FIREVERSION = "FIREVERSION";
    /**
     * Version number that every remote number is compared against; a remote value above it means a
     * newer build is published.
     */
    public static final int FIREVERSIONINSTALADA = 39;

    //Columnas:
    public static final String PUSHIDFIRE = "pushidfire";
    public static final String VERSION = "version";
    public static final String LINKDESCARGA = "linkdescarga";
    public static final String URGENTE = "urgente";
    public static final String ULTIMAURGENTE = "ultimaurgente";

    /**
     * Cached record shared by the Firebase callbacks, actualizaBotonesPorFire and
     * clickListenerBtnActualizar; the callbacks replace it when remote data differs.
     */
    private static POJOFireVersion fireVersion;
    static Handler handlerTimeout;
    static Runnable runnableTimeout;
    /**
     * Screen told by the timeout; each call to startHandlerTimeout overwrites it.
     */
    private static Ingreso ingresoTimeout;
    /**
     * Reset to false at the start of inicioFireVersion and set true only when the "ultimaVersion"
     * read returns data; the timeout reports only while it is still false.
     */
    private static boolean leyoAlgoDeFirebase;

    public static POJOFireVersion getFireVersion() {
        return fireVersion;
    }

    public static void setFireVersion(POJOFireVersion nuevaFire) {
        fireVersion=nuevaFire;
    }


    /**
     * Builds the record from the first row of FIREVERSION and turns the stored int back into a
     * boolean through Tablas.false0true1. An empty table is reported as an error and yields null.
     */
    public static POJOFireVersion getFireVersionBD(MainActivity activity) throws Exception {
        Cursor c = DatabaseHelper.getMyDataBase().query(FIREVERSION, null, null, null,
                null, null, null);
        POJOFireVersion object=null;
        if (c.moveToFirst()) {
            String pushIdFire = c.getString(c.getColumnIndex(PUSHIDFIRE));
            int version = c.getInt(c.getColumnIndex(VERSION));
            boolean urgente = Tablas.false0true1(c.getInt(c.getColumnIndex(URGENTE)));
            String linkDescarga = c.getString(c.getColumnIndex(LINKDESCARGA));
            int ultimaUrgente = c.getInt(c.getColumnIndex(ULTIMAURGENTE));

            object = new POJOFireVersion(pushIdFire,version,linkDescarga,urgente,ultimaUrgente);
            c.close();
            // The table is kept at one row by the delete-then-insert in the callbacks, so a second
            // row is reported as an error.
            if (c.moveToNext()){
                String error = "Mas de 1 FireVersion en BD en getFireVersionBD";

                ClassFabric.crashlyticsERROR(2,"Error", error);
                ClassFabric.registraEventoConexion("Error","Error", error);
            }
        } else {
            c.close();
            String error = "No hay ni 1 FireVersion en BD en getFireVersionBD";

            ClassFabric.crashlyticsERROR(2,"Error",error);
            ClassFabric.registraEventoConexion("Error","Error",error);
            return null;
        }
        // Runs only when a row was found, because the empty-table branch has already returned.
        revisaPrimeraVez(object.getPushIdFire(),activity);
        return object;
    }

    /**
     * Uses the push id as a shared-preferences key that defaults to false. The first time an id is
     * seen, it logs an event carrying FIREVERSIONINSTALADA and stores true, so later calls with
     * the same id log nothing.
     */
    private static void revisaPrimeraVez(String pushIdActual, MainActivity activity) {
        if (!leeSharedBool(pushIdActual,false,activity)){
            ClassFabric.registraEvento("Ejecuta Version Por 1era Vez","version",FIREVERSIONINSTALADA);
            escribeSharedBool(pushIdActual,true, activity);
        }
    }

    private static void escribeSharedBool(String pushIdActual, boolean b, MainActivity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(
                activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(pushIdActual,b);
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();
    }

    private static boolean leeSharedBool(String pushIdActual, boolean defaultValue, Context c) {
        return SharedPrefGAMR.leeSharedBool( pushIdActual,defaultValue,  c);
    }

    public static void deleteVaciaFireVersion() {
        // The where clause "1" matches every row, so the whole table is emptied.
        int cant = DatabaseHelper.getMyDataBase().delete(ClassFireVersion.FIREVERSION, "1", null);
        // Any count other than one is reported along with the count, for example 0 when the table
        // was already empty or 2 when it held duplicates.
        if (cant != 1) {
            String error = "Se borro mal FireVersion en deleteVaciaFireVersion";
            ClassFabric.crashlyticsERROR(2, "Error", error + " i " + String.valueOf(cant));
            ClassFabric.registraEvento("Error", "Error", error, "i", String.valueOf(cant));
        }
    }

    /**
     * The link is stored decoded, so "a,b;c" is saved as "a.b/c". The boolean is stored as an int,
     * and an insert result of -1 means the row was not written and is reported.
     */
    public static void insertFireVersion(POJOFireVersion object) {
        SQLiteDatabase mDataBase = DatabaseHelper.getMyDataBase();
        ContentValues valores = new ContentValues();
        valores.put(PUSHIDFIRE,object.getPushIdFire());
        valores.put(LINKDESCARGA,decodeSimbolos(object.getLinkDescarga()));
        valores.put(VERSION, object.getVersion());
        valores.put(URGENTE,Tablas.false0true1(object.isUrgente()));
        valores.put(ULTIMAURGENTE,object.getUltimaUrgente());

        if ((int) mDataBase.insert(FIREVERSION,null, valores)==-1){
            ClassFabric.crashlyticsERROR(2,"Error","error==-1 en insertFireVersion");
            ClassFabric.registraEventoAnalytics("Error","Error","error==-1 en insertFireVersion");
        }
        valores.clear();
    }

    public static String encodeSimbolos(String link) {
        // For example, "a.b/c" becomes "a,b;c". decodeSimbolos reverses this only for links that
        // had no commas or semicolons to begin with.
        return link.replace(".", ",").replace("/", ";");
    }

    public static String decodeSimbolos(String link) {
        return link.replace(",", ".").replace(";", "/");
    }

    /**
     * Registers two independent single-value reads and then starts the timeout. Each read answers
     * later on its own callback, in no guaranteed order.
     */
    public static void inicioFireVersion(final TextView iniciar, final Ingreso ingreso) {
        //Fire1:
        final DatabaseReference referenciaRaiz = FirebaseDatabase.getInstance().getReference("appmozo");
        final DatabaseReference referenciaPrincipal = referenciaRaiz.child("ultimaVersionUrgente");
        referenciaPrincipal.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot value is turned into text and parsed, so a value that is not
                // numeric throws NumberFormatException.
                int numVersionActual = Integer.parseInt(String.valueOf(dataSnapshot.getValue()));
                // Only the last-urgent number is replaced; the other four fields are copied from
                // the cache, and the link is decoded again before the row is rewritten.
                if (numVersionActual!=fireVersion.getUltimaUrgente()){
                    fireVersion = new POJOFireVersion(fireVersion.getPushIdFire(), fireVersion.getVersion(), ClassFireVersion.decodeSimbolos(fireVersion.getLinkDescarga()), fireVersion.isUrgente(), numVersionActual);
                    deleteVaciaFireVersion();
                    insertFireVersion(fireVersion);
                }
                // With the installed value 39 and a remote value of 41, the start button's
                // visibility is recomputed.
                if (numVersionActual>FIREVERSIONINSTALADA){
                    actualizaBotonesPorFire(iniciar);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                ingreso.actualizaActualizacion("", false);
            }
        });
        //Fire2:
        final DatabaseReference referenciaPrincipal2 = referenciaRaiz.child("ultimaVersion");
        //FinFire2
        final DatabaseReference refDeListas = referenciaRaiz.child("listaVersiones");
        // Cleared before the read is registered, so a timeout from this run sees only this run's
        // result.
        leyoAlgoDeFirebase = false;
        referenciaPrincipal2.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                leyoAlgoDeFirebase = true;
                int numVersionActual = Integer.parseInt(String.valueOf(dataSnapshot.getValue()));
                // For example, remote 40 is above 39, so "listaVersiones/version40" is read. A
                // remote value of 39 or less instead reports that no update exists and deletes the
                // update APK files.
                if (numVersionActual > FIREVERSIONINSTALADA) {
                    refDeListas.child("version" + numVersionActual).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot2) {
                            POJOFireVersion object = dataSnapshot2.getValue(POJOFireVersion.class);
                            // The cache and the table are replaced only when one of the five
                            // compared fields differs, but the download message is shown in either
                            // case.
                            if (!object.equals(fireVersion)){
                                deleteVaciaFireVersion();
                                insertFireVersion(object);
                                fireVersion=object;
                            }
                            ingreso.actualizaActualizacion("Descarga la nueva actualización del PlayStore!", false);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            ingreso.actualizaActualizacion("", false);
                        }
                    });

                } else {
                    ingreso.actualizaActualizacion("No hay actualizaciones", false);
                    ingreso.borraArchivosApkActualizacion();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                ingreso.actualizaActualizacion("", false);
            }
        });

        // Posted after both listeners are registered. If "ultimaVersion" has not answered within
        // 4000 ms, the screen gets an empty message. Only that read sets the flag.
        startHandlerTimeout(ingreso);
    }

    /**
     * The Handler is created on first use and is bound to the calling thread's Looper. The
     * Runnable is built once and reused; each call posts it again and does not cancel earlier
     * posts.
     */
    private static void startHandlerTimeout(final Ingreso ingreso) {
        if (handlerTimeout == null) {
            handlerTimeout = new Handler();
        }
        // The Runnable is created once and notifies the ingreso of the latest call, so a later
        // screen is the one told by the timeout.
        ingresoTimeout = ingreso;
        if (runnableTimeout == null) {
            runnableTimeout = new Runnable() {
                @Override
                public void run() {
                    if (!leyoAlgoDeFirebase){
                        ingresoTimeout.actualizaActualizacion("", false);
                    }
                }
            };
        }
        handlerTimeout.postDelayed(runnableTimeout, 4000);
    }

    /**
     * Hides the button only when both the cached version and its last-urgent number exceed the
     * installed value. With installed 39 and version 42, an ultimaUrgente of 40 hides it, while 39
     * shows it.
     */
    public static void actualizaBotonesPorFire(TextView iniciar) {
        if (getFireVersion().getVersion() > FIREVERSIONINSTALADA){
            if (FIREVERSIONINSTALADA<getFireVersion().getUltimaUrgente()) {
                iniciar.setVisibility(View.INVISIBLE);
            } else{
                iniciar.setVisibility(View.VISIBLE);
            }
        } else {
            iniciar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a cached record, it shows a green toast with the version and opens the decoded link
     * through an ACTION_VIEW intent; without one, it shows a red error toast.
     */
    public static void clickListenerBtnActualizar(MainActivity activity) {
        POJOFireVersion fireVersion = ClassFireVersion.getFireVersion();
        if (fireVersion!=null) {
            SingleToast.show(activity,activity.getString(R.string.mensaje_descargando_version_1) + ": " + ClassFireVersion.getFireVersion().getVersion() + activity.getString(R.string.mensaje_descargando_version_2), 1, R.dimen.texto_botones_descripcion, Color.GREEN);
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ClassFireVersion.decodeSimbolos(fireVersion.getLinkDescarga())));
            activity.startActivity(myIntent);
        } else {
            SingleToast.show(activity,activity.getString(R.string.mensaje_error_actualizacion), 1, R.dimen.texto_botones_descripcion, Color.RED);
        }
    }
}
