package com.jaldafen.stockmarketpro.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldafen.stockmarketpro.AppConfig;
import com.jaldafen.stockmarketpro.DatabaseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The subscribed user and the ad actions recorded for the monthly reports. Dates are yyyyMMdd ints.
 */
public class AdManagerDatabaseHandler extends DatabaseHandler {

    public static class User {
        public int    USER_ID    = 0;
        public String NAME       = "";
        public String EMAIL      = "";
        public int    STATUS     = 0;
        public int    APP_STATUS = 0;
    }

    /** One action, or in a monthly report one ad source and type with its count and revenue. */
    public static class ADS {
        public String SOURCE;
        public String TYPE;
        public int    COUNT;
        public double REVENUE;
        public int    DATE;
    }

    public AdManagerDatabaseHandler(Context context) {
        super(context);
    }

    /** The stored user, or an empty one (USER_ID 0) when nobody has subscribed. */
    public User getUser() {
        User user = new User();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT user_id, name, email, status, app_status FROM users LIMIT 1", null);
        if (cursor.moveToFirst()) {
            user.USER_ID    = cursor.getInt(0);
            user.NAME       = cursor.getString(1);
            user.EMAIL      = cursor.getString(2);
            user.STATUS     = cursor.getInt(3);
            user.APP_STATUS = cursor.getInt(4);
        }
        cursor.close();
        return user;
    }

    /** Stores the user in place of any earlier one. */
    public void addUser(User user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.USER_ID);
        values.put("name", user.NAME);
        values.put("email", user.EMAIL);
        values.put("status", user.STATUS);
        values.put("app_status", user.APP_STATUS);
        SQLiteDatabase db = getWritableDatabase();
        db.delete("users", null, null);
        db.insert("users", null, values);
    }

    public boolean isSubscribed() {
        return getUser().USER_ID > 0;
    }

    public boolean appStatus() {
        return getUser().APP_STATUS == 1;
    }

    /** Stores one action under today's date. */
    public void saveAction(String advertisingId, String source, String type, double revenue, String country) {
        ContentValues values = new ContentValues();
        values.put("advertising_id", advertisingId);
        values.put("source", source);
        values.put("type", type);
        values.put("revenue", revenue);
        values.put("country", country);
        values.put("date", Integer.valueOf(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())));
        getWritableDatabase().insert("actions", null, values);
    }

    /** Every stored action, newest first, one ADS each. */
    public ArrayList<ADS> getUserReport() {
        return query("SELECT source, type, 1, revenue, date FROM actions ORDER BY date DESC, id DESC");
    }

    /** The user's actions between the two dates, grouped by ad source and type. */
    public ArrayList<ADS> getUserReport(int startDate, int endDate) {
        return report(startDate, endDate, AppConfig.ADVERTISING_ID);
    }

    /** The admin's and the bonus rows: actions recorded under the advertising ids "admin" and "bonus". */
    public ArrayList<ADS> getAdminReport(int startDate, int endDate) {
        return report(startDate, endDate, "admin");
    }

    public ArrayList<ADS> getBonusReport(int startDate, int endDate) {
        return report(startDate, endDate, "bonus");
    }

    public void removeReport(int startDate, int endDate) {
        getWritableDatabase().delete("actions", "date BETWEEN ? AND ?", new String[]{String.valueOf(startDate), String.valueOf(endDate)});
    }

    /** The actions recorded under the advertising id between the two dates, grouped by ad source and type. */
    private ArrayList<ADS> report(int startDate, int endDate, String advertisingId) {
        return query("SELECT source, type, COUNT(*), SUM(revenue), MAX(date) FROM actions WHERE date BETWEEN ? AND ? AND advertising_id = ? GROUP BY source, type",
                String.valueOf(startDate), String.valueOf(endDate), advertisingId);
    }

    private ArrayList<ADS> query(String sql, String... args) {
        ArrayList<ADS> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            ADS ads = new ADS();
            ads.SOURCE  = cursor.getString(0);
            ads.TYPE    = cursor.getString(1);
            ads.COUNT   = cursor.getInt(2);
            ads.REVENUE = cursor.getDouble(3);
            ads.DATE    = cursor.getInt(4);
            list.add(ads);
        }
        cursor.close();
        return list;
    }
}
