/*
 * Measures a heart-rate-like value with the camera and torch and saves it as a reading for the
 * user received in the "user" extra. The start button opens the camera, starts MyCountDownTimer
 * and a thread that mirrors MyElab's counter on the progress bar. Each preview frame is sampled
 * into ARGB pixels, and calculateColor decides whether a finger covers the lens. The resulting
 * tone goes to MyElab, first to build an average (media) and then to detect the value (beat). A
 * non-zero beat stops the camera, and clickButtonSaveRil stores it through SqlLiteDB and opens
 * Risultato with the computed result. onPause stops a running measurement and onResume restarts it
 * with a simulated click.
 */
package com.prisaro.bodytemperature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Seconda_Rilevazione extends Activity implements
        SurfaceHolder.Callback, Rilevazione {

    /**
     * 120000 ms is a two-minute limit given to MyCountDownTimer, which ticks every 1000 ms.
     */
    private final long TimeOut = 120000;
    private final long interval = 1000;
    private AlertDialog TempDialog = null;
    private static final String tag = "Take Temperature";
    private static final String PREF_NAME = "MyPrefFile";
    /**
     * volatile because the polling thread tests it in its loop condition while the UI thread sets
     * it to null in stop_camera.
     */
    volatile Camera camera;
    final double Blps = 40;
    final double Bhps = 240;
    /**
     * 0 means the acquisition phase is still running; the first non-zero value from
     * MyElab.start_Acquisizione switches later frames to detection. It is reset to 0 after a
     * result and on pause.
     */
    int media = 0;

    /**
     * Sample list that MyElab fills in both phases; it is cleared after a result and on pause so a
     * new measurement starts empty.
     */
    ArrayList<Integer> arr_risultati = new ArrayList<Integer>();
    ArrayList<Integer> pixels = new ArrayList<Integer>();
    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;
    CountDownTimer countDownTimer;
    private ImageView img_dito;
    Button bottonstart;
    EditText edit_ril1;
    ProgressBar progressBar;
    TextView textViewBar;
    /**
     * Written by the polling thread and by stop_camera, and read by the runnable posted to the UI
     * thread.
     */
    private volatile int progressStatus = 0;
    private Handler handler = new Handler();
    private User obj_user;
    /**
     * Set only when onPause interrupts a measurement that has the camera open, so onResume
     * restarts nothing otherwise.
     */
    private boolean in_pausa = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.seconda_rilevazione);
        edit_ril1 = (EditText) findViewById(R.id.EditRil1);

        bottonstart = (Button) findViewById(R.id.buttonStartMis);
        // The scale defaults to "C" and is copied into the application object, where Risultato
        // later reads it.
        SharedPreferences settings = getSharedPreferences(PREF_NAME,
                Activity.MODE_PRIVATE);
        String scala = settings.getString("Scala", "C");
        ((TakeTemperatureApp) this.getApplication()).setScalaTemp(scala);

        Bundle b = getIntent().getExtras();

        try {
            // Without extras, every step below is skipped, including the click listener and the
            // surface callback; only the message is logged.
            if (b == null)

                throw new Exception("user system error");

            // The user's name is shown here and later read back from this same view as the key for
            // saving the reading.
            obj_user = b.getParcelable("user");

            TextView text_user = (TextView) findViewById(R.id.textViewUserRilevazione);
            text_user.setText(obj_user.Get_nome());


            progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            progressBar.setIndeterminate(false);
            textViewBar = (TextView) findViewById(R.id.textViewBar);

            img_dito = (ImageView) findViewById(R.id.Imagedito);
            img_dito.setVisibility(ImageView.VISIBLE);


            AdView adView = (AdView) this.findViewById(R.id.adViewSecondaRilevaz);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);


            // The camera is opened before the timer and the polling thread start, so the thread's
            // camera != null test sees it already set.
            bottonstart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    start_camera();
                    clickButtontimer(bottonstart);
                    bottonstart.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    textViewBar.setVisibility(View.VISIBLE);


                    // Polls MyElab.getContatore() every 200 ms and posts the value to the UI
                    // thread, since views may only be touched from there; the loop ends when the
                    // counter reaches 100 or stop_camera has released the camera.
                    new Thread(new Runnable() {
                        public void run() {
                            while (progressStatus < 100 && camera != null) {
                                progressStatus = MyElab.getContatore();
                                // Update the progress bar
                                handler.post(new Runnable() {
                                    public void run() {

                                        progressBar.setProgress(progressStatus);
                                        textViewBar.setText(String.valueOf(progressStatus) + "%");
                                    }
                                });
                                try {
                                    // Sleep for 200 milliseconds.
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (progressStatus >= 100) {

                                // short pause, so that you can see the 100%
                                try {
                                    Thread.sleep(200);
                                    Thread.currentThread().interrupt();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }).start();

                }
            });


            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        } catch (Exception e1) {
            Log.e("Eccezione=", e1.getMessage());
        }
    }

    /**
     * MyCountDownTimer receives the button and this activity, so it can act on both when the two
     * minutes end.
     */
    private void clickButtontimer(Button v_button) {
        try {

            countDownTimer = new MyCountDownTimer(TimeOut, interval,
                    v_button, this);
            countDownTimer.start();
            v_button.setEnabled(false);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            Log.d("Eccezione=", e.getMessage());

        }
    }

    /**
     * Validates the number in EditRil1. If it is not an integer, the button is re-enabled as
     * "retry" and the EccezioneEta message is toasted. Otherwise a Lettura (name, timestamp,
     * value) is stored, and the value computed by SqlLiteDB.getRisultato goes to Risultato as the
     * "risultato" extra.
     */
    private void clickButtonSaveRil() {


        // chiamata con il messaggio con la temperatura
        try {
            Double risultato = new Double(0.0);
            EditText edit1 = (EditText) findViewById(R.id.EditRil1);

            TextView nome_user = (TextView) findViewById(R.id.textViewUserRilevazione);
            ImageView img_cuore = (ImageView) findViewById(R.id.Imagecuore);

            String nome = nome_user.getText().toString();
            // Day, abbreviated month, year and 24-hour time; the month name follows the device's
            // default locale.
            String data_registrazione = new SimpleDateFormat(
                    "dd-MMM-yyyy HH:mm:ss").format(new Date());

            Resources res = getResources();
            if (!SqlLiteDB.isInteger(edit1.getText().toString())) {
                bottonstart.setEnabled(true);
                bottonstart.setText(R.string.Riprova);
                bottonstart.setTextAppearance(getApplicationContext(), R.style.taketempdark);

                Log.e(tag, "risultato" + edit1.getText().toString());
                throw new EccezioneEta(res.getString(R.string.eccezione_rilevazione) + " 1");
            }
            // Safe to parse here because the isInteger check above threw for any other text.
            int ril1 = Integer.parseInt(edit1.getText().toString());

            img_cuore.setVisibility(ImageView.VISIBLE);

            SqlLiteDB db = new SqlLiteDB(this);
            Lettura obj_lettura = new Lettura(nome, data_registrazione, ril1);
            db.addlettura(obj_lettura);

            // The result is looked up from the user's name and the new value, after the reading
            // has been stored.
            risultato = db.getRisultato(nome, ril1);

            Intent openPageRisultato = new Intent(Seconda_Rilevazione.this, Risultato.class);
            openPageRisultato.putExtra("user", nome);
            openPageRisultato.putExtra("risultato", risultato);

            startActivity(openPageRisultato);
            // finish closes this screen, so back from Risultato does not reopen the measurement.
            finish();

        } catch (EccezioneEta e) {
            Context context = this;
            CharSequence text = e.getMessage();
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();


        } catch (Exception e) {
            Context context = this;
            CharSequence text = e.getMessage();
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Opens the default camera in NV21 preview format with the torch on, so the finger is lit, and
     * with fixed focus. On any failure it logs, releases through stop_camera and returns before
     * installing the frame callback.
     */
    private void start_camera() {
        try {
            int[] range = new int[2];
            camera = Camera.open();
            Camera.Parameters param;
            camera.getParameters().getPreviewFpsRange(range);
            param = camera.getParameters();
            param.setPreviewFormat(ImageFormat.NV21);
            param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            param.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            param.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);

            camera.setParameters(param);


            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(tag, "Eccezione init_camera: " + e);
            stop_camera();
            return;
        }

        // Installed only after the preview has started; stop_camera removes it again before
        // releasing the camera.
        camera.setPreviewCallback(new Camera.PreviewCallback() {

            /**
             * This method will be called once a frame is available.
             */
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Runs once per frame: converts it, scores the colour, updates the button prompt,
                // and feeds MyElab the tone for the current phase.
                try {
                    int tonalita;

                    pixels = convertYUV420_NV21toARGB8888(
                            data,
                            camera.getParameters().getPreviewSize().width,
                            camera.getParameters().getPreviewSize().height);

                    tonalita = calculateColor(pixels, camera.getParameters().getPreviewSize().width,
                            camera.getParameters().getPreviewSize().height, 0);
                    // A tone of 0 means the colour test failed, so the user is asked to place the
                    // finger and the prompt image is shown.
                    if (tonalita <= 0) {//rilevo il dito
                        bottonstart.setText(R.string.Rileva_Dito);
                        bottonstart.setTextColor(Color.RED);
                        bottonstart.setTypeface(null, Typeface.BOLD_ITALIC);
                        img_dito.setVisibility(ImageView.VISIBLE);
                    } else {//dito pronto
                        bottonstart.setText(R.string.Elaborazione);
                        bottonstart.setTextColor(Color.GREEN);
                        bottonstart.setTypeface(null, Typeface.BOLD_ITALIC);
                        img_dito.setVisibility(ImageView.INVISIBLE);
                    }


                    // The same tone value goes to acquisition until it returns a non-zero average,
                    // and afterwards to detection with that average.
                    if (media == 0)//fase di acquisizione per calcolare media
                        media = MyElab.start_Acquisizione(tonalita,
                                arr_risultati);
                    else//fase di ACQUISIZIONE terminato

                        beat = MyElab.start_Rilevazione(tonalita,
                                arr_risultati, media);


                    // A result ends the measurement. The state is reset so a later start begins
                    // fresh, and the timer is cancelled and the camera released before saving and
                    // leaving the screen.
                    if (beat != 0) {//la frequenza cardiaca è stata calcolata
                        edit_ril1.setText(String.valueOf((int) beat));
                        beat = 0;
                        media = 0;

                        arr_risultati.clear();

                        countDownTimer.cancel();
                        stop_camera();
                        bottonstart.setVisibility(View.INVISIBLE);
                        clickButtonSaveRil();
                        ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                        toneG.startTone(ToneGenerator.TONE_PROP_ACK);

                    }

                } catch (Exception e) {
                    // An exception in one frame is only logged; the next frame is still processed.
                    Log.e(tag, e.getMessage());
                }
            }

        });


    }

    /**
     * Sums each channel over all sampled pixels, skipping zero components, and turns the sums into
     * percentages. It returns the average red over the pixels with non-zero red only when red and
     * blue both exceed green by more than 3 points. Example: R=2000, G=500, B=1500 gives 50%,
     * 12.5% and 37.5%, which passes; with 10 red pixels it returns 200.
     */
    private int calculateColor(ArrayList<Integer> mutablebitmap, int width,
                               int height, int offset) {
        int pix = 0;
        int campione_r = 0;
        int campione_g = 0;
        int campione_b = 0;
        int tonalita_r = 0;
        int tonalita_g = 0;
        int tonalita_b = 0;

        double r_perc = 0;
        double g_perc = 0;
        double b_perc = 0;
        boolean ok = false;
        int n_campioni = 0;
        int end = mutablebitmap.size();
        for (; pix < end; ++pix) {

            // Each entry is a packed ARGB int, so the same value is read three times and masked
            // per channel below.
            campione_r = mutablebitmap.get(pix);
            campione_g = mutablebitmap.get(pix);
            campione_b = mutablebitmap.get(pix);

            campione_r = (campione_r & 0x00FF0000) >> 16;
            campione_g = (campione_g & 0x0000FF00) >> 8;
            campione_b = (campione_b & 0x000000FF);


            if (campione_r != 0) {
                tonalita_r += campione_r;
                n_campioni++;
            }
            if (campione_g != 0)
                tonalita_g += campione_g;
            if (campione_b != 0)
                tonalita_b += campione_b;

        }

        // If all three sums are 0, every percentage is NaN and every comparison fails, so 0 is
        // returned. When ok holds, red is above 0, so n_campioni is at least 1 and the division
        // below is defined.
        r_perc = (tonalita_r / (double) (tonalita_r + tonalita_g + tonalita_b)) * 100;
        g_perc = (tonalita_g / (double) (tonalita_r + tonalita_g + tonalita_b)) * 100;
        b_perc = (tonalita_b / (double) (tonalita_r + tonalita_g + tonalita_b)) * 100;
        ok = r_perc > g_perc;
        ok &= b_perc > g_perc;
        ok &= (Math.abs(r_perc - g_perc) > 3);
        ok &= (Math.abs(b_perc - g_perc) > 3);


        if (ok == true)
            return tonalita_r / n_campioni;
        else
            return 0;

    }

    /**
     * Reads Y at yyi, U at frameSize + j and V at frameSize*1.25 + j. Each step adds 2 + 2*width
     * to yyi (two rows down and two columns right) and 1 + width/2 to j. For 640x480 the step is
     * 1282, the bound is 305918, so 239 pixels are produced, and the last V index 384000 + 76398
     * stays below 460800.
     */
    public static ArrayList<Integer> convertYUV420_NV21toARGB8888(byte[] data,
                                                                  int width, int height) {
        ArrayList<Integer> pix = new ArrayList<Integer>();

        final int frameSize = width * height;


        int u_offset = frameSize;
        // For 640x480 this is 307200 * 1.25 = 384000.
        int v_offset = (int) (frameSize * 1.25);
        int j = 0;

        // samples one pixel every two columns and two rows
        for (int yyi = 0; yyi < width * height - width * 2 - 2; yyi = yyi + 2
                + width * 2, j = j + 1 + width / 2) {

            int y = (0xff & data[yyi]);
            int v = (0xff & data[v_offset + j]);
            int u = (0xff & data[u_offset + j]);

            pix.add(convertYUVtoARGB(y, u, v));

        }
        return pix;
    }

    /**
     * r = y + 1.402(v-128), g = y - 0.344(u-128) - 0.714(v-128), b = y + 2(u-128), each clamped
     * to 0..255.
     */
    private static int convertYUVtoARGB(int y, int u, int v) {
        int r, g, b;

        r = y + (int) (1.402f * (v - 128));
        g = y - (int) (0.344f * (u - 128)) - (int) (0.714f * (v - 128));
        b = y + (int) (2.0f * (u - 128));

        // Clamping keeps each channel in a byte: y=200, v=255 gives r = 200 + 178 = 378, stored as
        // 255.
        r = r > 255 ? 255 : r < 0 ? 0 : r;
        g = g > 255 ? 255 : g < 0 ? 0 : g;
        b = b > 255 ? 255 : b < 0 ? 0 : b;
        // Alpha is forced to 0xff and the channels are packed as 0xAARRGGBB, the layout
        // calculateColor masks.
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    @Override
    public void stop_camera() {
        try {
            if (camera != null) {//ho la camera
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;

                textViewBar.setText("0%");
                progressBar.setVisibility(View.INVISIBLE);
                textViewBar.setVisibility(View.INVISIBLE);

                progressStatus = 0;
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage());

        }

    }

    /**
     * The three surface callbacks do nothing; start_camera attaches the preview to surfaceHolder
     * itself when the button is pressed.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    public void surfaceCreated(SurfaceHolder holder) {

    }

    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    /**
     * 0 means no value yet; the first non-zero value from MyElab.start_Rilevazione ends the
     * measurement.
     */
    double beat = 0;

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the start button whenever the screen comes back to the front, and starts
        // again a measurement that onPause stopped.
        bottonstart.setEnabled(true);
        if (in_pausa) {
            in_pausa = false;
            bottonstart.performClick();
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The timer is cancelled before the camera is released and the activity finishes;
        // returning true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (countDownTimer != null)
                countDownTimer.cancel(); //stoppo il timer
            if (camera != null)
                stop_camera(); //chiudo la camera
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // A running measurement stops, so the camera, the torch and the timer are not held
            // while the screen is away; onResume starts it again.
            if (camera != null) {
                countDownTimer.cancel();
                stop_camera();
                // Resets to the acquisition phase so the restart in onResume builds a new average
                // from an empty list.
                media = 0;
                arr_risultati.clear();
                in_pausa = true;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows a single-choice Celsius/Fahrenheit dialog, preselected from the stored scale. A choice
     * is written both to the application object and to the preferences before the dialog closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        SharedPreferences settings = getSharedPreferences(PREF_NAME,
                MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        switch (item.getItemId()) {

            case R.id.Impostascala: {
                int selected_scala = 0;
                final String[] items = new String[]{"Celsius", "Fahrenheit"};
                AlertDialog.Builder ab = new AlertDialog.Builder(this);
                ab.setTitle(R.string.TitoloScala);
                // A stored value other than "C" or "F" leaves the Celsius entry selected.
                if (settings.getString("Scala", "C").equals("C"))
                    selected_scala = 0;
                else if (settings.getString("Scala", "C").equals("F"))
                    selected_scala = 1;

                ab.setSingleChoiceItems(items, selected_scala,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                switch (whichButton) {
                                    case 0: {

                                        ((TakeTemperatureApp) Seconda_Rilevazione.this
                                                .getApplication()).setScalaTemp("C");
                                        editor.putString("Scala", "C");
                                        editor.commit();
                                        break;
                                    }

                                    case 1: {
                                        ((TakeTemperatureApp) Seconda_Rilevazione.this
                                                .getApplication()).setScalaTemp("F");
                                        editor.putString("Scala", "F");
                                        editor.commit();
                                        break;
                                    }
                                }

                                // TempDialog is assigned at create() before show(), so it is set
                                // by the time a choice is clicked.
                                TempDialog.dismiss();

                            }

                        });

                TempDialog = ab.create();
                TempDialog.show();
                return true;

            }

            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
