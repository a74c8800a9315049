/*
 * Holds one table's order: its waiter, items, observation, diner count, client, discount and
 * partial payment, with a send flag and an overall state. actualizaEstado derives the order state
 * from the item states. After changing item states through actualizaEstadoItems, a caller must
 * call actualizaEstado to bring the order in line. When Constants.isProbandoPopappSinConexion() is
 * true, the waiter is replaced and every send is marked as done.
 */
package com.quadera.quadera;

import com.quadera.quadera.modelo.ClassFabric;
import com.quadera.quadera.modelo.Cliente;

import java.util.ArrayList;

public class OrdenAux implements Comparable{
	private int idorden;
	int mesa;
	private Mozo mozo;
	Constants.Estado estado;
	private boolean enviado;
	private ArrayList<OrdenItemAux> pedido;
	private String observacion;
	private	int cantidad_comensales; //cantidad de comensales
	private Cliente cliente;
    private float descuento;
    private float pagoParcial;

	public OrdenAux(int idorden, int mesa, Mozo mozo, Constants.Estado estado, boolean enviado, ArrayList<OrdenItemAux> pedido,
					String observacion, int cantidadComensales, Cliente cliente, float descuento, float pagoParcial){
		this.idorden = idorden;
		this.mesa = mesa;
        // In that mode the given mozo is ignored and a fixed one named "Sin Asignar" is stored
        // instead.
        if (Constants.isProbandoPopappSinConexion()) {
            this.mozo = new Mozo(1, "Sin Asignar", "", 1, "", "");
        } else {
            this.mozo = mozo;
        }
		this.estado = estado;
		this.enviado = enviado;
		this.pedido = pedido;
		this.observacion = observacion;
		this.cantidad_comensales=cantidadComensales;
        this.cliente=cliente;
        this.descuento=descuento;
        this.pagoParcial=pagoParcial;
	}

	public boolean isEnviado() {
		return enviado;
	}

	/**
	 * The database row is updated with idEnvio whatever b is; only the in-memory flag depends on b
	 * and the mode check.
	 */
	public void setEnviado(boolean b, int idEnvio) {
		if(Constants.isProbandoPopappSinConexion()){
			this.enviado = true;
		} else {
			this.enviado=b;
		}
		DatabaseHelper.updateEnviadoOrdenAux(idorden, idEnvio);
	}

    /**
     * Memory-only form: sets the flag without touching the database.
     */
    public void setEnviado(boolean b) {
        if(Constants.isProbandoPopappSinConexion()){
            this.enviado = true;
        } else {
            this.enviado=b;
        }
    }

	public Constants.Estado getEstado() {
		return estado;
	}

	public void setEstado(Constants.Estado estado) {
		this.estado = estado;
	}

	public int getCantidad_comensales() {
		return cantidad_comensales;
	}

	public void setCantidad_comensales(int cantidad_comensales) {
		this.cantidad_comensales = cantidad_comensales;
	}

	public String getObservacion() {
		return observacion;
	}

    //Si la observacion es nula o vacia devuelve "0" sino la observacion
    public String getObservacionParaMsj() {
        if (this.observacion==null || this.observacion.equals("")){
            return "0";
        }else{
            return this.observacion;
        }
    }
	//Si no hay observacion o es solo un cero "0" devuelve nada sino devuelve la observacion
	public String getObservacionParaMostrar(){
		// An empty string is neither null nor "0", so it also comes back as empty.
		if(observacion==null || observacion.equals("0")){
			return "";
		} else{
			return this.observacion;
		}
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public int getIdorden() {
		return idorden;
	}

	public void setIdorden(int idorden) {
		this.idorden = idorden;
	}

	public int getMesa() {
		return mesa;
	}

	public void setMesa(int mesa) {
		this.mesa = mesa;
	}

	public Mozo getMozo() {
		return mozo;
	}

	public void setMozo(Mozo mozo) {
		this.mozo = mozo;
	}

	public ArrayList<OrdenItemAux> getPedido() {
		return pedido;
	}

	public void setPedido(ArrayList<OrdenItemAux> pedido) {
		this.pedido = pedido;
	}

	@Override
	public int compareTo(Object o) {
		// Orders for the same table compare as equal, so a sort keeps their order.
		OrdenAux otra = (OrdenAux)o;
			// Ascending by table number, e.g. table 3 sorts before table 12.
			if(this.mesa>otra.mesa){
				return 1;
			} else if(this.mesa<otra.mesa){
				return -1;
			} else{
				return 0;
			}
	}

	/**
	 * Sums quantity times unit price, e.g. 2 × 150 plus 1 × 80 gives 380. descuento and
	 * pagoParcial are not applied, and an empty pedido gives 0.
	 */
	public float getTotal(){
		float total = 0;
		for (int i = 0; i < pedido.size(); i++) {
			total += pedido.get(i).getCantidad()*pedido.get(i).getImporte();
		}
		return total;
	}
	
	/**
	 * Takes the item state declared earliest in Constants.Estado, starting from Cerrado. States
	 * declared after Cerrado never win, and an order with no items becomes Cerrado. The scan stops
	 * at the first item found in PorPreparar.
	 */
	public void actualizaEstado(){
		Constants.Estado estadoAux = Constants.Estado.Cerrado;
		for (int i = 0; i < pedido.size(); i++) {
			if(pedido.get(i).getEstado().ordinal()<estadoAux.ordinal()){
				estadoAux = pedido.get(i).getEstado();
				if(estadoAux==Constants.Estado.PorPreparar){
					break;
				}
			}
		}
		this.estado=estadoAux;
	}

    /**
     * Sets every item to nuevoEstado and, when regActualizaBD is true, writes each one by its
     * local iditem. The order's own estado is left as it was.
     */
    public void actualizaEstadoItems(Constants.Estado nuevoEstado, boolean regActualizaBD) {
        for (int i = 0; i < pedido.size(); i++) {
            pedido.get(i).setEstado(nuevoEstado);
            if(regActualizaBD){
                DatabaseHelper.updateEstadoItemAux(nuevoEstado.ordinal(), pedido.get(i).getIditem());
            }
        }
    }

	/**
	 * Moves only the items currently in estadoViejo, leaving the rest untouched.
	 */
	public void actualizaEstadoItems(Constants.Estado estadoViejo, Constants.Estado nuevoEstado, boolean regActualizaBD) {
		for (int i = 0; i < pedido.size(); i++) {
			if(pedido.get(i).getEstado().equals(estadoViejo)){
				pedido.get(i).setEstado(nuevoEstado);
                if(regActualizaBD){
                    DatabaseHelper.updateEstadoItemAux(nuevoEstado.ordinal(), pedido.get(i).getIditem());
                }
			}
		}
	}

    /**
     * Works like the three-argument form but always writes to the database. It returns the moved
     * items themselves, in list order; an empty result means no item was in estadoViejo.
     */
    public ArrayList<OrdenItemAux> actualizaEstadoItemsDemo(Constants.Estado estadoViejo, Constants.Estado nuevoEstado) {
        ArrayList<OrdenItemAux> listaitems = new ArrayList<OrdenItemAux>();
        for (int i = 0; i < pedido.size(); i++) {
            if (pedido.get(i).getEstado().equals(estadoViejo)) {
                listaitems.add(pedido.get(i));
                pedido.get(i).setEstado(nuevoEstado);
                DatabaseHelper.updateEstadoItemAux(nuevoEstado.ordinal(), pedido.get(i).getIditem());
            }
        }
        return listaitems;
    }

	/**
	 * An index at or past the end is logged through ClassFabric.registraEventoConexion with the
	 * size and position, and then yields null, so callers must check for null.
	 */
	public OrdenItemAux getItem(int index) {
		if(pedido.size()>index){
			return pedido.get(index);
		} else{
			ClassFabric.registraEventoConexion("Registros Errores", "Item pedido Index out of bounds", "Size: "+pedido.size()+" - Posicion: "+index);
		}
		return null;
	}

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	/**
	 * True when any item's portion code is above 9000, e.g. 9001 counts but 9000 does not. A null
	 * pedido gives false.
	 */
	public boolean tieneComensales() {
		if (pedido!= null) {
			for(OrdenItemAux item : pedido){
				if(item.getFraccion().getCodfraccion()>9000){
					return true;
				}
			}
		}
		return false;
	}

    public float getDescuento() {
        return descuento;
    }

    public void setDescuento(float descuento) {
        this.descuento = descuento;
    }

    public float getPagoParcial() {
        return pagoParcial;
    }

    public void setPagoParcial(float pagoParcial) {
        this.pagoParcial = pagoParcial;
    }
}
