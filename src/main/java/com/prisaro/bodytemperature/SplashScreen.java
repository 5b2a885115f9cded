package com.prisaro.bodytemperature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Passes the new user's extras on to the first measurement and closes.
 */
public class SplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent openPrimaRilevazione = new Intent(this, Prima_Rilevazione.class);
		// Copies every extra of the incoming intent, so the new user reaches the first
		// measurement.
		openPrimaRilevazione.putExtras(getIntent());
		startActivity(openPrimaRilevazione);
		finish();
	}
}
