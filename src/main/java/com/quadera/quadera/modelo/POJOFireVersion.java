/*
 * Holds one app version record: push id, version number, download link, urgent flag and last
 * urgent version number. Values come either from the full constructor or from Firebase mapping
 * through the no-argument constructor. equals compares all five fields.
 */
package com.quadera.quadera.modelo;

public class POJOFireVersion {
    String pushIdFire;
    int version;
    String linkDescarga;
    boolean urgente;
    int ultimaUrgente;

    public POJOFireVersion(){
        //Constructor vacio req para Firebase
    }

    public POJOFireVersion(String pushIdFire, int version, String linkDescarga, boolean urgente, int ultimaUrgente) {
        this.pushIdFire = pushIdFire;
        this.version = version;
        this.linkDescarga = linkDescarga;
        this.urgente = urgente;
        this.ultimaUrgente = ultimaUrgente;
    }

    public int getUltimaUrgente() {
        return ultimaUrgente;
    }

    public String getPushIdFire() {
        return pushIdFire;
    }

    public int getVersion() {
        return version;
    }

    public String getLinkDescarga() {
        return linkDescarga;
    }

    public boolean isUrgente() {
        return urgente;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        POJOFireVersion objectAComparar = (POJOFireVersion)o;
        if (!this.pushIdFire.equals(objectAComparar.getPushIdFire()))return false;
        if (this.ultimaUrgente!=objectAComparar.getUltimaUrgente())return false;
        if (this.version!=objectAComparar.getVersion())return false;
        if (!this.linkDescarga.equals(objectAComparar.getLinkDescarga()))return false;
        if (this.urgente!=objectAComparar.isUrgente())return false;
        return true;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
