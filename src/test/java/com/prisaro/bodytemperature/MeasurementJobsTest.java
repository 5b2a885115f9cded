/*
 * Drives the measuring flows end to end under Robolectric: registration hands a new user to the
 * first-measurement screen, the two measuring screens read a synthetic pulse from Frames, and
 * results land in SqlLiteDB and on the result screen. Each test builds one screen and acts on it,
 * then calls next to pop the intent that screen started and builds the following screen from it,
 * so screens chain through real intents. Camera-fed tests pace frames in real time and take
 * seconds each. Timeout tests instead switch on the real count-down timer and advance the main
 * looper clock, and the property is cleared after every test.
 */
package com.prisaro.bodytemperature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.Supplier;

/** Jobs 3, 4, 7, 8, 9 and 11: register, calibrate, measure, show the result, time out. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementJobsTest {

	/**
	 * Opens the same application database the screens write to, so asserts see their rows.
	 */
	private final SqlLiteDB db = new SqlLiteDB(RuntimeEnvironment.getApplication());

	/**
	 * Pops the next activity the screen started and fails unless it targets the expected class.
	 * The intent is returned so a test can build that screen with the same extras, and each call
	 * consumes one started intent.
	 */
	static Intent next(android.app.Activity screen, Class<?> expected) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Reads the pulse as the screen shows it in EditRil1; parseInt throws if the field is empty or
	 * not a whole number.
	 */
	private static int pulse(android.app.Activity screen) {
		return Integer.parseInt(((EditText) screen.findViewById(R.id.EditRil1)).getText().toString());
	}

	/** Opens a measuring screen for Anna, presses start and lets the clock run, with the real timer. */
	private static <T extends android.app.Activity> T startAndWait(Class<T> type, int start, int seconds) {
		// Set before the screen is built, so its count-down runs on the real timer that idleFor
		// can advance; realTimerOff clears it.
		System.setProperty("robolectric.useRealCountDownTimer", "true");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("user",
				UserListTest.user("Anna", 0));
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		screen.findViewById(start).performClick();
		// Advances the main looper's clock by the given seconds, firing every tick that falls due
		// within them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		return screen;
	}

	/** Takes the device off the network, so the interstitial fails to load. */
	private static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Home, then back to the screen, in the middle of a measurement. */
	private static void leaveAndComeBack(ActivityController<?> screen, Supplier<Camera> camera, int start)
			throws InterruptedException {
		// Pause and stop must return within a second, so leaving cannot wait on a long-running
		// worker.
		long before = System.nanoTime();
		screen.pause().stop();
		assertTrue(System.nanoTime() - before < 1e9);
		assertNull(camera.get());
		// Gives worker threads time to end before their stacks are inspected.
		Thread.sleep(300);
		// Fails if any live thread still runs code of a class nested two anonymous levels inside a
		// *_Rilevazione screen.
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(e -> e.getClassName().matches(".*_Rilevazione\\$1\\$1"))));
		// Coming back must reopen the camera while the start button stays disabled, so the
		// measurement goes on without a new press of start.
		screen.start().resume();
		assertNotNull(camera.get());
		assertFalse(screen.get().findViewById(start).isEnabled());
	}

	@After
	public void realTimerOff() {
		// Cleared so that tests which do not ask for the real timer keep Robolectric's default.
		System.clearProperty("robolectric.useRealCountDownTimer");
	}

	@Test
	public void job3_registrationHandsTheNewUserToTheFirstMeasurement() {
		// setup takes the activity through create, start and resume.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button1).performClick();
		RegistrazioneUtente form = Robolectric.buildActivity(RegistrazioneUtente.class,
				next(main, RegistrazioneUtente.class)).setup().get();
		((EditText) form.findViewById(R.id.editTextNome)).setText("Anna");
		((RadioGroup) form.findViewById(R.id.radioGroupgenere)).check(R.id.radioFemmina);
		((EditText) form.findViewById(R.id.editTextEta)).setText("30");
		form.findViewById(R.id.buttonregistra).performClick();
		// The form closes once its fields pass the checks.
		assertTrue(form.isFinishing());

		// SplashScreen copies every extra of its own intent into the one it starts for
		// Prima_Rilevazione.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, next(form, SplashScreen.class))
				.setup().get();
		Intent first = next(splash, Prima_Rilevazione.class);
		User user = first.getParcelableExtra("user");
		assertEquals("Anna", user.Get_nome());
		assertEquals(form.getString(R.string.Femmina), user.Get_sesso());
		assertEquals(30, user.Get_eta());
		// The new user arrives with Calibra 0, unlike the 1 that job7 gets from the list's
		// calibrate button.
		assertEquals(0, user.Get_Calibra());
		Prima_Rilevazione screen = Robolectric.buildActivity(Prima_Rilevazione.class, first).setup().get();
		assertEquals("Anna", ((TextView) screen.findViewById(R.id.textViewUserRilevazione)).getText().toString());
		// Registration alone stores nothing; the user is first stored by the measurement, as job4
		// checks.
		assertTrue(db.getAlluser().isEmpty());
	}

	@Test
	public void job4_firstMeasurementInsertsTheNewUserWithItsPulse() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Prima_Rilevazione.class)
				.putExtra("user", UserListTest.user("Anna", 0));
		Prima_Rilevazione screen = Robolectric.buildActivity(Prima_Rilevazione.class, intent).setup().get();
		screen.findViewById(R.id.buttonStartCalib).performClick();
		// Pressing start turns the flash to torch mode.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, screen.camera.getParameters().getFlashMode());

		// 700 frames at 50 a second is 14 seconds of a 72 bpm pulse; feeding stops early once the
		// screen drops its camera.
		Frames.feed(() -> screen.camera, 72, 700);
		assertNull(screen.camera);
		// One FFT bin is 60 * 50 / 512, about 5.86 bpm, so the pulse must land within one bin of
		// 72.
		assertEquals(72, pulse(screen), Frames.bin());
		User stored = db.getAlluser().get(0);
		assertEquals("Anna", stored.Get_nome());
		// The stored media equals the shown pulse exactly.
		assertEquals(pulse(screen), stored.Get_media(), 0);
		assertEquals(screen.getString(R.string.OK_Utente), ShadowToast.getTextOfLatestToast());
		next(screen, ListaUtenti.class);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void job7_recalibrationUpdatesOnlyTheUsersMedia() throws Exception {
		UserListTest.store("Anna", 60);
		ListaUtenti list = UserListTest.openList();
		UserListTest.row(list, "Anna").findViewById(R.id.buttoncalibra).performClick();
		Intent intent = next(list, Prima_Rilevazione.class);
		// The list's calibrate button sends the stored user with Calibra 1.
		assertEquals(1, ((User) intent.getParcelableExtra("user")).Get_Calibra());
		Prima_Rilevazione screen = Robolectric.buildActivity(Prima_Rilevazione.class, intent).setup().get();
		screen.findViewById(R.id.buttonStartCalib).performClick();

		Frames.feed(() -> screen.camera, 90, 700);
		assertEquals(90, pulse(screen), Frames.bin());
		// Recalibrating keeps a single row for Anna and replaces her media of 60 with the new
		// pulse, without adding a user.
		assertEquals(1, db.getAlluser().size());
		assertEquals(pulse(screen), db.getAlluser().get(0).Get_media(), 0);
		next(screen, ListaUtenti.class);
	}

	@Test
	public void job8_measurementStoresAReadingAndOpensTheResult() throws Exception {
		UserListTest.store("Anna", 60);
		ListaUtenti list = UserListTest.openList();
		UserListTest.row(list, "Anna").findViewById(R.id.buttonrileva).performClick();
		Seconda_Rilevazione screen = Robolectric.buildActivity(Seconda_Rilevazione.class,
				next(list, Seconda_Rilevazione.class)).setup().get();
		screen.findViewById(R.id.buttonStartMis).performClick();

		Frames.feed(() -> screen.camera, 72, 700);
		int pulse = pulse(screen);
		assertEquals(72, pulse, Frames.bin());
		// The reading is stored in letture under the user's name.
		try (android.database.Cursor c = db.getReadableDatabase()
				.rawQuery("select lettura from letture where user = ?", new String[] { "Anna" })) {
			assertTrue(c.moveToFirst());
			assertEquals(pulse, c.getInt(0));
		}
		Intent result = next(screen, Risultato.class);
		// The result screen gets the temperature that getRisultato computes from the stored media
		// and the new pulse.
		assertEquals(db.getRisultato("Anna", pulse), result.getDoubleExtra("risultato", 0), 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void job9_resultShowsTheTemperatureThenTheList() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Risultato.class)
				.putExtra("user", "Anna").putExtra("risultato", Double.valueOf(37.4));
		((TakeTemperatureApp) RuntimeEnvironment.getApplication()).setScalaTemp("C");
		Risultato screen = Robolectric.buildActivity(Risultato.class, intent).setup().get();
		TextView value = screen.findViewById(R.id.result);
		assertEquals("37.4", value.getText().toString());
		assertEquals(screen.getString(R.string.temperaturaC),
				((TextView) screen.findViewById(R.id.EditText1_C)).getText().toString());
		// 37.4 °C shows in yellow; RulesTest covers the other colour bands.
		assertEquals(Color.YELLOW, value.getCurrentTextColor());
		// Runs what the screen posted to the looper, after which it has started the list.
		shadowOf(Looper.getMainLooper()).idle();
		next(screen, ListaUtenti.class);
		assertTrue(screen.isFinishing());

		// Offline the interstitial cannot load, and the screen must still move on to the list.
		offline();
		screen = Robolectric.buildActivity(Risultato.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		next(screen, ListaUtenti.class);
	}

	@Test
	public void leavingAMeasurementReleasesTheCameraAndComingBackStartsItAgain() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Seconda_Rilevazione.class)
				.putExtra("user", UserListTest.user("Anna", 0));
		ActivityController<Seconda_Rilevazione> second = Robolectric.buildActivity(Seconda_Rilevazione.class, intent)
				.setup();
		second.get().findViewById(R.id.buttonStartMis).performClick();
		// Leaves and comes back mid-measurement before any frame has been fed.
		leaveAndComeBack(second, () -> second.get().camera, R.id.buttonStartMis);
		// The back key releases the camera.
		second.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(second.get().camera);

		offline();
		// Reuses the same intent, with its user extra, for the first-measurement screen.
		intent.setClass(RuntimeEnvironment.getApplication(), Prima_Rilevazione.class);
		ActivityController<Prima_Rilevazione> first = Robolectric.buildActivity(Prima_Rilevazione.class, intent)
				.setup();
		first.get().findViewById(R.id.buttonStartCalib).performClick();
		// 200 frames, four seconds of pulse, go in before leaving.
		Frames.feed(() -> first.get().camera, 72, 200);
		leaveAndComeBack(first, () -> first.get().camera, R.id.buttonStartCalib);
		Frames.feed(() -> first.get().camera, 72, 700);
		// After coming back, the pulse is still found within one bin.
		assertEquals(72, pulse(first.get()), Frames.bin());
		next(first.get(), ListaUtenti.class);
	}

	@Test
	public void job11_timeoutReleasesTheCameraAndOffersARetry() {
		// 119 seconds after start the timeout has not fired yet: the camera is still held and no
		// dialog is shown.
		Seconda_Rilevazione screen = startAndWait(Seconda_Rilevazione.class, R.id.buttonStartMis, 119);
		assertNotNull(screen.camera);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Two more seconds, 121 in all, pass the timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(screen.camera);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("TimeOut", shadowOf(dialog).getTitle().toString());
		// Retry starts the same screen again for the same user and closes this one.
		UserListTest.press(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent again = next(screen, Seconda_Rilevazione.class);
		assertEquals("Anna", ((User) again.getParcelableExtra("user")).Get_nome());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void timeoutCancelClosesTheScreen() {
		// Cancel after the timeout starts nothing and closes the screen.
		Prima_Rilevazione screen = startAndWait(Prima_Rilevazione.class, R.id.buttonStartCalib, 121);
		assertNull(screen.camera);
		UserListTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(screen.isFinishing());
	}
}
