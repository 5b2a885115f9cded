/*
 * Reads the saved temperature scale from private preferences (default "C") and hands it to the
 * application object, loads the banner ad, and wires three buttons: two open other screens of the
 * app and one opens a market search. The lifecycle methods pass pause, resume and destroy on to
 * the banner, and each resume checks that Google Play services are available. The options menu
 * lets the user pick Celsius or Fahrenheit. The choice is written both to the application object
 * and to the preferences, so the next onCreate starts with the same scale.
 */
package com.prisaro.bodytemperature;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class MainActivity extends Activity {

	/**
	 * The banner, set in onCreate and checked in onResume, onPause and onStop.
	 */
	private AdView adView;

	/**
	 * Kept as a field so the choice listener, which is built before the dialog exists, can close
	 * it; it is assigned right after the builder creates it and before the dialog is shown.
	 */
	private AlertDialog TempDialog = null;
	/**
	 * onCreate and onOptionsItemSelected must open the same preferences file, or the chosen scale
	 * would not be read back at startup.
	 */
	private static final String PREF_NAME = "MyPrefFile";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Se non c'è la preferenza Scala la imposto di default a C

		SharedPreferences settings = getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		// The menu only ever stores "C" or "F"; a missing key falls back to "C".
		String scala = settings.getString("Scala", "C");

		((TakeTemperatureApp) getApplication()).setScalaTemp(scala);

		// Set up banner ad

		adView = (AdView) this.findViewById(R.id.adViewmain);

		// The builder has no extras set, so this is a plain request with no targeting.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		// Button per aprire la pagina di registrazione utente

		Button btnRegistra = (Button) findViewById(R.id.button1);

		btnRegistra.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// A failure to open the screen is only logged, so a tap that fails leaves the user
				// on this page.
				try {

					Intent openPageRegistrazione = new Intent(MainActivity.this,
							RegistrazioneUtente.class);
					startActivity(openPageRegistrazione);

				} catch (Exception e) {

					System.out.println(e.getMessage());
					Log.d("Eccezione=", e.getMessage());
				}

			}

		});

		// Button per aprire la pagina utenti

		Button btnUserList = (Button) findViewById(R.id.button2);

		btnUserList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				try {

					Intent openPageListaUtenti = new Intent(MainActivity.this,
							ListaUtenti.class);
					startActivity(openPageListaUtenti);

				} catch (Exception e) {

					System.out.println(e.getMessage());
					Log.d("Eccezione=", e.getMessage());
				}

			}

		});

		// Button per collegarsi alle altre applicazioni sul market

		ImageButton btnlinkapp = (ImageButton) findViewById(R.id.buttonimage_linkAPP);

		btnlinkapp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				try {

					// If nothing on the device handles the market scheme, startActivity throws
					// ActivityNotFoundException, which the catch below logs.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://search?q=exampledev&c=apps"));
					startActivity(i);

				} catch (Exception e) {

					System.out.println(e.getMessage());
					Log.d("Eccezione=", e.getMessage());
				}

			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (adView != null) {
			adView.resume();
		}

		// This request code goes to the error dialog, which uses it when it starts the resolution
		// flow.
		int requestCode = 1;

		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());

		// The check runs on every resume, so the error dialog comes back each time the user
		// returns until services report SUCCESS.
		if (resultCode != ConnectionResult.SUCCESS) {

			// Get the error dialog from Google Play services
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
					this, requestCode);

			dialog.show();

		} // resultCode non è disponibile su device
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (adView != null) {
			adView.destroy();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection

		boolean return_menu = true;

		// Both values are final so the anonymous choice listener below can use the same editor.
		final SharedPreferences settings = getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();

		int selected_scala;

		switch (item.getItemId()) {

		case R.id.Impostascala:

			// Se non c'è la preferenza Scala la imposto di default a 0

			final String scala[] = { "Celsius", "Fahrenheit" };
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(R.string.TitoloScala);

			// The stored letter picks the preselected row: "F" gives index 1 (Fahrenheit), while
			// "C", the default, or any other value gives 0 (Celsius).
			if (settings.getString("Scala", "C").equals("C")) {
				selected_scala = 0;
			} else if (settings.getString("Scala", "C").equals("F")) {
				selected_scala = 1;
			} else {
				selected_scala = 0;
			}

			ab.setSingleChoiceItems(scala, selected_scala,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface d, int choice) {

							// The choice index follows the order of the scala array, so 0 means
							// "C" and 1 means "F"; commit writes the change before the dialog
							// closes.
							switch (choice) {

							case 0:

								((TakeTemperatureApp) getApplication())
										.setScalaTemp("C");

								editor.putString("Scala", "C");

								editor.commit();

								break;

							case 1:

								((TakeTemperatureApp) getApplication())
										.setScalaTemp("F");

								editor.putString("Scala", "F");

								editor.commit();

								break;

							}
							// Dismissing here closes the dialog after a single tap, so no OK
							// button is needed.
							TempDialog.dismiss();
						}
					});
			TempDialog = ab.create();

			TempDialog.show();

			return_menu = true;

			break;

		default:

			// Items not handled here go to Activity, and its result is returned.
			return_menu = super.onOptionsItemSelected(item);

			break;
		}

		return return_menu;
	}

}
