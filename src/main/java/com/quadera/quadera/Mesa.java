/*
 * Holds one table's number, layout coordinates, sector and occupancy. A new table starts free,
 * with ocupadaPor set to "-". The occupancy flag and ocupadaPor have separate setters, so nothing
 * here keeps the two in step.
 */
package com.quadera.quadera;

public class Mesa {
	private int nummesa;
	private int posx;
	private int posy;
	private Sector sector;
	private boolean ocupada;
	private String ocupadaPor;

    public Mesa(int nummesa, int posx, int posy, Sector sector) {
        this.nummesa = nummesa;
        this.posx = posx;
        this.posy = posy;
        this.sector = sector;
        // Occupancy is not taken from the constructor arguments; it is reset here for every new
        // table.
        this.ocupada=false;
        this.ocupadaPor="-";
    }

    public String getOcupadaPor() {
        return ocupadaPor;
    }

    public void setOcupadaPor(String ocupadaPor) {
        this.ocupadaPor = ocupadaPor;
    }

    @Override
    public String toString() {
        // Shows only the number, e.g. table 7 prints as "7".
        return nummesa+"";
    }

    public boolean isOcupada() {
        return ocupada;
    }

    public void setOcupada(boolean ocupada) {
        this.ocupada = ocupada;
    }

    public Sector getSector() {
        return sector;
    }

    public void setSector(Sector sector) {
        this.sector = sector;
    }

    public int getNummesa() {
        return nummesa;
    }

    public void setNummesa(int nummesa) {
        this.nummesa = nummesa;
    }

    public int getPosx() {
        return posx;
    }

    public void setPosx(int posx) {
        this.posx = posx;
    }

    public int getPosy() {
        return posy;
    }

    public void setPosy(int posy) {
        this.posy = posy;
    }
}
