/*
 * SQLite helper that keeps two tables of liked wallpapers: still images by name and category, and
 * live wallpapers by thumbnail name and video name. Each public method opens its own connection
 * and closes it before returning, so no handle is held between calls. Read methods turn each row
 * into a Data_Like_Wallpapers or Data_Like_Live_Wallpapers object with its id as text. The lookup
 * methods answer whether a given name or video is already stored.
 */
package com.zenronix.ultra4kwallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "DBWallpaper";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, and that only
     * creates tables that are missing.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String TABLE_NAME = "Master_Wallpaper", TABLE_NAME_LIVE_WALLPAPER = "Live_Master_Wallpaper";

    private static final String COLUMN_WALLPAPER_ID = "id";
    private static final String COLUMN_WALLPAPER_NAME = "Name";
    private static final String COLUMN_WALLPAPER_CATEGORY = "Category";

    private static final String COLUMN_LIVE_WALLPAPER_ID = "Lw_id";
    private static final String COLUMN_LIVE_WALLPAPER_THUMB_IMAGE_NAME = "Lw_Name";
    private static final String COLUMN_LIVE_WALLPAPER_VIDEO = "Lw_Video";


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement is built in two steps: this part opens the column list with the integer
        // key, and the lines below append the text columns and close it.
        String table_String = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                COLUMN_WALLPAPER_ID + " INTEGER PRIMARY KEY",
                table_String_live_wallpaper = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_LIVE_WALLPAPER + "(" +
                        COLUMN_LIVE_WALLPAPER_ID + " INTEGER PRIMARY KEY";
        // Result: "CREATE TABLE IF NOT EXISTS Master_Wallpaper(id INTEGER PRIMARY KEY,Name
        // TEXT,Category TEXT)".
        table_String = table_String + "," + COLUMN_WALLPAPER_NAME + " TEXT" + "," + COLUMN_WALLPAPER_CATEGORY + " TEXT" + ")";
        table_String_live_wallpaper = table_String_live_wallpaper + "," + COLUMN_LIVE_WALLPAPER_THUMB_IMAGE_NAME + " TEXT"
                + "," + COLUMN_LIVE_WALLPAPER_VIDEO + " TEXT" + ")";
        // IF NOT EXISTS lets onUpgrade rerun this method without failing on tables that already
        // exist.
        db.execSQL(table_String);
        db.execSQL(table_String_live_wallpaper);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing tables keep their rows and columns; only absent tables are created, so changing
        // a column list here does not alter an existing table.
        if (newVersion > oldVersion) {

            onCreate(db);
        }
    }

    /**
     * The id is omitted, so SQLite assigns the next rowid. There is no unique constraint on Name,
     * so the same name inserted twice becomes two rows.
     */
    public void insert_like_data(String wallpaper_name, String wallpaper_category) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_WALLPAPER_NAME, wallpaper_name);
        contentValues.put(COLUMN_WALLPAPER_CATEGORY, wallpaper_category);
        sqLiteDatabase.insert(TABLE_NAME, null, contentValues);
        sqLiteDatabase.close();
    }

    /**
     * The id is auto-assigned in the same way, and a repeated video name also adds another row.
     */
    public void insert_like_live_wallpaper_data(String thumb_image_name, String wallpaper_video) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_LIVE_WALLPAPER_THUMB_IMAGE_NAME, thumb_image_name);
        contentValues.put(COLUMN_LIVE_WALLPAPER_VIDEO, wallpaper_video);
        sqLiteDatabase.insert(TABLE_NAME_LIVE_WALLPAPER, null, contentValues);
        sqLiteDatabase.close();
    }

    /**
     * Returns every row in scan order. On an empty table, moveToFirst fails and isAfterLast is
     * already true, so the loop is skipped and an empty list is returned.
     */
    public ArrayList<Data_Like_Wallpapers> get_data_like_wallpaper() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT  * FROM " + TABLE_NAME, null);
        ArrayList<Data_Like_Wallpapers> like_wallpapers = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Data_Like_Wallpapers like_wallpaper = new Data_Like_Wallpapers();
            // The integer key becomes text through concatenation; for example, 7 becomes "7".
            like_wallpaper.id = cursor.getInt(cursor.getColumnIndex(COLUMN_WALLPAPER_ID)) + "";
            like_wallpaper.wallpaper_name = cursor.getString(cursor.getColumnIndex(COLUMN_WALLPAPER_NAME));
            like_wallpaper.wallpaper_category = cursor.getString(cursor.getColumnIndex(COLUMN_WALLPAPER_CATEGORY));
            like_wallpapers.add(like_wallpaper);
            cursor.moveToNext();
        }
        // The cursor is closed before the database that produced it.
        cursor.close();
        sqLiteDatabase.close();
        return like_wallpapers;
    }

    /**
     * Same scan as get_data_like_wallpaper, over the live-wallpaper table.
     */
    public ArrayList<Data_Like_Live_Wallpapers> get_data_like_live_wallpaper() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT  * FROM " + TABLE_NAME_LIVE_WALLPAPER, null);
        ArrayList<Data_Like_Live_Wallpapers> like_live_wallpapers = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Data_Like_Live_Wallpapers like_live_wallpaper = new Data_Like_Live_Wallpapers();
            like_live_wallpaper.id = cursor.getInt(cursor.getColumnIndex(COLUMN_LIVE_WALLPAPER_ID)) + "";
            like_live_wallpaper.Live_Wallpaper_Thumb_Image_Name = cursor.getString(cursor.getColumnIndex(COLUMN_LIVE_WALLPAPER_THUMB_IMAGE_NAME));
            like_live_wallpaper.Live_Wallpaper_Video_Name = cursor.getString(cursor.getColumnIndex(COLUMN_LIVE_WALLPAPER_VIDEO));
            like_live_wallpapers.add(like_live_wallpaper);
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteDatabase.close();
        return like_live_wallpapers;
    }

    /**
     * The name is passed as a bound argument, not spliced into the SQL. Because String.valueOf
     * turns a null into the text "null", a null name looks up that literal text. The result is
     * true when one or more matching rows exist.
     */
    public boolean is_already_like(String wallpaper_name) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + COLUMN_WALLPAPER_NAME + " from " + TABLE_NAME + " WHERE " +
                COLUMN_WALLPAPER_NAME + "=?", new String[]{String.valueOf(wallpaper_name)});
        boolean found = cursor.getCount() > 0;
        cursor.close();
        sqLiteDatabase.close();
        return found;
    }

    /**
     * The match is on the video column only; two entries that share a thumbnail but have different
     * videos count as separate likes.
     */
    public boolean is_already_like_live_wallpaper(String wallpaper_video) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + COLUMN_LIVE_WALLPAPER_VIDEO + " from " + TABLE_NAME_LIVE_WALLPAPER + " WHERE " +
                COLUMN_LIVE_WALLPAPER_VIDEO + "=?", new String[]{String.valueOf(wallpaper_video)});
        boolean found = cursor.getCount() > 0;
        cursor.close();
        sqLiteDatabase.close();
        return found;
    }

}
