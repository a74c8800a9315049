package com.quadera.quadera;

import android.content.Context;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;

/**
 * WiFi helpers for the tablet: its IP and network name, turning WiFi on and off, the WiFi lock
 * held while logged in, and the fixed or DHCP IP of the current network.
 */
public class WifiConfig {

    private static WifiManager.WifiLock wifiLock;

    private static WifiManager wifiManager(Context context) {
        // The application context is used, so the static manager holds no activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * On WiFi means WiFi is on and the tablet holds an address on it. With the "Validar conectado
     * a WiFi" setting off every caller is told the tablet is on WiFi.
     */
    public static boolean isConnectedToWifi(Context context) {
        if (!Constants.validarConexionWIFI) return true;
        return wifiManager(context).isWifiEnabled() && !obtieneIpTablet(context).isEmpty();
    }

    /**
     * Dotted IPv4 address of the WiFi interface, "" when it has none.
     */
    public static String obtieneIpTablet(Context context) {
        int ip = wifiManager(context).getConnectionInfo().getIpAddress();
        // 0 means the interface has no address.
        if (ip == 0) return "";
        // WifiInfo gives the address with its first byte in the lowest bits.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * SSID of the current network without the quotes the system adds.
     */
    public static String obtieneNombreRed(Context context) {
        // With no connection the system returns a placeholder SSID, which is passed on as it is.
        return wifiManager(context).getConnectionInfo().getSSID().replace("\"", "");
    }

    public static void apagaYPrendeWifi(Context context) {
        WifiManager wm = wifiManager(context);
        // WiFi is switched off and straight back on with no wait between, to force a reconnect.
        wm.setWifiEnabled(false);
        wm.setWifiEnabled(true);
    }

    public static void prendeWifiSiEstaApagado(Context context) {
        WifiManager wm = wifiManager(context);
        if (!wm.isWifiEnabled()) wm.setWifiEnabled(true);
    }

    /**
     * Keeps WiFi awake while logged in. Called on every login, so the lock is taken only once.
     */
    public static void lockWifi(Context context) {
        if (wifiLock == null) {
            wifiLock = wifiManager(context).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "quaderaWifiLock");
            // The lock is not reference counted, so one release frees it however many logins
            // acquired it.
            wifiLock.setReferenceCounted(false);
        }
        if (!wifiLock.isHeld()) wifiLock.acquire();
    }

    public static void releaseLockWifi() {
        // This does nothing when no lock was taken or it is already released.
        if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
    }

    /**
     * Gives the current network the tablet's fixed IP again (subred is the prefix length) and
     * reconnects so it takes effect.
     */
    public static void protocolo_cambio_de_ip(Context context, String ip, String gateway, int subred) {
        try {
            StaticIpConfiguration estatica = new StaticIpConfiguration();
            // A prefix length of 0 or less falls back to /24, the mask 255.255.255.0.
            estatica.ipAddress = new LinkAddress(InetAddress.getByName(ip), subred > 0 ? subred : 24);
            if (gateway != null && !gateway.isEmpty()) {
                estatica.gateway = InetAddress.getByName(gateway);
                // The gateway also serves as the only DNS server. Without a gateway no DNS server
                // is set.
                estatica.dnsServers.add(estatica.gateway);
            }
            aplicaConfigIp(context, IpConfiguration.IpAssignment.STATIC, estatica);
        } catch (Throwable e) {
            Log.i("WifiConfig", "No se pudo fijar la IP " + ip + ": " + e);
        }
    }

    /**
     * The current network takes its IP from DHCP again.
     */
    public static void setConfigDHCP(Context context) {
        try {
            aplicaConfigIp(context, IpConfiguration.IpAssignment.DHCP, null);
        } catch (Throwable e) {
            Log.i("WifiConfig", "No se pudo pasar a DHCP: " + e);
        }
    }

    /**
     * The IP settings of a saved network are system internals; devices that refuse them throw and
     * the callers above only log it.
     */
    private static void aplicaConfigIp(Context context, IpConfiguration.IpAssignment tipo, StaticIpConfiguration estatica) {
        WifiManager wm = wifiManager(context);
        // getNetworkId is -1 when the tablet is on no network. That matches no saved network, so
        // the message below is logged.
        int idRed = wm.getConnectionInfo().getNetworkId();
        for (WifiConfiguration conf : wm.getConfiguredNetworks()) {
            if (conf.networkId == idRed) {
                conf.setIpAssignment(tipo);
                conf.setStaticIpConfiguration(estatica);
                wm.updateNetwork(conf);
                // Disconnecting and reconnecting makes the new IP assignment take effect.
                wm.disconnect();
                wm.reconnect();
                return;
            }
        }
        Log.i("WifiConfig", "Red actual no configurada: " + idRed);
    }
}
