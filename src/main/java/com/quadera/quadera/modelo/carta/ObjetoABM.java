package com.quadera.quadera.modelo.carta;

/**
 * Common part of every item of the menu tree (categories, products, groups, ...): its id, name,
 * code and whether it is deleted or available.
 */
public class ObjetoABM {
    private String id;
    private boolean deleted;
    private boolean available;
    private String name;
    private String code;

    /**
     * The empty constructor leaves the strings null and both flags false. There are no setters.
     */
    public ObjetoABM() {
    }

    public ObjetoABM(String id, boolean deleted, boolean available, String name, String code) {
        this.id = id;
        this.deleted = deleted;
        this.available = available;
        this.name = name;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    /**
     * deleted and available are independent flags. An item can be not deleted and still
     * unavailable.
     */
    public boolean isDeleted() {
        return deleted;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getName() {
        return name;
    }
}
