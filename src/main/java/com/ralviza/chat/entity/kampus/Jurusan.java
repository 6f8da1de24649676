/*
 * ORMLite entity for departments: each row stores its name and the id of its faculty, and toString
 * lets list adapters show it directly.
 */
package com.ralviza.chat.entity.kampus;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per department, each belonging to one faculty (column fakultas_id).
 */
@DatabaseTable(tableName = "jurusan")
public class Jurusan {

    /**
     * Used by ORMLite when loading rows.
     */
    public Jurusan() {
    }

    /**
     * The faculty should already have an id, since only that id is written to fakultas_id.
     */
    public Jurusan(String jurusan, Fakultas fakultas) {
        this.jurusan = jurusan;
        this.fakultas = fakultas;
    }

    /**
     * Boxed so a new department has a null id until it is inserted.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String jurusan;

    /**
     * Only the faculty's id is stored; loading a department also loads its Fakultas row.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Fakultas fakultas;

    /**
     * The department's name.
     */
    public String getJurusan() {
        return jurusan;
    }

    /**
     * The name, so an ArrayAdapter over departments shows it.
     */
    @Override
    public String toString() {
        return jurusan;
    }
}
