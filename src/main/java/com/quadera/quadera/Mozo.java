/*
 * Represents a waiter and converts it to and from a six-value list in the fixed order dni, name,
 * surname, number, password, user name. filtrarItem answers whether the first name contains every
 * typed search word.
 */
package com.quadera.quadera;

import com.quadera.quadera.tallyutil.TallyMethods;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Mozo {
	private int dnimozo;
	private String nommozo;
	private	String apellidomozo;
	private	int nummozo;
	private String contrasenia;
	private String nomusuario;

	public Mozo(int dnimozo, String nommozo, String apellidomozo, int nummozo, String contrasenia, String nomusuario) {
		super();
		this.dnimozo = dnimozo;
		this.nommozo = nommozo;
		this.apellidomozo = apellidomozo;
		this.nummozo = nummozo;
		this.contrasenia = contrasenia;
		this.nomusuario = nomusuario;
	}

    /**
     * Each word must match a separate occurrence, because a matched word is cut from the name
     * before the next one is tried. So ["an", "an"] against "ana" fails on the second word.
     * Matching is case-sensitive, and an empty list matches everything.
     */
    public boolean filtrarItem(ArrayList<String> palabrasFiltro) {
        String nombre = TallyMethods.reemplazaacentos(this.nommozo);
        for (int i = 0; i < palabrasFiltro.size(); i++) {
            if(nombre.contains(palabrasFiltro.get(i))){
                // The word is quoted, so regex symbols match as typed.
                nombre = nombre.replaceFirst(Pattern.quote(palabrasFiltro.get(i)), "");
            } else{
                return false;
            }
        }
        return true;
    }
	
	public int getDnimozo() {
		return dnimozo;
	}
	public void setDnimozo(int dnimozo) {
		this.dnimozo = dnimozo;
	}
	public String getNommozo() {
		return nommozo;
	}
	public void setNommozo(String nommozo) {
		this.nommozo = nommozo;
	}
	public String getApellidomozo() {
		return apellidomozo;
	}
	public void setApellidomozo(String apellidomozo) {
		this.apellidomozo = apellidomozo;
	}
	public int getNummozo() {
		return nummozo;
	}
	public void setNummozo(int nummozo) {
		this.nummozo = nummozo;
	}
	public String getContrasenia() {
		return contrasenia;
	}
	public void setContrasenia(String contrasenia) {
		this.contrasenia = contrasenia;
	}

	/**
	 * Entries 0 and 3 go through toString before parsing, so they may be numbers or numeric
	 * strings. Entries 1, 2, 4 and 5 must be Strings or the cast fails.
	 */
	public static Mozo convierte_lista_a_objeto(ArrayList<Object> queryList) {
		return new Mozo(Integer.parseInt(queryList.get(0).toString()), (String)queryList.get(1), (String)queryList.get(2), Integer.parseInt(queryList.get(3).toString()), (String)queryList.get(4), (String)queryList.get(5));
	}

	/**
	 * Writes the fields in the order convierte_lista_a_objeto reads them, so the two round-trip.
	 */
	public ArrayList<Object> convierte_objeto_a_lista() {
		ArrayList<Object> mozolist = new ArrayList<Object>();
		mozolist.add(dnimozo);
		mozolist.add(nommozo);
		mozolist.add(apellidomozo);
		mozolist.add(nummozo);
		mozolist.add(contrasenia);
		mozolist.add(nomusuario);
		return mozolist;
	}

	public String getNomusuario() {
		return nomusuario;
	}

	public void setNomusuario(String nomusuario) {
		this.nomusuario = nomusuario;
	}

    @Override
    public String toString() {
        return nommozo;
    }
}
