/*
 * Stores favourite and recently played stations in SQLite. Two tables share the same station
 * columns, and the recent table adds a last-modified time that orders it. Each method takes the
 * table name, opens the database, runs one statement or query, and closes it again. Rows are read
 * back by position into ItemRadio objects. Adding a row does not check for duplicates, so
 * radioExists is needed to detect one first.
 */
package com.brirenia.christianmusic.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirenia.christianmusic.models.ItemRadio;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this number runs onUpgrade, which drops both tables with their rows and recreates
     * them empty.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "your_radio_app_db";

    public static final String FAVORITES_TABLE_NAME = "tbl_radio_favorite";
    public static final String RECENT_TABLE_NAME = "recent_played_table";

    private static final String KEY_ID = "id";
    private static final String KEY_RADIO_ID = "radio_id";
    private static final String KEY_RADIO_NAME = "radio_name";
    private static final String KEY_RADIO_IMAGE = "radio_image";
    private static final String KEY_RADIO_URL = "radio_url";
    private static final String KEY_RADIO_CATEGORY_NAME = "category_name";
    private static final String KEY_LAST_MODIFIED_TIMESTAMP = "last_modified";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_FAVORITE_TABLE = "CREATE TABLE " + FAVORITES_TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_RADIO_ID + " TEXT,"
                + KEY_RADIO_NAME + " TEXT,"
                + KEY_RADIO_IMAGE + " TEXT,"
                + KEY_RADIO_URL + " TEXT,"
                + KEY_RADIO_CATEGORY_NAME+ " TEXT"
                + ")";
        db.execSQL(CREATE_FAVORITE_TABLE);

        String CREATE_RECENT_TABLE = "CREATE TABLE " + RECENT_TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_RADIO_ID + " TEXT,"
                + KEY_RADIO_NAME + " TEXT,"
                + KEY_RADIO_IMAGE + " TEXT,"
                + KEY_RADIO_URL + " TEXT,"
                + KEY_RADIO_CATEGORY_NAME +" TEXT,"
                + KEY_LAST_MODIFIED_TIMESTAMP +" INTEGER"
                + ")";
        db.execSQL(CREATE_RECENT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + FAVORITES_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + RECENT_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Writes the five station fields. SQLite assigns the id, and last_modified is left null.
     * Inserting the same radio_id twice gives two rows.
     */
    public void addRadio(String TABLE_NAME, ItemRadio radioItems) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_RADIO_ID, radioItems.getRadio_id());
        values.put(KEY_RADIO_NAME, radioItems.getRadio_name());
        values.put(KEY_RADIO_IMAGE, radioItems.getRadio_image());
        values.put(KEY_RADIO_URL, radioItems.getRadio_url());
        values.put(KEY_RADIO_CATEGORY_NAME, radioItems.getCategory_name());

        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public void updateLastModified(String radio_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The value is milliseconds since the epoch, so a larger value is more recent.
        values.put(KEY_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());

        // updating row
        db.update(RECENT_TABLE_NAME, values, KEY_RADIO_ID + "= ? ", new String[]{radio_id});
        db.close();

    }

    public List<ItemRadio> getAllFromTable(String tableName) {
        List<ItemRadio> radioItemsList = new ArrayList<>();

        // Select All Query
        String selectQuery ;
        // tableName is concatenated into the SQL, so only the two table-name constants fit here.
        // Recent stations sort newest first by time, and rows never stamped hold null, which
        // SQLite sorts last in descending order. Favourites sort by id, newest insert first.
        if(tableName.equals(RECENT_TABLE_NAME)){
            selectQuery = "SELECT * FROM " + tableName + " ORDER BY "+KEY_LAST_MODIFIED_TIMESTAMP+" DESC";
        }else{
            selectQuery = "SELECT * FROM " + tableName + " ORDER BY " + KEY_ID + " DESC";
        }

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ItemRadio radioItems = new ItemRadio();
                    // Positions 0 to 5 follow the column order in onCreate, so changing that order
                    // changes what each setter receives. last_modified, at position 6, is not
                    // read.
                    radioItems.setId(Integer.parseInt(cursor.getString(0)));
                    radioItems.setRadio_id(cursor.getString(1));
                    radioItems.setRadio_name(cursor.getString(2));
                    radioItems.setRadio_image(cursor.getString(3));
                    radioItems.setRadio_url(cursor.getString(4));
                    radioItems.setCategory_name(cursor.getString(5));
                    // Adding radioItems to list
                    radioItemsList.add(radioItems);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // return radioItems list
        db.close();
        return radioItemsList;
    }

    public int getAllDataCount(String tableName) {
        // The count is the number of rows in the query's cursor, and 0 for an empty table.
        String countQuery = "SELECT * FROM " + tableName;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        db.close();
        // return count
        return count;
    }

    /**
     * Returns every row with this id. The list is empty if there is none, and holds more than one
     * row when the id was added more than once.
     */
    public List<ItemRadio> getRadio(String tableName, String radio_id) {
        List<ItemRadio> radioItemsList = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + tableName + " WHERE " + KEY_RADIO_ID + " = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(radio_id)});

        // looping through all rows and adding to list
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ItemRadio radioItems = new ItemRadio();
                    radioItems.setId(Integer.parseInt(cursor.getString(0)));
                    radioItems.setRadio_id(cursor.getString(1));
                    radioItems.setRadio_name(cursor.getString(2));
                    radioItems.setRadio_image(cursor.getString(3));
                    radioItems.setRadio_url(cursor.getString(4));
                    radioItems.setCategory_name(cursor.getString(5));
                    // Adding radioItems to list
                    radioItemsList.add(radioItems);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        // return radioItems list
        return radioItemsList;
    }

    public void removeRadio(String TABLE_NAME, String radio_id) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Deletes every row with this radio_id.
        db.delete(TABLE_NAME, KEY_RADIO_ID + "= ?", new String[]{radio_id});
        db.close();
    }


    public Boolean radioExists(String TABLE_NAME, String radio_id) {
        Boolean is_exists = false;

        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_RADIO_ID + " = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(radio_id)});

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        // True when at least one row matches.
        if (count > 0) {
            is_exists = true;
        }

        return is_exists;
    }
}
