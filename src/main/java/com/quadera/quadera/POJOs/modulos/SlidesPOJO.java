package com.quadera.quadera.POJOs.modulos;

import java.io.Serializable;

/**
 * One tutorial slide. foto and nameIco are image names in Storage "tutoriales/" without ".jpg";
 * link is a URL or "mod/<idModulo>/fx/<idFx>".
 */
public class SlidesPOJO implements Serializable {
    private String descr;
    private String foto;
    private String link;
    private String linkDesc;
    private String nameIco;

    /**
     * The empty constructor is kept for reading by field name. Serializable lets a slide travel in
     * an Intent or Bundle.
     */
    public SlidesPOJO() {
    }

    public String getDescr() {
        return descr;
    }

    public String getFoto() {
        return foto;
    }

    public String getLink() {
        return link;
    }

    public String getLinkDesc() {
        return linkDesc;
    }

    public String getNameIco() {
        return nameIco;
    }
}
