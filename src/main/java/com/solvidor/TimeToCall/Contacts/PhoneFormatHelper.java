package com.solvidor.TimeToCall.Contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.telephony.PhoneNumberUtils;

import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.database.DataSource;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.StringUtils;

import java.util.Locale;

/**
 * Brings phone numbers to E.164 for the user's region, so that numbers typed in different ways
 * match ("(555) 123-4567" in the US gives "+15551234567"). Results are kept in the phone_formats
 * table of the shared database once SolvidorMobile has handed it over and opened it.
 */
public class PhoneFormatHelper {

    private static PhoneFormatHelper instance;
    private DataSource dataSource;
    private boolean tableReady;

    private PhoneFormatHelper() {
    }

    public static synchronized PhoneFormatHelper getInstance() {
        if (instance == null) {
            instance = new PhoneFormatHelper();
        }
        return instance;
    }

    public synchronized void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        tableReady = false;
    }

    /**
     * The number in E.164. A number that can't be read for the region keeps its digits and a
     * leading "+"; an empty number gives "".
     */
    public synchronized String toE164(String number) {
        if (StringUtils.isEmpty(number)) {
            return "";
        }
        String region = getRegion();
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            Cursor cursor = db.query("phone_formats", new String[]{"e164"}, "number = ? AND region = ?",
                    new String[]{number, region}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        String e164 = PhoneNumberUtils.formatNumberToE164(number, region);
        if (e164 == null) {
            String digits = PhoneNumberUtils.stripSeparators(number).replaceAll("[^0-9+]", "");
            e164 = digits.startsWith("+") ? "+" + digits.replace("+", "") : digits.replace("+", "");
        }
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("number", number);
            values.put("region", region);
            values.put("e164", e164);
            db.insertWithOnConflict("phone_formats", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        return e164;
    }

    private static String getRegion() {
        String region = AccountManager2.getInstance().getRegion();
        if (StringUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return StringUtils.isEmpty(region) ? "US" : region.toUpperCase(Locale.US);
    }

    /**
     * The shared database when it is open, with the table in place; null otherwise.
     */
    private SQLiteDatabase getDatabase() {
        if (dataSource == null) {
            return null;
        }
        try {
            SQLiteDatabase db = dataSource.getDatabase();
            if (db == null || !db.isOpen()) {
                return null;
            }
            if (!tableReady) {
                db.execSQL("CREATE TABLE IF NOT EXISTS phone_formats (number TEXT NOT NULL, region TEXT NOT NULL, e164 TEXT NOT NULL, PRIMARY KEY (number, region))");
                tableReady = true;
            }
            return db;
        } catch (SQLiteException | IllegalStateException e) {
            Logger.getInstance().logException(LogCategory.CONTACTS, "PhoneFormatHelper.getDatabase", e);
            return null;
        }
    }
}
