package com.jess.rccgsodtrial.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the prebuilt bookapptemplate.sqlite database, copied once from the app's assets, which
 * holds the tables for years one to five.
 */
public class YearOneConnect extends SQLiteOpenHelper {
    // La carpeta por defecto donde busca cualquier aplicacion las basses de
	// datos es /data/data/paquete_de_tu_app/databases/
	public static final String DB_PATH = "/data/data/com.jess.rccgsodtrial/databases/";
	public static final String DB_NAME = "bookapptemplate.sqlite";
	public SQLiteDatabase myDataBase;
	public Context myContext = null;
	// Variables
	public static final String BOOKAPPTEMPLATETABLE = "bookapptemplatetable";
	public static final String BOOKAPPTEMPLATETABLE2 = "bookapptemplatetable2";
	public static final String BOOKAPPTEMPLATETABLE3 = "bookapptemplatetable3";
	public static final String BOOKAPPTEMPLATETABLE4 = "bookapptemplatetable4";
	public static final String BOOKAPPTEMPLATETABLE5 = "bookapptemplatetable5";

	/**
	 * The name constants below are for reference only, because the queries in DataDB spell out the
	 * table and column names themselves.
	 */
	public static final String ID = "id";
	public static final String CHAPTERPARTONE = "chapterpartone";
	public static final String CHAPTERPARTTWO = "chapterparttwo";
	public static final String CHAPTERPARTTHREE = "chapterpartthree";
	public static final String CHAPTERPARTFOUR = "chapterpartfour";
	
	public static final String CHAPTERPARTONE2 = "chapterpartone2";
	public static final String CHAPTERPARTTWO2 = "chapterparttwo2";
	public static final String CHAPTERPARTTHREE2 = "chapterpartthree2";
	public static final String CHAPTERPARTFOUR2 = "chapterpartfour2";
	
	public static final String CHAPTERPARTONE3 = "chapterpartone3";
	public static final String CHAPTERPARTTWO3 = "chapterparttwo3";
	public static final String CHAPTERPARTTHREE3 = "chapterpartthree3";
	public static final String CHAPTERPARTFOUR3 = "chapterpartfour3";
	
	public static final String CHAPTERPARTONE4 = "chapterpartone4";
	public static final String CHAPTERPARTTWO4 = "chapterparttwo4";
	public static final String CHAPTERPARTTHREE4 = "chapterpartthree4";
	public static final String CHAPTERPARTFOUR4 = "chapterpartfour4";
		
	public static final String CHAPTERPARTONE5 = "chapterpartone5";
	public static final String CHAPTERPARTTWO5 = "chapterparttwo5";
	public static final String CHAPTERPARTTHREE5 = "chapterpartthree5";
	public static final String CHAPTERPARTFOUR5 = "chapterpartfour5";


	@SuppressLint("NewApi")
	public YearOneConnect(Context context) {
		// Version 1 with empty onCreate and onUpgrade means a newer asset file is never copied
		// over an existing one.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}

	/**
	 * Makes sure the database file exists, copying it from assets when it cannot yet be opened.
	 */
	public void createDataBase() throws IOException {
		// Si la base de datos no existe, copiarla desde assets
		boolean mDataBaseExist = checkDataBase();
		if (!mDataBaseExist) {
			// Opening through the helper first creates the databases folder and an empty file,
			// which the copy then overwrites once the helper's handle is closed again.
			this.getReadableDatabase();
			this.close();
			try {

				copyDataBase();
			} catch (IOException mIOException) {
				// A failed copy becomes an Error, not an IOException, so the catch in DataDB does
				// not stop it.
				myContext.getDatabasePath(DB_NAME).delete();
				throw new Error("Error al copiar la base de datos");
			}
		}
	}

	public void copyDataBase() throws IOException {
		// Abre tu BD como entrada
		InputStream mInput = myContext.getAssets().open(DB_NAME);
		// Ruta a la base de datos vacia recien creada
		String outFileName = myContext.getDatabasePath(DB_NAME).getPath();
		// Abre la bd vacia como salida
		OutputStream mOutput = new FileOutputStream(outFileName);
		// Transferir bytes de entrada a salida
		byte[] mBuffer = new byte[1024];
		int mLength;
		// The loop stops when read returns -1 at end of stream. If a write fails, the streams
		// are still closed and createDataBase deletes the partly copied file.
		try {
			while ((mLength = mInput.read(mBuffer)) > 0) {
				mOutput.write(mBuffer, 0, mLength);
			}
			mOutput.flush();
		} finally {
			// Cerrar archivos
			mOutput.close();
			mInput.close();
		}
	}

	/**
	 * Uses "opens read-write without an SQLiteException" as the test that the file exists; any
	 * other exception propagates to the caller.
	 */
	public boolean checkDataBase() {

		SQLiteDatabase checkDB = null;
		try {
			String myPath = myContext.getDatabasePath(DB_NAME).getPath();
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			// la base de datos aun no existe
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	public void openDataBase() throws SQLException {
		// Abrir Base de Datos
		String myPath = myContext.getDatabasePath(DB_NAME).getPath();
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	/**
	 * Closes the handle from openDataBase as well as the helper's own, because DataDB uses both.
	 */
	@Override
	public synchronized void close() {
		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	public void ejecutar() {
 

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
