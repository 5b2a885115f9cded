package com.prisaro.bodytemperature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeasurementJobsTest {

	private static Intent withUser(Class<?> screen, User user) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("user", user);
	}

	@Test
	public void job4_firstMeasurementInsertsTheNewUserWithItsPulse() throws Exception {
		User anna = new User("Anna", "Femmina", "01-gen-2026 10:00:00", 0.0, 30);
		Prima_Rilevazione screen = Robolectric.buildActivity(Prima_Rilevazione.class,
				withUser(Prima_Rilevazione.class, anna)).setup().get();
		((Button) screen.findViewById(R.id.buttonStartCalib)).performClick();
		assertNotNull(screen.camera);
		int fed = Frames.feed(() -> screen.camera, 72, 700);
		System.out.println("fed " + fed + " pulse " + ((EditText) screen.findViewById(R.id.EditRil1)).getText());
		int pulse = Integer.parseInt(((EditText) screen.findViewById(R.id.EditRil1)).getText().toString());
		assertEquals(72, pulse, Frames.bin());
		User stored = new SqlLiteDB(screen).getAlluser().get(0);
		assertEquals("Anna", stored.Get_nome());
		assertEquals(pulse, stored.Get_media(), 0);
		assertEquals(screen.getString(R.string.OK_Utente), ShadowToast.getTextOfLatestToast());
		assertEquals(ListaUtenti.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
