/*
 * Plain JUnit checks of filtrarItem on a Mozo and a Cliente: every search word has to match,
 * accents and case are ignored, symbols such as ( and + are taken literally, and a word repeated
 * beyond its occurrences makes the match fail.
 */
package com.quadera.quadera;

import com.quadera.quadera.modelo.Cliente;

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
        // José appears once in the name, so asking for jose twice gives false.
        assertFalse(mozo.filtrarItem(new ArrayList<>(Arrays.asList("jose", "jose"))));
        assertFalse(mozo.filtrarItem(new ArrayList<>(Arrays.asList("pedro"))));
    }

    @Test
    public void elFiltroDeClientesBuscaLosSimbolosTalCualSeEscriben() {
        Cliente cliente = new Cliente(1, "Ana Gil", "San Martín 120 (local 2)", "+54 9 11 5555", "", Cliente.ResponsabilidadIVA.CF, false, false);
        assertTrue(cliente.filtrarItem(new ArrayList<>(Arrays.asList("(local", "+54", "martin"))));
        assertFalse(cliente.filtrarItem(new ArrayList<>(Arrays.asList("(local", "(local"))));
    }
}
