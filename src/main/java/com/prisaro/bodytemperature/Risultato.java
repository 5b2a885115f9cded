/*
 * Turns a temperature computed elsewhere into a coloured reading, then hands control to the user
 * list. onCreate fills the two text views from the Intent extra and the scale held by
 * TakeTemperatureApp. It then picks a colour from the raw Celsius value, and only after that
 * creates and loads the interstitial. The ad listener drives the rest: a loaded ad is shown at
 * once, and both closing it and failing to load end in the same step, which opens ListaUtenti and
 * finishes this activity.
 */
package com.prisaro.bodytemperature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the temperature passed in the "risultato" extra, clamped to 36..40 Celsius, in the scale
 * read from the application object, then opens ListaUtenti once the interstitial ad closes or
 * fails to load.
 */
public class Risultato extends Activity {
    private InterstitialAd mInterstitialAd;
    private static final String tag = "Take Temperature";
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.risultato);

        TextView text_res = (TextView) findViewById(R.id.result);
        TextView text_c = (TextView) findViewById(R.id.EditText1_C);
        String scala = ((TakeTemperatureApp) this.getApplication())
                .getScalaTemp();
        Intent intent = getIntent();
        // Bundle.getDouble yields 0.0 when the key is absent, and such a value falls into the
        // below-36 branch and displays as 36.
        Double risult = intent.getExtras().getDouble("risultato");
        // When the scale string is neither "C" nor "F", no branch sets the texts, so the layout's
        // default text stays.
        if (risult <= 40 && risult >= 36) {
            if (scala.equals("C")) {
                text_res.setText(risult.toString());
                text_c.setText(R.string.temperaturaC);
            } else if (scala.equals("F")) {
                // Math.round returns a long that Double.toString widens back, so 37.2 gives 98.96,
                // then 99, shown as "99.0".
                text_res.setText(Double.toString(Math.round((9.0 * risult)
                        / 5 + 32)));
                text_c.setText(R.string.temperaturaF);
            }
        } else if (risult > 40) {
            if (scala.equals("C")) {
                text_res.setText("40");
                text_c.setText(R.string.temperaturaC);
            } else if (scala.equals("F")) {
                // Clamped upper bound: 9*40/5+32 = 104, shown as "104.0".
                text_res.setText(Double.toString(Math.round((9.0 * 40) / 5
                        + 32)));
                text_c.setText(R.string.temperaturaF);

            }
        } else if (risult < 36) {
            if (scala.equals("C")) {
                text_res.setText("36");
                text_c.setText(R.string.temperaturaC);
            } else if (scala.equals("F")) {
                // Clamped lower bound: 9*36/5+32 = 96.8, rounded to 97, shown as "97.0".
                text_res.setText(Double.toString(Math.round((9.0 * 36) / 5
                        + 32)));
                text_c.setText(R.string.temperaturaF);
            }
        }


        // The colour is chosen from the unclamped Celsius value whatever the display scale, so 42
        // shows "40" (or "104.0") in red and 37.5 shows yellow.
        if (risult <= 37) {
            // stampo la scritta verde
            text_res.setTextColor(Color.GREEN);
            text_c.setTextColor(Color.GREEN);
        } else if (risult > 37 && risult <= 38) {
            // stampo la scritta gialla
            text_res.setTextColor(Color.YELLOW);
            text_c.setTextColor(Color.YELLOW);
        } else if (risult > 38) {
            // stampo la scritta rossa
            text_res.setTextColor(Color.RED);
            text_c.setTextColor(Color.RED);
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AD_UNIT_ID);

        // Create ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();


        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {


            // The ad is shown as soon as it loads; if it fails to load, the flow goes on as if it
            // had closed.
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }


            @Override
            public void onAdClosed() {
                Intent openPageListaUtenti = new Intent(Risultato.this, ListaUtenti.class);

                startActivity(openPageListaUtenti);
                // finish removes this screen from the back stack, so going back from ListaUtenti
                // does not return to the old result.
                finish();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Reusing onAdClosed means a missing ad still moves the user on to ListaUtenti.
                onAdClosed();
            }
        });


        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequestBuilder.build());


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
