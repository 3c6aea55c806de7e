/*
 * Stores calendar events in a local SQLite database named CalendarEvents, which has one events
 * table of seven columns. addEvent and deleteAll each open a writable connection, change the table
 * and close it. getAllEvents reads every row back into EventsDto objects by column index, so it
 * depends on the column order fixed in onCreate. Changing the schema means raising
 * DATABASE_VERSION, and onUpgrade then drops the table along with every stored event.
 */
package eton.school.sos_surkhet.dataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eton.school.sos_surkhet.DTOs.EventsDto;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database is
	 * opened.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "CalendarEvents";
	private static final String TABLE_EVENTS = "events";
	private static final String _YEAR = "year";
	private static final String _MONTH = "month";
	private static final String _DAY = "day";
	private static final String _TITLE = "title";
	private static final String _DETAIL = "detail";
	private static final String _BS = "bs";
	private static final String _TIME = "time";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here sets the indexes that getAllEvents reads: year 0, month 1, day 2,
		// title 3, detail 4, bs 5, time 6.
		String CREATE_EVENTS_TABLE = "CREATE TABLE " + TABLE_EVENTS + " ("
				+ _YEAR + " INTEGER , "
				+  _MONTH + " INTEGER ,"
				+ _DAY + " INTEGER, "
				+ _TITLE + " TEXT, "
				+ _DETAIL + " VARCHAR(255) , "
				+ _BS + " VARCHAR(255) , "
				+ _TIME + " VARCHAR(255))" + "; ";

		db.execSQL(CREATE_EVENTS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// No data is migrated: every stored event is discarded and the table is rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);

		// Create tables again
		onCreate(db);
	}

	// Adding new event
	public void addEvent(EventsDto eventsDto) {
		// On first use this opens the database and runs onCreate to build the table.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(_YEAR, eventsDto.getYear());
		values.put(_MONTH, eventsDto.getMonth()); // Month
		values.put(_DAY, eventsDto.getDay());
		values.put(_TITLE, eventsDto.getTitle());
		values.put(_DETAIL, eventsDto.getDetail());
		values.put(_BS, eventsDto.getBs());
		values.put(_TIME, eventsDto.getTime());

		// Inserting Row
		db.insert(TABLE_EVENTS, null, values);
		db.close(); // Closing database connection
	}


    public void deleteAll(){
        SQLiteDatabase database = this.getWritableDatabase();
        // A null where clause deletes every row but keeps the table.
        database.delete(TABLE_EVENTS, null, null);
        database.close();
    }



	// Getting All Events
	public List<EventsDto> getAllEvents() {
		List<EventsDto> eventsList = new ArrayList<EventsDto>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_EVENTS;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				// Integer columns are read as text and parsed back, so year, month and day must
				// hold numbers; a null there makes Integer.parseInt throw.
				EventsDto events = new EventsDto(
						Integer.parseInt(cursor.getString(0)),
						Integer.parseInt(cursor.getString(1)),
						Integer.parseInt(cursor.getString(2)),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getString(5),
						cursor.getString(6));
				// Adding event to list
				eventsList.add(events);
			} while (cursor.moveToNext());
		}

		// return event list
		db.close();
		// An empty table gives an empty list, not null, and rows come back in storage order
		// because the query has no ORDER BY.
		return eventsList;
	}

}
