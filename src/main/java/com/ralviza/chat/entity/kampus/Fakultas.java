/*
 * ORMLite entity for faculties, looked up by generated id and shown by name through toString.
 */
package com.ralviza.chat.entity.kampus;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per faculty. SplashActivity seeds them in a fixed order and looks them up by the ids
 * 1 to 12 that this order gives.
 */
@DatabaseTable(tableName = "fakultas")
public class Fakultas {

    /**
     * Used by ORMLite when loading rows.
     */
    public Fakultas() {
    }

    /**
     * The id stays null until ORMLite inserts the row and assigns it.
     */
    public Fakultas(String fakultas) {
        this.fakultas = fakultas;
    }

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String fakultas;

    /**
     * The faculty's name.
     */
    public String getFakultas() {
        return fakultas;
    }

    /**
     * The name, so an ArrayAdapter over faculties shows it.
     */
    @Override
    public String toString() {
        return fakultas;
    }
}
