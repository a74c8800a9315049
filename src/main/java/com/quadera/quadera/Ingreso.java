package com.quadera.quadera;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.quadera.modelo.ClassFireVersion;
import com.quadera.quadera.tallyutil.SharedPrefGAMR;

import java.io.File;

/**
 * Login screen, started for result by MainActivity.abrirIngreso. The waiter logs in against the
 * server at the saved IP; the replies drive this screen through the callbacks Conexion,
 * ConexionDHCP, LibreriaConexion and ClassFireVersion call. RESULT_OK (see finish) opens the main
 * screen, also in demo mode; any other result closes the app.
 */
public class Ingreso extends AppCompatActivity implements View.OnClickListener {

    private Spinner spinnerMozos;
    private EditText editTextContrasena;
    private Button buttonIngresar, buttonIpServidor, buttonDesconfigurar;
    private TextView textViewMensajes, textViewActualizacion;
    private ProgressDialog progress;
    // Set when the login has to find the server first; configuraDatosServidor then goes on with it.
    private boolean loginDespuesDeBuscar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingreso);
        spinnerMozos = (Spinner) findViewById(R.id.spinnerMozos);
        editTextContrasena = (EditText) findViewById(R.id.editTextContrasena);
        buttonIngresar = (Button) findViewById(R.id.buttonIngresar);
        buttonIpServidor = (Button) findViewById(R.id.buttonIpServidor);
        buttonDesconfigurar = (Button) findViewById(R.id.buttonDesconfigurar);
        textViewMensajes = (TextView) findViewById(R.id.textViewMensajes);
        textViewActualizacion = (TextView) findViewById(R.id.textViewActualizacion);
        int[] botones = {R.id.buttonIngresar, R.id.buttonIpServidor, R.id.buttonBuscarServidor, R.id.buttonDesconfigurar,
                R.id.buttonModoDemo, R.id.buttonAyuda, R.id.textViewActualizacion};
        for (int id : botones) findViewById(id).setOnClickListener(this);

        dibujaViews();
        mensajesInicio();
        // The forced-update gate may hide the start button.
        ClassFireVersion.inicioFireVersion(buttonIngresar, this);

        // Push-message inbox: opened when the newest stored message has not been shown yet.
        int cantNotif = SharedPrefGAMR.leeSharedInt("cantNotif", 0, this);
        // The flag key ends with the index of the newest message. With 3 stored messages that
        // index is 2, so the key is "cantNotif" + SHARED_PREF_SE_MOSTRO + "2".
        if (cantNotif > 0 && !SharedPrefGAMR.leeSharedBool("cantNotif" + Constants.SHARED_PREF_SE_MOSTRO + (cantNotif - 1), false, this))
            DialogMisMensajes.newInstance(cantNotif).show(getSupportFragmentManager(), "dialogMisMensajes");

        if (savedInstanceState != null) {
            // Recreated (rotation) while a login may be running: the replies come to this instance.
            MainActivity.getConexion().setIngreso(this);
        } else if (getIntent().getBooleanExtra("reiniciar", false)) {
            // Rejection 6 (restart): the previous waiter logs in again without retyping the password.
            String nombre = getIntent().getStringExtra("mozo");
            // The waiter is matched by name. If no waiter has that name, nothing is selected and
            // no login starts.
            for (int i = 0; i < Tablas.getMozos().size(); i++) {
                if (Tablas.getMozos().get(i).getNommozo().equals(nombre)) {
                    spinnerMozos.setSelection(i);
                    iniciaSesion(Tablas.getMozos().get(i));
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonIngresar:
                attemptLogin(false);
                break;
            case R.id.buttonIpServidor:
                ConexionDHCP.alertIpServidor(ConexionDHCP.ipServidor, this, false);
                break;
            case R.id.buttonBuscarServidor:
                // A plain search must not carry on a login left pending by an earlier search.
                loginDespuesDeBuscar = false;
                buscarServidor();
                break;
            case R.id.buttonDesconfigurar:
                showAlertDesconfigurarDispositivo();
                break;
            case R.id.buttonModoDemo:
                entraModoDemo();
                break;
            case R.id.buttonAyuda:
                Intent intent = new Intent(this, ActivityTutorial.class);
                // ActivityTutorial wants this string both as key and as value.
                intent.putExtra(Constants.EXTRA_NO_SE_COMO_POPAPP_RESTO, Constants.EXTRA_NO_SE_COMO_POPAPP_RESTO);
                startActivity(intent);
                break;
            case R.id.textViewActualizacion:
                // This only does something when a version newer than the installed one is known.
                // Otherwise the tap is ignored.
                if (ClassFireVersion.getFireVersion() != null && ClassFireVersion.getFireVersion().getVersion() > ClassFireVersion.FIREVERSIONINSTALADA)
                    ClassFireVersion.clickListenerBtnActualizar(Statics.getMainActivity());
                break;
        }
    }

    /**
     * Conexion calls plain finish() once the catalogue of a good login is loaded: by then it has
     * cleared "conectandose" and a waiter is logged in, so MainActivity gets RESULT_OK. Back while
     * connecting or after a rejection (waiter cleared) keeps the default cancel; demo sets its own.
     */
    @Override
    public void finish() {
        if (!SharedPrefGAMR.leeSharedBool("conectandose", false, this) && Tablas.getMozoActual() != null)
            setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Checks the password of the chosen waiter and logs in. With buscarPrimero the server is
     * searched first and configuraDatosServidor goes on with the login; with no server IP saved,
     * the manual IP dialog asks for it.
     */
    public void attemptLogin(boolean buscarPrimero) {
        Mozo mozo = (Mozo) spinnerMozos.getSelectedItem();
        if (mozo == null) return;
        // The field is compared as text with the waiter's stored password. A null stored password
        // never matches.
        if (!editTextContrasena.getText().toString().equals(mozo.getContrasenia())) {
            editTextContrasena.setError(getString(R.string.incorrecto));
            return;
        }
        if (buscarPrimero) {
            loginDespuesDeBuscar = true;
            buscarServidor();
        } else if (!ConexionDHCP.isConfigurada()) {
            ConexionDHCP.alertIpServidor(ConexionDHCP.ipServidor, this, false);
        } else {
            iniciaSesion(mozo);
        }
    }

    /**
     * The waiter is kept in memory and in TABLET, and "conectandose" stays true until the catalogue
     * is loaded, so a restart in between comes back here.
     */
    private void iniciaSesion(Mozo mozo) {
        // The pending flag is cleared first, so a later discovery reply does not repeat this
        // login.
        loginDespuesDeBuscar = false;
        Tablas.setMozoActual(mozo);
        // The second argument 0 records that this is not demo mode; entraModoDemo writes 1.
        DatabaseHelper.updateMozoActualSinConexionTablet(mozo.getDnimozo(), 0);
        // An unpaired tablet has no IP of its own yet; the listener binds to it and the login sends it.
        if (MainActivity.isInicioPrimeraVez()) {
            Tablas.getTablet().setIptablet(WifiConfig.obtieneIpTablet(this));
            DatabaseHelper.updateIpTablet(Tablas.getTablet().getIptablet());
        }
        // This is set before the request, so a finish() while connecting keeps the cancel result
        // (see finish).
        SharedPrefGAMR.escribeSharedBool("conectandose", true, this);
        Conexion conexion = MainActivity.getConexion();
        // The screen is registered before the request is sent, so the replies reach this instance.
        conexion.setIngreso(this);
        conexion.inicioApp(true);
        conexion.envioSolicitudInicioSesion();
    }

    /**
     * Offline try: no waiter, demo flag in memory and in TABLET; MainActivity then starts the demo.
     */
    private void entraModoDemo() {
        Constants.setProbandoPopappSinConexion(true);
        Tablas.setMozoActual(null);
        DatabaseHelper.updateMozoActualSinConexionTablet(0, 1);
        SharedPrefGAMR.escribeSharedBool("conectandose", false, this);
        // This has to be set explicitly, because finish() only sets RESULT_OK when a waiter is
        // logged in, and here none is.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Rebuilds the screen from the tables as loaded now (after a rejection MainActivity.Loading
     * reloaded them, e.g. with the waiters that "Actualizar Mozos" brought). Any thread.
     */
    public void dibujaViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayAdapter<Mozo> adapter = new ArrayAdapter<>(Ingreso.this, android.R.layout.simple_spinner_item, Tablas.getMozos());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerMozos.setAdapter(adapter);
                // The password field is emptied on every rebuild, including after a rejection.
                editTextContrasena.setText("");
                actualizaUIBotonIpServidor();
            }
        });
    }

    /**
     * Reads the server IP and network name back from the preferences (the manual IP dialog only
     * saves them) and shows them. Any thread.
     */
    public void actualizaUIBotonIpServidor() {
        // Both values are read on the caller's thread. Only the button update is posted to the UI
        // thread.
        ConexionDHCP.leeIpServidor("");
        ConexionDHCP.leeNombreDeRed("");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ConexionDHCP.isConfigurada())
                    buttonIpServidor.setText(getString(R.string.ingreso_servidor_ip, ConexionDHCP.ipServidor));
                else
                    buttonIpServidor.setText(getString(R.string.ingreso_servidor_sin_configurar));
                // Desconfigurar is shown only while there is something to undo: a saved IP or a
                // pairing with a server.
                buttonDesconfigurar.setVisibility(ConexionDHCP.isConfigurada() || ConexionDHCP.dispositivoEstaEmparejadoConUnServidor() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Shows why the login screen is back: app updated, a session was open, the rejection text.
     * The rejection toast itself comes from Conexion through MainActivity. Any thread.
     */
    public void mensajesInicio() {
        String texto = "";
        if (MainActivity.isSeActualizoLaApp()) texto += getString(R.string.ingreso_app_actualizada) + "\n";
        if (MainActivity.isConJornadaIniciada()) texto += getString(R.string.ingreso_jornada_iniciada) + "\n";
        // The rejection text is consumed once. It is cleared so that a later call does not show it
        // again.
        if (!MainActivity.getMensajeRechazoInicio().equals("")) {
            texto += MainActivity.getMensajeRechazoInicio();
            MainActivity.setMensajeRechazoInicio("");
        }
        // trim drops the trailing newline. An empty result hides the view.
        final String finalTexto = texto.trim();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewMensajes.setText(finalTexto);
                textViewMensajes.setVisibility(finalTexto.equals("") ? View.GONE : View.VISIBLE);
            }
        });
    }

    /* servidor */

    /**
     * Needs a Looper thread (ConexionDHCP's timer Handler): the UI thread or LibreriaConexion's timer.
     */
    public void buscarServidor() {
        // This progress has no cancel button. It closes through configuraDatosServidor or
        // mensajeDeFalloDeConexion.
        muestraProgress(R.string.titulo_progress_conectando, R.string.mensaje_servidor_visible, false);
        ConexionDHCP.buscarServidor(this, null);
    }

    /**
     * The server answered the discovery (UDP worker thread): its IP and the network are saved, and
     * a login waiting for it goes on.
     */
    public void configuraDatosServidor(final String ip) {
        // Every UI step below posts itself to the UI thread, because this runs on the discovery
        // worker.
        cierraProgress();
        ConexionDHCP.ipServidor = ip;
        ConexionDHCP.nombreRed = WifiConfig.obtieneNombreRed(this);
        SharedPrefGAMR.escribeSharedString("KEY_IPSERVIDOR", ConexionDHCP.ipServidor, this);
        SharedPrefGAMR.escribeSharedString("KEY_NOMBRERED", ConexionDHCP.nombreRed, this);
        toastShow(getString(R.string.ingreso_servidor_encontrado, ip), Toast.LENGTH_LONG, Color.GREEN);
        actualizaUIBotonIpServidor();
        // The flag is read on the UI thread. Passing false keeps the login from searching again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loginDespuesDeBuscar) attemptLogin(false);
            }
        });
    }

    /**
     * Discovery failed: the manual IP dialog (with the steps for an unpaired tablet) takes over.
     */
    public void mensajeDeFalloDeConexion() {
        cierraProgress();
        loginDespuesDeBuscar = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The third argument is true only when an IP is saved and it lies outside the
                // tablet's current subnet.
                ConexionDHCP.alertIpServidor(ConexionDHCP.ipServidor, Ingreso.this, ConexionDHCP.isConfigurada()
                        && !ConexionDHCP.dirIPEnMismaSubred(ConexionDHCP.ipServidor, WifiConfig.obtieneIpTablet(Ingreso.this)));
            }
        });
    }

    private void showAlertDesconfigurarDispositivo() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.ingreso_pregunta_desconfigurar));
        alert.setIcon(R.mipmap.ic_alerta);
        alert.setPositiveButton(getString(R.string.ingreso_desconfigurar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConexionDHCP.desconfigurarDispositivo(Ingreso.this);
            }
        });
        alert.setNegativeButton(getString(R.string.cancelar), null);
        alert.show();
    }

    /**
     * Called after the device is unconfigured. The redraw shows the button without an IP.
     */
    public void desconfigurado() {
        dibujaViews();
    }

    /* actualizacion de la app (ClassFireVersion) */

    /**
     * Status of the update check; the flag is false at every call site and shows nothing more.
     */
    public void actualizaActualizacion(String texto, boolean b) {
        // An empty text hides the view.
        textViewActualizacion.setText(texto);
        textViewActualizacion.setVisibility(texto.equals("") ? View.GONE : View.VISIBLE);
    }

    /**
     * No update pending: update APKs downloaded before (Download/<pushIdFire>.apk) are removed.
     */
    public void borraArchivosApkActualizacion() {
        // getExternalFilesDir is null when external storage is unavailable, and listFiles is null
        // when the folder cannot be read. In either case nothing is deleted.
        File carpeta = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File[] archivos = carpeta == null ? null : carpeta.listFiles();
        if (archivos == null) return;
        // Every ".apk" in the folder is removed. A failed delete is ignored.
        for (File archivo : archivos)
            if (archivo.getName().endsWith(".apk")) archivo.delete();
    }

    /* progress y toasts (pueden llegar desde hilos de red) */

    public void muestraProgressConectando() {
        muestraProgress(R.string.titulo_servidor, R.string.mensaje_progress_conectando, true);
    }

    public void muestraProgressActualizando() {
        muestraProgress(R.string.ingreso_titulo_actualizando, R.string.ingreso_mensaje_actualizando, true);
    }

    public void muestraProgressReiniciando() {
        muestraProgress(R.string.ingreso_titulo_actualizando, R.string.ingreso_mensaje_reiniciando, false);
    }

    public void muestraProgressReiniciandoPorRechazo() {
        muestraProgress(R.string.titulo_servidor, R.string.ingreso_mensaje_rechazo, false);
    }

    /**
     * Replaces any progress shown. With cancelar the login can be dropped while the server does not
     * answer (MainActivity.cancelarInicio: "Inicio cancelado", back to this screen).
     */
    private void muestraProgress(final int titulo, final int mensaje, final boolean cancelar) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one progress exists at a time. Because it is not cancelable, back does not
                // close it; only the optional Cancel button does.
                cierraProgress();
                progress = new ProgressDialog(Ingreso.this);
                progress.setTitle(getString(titulo));
                progress.setMessage(getString(mensaje));
                progress.setCancelable(false);
                if (cancelar) {
                    progress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.cancelarInicio();
                        }
                    });
                }
                // Nothing is shown once the activity is finishing.
                if (!isFinishing()) progress.show();
            }
        });
    }

    public void cierraProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // progress is null until the first muestraProgress, and dismissing an already
                // detached dialog can throw. Either way there is nothing left to close.
                try {
                    progress.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shown through MainActivity's context: SingleToast sets MainActivity's font on the text.
     */
    public void toastShow(final String texto, final int duration, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SingleToast.show(Statics.getMainActivity(), texto, duration, R.dimen.texto_row_pedido_tipos, color);
            }
        });
    }
}
