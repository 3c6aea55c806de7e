/*
 * Keeps stored login details in a local SQLite database named LoginDetails, with one row per
 * LoginDto: a name, an id, class, section and session ids, and a section code. addLogin appends a
 * row, deleteAll empties the table and getAllUserDetails returns every row, and each call opens
 * and closes its own writable connection. Nothing stops duplicate rows, so the row count is
 * whatever the addLogin calls left behind. Assignment uses that count to decide whether to show a
 * child chooser.
 */
package eton.school.sos_surkhet.dataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eton.school.sos_surkhet.DTOs.LoginDto;

import java.util.ArrayList;
import java.util.List;

public class LoginDataBaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this version triggers onUpgrade, which drops the login table and all its rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "LoginDetails";
    private static final String TABLE_LOGIN="login";
    private static final String _NAME="name";
    private static final String _ID="id";
    private static final String _CLASSID="classId";
    private static final String _SECTIONID="sectionId";
    private static final String _SESSIONID="sessionId";
    private static final String _SECTIONCODE="sectionCode";




    public LoginDataBaseHandler(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here (name, id, classId, sectionId, sessionId, sectionCode) is the
        // order getAllUserDetails reads by index 0 to 5.
        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_LOGIN + " ("
                + _NAME + " VARCHAR(255) , "
                + _ID + " INTEGER, "
                + _CLASSID + " INTEGER, "
                + _SECTIONID + " INTEGER , "
                + _SESSIONID + " INTEGER , "
                + _SECTIONCODE + " VARCHAR(255))"
                + "; ";
        db.execSQL(CREATE_USER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Stored logins are not carried over; the table comes back empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);

        // Create tables again
        onCreate(db);

    }


    // Adding a user's login details
    public void addLogin(LoginDto loginDto) {

        // The first call creates the database file and runs onCreate.
        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues values = new ContentValues();
        values.put(_NAME, loginDto.getName());
        values.put(_ID, loginDto.getId());
        values.put(_CLASSID, loginDto.getClassId());
        values.put(_SECTIONID,loginDto.getSectionId());
        values.put(_SESSIONID, loginDto.getSessionId());
        values.put(_SECTIONCODE, loginDto.getSectionCode());

        // Inserting Row
        db.insert(TABLE_LOGIN, null, values);
        db.close(); // Closing database connection
    }

    public void deleteAll(){
        SQLiteDatabase database = this.getWritableDatabase();
        // A null where clause removes every login row but keeps the table.
        database.delete(TABLE_LOGIN, null, null);
        database.close();
    }


    // Getting all user details
    public List<LoginDto> getAllUserDetails() {
        List<LoginDto> loginDtoList = new ArrayList<LoginDto>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_LOGIN;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Indexes 1 to 4 are INTEGER columns read as strings and parsed, so each must hold
                // a number; a null there makes Integer.parseInt throw, while name and section code
                // may be null.
                LoginDto loginDto = new LoginDto(
                        cursor.getString(0),
                        Integer.parseInt(cursor.getString(1)),
                        Integer.parseInt(cursor.getString(2)),
                        Integer.parseInt(cursor.getString(3)),
                        Integer.parseInt(cursor.getString(4)),
                        cursor.getString(5));
                // Adding user to list
               loginDtoList.add(loginDto);
            } while (cursor.moveToNext());
        }

        // return user list
        db.close();
        // Rows come back in storage order with no ORDER BY, so the first-added login is usually
        // entry 0. An empty table gives an empty list.
        return loginDtoList;
    }

}
