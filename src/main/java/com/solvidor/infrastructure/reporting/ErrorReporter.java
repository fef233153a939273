package com.solvidor.infrastructure.reporting;

import android.content.ContentValues;

import com.solvidor.infrastructure.database.DataSource;
import com.solvidor.infrastructure.logging.Logger;

/**
 * Records serious errors in the error_reports table, with the time and the place they came from.
 */
public class ErrorReporter {

    private static final ErrorReporter instance = new ErrorReporter();

    private DataSource dataSource;

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        dataSource.addTable("error_reports",
                "CREATE TABLE error_reports (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, source TEXT NOT NULL)");
    }

    /**
     * Logs the report; it is stored too once the database is known.
     */
    public void report(String source) {
        Logger.getInstance().error("ErrorReporter: %1$s", source);
        if (dataSource != null) {
            ContentValues values = new ContentValues();
            values.put("time", System.currentTimeMillis());
            values.put("source", source);
            dataSource.getDatabase().insert("error_reports", null, values);
        }
    }
}
