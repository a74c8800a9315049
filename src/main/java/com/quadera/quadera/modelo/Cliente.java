/*
 * Holds a client with a name, address, phone, tax id, IVA category, a deleted flag and a server
 * flag. Clients sort by name and are equal when both id and name match. A static counter, raised
 * by each constructor, tracks one past the highest id seen, and filtrarItem tests text filter
 * terms against the name, phone and address.
 */
package com.quadera.quadera.modelo;

import com.quadera.quadera.tallyutil.TallyMethods;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Cliente implements Comparable<Cliente>{
    /**
     * One past the highest id passed to the constructor; for example, building clients with ids 3
     * and 7 leaves it at 8. setLast can overwrite it.
     */
    private static int last;
    private int idCliente;
    private String nombre;
    private String domicilio;
    private String telefono;
    private String cuit;
    private ResponsabilidadIVA iva;
    private boolean eliminado;
    private boolean enServidor;

    public static enum ResponsabilidadIVA {CF,MON,RI};

    public Cliente(int idCliente, String nombre, String domicilio, String telefono, String cuit, ResponsabilidadIVA iva, boolean eliminado, boolean enServidor) {
        this.idCliente = idCliente;
        this.nombre = nombre;
        this.domicilio = domicilio;
        this.telefono = telefono;
        this.cuit = cuit;
        this.iva = iva;
        this.eliminado = eliminado;
        this.enServidor = enServidor;

        // For example, with last at 5, id 5 raises it to 6, while id 2 leaves it unchanged.
        if (Cliente.getLast()<=idCliente){
            Cliente.setLast(idCliente+1);
        }
    }

    /**
     * Returns true only when every term is found in the accent-replaced text made of name, phone
     * and address. An empty list returns true. The terms themselves are not accent-replaced, and
     * matching is case-sensitive.
     */
    public boolean filtrarItem(ArrayList<String> filtros){
        /*
        * Si el item es filtrado devuelve true.
         */
        boolean notFound=false;

        String itemEnHTML = nombre;
        //Completar el tipo de valor que necesite y agregarlo para filtrarlo.
        itemEnHTML = itemEnHTML +" "+ telefono;
        itemEnHTML = itemEnHTML +" "+ domicilio;

        itemEnHTML = TallyMethods.reemplazaacentos(itemEnHTML);

        for (int i = 0;i<filtros.size();i++){
            if (itemEnHTML.contains(filtros.get(i))){
                // Each match removes one occurrence, so a repeated term needs that many
                // occurrences. The term is quoted, so regex symbols match as typed.
                itemEnHTML = itemEnHTML.replaceFirst(Pattern.quote(filtros.get(i)),"");
            } else {
                // notFound is never changed, so the first missing term makes this return false.
                return notFound;
            }
        }
        return !notFound;
    }

    public boolean isEnServidor() {
        return enServidor;
    }

    public void setEnServidor(boolean enServidor) {
        this.enServidor = enServidor;
    }

    public static int getLast() {
        return last;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(int idCliente) {
        this.idCliente = idCliente;
    }

    public static void setLast(int last) {
        Cliente.last = last;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDomicilio() {
        return domicilio;
    }

    public void setDomicilio(String domicilio) {
        this.domicilio = domicilio;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public ResponsabilidadIVA getIva() {
        return iva;
    }

    public void setIva(ResponsabilidadIVA iva) {
        this.iva = iva;
    }

    public boolean isEliminado() {
        return eliminado;
    }

    public void setEliminado(boolean eliminado) {
        this.eliminado = eliminado;
    }

    @Override
    public int compareTo(Cliente o) {
        // String.compareTo orders by UTF-16 code units, so uppercase names sort before lowercase
        // ones.
        return this.nombre.compareTo(o.nombre);
    }

    public static ResponsabilidadIVA enumIVA(int numero){ //Crea el enum IVA en base al numero recibido.
        ResponsabilidadIVA resultado;
        // 1 maps to MON, 2 to RI, and any other number, including 0 or a negative one, to CF.
        if (numero==1){
            resultado = ResponsabilidadIVA.MON;
        } else if (numero==2) {
            resultado = ResponsabilidadIVA.RI;
        } else {
            resultado = ResponsabilidadIVA.CF;
        }
        return resultado;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Cliente cliente = (Cliente) o;

        // Address, phone, tax id, IVA and flags are ignored; two null names count as equal.
        // hashCode uses the same two fields.
        if (idCliente != cliente.idCliente) return false;
        return nombre != null ? nombre.equals(cliente.nombre) : cliente.nombre == null;
    }

    @Override
    public int hashCode() {
        int result = idCliente;
        result = 31 * result + (nombre != null ? nombre.hashCode() : 0);
        return result;
    }
}
