/*
 * Collects a new user's name, gender and age from the registration form, checks them, and hands
 * the resulting User to SplashScreen as a parcelable extra before this screen finishes. A failed
 * check is thrown as a specific exception and caught in the same method, where its message is
 * shown as a toast. On creation the stored temperature scale is copied into the application
 * object. The options menu lets the user switch between Celsius and Fahrenheit, saving the choice
 * both there and in shared preferences.
 */
package com.prisaro.bodytemperature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RegistrazioneUtente extends Activity {
	/**
	 * Same preferences file name as in Prima_Rilevazione, so both screens read and write one
	 * shared "Scala" value.
	 */
	private static final String PREF_NAME = "MyPrefFile";
	/**
	 * Kept as a field so the choice listener can dismiss the dialog; it is assigned before show(),
	 * so it is set by the time a choice is clicked.
	 */
	private AlertDialog TempDialog = null;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.registrazioneutente);

		// pubblicità
		AdView adView = (AdView) this.findViewById(R.id.adViewRegistra);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// leggo le preferenze della scala temperature
		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		// Utilizzo il metodo getString per popolare il valore scala
		String scala = settings.getString("Scala", "C");
		((TakeTemperatureApp) getApplication()).setScalaTemp(scala);

		Button bottoneregistra = ((Button) findViewById(R.id.buttonregistra));
		bottoneregistra.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickButtonregistra();
			}
		});
	}

	// -------inizializza l'oggetto utente----------------------------
	@SuppressLint("ShowToast")
	private void clickButtonregistra() {
		// Each validation failure throws, so no User is built and no navigation happens until
		// every check passes.
		try {
			EditText nome_user = ((EditText) findViewById(R.id.editTextNome));
			RadioGroup radiog = (RadioGroup) findViewById(R.id.radioGroupgenere);
			EditText etat = ((EditText) findViewById(R.id.editTextEta));

			Resources res = getResources();

			// A gender must be chosen before the name is checked; NO_ID means no radio button is
			// selected.
			if (radiog.getCheckedRadioButtonId() == View.NO_ID)
				throw new EccezioneSex(res.getString(R.string.Check_sex));

			// The checked id is looked up to read the button's label, which becomes the stored
			// gender text.
			RadioButton selectRadio = (RadioButton) findViewById(radiog.getCheckedRadioButtonId());

			// Only an empty name is rejected; a name of spaces passes.
			if (nome_user.getText().toString().length() == 0)
				throw new EccezioneUtente(res.getString(R.string.Check_user));

			// ---------------------------------

			String nome = nome_user.getText().toString();
			String sesso = selectRadio.getText().toString();
			// Timestamp with day, abbreviated month name, four-digit year and 24-hour time, in the
			// default locale.
			String data_registrazione = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(new Date());
			// The average starts at zero; Prima_Rilevazione later stores the measured value
			// through updMediaUser.
			Double media = new Double(0.0);

			// ----controllo eta---------------------
			if (!SqlLiteDB.isInteger(etat.getText().toString()))
				throw new EccezioneEta(res.getString(R.string.Check_age));
			// Age must parse as an integer from 0 to 120.
			if (Integer.parseInt(etat.getText().toString()) > 120 || Integer.parseInt(etat.getText().toString()) < 0
					|| etat.getText() == null) {

				// For example "130" passes the integer check but lands here and shows the 0–120
				// message.
				throw new EccezioneEta(res.getString(R.string.Check_age_0_120));
			}
			int eta = Integer.parseInt(etat.getText().toString());

			// ------------------------------
			new SqlLiteDB(this);
			User obj_user = new User(nome, sesso, data_registrazione, media, eta);
			// ---------------------------------
			Intent openSplash = new Intent(this, SplashScreen.class);
			Bundle b = new Bundle();
			// Key "user" is the one Prima_Rilevazione reads back with getParcelable.
			b.putParcelable("user", obj_user);
			openSplash.putExtras(b);
			startActivity(openSplash);
			// Finishing removes the form, so Back does not return to it after registration.
			finish();

		} catch (EccezioneEta e) {

			Toast toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT);
			toast.show();
		} catch (EccezioneUtente e) {
			Toast toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			Log.d("Eccezione=", e.getMessage());
			// Other failures are matched on SQLite's unique-constraint text for the nome column to
			// show the duplicate-user message; anything else shows its raw message.
			if (e.getLocalizedMessage().contains("column nome is not unique (code 19)")) {
				Toast toast = Toast.makeText(this, R.string.Utenti_doppi, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				Toast toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT);
				toast.show();
			}
		}

	}

	// end methods utenti----------------------------------------------------------------------------------------------------------------------------

	// -------------------fine creazione obj------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	// metodi base del ciclo di vita dell'activity
	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// --------------------setting menu-----------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();

		switch (item.getItemId()) {
		case R.id.Impostascala:

			final String[] items = new String[] { "Celsius", "Fahrenheit" };

			// Creating and Building the Dialog
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(R.string.TitoloScala);
			// default select the first item;

			int selected_scala = 0;
			// Preselects the stored scale; any value other than "F" leaves Celsius checked.
			if (settings.getString("Scala", "C").equals("C"))
				selected_scala = 0;
			else if (settings.getString("Scala", "C").equals("F"))
				selected_scala = 1;

			ab.setSingleChoiceItems(items, selected_scala, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int choice) {
					// The choice index follows the items array: 0 is Celsius, 1 is Fahrenheit.
					// Both the application object and the preferences are updated so the current
					// and later screens agree.
					switch (choice) {
					case 0:

						((TakeTemperatureApp) getApplication()).setScalaTemp("C");
						editor.putString("Scala", "C");
						// commit() writes synchronously, so the value is saved before the dialog
						// closes.
						editor.commit();

						break;

					case 1:

						((TakeTemperatureApp) getApplication()).setScalaTemp("F");
						editor.putString("Scala", "F");
						editor.commit();

						break;

					}
					TempDialog.dismiss();
				}
			});

			TempDialog = ab.create();
			TempDialog.show();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
