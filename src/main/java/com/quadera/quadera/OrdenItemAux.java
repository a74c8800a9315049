/*
 * Represents one line of an order: a portion, its quantity, unit price, state and observation. The
 * constructor turns a "/e/" marker in the observation into the entrada flag. Sorting puts entradas
 * first, then groups by the category's ordenlista and the food name. Two items are equal only if
 * they are the same object.
 */
package com.quadera.quadera;

//Clase que representa un item de comida en una orden del tipo Aux

public class OrdenItemAux implements Comparable<OrdenItemAux>{

    /**
     * iditem is the key that OrdenAux passes to DatabaseHelper.updateEstadoItemAux.
     */
    private int iditem;
	private int iditemservidor;
	private Fraccion fraccion;
	private int cantidad;
	private Constants.Estado estado;
	private int idOrden;
	String observacion;
	private float importe;
	private boolean entrada;

	/**
	 * Static and shared by every item; this class only stores and returns it.
	 */
	private static int ultimoid;

    public OrdenItemAux(int iditem, int iditemservidor, Fraccion fraccion, int cantidad, Constants.Estado estado, int idOrden, String observacion, float importe) {
        this.iditem = iditem;
        this.iditemservidor = iditemservidor;
        this.fraccion = fraccion;
        this.cantidad = cantidad;
        this.estado = estado;
        this.idOrden = idOrden;
        this.observacion = observacion;
        this.importe = importe;
        // observacion must not be null. For example, "sin sal/e/" becomes "sin sal" with entrada
        // true, while a bare "/e/" becomes "0", which getObservacionParaMostrar in OrdenAux shows
        // as empty.
        if(observacion.contains("/e/")){
            this.entrada = true;
            if(observacion.length()==3){
                this.observacion = "0";
            } else{
                this.observacion = observacion.replace("/e/", "");
            }
        } else{
            this.entrada = false;
        }
    }

	public Constants.Estado getEstado() {
		return estado;
	}

	public void setEstado(Constants.Estado estado) {
		this.estado = estado;
	}

    public static int getUltimoid() {
        return ultimoid;
    }

    public static void setUltimoid(int ultimoid) {
        OrdenItemAux.ultimoid = ultimoid;
    }

    public int getIditem() {
        return iditem;
    }

    public void setIditem(int iditem) {
        this.iditem = iditem;
    }

    public int getIditemservidor() {
        return iditemservidor;
    }

    public void setIditemservidor(int iditemservidor) {
        this.iditemservidor = iditemservidor;
    }

    public boolean isEntrada() {
		return entrada;
	}

	public void setEntrada(boolean entrada) {
		this.entrada = entrada;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public int getIdOrden() {
		return idOrden;
	}

	public void setIdOrden(int idOrden) {
		this.idOrden = idOrden;
	}

	public Fraccion getFraccion() {
		return fraccion;
	}

	public void setFraccion(Fraccion fraccion) {
		this.fraccion = fraccion;
	}

	public int getCantidad() {
		return cantidad;
	}

	public void setCantidad(int cantidad) {
		this.cantidad = cantidad;
	}
	
	public void incrementaCantidad() {
		this.cantidad++;
	}

	/**
	 * No bound is checked in either direction, so the count can reach zero or below.
	 */
	public void decrementaCantidad() {
		this.cantidad--;
	}

	@Override
    //El método compareTo debe devolver
    //un número negativo si this objeto (el que ejecuta el método) es menor que o.
    //cero si this es igual a o.
    //Un número positivo si this es mayor que o
	public int compareTo(OrdenItemAux otro) {
		// An entrada precedes a non-entrada. Two non-entradas in categories with ordenlista 1 and
		// 2 sort the 1 first. With equal ordenlista, the food names decide by String.compareTo, so
		// uppercase sorts before lowercase.
		if(entrada==otro.isEntrada()){
			if(this.fraccion.getComida().getRubro().getOrdenlista() == otro.getFraccion().getComida().getRubro().getOrdenlista()){
				return this.fraccion.getComida().getNombrecomida().compareTo(otro.getFraccion().getComida().getNombrecomida());
			} else{
				if(this.fraccion.getComida().getRubro().getOrdenlista() < otro.getFraccion().getComida().getRubro().getOrdenlista()){
					return -1;
				} else{
					return 1;
				}
			}
		} else{
			if(entrada){
				return -1;
			} else{
				return 1;
			}
		}
	}

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // An item equals only itself, matching hashCode, so list remove and contains find it.
        return this == o;
    }

    public float getImporte() {
		return importe;
	}

	public void setImporte(float importe) {
		this.importe = importe;
	}
}
