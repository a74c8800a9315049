/*
 * Models one sellable portion of a Comida: its code, name, price and flags, plus label builders
 * and a sort order. The name "-" marks a portion with no name of its own, and both label builders
 * then show only the food name. Sorting groups portions by the food's code in ascending order and,
 * within one food, puts the dearest first.
 */
package com.quadera.quadera;

public class Fraccion implements Comparable<Fraccion>{
	int idfraccion;
	int codfraccion;
	Comida comida;
	String nombrefraccion;
	float precio;
	boolean escombo;
	boolean activo;
    int contadorventas;

    public Fraccion(int idfraccion, int codfraccion, Comida comida, String nombrefraccion, float precio, boolean escombo, boolean activo, int contadorventas) {
        super();
        this.idfraccion=idfraccion;
        this.codfraccion = codfraccion;
        this.comida = comida;
        this.nombrefraccion = nombrefraccion;
        this.precio = precio;
        this.escombo = escombo;
        this.activo = activo;
        this.contadorventas=contadorventas;
    }

    public int getContadorventas() {
        return contadorventas;
    }

    public void setContadorventas(int contadorventas) {
        this.contadorventas = contadorventas;
    }

    public int getCodfraccion() {
		return codfraccion;
	}

	public void setCodfraccion(int codfraccion) {
		this.codfraccion = codfraccion;
	}

	public String getNombrefraccion() {
		return nombrefraccion;
	}

	public void setNombrefraccion(String nombrefraccion) {
		this.nombrefraccion = nombrefraccion;
	}

	public float getPrecio() {
		return precio;
	}

	public void setPrecio(float precio) {
		this.precio = precio;
	}

	public int getIdfraccion() {
		return idfraccion;
	}

	public void setIdfraccion(int _id) {
		this.idfraccion = _id;
	}

	public Comida getComida() {
		return comida;
	}

	public void setComida(Comida comida) {
		this.comida = comida;
	}

	public boolean isEscombo() {
		return escombo;
	}

	public void setEscombo(boolean escombo) {
		this.escombo = escombo;
	}

	public boolean isActivo() {
		return activo;
	}

	public void setActivo(boolean activo) {
		this.activo = activo;
	}

	/**
	 * Puts the portion name in brackets, e.g. food "Pizza" with portion "Grande" gives "Pizza
	 * [Grande]". nombrefraccion must not be null because equals is called on it.
	 */
	public String getNombreComidaComp(){
		if(!nombrefraccion.equals("-")){
			return comida.getNombrecomida()+" ["+nombrefraccion+"]";
		} else{
			return comida.getNombrecomida();
		}
	}
	/**
	 * Builds the same label without brackets and led by the portion code, e.g. code 12 gives "12
	 * Pizza Grande". toString returns this form.
	 */
	public String getNombreComidaCompMasCodFrac(){
		if(!nombrefraccion.equals("-")){
			return codfraccion+" "+comida.getNombrecomida()+" "+nombrefraccion;
		} else{
			return codfraccion+" "+comida.getNombrecomida();
		}
	}

	@Override
	public int compareTo(Fraccion otra) {
		int miCodComida = this.comida.getCodcomida();
		int otroCodComida = otra.comida.getCodcomida();
		// Example: two portions of food code 3 priced 150 and 100. Float.compare(100, 150) is
		// negative, so the 150 portion sorts first.
		if(miCodComida == otroCodComida){
            //Si es la misma comida ordeno por precio, de mayor a menor
			return Float.compare(otra.precio, this.precio);
		} else{
			if(miCodComida > otroCodComida){
				return 1;
			} else {
				return -1;
			}
		}
	}

    @Override
    public String toString() {
        return getNombreComidaCompMasCodFrac();
    }

    /**
     * The cast truncates rather than rounds, so 99.9 shows as "$ 99".
     */
    public String getPrecioEntero() {
        return "$ "+(int)precio;
    }
}
