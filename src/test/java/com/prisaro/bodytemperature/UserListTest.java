/*
 * Exercises ListaUtenti: listing stored users, confirming a deletion, handling an empty list, and
 * SqlLiteDB's averaging of calibrations. The static helpers here are shared with the other test
 * classes. user and store build and insert test users, and openList reaches the list through
 * MainActivity and forces a layout so rows exist as child views. row finds a row by name, and
 * press clicks a dialog button and then drains the main looper. Helpers write to the application's
 * own database, so their rows appear on the screens.
 */
package com.prisaro.bodytemperature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6 and 12: the user list, deleting a user and adding a calibration. */
@RunWith(RobolectricTestRunner.class)
public class UserListTest {

	private final SqlLiteDB db = new SqlLiteDB(RuntimeEnvironment.getApplication());

	/**
	 * Every test user is female, aged 30, with one fixed date; only the name and the media vary.
	 */
	static User user(String name, double media) {
		return new User(name, "Femmina", "01-gen-2026 10:00:00", media, 30);
	}

	/** Stores a user as the app does; returns the database. */
	static SqlLiteDB store(String name, double media) {
		// A new helper over the same database on each call, so repeated calls add to one user
		// table.
		SqlLiteDB db = new SqlLiteDB(RuntimeEnvironment.getApplication());
		db.addUser(user(name, media));
		return db;
	}

	/**
	 * For queries that return one integer; count(*) always yields one row, even when nothing
	 * matches.
	 */
	private int count(String sql, String name) {
		try (Cursor c = db.getReadableDatabase().rawQuery(sql, new String[] { name })) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	/** Opens the list from the main screen, as the user does, and lays its rows out. */
	static ListaUtenti openList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button2).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		ListaUtenti list = Robolectric.buildActivity(ListaUtenti.class, next).setup().get();
		ListView rows = list.findViewById(R.id.listViewUtenti);
		// Without measure and layout the ListView creates no child rows, and row and getChildCount
		// would find nothing; only rows that fit in 800 pixels become children.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 800);
		return list;
	}

	/** Presses a dialog button; the dialog hands the click on through the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Without idling, the click's handler would not have run yet.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(ListaUtenti list, String name) {
		ListView rows = list.findViewById(R.id.listViewUtenti);
		// Searches only laid-out children, matching the name in EditText1.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((TextView) rows.getChildAt(i).findViewById(R.id.EditText1)).getText().toString().equals(name))
				return rows.getChildAt(i);
		throw new AssertionError("no row for " + name);
	}

	@Test
	public void job5_listShowsEveryStoredUserWithItsButtons() {
		store("Anna", 60);
		store("Bruno", 70);
		ListaUtenti list = openList();
		ListView rows = list.findViewById(R.id.listViewUtenti);
		// Two stored users give two rows.
		assertEquals(2, rows.getChildCount());
		for (String name : new String[] { "Anna", "Bruno" }) {
			View row = row(list, name);
			assertNotNull(row.findViewById(R.id.buttondelete));
			assertNotNull(row.findViewById(R.id.buttoncalibra));
			assertNotNull(row.findViewById(R.id.buttonrileva));
		}
		// A non-empty list shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void emptyListOffersRegistrationOrCloses() {
		ListaUtenti list = openList();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.No_Utenti), shadowOf(dialog).getMessage().toString());
		// Positive opens registration and closes the list; negative closes it without starting
		// anything.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		MeasurementJobsTest.next(list, RegistrazioneUtente.class);
		assertTrue(list.isFinishing());

		list = openList();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(list).getNextStartedActivity());
		assertTrue(list.isFinishing());
	}

	@Test
	public void job6_deleteRemovesTheUserWithItsReadingsAfterConfirmation() {
		store("Anna", 60);
		store("Bruno", 70);
		db.addlettura(new Lettura("Anna", "01-gen-2026 11:00:00", 72));
		db.AddCalibrazione("Anna", 65);
		ListaUtenti list = openList();

		row(list, "Anna").findViewById(R.id.buttondelete).performClick();
		// Cancelling leaves both users stored and the list open.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, db.getAlluser().size());
		assertFalse(list.isFinishing());

		row(list, "Anna").findViewById(R.id.buttondelete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.Cancella), shadowOf(dialog).getMessage().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, db.getAlluser().size());
		assertEquals("Bruno", db.getAlluser().get(0).Get_nome());
		// Deleting a user also removes her readings and calibrations.
		assertEquals(0, count("select count(*) from letture where user = ?", "Anna"));
		assertEquals(0, count("select count(*) from calibrazioni where user = ?", "Anna"));
		assertEquals("Utente cancellato: Anna", ShadowToast.getTextOfLatestToast());

		// After a deletion the list closes and starts an intent that the test builds into a new
		// list. That list is checked through its adapter, since it is not laid out.
		assertTrue(list.isFinishing());
		Intent reload = shadowOf(list).getNextStartedActivity();
		ListaUtenti reloaded = Robolectric.buildActivity(ListaUtenti.class, reload).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = reloaded.findViewById(R.id.listViewUtenti);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Bruno", ((User) rows.getAdapter().getItem(0)).Get_nome());
	}

	@Test
	public void job12_calibrationSetsTheMediaToTheUsersAverage() {
		store("Anna", 60);
		store("Bruno", 70);
		// Anna's media becomes (80 + 91) / 2 = 85.5 and Bruno's becomes 50.0, so the media a user
		// was stored with does not enter the average.
		db.AddCalibrazione("Anna", 80);
		db.AddCalibrazione("Anna", 91);
		db.AddCalibrazione("Bruno", 50);
		assertEquals(2, count("select count(*) from calibrazioni where user = ?", "Anna"));
		for (User user : db.getAlluser())
			assertEquals(user.Get_nome(), user.Get_nome().equals("Anna") ? 85.5 : 50.0, user.Get_media(), 1e-9);
	}
}
