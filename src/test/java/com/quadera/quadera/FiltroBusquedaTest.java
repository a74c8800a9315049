package com.quadera.quadera;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FiltroBusquedaTest {

    @Test
    public void elFiltroDeMozosIgnoraAcentosYMayusculasYPideCadaPalabra() {
        Mozo mozo = new Mozo(1, "José María", "Pérez", 1, "1234", "jose");
        assertTrue(mozo.filtrarItem(new ArrayList<>(Arrays.asList("jose", "maria"))));
        assertFalse(mozo.filtrarItem(new ArrayList<>(Arrays.asList("jose", "jose"))));
        assertFalse(mozo.filtrarItem(new ArrayList<>(Arrays.asList("pedro"))));
    }
}
