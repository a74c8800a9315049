// Local stand-in for the restaurant's POS server program ("la Compu", not in this repo): speaks the tablet's protocol on loopback, keeps real state and takes typed PC commands.
package posserver;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

/**
 * Servidor POS de prueba. Recibe pedidos y acuses en UDP 4444, responde y avisa a la tableta en su
 * UDP 4445 (la dirección de la tableta es la de origen de sus paquetes), le manda el catálogo por
 * TCP a su 3333 y contesta el descubrimiento en UDP 8888. Los comandos de consola (ver AYUDA)
 * representan lo que pasa en la Compu.
 */
public class PosServer {

    /**
     * Defaults are the ones listed in OPCIONES; main overwrites them from the command line.
     */
    public static class Config {
        public String ip = "127.0.0.1", catalogo = "stubs/posserver/catalogo.txt";
        public int puerto = 4444, puertoTablet = 4445, puertoArchivo = 3333, puertoDescubrimiento = 8888;
        public boolean visible = true, exigirComensales = false, liberarMesa = true, log = true;
    }

    /**
     * estado indexes ESTADOS (0 to 4). New items start at 1 and cerrar sets 4. Item ids come from
     * ultimoItem, so they are unique across all orders.
     */
    public static class Item {
        public final int id, idfraccion;
        public int cantidad, estado;
        public final String obs;

        Item(int id, int idfraccion, int cantidad, String obs, int estado) {
            this.id = id; this.idfraccion = idfraccion; this.cantidad = cantidad; this.obs = obs; this.estado = estado;
        }
    }

    /** Pedido. tableta: la que lo creó o recibió (0 = ninguna); idLocal: su id negativo en la que lo creó; importes en centavos. */
    public static class Orden {
        public int id, mesa, dni, tableta, idLocal, idcliente, tipo, medioPago, descuento, pagoParcial;
        /**
         * "0" means no observation; comentario with no text puts it back, and ver hides it on
         * items.
         */
        public String obs = "0";
        public boolean cerrada, pagada;
        public final List<Item> items = new ArrayList<>();
    }

    /**
     * id is assigned only when the push becomes pending, so queued pushes are numbered in send
     * order.
     */
    static class Push {
        int id;
        final List<String> campos;

        Push(List<String> campos) { this.campos = campos; }
    }

    /**
     * ultimoTexto/ultimaRespuesta let a repeated request get the same reply with no effect.
     * pushSeq is the last acknowledged push id, and enviado is the time of the last send of
     * pendiente.
     */
    static class Tableta {
        int id, dni, fase, pushSeq, ultimaIdRespuesta; // fase: 0 sin sesión, 1 ingresando, 2 en servicio
        boolean desconectada;
        InetAddress dir;
        String ultimoTexto, ultimaRespuesta;
        final Deque<Push> cola = new ArrayDeque<>();
        Push pendiente;
        long enviado;
    }

    /**
     * The index is the item state sent to the tablet; the estado command takes either the name or
     * the number.
     */
    static final String[] ESTADOS = {"Atencion", "PorPreparar", "Preparando", "Listo", "Cerrado"};

    static final String OPCIONES = "Uso: java stubs/posserver/PosServer.java [opciones]\n"
            + "  --ip DIR                  dirección donde escucha (127.0.0.1)\n"
            + "  --puerto N                UDP de pedidos y acuses (4444)\n"
            + "  --puerto-tablet N         UDP de la tableta (4445)\n"
            + "  --puerto-archivo N        TCP de la tableta para el catálogo (3333)\n"
            + "  --puerto-descubrimiento N UDP del descubrimiento (8888)\n"
            + "  --catalogo ARCHIVO        catálogo (stubs/posserver/catalogo.txt)\n"
            + "  --invisible               no contesta el descubrimiento\n"
            + "  --exigir-comensales       el ingreso pide comensales en cada pedido\n"
            + "  --sin-liberar-mesa        la tableta no puede liberar mesas (24)\n"
            + "  --silencioso              no muestra los mensajes del protocolo\n";

    static final String AYUDA = "Comandos (lo que pasa en la Compu; ítems: IDFRACCION o IDFRACCIONxCANTIDAD):\n"
            + "  nuevo MESA DNI ITEM...           pedido nuevo para un mozo (60)\n"
            + "  agregar IDORDEN ITEM...          agrega ítems; reabre si estaba cerrado (61)\n"
            + "  quitar IDORDEN IDITEM...         quita ítems (61)\n"
            + "  reabrir IDORDEN                  cancela la cuenta, ítems a Listo (61)\n"
            + "  cuenta IDORDEN                   cierra el pedido, pide la cuenta (62)\n"
            + "  cobrar IDORDEN                   cobrado, libera la mesa (63)\n"
            + "  eliminar IDORDEN                 borra el pedido (64)\n"
            + "  estado IDORDEN ESTADO [IDITEM...] estado de cocina 0-4 o nombre, sin ítems a todos (65)\n"
            + "  mensaje DNI TEXTO                mensaje al mozo (66)\n"
            + "  mesa IDORDEN MESA                cambia la mesa (67)\n"
            + "  pasar IDORDEN DNI                pasa el pedido a otro mozo (69 al anterior, 68 al nuevo)\n"
            + "  comentario IDORDEN [TEXTO]       cambia la observación (70)\n"
            + "  completo IDORDEN [TIPO]          pedido completo, tipo 1 nuevo 2 cambio de mozo 3 cambio 4 cierre (71, 3)\n"
            + "  importes IDORDEN DESC PAGO       descuento (negativo = recargo) y pago parcial en pesos (72)\n"
            + "  multicaja IDORDEN SOC [TEXTO]    cobro por Multicaja (73)\n"
            + "  latido [IDTABLETA]               heartbeat a una o a todas las tabletas (7)\n"
            + "  desconectar IDTABLETA            desconecta la tableta (48)\n"
            + "  visible si|no                    contesta o no el descubrimiento\n"
            + "  ver                              tabletas, pedidos y clientes\n"
            + "  help | ayuda                     este texto\n"
            + "  salir                            termina\n";

    final Config cfg;
    /**
     * Each row is a catalog line split on ';' without its leading kind.
     */
    final List<String[]> sectores = new ArrayList<>(), mesas = new ArrayList<>(), mozos = new ArrayList<>(),
            rubros = new ArrayList<>(), comidas = new ArrayList<>(), fracciones = new ArrayList<>();
    final TreeMap<Integer, String[]> clientes = new TreeMap<>(); // id -> nombre, domicilio, teléfono
    /**
     * idfraccion -> price in pesos. Only these fractions are accepted by console commands, and
     * pushes carry the price in cents (12.5 -> 1250).
     */
    final Map<Integer, Double> precios = new HashMap<>();
    final TreeMap<Integer, Orden> ordenes = new TreeMap<>();
    final TreeMap<Integer, Tableta> tabletas = new TreeMap<>();
    /**
     * A request with id 0 always creates a new Tableta (see recibir); this map only serves to spot
     * a resend.
     */
    final Map<InetAddress, Tableta> sinId = new HashMap<>(); // última tableta emparejada desde cada dirección con id 0
    /**
     * Both only grow, so an eliminated or discarded order never gives its id back.
     */
    int ultimaOrden, ultimoItem;
    /**
     * Sent in the login reply; stays "0" when no interface or no hardware address is found for
     * cfg.ip.
     */
    String mac = "0";
    DatagramSocket udp, descubrimiento;
    Timer timer;
    /**
     * Read without the lock by the listener threads and by main.
     */
    volatile boolean corriendo;

    public PosServer(Config cfg) {
        this.cfg = cfg;
    }

    /**
     * The catalog is loaded first, so a bad file fails before any socket is bound. Both sockets
     * listen only on cfg.ip.
     */
    public void start() throws IOException {
        cargarCatalogo();
        InetAddress ip = InetAddress.getByName(cfg.ip);
        NetworkInterface red = NetworkInterface.getByInetAddress(ip);
        byte[] hw = red == null ? null : red.getHardwareAddress();
        if (hw != null) {
            StringBuilder b = new StringBuilder();
            for (byte x : hw) b.append(String.format("%02X", x));
            mac = b.toString();
        }
        udp = new DatagramSocket(new InetSocketAddress(ip, cfg.puerto));
        descubrimiento = new DatagramSocket(new InetSocketAddress(ip, cfg.puertoDescubrimiento));
        corriendo = true;
        hilo(() -> escuchar(udp, false));
        hilo(() -> escuchar(descubrimiento, true));
        timer = new Timer(true);
        // Checks every 500 ms; reenviarPushes resends only after 2 s, so a push is repeated every
        // 2 to 2.5 s.
        timer.schedule(new TimerTask() {
            public void run() { reenviarPushes(); }
        }, 500, 500);
    }

    public void stop() {
        // Cleared before closing, so the SocketException that close causes in receive ends the
        // listener without being logged.
        corriendo = false;
        if (timer != null) timer.cancel();
        if (udp != null) udp.close();
        if (descubrimiento != null) descubrimiento.close();
    }

    /** Copia de los pedidos (incluidos los cobrados; los eliminados no están). */
    public synchronized List<Orden> ordenes() {
        return new ArrayList<>(ordenes.values());
    }

    /** idtableta -> dni del mozo, de las tabletas con sesión abierta. */
    public synchronized Map<Integer, Integer> sesiones() {
        Map<Integer, Integer> r = new TreeMap<>();
        for (Tableta t : tabletas.values()) if (t.fase > 0) r.put(t.id, t.dni);
        return r;
    }

    public synchronized boolean hayPushesPendientes() {
        for (Tableta t : tabletas.values()) if (t.pendiente != null) return true;
        return false;
    }

    /**
     * Daemon threads, so they never keep the JVM alive; main does that.
     */
    static void hilo(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    void log(String s) {
        if (cfg.log) System.out.println(s);
    }

    // ------------------------------------------------------------------ catálogo

    void cargarCatalogo() throws IOException {
        for (String l : Files.readAllLines(Paths.get(cfg.catalogo), StandardCharsets.UTF_8)) {
            l = l.trim();
            if (l.isEmpty() || l.startsWith("#")) continue;
            // -1 keeps trailing empty fields. Fields per kind: mesa num;sector;posx;posy, mozo
            // dni;nombre;apellido;num;contraseña;usuario;activo, fraccion
            // id;comida;nombre;precio;cod;ventas, cliente id;nombre;domicilio;teléfono.
            String[] c = l.split(";", -1), d = Arrays.copyOfRange(c, 1, c.length);
            switch (c[0]) {
                case "sector": sectores.add(d); break;
                case "mesa": mesas.add(d); break;
                case "mozo": mozos.add(d); break;
                case "rubro": rubros.add(d); break;
                case "comida": comidas.add(d); break;
                // A non-numeric price or id aborts the whole load.
                case "fraccion": fracciones.add(d); precios.put(ent(d[0]), Double.parseDouble(d[3])); break;
                case "cliente": clientes.put(ent(d[0]), new String[]{d[1], d[2], d[3]}); break;
                default: throw new IOException("Línea desconocida en " + cfg.catalogo + ": " + l);
            }
        }
    }

    /** El archivo SQL del mensaje 12: una sentencia por línea, "fin" y 4 bytes que la tableta descarta. */
    synchronized String archivoSql() {
        StringBuilder s = new StringBuilder();
        s.append("CREATE TABLE SECTOR (idsector INTEGER PRIMARY KEY, nombresector TEXT, orden INTEGER, activado INTEGER);\n");
        for (String[] d : sectores) insert(s, "SECTOR", d[0], q(d[1]), d[2], 1);
        s.append("CREATE TABLE MESA (nummesa INTEGER PRIMARY KEY, posx INTEGER, posy INTEGER, idsector INTEGER);\n");
        for (String[] d : mesas) insert(s, "MESA", d[0], d[2], d[3], d[1]);
        s.append("CREATE TABLE MOZO (dnimozo INTEGER PRIMARY KEY, nombremozo TEXT, apellidomozo TEXT, nummozo INTEGER, contrasenia TEXT, nomusuario TEXT);\n");
        for (String[] d : mozos) insert(s, "MOZO", d[0], q(d[1]), q(d[2]), d[3], q(d[4]), q(d[5]));
        s.append("CREATE TABLE RUBRO (idrubro INTEGER PRIMARY KEY, nombre TEXT, fotorubro TEXT, ordenlista INTEGER, idrubropadre INTEGER, dianoche INTEGER);\n");
        // fotorubro always goes as an empty string and dianoche as 0.
        for (String[] d : rubros) insert(s, "RUBRO", d[0], q(d[1]), "''", d[2], d[3], 0);
        s.append("CREATE TABLE COMIDA (idcomida INTEGER PRIMARY KEY, codcomida INTEGER, ordenlista INTEGER, descrip_chica TEXT, descrip_gde TEXT, nombrecomida TEXT, fotochica TEXT, fotogde TEXT, rating INTEGER, idrubro INTEGER, ingredientes INTEGER, medida INTEGER, activo INTEGER);\n");
        // An empty short description becomes "-"; rating is 1 when the sixth field is "1" and 5
        // otherwise.
        for (String[] d : comidas) insert(s, "COMIDA", d[0], d[0], d[4], q(d[3].isEmpty() ? "-" : d[3]), "'-'", q(d[2]), "''", "''", d[5].equals("1") ? 1 : 5, d[1], 0, 0, 1);
        s.append("CREATE TABLE COMIDAFRACCION (idfraccion INTEGER PRIMARY KEY, codfraccion INTEGER, idcomida INTEGER, nombrefraccion TEXT, precio REAL, escombo INTEGER, activo INTEGER, contadorventas INTEGER);\n");
        for (String[] d : fracciones) insert(s, "COMIDAFRACCION", d[0], d[4], d[1], q(d[2].isEmpty() ? "-" : d[2]), d[3], 0, 1, d[5]);
        s.append("DELETE FROM CLIENTEDELIVERY;\n");
        for (Map.Entry<Integer, String[]> c : clientes.entrySet()) {
            String[] d = c.getValue();
            insert(s, "CLIENTEDELIVERY", c.getKey(), q(d[0]), q(d[1]), q(d[2]), "''", 0, 0);
        }
        // The four '#' are the bytes the tablet discards after "fin".
        return s.append("fin\n####").toString();
    }

    /**
     * Values are appended as they are, so text must already be quoted with q.
     */
    static void insert(StringBuilder s, String tabla, Object... valores) {
        s.append("INSERT INTO ").append(tabla).append(" VALUES (");
        for (int i = 0; i < valores.length; i++) s.append(i > 0 ? ", " : "").append(valores[i]);
        s.append(");\n");
    }

    /**
     * Single quotes are doubled for SQL: it's -> 'it''s'.
     */
    static String q(String s) {
        return "'" + s.replace("'", "''") + "'";
    }

    String[] mozo(int dni) {
        for (String[] m : mozos) if (ent(m[0]) == dni) return m;
        return null;
    }

    boolean mesaExiste(int mesa) {
        for (String[] m : mesas) if (ent(m[0]) == mesa) return true;
        return false;
    }

    /**
     * Table 0 (delivery) never counts as occupied, and a paid order frees its table.
     */
    Orden ocupante(int mesa) {
        for (Orden o : ordenes.values()) if (o.mesa == mesa && mesa > 0 && !o.pagada) return o;
        return null;
    }

    // ------------------------------------------------------------------ red

    void escuchar(DatagramSocket s, boolean esDescubrimiento) {
        // 65535 covers the largest UDP payload; the buffer is reused because each packet is copied
        // into a String first.
        byte[] buf = new byte[65535];
        while (corriendo) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
                String texto = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim();
                if (!esDescubrimiento) recibir(texto, p.getAddress());
                else if (cfg.visible && texto.equals("DISCOVER_FUIFSERVER_REQUEST")) {
                    byte[] r = "DISCOVER_FUIFSERVER_RESPONSE".getBytes(StandardCharsets.UTF_8);
                    s.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                    log("Descubrimiento contestado a " + p.getAddress().getHostAddress());
                }
            } catch (IOException e) {
                if (corriendo) log("Error de red: " + e);
            }
        }
    }

    /**
     * Always goes from the udp socket to cfg.puertoTablet at the last address seen for the tablet;
     * a send error is only logged.
     */
    void enviar(Tableta t, String texto) {
        log("-> " + t.id + " " + texto);
        byte[] b = texto.getBytes(StandardCharsets.UTF_8);
        try {
            udp.send(new DatagramPacket(b, b.length, t.dir, cfg.puertoTablet));
        } catch (IOException e) {
            log("No se pudo enviar a la tableta " + t.id + ": " + e);
        }
    }

    /** Conecta al servidor de archivos de la tableta (reintenta unos 10 s) y le manda el catálogo. */
    void enviarArchivo(InetAddress dir) {
        // Built before the thread starts, while recibir still holds the lock, so the file reflects
        // the state at request time.
        byte[] datos = archivoSql().getBytes(StandardCharsets.UTF_8);
        hilo(() -> {
            // Retries every 500 ms (each connect may wait 3 s) until 10 s have passed. Binding to
            // cfg.ip makes the connection come from the server's address.
            long limite = System.currentTimeMillis() + 10000;
            while (corriendo) {
                try (Socket s = new Socket()) {
                    s.bind(new InetSocketAddress(cfg.ip, 0));
                    s.connect(new InetSocketAddress(dir, cfg.puertoArchivo), 3000);
                    s.getOutputStream().write(datos);
                    // Closing the output is how the tablet knows the file has ended.
                    s.shutdownOutput();
                    log("Catálogo enviado a " + dir.getHostAddress() + " (" + datos.length + " bytes)");
                    return;
                } catch (IOException e) {
                    if (System.currentTimeMillis() > limite) {
                        log("No se pudo enviar el catálogo: " + e);
                        return;
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
    }

    /** Campos separados por '|', cada uno seguido de '|', y '-' al final; sin '-' ni '|' adentro. */
    static String msj(int id, Object... campos) {
        return msj(id, Arrays.asList(campos));
    }

    static String msj(int id, List<?> campos) {
        StringBuilder b = new StringBuilder().append(id);
        for (Object c : campos)
            b.append('|').append(String.valueOf(c).replace('-', ' ').replace('|', ' ').replace("TESTCONEXION", "TEST CONEXION"));
        return b.append("|-").toString();
    }

    static List<String> lista(Object... campos) {
        List<String> l = new ArrayList<>();
        for (Object c : campos) l.add(String.valueOf(c));
        return l;
    }

    /**
     * Throws NumberFormatException on bad text; recibir turns that into 49, and comando into an
     * error line.
     */
    static int ent(String s) {
        return Integer.parseInt(s.trim());
    }

    // ------------------------------------------------------------------ pedidos de la tableta

    synchronized void recibir(String texto, InetAddress dir) {
        log("<- " + texto);
        // Format id|code|tablet id|...; the trailing "-" ends up as the last element.
        String[] f = texto.split("\\|", -1);
        int id, cod, idt;
        try {
            id = ent(f[0]); cod = ent(f[1]); idt = ent(f[2]);
        } catch (RuntimeException e) {
            return;
        }
        // 7 and 60-73 are acknowledgements of pushes: their id is the push id, and they get no
        // reply.
        if (cod == 7 || cod >= 60 && cod <= 73) {
            acuse(id, idt, dir);
            return;
        }
        Tableta t = idt != 0 ? tabletas.get(idt) : sinId.get(dir);
        if (t != null && texto.equals(t.ultimoTexto)) { // reenvío: misma respuesta, ningún efecto
            enviar(t, t.ultimaRespuesta);
            return;
        }
        if (t == null || idt == 0) {
            t = new Tableta();
            // A tablet id of 0 gets the next free id: with tablets 1 and 4 it gets 5.
            t.id = idt != 0 ? idt : tabletas.isEmpty() ? 1 : tabletas.lastKey() + 1;
            t.fase = cod == 10 || cod == 11 || cod == 12 ? 0 : 2; // una tableta en servicio que el servidor no conocía
            tabletas.put(t.id, t);
            if (idt == 0) sinId.put(dir, t);
        }
        t.dir = dir;
        String r;
        try {
            r = responder(t, id, cod, f);
        } catch (RuntimeException e) {
            log("Pedido mal formado (" + e + "): se contesta 49");
            r = msj(id, 49);
        }
        t.ultimoTexto = texto;
        t.ultimaRespuesta = r;
        enviar(t, r);
        // The catalog goes after the reply and only when f[3] is "1". A resend of the same request
        // does not send it again.
        if (cod == 12 && f[3].equals("1")) enviarArchivo(dir);
    }

    String responder(Tableta t, int id, int cod, String[] f) {
        // A disconnected tablet gets 48 for everything except the login-related codes 10, 11, 12
        // and codes 2 and 3.
        if (t.desconectada && cod != 10 && cod != 11 && cod != 12 && cod != 2 && cod != 3) return msj(id, 48);
        if (cod == 2) {
            t.ultimaIdRespuesta = 1;
            // The reply id is fixed at 1, and the counter restarts from it.
            return msj(1, 2);
        }
        if (cod == 3) return msj(0, 3); // la tableta acusa el 3 sólo con un id que no espera
        // Login comes before ultimaIdRespuesta is set because it numbers its own reply.
        if (cod == 10) return ingreso(t, f);
        t.ultimaIdRespuesta = id;
        switch (cod) {
            case 1:
                return msj(id, 1);
            case 11:
                cerrarSesion(t);
                return msj(id, 11);
            case 12:
                // A tablet with dni 999 keeps its phase.
                if (f[3].equals("0") && t.dni != 999) {
                    boolean ingresando = t.fase == 1;
                    t.fase = 2;
                    if (ingresando) // la tableta borra sus pedidos al salir: se le vuelven a mandar los abiertos
                        for (Orden o : ordenes.values()) if (destino(o) == t) push(t, completo(o, 1));
                }
                return msj(id, 12);
            case 23:
            // 23 lists occupied tables; 30 lists table and waiter dni pairs.
            case 30: {
                List<String> c = lista(cod);
                for (Orden o : ordenes.values())
                    if (o.mesa > 0 && !o.pagada) {
                        c.add("" + o.mesa);
                        if (cod == 30) c.add("" + o.dni);
                    }
                return msj(id, c);
            }
            case 20: {
                int mesa = ent(f[3]);
                // Fields: f[3] table, f[4] dni, f[5] local id, f[6] observation, items from f[7].
                if (!mesaExiste(mesa) || ocupante(mesa) != null) return msj(id, 40, mesa);
                Orden o = nueva(mesa, ent(f[4]), t.id);
                o.idLocal = ent(f[5]);
                o.obs = f[6];
                List<String> c = lista(20, mesa, o.id);
                agregarItems(o, f, 7, c);
                return msj(id, c);
            }
            case 21: {
                Orden o = buscar(t, ent(f[3]));
                // Not found gives 0|2, closed gives id|1; otherwise id|0 followed by one triplet
                // per item.
                if (o == null) return msj(id, 21, 0, 2);
                if (o.cerrada) return msj(id, 21, o.id, 1);
                List<String> c = lista(21, o.id, 0);
                agregarItems(o, f, 6, c);
                return msj(id, c);
            }
            case 22:
            case 24: { // 24 (liberar mesa) se contesta con 22: la tableta no tiene respuesta 24
                Orden o = buscar(t, ent(f[3]));
                // 22 closes the order (all items to 4). 24 marks it paid, which frees the table.
                if (o != null && cod == 22) cerrar(o);
                else if (o != null) o.pagada = true;
                return msj(id, 22, o == null ? 0 : o.id);
            }
            case 25: {
                int cliente = ent(f[3]);
                boolean abierta = false;
                for (Orden o : ordenes.values()) abierta |= o.idcliente == cliente && !o.pagada;
                // Rejected with 42 when the client is unknown or already has an unpaid order.
                if (!clientes.containsKey(cliente) || abierta) return msj(id, 42, cliente);
                // Table 0: destino never pushes anything about this order.
                Orden o = nueva(0, ent(f[4]), t.id);
                o.idcliente = cliente;
                o.idLocal = ent(f[5]);
                o.tipo = ent(f[6]);
                o.medioPago = ent(f[7]);
                o.obs = f[8];
                agregarItems(o, f, 9, new ArrayList<>());
                return msj(id, 25, cliente);
            }
            case 26: {
                // A name already present, compared ignoring case, is rejected with 41. New ids are
                // lastKey+1.
                for (String[] c : clientes.values()) if (c[0].equalsIgnoreCase(f[3])) return msj(id, 41, f[3], f[4]);
                int nuevo = clientes.isEmpty() ? 1 : clientes.lastKey() + 1;
                clientes.put(nuevo, new String[]{f[3], f[4], f[5]});
                return msj(id, 26, f[3], nuevo);
            }
            case 27: {
                Orden o = buscar(t, ent(f[3]));
                return o == null ? msj(id, 27, 0, "Pedido no encontrado en la Compu") : msj(id, 27, o.id, "Cobro por Multicaja iniciado");
            }
            default:
                return msj(id, 49);
        }
    }

    /** 10: el pedido no lleva contraseña (la tableta la controla con la tabla MOZO). */
    String ingreso(Tableta t, String[] f) {
        // f[3] is an address (empty means the tablet's own), f[4] the dni. A value below 16 in
        // f[5] is rejected with 5.
        int dni = ent(f[4]), rechazo = 0;
        String texto = "0";
        String[] m = mozo(dni);
        if (ent(f[5]) < 16) rechazo = 5;
        else if (dni != 998 && dni != 999) {
            if (m == null) {
                rechazo = 9;
                texto = "Mozo desconocido en la Compu";
            } else if (!m[6].equals("1")) rechazo = 3;
            else for (Tableta u : tabletas.values()) if (u != t && u.fase > 0 && u.dni == dni) rechazo = 1;
        }
        // A rejected login leaves phase, queue and pending push as they were, but it still uses up
        // a reply id.
        if (rechazo == 0) {
            t.fase = 1;
            t.dni = dni;
            t.desconectada = false;
            t.cola.clear();
            t.pendiente = null;
        }
        // Tras un 11 la tableta pone sus contadores en 0 y espera el id 1; si no salió, sigue contando.
        t.ultimaIdRespuesta++;
        return msj(t.ultimaIdRespuesta, 10, t.id, f[3].isEmpty() ? t.dir.getHostAddress() : f[3], rechazo, 21, mac, 2,
                cfg.exigirComensales ? 1 : 0, cfg.liberarMesa ? 1 : 0, texto);
    }

    /**
     * Pending and queued pushes are dropped, and both counters restart, as they do on the tablet.
     */
    void cerrarSesion(Tableta t) {
        t.fase = 0;
        t.dni = 0;
        t.cola.clear();
        t.pendiente = null;
        t.pushSeq = 0;
        t.ultimaIdRespuesta = 0;
    }

    Orden nueva(int mesa, int dni, int tableta) {
        Orden o = new Orden();
        // The id is taken even if the order is removed again, as nuevo does when its items fail.
        o.id = ++ultimaOrden;
        o.mesa = mesa;
        o.dni = dni;
        o.tableta = tableta;
        ordenes.put(o.id, o);
        return o;
    }

    /** Ítems de 4 campos (idLocal, idfraccion, cantidad, observación); agrega las ternas de respuesta. */
    void agregarItems(Orden o, String[] f, int desde, List<String> ternas) {
        // Groups of 4 from desde; an incomplete last group and the trailing "-" are ignored. With
        // desde 7 and two items f has 16 elements, and i stops at 15. Unlike console items,
        // fractions are not checked against precios.
        for (int i = desde; i + 3 < f.length; i += 4) {
            Item it = new Item(++ultimoItem, ent(f[i + 1]), ent(f[i + 2]), f[i + 3], 1);
            o.items.add(it);
            ternas.addAll(lista(f[i], it.id, it.estado));
        }
    }

    /** Un id negativo es el id local de la tableta que creó el pedido. */
    Orden buscar(Tableta t, int idorden) {
        // Paid orders are never found.
        for (Orden o : ordenes.values())
            if (!o.pagada && (idorden > 0 ? o.id == idorden : o.tableta == t.id && o.idLocal == idorden)) return o;
        return null;
    }

    void cerrar(Orden o) {
        o.cerrada = true;
        for (Item i : o.items) i.estado = 4;
    }

    // ------------------------------------------------------------------ avisos a la tableta (push)

    /** La tableta en servicio del mozo del pedido; en multiusuario (998) la que lo creó. Nunca para delivery. */
    Tableta destino(Orden o) {
        // Delivery (table 0) never has a destination.
        if (o.mesa <= 0) return null;
        Tableta r = null;
        for (Tableta t : tabletas.values())
            if (t.fase == 2 && t.dni == o.dni) return t;
            else if (t.fase == 2 && (t.dni == 998 || t.dni == 0) && t.id == o.tableta) r = t;
        return r;
    }

    Tableta delMozo(int dni) {
        for (Tableta t : tabletas.values()) if (t.fase == 2 && t.dni == dni) return t;
        return null;
    }

    /**
     * At most one push per tablet awaits an acknowledgement; the rest wait in FIFO order.
     */
    void push(Tableta t, List<String> campos) {
        t.cola.add(new Push(campos));
        if (t.pendiente == null) siguientePush(t);
    }

    void siguientePush(Tableta t) {
        t.pendiente = t.cola.poll();
        if (t.pendiente != null) {
            // Numbering continues from the last acknowledged id.
            t.pendiente.id = t.pushSeq + 1;
            enviarPush(t);
        }
    }

    void enviarPush(Tableta t) {
        t.enviado = System.currentTimeMillis();
        enviar(t, msj(t.pendiente.id, t.pendiente.campos));
    }

    synchronized void reenviarPushes() {
        for (Tableta t : tabletas.values())
            if (t.pendiente != null && System.currentTimeMillis() - t.enviado >= 2000) enviarPush(t);
    }

    /** Acuse de un push: con el id del pendiente, sigue el próximo. Un id mayor es el último acuse que la
     *  tableta reenvía porque ya había pasado ese número: se renumera el pendiente. */
    void acuse(int id, int idt, InetAddress dir) {
        Tableta t = tabletas.get(idt);
        // An acknowledgement below the pending id is ignored.
        if (t == null || t.pendiente == null) return;
        t.dir = dir;
        if (id == t.pendiente.id) {
            t.pushSeq = id;
            siguientePush(t);
        } else if (id > t.pendiente.id) {
            t.pushSeq = id;
            t.pendiente.id = id + 1;
            enviarPush(t);
        }
    }

    static List<String> items(Orden o, boolean conPrecio, Map<Integer, Double> precios) {
        List<String> l = new ArrayList<>();
        for (Item i : o.items) {
            // Five fields per item, plus the price in cents when conPrecio; an unknown fraction is
            // priced 0.
            l.addAll(lista(i.id, i.idfraccion, i.cantidad, i.obs, i.estado));
            if (conPrecio) l.add("" + Math.round(precios.getOrDefault(i.idfraccion, 0.0) * 100));
        }
        return l;
    }

    List<String> conItems(Orden o, List<String> cabecera) {
        cabecera.addAll(items(o, false, precios));
        return cabecera;
    }

    List<String> completo(Orden o, int tipo) {
        // Field order: 71, table, order, observation, dni, discount, partial payment, type, then
        // items with price.
        List<String> l = lista(71, o.mesa, o.id, o.obs, o.dni, descuento(o), o.pagoParcial, tipo);
        l.addAll(items(o, true, precios));
        return l;
    }

    static String descuento(Orden o) { // un negativo (recargo) viaja como "+N"
        // msj would turn '-' into a space, so -150 travels as "+150".
        return o.descuento < 0 ? "+" + -o.descuento : "" + o.descuento;
    }

    String avisar(Tableta t, List<String> campos) {
        // With no tablet the change still applies; only the push is skipped.
        if (t == null) return " (sin tableta en servicio para avisar)";
        push(t, campos);
        return " -> " + campos.get(0) + " a la tableta " + t.id;
    }

    // ------------------------------------------------------------------ comandos de la Compu

    /** Ejecuta un comando de consola y devuelve lo que informa. */
    public synchronized String comando(String linea) {
        String[] w = linea.trim().split("\\s+");
        try {
            return ejecutar(w, linea.trim());
        } catch (RuntimeException e) {
            return "Error: " + e.getMessage() + " (help: comandos)";
        }
    }

    static String resto(String linea, int desde) {
        // resto("mensaje 5 hola  mundo", 2) gives "hola  mundo", inner spaces kept.
        String[] p = linea.split("\\s+", desde + 1);
        return p.length > desde ? p[desde] : "";
    }

    static RuntimeException error(String s) {
        return new IllegalArgumentException(s);
    }

    void itemsDeComando(Orden o, String[] w, int desde) {
        if (w.length <= desde) throw error("faltan ítems");
        for (int i = desde; i < w.length; i++) {
            // "12x3" is fraction 12, quantity 3; "12" is quantity 1. Items before a bad one stay
            // added.
            String[] p = w[i].split("x");
            int fr = ent(p[0]), cant = p.length > 1 ? ent(p[1]) : 1;
            if (!precios.containsKey(fr) || cant < 1) throw error("ítem inválido " + w[i]);
            o.items.add(new Item(++ultimoItem, fr, cant, "0", 1));
        }
    }

    int centavos(String pesos) {
        // A comma is accepted as the decimal separator: "12,5" -> 1250.
        return (int) Math.round(Double.parseDouble(pesos.replace(',', '.')) * 100);
    }

    String ejecutar(String[] w, String linea) {
        switch (w[0]) {
            case "":
                return "";
            case "help":
            case "ayuda":
                return AYUDA;
            case "ver":
                return ver();
            case "salir":
                stop();
                return "Servidor detenido";
            case "visible":
                // Anything other than "no" turns it on.
                cfg.visible = !w[1].equals("no");
                return cfg.visible ? "Contesta el descubrimiento" : "No contesta el descubrimiento";
            case "latido": {
                String r = "Latido";
                for (Tableta t : tabletas.values())
                    if (t.fase == 2 && (w.length < 2 || t.id == ent(w[1]))) r += avisar(t, lista(7));
                return r;
            }
            case "desconectar": {
                Tableta t = tabletas.get(ent(w[1]));
                if (t == null) throw error("tableta inexistente " + w[1]);
                enviar(t, msj(t.ultimaIdRespuesta + 1, 48)); // respuesta sin pedido, con el id que la tableta espera
                cerrarSesion(t);
                // Set after cerrarSesion, so requests get 48 until a login succeeds.
                t.desconectada = true;
                return "Tableta " + t.id + " desconectada (48)";
            }
            case "mensaje": {
                Tableta t = delMozo(ent(w[1]));
                if (t == null) throw error("el mozo " + w[1] + " no está en servicio");
                return "Mensaje" + avisar(t, lista(66, resto(linea, 2)));
            }
            case "nuevo": {
                int mesa = ent(w[1]), dni = ent(w[2]);
                if (!mesaExiste(mesa) || ocupante(mesa) != null) throw error("mesa " + mesa + " inexistente u ocupada");
                // 999 is accepted without a catalog entry.
                if (mozo(dni) == null && dni != 999) throw error("mozo desconocido " + dni);
                Orden o = nueva(mesa, dni, 0);
                try {
                    itemsDeComando(o, w, 3);
                } catch (RuntimeException e) {
                    ordenes.remove(o.id);
                    throw e;
                }
                Tableta t = destino(o);
                // The order belongs to no tablet until a destination is found.
                if (t != null) o.tableta = t.id;
                return "Pedido " + o.id + " mesa " + mesa + avisar(t, conItems(o, lista(60, mesa, o.id, o.obs)));
            }
        }
        // All commands below take an order id in w[1]; paid orders are rejected, so cobrar works
        // only once.
        if (w.length < 2) throw error("comando desconocido o incompleto: " + linea);
        Orden o = ordenes.get(ent(w[1]));
        if (o == null || o.pagada) throw error("pedido inexistente o cobrado " + w[1]);
        String p = "Pedido " + o.id;
        switch (w[0]) {
            case "agregar":
                itemsDeComando(o, w, 2);
                // Items already in state 4 stay there.
                o.cerrada = false;
                return p + " modificado" + avisar(destino(o), conItems(o, lista(61, o.id)));
            case "quitar":
                for (int i = 2; i < w.length; i++) {
                    boolean quitado = false;
                    for (Iterator<Item> it = o.items.iterator(); it.hasNext(); )
                        if (it.next().id == ent(w[i])) {
                            it.remove();
                            quitado = true;
                        }
                    // Ids listed before the missing one have already been removed.
                    if (!quitado) throw error("ítem inexistente " + w[i]);
                }
                return p + " modificado" + avisar(destino(o), conItems(o, lista(61, o.id)));
            case "reabrir":
                o.cerrada = false;
                // Only items in state 4 go back to 3.
                for (Item i : o.items) if (i.estado == 4) i.estado = 3;
                return p + " reabierto" + avisar(destino(o), conItems(o, lista(61, o.id)));
            case "cuenta":
                cerrar(o);
                return p + " cerrado" + avisar(destino(o), conItems(o, lista(62, o.id)));
            case "cobrar": {
                Tableta t = destino(o);
                o.pagada = true;
                return p + " cobrado" + avisar(t, lista(63, o.id));
            }
            case "eliminar": {
                Tableta t = destino(o);
                ordenes.remove(o.id);
                return p + " eliminado" + avisar(t, lista(64, o.id));
            }
            case "estado": {
                // A name must match exactly, case included; otherwise the text is read as a
                // number.
                int e = Arrays.asList(ESTADOS).indexOf(w[2]);
                if (e < 0) e = ent(w[2]);
                if (e < 0 || e > 4) throw error("estado 0 a 4");
                List<String> c = lista(65, o.id, e);
                for (Item i : o.items)
                    if (w.length > 3 ? Arrays.asList(w).subList(3, w.length).contains("" + i.id) : i.estado != 4) {
                        i.estado = e;
                        c.add("" + i.id);
                    }
                return p + " " + ESTADOS[e] + avisar(destino(o), c);
            }
            case "mesa": {
                int mesa = ent(w[2]);
                // Moving an order to its own table fails too, since ocupante finds the order
                // itself.
                if (!mesaExiste(mesa) || ocupante(mesa) != null) throw error("mesa " + mesa + " inexistente u ocupada");
                o.mesa = mesa;
                return p + " pasó a la mesa " + mesa + avisar(destino(o), lista(67, o.id, mesa));
            }
            case "pasar": {
                int dni = ent(w[2]);
                if (mozo(dni) == null && dni != 999) throw error("mozo desconocido " + dni);
                // Taken before dni and tableta change; clearing tableta makes destino look only
                // for the new waiter's tablet.
                Tableta vieja = destino(o);
                o.dni = dni;
                o.tableta = 0;
                Tableta t = destino(o);
                if (t != null) o.tableta = t.id;
                String r = p + " pasado al mozo " + dni;
                // The old tablet gets 69 before the new one gets 68.
                if (vieja != null) r += avisar(vieja, lista(69, o.id, dni));
                return r + avisar(t, conItems(o, lista(68, o.mesa, o.id, o.obs)));
            }
            case "comentario": {
                String obs = resto(linea, 2);
                o.obs = obs.isEmpty() ? "0" : obs;
                return p + " con observación nueva" + avisar(destino(o), lista(70, o.id, o.obs));
            }
            case "completo": {
                // Defaults to 3.
                int tipo = w.length > 2 ? ent(w[2]) : 3;
                if (tipo < 1 || tipo > 4) throw error("tipo 1 a 4");
                return p + " completo" + avisar(destino(o), completo(o, tipo));
            }
            case "importes":
                // The discount may be negative (a surcharge); only the partial payment must not
                // be.
                if (centavos(w[3]) < 0) throw error("pago parcial negativo");
                o.descuento = centavos(w[2]);
                o.pagoParcial = centavos(w[3]);
                return p + " con importes nuevos" + avisar(destino(o), lista(72, o.id, descuento(o), o.pagoParcial));
            case "multicaja": {
                String texto = resto(linea, 3);
                return p + " a Multicaja" + avisar(destino(o), lista(73, o.id, w[2], texto.isEmpty() ? "Cobro por Multicaja" : texto));
            }
            default:
                throw error("comando desconocido " + w[0]);
        }
    }

    String ver() {
        StringBuilder b = new StringBuilder("Tabletas:\n");
        for (Tableta t : tabletas.values())
            b.append("  ").append(t.id).append(' ').append(t.dir == null ? "" : t.dir.getHostAddress())
                    .append(" mozo ").append(t.dni).append(new String[]{" sin sesión", " ingresando", " en servicio"}[t.fase])
                    .append(t.desconectada ? " desconectada" : "").append(t.pendiente != null ? " push pendiente " + t.pendiente.id : "")
                    .append('\n');
        b.append("Pedidos:\n");
        for (Orden o : ordenes.values()) {
            b.append("  ").append(o.id).append(o.mesa > 0 ? " mesa " + o.mesa : " cliente " + o.idcliente + (o.tipo == 2 ? " express" : " delivery"))
                    .append(" mozo ").append(o.dni).append(" obs ").append(o.obs)
                    .append(o.pagada ? " cobrado" : o.cerrada ? " cerrado" : " abierto")
                    .append(" desc ").append(o.descuento / 100.0).append(" pagado ").append(o.pagoParcial / 100.0).append('\n');
            for (Item i : o.items)
                b.append("    ítem ").append(i.id).append(": ").append(i.cantidad).append(" x fracción ").append(i.idfraccion)
                        .append(' ').append(ESTADOS[i.estado]).append(i.obs.equals("0") ? "" : " " + i.obs).append('\n');
        }
        b.append("Clientes:\n");
        for (Map.Entry<Integer, String[]> c : clientes.entrySet())
            b.append("  ").append(c.getKey()).append(' ').append(String.join(", ", c.getValue())).append('\n');
        return b.toString();
    }

    public static void main(String[] args) throws Exception {
        Config c = new Config();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--ip": c.ip = args[++i]; break;
                case "--puerto": c.puerto = ent(args[++i]); break;
                case "--puerto-tablet": c.puertoTablet = ent(args[++i]); break;
                case "--puerto-archivo": c.puertoArchivo = ent(args[++i]); break;
                case "--puerto-descubrimiento": c.puertoDescubrimiento = ent(args[++i]); break;
                case "--catalogo": c.catalogo = args[++i]; break;
                case "--invisible": c.visible = false; break;
                case "--exigir-comensales": c.exigirComensales = true; break;
                case "--sin-liberar-mesa": c.liberarMesa = false; break;
                case "--silencioso": c.log = false; break;
                case "-h":
                case "--help": System.out.print(OPCIONES + "\n" + AYUDA); return;
                // Exit code 2 for an unknown option.
                default: System.err.print("Opción desconocida " + args[i] + "\n" + OPCIONES); System.exit(2);
            }
        }
        PosServer s = new PosServer(c);
        s.start();
        System.out.println("Servidor POS de prueba en " + c.ip + " (UDP " + c.puerto + ", descubrimiento " + c.puertoDescubrimiento
                + "). Escriba help para ver los comandos.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Blank lines print nothing. salir ends the loop through corriendo; end of input leaves
        // the server running.
        for (String l; s.corriendo && (l = in.readLine()) != null; ) System.out.print(s.comando(l) + (l.trim().isEmpty() ? "" : "\n"));
        while (s.corriendo) Thread.sleep(1000); // sin consola sigue atendiendo hasta que lo terminen
    }
}
