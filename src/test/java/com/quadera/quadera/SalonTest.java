/*
 * Two groups of Robolectric checks. The first runs WifiConfig and ConexionDHCP against a shadow
 * WifiManager; there, the static Constants.validarConexionWIFI switches the connection check and
 * is put back to true after each test. The second binds a SlidingTabLayout to a ViewPager with a
 * three-page adapter and checks its tabs, clicks and highlighting.
 */
package com.quadera.quadera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadera.quadera.slidingtabs.SlidingTabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WiFi check behind sending orders, and the category tabs over the menu pager.
 */
@RunWith(RobolectricTestRunner.class)
public class SalonTest {

    /**
     * Constants.validarConexionWIFI is static and shared across tests, so it is reset here even
     * when an assertion fails.
     */
    @After
    public void validacionPorDefecto() {
        Constants.validarConexionWIFI = true;
    }

    @Test
    public void sinDireccionWifiNoHayConexionSalvoQueNoSeValide() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no connection info set, the check fails while validation is on and passes once
        // validation is turned off.
        assertFalse(WifiConfig.isConnectedToWifi(app));
        Constants.validarConexionWIFI = false;
        assertTrue(WifiConfig.isConnectedToWifi(app));

        Constants.validarConexionWIFI = true;
        // A shadow WifiInfo with an address and a quoted SSID is installed; obtieneNombreRed gives
        // the name without the quotes.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifi).setSSID("\"restaurante\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertTrue(WifiConfig.isConnectedToWifi(app));
        assertEquals("restaurante", WifiConfig.obtieneNombreRed(app));
        // The server must be on the tablet's /24.
        assertTrue(ConexionDHCP.dirIPEnMismaSubred("192.168.1.5", WifiConfig.obtieneIpTablet(app)));
        assertFalse(ConexionDHCP.dirIPEnMismaSubred("192.168.2.5", WifiConfig.obtieneIpTablet(app)));
    }

    @Test
    public void unaPestanaPorRubroQueSigueAlPagerYLoMueveAlTocarla() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] rubros = {"Favoritos", "Bebidas", "Postres"};
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return rubros.length; }
            @Override public boolean isViewFromObject(View view, Object o) { return view == o; }
            @Override public CharSequence getPageTitle(int position) { return rubros[position]; }
        });
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        tabs.setViewPager(pager);
        // The tab strip is the layout's first child, with one TextView per page title.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("Bebidas", ((TextView) strip.getChildAt(1)).getText().toString());

        // Clicking the third tab moves the pager to page 2; moving the pager to page 1 gives that
        // tab a non-transparent background and leaves the third tab transparent.
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertNotEquals(Color.TRANSPARENT, ((ColorDrawable) strip.getChildAt(1).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) strip.getChildAt(2).getBackground()).getColor());
    }
}
