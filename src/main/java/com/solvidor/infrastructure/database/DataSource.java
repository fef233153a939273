package com.solvidor.infrastructure.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvidor.infrastructure.logging.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's one SQLite database, shared by its stores. Each store hands its tables to addTable,
 * normally before open; a table added later is created at once. A new database version drops
 * and recreates every added table.
 */
public class DataSource extends SQLiteOpenHelper {

    private final Map<String, String> tables = new LinkedHashMap<String, String>();
    private SQLiteDatabase database;

    DataSource(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * createSql is the table's CREATE TABLE statement.
     */
    public synchronized void addTable(String name, String createSql) {
        tables.put(name, createSql);
        if (database != null) {
            database.execSQL(createSql.replaceFirst("(?i)CREATE TABLE (IF NOT EXISTS )?", "CREATE TABLE IF NOT EXISTS "));
        }
    }

    public synchronized void open() {
        if (database == null) {
            database = getWritableDatabase();
            Logger.getInstance().debug("DataSource:open %1$s version %2$s", getDatabaseName(), database.getVersion());
        }
    }

    /**
     * The open database; opens it first when needed.
     */
    public synchronized SQLiteDatabase getDatabase() {
        open();
        return database;
    }

    public synchronized boolean isOpen() {
        return database != null;
    }

    @Override
    public synchronized void close() {
        super.close();
        database = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String createSql : tables.values()) {
            db.execSQL(createSql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.getInstance().info("DataSource:onUpgrade %1$s -> %2$s", oldVersion, newVersion);
        for (String name : tables.keySet()) {
            db.execSQL("DROP TABLE IF EXISTS " + name);
        }
        onCreate(db);
    }
}
