/*
 * Models one dish on the menu, with its category (Rubro), its fracciones and a favourite flag
 * taken from the rating. The constructor builds a lowercase, unaccented search key from the
 * category and dish name, and filtrarComida matches search terms against that key. compareTo puts
 * favourites first, ordered by the total sales of their fracciones, and sorts the remaining dishes
 * by name. setFavorito keeps the rating and the favourites counter on MainActivity in step with
 * the flag.
 */
package com.quadera.quadera;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Comida implements Comparable {

    private int idcomida;
    private int codcomida;
    private String nombrecomida;
    private int ordenlista;
    private String descrip_chica;
    private String descrip_gde;
    private String fotochica;
    private String fotogde;
    private int rating;
    private Rubro rubro;
    private boolean ingredientes;
    private boolean medida;
    private boolean activo;
    /**
     * This key is built only once, in the constructor, so setNombrecomida and setRubro leave it
     * unchanged.
     */
    private String nombreparabusqueda;

    /**
     * The flag is true when rating was 1 at construction; setRating does not change it, but
     * setFavorito changes both.
     */
    private boolean favorito;

    /**
     * The list starts empty and is replaced as a whole by setFracciones; sales totals and the
     * price buttons in the list are read from it.
     */
    private ArrayList<Fraccion> fracciones;

    /**
     * Every term must appear in what is left of the key after earlier terms have each removed one
     * occurrence. For the key "pastas ravioles", the terms ["pas","pas"] match, but
     * ["pastas","pastas"] fail. An empty list returns true. Terms are not normalised here, so they
     * must already be lowercase and free of accents to match. Any exception, for example from a
     * null term, gives false.
     */
    public boolean filtrarComida(ArrayList<String> listabusqueda){
        String parabusqueda=this.nombreparabusqueda;

        int i=0;

        try {
            while (i < listabusqueda.size()){
                // contains matches literal text, so a term matches anywhere in the key, including
                // inside a word.
                if (parabusqueda.contains(listabusqueda.get(i))){
                    // The term is quoted, so regex symbols match as typed.
                    parabusqueda=parabusqueda.replaceFirst(Pattern.quote(listabusqueda.get(i)),"");
                    i++;
                }else{
                    return false;
                }
            }
            return true;
        }catch (Exception e){
            return false;
        }
    }

    public int getCodcomida() {
        return codcomida;
    }

    public void setCodcomida(int codcomida) {
        this.codcomida = codcomida;
    }

    public boolean isIngredientes() {
        return ingredientes;
    }

    public void setIngredientes(boolean ingredientes) {
        this.ingredientes = ingredientes;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    public ArrayList<Fraccion> getFracciones() {
        return fracciones;
    }

    public void setFracciones(ArrayList<Fraccion> fracciones) {
        this.fracciones = fracciones;
    }

    public boolean isMedida() {
        return medida;
    }

    public void setMedida(boolean medida) {
        this.medida = medida;
    }

    public Comida(int idcomida, int codcomida, int ordenlista, String descrip_chica, String descrip_gde,
                  String nombrecomida, String fotochica, String fotogde, int rating,
                  Rubro rubro, boolean ingredientes, boolean medida, boolean activo) {
        this.idcomida = idcomida;
        this.codcomida = codcomida;
        this.ordenlista = ordenlista;
        this.descrip_chica = descrip_chica;
        this.descrip_gde = descrip_gde;
        this.nombrecomida = nombrecomida;
        this.fotochica = fotochica;
        this.fotogde = fotogde;
        this.rating = rating;
        // Rating 1 marks a favourite, and every other rating means a normal dish.
        this.favorito=this.rating==1?true:false;
        this.rubro=rubro;
        this.ingredientes=ingredientes;
        this.medida=medida;
        this.activo=activo;

        fracciones=new ArrayList<>();

        // rubro must be non-null. The text is lowercased first, so capital accented vowels also
        // become plain vowels: rubro "Pastas" with name "Ñoquis de Papá" gives "pastas ñoquis de
        // papa". Only the five vowels with an acute accent are replaced, so ñ stays.
        this.nombreparabusqueda=reemplazaacentos((rubro.getNomrubro()+" "+
                                                nombrecomida).toLowerCase());
    }

    public int getIdcomida() {
        return idcomida;
    }

    public void setIdcomida(int idcomida) {
        this.idcomida = idcomida;
    }

    public String getNombrecomida() {
        return nombrecomida;
    }

    public void setNombrecomida(String nombrecomida) {
        this.nombrecomida = nombrecomida;
    }

    public int getOrdenlista() {
        return ordenlista;
    }

    public void setOrdenlista(int ordenlista) {
        this.ordenlista = ordenlista;
    }

    public String getDescrip_chica() {
        return descrip_chica;
    }

    public void setDescrip_chica(String descrip_chica) {
        this.descrip_chica = descrip_chica;
    }

    public String getDescrip_gde() {
        return descrip_gde;
    }

    public void setDescrip_gde(String descrip_gde) {
        this.descrip_gde = descrip_gde;
    }

    public String getFotochica() {
        return fotochica;
    }

    public void setFotochica(String fotochica) {
        this.fotochica = fotochica;
    }

    public String getFotogde() {
        return fotogde;
    }

    public void setFotogde(String fotogde) {
        this.fotogde = fotogde;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public Rubro getRubro() {
        return rubro;
    }

    public void setRubro(Rubro rubro) {
        this.rubro = rubro;
    }

    /**
     * When both dishes are favourites, the one with more sales comes first. When neither is, names
     * are compared with String.compareTo, which is case-sensitive and orders by character code.
     */
    @Override
    public int compareTo(Object o2) {
        Comida item1=this;
        Comida item2=(Comida) o2;

        if (item1.favorito == item2.favorito) {

            if (item1.favorito) {

                int cantventas1 = item1.getContadorVentas();
                int cantventas2 = item2.getContadorVentas();

                if (cantventas1 > cantventas2) {
                    return -1;
                } else if (cantventas1 < cantventas2) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return item1.nombrecomida.compareTo(item2.nombrecomida);
            }
        } else if (item1.favorito) {
            return -1; //si no estan los dos con el mismo tipo de favorito, determina quien va primero
        } else {
            return 1;
        }
    }

    public boolean isFavorito() {
        return favorito;
    }

    /**
     * The MainActivity counter goes up or down by one on every call, even when the flag already
     * had that value, so two calls with true count as two favourites.
     */
    public void setFavorito(boolean favorito, MainActivity mainActivity) {
        this.favorito = favorito;
        if (favorito) {
            rating=1; //favorito
            mainActivity.cant_favoritos_elegidos++;
        }else{
            rating=5; //deja en rating normal
            mainActivity.cant_favoritos_elegidos--;
        }
    }

    /**
     * This is the sum over all fracciones, so a dish with no fracciones has a total of 0.
     */
    public int getContadorVentas(){
        int total=0;

        for (Fraccion f: fracciones){
            total+=f.getContadorventas();
        }
        return total;
    }

    /**
     * This runs after lowercasing, so only the lowercase accented vowels need mapping.
     */
    private String reemplazaacentos(String texto){
        return (texto.replace('á','a').replace('é','e').replace('í','i')
                .replace('ó','o').replace('ú','u'));
    }

}
