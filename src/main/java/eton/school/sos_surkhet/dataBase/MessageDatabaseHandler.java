/*
 * Caches messages in a local SQLite database named MessageDetails, whose one message table holds
 * an id, the message text, a sender and a time, all stored as text. addMessage inserts a row,
 * getSelectedMessageDetails returns every row whose id equals the given string, deleteRow removes
 * rows by id and deleteAll clears the table. Ids are not unique, so one id can match many rows and
 * deleteRow removes all of them at once.
 */
package eton.school.sos_surkhet.dataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eton.school.sos_surkhet.DTOs.MessageDto;

import java.util.ArrayList;
import java.util.List;

public class MessageDatabaseHandler extends SQLiteOpenHelper {


    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "MessageDetails";
    /**
     * The table and one of its columns share the name message.
     */
    private static final String TABLE_MESSAGE="message";
    private static final String _ID="id";
    private static final String _MESSAGE="message";
    private static final String _SENDER="sender";
    private static final String _TIME="time";



    public MessageDatabaseHandler(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is text, so ids compare as strings: "7" and "07" count as different ids.
        String CREATE_MESSAGE_TABLE = "CREATE TABLE " + TABLE_MESSAGE + " ("
                + _ID + " VARCHAR(50) , "
                + _MESSAGE + " VARCHAR(1000), "
                + _SENDER + " VARCHAR(50), "
                + _TIME + " VARCHAR(1000))" + "; ";
        db.execSQL(CREATE_MESSAGE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Cached messages are dropped and the table is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);

        // Create tables again
        onCreate(db);

    }


    // Adding a message
    public void addMessage(MessageDto messageDto) {

        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues values = new ContentValues();
        // No uniqueness check runs, so adding the same id twice stores two rows.
        values.put(_ID, messageDto.getId());
        values.put(_MESSAGE, messageDto.getMessage());
        values.put(_SENDER,messageDto.getSender());
        values.put(_TIME, messageDto.getTime());

        // Inserting Row
        db.insert(TABLE_MESSAGE, null, values);
        db.close(); // Closing database connection
    }

    public void deleteAll(){
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_MESSAGE, null, null);
        database.close();
    }


    // Getting messages with the given id
    public List<MessageDto> getSelectedMessageDetails(String id) {
        List<MessageDto> messageDtoList = new ArrayList<MessageDto>();
        // The id is bound as a ? parameter rather than pasted into the SQL text.
        String selectQuery = "SELECT * FROM " + TABLE_MESSAGE + " WHERE " + _ID + "=?";

        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf on a null id yields the text "null", which matches only rows whose
        // id is literally "null".
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Columns are read by index in the onCreate order: id, message, sender, time.
                MessageDto messageDto = new MessageDto(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                // Adding message to list
                messageDtoList.add(messageDto);
            } while (cursor.moveToNext());
        }

        // return message list
        db.close();
        return messageDtoList;
    }


    public boolean deleteRow(String id) {
        SQLiteDatabase database = this.getWritableDatabase();
        // A null id returns false without deleting anything.
        if (id == null) {
            return false;
        }
        // delete returns the number of rows removed, so two rows with id "5" give 2 and the method
        // returns true; an unmatched id gives 0 and false.
        return database.delete(TABLE_MESSAGE, _ID + "=?", new String[]{id}) > 0;
    }





}
