package com.quadera.quadera.db;

import android.arch.lifecycle.ViewModel;

import com.quadera.quadera.POJOs.modulos.FxsPOJO;
import com.quadera.quadera.POJOs.modulos.Modulo;

import java.util.ArrayList;

/**
 * Keeps the module list and the chosen module and function of the tutorials screen across
 * configuration changes.
 */
public class TutorialViewModel extends ViewModel {
    /**
     * All three fields are null until the screen sets them. They survive rotation but not the
     * screen being finished.
     */
    private ArrayList<Modulo> modulos;
    private Modulo modulo;
    private FxsPOJO fxsPOJO;

    public ArrayList<Modulo> getModulos() {
        return modulos;
    }

    public void setModulos(ArrayList<Modulo> modulos) {
        this.modulos = modulos;
    }

    public Modulo getModulo() {
        return modulo;
    }

    public void setModulo(Modulo modulo) {
        this.modulo = modulo;
    }

    public FxsPOJO getFxsPOJO() {
        return fxsPOJO;
    }

    public void setFxsPOJO(FxsPOJO fxsPOJO) {
        this.fxsPOJO = fxsPOJO;
    }
}
