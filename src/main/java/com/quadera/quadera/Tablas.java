/*
 * Holds the app's shared lists and current selections in static fields, with lookups, grouping and
 * elapsed-time helpers over them. Setters receive whole lists from elsewhere. getTablet and
 * getOrdenesAux fill their field lazily from the main activity's database helper while it is null,
 * and listasCargadas reports whether the required lists are set. Most lookups scan a list in order
 * and return the first match or null, so the list they read must be set first. borrar_tablas nulls
 * several lists, which must then be set again before use.
 */
package com.quadera.quadera;

import com.quadera.quadera.modelo.Cliente;
import com.quadera.quadera.modelo.HealthStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class Tablas {
	
	/**
	 * Starts as an empty string rather than null, so callers can compare or concatenate it before
	 * any set.
	 */
	private static String mozoAnterior="";
	/**
	 * Each list stays null until its setter runs; most helpers below read these fields directly
	 * with no null check, so calling them earlier throws a NullPointerException.
	 */
	private static ArrayList<Sector> sectores;
	private static ArrayList<Mesa> mesas;
	private static ArrayList<HealthStatus> reportes;
	private static ArrayList<Comida> comidas;
	private static ArrayList<Mozo> mozos;
	private static ArrayList<OrdenItemAux> itemsAux;
    private static ArrayList<OrdenAux> ordenesAux;
	private static ArrayList<Rubro> rubros;
	private static ArrayList<Fraccion> fracciones;
	private static ArrayList<Cliente> clientes;
	private static Tablet tablet;
	private static Mozo mozoActual;
	private static Mozo lastMozo;
	/**
	 * The only list created when the class loads.
	 */
	private static ArrayList<LogEnPantalla> logs=new ArrayList<>();
	private static ArrayList<Notificacion> notificacionesDemo;
	private static ArrayList<Notificacion> notificaciones;

	public static void setMozoAnterior(String mozoAnterior) {
		Tablas.mozoAnterior=mozoAnterior;
	}

	public static String getMozoAnterior() {
		return mozoAnterior;
	}

	public static Mozo getMozoActual(){
		return mozoActual;
	}

	public static void setLastMozo(Mozo mozo){
		lastMozo=mozo;
	}

	public static Mozo getLastMozo(){
        // When nothing was set, caches the first Mozo in mozos whose dni is neither 998 nor 999.
        // If every Mozo has one of those dnis, it stays null and null is returned. mozos must be
        // set whenever lastMozo is null.
        if(lastMozo==null)
            for(Mozo mozo:mozos)
                if(mozo.getDnimozo()!=998 && mozo.getDnimozo()!=999){
                    lastMozo=mozo;
                    return lastMozo;
                }
		return lastMozo;
	}

	public static boolean esMultiUsuario() {
        // A current Mozo with dni 998 selects this mode; dni 999 is checked separately by
        // isActualizandoPrecios.
        return mozoActual!=null && mozoActual.getDnimozo() == 998;
	}

    public static void setMozoActual(Mozo mozo){
        mozoActual=mozo;
    }

	public static ArrayList<LogEnPantalla> getLogs() {
		return logs;
	}

	public static void setLogs(ArrayList<LogEnPantalla> listaLogs) {
		logs=listaLogs;
	}

	public static Tablet getTablet() {
		// Loads only while the field is null and both the activity and its helper exist. Any
		// exception is swallowed and null is returned, so the next call tries again.
		if(tablet==null && Statics.getMainActivity()!=null && Statics.getMainActivity().getMyDbHelper()!=null){
			try{
				setTablet(Statics.getMainActivity().getMyDbHelper().getTablet());
			}catch(Exception ignored){
			}
		}
		return tablet;
	}

	public static void setTablet(Tablet tabletActual) {
		tablet=tabletActual;
	}

	public static ArrayList<Notificacion> getNotificacionesDemo() {
		return notificacionesDemo;
	}

	public static void setNotificacionesDemo(ArrayList<Notificacion> notificacionesDsemo) {
		Tablas.notificacionesDemo = notificacionesDsemo;
	}

	public static ArrayList<Notificacion> getNotificaciones() {
		return notificaciones;
	}

	public static void setNotificaciones(ArrayList<Notificacion> notificacions) {
		notificaciones=notificacions;
	}

	public static ArrayList<HealthStatus> getReportes() {
		return reportes;
	}

	public static void setReportes(ArrayList<HealthStatus> listaReportes) {
		reportes = listaReportes;
	}

	public static ArrayList<Mesa> getMesas() {
		return Tablas.mesas;
	}
	public static void setMesas(ArrayList<Mesa> listamesas) {
		mesas = listamesas;
	}

	public static ArrayList<Sector> getSectores() {
		return Tablas.sectores;
	}
	public static void setSectores(ArrayList<Sector> listaSectores) {
		sectores = listaSectores;
	}

	public static ArrayList<Comida> getComidas() {
		return Tablas.comidas;
	}

	public static void setComidas(ArrayList<Comida> listaComidas) {
		comidas = listaComidas;
	}

	public static ArrayList<Mozo> getMozos() {
		return Tablas.mozos;
	}
	public static void setMozos(ArrayList<Mozo> listaMozos) {
		mozos = listaMozos;
	}

	public static ArrayList<Rubro> getRubros() {
		return rubros;
	}
	public static void setRubros(ArrayList<Rubro> listaRubros) {
		rubros = listaRubros;
	}

	public static ArrayList<OrdenItemAux> getItemsAux() {
		return itemsAux;
	}
	public static void setItemsAux(ArrayList<OrdenItemAux> listaPedidos) {
        itemsAux = listaPedidos;
	}

	public static ArrayList<Fraccion> getFracciones() {
		return fracciones;
	}
	public static void setFracciones(ArrayList<Fraccion> listaFracciones) {
		fracciones = listaFracciones;
	}

	public static ArrayList<Cliente> getClientes() {
		return clientes;
	}

	public static void setClientes(ArrayList<Cliente> listaClientes) {
		clientes= listaClientes;
	}

	public static ArrayList<Integer> getCodigosSubRubros(Rubro item) {
		ArrayList<Integer> codigosSubrubros=new ArrayList<>();

		// Collects codes two levels deep. A direct child with no children contributes its own
		// code; a child with children contributes only their codes, not its own. Example: item 1
		// with children 2 (a leaf) and 3 (children 4 and 5) yields [2, 4, 5]. A leaf item yields
		// just its own code, and deeper levels are not followed.
		ArrayList<Rubro> listaSubcategorias=item.getSubcategorias();

		if(listaSubcategorias.size()>0){
			// no esta vacio la lista

			for(int i=0;i<listaSubcategorias.size();i++){
				Rubro subitem=listaSubcategorias.get(i);

				if(subitem.getSubcategorias().size()>0){
					ArrayList<Rubro> listaSubcategoriasdelSubcategoria=subitem.getSubcategorias();
					for(int j=0;j<listaSubcategoriasdelSubcategoria.size();j++){
						codigosSubrubros.add(listaSubcategoriasdelSubcategoria.get(j).getCodrubro());
					}
				}
				else{
					codigosSubrubros.add(subitem.getCodrubro());
				}
			}
		}
		else{
			// esta vacio el item, solo se incluye a si mismo
			codigosSubrubros.add(item.getCodrubro());
		}

		return codigosSubrubros;
	}

	public static ArrayList<Comida> busca_comidas_por_codsrubros(ArrayList<Integer> codigos) {
		ArrayList<Comida> lista=new ArrayList<>();
		// Keeps comidas order; j reaching codigos.size() means the comida's rubro code matched
		// none of the codes.
		for(int i=0;i<Tablas.comidas.size();i++) {
			
			// busca si el rubro de la comida esta entre los codigos
			int j=0;
			for(;j<codigos.size();j++){
				if(Tablas.comidas.get(i).getRubro().getCodrubro()==codigos.get(j)) {
					break;
				}					
			}
			
			if(j<codigos.size()) lista.add(Tablas.comidas.get(i));
		}
		return lista;

	}

	public static ArrayList<Comida> busca_comidas_por_codrubro(int codigo) {
		ArrayList<Comida> lista=new ArrayList<>();
		for(int i=0;i<Tablas.comidas.size();i++) {
			if(Tablas.comidas.get(i).getRubro().getCodrubro()==codigo) {
				lista.add(Tablas.comidas.get(i));
			}
		}
		return lista;
	}
	

	/**
	 * Returns the first rubro whose code equals idrubro, or null.
	 */
	public static Rubro busca_rubro_por_idrubro(int idrubro) {
		int i=0;
		for(;i<Tablas.rubros.size();i++){
			if(idrubro==Tablas.rubros.get(i).getCodrubro()) break;
		}
		
		if(i<Tablas.rubros.size()) return Tablas.rubros.get(i);
		return null;
	}

	public static Sector busca_sector_por_idsector(int idsector) {
		int i=0;
		for(;i<sectores.size();i++){
			if(idsector==sectores.get(i).getIdsector()) break;
		}
		
		if(i<sectores.size()) return sectores.get(i);
		return null;
	}

	/**
	 * Searches the list passed in rather than the mesas field, so it also works on filtered lists.
	 */
	public static Mesa busca_mesa_por_numero(ArrayList<Mesa> lista, int numeromesa) {

		int i = 0;
		for (; i < lista.size(); i++) {
			if (numeromesa == lista.get(i).getNummesa()) break;
		}
		if (i < lista.size()) return lista.get(i);
		return null;
	}

	public static void desocupaTodasLasMesas() {
		for(Mesa mesa:Tablas.getMesas()){
			mesa.setOcupada(false);
		}
	}
	
	public static void ocupaMesas(ArrayList<String> listaMesasLibres) {

		// Everything is reset first, so mesas not named in the list end up not ocupada. A
		// non-numeric entry throws NumberFormatException partway through, leaving earlier mesas
		// already updated.
		desocupaTodasLasMesas();

		for(int i=0;i<listaMesasLibres.size();i++) {
			Mesa mesa=Tablas.busca_mesa_por_numero(Tablas.getMesas(),Integer.parseInt(listaMesasLibres.get(i)));
			if(mesa!=null){								
				// A mesa that already has an OrdenAux is set not ocupada; only mesas without an
				// order are marked ocupada.
				OrdenAux orden=Tablas.busca_orden_por_mesa(mesa.getNummesa());
		
				if(orden!=null){										
					mesa.setOcupada(false);					
				}				
				else{
					mesa.setOcupada(true);
				}
			}
		}

	}
	
	public static void nuevoOcupaMesas(ArrayList<String> listaMesasLibres) {
	
		// The list comes in pairs [mesa number, dni], e.g. ["5","1234","7","999"]. Each pass
		// consumes one pair: the loop's i++ plus the i++ in either branch below.
		desocupaTodasLasMesas();

		// Ocupo y asigno mozos; la lista viene en pares numero de mesa, dni del mozo
		for(int i=0;i<listaMesasLibres.size();i++) {
			
			Mesa mesa=Tablas.busca_mesa_por_numero(Tablas.getMesas(),Integer.parseInt(listaMesasLibres.get(i)));

			if(mesa!=null) {
								
				// With an existing order, the label comes from the order's Mozo, and the dni in
				// the pair is not read.
				OrdenAux orden=Tablas.busca_orden_por_mesa(mesa.getNummesa());
		
				if(orden!=null){
					mesa.setOcupada(false);
					if(orden.getMozo()!=null){
						if(orden.getMozo().getDnimozo()==999){
							mesa.setOcupadaPor("Sin Asignar");
						}
						else
						mesa.setOcupadaPor(orden.getMozo().getNommozo());	
					}
					else {
						mesa.setOcupadaPor("");
					}
				}
				else{				
					mesa.setOcupada(true);
					// Dni 999, or a dni with no matching Mozo, labels the mesa "Sin Asignar";
					// otherwise the label is the Mozo's name.
					int dnimozo=Integer.parseInt(listaMesasLibres.get(i+1));
					if(dnimozo==999){
						mesa.setOcupadaPor("Sin Asignar");
					}else{
						Mozo mozo=Tablas.busca_mozo_por_dnimozo(dnimozo);
					
						if(mozo!=null){
							mesa.setOcupadaPor(mozo.getNommozo());						
						}
						else{
							mesa.setOcupadaPor("Sin Asignar");
						}
					}					
				}		
				// Skips the dni half of the pair so the next pass lands on a mesa number.
				i++;
			}
			else {
				// The dni is skipped even when the mesa number matches no mesa, which keeps the
				// pairing aligned.
				i++;
			}
		}
	}

	public static ArrayList<OrdenAux> getOrdenesAux() {
		// When the field is still null after the load attempt, a fresh empty list is returned
		// without being stored, so anything added to that result is not kept.
		if(Tablas.ordenesAux==null && Statics.getMainActivity()!=null && Statics.getMainActivity().getMyDbHelper()!=null){
			try{
				setOrdenesAux(Statics.getMainActivity().getMyDbHelper().getOrdenesAuxList());
			}catch(Exception ignored){
			}
		}
		if(Tablas.ordenesAux==null){
			// devuelve este vector por las dudas, en vez de null
			return new ArrayList<>();
		}
		return Tablas.ordenesAux;
	}
	
	public static void setOrdenesAux(ArrayList<OrdenAux> pedidos) {
		Tablas.ordenesAux = pedidos;
	}
	
	public static void carga_rubro_en_lista_rubropadre(){

		// Agrego cada rubro a las subcategorias de su rubro padre
		for(Rubro rubro: Tablas.getRubros()){
			
			if(rubro.getIdrubropadre()>0) {			
				Rubro padre=Tablas.busca_rubro_por_idrubro(rubro.getIdrubropadre());
				if(padre!=null) {
					padre.getSubcategorias().add(rubro);
				}
			}		

		}	
		
	}
	
	public static String mayuscula_primera_minuscula_resto_(String texto) {
		
		String palabra="";
		// An empty string throws StringIndexOutOfBoundsException at substring(0,1); otherwise
		// "hOLA" becomes "Hola".
		palabra+=texto.substring(0,1).toUpperCase();
		palabra+=texto.substring(1).toLowerCase();
		
		return palabra;
		
	}

	public static void borra_comidas_sin_fracciones(){
		// Collects first and removes afterwards, so removing does not shift indexes during the
		// index-based scan.
		ArrayList<Comida> listaacomidasaborrar=new ArrayList<>();
		for(int i=0;i<Tablas.getComidas().size();i++){
			if(Tablas.getComidas().get(i).getFracciones().size()==0){
				listaacomidasaborrar.add(Tablas.getComidas().get(i));
			}
		}

		for(Comida comida: listaacomidasaborrar){
			Tablas.getComidas().remove(comida);
		}
	}

	public static OrdenAux busca_ordenaux_por_idOrdenAux(int idpedido) {
		int i=0;
		// Reads the field directly rather than through getOrdenesAux, so there is no lazy load
		// here; this applies to all the order lookups below.
		for(;i<Tablas.ordenesAux.size();i++){
			if(idpedido==Tablas.ordenesAux.get(i).getIdorden()) break;
		}
		
		if(i<Tablas.ordenesAux.size()) return Tablas.ordenesAux.get(i);
		return null;
	}

	public static Mozo busca_mozo_por_dnimozo(int dni) {
		int i=0;
		for(;i<mozos.size();i++){
			if(dni==mozos.get(i).getDnimozo()) break;
		}
		
		if(i<mozos.size())return mozos.get(i);
		return null;
	}
	
	public static ArrayList<OrdenItemAux> busca_pedido_por_idOrden(int idorden) {
		ArrayList<OrdenItemAux> lista=new ArrayList<>();
		for(int i=0;i<itemsAux.size();i++) {
			if(itemsAux.get(i).getIdOrden()==idorden) {
				lista.add(itemsAux.get(i));
			}
		}
		
		return lista;
	}

	public static Comida busca_comida_por_idcomida(int idcomida) {
		int i=0;
		for(;i<comidas.size();i++){
			if(idcomida==comidas.get(i).getIdcomida()) break;
		}
		
		if(i<comidas.size()) return comidas.get(i);
		return null;
	}

	public static OrdenAux busca_orden_por_mesa(int nummesa) {
		int i=0;
		for(;i<Tablas.ordenesAux.size();i++){
			if(Tablas.ordenesAux.get(i).getMesa()==nummesa) break;
		}
		
		if(i<Tablas.ordenesAux.size()) return Tablas.ordenesAux.get(i);
		return null;
	}
	
	public static OrdenAux busca_orden_fallo_por_mesa(int nummesa) {
		int i=0;
		for(;i<Tablas.ordenesAux.size();i++){
			// Matches only orders with a negative idorden, the range busca_nuevo_idorden hands
			// out.
			if(Tablas.ordenesAux.get(i).getMesa()==nummesa && Tablas.ordenesAux.get(i).getIdorden()<0) break;
		}
		
		if(i<Tablas.ordenesAux.size()) return Tablas.ordenesAux.get(i);
		return null;
	}

	public static void borrar_tablas() {

		Tablas.mozos=null;
		Tablas.comidas=null;
		Tablas.rubros=null;
		Tablas.itemsAux=null;
		Tablas.ordenesAux=null;
		Tablas.tablet=null;
		Tablas.notificaciones=null;
		Tablas.clientes=null;

	}

	public static void agrupa_items(ArrayList<OrdenItemAux> listaItems) {
		// Merges items that items_iguales_para_agrupar treats as equal by adding each later
		// cantidad into the first matching item kept. The first object is changed, and later
		// duplicates are dropped. Example: two matching items with cantidad 2 and 3 become one
		// item with 5.
		ArrayList<OrdenItemAux> listaConItemsSumados=new ArrayList<>();

		for(int i=0;i<listaItems.size();i++){
			OrdenItemAux item=listaItems.get(i);
			int j=0;
			for(;j<listaConItemsSumados.size();j++){
				if(items_iguales_para_agrupar(listaConItemsSumados.get(j),item)){
					break;
				}
			}

			if(j<listaConItemsSumados.size()){
				listaConItemsSumados.get(j).setCantidad(listaConItemsSumados.get(j).getCantidad() +item.getCantidad());
			}
			else{
				listaConItemsSumados.add(item);
			}
		}

		if(!Constants.VERSION_SIN_AGRUPAR_NI_SORTEAR){
			Collections.sort(listaConItemsSumados);
		}

		// Refills the caller's own list in place, so any reference the caller holds sees the
		// merged result.
		listaItems.clear();

		for(OrdenItemAux item:listaConItemsSumados){
			listaItems.add(item);
		}
	}

	public static boolean items_iguales_para_agrupar(OrdenItemAux item1,OrdenItemAux item2) {

		// Items merge only when fraccion id, entrada, observacion and estado all match and the
		// estado is Listo or later in enum order; items in earlier estados never merge. item1's
		// observacion must not be null.
		return item1.getFraccion().getIdfraccion() == item2.getFraccion().getIdfraccion() &&
			item1.isEntrada()==item2.isEntrada() &&
			item1.getObservacion().equals(item2.getObservacion()) &&
			item1.getEstado().equals(item2.getEstado()) &&
					item1.getEstado().ordinal()>= Constants.Estado.Listo.ordinal();
	}

	public static void elimina_orden_por_nummesa(int nummesa) {
		int i=0;
		for(;i<Tablas.ordenesAux.size();i++){
			if(Tablas.ordenesAux.get(i).getMesa()==nummesa) break;
		}
		
		if(i<Tablas.ordenesAux.size()) {
			Tablas.ordenesAux.remove(i);
		}
		
	}

	public static void elimina_orden_por_idOrdenAux(int idpedido) {
		int i=0;
		for(;i<Tablas.ordenesAux.size();i++){
			if(Tablas.ordenesAux.get(i).getIdorden()==idpedido) break;
		}
		
		if(i<Tablas.ordenesAux.size()) {
			Tablas.ordenesAux.remove(i);
		}
		
	}

	public static int busca_nuevo_idorden() {
		// Returns one less than the lowest idorden that is at most -2, or -2 if there is none,
		// regardless of list order. Example: ids [5, -2, -3] go -2, then -3, then -4, so the
		// result is -4; an empty list gives -2.
		int maximo=-2;
		if(Tablas.ordenesAux.size()>0){
			for(int i=0;i<Tablas.ordenesAux.size();i++){
				if(maximo>=Tablas.ordenesAux.get(i).getIdorden()){
					maximo=Tablas.ordenesAux.get(i).getIdorden()-1;
				}
			}
		}
		return maximo;
	}

	public static ArrayList<OrdenItemAux> actualizaEstadoPedidoPorIditem(ArrayList<OrdenItemAux> listaItemsDelMozo, ArrayList<String> llave, Constants.Estado estadoNuevo) {

		ArrayList<OrdenItemAux> listaItemsModificados=new ArrayList<>();

		// Entries from index 2 onward are iditemservidor values; the first two entries are not
		// read here.
		for(int i=2;i<llave.size();i++) {
			
			int idItemServidor=Integer.parseInt(llave.get(i));
			
			int j=0;
			for(;j<listaItemsDelMozo.size();j++) {
				if(listaItemsDelMozo.get(j).getIditemservidor()==idItemServidor) {
					break;
				}					
			}

			// Unknown ids and items already in estadoNuevo are skipped. Each changed item is
			// updated in memory and in the database, and is returned.
			if(j<listaItemsDelMozo.size() && !listaItemsDelMozo.get(j).getEstado().equals(estadoNuevo)) {
				listaItemsDelMozo.get(j).setEstado(estadoNuevo);
				DatabaseHelper.updateEstadoItemAux(estadoNuevo.ordinal(), listaItemsDelMozo.get(j).getIditem());
				listaItemsModificados.add(listaItemsDelMozo.get(j));
			}
		}

		return listaItemsModificados;
	}

	public static ArrayList<Rubro> getRubrosPadres() {
		ArrayList<Rubro> lista=new ArrayList<>();
		for(int i=0;i<Tablas.rubros.size();i++){
			// An idrubropadre of 0 marks a top-level rubro.
			if(Tablas.rubros.get(i).getIdrubropadre()==0){
				lista.add(Tablas.rubros.get(i));
			}
		}
		return lista;
	}

	public static Fraccion busca_fraccion_por_idfraccion(int idfraccion) {
		int i=0;
		Fraccion fraccion=null;

		for(;i<fracciones.size();i++){
			fraccion=fracciones.get(i);
			// fraccion holds the last element examined, so it is returned only when the loop broke
			// on a match.
			if(idfraccion==fraccion.getIdfraccion()) break;
		}

		if(i<fracciones.size()) return fraccion;
		return null;
	}

	public static ArrayList<Comida> busca_comidas_favoritas() {
		ArrayList<Comida> listaFavoritos=new ArrayList<>();

		// Stops once CANTIDAD_FAVORITOS items are found, keeping comidas order.
		for(int i=0;i<Tablas.getComidas().size() && listaFavoritos.size()<Constants.CANTIDAD_FAVORITOS;i++) {
			if(Tablas.getComidas().get(i).isFavorito()) {
				listaFavoritos.add(Tablas.getComidas().get(i));
			}				
		}
		
		return listaFavoritos;
	}

	public static void actualiza_comidas_favoritas_por_ventas(MainActivity mainActivity) {
		ArrayList<Comida> listaFavoritos=new ArrayList<>(Constants.CANTIDAD_FAVORITOS);

		// Marks every comida favorite, sorts comidas with their own ordering, then takes the
		// contadorVentas at index CANTIDAD_FAVORITOS as the threshold.
		for (Comida comida: Tablas.getComidas()) {
			comida.setFavorito(true,mainActivity);
		}

		Collections.sort(Tablas.getComidas());

		int limite=0;
		if(Tablas.getComidas().size()>Constants.CANTIDAD_FAVORITOS){
			// Example: with CANTIDAD_FAVORITOS 3, if sorting leaves counts 9,7,5,5,2, the
			// threshold is 5 and only 9 and 7 stay favorite, because ties with the threshold lose.
			// With CANTIDAD_FAVORITOS or fewer comidas, the threshold is 0.
			limite=Tablas.getComidas().get(Constants.CANTIDAD_FAVORITOS).getContadorVentas();
		}

		for(int i=0;i<Tablas.getComidas().size();i++){
			if(Tablas.getComidas().get(i).getContadorVentas()>limite){
				listaFavoritos.add(Tablas.getComidas().get(i));
			}
			else{
				Tablas.getComidas().get(i).setFavorito(false,mainActivity);
			}
		}

		// Only the kept favorites have their rating written back.
		for (Comida comida: listaFavoritos) {
			DatabaseHelper.updateRating(comida.getRating(),comida.getIdcomida());
		}
	}

	static void carga_lista_mesas() {
		// Rebuilds the dialog's list from an empty one, adding only mesas whose sector is
		// activado.
		DialogGridMesas.setMesas(new ArrayList<Mesa>());
		for(int i=0;i< Tablas.getMesas().size();i++){
			if(Tablas.getMesas().get(i).getSector().isActivado()) {
				DialogGridMesas.getMesas().add((Tablas.getMesas().get(i)));
			}
		}
	}

	static void actualiza_idorden_a_items(ArrayList<OrdenItemAux> listaItemsAux, int idorden) {
		for(OrdenItemAux item: listaItemsAux){				
			item.setIdOrden(idorden);
		}
	}	    

	static void actualiza_iditemservidor_a_items(ArrayList<OrdenItemAux> listaItems, ArrayList<String> llave) {

		// llave holds triples [iditem, iditemservidor, estado ordinal]. A trailing partial triple
		// throws IndexOutOfBoundsException, and an ordinal outside Estado.values() throws
		// ArrayIndexOutOfBoundsException.
		for(int i=0;i<llave.size();i+=3){

			int iditem=Integer.parseInt(llave.get(i));
			int iditemservidor=Integer.parseInt(llave.get(i+1));
			int estado=Integer.parseInt(llave.get(i+2));
			OrdenItemAux itemEnPedido=buscaItemEnPedidoPorId(listaItems,iditem);

			if(itemEnPedido!=null){
				itemEnPedido.setIditemservidor(iditemservidor);
				itemEnPedido.setEstado(Constants.Estado.values()[estado]);
			}
		}		
	}

	private static OrdenItemAux buscaItemEnPedidoPorId(ArrayList<OrdenItemAux> listaItems, int iditem) {
		int i=0;
		for(;i<listaItems.size();i++){
			if(listaItems.get(i).getIditem()==iditem) break;
		}
		if(i<listaItems.size()) return listaItems.get(i);
		return null;
	}

	public static int getNotificacionesSinVer() {
		int resta=0;
		// Null entries are skipped rather than counted.
		for(int i=0;i<Tablas.getNotificaciones().size();i++){
			Notificacion notificacion= Tablas.getNotificaciones().get(i);
			if(notificacion!=null){
				if(!notificacion.isVisto()){
					resta++;
				}
			}
		}
		return resta;
	}

	public static void vistoATodasLasNotificaciones() {
		for(Notificacion notificacion:Tablas.getNotificaciones()){
			// Only entries not yet visto are written to the database.
			if(!notificacion.isVisto()){
				notificacion.setVisto(true);
				DatabaseHelper.updateVistoNotificacion(notificacion.getId(),true);
			}
		}
	}

	static int getUltimoIdItem() {
		// Returns the current shared counter value and advances it by one, so successive calls
		// return consecutive ids.
		int ultimoId=OrdenItemAux.getUltimoid();
		OrdenItemAux.setUltimoid(ultimoId+1);
		return ultimoId;
	}

	static boolean isActualizandoPrecios() {
        return mozoActual!=null && mozoActual.getDnimozo() == 999;
	}

	static ArrayList<String> getFiltros(String textoAFiltrar) {

		ArrayList<String> palabras=new ArrayList<>();

		// Splits on spaces and drops empty pieces caused by repeated spaces; the appended space
		// flushes the last word. Example: "pollo  frito" gives [pollo, frito]. Text with no space,
		// even an empty string, becomes a single filter, and tabs are not separators.
		if(textoAFiltrar.contains(" ")){
			// Si contiene espacios

			textoAFiltrar+=" ";
			String palabraAFiltrar="";

			// genera filtros por cada espacio en blanco
			for(int i=0;i<textoAFiltrar.length();i++){
				if(textoAFiltrar.charAt(i)!=' '){
					palabraAFiltrar+=textoAFiltrar.charAt(i);
				}
				else{
					if(palabraAFiltrar.length()>0) {
						palabras.add(palabraAFiltrar);
						palabraAFiltrar = "";
					}
				}
			}
		}
		else{
			palabras.add(textoAFiltrar);
		}

		return palabras;
	}

	// Aproxima los meses a 30 dias y los anios a 12 meses
	private static long fechaASegundos(long fechaEnFormatoNumerico){
		// Reads the number as decimal digit pairs from the right (ss, mm, HH, then dd, MM), and
		// the remaining digits as the year. Example: 1000130 gives 1*60+30 = 90 seconds plus 1 day
		// (86400), for 86490.
		long totalSegundos=0;
		long HHmmss=fechaEnFormatoNumerico%1000000;
		totalSegundos+=HHmmss%100;
		HHmmss/=100;
		totalSegundos+=HHmmss%100*60;
		HHmmss/=100;
		totalSegundos+=HHmmss%100*3600;

		long d=fechaEnFormatoNumerico/1000000;
		totalSegundos+=d%100*24*3600;
		d/=100;
		totalSegundos+=d%100*30*24*3600;
		d/=100;
		totalSegundos+=d*12*30*24*3600;

		return totalSegundos;
	}

	/**
	 * Output is mm:ss below one hour and hh:mm:ss from one hour on, so exactly 60 seconds prints
	 * "01:00" and exactly 60 minutes prints "01:00:ss". A negative input takes the last branch and
	 * yields "00:0" followed by the negative number.
	 */
	private static String segundosAHHmmss(long totalSegundos){
		String hhmm="";
		if(totalSegundos>=60){
			long ss=totalSegundos%60;

			if(ss>9) hhmm = ":"+ss;
			else hhmm = ":0"+ss;

			long mm=totalSegundos/60;
			// Example: 3725 seconds gives ss 5 and mm 62; 62 minutes splits into hh 1 and mm 2, so
			// the result is "01:02:05".
			if(mm>=60){
				ss=mm%60;

				if(ss>9) hhmm = ":"+ss+hhmm;
				else hhmm = ":0"+ss+hhmm;

				long hh=mm/60;
				if(hh>9) hhmm = hh+hhmm;
				else hhmm = "0"+hh+hhmm;
			}
			else if(mm>9) hhmm = mm+hhmm;
			else hhmm = "0"+mm+hhmm;

		} else if(totalSegundos>9){
			hhmm = "00:"+totalSegundos;
		}else hhmm = "00:0"+totalSegundos;

		return hhmm;
	}

	static int segundosDesdeQueEmpezo(String fechaEnFormatoAAAAmmddHHmmss) {
		// Both stamps use the same approximation, so the difference is wrong by a day when a month
		// boundary that is not 30 days long falls inside the span. The current time is formatted
		// in the device's default time zone, so the stored stamp must be in the same local time.
		long totalSegundosCuello=fechaASegundos(Long.parseLong(fechaEnFormatoAAAAmmddHHmmss));
		String aammddHHmmss =  new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());

		long totalSegundosAhora = fechaASegundos(Long.parseLong(aammddHHmmss));
		long totalSegundosDesdeQueEmpezo=((totalSegundosAhora-totalSegundosCuello));

		return (int)totalSegundosDesdeQueEmpezo;
	}

	public static String tiempoDesdeQueEmpezo(String fechaEnFormatoAAAAmmddHHmmss) {
		// Same difference as segundosDesdeQueEmpezo, returned as text by segundosAHHmmss instead
		// of being cast to int.
		long totalSegundosCuello=fechaASegundos(Long.parseLong(fechaEnFormatoAAAAmmddHHmmss));
		String aammddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());

		long totalSegundosAhora = fechaASegundos(Long.parseLong(aammddHHmmss));
		long totalSegundosDesdeQueEmpezo=(totalSegundosAhora-totalSegundosCuello);

		return segundosAHHmmss(totalSegundosDesdeQueEmpezo);
	}

	/**
	 * Stores a boolean as 1 or 0; the int overload below reads any nonzero value as true.
	 */
	public static int false0true1(boolean b){
		return b ? 1:0;
	}

	public static boolean false0true1(int i){
		return i!=0;
	}

	public static boolean funcionandoSinConexion(int online){
		// Only the value 1 counts; any other value returns false.
		return online==1;
	}

	static boolean listasCargadas() {
		// clientes, reportes and notificacionesDemo are not checked. tablet is read from the
		// field, so getTablet's lazy load is not triggered here.
		return sectores!=null && mesas!=null && comidas!=null && fracciones!=null && tablet!=null && mozos!=null && rubros!=null
				&& itemsAux!=null && ordenesAux!=null && notificaciones!=null;
	}

	static boolean hayNotificacionDePopApp(String notificacionDePopApp) {
		for(int i=0;i<Tablas.getNotificaciones().size();i++){
			// Compares descripcion by exact, case-sensitive equality.
			if(Tablas.getNotificaciones().get(i).getDescripcion().equals(notificacionDePopApp)){
				return true;
			}
		}
		return false;
	}

	static Cliente buscaClientePorId(int idCliente) {
		// Zero is treated as no cliente and returns null without scanning.
		if(idCliente==0) return null;
		for(Cliente cliente: getClientes()){
			if(cliente.getIdCliente()==idCliente) return cliente;
		}
		return null;
	}

	static Cliente actualizaCliente(String nombreCliente, int idCliente) {
		for(Cliente cliente: getClientes()){
			// Gives the first exact-name match the server id and marks it enServidor; returns null
			// when no name matches.
			if(cliente.getNombre().equals(nombreCliente)){
				cliente.setIdCliente(idCliente);
				cliente.setEnServidor(true);
				return cliente;
			}
		}
		return null;
	}

	static int busca_orden_por_idCliente(int idCliente) {
		int i=0;
		// Returns the list index of the first order whose cliente has this id, or -1. Orders with
		// no cliente still advance i, so i stays equal to the index.
		for(OrdenAux orden:Tablas.ordenesAux){
			if(orden.getCliente()!=null){
				if(orden.getCliente().getIdCliente()==idCliente){
					return i;
				}
			}
			i++;
		}
		return -1;
	}

	static Cliente buscaClientePorNombre(String nombreCliente) {
		for(Cliente cliente: getClientes()){
			// Returns the first exact-name match, or null.
			if(cliente.getNombre().equals(nombreCliente)) return cliente;
		}
		return null;
	}
}
