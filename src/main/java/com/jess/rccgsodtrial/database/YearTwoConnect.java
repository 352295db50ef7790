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
 * Same copy-from-assets helper as YearOneConnect, but for bookapptemplate2.sqlite, which holds the
 * tables for years six to ten.
 */
public class YearTwoConnect extends SQLiteOpenHelper {
	// La carpeta por defecto donde busca cualquier aplicacion las basses de
	// datos es /data/data/paquete_de_tu_app/databases/
	public static final String DB_PATH = "/data/data/com.jess.rccgsodtrial/databases/";
	public static final String DB_NAME = "bookapptemplate2.sqlite";

	public SQLiteDatabase myDataBase;
	public Context myContext = null;
	// Variables
	public static final String BOOKAPPTEMPLATETABLE6 = "bookapptemplatetable6";
	public static final String BOOKAPPTEMPLATETABLE7 = "bookapptemplatetable7";
	public static final String BOOKAPPTEMPLATETABLE8 = "bookapptemplatetable8";
	public static final String BOOKAPPTEMPLATETABLE9 = "bookapptemplatetable9";
	public static final String BOOKAPPTEMPLATETABLE10 = "bookapptemplatetable10";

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
	public YearTwoConnect(Context context) {
		// Version 1 with empty onCreate and onUpgrade means an existing copy is never replaced,
		// even when the bundled asset changes.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}

	/**
	 * Crear una base de datos vacia en el sistemay la reescribimos copiendo
	 * nuestra base de datos de aplicacion existente
	 */
	public void createDataBase() throws IOException {
		// Si la base de datos no existe, copiarla desde assets
		boolean mDataBaseExist = checkDataBase();
		if (!mDataBaseExist) {
			// Opening through the helper first creates the databases folder and an empty file for
			// the copy to write over. The helper's handle is closed again so the copy does not
			// write under it.
			this.getReadableDatabase();
			this.close();
			try {

				copyDataBase();
			} catch (IOException mIOException) {
				// Converted to an Error, so it is not caught by DataDB's IOException handler and
				// goes on up the stack.
				myContext.getDatabasePath(DB_NAME).delete();
				throw new Error("Error al copiar la base de datos");
			}
		}
	}

	/**
	 * Copia los bytes de la base de datos existente en la carpeta de la app
	 * */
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
		// read returns -1 at the end of the stream. The streams are closed even if a read or write
		// fails; createDataBase then deletes the partial file.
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
	 * Verificando si la base de datos existe para evitar volver a copiar los
	 * datos
	 * 
	 * @return true o false
	 */
	public boolean checkDataBase() {

		SQLiteDatabase checkDB = null;
		try {
			String myPath = myContext.getDatabasePath(DB_NAME).getPath();
			// Any failure to open, including a corrupt or half-copied file, is reported as "does
			// not exist" and starts a fresh copy.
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

	/**
	 * Abre la base de datos
	 */
	public void openDataBase() throws SQLException {
		// Abrir Base de Datos
		String myPath = myContext.getDatabasePath(DB_NAME).getPath();
		// Sets the handle that close() releases; calling this twice without close() leaves the
		// first handle open.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	/**
	 * Releases the handle from openDataBase and also the one opened by getWritableDatabase or
	 * getReadableDatabase.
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
