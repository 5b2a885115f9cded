/*
 * Stores users, temperature readings and calibrations in a local SQLite database, and turns a raw
 * reading into a body temperature. SQLiteOpenHelper calls onCreate when the database file is first
 * made and onUpgrade when DATABASE_VERSION rises. A trigger keeps user.media equal to the mean of
 * that user's calibrations, so AddCalibrazione changes the value that getRisultato reads. Each
 * write method opens the writable database, runs one operation and closes it again.
 */
package com.prisaro.bodytemperature;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * One helper instance serves all tables; every method opens its own database handle, so there is
 * no shared connection state to set up first.
 */
public class SqlLiteDB extends SQLiteOpenHelper {

	/**
	 * Raising this number makes the framework call onUpgrade, which drops every table, so all
	 * stored users, readings and calibrations are lost.
	 */
	private static final int DATABASE_VERSION = 10;
	private static final String DATABASE_NAME = "DBBodyTemperature";

	// DICHIARARAZIONI TABELLE.
	private static final String TABLE_USER = "user";
	private static final String TABLE_LETTURE = "letture";
	private static final String TABLE_CALIBRAZIONI = "calibrazioni";
	// colonne per la tabella user
	private static final String KEY_NOME = "nome";
	private static final String KEY_SESSO = "sesso";
	private static final String KEY_DATA_REGISTRAZIONE = "data_registrazione";
	private static final String KEY_MEDIA = "media";
	private static final String KEY_ETA = "eta";
	// colonne per la tabella letture
	private static final String KEY_USER = "user";
	private static final String KEY_DATA_LETTURA = "data_lettura";
	private static final String KEY_LETTURA = "lettura";
	// colonne per la tabella calibrazioni
	private static final String KEY_USER_CALIBRAZIONE = "user";
	private static final String KEY_DATA_CALIBRAZIONE = "data_calibrazione";
	private static final String KEY_CALIBRAZIONE = "calibrazione";

	private static final String[] USER_COLUMNS = { KEY_NOME, KEY_DATA_REGISTRAZIONE, KEY_ETA };
	private static final String[] USER_LETTURE = { KEY_USER, KEY_DATA_LETTURA, KEY_LETTURA };
	private static final String[] CALIBRAZIONI = { KEY_USER_CALIBRAZIONE,
			KEY_DATA_CALIBRAZIONE, KEY_CALIBRAZIONE };

	public SqlLiteDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * create db *
	 */
	@Override
	public void onCreate(SQLiteDatabase db) throws SQLException {

		try {
			// The tables are dropped first so this method can also rebuild the schema when
			// onUpgrade calls it on an existing database; any exception is only logged, and the
			// method returns normally.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LETTURE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALIBRAZIONI);
			// Creazione tabella user
			String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + " ( " + KEY_NOME
					+ "  TEXT NOT NULL, " + KEY_SESSO + " TEXT NOT NULL, "
					+ KEY_DATA_REGISTRAZIONE + " TEXT , "
					+ KEY_MEDIA + " REAL NOT NULL, "
					+ KEY_ETA + " INTEGER NOT NULL, PRIMARY KEY (" + KEY_NOME + " ))";
			// nome is the primary key, so a second user with the same name is rejected, and media
			// and eta must not be null.
			db.execSQL(CREATE_USER_TABLE);
			// Creazione tabella letture
			String CREATE_LETTURE_TABLE = "CREATE TABLE " + TABLE_LETTURE + " ( " + KEY_USER
					+ " TEXT NOT NULL, " + KEY_DATA_LETTURA + " TEXT NOT NULL, " + KEY_LETTURA
					+ " REAL) ";
			// letture has no key, so identical readings are all kept.
			db.execSQL(CREATE_LETTURE_TABLE);
			// Creazione tabella calibrazioni
			String CREATE_CALIBRA_TABLE = "CREATE TABLE " + TABLE_CALIBRAZIONI + " ( " + KEY_USER
					+ " TEXT NOT NULL, " + KEY_DATA_CALIBRAZIONE
					+ " TEXT NOT NULL, " + KEY_CALIBRAZIONE
					+ " REAL) ";
			db.execSQL(CREATE_CALIBRA_TABLE);
			// CREAZIONE TRIGGER

			// Trigger di modifica del valore di media
			String CREATE_TRIGGER_CALIBRAZIONI = "CREATE TRIGGER " + "trig_upd_media AFTER INSERT  ON " + TABLE_CALIBRAZIONI + " "
					+ "BEGIN   "
					 + "update user set media = (select avg(" + KEY_CALIBRAZIONE + ") from " + TABLE_CALIBRAZIONI+ " where " + KEY_USER + " = new." + KEY_USER + ")"
					 + "    where " + KEY_NOME + " = new." + KEY_USER + " ;"
					+ "END;";
			// After each calibration insert, the user's media becomes the average of all their
			// calibrations; for example, calibrations 30 and 32 give a media of 31.0.
			db.execSQL(CREATE_TRIGGER_CALIBRAZIONI); 
			
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			Log.d("Eccezione=", e.getMessage());
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This runs for any version change; onCreate then drops the tables again and rebuilds the
		// empty schema.
		try {
			// Drop older table if existed
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER + ";");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LETTURE + ";");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALIBRAZIONI + ";");
			// Create tables again
			onCreate(db);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			Log.d("Eccezione=", e.getMessage());
		}
	}

	/**
	 * metodo che aggiunge l'user *
	 */

	// add an user

	public void addUser(User obj_user) {
		Log.d("add_user", obj_user.toString());

		// insertOrThrow is not caught here, so a duplicate name or a null media reaches the caller
		// and db.close() is skipped.
		SQLiteDatabase db = this.getWritableDatabase();
		// add
		ContentValues values = new ContentValues();
		values.put(KEY_NOME, obj_user.Get_nome());
		values.put(KEY_SESSO, obj_user.Get_sesso());
		values.put(KEY_DATA_REGISTRAZIONE, obj_user.Get_data_registrazione());
		values.put(KEY_MEDIA, obj_user.Get_media());
		values.put(KEY_ETA, obj_user.Get_eta());

		// insert
		db.insertOrThrow(TABLE_USER, null, values);
		// 4. close
		db.close();
	}

	// add an lettura

	public void addlettura(Lettura obj_lettura) {
		// Failures are logged and swallowed, so the caller cannot tell whether the reading was
		// stored.
		try {
			Log.d("add_lettura", obj_lettura.toString());

			SQLiteDatabase db = this.getWritableDatabase();
			// add
			ContentValues values = new ContentValues();
			values.put(KEY_USER, obj_lettura.get_user());
			values.put(KEY_DATA_LETTURA, obj_lettura.get_data_lettura());
			values.put(KEY_LETTURA, obj_lettura.get_lettura());

			// insert
			db.insertOrThrow(TABLE_LETTURE, null, values);
			// 4. close
			db.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			Log.d("Eccezione=", e.getMessage());

		}
	}

	/**
	 * metodo per l'aggiornamento del valore media dell'user *
	 */

	// update media

	public void updMediaUser(String v_user, int v_media) {

		Log.d("updMediaUser", v_user);

		// The integer written here lasts only until the next calibration insert, when the trigger
		// recomputes media from the calibrazioni rows.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_MEDIA, v_media);
		db.update(TABLE_USER, values, "nome=?", new String[] { v_user });

		// close
		db.close();
	}

	/**
	 * metodo che restituisce l'elenco degli user per l'elenco iniziale *
	 */

	// get all users
	public List<User> getAlluser() {
		List<User> users = new LinkedList<User>();
		// build the query
		String query = "SELECT  * FROM " + TABLE_USER;
		// get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		// SELECT * returns columns in CREATE TABLE order (nome, sesso, data_registrazione, media,
		// eta), which the index-based reads below depend on.
		Cursor cursor = db.rawQuery(query, null);

		// loop through Results
		if (cursor.moveToFirst()) {
			do {
				User obj_user = new User();
				obj_user.Set_nome(cursor.getString(0));
				obj_user.Set_sesso(cursor.getString(1));
				obj_user.Set_data_registrazione(cursor.getString(2));
				obj_user.Set_media(cursor.getDouble(3));
				// eta is read as text and then parsed; an INTEGER column gives its digits here.
				obj_user.Set_eta(Integer.parseInt(cursor.getString(4)));
				users.add(obj_user);
			} while (cursor.moveToNext());
		}

		cursor.close();
		Log.d("getAllUsers()", users.toString());

		// return users
		return users;
	}

	// Calcola la temperatura dalla lettura e dalla media di calibrazione dell'user.
	public Double getRisultato(String user, int lettura) {
		String query = "SELECT " + KEY_MEDIA + "  FROM " + TABLE_USER
						+ " where "+KEY_NOME+"=?";

		Double Risultato_finale = 0.0;
		Double Delta = 0.0;
		Double media = 0.0;

		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(query, new String[] { user });

			// If no user has this name, media stays 0.0 and the whole reading counts as offset.
			if (cursor.moveToFirst()) {
				media = Double.parseDouble(cursor.getString(0));

			}
			cursor.close();

			// Delta is three times the gap between reading and calibration mean; for example,
			// lettura 35 and media 31 give Delta 12.
			Delta = (lettura * 3 - media * 3);

			// Above 65 the reading is rejected; the catch below then returns 40.0.
			if (Delta > 65) {
				throw new Exception("Lettura fuori scala");
			}

			// The bands join without jumps: 0.05 per unit up to 10 (0.5), 0.1 per unit to 15
			// (1.0), then 0.05 per unit to 25 (1.5) and to 65 (3.5). A Delta of 12 gives 0.5 + 2 ×
			// 0.1 = 0.7, so the result is 37.2. A negative Delta also falls in the first band; for
			// example, -4 gives 36.3.
			if (Delta <= 10) {
				Delta = Delta * 0.05;
			} else if (Delta > 10 && Delta <= 15) {
				Delta = 0.5 + ((Delta - 10) * 0.1);
			} else if (Delta > 15 && Delta <= 25) {
				Delta = 1.0 + ((Delta - 15) * 0.05);
			} else if (Delta > 25 && Delta <= 65) {
				Delta = 1.5 + ((Delta - 25) * 0.05);
			}

			Risultato_finale = 36.5 + Delta;

		} catch (Exception e) {
			// Any failure, including an out-of-scale reading, returns 40.0, the same as the top of
			// the scale.
			Risultato_finale = 40.0;
			e.printStackTrace();
		}

		// return the result
		return Risultato_finale;
	}

	// Verifica se è un numero idoneo per calcolare il risultato finale.
	public static Boolean isInteger(String s) {

		// True only when Integer.parseInt accepts s: null, empty text, decimals and values beyond
		// the int range give false, while a leading sign is allowed.
		Boolean output = true;
		try {
			Integer.parseInt(s);
		} catch (Exception e) {
			output = false;
		}

		// return the flag
		return output;
	}

	// Eliminazione dell'user con le sue calibrazioni e letture.
	public Boolean DeleteUser(String v_user) {

		Boolean flag = true;

		try {
			Log.d("DeleteUser", v_user);

			// The three deletes run one at a time; the method returns false if any of them throws.
			// A name that matches no rows still returns true.
			SQLiteDatabase db = this.getWritableDatabase();

			// ELIMINAZIONE DELL'USER.
			db.delete(TABLE_USER, "nome=?", new String[] { v_user });
			// ELIMINAZIONE DELLE CALIBRAZIONI.
			db.delete(TABLE_CALIBRAZIONI, "user=?", new String[] { v_user });
			// ELIMINAZIONE DELLE LETTURE.
			db.delete(TABLE_LETTURE, "user=?", new String[] { v_user });
			// close
			db.close();

		} catch (Exception e) {

			System.out.println(e.getMessage());
			Log.d("Eccezione=", e.getMessage());
			flag = false;

		}

		// return the flag
		return flag;
	}

	// Aggiunta di una calibrazione.
	public void AddCalibrazione(String v_user, int v_calibrazione) {

		Log.d("AddCalibrazione", v_user);

		// The timestamp is stored as text, with the month abbreviated in the device's default
		// locale.
		String data_registrazione = new SimpleDateFormat(
				"dd-MMM-yyyy HH:mm:ss").format(new Date());

		ContentValues values = new ContentValues();
		values.put(KEY_USER, v_user);
		values.put(KEY_DATA_CALIBRAZIONE, data_registrazione);
		values.put(KEY_CALIBRAZIONE, v_calibrazione);

		SQLiteDatabase db = this.getWritableDatabase();
		// INSERIMENTO.
		db.insertOrThrow(TABLE_CALIBRAZIONI, null, values);

		// close
		db.close();
	}

}
