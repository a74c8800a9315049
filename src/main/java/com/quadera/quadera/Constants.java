/*
 * Keeps app-wide fixed values in one class: service links, numeric message codes, report codes
 * with their texts, timing and size limits, version numbers, grid column counts and string keys.
 * Next to these final values sit some mutable static settings, several of them read and written
 * through static getters and setters. Each such setting holds one value shared by every caller in
 * the process, with no synchronization, so callers on different threads must handle visibility
 * themselves. Public members are visible anywhere and the rest only inside this package. No method
 * does more than store or return a value.
 */
package com.quadera.quadera;

public class Constants {

    static final String URL_VIDEO_YOUTUBE = "https://www.youtube.com/watch?v=xfjQ2UxBiXA";
    /**
     * Spaces in the prefilled message text are already written as %20, so the string can be opened
     * as a finished URL without encoding those spaces again.
     */
    static final String URL_WHATSAPP_MENSAJE = "https://api.whatsapp.com/send?phone=5491100000000&text=Hola,%20estoy%20en%20Comandera%20y%20quiero%20saber%20más";
    static final String URL_TUTORIALES_FRESHDESK = "https://soporte.example/support/home";
    static final String POPAPP_IO_COMENZAR = "https://app.example/comenzar";
    static final String URL_POLITICA_DE_PRIVACIDAD = "https://app.example/politicas.php";
    /**
     * Of the links above, only this one is public; the others are package-private.
     */
    public static final String URL_TUTORIAL_INGRESAR = "https://soporte.example/support/solutions/articles/23000014758-conectar-por-primera-vez";

    /**
     * Unlike the keys next to it, this one is not final, so any class in the package can reassign
     * it and change the key that later readers use.
     */
    static String SHARED_PREF_SE_MOSTRO = "seMostro";
    static final String KEY_LISTA_ENVIOS_UI_FEED = "keyListaEnviosUiFeed";
    static final String EXTRA_NO_SE_COMO_POPAPP_RESTO = "EXTRA_TUTORIAL_DE_INGRESO_POPAPP_RESTO";
    static final String CONTRASENA_DESARROLLADOR = "tallydev";
    static final String CONTRASENA_CONFIGG = "p";
    public static final boolean MAIL_CONTACTO_ACTIVADO = true;
    static final int CANTIDAD_FAVORITOS = 15;
    public static final int VERIFICAR_IP = 0;
    /**
     * Message-kind codes: all 33 M_ values in this class are distinct, ranging from 10 to 99, so a
     * received number matches exactly one constant, and a new kind needs an unused number.
     */
    static final int M_INICIO_SESION = 10;
    static final int M_CIERRE_SESION = 11;
    static final int M_ACTUALIZAR_PRECIOS = 12;
    static final int M_CAMBIAR_ESTADO = 65;
    static final int M_NUEVO_PEDIDO_TABLET = 20;
    static final int M_FALLO_NUEVO_PEDIDO_TABLET = 40;
    static final int M_MENSAJE_DEPRECADO_TABLET = 49;
    static final int M_FALLO_NUEVO_CLIENTE = 41;
    static final int M_FALLO_NUEVO_PEDIDO_DELIVERY = 42;
    static final int M_TABLET_DESCONECTADA = 48;

    static final int M_MODIFICAR_PEDIDO_TABLET = 21;
    static final int M_CERRAR_PEDIDO_TABLET = 22;
    static final int M_LIBERAR_MESA = 24;
    static final int M_MESAS_OCUPADAS = 23;
    static final int M_COBRAR_PEDIDO_MULTICAJA = 27;
    static final int M_MULTICAJA_COBRAR = 73;
    static final int M_NUEVO_PEDIDO_POR_CAMBIO_MOZO = 68;
    static final int M_NUEVO_PEDIDO_TABLET_DELIVERY = 25;
    static final int M_NUEVO_CLIENTE = 26;
    public static final int M_DESCONECTAR_TABLET = 98;
    static final int M_MENSAJE_DEPRECADO_SERVIDOR = 99;

    /**
     * The blocks are grouped by name, not by number: 65, 68 and 73 are declared in the blocks
     * above and 30 is declared here. Check the whole M_ set before choosing a value.
     */
    static final int M_NUEVO_PEDIDO_SERVIDOR = 60;
    static final int M_MODIFICAR_PEDIDO_SERVIDOR = 61;
    static final int M_CERRAR_PEDIDO_SERVIDOR = 62;
    static final int M_COBRAR_PEDIDO_SERVIDOR = 63;
    static final int M_ELIMINAR_PEDIDO_SERVIDOR = 64;
    static final int M_MENSAJE_SERVIDOR = 66;
    static final int M_NUEVO_MESAS_OCUPADAS = 30;
    static final int M_CAMBIAR_NUM_MESA = 67;
    static final int M_ELIMINAR_PEDIDO_POR_CAMBIO_MOZO = 69;
    static final int M_CAMBIAR_OBSERVACION = 70;
    static final int M_NUEVO_PEDIDO_COMPLETO = 71;
    static final int M_ACTUALIZAR_IMPORTES_PËDIDO = 72;

    /**
     * These reply codes, 1, 3, 6, 7 and 9, are distinct from one another and from
     * ACTUALIZANDO_DATOS = 4 further down.
     */
    static final int USUARIO_EN_USO = 1;
    static final int SERVIDOR_INCOMPATIBLE_MARSHMALLOW = 7;
    static final int USUARIO_DESHABILITADO = 3;

    static final int REINICIAR_APP = 6;

    static final int RECHAZO_CON_MSJ = 9;
    /**
     * The sixteen REP_NUM_ codes cover 1 to 16 with no gaps or repeats, so the next free code is
     * 17. Most pair by name with a REP_ text below, for example REP_NUM_CON_CONEXION = 4 with
     * REP_CON_CONEXION "c.OK".
     */
    public static final int REP_NUM_CON_CONEXION = 4;
    public static final int REP_NUM_SIN_CONEXION = 3;
    public static final int REP_NUM_CAIDA_CONEXION = 2;
    public static final int REP_NUM_REENVIO_MSJ = 1;
    public static final int REP_NUM_RECONECTAR=7;
    public static final int REP_NUM_CIERRE_SESION=6;
    public static final int REP_NUM_CIERRE_APP=8;
    public static final int REP_NUM_DESCONECTADO=15;
    public static final int REP_NUM_CONECTADO=5;
    public static final int REP_NUM_MSJ_REDUN=13;
    public static final int REP_NUM_ERROR_CRITICO=14;
    public static final int REP_NUM_DIALOG_PANICO=16;

    public static final int REP_NUM_ON_CREATE=12;
    public static final int REP_NUM_ON_DESTROY=11;

    public static final int REP_NUM_LOCK=9;
    public static final int REP_NUM_UNLOCK=10;

    /**
     * The start and demo timers share the same value; the UDP timer is 1.5 times longer (3000 vs
     * 2000).
     */
    static final int TIEMPO_PARA_INICIAR_APP = 2000;
    static final int TIEMPO_TIMER_DEMO = 2000;
    static final int TIEMPO_TIMER_UDP = 3000;
    static final int DIVISOR_ENTRE_ENVIOS_Y_RESPUESTAS = 50;
    static final int DIVISOR_ENTRE_ENVIOS_Y_RESPUESTAS_PROTOCOLO = 6;
    static final int DIVISOR_ENTRE_MENSAJES_PROTOCOLO_Y_APIS = 10;
    /**
     * The UDP limit is 4000 above the general one (4980 vs 980); only the general limit is public.
     */
    public static final int CANTIDAD_MAXIMA_DE_ITEMS = 980;
    static final int CANTIDAD_MAXIMA_DE_ITEMS_UDP = 4980;
    /**
     * In both grids, landscape has twice as many columns as portrait: 10 vs 5 here and 4 vs 2
     * below.
     */
    static final int COLUMNAS_MESAS_PORTRAIT = 5;
    static final int COLUMNAS_MESAS_LANDSCAPE = 10;

    static final int COLUMNAS_MESASATENDIDAS_PORTRAIT = 2;
    static final int COLUMNAS_MESASATENDIDAS_LANDSCAPE = 4;

    /**
     * A static final boolean set to a literal is a compile-time constant. javac copies its value
     * into the classes that use it and may drop the if-branches it guards, so changing it means
     * recompiling every class that reads it.
     */
    static final boolean MENU_INGRESO_RELEASE_PLAYSTORE = false;

    public static final boolean VERSION_DE_PLAYSTORE = true;
    public static final boolean VERSION_MODIFIERS = false;

    /**
     * The first-time count is three times the regular one (3 vs 1).
     */
    static final int CANTIDAD_INTENTOS_BROADCAST = 1;
    static final int CANTIDAD_INTENTOS_BROADCAST_PRIMERA_VEZ = 3;
    public static final boolean CONFIG_MANUAL_SERVIDOR = true;

    /**
     * Version numbers reuse values found in other groups (10 is also M_INICIO_SESION, 6 is also
     * REINICIAR_APP), so a bare number cannot show which constant it came from.
     */
    public static final int VERSION_MENSAJERIA_UDP = 10;

    static final int VERSION_DELIVERY_Y_OBSERVACION_APP = 7;

    static final int VERSION_PEDIDO_EXPRESS_DESDE_MOZO = 14;
    static final int VERSION_FULL_UDP = 17;
    static final int VERSION_APP_DEPRECADA = 5;
    static final int VERSION_SERVIDOR_DEPRECADA = 2;
    static final int VERSION_EXIGIR_COMENSALES_LIBERAR_MESAS_RECHAZO_CON_MENSAJE = 8;

    /**
     * Both logging switches are compile-time false, so code guarded only by them can be removed at
     * compile time.
     */
    public static final boolean LOG_ACTIVADO = false;
    public static final boolean LOG_INEFICIENTE_ACTIVADO = false;

    /**
     * The NOTIFICACION_ ids in this class (0, 5, 40, 80, 99, 199, 299, 399) are all distinct.
     * Android's NotificationManager replaces a posted notification that has the same id and tag,
     * so a reused id would overwrite another notification.
     */
    static final int NOTIFICACION_DEMO = 5;
    static final int NOTIFICACION_SIN_CONEXION = 99;

    static final int VERSION_API_NUEVO_MESAS_OCUPADAS = 1;
    public static final int VERSION_HEARTBEAT_SERVIDOR = 3;

    //Reportes
    static final int VERSION_REPORTES = 4;
    /**
     * This is a text version, separate from the int VERSION_REPORTES above; neither one is derived
     * from the other.
     */
    static final String VERSION_REPORTE="1.6.9";
    public static final String REP_UNLOCK = "Unlock ";
    public static final String REP_ON_CREATE = "On Create";
    public static final String REP_ON_DESTROY = "On Destroy";
    public static final String REP_LOCK = "Lock ";
    public static final String REP_RECONECTAR = "Reconectar con el servidor";
    public static final String REP_CIERRE_SESION = "Cierre sesión con servidor";
    public static final String REP_CERRAR_APP = "Cierre de app";
    public static final String REP_CON_CONEXION = "c.OK";
    public static final String REP_SIN_CONEXION = "c.MAL";
    public static final String REP_CONECTADO = "Conectado con el servidor";
    public static final String REP_DESCONECTADO = "Desconectado del servidor";
    public static final String REP_ERROR_CRITICO = "ERROR CRITICO";
    public static final String REP_MSJ_REDUN = "Mensaje Redundante";
    public static final String REP_CAIDA_CONEXION = "Mensaje Reenviado 2 veces";
    public static final String REP_REENVIO_MSJ = "Reenvio Mensaje en 20 seg";

    public static final String REP_DIALOG_PANICO = "show Dialog Panico";

    /**
     * The connection modes use 1 to 3 (static, DHCP, full DHCP). VERSION_CONEXION_DHCP = 6 and
     * VERSION_CONEXION_DHCPFULL = 16 are version numbers that sit in the same block.
     */
    static final int VERSION_CONEXION_DHCP = 6;
    static final int CAMBIO_DE_CONFIG_CONEXION = 8;
    static final int CONFIG_CONEXION_ESTATICA = 1;
    static final int CONFIG_CONEXION_DHCP = 2;
    static final int CONFIG_CONEXION_DHCP_FULL = 3;
    public static final int VERSION_CONEXION_DHCPFULL = 16;

    /**
     * Each of these two keys has the same text as its constant's name.
     */
    static final String KEY_IPSERVIDOR = "KEY_IPSERVIDOR";
    static final String KEY_NOMBRERED = "KEY_NOMBRERED";
    public static final String KEY_VALIDAR_NOMBRE_RED_WIFI = "key_permite_conexion_con_otro_nombre_de_red";
    public static final int VERSION_BD_CON_NOMBRE_DE_RED = 3;

    public static final int VERSION_MENSAJE_CAMBIO_MOZO = 2;
    static final String KEY_ONE_PAY="KEY_ONE_PAY";
    static final String KEY_ONE_PAY_OTT="KEY_ONE_PAY_OTT";

    static final String ARCHIVO_APP_EN_USO = "enuso";
    static final int ACTUALIZANDO_DATOS = 4;
    static final String EN_PROCESO_DE_CIERRE = "cerrandoSesion";
    static final String TABLET_DESCONECTADA_DESDE_SERVIDOR="tabletDesconectada";
    static final String EN_PROCESO_DE_CONEXION = "conectandose";

    /**
     * A static boolean with no initializer starts as false in Java, and any class in the package
     * can change it; the same holds for the developer-mode flags and delivery below.
     */
    static boolean VERSION_SIN_AGRUPAR_NI_SORTEAR;

    /**
     * ordinal() follows declaration order, so NINGUNO is 0 and EXPRESS is 3. Inserting or
     * reordering constants changes the ordinals of the constants after the change.
     */
    public enum PorDefecto{
        NINGUNO,
        MESA,
        DELIVERY,
        EXPRESS
    }
    /**
     * Starts as MESA rather than NINGUNO and keeps that value until setPorDefecto replaces it for
     * the whole process.
     */
    private static PorDefecto porDefecto=PorDefecto.MESA;
    static PorDefecto getPorDefecto() {
        return porDefecto;
    }
    /**
     * The argument is stored without a check, so a null passed here is what getPorDefecto returns
     * afterwards.
     */
    static void setPorDefecto(PorDefecto porDef) {
        porDefecto = porDef;
    }

    /**
     * The ordinals run from Atencion = 0 to Cerrado = 4 in declaration order; adding a state in
     * the middle shifts the states after it.
     */
    public enum Estado{
        Atencion,
        PorPreparar,
        Preparando,
        Listo,
        Cerrado
    }

    public static final String IDINFO = "idinfo";
    public static final String ICONO = "icono";
    public static final String INFORMACION = "informacion";
    static final String DATA_INTENT_TITULO = "titulo";
    public static final String MESA = "MESA";
    public static final String IDMESA = "idmesa";
    public static final String IDTABLET = "idtablet";
    static final String CONTRASENIA = "contrasenia";
    public static final String TABLET = "TABLET";
    public static final String COLAENVIOS = "COLAENVIOS";
    public static final String IDCOLA = "idcola";
    public static final String COSTO = "costo";
    public static final String EVENTO = "evento";
    public static final String IDCLIENTE = "idcliente";
    public static final String CLIENTE = "CLIENTEDELIVERY";
    public static final String TELEFONO = "telefono";
    public static final String FECHAINICIO = "fechainicio";
    public static final String HORA = "hora";
    public static final String ORDEN = "orden";
    public static final String IDORDEN = "idorden";
    public static final String IDITEM = "iditem";
    public static final String IDITEMSERVIDOR = "iditemservidor";
    public static final String PRECIO = "precio";
    public static final String CANTIDAD = "cantidad";
    public static final String IMPORTE = "importe";
    public static final String IVA = "iva";
    public static final String IDRUBRO = "idrubro";
    public static final String DESCRIPCION = "descripcion";
    public static final String PAGOPARCIAL = "pagoparcial";
    public static final String STOCK = "stock";
    static final String MOZO = "MOZO";
    public static final String TIPO_APP = "mozo";
    public static final String CONTADOR = "contador";
    public static final String ESTADO = "estado";
    public static final String ORDENAUX = "ORDENAUX";
    public static final String ORDENLISTA = "ordenlista";
    public static final String ORDENITEMAUX = "ORDENITEMAUX";
    public static final String IPSERVIDOR = "ip_servidor";
    public static final String PUERTAENLACE = "puerta_enlace";
    public static final String NOMBRE_RED = "nombre_red";
    public static final String SUBRED = "subred";
    public static final String IPTABLET = "ip_tablet";
    public static final String SECTOR = "SECTOR";
    public static final String IDSECTOR = "idsector";
    public static final String NOMBRESECTOR = "nombresector";
    public static final String NOTIFICACION = "NOTIFICACION";
    /**
     * This holds the same text as DATA_INTENT_TITULO ("titulo"), so either constant reaches the
     * same entry when used as a key.
     */
    public static final String TITULO = "titulo";
    public static final String RUBRO = "RUBRO";
    public static final String NOMBRE = "nombre";
    public static final String CONT_ENVIO = "cont_envio";
    public static final String CONT_ENVIO_OK = "cont_envio_ok";
    public static final String CONT_RESPUESTA = "cont_respuesta";
    public static final String ULT_RESPUESTA = "ult_respuesta";
    public static final String OBSERVACION = "observacion";
    public static final String CONTADORVENTAS = "contadorventas";
    public static final String TEXTO_A_ENVIAR = "texto_a_enviar";
    static final String RATING = "rating";
    static final String DESCRIPCION_CHICA = "descrip_chica";
    static final String DESCRIPCION_GDE = "descrip_gde";
    public static final String FRACCION = "COMIDAFRACCION";
    public static final String NOMBREFRACCION = "nombrefraccion";
    public static final String IDRUBROPADRE = "idrubropadre";
    public static final String IDFRACCION = "idfraccion";
    public static final String ESCOMBO = "escombo";

    public static final String DIANOCHE = "dianoche";
    public static final String PORCENTAJE = "porcentaje";
    public static final String INGREDIENTES = "ingredientes";
    public static final String CODFRACCION = "codfraccion";
    public static final String GENERADOPOR = "generadopor";
    public static final String MEDIDA = "medida";

    static final String IDCOMIDA = "idcomida";
    static final String NOMBRECOMIDA = "nombrecomida";
    static final String NOMBREMOZO = "nombremozo";
    static final String APELLIDOMOZO = "apellidomozo";
    static final String NOMUSUARIO = "nomusuario";
    static final String DNIMOZO = "dnimozo";
    static final String CODCOMIDA = "codcomida";
    public static final String DESCUENTO = "descuento";

    static final String FOTOCHICA = "fotochica";
    static final String FOTOGDE = "fotogde";
    public static final String FOTORUBRO = "fotorubro";
    public static final String STOCKMINIMO = "stockminimo";
    static final String COMIDA = "COMIDA";
    public static final String IDHEALTH = "idhealth";
    public static final String HEALTHSTATUS = "HEALTHSTATUS";
    public static final String HEALTHINFOADICIONAL = "HEALTHINFOADICIONAL";
    public static final String TIPO = "tipo";

    public static final String POSX = "posx";
    public static final String POSY = "posy";
    public static final String VISTO = "visto";
    public static final String CUIT = "cuit";
    static final String NUMMOZO = "nummozo";
    public static final String NUMMESA = "nummesa";
    public static final String IDTIPOIMPRESION = "idtipoimpresion";

    public static final String SINCONEXION = "sin_conexion";
    /**
     * This holds the same text as NOMBRE ("nombre"), so a rubro name and a general name share one
     * key.
     */
    public static final String NOMBRERUBRO = "nombre";

    /**
     * This starts as false and is reached only through isLiberarMesaDesdeTablet and
     * setLiberarMesaDesdeTablet.
     */
    private static boolean LIBERAR_MESA_DESDE_TABLET;

    static final String FILE_TO_RECEIVED = "baseentxt.txt";


    private static boolean PROBANDO_POPAPP_SIN_CONEXION=false;
    static String TEST_CONEXION = "TESTCONEXION";
    static String TEST_CONEXION_BACKGROUND = "TESTCONEXIONBACKGROUND";

    /**
     * Both connection flags start as true and are not final, so package code can turn them off at
     * runtime.
     */
    static boolean validarConexionWIFI=true;
    static boolean PERMITE_CONEXION_CON_OTRO_NOMBRE_DE_RED = true;
    private static boolean elegirEl1erClienteEnExpress=false;
    static final String SHARED_PREF_CANT_NOTIF = "cantNotif";

    static boolean MODO_DESARROLLADOR;
    static boolean MODO_DESARROLLADOR2;

    public static final String IDNOTIFICACION = "idnotificacion";

    static String DATA_INTENT_MENSAJE = "mensaje";

    static final String MULTICASTLOCK_ACTIVADO = "MULTICASTLOCK_ACTIVADO";
    public static final int NOTIFICACION_APP_FUNCIONANDO = 199;
    static final int NOTIFICACION_POP_APP = 40;
    static final int NOTIFICACION_POP_APP2 = 80;
    static final int NOTIFICACION_POP_APP3 = 0;
    public static final int NOTIFICACION_ENVIANDO = 299;
    public static final int NOTIFICACION_SONIDO= 399;

    static boolean delivery;

    /**
     * This key is private and not final; the getter is package-private but the setter is public,
     * so code outside the package can replace the key text that package code reads.
     */
    private static String KEY_ACEPTO_POLITICA="KEY_ACEPTO_POLITICA";

    public static final boolean MULTICAJA = false;

    static boolean confirmarEnvios = false;

    /**
     * Android passes a permission request code back unchanged with the result, so the result can
     * be matched to the request that asked for it.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL = 33;

    private static boolean ACTUALIZO_A_FULL_UDP = false;

    public static final String ACTIVADO="activado";

    public static final String ACTIVO = "activo";

    private static String KEY_ACTUALIZO_FULL_UDP="KEY_ACTUALIZO_FULL_UDP";

    /**
     * The scale starts at 1f. Anyone can read it through the public getter, but only package code
     * can change it through the setter.
     */
    private static float TABS_SIZE =1f;

    public static final String ACTUALIZADA="actualizada";
    public static final String ENVIADO="enviado";
    public static final String DOMICILIO="domicilio";
    public static final String ELIMINADO="eliminado";

    public static float getTabsSize() {
        return TABS_SIZE;
    }

    static void setTabsSize(float tabSize) {
        TABS_SIZE = tabSize;
    }

    static String getKeyActualizoFullUdp() {
        return KEY_ACTUALIZO_FULL_UDP;
    }

    public static void setKeyActualizoFullUdp(String keyActualizoFullUdp) {
        KEY_ACTUALIZO_FULL_UDP = keyActualizoFullUdp;
    }

    static boolean isActualizoAFullUdp() {
        return ACTUALIZO_A_FULL_UDP;
    }

    static void setActualizoAFullUdp(boolean actualizoAFullUdp) {
        ACTUALIZO_A_FULL_UDP = actualizoAFullUdp;
    }

    static String getKeyAceptoPolitica() {
        return KEY_ACEPTO_POLITICA;
    }

    public static void setKeyAceptoPolitica(String keyAceptoPolitica) {
        KEY_ACEPTO_POLITICA = keyAceptoPolitica;
    }

    static boolean isProbandoPopappSinConexion() {
        return PROBANDO_POPAPP_SIN_CONEXION;
    }

    static void setProbandoPopappSinConexion(boolean probandoPopappSinConexion) {
        PROBANDO_POPAPP_SIN_CONEXION = probandoPopappSinConexion;
    }

    static boolean isLiberarMesaDesdeTablet() {
        return LIBERAR_MESA_DESDE_TABLET;
    }

    static void setLiberarMesaDesdeTablet(boolean liberarMesaDesdeTablet) {
        LIBERAR_MESA_DESDE_TABLET = liberarMesaDesdeTablet;
    }

    static boolean isElegirEl1erClienteEnExpress() {
        return elegirEl1erClienteEnExpress;
    }

    /**
     * The parameter has the same name as the field, so the class-qualified name is needed to
     * assign the field and not the parameter.
     */
    static void setElegirEl1erClienteEnExpress(boolean elegirEl1erClienteEnExpress) {
        Constants.elegirEl1erClienteEnExpress = elegirEl1erClienteEnExpress;
    }

    /**
     * This is a compile-time constant, so its value is copied into reading classes at compile
     * time.
     */
    static final boolean TOGGLE_QUE_EMPIECE_EN_INGRESO_Y_NO_PROBANDO =true;

}
