/*
 * Manages the app's single SQLite database. When no database exists on disk, it copies a prebuilt
 * one from the assets. It opens that file into one static handle, brings older schemas up to the
 * current version, and maps each table to and from the app's model objects. Start with
 * createDataBase or actualizaBD, then openDataBase, before any other call, because every static
 * read and write goes through the shared myDataBase. Writes go through insertFabric, updateFabric
 * and deleteFabric, which compare the affected row count with the expected one and report any
 * mismatch through ClassFabric. Loaders resolve foreign keys through Tablas lookups, so what they
 * link to depends on what Tablas holds at call time.
 */
package com.quadera.quadera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.widget.Toast;

import com.quadera.quadera.modelo.ClassFabric;
import com.quadera.quadera.modelo.Cliente;
import com.quadera.quadera.modelo.HealthStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Extends SQLiteOpenHelper but leaves onCreate and onUpgrade empty. The schema comes from the
 * asset copy plus the version-gated statements in actualizacionesBD, and the open connection lives
 * in a static field rather than in the helper.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Joined to DB_NAME by plain concatenation, so it must end with a separator. setDbPath changes
     * where checkDataBase, both copy routines and openDataBase look.
     */
    private static String DB_PATH = "/data/data/com.quadera.quadera/databases/"; //ruta por defecto de las bases de datos en el emulador
    /**
     * Serves as both the asset file name and the on-disk file name. The constructor reads it once,
     * so setDbName must run before a helper is built for SQLiteOpenHelper to see the new name.
     */
    private static String DB_NAME = "Base.db";

    /**
     * One connection shared by every instance and every static method. It is null until
     * openDataBase succeeds and is set back to null if opening throws.
     */
    private static SQLiteDatabase myDataBase;
    /**
     * Used for asset access, string resources and toasts; setMain can replace it with the
     * activity.
     */
    private Context myContext;
    private final static String TAG_DATABASE="Database";
    /**
     * Stamped by actualizacionesBD after migrating; isNuevaVersionDisponible compares the stored
     * version against it.
     */
    private final static int DATABASE_VERSION=11;
    /**
     * Stamped by actualizaBD onto a freshly copied asset database. Since 7 is below every
     * threshold (8, 10, 11), the next actualizacionesBD run treats the copy as needing every
     * migration step.
     */
    private final static int VERSION_INSTALACION=7;
    /**
     * Migration thresholds: a stored version below a threshold triggers the matching block in
     * actualizacionesBD.
     */
    private final static int VERSION_REPORTES=8;
    private final static int VERSION_DELIVERY_OBSERVACION=10;
    private final static int VERSION_DESCUENTO_PAGOPARCIAL=11;



    /**
     * Returns null until openDataBase has succeeded, and again after a failed open.
     */
    public static SQLiteDatabase getMyDataBase() {
        return myDataBase;
    }

    /**
     * Constructor
     * Toma referencia hacia el contexto de la aplicaciòn que invoca a la BD, porque el helper
     * de SQLiteOpenHelper necesita tener el contexto de la aplicación que lo usa.
     */
    public DatabaseHelper(Context context)
    {
        // Passes the DB_NAME current at construction time and DATABASE_VERSION to
        // SQLiteOpenHelper, with no cursor factory.
        super(context, getDbName(), null, DATABASE_VERSION);
        this.myContext = context;
    }


    static String getDbName() {
        return DB_NAME;
    }

    public static void setDbName(String dbName) {
        DB_NAME = dbName;
    }

    static String getDbPath() {
        return DB_PATH;
    }

    public static void setDbPath(String dbPath) {
        DB_PATH = dbPath;
    }

    /**
     * Si no existe la base de datos en el sistema, crea una vacía y la reescribe
     * con la copia de los assets.
     */
    public void createDataBase() throws IOException
    {
        // Copies only when the file cannot be opened read-only, so a database that already opens
        // is left untouched here.
        boolean dbExist = checkDataBase();
        if(!dbExist)
        {
            // getReadableDatabase makes SQLiteOpenHelper create an empty database file, and with
            // it the databases directory, so the copy's FileOutputStream has a directory to write
            // into. Closing it at once releases the file before it is overwritten.
            this.getReadableDatabase().close();
            // try-with-resources requires API level 19 on Android, so older devices use the copy
            // that closes its streams by hand.
            if (Build.VERSION.SDK_INT >= 19) {
                copyDataBaseKitKat();
            } else {
                copyDataBase();
            }
        }
    }

    /**
     * Unlike createDataBase, it skips the existence check and always overwrites the file with the
     * asset copy; actualizaBD depends on this to reset the database.
     */
    private void newcreateDataBase() {
        getReadableDatabase().close();
        if (Build.VERSION.SDK_INT >= 19) {
            copyDataBaseKitKat();
        } else {
            copyDataBase();
        }
    }
    /**
     * Verifica si existe base de datos en el path del file system.
     */
    boolean checkDataBase()
    {
        // Opening read-only serves as the existence test. Any failure, whether a missing file or
        // content that is not a database, is swallowed and reported as false.
        SQLiteDatabase checkDB = null;
        try{
            String myPath = getDbPath() + getDbName();
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        }catch(Exception e){
            //Nada
        }
        // The handle is only a probe, so it is closed before returning and never stored.
        if(checkDB != null){
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Copia la base de datos desde los Assets al sistema
     * */
    private void copyDataBase()
    {
        // Copies the asset in 1 KB chunks. read returns -1 at end of stream, which ends the loop.
        byte[] buffer = new byte[1024];
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            int length;
            // An IOException from opening or copying is caught and not rethrown, so the caller
            // gets no signal of a failed or partial copy. Only a later checkDataBase notices a
            // file that does not open as a database.
            myInput = myContext.getAssets().open(getDbName());
            myOutput = new FileOutputStream(getDbPath() + getDbName());
            while ((length = myInput.read(buffer)) > 0)
                myOutput.write(buffer, 0, length);
            myOutput.flush();
        } catch (IOException e) {
            //Nada
        } finally {
            // Each stream is closed in its own try, so a failure closing the output still lets the
            // input be closed.
            if (myOutput != null) {
                try {
                    myOutput.close();
                } catch (IOException e) {
                }
            }
            if (myInput != null) {
                try {
                    myInput.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Same copy as copyDataBase, but try-with-resources closes both streams in reverse order of
     * opening; every exception is caught and dropped.
     */
    private void copyDataBaseKitKat() {
        try {
            byte[] buffer = new byte[1024];
            int length;
            try (InputStream myInput = myContext.getAssets().open(getDbName());
                 OutputStream myOutput = new FileOutputStream(getDbPath() + getDbName())) {
                while ((length = myInput.read(buffer)) > 0)
                    myOutput.write(buffer, 0, length);
                myOutput.flush();
            }
        } catch (IOException e) {

        } catch (Exception e) {

        }
    }

    Boolean openDataBase()
    {
        // Returns true only when the shared handle ends up open. If the file is missing, it starts
        // a copy and returns false without opening anything, so the caller has to call again to
        // get a handle.
        if (checkDataBase()) {
            String myPath = getDbPath() + getDbName();
            try {
                // An existing handle is reused and reopened only if it was closed, which keeps a
                // single connection for all static methods.
                if (myDataBase != null) {
                    if (!myDataBase.isOpen()) {
                        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
                    }
                    return true;
                }
                myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
                return true;
            } catch (Exception e) {
                // On failure the handle is cleared, so getMyDataBase reports null afterwards.
                myDataBase = null;
                return false;
            }
        }else {
            if (Build.VERSION.SDK_INT >= 19) {
                copyDataBaseKitKat();
            } else {
                copyDataBase();
            }
            return false;
        }
    }

    /**
     * Closes the shared static handle as well as the helper's own, so closing one instance affects
     * every user of myDataBase.
     */
    @Override
    public synchronized void close()
    {
        if(myDataBase != null)
            myDataBase.close();
        super.close();

    }

    /**
     * Left empty so the file SQLiteOpenHelper creates stays blank until the asset copy replaces
     * it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        return;
    }

    /**
     * Left empty: schema upgrades run in actualizacionesBD against myDataBase, not through the
     * helper's version callback.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return;
    }


    /**
     * Resets to the asset copy, opens it and stamps VERSION_INSTALACION, so a following
     * actualizacionesBD applies every migration. updateVersion does nothing while the handle is
     * still null.
     */
    void actualizaBD() {
        newcreateDataBase();
        openDataBase();
        updateVersion(VERSION_INSTALACION);
    }

    boolean actualizacionesBD() {
        boolean actualizaciones = false;

        // Each block runs when the stored version is below its threshold, so skipped versions are
        // caught up in order. For example, stored 7 runs all three blocks, stored 10 runs only the
        // discount block, and stored 11 runs none. The version is set to DATABASE_VERSION at the
        // end either way, and the result is true if any block ran.
        int ver_db = myDataBase.getVersion();
        if (ver_db < VERSION_REPORTES){ //VALIDA SI CONTINUA EN VERSION ANTIGUA PARA ACTUALIZAR
            // These CREATE statements have no IF NOT EXISTS, so the version check is what keeps
            // them from running twice.
            myDataBase.execSQL("CREATE TABLE `HEALTHSTATUS`(" +
                    "`idhealth`INTEGER NOT NULL," +
                    "`nombre`TEXT," +
                    "`generadopor`TEXT," +
                    "`fechainicio`TEXT,"+
                    "`evento`BOOLEAN,"+
                    "`tipo`INTEGER,"+
                    "PRIMARY KEY(idhealth));");
            myDataBase.execSQL("CREATE TABLE `HEALTHINFOADICIONAL`(" +
                    "`idinfo`INTEGER NOT NULL," +
                    "`idhealth`INTEGER," +
                    "`informacion`TEXT," +
                    "PRIMARY KEY(idinfo));");
            actualizaciones = true;
        }

        if (ver_db < VERSION_DELIVERY_OBSERVACION){ //VALIDA SI CONTINUA EN VERSION ANTIGUA PARA ACTUALIZAR
            // CLIENTEDELIVERY is dropped and recreated, so delivery clients stored under a version
            // below 10 are discarded.
            myDataBase.execSQL( "DROP TABLE IF EXISTS CLIENTEDELIVERY;" );
            myDataBase.execSQL( "CREATE TABLE `CLIENTEDELIVERY`(" +
                    "`idcliente`INTEGER NOT NULL," +
                    "`nombre`TEXT," +
                    "`domicilio`TEXT," +
                    "`telefono`TEXT," +
                    "`cuit`TEXT," +
                    "`iva`INTEGER," +
                    "`eliminado`INTEGER," +
                    "PRIMARY KEY(idcliente));");
            // ALTER TABLE throws when the column already exists. The exception is ignored so that
            // such a database still reaches the version stamp.
            try {
                myDataBase.execSQL( "ALTER TABLE `ORDENAUX` ADD `idcliente` TEXT;" );
            }catch (Exception db_exception){}
            actualizaciones = true;
        }

        if (ver_db < VERSION_DESCUENTO_PAGOPARCIAL){ //VALIDA SI CONTINUA EN VERSION ANTIGUA PARA ACTUALIZAR
            // Each column is added in its own try, so one existing column does not stop the others
            // from being added.
            try {
                myDataBase.execSQL( "ALTER TABLE `ORDENAUX` ADD `descuento` REAL;" );
            }catch (Exception db_exception){}
            try {
                myDataBase.execSQL( "ALTER TABLE `ORDENAUX` ADD `pagoparcial` REAL;" );
            }catch (Exception db_exception){}
            try {
                myDataBase.execSQL( "ALTER TABLE `ORDENITEMAUX` ADD `importe` REAL;" );
            }catch (Exception db_exception){}
            actualizaciones = true;
        }

        updateVersion(DATABASE_VERSION);


        return actualizaciones;
    }


    /**
     * Does nothing while the handle is null, so calling it before openDataBase succeeds changes
     * nothing.
     */
    private void updateVersion(final int version){
        if( myDataBase != null ){
            myDataBase.setVersion(version);
        }
    }

    /**
     * True for any stored version other than 11, including one higher than this code knows.
     */
    boolean isNuevaVersionDisponible() {
        return myDataBase.getVersion() != DATABASE_VERSION;
    }

    static int getIdLastColaDeEnvios() {
        // Gives the idcola of the last row the unordered query returns, or -1 when the queue table
        // is empty.
        int ret = -1; //t:ColaEnvios
        Cursor c;
        c = myDataBase.query("COLAENVIOS",null,null,null,null,null,null);
        if (c.moveToLast()) {
            ret = c.getInt(c.getColumnIndex("idcola"));
        }
        c.close();
        return ret; //t:ColaEnvios
    }

    static void deleteCabezaColaEnvios(int idTocado) {
        // Expects exactly one row; an id that matches nothing is reported through deleteFabric but
        // raises no exception.
        deleteFabric("COLAENVIOS",  "idcola = " + idTocado,null,1);
    }

    static void deleteVaciaCola() {
        // The where clause "1" matches every row. The expected count is the in-memory queue size,
        // so rows the tablet object does not know about are still deleted, and the mismatch is
        // only reported.
        deleteFabric("COLAENVIOS",  "1",null,Tablas.getTablet().getCola_de_envios().size());
    }

    static void deleteVaciaOrdenAux() {
        // Clears both the order headers and their items, each checked against the size of the
        // matching Tablas list.
        deleteFabric("ORDENAUX",  "1",null,Tablas.getOrdenesAux().size());
        deleteFabric("ORDENITEMAUX",  "1",null,Tablas.getItemsAux().size());
    }

    static void deleteVaciaCliente() {
        deleteFabric("CLIENTEDELIVERY",  "1",null,Tablas.getClientes().size());
    }

    static void insertEnColaEnvios(String pedido, int contador) {
        ContentValues cv=new ContentValues();
        cv.put("texto_a_enviar",pedido); //t:ColaEnvios
        cv.put("contador",contador); //t:ColaEnvios
        // idcola is not supplied, so SQLite assigns it; getIdLastColaDeEnvios can read it back
        // afterwards.
        insertFabric("COLAENVIOS",null,cv);
    }

    static void updateContadorCola(int idtabla, int contadorCola) {
        ContentValues cv=new ContentValues();
        cv.put("contador",contadorCola); //t:ColaEnvios
        // Selects the queue row by id and rewrites only its counter.
        updateFabric("COLAENVIOS",cv, "idcola = " + idtabla + ";",null);
    }

    static void updateContEnvio(int conEnvio) {
        ContentValues cv=new ContentValues();
        cv.put("cont_envio",conEnvio); // TABLET

        // This method and the TABLET updates that follow target the row whose idtablet equals the
        // id of Tablas' current tablet. If that object holds a different id than the stored row,
        // no row changes and updateFabric reports it.
        updateFabric("TABLET", cv, "idtablet = " + Tablas.getTablet().getIdtablet() + ";",null);
    }

    static void updateContReceptor(int conRecept) {
        ContentValues cv=new ContentValues();
        cv.put("cont_envio_ok",conRecept); // TABLET
        updateFabric("TABLET", cv, "idtablet = " + Tablas.getTablet().getIdtablet() + ";",null);
    }

    static void updateContRespuesta(int cont_respuesta) {
        ContentValues cv=new ContentValues();
        cv.put("cont_respuesta",cont_respuesta); // TABLET
        updateFabric("TABLET", cv,"idtablet = " + Tablas.getTablet().getIdtablet() + ";",null);
    }

    static void updateUltimaRespuesta(String ult_respuesta) {
        ContentValues cv=new ContentValues();
        cv.put("ult_respuesta",ult_respuesta); // TABLET
        updateFabric("TABLET", cv,"idtablet = " + Tablas.getTablet().getIdtablet() + ";",null);
    }

    static void updateSubred(int subred) {
        ContentValues cv=new ContentValues();
        cv.put("subred",subred); // TABLET
        updateFabric("TABLET", cv,"idtablet = " + Tablas.getTablet().getIdtablet() + ";",null);
    }

    static void updatePuertaEnlace(String puerta_enlace) {
        ContentValues cv=new ContentValues();
        cv.put("puerta_enlace",puerta_enlace); // TABLET
        updateFabric("TABLET", cv,"idtablet = " + Tablas.getTablet().getIdtablet() + ";",null);
    }

    public static void updateNombreRed(String nombre_red) {
        ContentValues cv=new ContentValues();
        cv.put("nombre_red",nombre_red); // TABLET
        // No where clause, so nombre_red is written to every TABLET row; updateFabric reports
        // whenever the table does not hold exactly one row.
        updateFabric("TABLET", cv,null,null);
    }

    public static void updateIpServidor(String ip_servidor) {
        ContentValues cv=new ContentValues();
        cv.put("ip_servidor",ip_servidor); // TABLET
        updateFabric("TABLET", cv,"idtablet = " + Tablas.getTablet().getIdtablet() + ";",null);
    }

    static void updateIpTablet(String IP) {
        ContentValues cv=new ContentValues();
        cv.put("ip_tablet",IP); // TABLET
        updateFabric("TABLET", cv,"idtablet = " + Tablas.getTablet().getIdtablet() + ";",null);
    }

    void cierreTablet() {
        ContentValues cv=new ContentValues();
        cv.put("cont_envio_ok",0); // TABLET tcont=0
        cv.put("cont_respuesta",0); // TABLET trcont=0
        cv.put("cont_envio",0); // TABLET acont=0
        cv.put("ult_respuesta",""); // TABLET ultres=""
        cv.put("dnimozo",0); //TABLET dnimozo=0
        cv.put("sin_conexion",0); //TABLET sin_conexion=0

        // Resets the counters, last response, dnimozo and offline flag on every TABLET row,
        // without using Tablas' tablet id.
        updateFabric("TABLET", cv,null,null);
    }

////////// RERAVIAR: EL CASO FUERTE ES CUANDO EN MEDIO DE LA COMUNICACION DE CAMBIA EL IDTABLET
    static void updateIdTablet(int ID) {
        ContentValues cv=new ContentValues();
        cv.put("idtablet",ID); //TABLET
        // The row is found by the old id still held in Tablas' tablet, so this must run before
        // that object gets the new ID; after that, the old-id clause would match nothing.
        updateFabric("TABLET", cv,"idtablet = " + Tablas.getTablet().getIdtablet() + ";",null);
    }



    static void updateTabletActualizada(boolean update) {  //TABLET Tablet Actualizada
        ContentValues cv=new ContentValues();
        // Booleans are stored as integers through Tablas.false0true1, and the loaders use the same
        // helper to turn them back into booleans.
        cv.put("actualizada",Tablas.false0true1(update)); // TABLET Actualizada
        updateFabric("TABLET", cv,"idtablet = " + Tablas.getTablet().getIdtablet() + ";",null);
    }

    static void updateSectorActivado(int idTocado, boolean activado) {
        ContentValues cv=new ContentValues();
        cv.put("activado",activado); // SECTOR
        updateFabric("SECTOR", cv, "idsector" + " = " + idTocado + ";", null);
    }

    static void updateRating(int rating, int idcomida) {
        ContentValues cv=new ContentValues();
        cv.put("rating",rating); // COMIDA
        updateFabric("COMIDA", cv, "idcomida" + " = " + idcomida + ";", null);
    }

    static void updateIdCliente(int nuevoID, String nombre_elegido) {
        ContentValues cv=new ContentValues();
        cv.put("idcliente" ,nuevoID); // CLIENTEDELIVERY
        // Matches by name, not by id, so every client row with that name gets the new id, and any
        // count other than one is reported.
        updateFabric("CLIENTEDELIVERY", cv, "nombre = ?", new String[]{String.valueOf(nombre_elegido)});
    }

    static void insertCliente(Cliente cliente) {
        ContentValues cv=new ContentValues();
        cv.put("idcliente",cliente.getIdCliente()); // CLIENTEDELIVERY
        cv.put("nombre",cliente.getNombre()); // CLIENTEDELIVERY
        cv.put("domicilio",cliente.getDomicilio()); // CLIENTEDELIVERY
        cv.put("telefono",cliente.getTelefono()); // CLIENTEDELIVERY
        cv.put("cuit",cliente.getCuit()); // CLIENTEDELIVERY
        // IVA is stored as the enum ordinal and read back through Cliente.enumIVA, so reordering
        // the enum constants changes the meaning of stored rows.
        cv.put("iva",cliente.getIva().ordinal()); // CLIENTEDELIVERY
        cv.put("eliminado",Tablas.false0true1(cliente.isEliminado())); // CLIENTEDELIVERY

        insertFabric("CLIENTEDELIVERY",null,cv);
        cv.clear();
    }

    static void insertOrdenAux(OrdenAux ordenAux) {

        // Writes the header row first, then one ORDENITEMAUX row per item keyed by the same
        // idorden.
        ContentValues cv=new ContentValues();
        cv.put("idorden" ,ordenAux.getIdorden()); //idorden=0,
        cv.put("idmesa", ordenAux.getMesa() ); //idmesa=8,
        cv.put("dnimozo", ordenAux.getMozo().getDnimozo()); //dni del mozo
        cv.put("idtablet",Tablas.getTablet().getIdtablet()); //idtablet=1,
        cv.put("estado", ordenAux.getEstado().ordinal()); //estado=listo
        cv.put("enviado",Tablas.false0true1(ordenAux.isEnviado())); //enviado=0,
        cv.put("observacion", ordenAux.getObservacion()); //observacion=,
        //Agregado solo si hay cliente. Si no, entonces se inserta un 0
        if (ordenAux.getCliente()!=null){
            cv.put("idcliente", ordenAux.getCliente().getIdCliente() ); //idcliente=x
        }else {
            // 0 marks an order without a client; getOrdenesAuxList passes it to
            // Tablas.buscaClientePorId when reading back.
            cv.put("idcliente", 0 ); //idcliente=0
        }
        cv.put("descuento", ordenAux.getDescuento() ); //descuento=xx.xx
        cv.put("pagoparcial", ordenAux.getPagoParcial() ); //pagoparcial=xx.xx

        insertFabric("ORDENAUX",null,cv);

        for (int i=0;i<ordenAux.getPedido().size();i++) {
            // The same ContentValues is cleared for each item so header columns such as idmesa or
            // dnimozo do not carry over into item rows.
            cv.clear();
            cv.put("idorden" ,ordenAux.getIdorden()); //"ITEMAUX", "CLAVE FORANEA" //idorden=,
            cv.put("iditem",ordenAux.getItem(i).getIditem()); //"ITEMAUX", "CLAVE PRIMARIA" //iditem=1,
            cv.put("iditemservidor",ordenAux.getItem(i).getIditemservidor()); //"ITEMAUX", "ITEM ID SERVIDOR" //iditemservidor=1,
            cv.put("idfraccion",ordenAux.getItem(i).getFraccion().getIdfraccion()); //idfraccion=8,
            cv.put("cantidad",ordenAux.getItem(i).getCantidad()); //cantidad=2,
            // Stored as the enum ordinal; getItemsAuxList indexes Constants.Estado.values() with
            // it.
            cv.put("estado",ordenAux.getItem(i).getEstado().ordinal()); //estado=1
            cv.put("importe",ordenAux.getItem(i).getImporte()); //importe=x.xx
            // Items flagged as entrada get a /e/ prefix on their observation, so "sin sal" is
            // stored as "/e/sin sal"; the loader passes the stored text unchanged to the
            // OrdenItemAux constructor.
            if (ordenAux.getItem(i).isEntrada()) {
                cv.put("observacion","/e/" + ordenAux.getItem(i).getObservacion()); // observacion= /e/pedido
            } else {
                cv.put("observacion",ordenAux.getItem(i).getObservacion()); // observacion= pedido
            }

            insertFabric("ORDENITEMAUX",null,cv);
        }
        cv.clear();
    }

    public static void updateIdOrdenAux(int idOrden, int nuevoId) {
        // Re-keys an order from idOrden to nuevoId in both tables, items first and then the
        // header, each matched by the old id.
        updateidOrdenItemOrdenAux(idOrden, nuevoId);
        ContentValues cv = new ContentValues();
        cv.put("idorden" , nuevoId ); //ORDENAUX actualizo Cabeza //idorden= nuevoId
        updateFabric("ORDENAUX", cv, "idorden = " + idOrden + ";",null);
    }

    private static void updateidOrdenItemOrdenAux(int idOrden, int nuevoId) {
        ContentValues cv = new ContentValues();
        cv.put("idorden" , nuevoId ); //ITEMAUX Actualiza pedido //idorden= nuevoId
        updateFabric("ORDENITEMAUX", cv, "idorden = " + idOrden + ";",null);
    }

    static void updateEstadoItemAux(int estado, int idItemAux) {
        ContentValues cv = new ContentValues();
        cv.put("estado" , estado ); //ITEM estado= listo (1)
        // Items are matched by iditem alone; estado is the ordinal the loader maps back through
        // Constants.Estado.values().
        updateFabric("ORDENITEMAUX", cv, "iditem = " + idItemAux + ";",null);
    }

    public static void updateIdItemServidor(int idItem, int iditemservidor) {
        ContentValues cv = new ContentValues();
        cv.put("iditemservidor" , iditemservidor );
        updateFabric("ORDENITEMAUX", cv, "iditem = " + idItem + ";",null);
    }

    static void updateEnviadoOrdenAux(int idtabla, int enviado) {
        ContentValues cv = new ContentValues();
        cv.put("enviado",enviado); // Cabeza ORDENAUX Item enviado=1
        // This method and the ORDENAUX updates that follow rewrite one column of the order whose
        // idorden equals idtabla.
        updateFabric("ORDENAUX", cv, "idorden = " + idtabla + ";",null);
    }

    static void updateEstadoOrdenAux(int idtabla, int estadoentrega) {
        ContentValues cv = new ContentValues();
        cv.put("estado",estadoentrega); // Cabeza ORDENAUX estado
        updateFabric("ORDENAUX", cv, "idorden = " + idtabla + ";",null);
    }

    static void updateMesaOrdenAux(int idtabla, int idmesa) {
        ContentValues cv = new ContentValues();
        cv.put("idmesa",idmesa); //idmesa=8,
        updateFabric("ORDENAUX", cv, "idorden = " + idtabla + ";",null);
    }

    static void updateObservacionOrdenAux(int idtabla, String observacion) {
        ContentValues cv = new ContentValues();
        cv.put("observacion",observacion); //observacion=31 h,
        updateFabric("ORDENAUX", cv, "idorden = " + idtabla + ";",null);
    }

    static void updateDescuentoOrdenAux(int idtabla, float descuento) {
        ContentValues cv = new ContentValues();
        // Written to the REAL column added by the version 11 migration.
        cv.put("descuento", descuento); //descuento = x.xx,
        updateFabric("ORDENAUX", cv, "idorden = " + idtabla + ";",null);
    }

    static void updatePagoParcialOrdenAux(int idtabla, float pagoparcial) {
        ContentValues cv = new ContentValues();
        cv.put("pagoparcial", pagoparcial); //pagoparcial = x.xx,
        updateFabric("ORDENAUX", cv, "idorden = " + idtabla + ";",null);
    }

    static void deleteOrdenAux(OrdenAux ordenAux) {
        // The header delete expects one row and the item delete as many as the in-memory pedido
        // holds, so a mismatch between memory and storage is reported while the delete still
        // happens.
        deleteFabric("ORDENAUX",  "idorden = " + ordenAux.getIdorden(),null,1);
        deleteFabric("ORDENITEMAUX", "idorden = " + ordenAux.getIdorden(),null, ordenAux.getPedido().size());
    }

    static void deleteCliente(Cliente cliente) {
        // Deletes by name with a bound argument, so quotes in a name need no escaping. Every
        // client with that name is removed.
        deleteFabric("CLIENTEDELIVERY",  "nombre = ?",new String[]{String.valueOf(cliente.getNombre())},1);
    }

    static void updateOrdenAux(OrdenAux ordenAux) {
        // Done as a delete followed by a full insert, so every column and item row is rewritten
        // from the in-memory order, with the same idorden and item ids.
        deleteOrdenAux(ordenAux);
        insertOrdenAux(ordenAux);
    }

    static void updateMozoActualSinConexionTablet(final int dnimozo, final int sinConexion) {
        ContentValues cv=new ContentValues();
        // dnimozo and sin_conexion change together in one update statement.
        cv.put("dnimozo",dnimozo);
        cv.put("sin_conexion",sinConexion);
        updateFabric("TABLET", cv, "idtablet = " + Tablas.getTablet().getIdtablet() + ";",null);
    }

    static void updateSinConexion(int sinConexion) {
        ContentValues cv=new ContentValues();
        cv.put("sin_conexion",sinConexion);
        updateFabric("TABLET", cv, "idtablet = " + Tablas.getTablet().getIdtablet() + ";",null);

    }

    /********************************************* GETTERS  *****************************************************************/
    public Tablet getTablet() throws Exception {
        Tablet tablet;
        int idtablet,cont_envio_ok,cont_respuesta,cont_envio,dnimozo_eltablet,subred_local,sin_conexionEL_TABLET,actualizada;
        String ultima_respuesta,ip_servidor,ip_defecto,nombre_red,puerta_enlace;
        Cursor c;

        // RECORRE TABLA TABLET
        c = myDataBase.query("TABLET",null,null,null,null,null,null);
        // Only the first TABLET row becomes a Tablet; a second row is detected with moveToNext and
        // only produces a toast.
        if (c.moveToFirst()) {
            idtablet=c.getInt(c.getColumnIndex("idtablet"));
            cont_envio=c.getInt(c.getColumnIndex("cont_envio"));
            cont_envio_ok=c.getInt(c.getColumnIndex("cont_envio_ok"));
            cont_respuesta=c.getInt(c.getColumnIndex("cont_respuesta"));
            ultima_respuesta=c.getString(c.getColumnIndex("ult_respuesta"));
            ip_servidor=c.getString(c.getColumnIndex("ip_servidor"));
            sin_conexionEL_TABLET=c.getInt(c.getColumnIndex("sin_conexion"));
            dnimozo_eltablet=c.getInt(c.getColumnIndex("dnimozo"));
            ip_defecto=c.getString(c.getColumnIndex("ip_tablet"));
            subred_local=c.getInt(c.getColumnIndex("subred"));
            puerta_enlace=c.getString(c.getColumnIndex("puerta_enlace"));
            actualizada=c.getInt(c.getColumnIndex("actualizada"));
            nombre_red=c.getString(c.getColumnIndex("nombre_red"));

            //constructor tablet:
            Constants.setProbandoPopappSinConexion(Tablas.funcionandoSinConexion(sin_conexionEL_TABLET));

            // The dnimozo lookup goes through Tablas, so the result depends on what Tablas holds
            // when this runs.
            Tablas.setMozoActual(Tablas.busca_mozo_por_dnimozo(dnimozo_eltablet));
            tablet= new Tablet(idtablet,ip_servidor,cont_respuesta,cont_envio,cont_envio_ok,ultima_respuesta,ip_defecto,subred_local,puerta_enlace,Tablas.false0true1(actualizada), nombre_red);
            // Checked before the cursor is closed, since a closed cursor can no longer be moved.
            boolean masDeUnaTablet = c.moveToNext();
            c.close();

            // RECORRE TABLA COLA
            c = myDataBase.query("COLAENVIOS",null,null,null,null,null,null);
            ArrayList<ColaEnvios> cola = new ArrayList<>();
            if(c.moveToFirst()) {
                do {
                    cola.add(new ColaEnvios(c.getInt(c.getColumnIndex("idcola")), c.getString(c.getColumnIndex("texto_a_enviar")), c.getInt(c.getColumnIndex("contador"))));
                } while (c.moveToNext());
            }
            c.close();
            // The query has no ORDER BY, so the queue is put in ColaEnvios' natural order here.
            Collections.sort(cola);
            tablet.setCola_de_envios(cola);
            if(masDeUnaTablet){
                Toast.makeText(myContext,"MAS DE UNA TABLET CARGADA EN BBDD",Toast.LENGTH_LONG).show();
            }
            return tablet;
        }
        // With no TABLET row, the caller gets null after the toast and has to handle a null
        // tablet.
        c.close();
        Toast.makeText(myContext,"NO HAY TABLET CARGADA EN BBDD",Toast.LENGTH_LONG).show();
        return  null;
    }

    ArrayList<Mozo> getMozosList() throws Exception {
        Cursor c;
        int dnimozo ,nummozo,indice_nombre,indice_apellido,indice_dni,indice_num,indice_pass,indice_mozo;
        String nombre, apellido, password, usuario;
        ArrayList<Mozo> aspirantes = new ArrayList<>();

        c = myDataBase.query("MOZO",null,null,null,null,null, null);
        // Column indexes are looked up once, before the loop, instead of on every row.
        if (c.moveToFirst()){
            indice_nombre = c.getColumnIndex("nombremozo");
            indice_apellido = c.getColumnIndex("apellidomozo");
            indice_dni = c.getColumnIndex("dnimozo");
            indice_num = c.getColumnIndex("nummozo");
            indice_pass = c.getColumnIndex("contrasenia");
            indice_mozo = c.getColumnIndex("nomusuario");
            do {
                dnimozo = c.getInt(indice_dni);
                nombre = c.getString(indice_nombre);
                apellido = c.getString(indice_apellido);
                nummozo = c.getInt(indice_num);
                password = c.getString(indice_pass);
                usuario = c.getString(indice_mozo);
                aspirantes.add(new Mozo(dnimozo, nombre, apellido,nummozo, password, usuario));
            }  while (c.moveToNext());
        }
        c.close();
        // An empty MOZO table still yields one placeholder entry with dnimozo 999, so the returned
        // list is never empty; its first name comes from the actualizar_mozos string resource.
        if (aspirantes.size() == 0){
            aspirantes.add(new Mozo(999, myContext.getString(R.string.actualizar_mozos),"-", 1, "123" , "zActualizarMozosz"));
        }
        return aspirantes;
    }

    ArrayList<Rubro> getRubrosList() throws Exception {
        Cursor c;
        int idrubro,dianoche,idrubropadre,ordenlista;
        String fotorubro,nombrerubro;
        ArrayList<Rubro> aspirantes = new ArrayList<>();

        // Rows are read in table order and then sorted by Rubro's natural ordering.
        c = myDataBase.query("RUBRO", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                idrubro=c.getInt(c.getColumnIndex("idrubro"));
                nombrerubro=c.getString(c.getColumnIndex("nombre"));
                fotorubro=c.getString(c.getColumnIndex("fotorubro"));
                ordenlista=c.getInt(c.getColumnIndex("ordenlista"));
                idrubropadre=c.getInt(c.getColumnIndex("idrubropadre"));
                dianoche=c.getInt(c.getColumnIndex("dianoche"));

                aspirantes.add(new Rubro(idrubro,nombrerubro, fotorubro,ordenlista,idrubropadre,dianoche));
            }  while (c.moveToNext());
        }
        c.close();
        Collections.sort(aspirantes);
        return aspirantes;
    }


    ArrayList<OrdenItemAux> getItemsAuxList() throws Exception {
        int idorden, iditem,estado, iditemservidor, cantidad,idfraccion;
        String observacion;
        Fraccion fraccion;
        float precio;
        Cursor c;
        // Tracks the highest iditem seen so that new items get ids above it. Rows with iditem 3, 7
        // and 5 leave idmaximo at 7 and OrdenItemAux.setUltimoid receives 8; an empty table gives
        // 1.
        int idmaximo=0;
        ArrayList<OrdenItemAux> aspirantes = new ArrayList<>();
        c = myDataBase.query("ORDENITEMAUX",null,null,null,null,null,null);
        if(c.moveToFirst()) {
            do {
                iditem=c.getInt(c.getColumnIndex("iditem"));
                iditemservidor=c.getInt(c.getColumnIndex("iditemservidor"));
                idorden=c.getInt(c.getColumnIndex("idorden"));
                idfraccion=c.getInt(c.getColumnIndex("idfraccion"));
                cantidad=c.getInt(c.getColumnIndex("cantidad"));
                estado=c.getInt(c.getColumnIndex("estado"));
                observacion=c.getString(c.getColumnIndex("observacion"));

                // The fraction is resolved through Tablas by idfraccion, and its price is the
                // fallback used below.
                fraccion = Tablas.busca_fraccion_por_idfraccion(idfraccion);

                // si no se puede leer el importe, queda el precio de la fraccion
                precio = fraccion.getPrecio();
                // importe exists only from version 11. If the column is missing, getColumnIndex
                // returns -1 and the read throws; if the value is NULL, the check skips it. Either
                // way the fraction's price stays.
                try {
                    if (!c.isNull(c.getColumnIndex("importe")))
                        precio = c.getFloat(c.getColumnIndex("importe"));
                }catch (Exception db_exception){
                }

                // estado indexes Constants.Estado.values() directly, so a stored number outside
                // the enum range throws ArrayIndexOutOfBoundsException and aborts the whole load.
                aspirantes.add(new OrdenItemAux(iditem,iditemservidor,fraccion,cantidad,Constants.Estado.values()[estado],idorden,observacion,precio));
                if (idmaximo<iditem) {
                    idmaximo=iditem;
                }
            }  while (c.moveToNext());
        }
        c.close();
        idmaximo++;
        OrdenItemAux.setUltimoid(idmaximo);
        return aspirantes;
    }

    ArrayList<Cliente> getClientesList() {
        int idcliente,eliminado,iva;
        String nombre, direccion, telefono,cuit;
        ArrayList<Cliente> aspirantes = new ArrayList<>();
        Cursor c;

        c = myDataBase.query("CLIENTEDELIVERY",null,null,null,null,null,null);
        if (c.moveToFirst()){
            do {
                    idcliente=c.getInt(c.getColumnIndex("idcliente"));
                    nombre=c.getString(c.getColumnIndex("nombre"));
                    direccion=c.getString(c.getColumnIndex("domicilio"));
                    telefono=c.getString(c.getColumnIndex("telefono"));
                    cuit=c.getString(c.getColumnIndex("cuit"));
                    iva=c.getInt(c.getColumnIndex("iva"));
                    eliminado=c.getInt(c.getColumnIndex("eliminado"));
                    // Each row becomes a Cliente through Cliente.enumIVA and false0true1; the list
                    // is then sorted by Cliente's natural ordering.
                    aspirantes.add(new Cliente(idcliente, nombre, direccion,telefono,cuit, Cliente.enumIVA(iva), Tablas.false0true1(eliminado),true));
            }  while (c.moveToNext());
        }
        c.close();
        Collections.sort(aspirantes);
        return aspirantes;
    }

    /********************************************* GETTERS  *****************************************************************/
    public ArrayList<OrdenAux> getOrdenesAuxList() throws Exception {
        int idorden,idmesa,dnimozo,estado,enviado,idcliente;
        float descuento, pagoparcial;
        String observacion;
        ArrayList<OrdenAux> aspirantes = new ArrayList<>();
        Cursor c;
        c = myDataBase.query("ORDENAUX",null,null,null,null,null,null);
        if (c.moveToFirst()) {
            do {
                idorden=c.getInt(c.getColumnIndex("idorden"));
                idmesa=c.getInt(c.getColumnIndex("idmesa"));
                dnimozo=c.getInt(c.getColumnIndex("dnimozo"));
                estado=c.getInt(c.getColumnIndex("estado"));
                enviado=c.getInt(c.getColumnIndex("enviado"));
                observacion=c.getString(c.getColumnIndex("observacion"));

                // si no se pueden leer las columnas, quedan en 0
                descuento=0;
                pagoparcial=0;
                try {
                    descuento=c.getFloat(c.getColumnIndex("descuento"));
                }catch (Exception db_exception){
                }
                try {
                    pagoparcial=c.getFloat(c.getColumnIndex("pagoparcial"));
                }catch (Exception db_exception){
                }

                // idcliente 0, written by insertOrdenAux for orders without a client, is passed to
                // Tablas.buscaClientePorId like any other id; if the column cannot be read, the id
                // stays 0.
                idcliente=0;
                try {
                    idcliente=c.getInt(c.getColumnIndex("idcliente"));
                }catch (Exception db_exception){
                }


                // The mozo, pedido and client all come from Tablas lookups rather than from a
                // join, so the result depends on the items, mozos and clients Tablas holds when
                // this runs.
                aspirantes.add(new OrdenAux(idorden,idmesa,Tablas.busca_mozo_por_dnimozo(dnimozo), Constants.Estado.values()[estado],Tablas.false0true1(enviado),Tablas.busca_pedido_por_idOrden(idorden),observacion,0, Tablas.buscaClientePorId(idcliente), descuento, pagoparcial));
            }  while (c.moveToNext());
        }
        c.close();
        Collections.sort(aspirantes);
        return aspirantes;
    }

    public ArrayList<Mesa> getMesasList() throws Exception {
        int posx,posy,nummesa,idsector;
        Sector sector;
        ArrayList<Mesa> aspirantes = new ArrayList<>();
        Cursor c;
        c = myDataBase.query("MESA",null,null,null,null,null,null);
        if(c.moveToFirst()) {
            do {
                nummesa=c.getInt(c.getColumnIndex("nummesa"));
                posx=c.getInt(c.getColumnIndex("posx"));
                posy=c.getInt(c.getColumnIndex("posy"));
                idsector=c.getInt(c.getColumnIndex("idsector"));
                // The sector is resolved through Tablas by idsector, so it depends on the sectors
                // Tablas holds at call time.
                sector=Tablas.busca_sector_por_idsector(idsector);
                aspirantes.add(new Mesa(nummesa,posx,posy,sector));
            }  while (c.moveToNext());
        }
        c.close();
        return aspirantes;
    }

    public ArrayList<Sector> getSectoresList() throws Exception {
        int idsector,orden;
        String nombresector;
        boolean activado;
        ArrayList<Sector> aspirantes = new ArrayList<>();
        Cursor c;
        c = myDataBase.query("SECTOR",null,null,null,null,null,null);
        if(c.moveToFirst()) {
            do {
                idsector=c.getInt(c.getColumnIndex("idsector"));
                nombresector=c.getString(c.getColumnIndex("nombresector"));
                orden=c.getInt(c.getColumnIndex("orden"));
                // The stored integer becomes the sector's activado flag through false0true1.
                activado=Tablas.false0true1(c.getInt(c.getColumnIndex("activado")));
                aspirantes.add(new Sector(idsector,nombresector,orden,activado));
            }  while (c.moveToNext());
        }
        c.close();
        return aspirantes;
    }



    public boolean actualizaBDDesdeArchivo(MainActivity act) throws Exception {
        boolean cargado;
        // Reads baseentxt.txt from the app's external files directory, which can be null-free only
        // where external storage is available to the activity.
        File file = new File(act.getExternalFilesDir(null),"baseentxt.txt");
        // Todo en una transaccion: si el archivo no se lee hasta "fin" quedan las tablas anteriores
        myDataBase.beginTransaction();
        try {
            // The six catalogue tables are dropped so the file can recreate them. Because this
            // happens inside the transaction, the drops are undone if the load does not reach fin.
            myDataBase.execSQL("DROP TABLE IF EXISTS COMIDA;");
            myDataBase.execSQL("DROP TABLE IF EXISTS RUBRO;");
            myDataBase.execSQL("DROP TABLE IF EXISTS COMIDAFRACCION;");
            myDataBase.execSQL("DROP TABLE IF EXISTS MESA;");
            myDataBase.execSQL("DROP TABLE IF EXISTS MOZO;");
            myDataBase.execSQL("DROP TABLE IF EXISTS SECTOR;");

            cargado = readFile(file);
            // Without setTransactionSuccessful, endTransaction rolls back and restores the dropped
            // tables. An SQL error on any line propagates as an exception after the finally block
            // has rolled back.
            if (cargado) myDataBase.setTransactionSuccessful();
        } finally {
            myDataBase.endTransaction();
        }

        return cargado;
    }

    // Ejecuta cada linea del archivo como sentencia SQL hasta encontrar "fin"
    private static boolean readFile(File file) throws Exception{
        boolean cargado;
        BufferedReader bufferedReader = null;
        // line starts as an empty string, so if the file cannot be opened the final check sees a
        // value other than "fin" and returns false.
        String line = "";
        try {
            bufferedReader = new BufferedReader( new FileReader(file));
            line = bufferedReader.readLine();
            // Each line must hold exactly one complete SQL statement. The comparison is exact, so
            // a fin line with surrounding spaces is run as SQL instead of ending the load.
            while(line != null && !line.equals("fin")){
                myDataBase.execSQL(line);
                line=bufferedReader.readLine();
            }
        }catch (IOException e) {
            //Nada
        } finally {
            if (bufferedReader!=null) {
                bufferedReader.close();
            }
        }
        // True only when the loop stopped on the fin line. An empty file, or one that ends without
        // fin, leaves line null and returns false.
        cargado = "fin".equals(line);
        return cargado;
    }



    public ArrayList<Comida> getComidasList() throws Exception {
        String descripcchica, descripcgde, fotochica, fotogde,nombrecomida;
        int medidas,ingredientes,active,idrubro,codcomida,idcomida, ordenlista, rating;
        ArrayList<Comida> aspirantes = new ArrayList<>();
        Cursor c;
        c = myDataBase.query("COMIDA", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                idcomida=c.getInt(c.getColumnIndex("idcomida"));
                codcomida=c.getInt(c.getColumnIndex("codcomida"));
                ordenlista=c.getInt(c.getColumnIndex("ordenlista"));
                descripcchica=c.getString(c.getColumnIndex("descrip_chica"));
                descripcgde=c.getString(c.getColumnIndex("descrip_gde"));
                nombrecomida=c.getString(c.getColumnIndex("nombrecomida"));
                fotochica=c.getString(c.getColumnIndex("fotochica"));
                fotogde=c.getString(c.getColumnIndex("fotogde"));
                rating=c.getInt(c.getColumnIndex("rating"));
                idrubro=c.getInt(c.getColumnIndex("idrubro"));
                ingredientes=c.getInt(c.getColumnIndex("ingredientes"));
                medidas=c.getInt(c.getColumnIndex("medida"));
                active=c.getInt(c.getColumnIndex("activo"));

                // Three integer flags become booleans through false0true1, and the rubro is
                // resolved through Tablas by idrubro.
                aspirantes.add(new Comida(idcomida,codcomida,ordenlista,descripcchica, descripcgde, nombrecomida, fotochica, fotogde, rating, Tablas.busca_rubro_por_idrubro(idrubro), Tablas.false0true1(ingredientes), Tablas.false0true1(medidas), Tablas.false0true1(active)));
            }  while (c.moveToNext());
        }
        c.close();
        return aspirantes;
    }

    public ArrayList<Fraccion> getFraccionesList() throws Exception {

        ArrayList<Fraccion> aspirantes = new ArrayList<>();

        Cursor c;
        Fraccion fraccion;
        Comida comida;

        int idcomida, combo,activo,codfraccion,idfraccion;
        String nombrefraccion;
        float precio;
        int contadorventas;

        c = myDataBase.query("COMIDAFRACCION",null,null,null,null,null,null);
        if (c.moveToFirst()) {

            do {
                idfraccion=c.getInt(c.getColumnIndex("idfraccion"));
                codfraccion=c.getInt(c.getColumnIndex("codfraccion"));
                idcomida=c.getInt(c.getColumnIndex("idcomida"));
                nombrefraccion=c.getString(c.getColumnIndex("nombrefraccion"));
                precio=c.getFloat(c.getColumnIndex("precio"));
                combo=c.getInt(c.getColumnIndex("escombo"));
                activo=c.getInt(c.getColumnIndex("activo"));
                contadorventas=c.getInt(c.getColumnIndex("contadorventas"));

                // Each fraction is also appended to its Comida's list, which is re-sorted after
                // every addition. A fraction whose comida is not found stays in the returned list
                // but is attached to nothing.
                comida = Tablas.busca_comida_por_idcomida(idcomida);
                fraccion = new Fraccion(idfraccion,codfraccion,comida,nombrefraccion,precio,Tablas.false0true1(combo),Tablas.false0true1(activo),contadorventas);

                aspirantes.add(fraccion);
                if (comida!=null) {
                    comida.getFracciones().add(fraccion);
                    Collections.sort( comida.getFracciones());
                }
            }  while (c.moveToNext());
        }
        c.close();
        return aspirantes;
    }


    /********************************************* GETTERS  *****************************************************************/
    public ArrayList<Notificacion> getNotificacionesList() throws Exception {

        int idorden,idnotificacion,icono,visto;
        String descripcion,titulo,hora;
        ArrayList<Notificacion> aspirantes = new ArrayList<>();
        Cursor c;
        c = myDataBase.query("NOTIFICACION",null,null,null,null,null,null);
        if (c.moveToFirst()) {
            do {
                idnotificacion=c.getInt(c.getColumnIndex("idnotificacion"));
                icono=c.getInt(c.getColumnIndex("icono"));
                titulo=c.getString(c.getColumnIndex("titulo"));
                descripcion=c.getString(c.getColumnIndex("descripcion"));
                hora=c.getString(c.getColumnIndex("hora"));
                visto=c.getInt(c.getColumnIndex("visto"));
                idorden=c.getInt(c.getColumnIndex("idorden"));

                aspirantes.add(new Notificacion(idnotificacion,icono,titulo, descripcion, hora, Tablas.false0true1(visto),idorden));
            }  while (c.moveToNext());
        }
        c.close();
        // Reversed after reading, so the last row the cursor returned comes first.
        Collections.reverse(aspirantes);
        return aspirantes;
    }

    /********************************************* GETTERS  *****************************************************************/
    public ArrayList<HealthStatus> getReportesList() throws Exception {

        String nombre, generadopor, fechainicio;
        int id, evento, tipo;
        boolean bevento;
        ArrayList<HealthStatus> aspirantes = new ArrayList<>();
        Cursor c;
        c = myDataBase.query("HEALTHSTATUS",null,null,null,null,null,null);
        if (c.moveToFirst()) {
            do {
                id=c.getInt(c.getColumnIndex("idhealth"));
                nombre=c.getString(c.getColumnIndex("nombre"));
                generadopor=c.getString(c.getColumnIndex("generadopor"));
                fechainicio=c.getString(c.getColumnIndex("fechainicio"));
                evento=c.getInt(c.getColumnIndex("evento"));
                bevento=Tablas.false0true1(evento);
                tipo=c.getInt(c.getColumnIndex("tipo"));

                aspirantes.add(new HealthStatus(id,nombre,generadopor,fechainicio,bevento,tipo));
            }  while (c.moveToNext());
        }
        c.close();
        // A second pass attaches each HEALTHINFOADICIONAL line to the first report with the same
        // idhealth. Lines whose idhealth matches no loaded report are dropped, and each line is
        // found by a linear search over the reports.
        c = myDataBase.query("HEALTHINFOADICIONAL",null,null,null,null,null,null);
        if (c.moveToFirst()) {
            do {
                id=c.getInt(c.getColumnIndex("idhealth"));
                nombre=c.getString(c.getColumnIndex("informacion"));
                for (HealthStatus reporte:aspirantes){
                    if (reporte.getId()==id){
                        reporte.getInfoAdicional().add(nombre);
                        break;
                    }
                }
            }  while (c.moveToNext());
        }
        c.close();

        return aspirantes;
    }

    public static void insertHealthStatus(HealthStatus reporte) {
        ContentValues cv=new ContentValues();
        cv.put("nombre",reporte.getNombre());
        cv.put("generadopor",reporte.getGeneradoPor());
        cv.put("fechainicio",reporte.getFechaInicio());
        cv.put("evento",Tablas.false0true1(reporte.isEvento()));
        cv.put("tipo",reporte.getTipo());

        // idhealth is INTEGER PRIMARY KEY, so the row id returned by insert is the new report's
        // id. It is written back to the object and used as the foreign key for the info lines. On
        // failure insert returns -1, and that value is used instead.
        int value = (int) insertFabric("HEALTHSTATUS", null, cv);

        reporte.setId(value);

        for (int i=0;i<reporte.getInfoAdicional().size();i++) {
            cv.clear();
            cv.put("idhealth",value);
            cv.put("informacion",reporte.getInfoAdicional().get(i));
            insertFabric("HEALTHINFOADICIONAL",null,cv);
        }

        cv.clear();
    }

    public static void deleteHealthStatus(HealthStatus reporte) {
        deleteFabric("HEALTHSTATUS",  "idhealth = " + reporte.getId(),null,1);
        // The info delete runs only when the report carries info lines, with their count as the
        // expected number.
        if (reporte.getInfoAdicional().size()>0)
            deleteFabric("HEALTHINFOADICIONAL",  "idhealth = " + reporte.getId(),null, reporte.getInfoAdicional().size());
    }

    public static void deleteVaciaHealthStatus() {
        deleteFabric("HEALTHSTATUS",  "1",null,Tablas.getReportes().size());
        // Info rows are cleared directly, with no expected count to check against.
        myDataBase.delete("HEALTHINFOADICIONAL",  "1",null);
    }

    public static void insertMozosPorActualizacion(ArrayList<Mozo> mozos) {
        // Clears the whole MOZO table using the new list's size as the expected count, so a change
        // in the number of mozos is reported even though the replacement completes. An empty list
        // leaves the table empty.
        deleteFabric("MOZO",  "1",null,mozos.size());

        ContentValues cv=new ContentValues();
        for (int i=0;i<mozos.size();i++) {
            Mozo nuevo = mozos.get(i);
            cv.clear();
            cv.put("dnimozo",nuevo.getDnimozo());
            cv.put("nombremozo",nuevo.getNommozo());
            cv.put("apellidomozo",nuevo.getApellidomozo());
            cv.put("nummozo",nuevo.getNummozo());
            cv.put("contrasenia",nuevo.getContrasenia());
            cv.put("nomusuario",nuevo.getNomusuario());
            insertFabric("MOZO",null,cv);
        }
        cv.clear();
    }

    public static void insertNotificacion(Notificacion notificacion) {
        ContentValues cv=new ContentValues();
        cv.put("icono",notificacion.getIcono());
        cv.put("titulo",notificacion.getTitulo());
        cv.put("descripcion",notificacion.getDescripcion());
        cv.put("hora",notificacion.getHora());
        cv.put("visto",Tablas.false0true1(notificacion.isVisto()));
        cv.put("idorden",notificacion.getIdOrden());
        // The returned row id, or -1 on failure, becomes the notification's id, and
        // updateVistoNotificacion later matches idnotificacion against it.
        long value = insertFabric("NOTIFICACION", null, cv);
        notificacion.setId((int)value);
        cv.clear();
    }


    public static void updateVistoNotificacion(int idNotificacion, boolean visto) {
        ContentValues cv=new ContentValues();
        cv.put("visto",Tablas.false0true1(visto));
        updateFabric("NOTIFICACION", cv, "idnotificacion = " + idNotificacion + ";",null);
    }

    public static void deleteVaciaNotificaciones() {
        deleteFabric("NOTIFICACION",  "1",null,Tablas.getNotificaciones().size());
    }


    private static long insertFabric(String tableName, String nullColumnHack, ContentValues values) {
        // Returns the row id, or -1 on failure. A failure is reported to ClassFabric with the
        // table and values, not thrown.
        long value = myDataBase.insert(tableName, nullColumnHack, values);
        if (value == -1) {
            ClassFabric.crashlyticsERROR(1,"DB_INSERT","Error " + tableName + " " + values.toString());
            ClassFabric.registraEventoConexion("DB_INSERT","Error",tableName + " " + values.toString());
        }

        return value;
    }


    private static int updateFabric(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        // Any affected-row count other than one is reported: 0 when nothing matched, and more than
        // one when the where clause is null or matches several rows. The update itself stands
        // either way.
        int value = myDataBase.update(tableName, values, whereClause, whereArgs);
        if (value != 1) {
            ClassFabric.crashlyticsERROR(1,"ErrorDB_UPDATE",tableName + " " + whereClause + " Cantidad Filas " + value);
            ClassFabric.registraEvento( "DB_UPDATE","Error",tableName + " " + whereClause, "Cantidad Filas", value);
        }
        return value;
    }


    private static int deleteFabric(String tableName, String whereClause, String[] whereArgs, int filasEsperadas) {
        // Reports when the deleted count differs from filasEsperadas, and the rows stay deleted
        // either way. For example, expecting 3 and deleting 2 produces a report carrying both
        // numbers.
        int value = myDataBase.delete(tableName, whereClause, whereArgs);
        if (value != filasEsperadas) {
            ClassFabric.crashlyticsERROR(1,"DB_DELETE","Error " + tableName + " " + whereClause +  " Cantidad Filas Esperadas " + filasEsperadas + " cantidad Filas Borradas " + value);
            ClassFabric.registraEvento( "DB_DELETE","Error",tableName + " " + whereClause,"Cantidad Filas Esperadas",filasEsperadas,"cantidad Filas Borradas",value);
        }

        return value;
    }


    public void setMain(MainActivity mainActivity) {
        // Replaces the context used for toasts, assets and string resources; SQLiteOpenHelper
        // keeps the one passed to the constructor.
        this.myContext = mainActivity;
    }
}
