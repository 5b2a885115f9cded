package com.prisaro.bodytemperature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class Prima_Rilevazione extends Activity implements SurfaceHolder.Callback, Rilevazione {
	volatile Camera camera;
	private static final String tag = "Take Temperature";
	// .................countdowntimer
	private final long TimeOut = 120000;
	private final long interval = 1 * 1000;
	CountDownTimer countDownTimer;
	TextView textuser;
	private AlertDialog TempDialog = null;
	private static final String PREF_NAME = "MyPrefFile";

	// ........................surfaceview
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;

	Button bottonstart;
	EditText edit_ril1;
	ProgressBar progressBar;
	/**
	 * Bounds, in beats per minute going by the names, not referenced in this file.
	 */
	final double Blps = 40, Bhps = 240;
	int media = 0;
	ArrayList<Integer> arr_risultati = new ArrayList<Integer>();
	ArrayList<Integer> pixels = new ArrayList<Integer>();
	private volatile int progressStatus = 0;
	private Handler handler = new Handler();
	TextView textViewBar;
	double beat = 0;
	private User obj_user;
	private ImageView img_dito;
	private InterstitialAd mInterstitialAd;
	private boolean in_pausa = false;

	// Admob
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// schermo sempre acceso
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle b = getIntent().getExtras();

		try {
			if (b == null)
				throw new Exception("user system error");
			obj_user = b.getParcelable("user");
			setContentView(R.layout.prima_rilevazione);

			textuser = (TextView) findViewById(R.id.textViewUserRilevazione);
			edit_ril1 = ((EditText) findViewById(R.id.EditRil1));
			bottonstart = (Button) findViewById(R.id.buttonStartCalib);
			textuser.setText(obj_user.Get_nome());
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			progressBar.setIndeterminate(false);
			textViewBar = (TextView) findViewById(R.id.textViewBar);
			img_dito = (ImageView) findViewById(R.id.Imagedito);
			img_dito.setVisibility(View.VISIBLE);

			// leggo le preferenze della scala temperature
			SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

			// pubblicità
			AdView adView = (AdView) this.findViewById(R.id.adViewPrimaRilevaz);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			// Utilizzo il metodo getString per popolare il valore scala
			String scala = settings.getString("Scala", "C");
			((TakeTemperatureApp) getApplication()).setScalaTemp(scala);

			bottonstart.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					start_camera();
					clickButtontimer(bottonstart);
					bottonstart.setEnabled(false);
					progressBar.setVisibility(View.VISIBLE);
					textViewBar.setVisibility(View.VISIBLE);
					// Start lengthy operation in a background thread
					new Thread(new Runnable() {
						public void run() {
							// Polls the shared counter every 200 ms and posts the value to the UI
							// thread through handler, since views may only be touched there; it ends
							// once stop_camera has released the camera.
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
									// Just to display the progress slowly
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// funzione di verifica
							if (progressStatus >= 100) {
								try {
									// Sleep for 200 milliseconds.
									// Just to display the progress slowly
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

			// /....applicazione dell'oggetto
			surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

			// ---------------surface view
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

	}

	// ...........................................timer
	private void clickButtontimer(Button button) {
		try {
			countDownTimer = new MyCountDownTimer(TimeOut, interval, button, this);
			countDownTimer.start();
			button.setEnabled(false);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	// ...................fine timer

	// --------------------salvataggio bpm-------------------------------------------------------------------------
	@SuppressLint("ShowToast")
	private void clickButtonSaveRil() {
		try {
			SqlLiteDB db;
			EditText edit1 = ((EditText) findViewById(R.id.EditRil1));
			TextView nome_user = ((TextView) findViewById(R.id.textViewUserRilevazione));
			ImageView img_cuore = (ImageView) findViewById(R.id.Imagecuore);
			String nome = nome_user.getText().toString();
			Resources res = getResources();

			// Non-numeric input re-enables the button as a retry before throwing, so the user can
			// measure again.
			if (!SqlLiteDB.isInteger(edit1.getText().toString())) {
				bottonstart.setEnabled(true);
				bottonstart.setText(R.string.Riprova);
				bottonstart.setTextAppearance(getApplicationContext(), R.style.taketempdark);
				throw new EccezioneEta(res.getString(R.string.eccezione_rilevazione) + " 1");
			}
			int ril1 = Integer.parseInt(edit1.getText().toString());

			img_cuore.setVisibility(View.VISIBLE);

			db = new SqlLiteDB(this);

			// A user already calibrated (flag 1) only has the average updated; otherwise the user
			// is inserted first.
			if (obj_user.Get_Calibra() == 1) {

				db.updMediaUser(nome, ril1);
			} else {
				db.addUser(obj_user);
				db.updMediaUser(nome, ril1);
			}

			db.close();
			Toast toast = Toast.makeText(this, R.string.OK_Utente, Toast.LENGTH_SHORT);
			toast.show();

			// Create the interstitial.
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(AD_UNIT_ID);

			// Create ad request.
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			// Load ads into Interstitial Ads
			mInterstitialAd.loadAd(adRequestBuilder.build());
			// After the interstitial closes, or fails to load, the flow moves to the user list and
			// this activity finishes.
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mInterstitialAd.show();
				}

				@Override
				public void onAdClosed() {
					Intent openPageListaUtenti = new Intent(Prima_Rilevazione.this, ListaUtenti.class);
					startActivity(openPageListaUtenti);
					finish();

				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					onAdClosed();
				}

			});

		} catch (EccezioneEta e) {
			Toast toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// Matches the SQLite unique-constraint message for the nome column to show a
			// duplicate-user message.
			if (String.valueOf(e.getLocalizedMessage()).contains("column nome is not unique (code 19)")) {
				Toast toast = Toast.makeText(this, R.string.Utenti_doppi, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				Toast toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	// -------------------------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	// ------------------------------start camera-----metodo
	// -importante----------------------
	// fissa le camere ----focus camera
	private void start_camera() {

		try {
			int[] range= new int[2];
			camera = Camera.open();
			camera.getParameters().getPreviewFpsRange(range);

			Camera.Parameters param;
			param = camera.getParameters();
			// NV21 is required because convertYUV420_NV21toARGB8888 assumes that byte layout.
			param.setPreviewFormat(ImageFormat.NV21);

			// ----------setting parametri della camera---------------
			param.setFlashMode(Parameters.FLASH_MODE_TORCH);
			param.setFocusMode(Parameters.FOCUS_MODE_FIXED);
			param.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			param.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
			camera.setParameters(param);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();

		} catch (Exception e) {
			// On failure the camera is released and the method returns before a preview callback
			// is attached, so no frames are processed.
			Log.e(tag, "Eccezione init_camera: " + e);
			stop_camera();
			return;
		}

		// Runs on every preview frame; the button and image updates below touch views directly
		// from this callback.
		Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				try {
					pixels = convertYUV420_NV21toARGB8888(data, camera.getParameters().getPreviewSize().width,
							camera.getParameters().getPreviewSize().height);
					int tonalita = calculateColor(pixels, camera.getParameters().getPreviewSize().width,
							camera.getParameters().getPreviewSize().height, 0);

					// A result of 0 means no finger-like red frame was seen, so the user is
					// prompted to cover the lens.
					if (tonalita <= 0) {
						bottonstart.setText(R.string.Rileva_Dito);
						bottonstart.setTextColor(Color.RED);
						bottonstart.setTypeface(null, Typeface.BOLD_ITALIC);
						img_dito.setVisibility(View.VISIBLE);

					} else {
						bottonstart.setText(R.string.Elaborazione);
						bottonstart.setTextColor(Color.GREEN);
						bottonstart.setTypeface(null, Typeface.BOLD_ITALIC);
						img_dito.setVisibility(View.INVISIBLE);
						// QUANDO ACQUISISCO CANCELLO L'IMMAGINE
					}

					// While media is 0, frames feed the baseline acquisition; once it is non-zero,
					// frames feed detection against that baseline.
					if (media == 0) {
						media = MyElab.start_Acquisizione(tonalita, arr_risultati);

					} else {
						beat = MyElab.start_Rilevazione(tonalita, arr_risultati, media);
					}

					// A non-zero beat ends the measurement: state is reset before stop_camera so
					// that a reused activity starts from a clean baseline.
					if (beat != 0) {

						edit_ril1.setText(String.valueOf((int) beat));
						beat = 0;
						media = 0;
						arr_risultati.clear();
						countDownTimer.cancel();
						stop_camera();
						bottonstart.setVisibility(View.INVISIBLE);
						clickButtonSaveRil();
						// An acknowledgement tone on the alarm stream at full volume signals the end of
						// the measurement.
						ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
						toneG.startTone(ToneGenerator.TONE_PROP_ACK);
						
					}

				} catch (Exception e) {
					Log.e(tag, e.getMessage());
				}
			}

		};

		camera.setPreviewCallback(previewCallback);
	}

	// ------------------calcola colore------------------------------
	private int calculateColor(ArrayList<Integer> rgb, int width, int height, int component) {
		int tonalita_r = 0, tonalita_g = 0, tonalita_b = 0;
		int end = rgb.size();
		int n_campioni = 0;

		for (int pix = 0; pix < end; pix++) {
			int campione_r = rgb.get(pix), campione_g = rgb.get(pix), campione_b = rgb.get(pix);

			campione_r = (campione_r & 0xFF0000) >> 16;
			campione_g = (campione_g & 0x00FF00) >> 8;
			campione_b = (campione_b & 0x0000FF);

			// Only non-zero red samples are counted, so the average at the return divides by that
			// count and not by the pixel count.
			if (campione_r != 0) {
				tonalita_r += campione_r;
				n_campioni++;
			}
			if (campione_g != 0) {
				tonalita_g += campione_g;
			}
			if (campione_b != 0) {
				tonalita_b += campione_b;
			}
		}

		// If every channel sums to zero the divisions yield NaN, all comparisons fail and the
		// method returns 0.
		double r_perc = ((double) tonalita_r / (tonalita_r + tonalita_g + tonalita_b)) * 100;
		double g_perc = ((double) tonalita_g / (tonalita_r + tonalita_g + tonalita_b)) * 100;
		double b_perc = ((double) tonalita_b / (tonalita_r + tonalita_g + tonalita_b)) * 100;

		// --controlla se è colore rosso
		boolean TuttiColori = (r_perc > g_perc) & (b_perc > g_perc) & (Math.abs(r_perc - g_perc) > 3)
				& (Math.abs(b_perc - g_perc) > 3);

		// da tutti i colori se il rosso è più alto allora posso utilizzarlo
		// come info di colore
		if (TuttiColori) {
			// Integer division; n_campioni is at least 1 here because a positive red share needs a
			// non-zero red sample.
			return (tonalita_r / n_campioni);
		}
		return 0;
	}

	// ---------------fine calcola di ogni colore la percentuale
	// rispetto al totale-------------
	// -----------------converter------da bit a punto rgb------------------------

	public static ArrayList<Integer> convertYUV420_NV21toARGB8888(byte[] data, int width, int height) {
		// NV21 puts a full-size Y plane of width*height bytes first, then interleaved V/U bytes;
		// the chroma offsets start at size.
		int size = width * height;
		ArrayList<Integer> pix = new ArrayList<Integer>();

		int u, v, y1;

		// ciclo nell'array dei colori aggregando un byte luma con i due byte
		// chroma
		int cont_chromaU = 0 + size;
		// V is read at size*1.25, a quarter of the way past the Y plane; with 640x480, size=307200
		// and V starts at 384000 while U starts at 307200.
		int cont_chromaV = (int) (size * 1.25);
		int i = 0, k = 0;

		// The loop stops two rows plus two bytes before the end of the Y plane so that i never
		// indexes past the luma data.
		while (i < (width * height) - (width * 2) - 2) {

			y1 = data[i] & 0xff;
			v = data[cont_chromaV + k] & 0xff;
			u = data[cont_chromaU + k] & 0xff;
			pix.add(convertYUVtoARGB(y1, u, v));
			// campiono un pixel ogni due colonne e due righe
			i += 2 + width * 2;
			// Chroma has half the resolution, so k moves one chroma byte plus half a row; with
			// width=640, k advances by 321.
			k += 1 + width / 2;

		}

		return pix;
	}

	/*
	 * --------------------------b è l'acronimo di
	 * blu----------------------------
	 * ---------------g acronimo di
	 * verde----------------------------
	 * ---------------r acronimo di rosso
	 * ----------------------------
	 * alpha predefinito di 0xff
	 */

	private static int convertYUVtoARGB(int y, int u, int v) {
		int r, g, b;

		r = y + (int) (1.402f * (v - 128));
		g = y - (int) (0.344f * (u - 128)) - (int) (0.714f * (v - 128));
		b = y + (int) (2.0f * (u - 128));

		// Each channel is clamped to 0..255 so the shifts below cannot spill into the neighbouring
		// channel.
		r = r > 255 ? 255 : r < 0 ? 0 : r;
		g = g > 255 ? 255 : g < 0 ? 0 : g;
		b = b > 255 ? 255 : b < 0 ? 0 : b;

		// Alpha is forced to 0xff; the result packs as 0xAARRGGBB.
		return 0xff000000 | (r << 16) | (g << 8) | b;
	}

	@Override
	public void stop_camera() {
		try {
			if (camera != null) {
				camera.stopPreview();
				// The callback is cleared before release so no frame arrives for a released
				// camera.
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

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	// metodo base methods of Activity

	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		super.onResume();
		// The start button is re-enabled on every resume, and a measurement stopped by onPause
		// starts again.
		bottonstart.setEnabled(true);
		if (in_pausa) {
			in_pausa = false;
			bottonstart.performClick();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (countDownTimer != null)
				countDownTimer.cancel();
			if (camera != null)
				stop_camera();
			finish();
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	protected void onPause() {
		super.onPause();
		try {
			// A running measurement stops, so the camera, the torch and the timer are not held while
			// the screen is away; onResume starts it again.
			if (camera != null) {
				countDownTimer.cancel();
				stop_camera();
				media = 0;
				arr_risultati.clear();
				in_pausa = true;
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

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
			// Any stored value other than C or F leaves the first item, Celsius, selected.
			if (settings.getString("Scala", "C").equals("C"))
				selected_scala = 0;
			else if (settings.getString("Scala", "C").equals("F"))
				selected_scala = 1;

			ab.setSingleChoiceItems(items, selected_scala, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int choice) {
					switch (choice) {
					case 0:

						((TakeTemperatureApp) getApplication()).setScalaTemp("C");
						editor.putString("Scala", "C");
						// commit writes synchronously; the application scale is set first so it is
						// current even before the dialog closes.
						editor.commit();

						break;

					case 1:

						((TakeTemperatureApp) getApplication()).setScalaTemp("F");
						editor.putString("Scala", "F");
						editor.commit();

						break;

					}
					// TempDialog is assigned before show, so it is non-null by the time a choice
					// is clicked.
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
