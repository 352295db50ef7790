/*
 * Fetches one chapter's text from one of ten tables, spread over two SQLite files bundled as app
 * assets. Methods one to five use YearOneConnect (bookapptemplate.sqlite, tables 1 to 5); methods
 * six to ten use YearTwoConnect (bookapptemplate2.sqlite, tables 6 to 10). Each call builds a
 * fresh helper and copies the asset on first use. It then checks that the file opens, opens it,
 * and queries the row whose ID matches. It joins the four chapter-part columns into one string and
 * closes the helper before returning.
 */
package com.jess.rccgsodtrial.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public class DataDB {

	/**
	 * Replaced by a new helper on every call to methods one to five, so it never carries an open
	 * handle between calls.
	 */
	YearOneConnect yearOneConnect;
	/**
	 * Replaced by a new helper on every call to methods six to ten.
	 */
	YearTwoConnect yearTwoConnect;
	/**
	 * Each string keeps the last text its own method built and persists across calls on the same
	 * instance.
	 */
	String chapteryearone, chapteryeartwo, chapteryearthree, chapteryearfour, chapteryearfive, chapteryearsix, chapteryearseven, chapteryeareight, chapteryearnine, chapteryearten;

	public String getYearoneDB(Context context, int id) {

		Cursor cursor;
		yearOneConnect = new YearOneConnect(context);

		try {
			// Copies the asset only when checkDataBase cannot open the file. A failed copy comes
			// out of createDataBase as an Error, which this catch of IOException does not stop.
			yearOneConnect.createDataBase();
		} catch (IOException ioe) {

		}

		// Opens the file a second time. If it still cannot be opened, the method returns the text
		// ERROR instead of chapter text.
		if (yearOneConnect.checkDataBase()) {
			yearOneConnect.openDataBase();
			// openDataBase stores its own handle in myDataBase, while the query runs on this
			// separate helper handle; close later releases both.
			SQLiteDatabase db = yearOneConnect.getWritableDatabase();
			// The id is compared as quoted text. For example, id 7 gives WHERE ID = '7' on
			// BOOKAPPTEMPLATETABLE.
			cursor = db.rawQuery("SELECT CHAPTERPARTONE, CHAPTERPARTTWO, CHAPTERPARTTHREE, CHAPTERPARTFOUR FROM BOOKAPPTEMPLATETABLE WHERE ID = '" + id + "'", null);

			// Each row overwrites the field, so the last matching row wins. With no match, the
			// method returns the value from an earlier call, or null if there was none.
			while (cursor.moveToNext()) {
				// A NULL column returns null from getString, and string concatenation turns it
				// into the text null. Parts A, B, C, D give ABCD.
				chapteryearone = cursor.getString(0) + cursor.getString(1) + cursor.getString(2) + cursor.getString(3);
			}
			cursor.close();
			// Closes the stored handle and the helper's own handle together.
			yearOneConnect.close();
			return chapteryearone;
		} else {
			return "ERROR";
		}
	}

	/**
	 * Same steps as getYearoneDB, but reads table 2 with columns suffixed 2 from the first
	 * database file.
	 */
	public String getYeartwoDB(Context context, int id) {

		Cursor cursor;

		yearOneConnect = new YearOneConnect(context);

		try {
			yearOneConnect.createDataBase();
		} catch (IOException ioe) {

		}

		if (yearOneConnect.checkDataBase()) {
			yearOneConnect.openDataBase();
			SQLiteDatabase db = yearOneConnect.getWritableDatabase();
			// Table N in the first file uses column suffix N, with no suffix for table 1.
			cursor = db.rawQuery("SELECT CHAPTERPARTONE2, CHAPTERPARTTWO2, CHAPTERPARTTHREE2, CHAPTERPARTFOUR2 FROM BOOKAPPTEMPLATETABLE2 WHERE ID = '" + id + "'", null);
			while (cursor.moveToNext()) {
				chapteryeartwo = cursor.getString(0) + cursor.getString(1) + cursor.getString(2) + cursor.getString(3);
			}
			cursor.close();
			yearOneConnect.close();
			return chapteryeartwo;
		} else {
			return "ERROR";
		}

	}

	/**
	 * Reads table 3 with suffix 3 from the first file.
	 */
	public String getYearthreeDB(Context context, int id) {
		Cursor cursor;
		yearOneConnect = new YearOneConnect(context);

		try {
			yearOneConnect.createDataBase();
		} catch (IOException ioe) {

		}

		if (yearOneConnect.checkDataBase()) {
			yearOneConnect.openDataBase();
			SQLiteDatabase db = yearOneConnect.getWritableDatabase();
			cursor = db.rawQuery("SELECT CHAPTERPARTONE3, CHAPTERPARTTWO3, CHAPTERPARTTHREE3, CHAPTERPARTFOUR3 FROM BOOKAPPTEMPLATETABLE3 WHERE ID = '" + id + "'", null);

			while (cursor.moveToNext()) {
				chapteryearthree = cursor.getString(0) + cursor.getString(1) + cursor.getString(2) + cursor.getString(3);
			}
			cursor.close();
			yearOneConnect.close();
			return chapteryearthree;

		} else {
			return "ERROR";
		}

	}

	/**
	 * Reads table 4 with suffix 4 from the first file.
	 */
	public String getYearfourDB(Context context, int id) {
		Cursor cursor;
		yearOneConnect = new YearOneConnect(context);

		try {
			yearOneConnect.createDataBase();
		} catch (IOException ioe) {

		}

		if (yearOneConnect.checkDataBase()) {
			yearOneConnect.openDataBase();
			SQLiteDatabase db = yearOneConnect.getWritableDatabase();
			cursor = db.rawQuery("SELECT CHAPTERPARTONE4, CHAPTERPARTTWO4, CHAPTERPARTTHREE4, CHAPTERPARTFOUR4 FROM BOOKAPPTEMPLATETABLE4 WHERE ID = '" + id + "'", null);

			while (cursor.moveToNext()) {
				chapteryearfour = cursor.getString(0) + cursor.getString(1) + cursor.getString(2) + cursor.getString(3);
			}
			cursor.close();
			yearOneConnect.close();
			return chapteryearfour;

		} else {
			return "ERROR";
		}

	}

	/**
	 * Reads table 5 with suffix 5, the last table kept in the first file.
	 */
	public String getYearfiveDB(Context context, int id) {
		Cursor cursor;
		yearOneConnect = new YearOneConnect(context);
		try {
			yearOneConnect.createDataBase();
		} catch (IOException ioe) {

		}

		if (yearOneConnect.checkDataBase()) {
			yearOneConnect.openDataBase();
			SQLiteDatabase db = yearOneConnect.getWritableDatabase();
			cursor = db.rawQuery("SELECT CHAPTERPARTONE5, CHAPTERPARTTWO5, CHAPTERPARTTHREE5, CHAPTERPARTFOUR5 FROM BOOKAPPTEMPLATETABLE5 WHERE ID = '" + id + "'", null);

			while (cursor.moveToNext()) {
				chapteryearfive = cursor.getString(0) + cursor.getString(1) + cursor.getString(2) + cursor.getString(3);
			}
			cursor.close();
			yearOneConnect.close();
			return chapteryearfive;

		} else {
			return "ERROR";
		}

	}

	/**
	 * Switches to the second database file, which holds tables 6 to 10.
	 */
	public String getYearsixDB(Context context, int id) {
		Cursor cursor;
		yearTwoConnect = new YearTwoConnect(context);
		try {
			yearTwoConnect.createDataBase();
		} catch (IOException ioe) {

		}

		if (yearTwoConnect.checkDataBase()) {
			yearTwoConnect.openDataBase();
			SQLiteDatabase db = yearTwoConnect.getWritableDatabase();
			// In the second file, table N uses column suffix N minus 5. Table 6 therefore uses
			// unsuffixed columns, and table 7 uses suffix 2.
			cursor = db.rawQuery("SELECT CHAPTERPARTONE, CHAPTERPARTTWO, CHAPTERPARTTHREE, CHAPTERPARTFOUR FROM BOOKAPPTEMPLATETABLE6 WHERE ID = '" + id + "'", null);

			while (cursor.moveToNext()) {
				chapteryearsix = cursor.getString(0) + cursor.getString(1) + cursor.getString(2) + cursor.getString(3);
			}
			cursor.close();
			yearTwoConnect.close();
			return chapteryearsix;

		} else {
			return "ERROR";
		}

	}

	/**
	 * Reads table 7 with suffix 2 from the second file.
	 */
	public String getYearsevenDB(Context context, int id) {
		Cursor cursor;
		yearTwoConnect = new YearTwoConnect(context);
		try {
			yearTwoConnect.createDataBase();
		} catch (IOException ioe) {

		}

		if (yearTwoConnect.checkDataBase()) {
			yearTwoConnect.openDataBase();
			SQLiteDatabase db = yearTwoConnect.getWritableDatabase();
			cursor = db.rawQuery("SELECT CHAPTERPARTONE2, CHAPTERPARTTWO2, CHAPTERPARTTHREE2, CHAPTERPARTFOUR2 FROM BOOKAPPTEMPLATETABLE7 WHERE ID = '" + id + "'", null);

			while (cursor.moveToNext()) {
				chapteryearseven = cursor.getString(0) + cursor.getString(1) + cursor.getString(2) + cursor.getString(3);
			}
			cursor.close();
			yearTwoConnect.close();
			return chapteryearseven;

		} else {
			return "ERROR";
		}

	}

	/**
	 * Reads table 8 with suffix 3 from the second file.
	 */
	public String getYeareightDB(Context context, int id) {
		Cursor cursor;
		yearTwoConnect = new YearTwoConnect(context);
		try {
			yearTwoConnect.createDataBase();
		} catch (IOException ioe) {

		}

		if (yearTwoConnect.checkDataBase()) {
			yearTwoConnect.openDataBase();
			SQLiteDatabase db = yearTwoConnect.getWritableDatabase();
			cursor = db.rawQuery("SELECT CHAPTERPARTONE3, CHAPTERPARTTWO3, CHAPTERPARTTHREE3, CHAPTERPARTFOUR3 FROM BOOKAPPTEMPLATETABLE8 WHERE ID = '" + id + "'", null);

			while (cursor.moveToNext()) {
				chapteryeareight = cursor.getString(0) + cursor.getString(1) + cursor.getString(2) + cursor.getString(3);
			}
			cursor.close();
			yearTwoConnect.close();
			return chapteryeareight;

		} else {
			return "ERROR";
		}

	}

	/**
	 * Reads table 9 with suffix 4 from the second file.
	 */
	public String getYearnineDB(Context context, int id) {
		Cursor cursor;
		yearTwoConnect = new YearTwoConnect(context);
		try {
			yearTwoConnect.createDataBase();
		} catch (IOException ioe) {

		}

		if (yearTwoConnect.checkDataBase()) {
			yearTwoConnect.openDataBase();
			SQLiteDatabase db = yearTwoConnect.getWritableDatabase();
			cursor = db.rawQuery("SELECT CHAPTERPARTONE4, CHAPTERPARTTWO4, CHAPTERPARTTHREE4, CHAPTERPARTFOUR4 FROM BOOKAPPTEMPLATETABLE9 WHERE ID = '" + id + "'", null);

			while (cursor.moveToNext()) {
				chapteryearnine = cursor.getString(0) + cursor.getString(1) + cursor.getString(2) + cursor.getString(3);
			}
			cursor.close();
			yearTwoConnect.close();
			return chapteryearnine;

		} else {
			return "ERROR";
		}

	}

	/**
	 * Reads table 10 with suffix 5 from the second file. Its copy check, query and close follow
	 * the same order as getYearsixDB.
	 */
	public String getYeartenDB(Context context, int id) {
		Cursor cursor;
		yearTwoConnect = new YearTwoConnect(context);
		try {
			yearTwoConnect.createDataBase();
		} catch (IOException ioe) {

		}

		if (yearTwoConnect.checkDataBase()) {
			yearTwoConnect.openDataBase();
			SQLiteDatabase db = yearTwoConnect.getWritableDatabase();
			cursor = db.rawQuery("SELECT CHAPTERPARTONE5, CHAPTERPARTTWO5, CHAPTERPARTTHREE5, CHAPTERPARTFOUR5 FROM BOOKAPPTEMPLATETABLE10 WHERE ID = '" + id + "'", null);

			while (cursor.moveToNext()) {
				chapteryearten = cursor.getString(0) + cursor.getString(1) + cursor.getString(2) + cursor.getString(3);
			}
			cursor.close();
			yearTwoConnect.close();
			return chapteryearten;

		} else {
			return "ERROR";
		}
	}
}
