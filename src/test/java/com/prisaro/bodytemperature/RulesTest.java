/*
 * Checks the rules the flows rely on, each on its own: the registration form's rejections, the
 * temperature SqlLiteDB.getRisultato derives from a reading and a stored media, MyElab's handling
 * of samples, and how Risultato clamps, converts and colours a value. MyElab is driven through its
 * static methods with real-time pacing from Frames, so that test takes some seconds.
 */
package com.prisaro.bodytemperature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** The rules the jobs rest on: registration checks, the temperature formula, MyElab, the result. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Fills the form, leaving sex unchecked when sex is 0, then presses register and asserts that
	 * the form neither moved on nor closed. Returns the latest toast, which names the check that
	 * failed.
	 */
	private static String register(String name, int sex, String age) {
		RegistrazioneUtente form = Robolectric.buildActivity(RegistrazioneUtente.class).setup().get();
		((EditText) form.findViewById(R.id.editTextNome)).setText(name);
		if (sex != 0)
			((RadioGroup) form.findViewById(R.id.radioGroupgenere)).check(sex);
		((EditText) form.findViewById(R.id.editTextEta)).setText(age);
		form.findViewById(R.id.buttonregistra).performClick();
		assertNull(shadowOf(form).getNextStartedActivity());
		assertFalse(form.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registrationRejectsEachMissingOrWrongField() {
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		// Each call leaves exactly one field missing or wrong, so each toast names that field's
		// check; 121 lies just above the accepted age range.
		assertEquals(res.getString(R.string.Check_sex), register("Anna", 0, "30"));
		assertEquals(res.getString(R.string.Check_user), register("", R.id.radioFemmina, "30"));
		assertEquals(res.getString(R.string.Check_age), register("Anna", R.id.radioFemmina, "trenta"));
		assertEquals(res.getString(R.string.Check_age_0_120), register("Anna", R.id.radioMaschio, "121"));
	}

	@Test
	public void risultatoFollowsTheRangesOfTheDelta() {
		SqlLiteDB db = UserListTest.store("Anna", 60);
		// With Anna's media at 60, a reading of 64 gives 36.5 + 0.5 + 0.2 = 37.2, and a reading of
		// 81 gives 36.5 + 1.5 + 1.9 = 39.9.
		assertEquals(36.5 + 9 * 0.05, db.getRisultato("Anna", 63), 1e-9);
		assertEquals(36.5 + 0.5 + 2 * 0.1, db.getRisultato("Anna", 64), 1e-9);
		assertEquals(36.5 + 1.0 + 6 * 0.05, db.getRisultato("Anna", 67), 1e-9);
		assertEquals(36.5 + 1.5 + 20 * 0.05, db.getRisultato("Anna", 75), 1e-9);
		assertEquals(36.5 + 1.5 + 38 * 0.05, db.getRisultato("Anna", 81), 1e-9);
	}

	@Test
	public void risultatoAboveSixtyFiveIsForty() {
		SqlLiteDB db = UserListTest.store("Anna", 60);
		// A reading of 82 against a media of 60 gives exactly 40.0.
		assertEquals(40.0, db.getRisultato("Anna", 82), 0);
	}

	@Test
	public void myElabStartsOverOnAFrameWithNoFingerThenFindsThePulse() throws Exception {
		ArrayList<Integer> samples = new ArrayList<>();
		for (int k = 0; k < 5; k++)
			assertEquals(0, MyElab.start_Acquisizione(150, samples));
		// A frame of 0, taken as no finger, returns 0; eleven more frames at 150 then yield a
		// media of 150.
		assertEquals(0, MyElab.start_Acquisizione(0, samples));
		int media = 0;
		for (int k = 0; k < 11; k++)
			media = MyElab.start_Acquisizione(150, samples);
		assertEquals(150, media);
		for (int k = 0; k < 100; k++)
			assertEquals(0.0, MyElab.start_Rilevazione(150 + k % 7, samples, media), 0);
		assertTrue(MyElab.getContatore() > 0);
		// A sample of 0 resets the counter to 0.
		assertEquals(0.0, MyElab.start_Rilevazione(0, samples, media), 0);
		assertEquals(0, MyElab.getContatore());

		// A batch on a list that already holds 512 samples overflows the FFT: no beat, and the app
		// goes on.
		ArrayList<Integer> earlier = new ArrayList<>(Collections.nCopies(512, media));
		// Each call is paced to come at Frames' real rate of 50 per second.
		long start = System.nanoTime();
		for (int k = 0; k <= 512; k++) {
			Frames.pace(start, k);
			// luma(57, k) + 50 swings between 138 and 162 at 57 bpm.
			assertEquals(0.0, MyElab.start_Rilevazione(Frames.luma(57, k) + 50, earlier, media), 0);
		}
		// The next measurement averages its own samples only, and finds the pulse.
		for (int k = 0; k < 11; k++)
			media = MyElab.start_Acquisizione(120, samples);
		assertEquals(120, media);

		double beat = 0;
		start = System.nanoTime();
		// Stops at the first nonzero beat, or after 1100 frames, which is 22 seconds.
		for (int k = 0; beat == 0 && k < 1100; k++) {
			Frames.pace(start, k);
			beat = MyElab.start_Rilevazione(Frames.luma(57, k) + 50, samples, media);
		}
		// The beat must lie within half an FFT bin, about 2.93 bpm, of 57.
		assertEquals(57, beat, Frames.bin() / 2);
	}

	@Test
	public void resultIsClampedConvertedAndColoured() {
		// Each row is the value, the scale, the text shown and its colour: 35.2 °C shows as the
		// clamped "36", 41.3 in Fahrenheit shows "104.0", and the value and the unit share the
		// colour.
		Object[][] cases = { { 35.2, "C", "36", Color.GREEN }, { 37.0, "C", "37.0", Color.GREEN },
				{ 38.0, "F", "100.0", Color.YELLOW }, { 38.6, "C", "38.6", Color.RED },
				{ 41.3, "F", "104.0", Color.RED }, { 35.0, "F", "97.0", Color.GREEN } };
		for (Object[] c : cases) {
			((TakeTemperatureApp) RuntimeEnvironment.getApplication()).setScalaTemp((String) c[1]);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), Risultato.class)
					.putExtra("risultato", (Double) c[0]);
			Risultato screen = Robolectric.buildActivity(Risultato.class, intent).setup().get();
			TextView value = screen.findViewById(R.id.result);
			TextView unit = screen.findViewById(R.id.EditText1_C);
			assertEquals(c[2], value.getText().toString());
			assertEquals(c[1].equals("C") ? "°C" : "°F", unit.getText().toString());
			// The expected text labels a failing row.
			assertEquals(c[2].toString(), c[3], value.getCurrentTextColor());
			assertEquals(c[3], unit.getCurrentTextColor());
		}
	}
}
