/*
 * Covers the start screen, the scale dialog that each screen's menu offers, and the other-apps
 * button. The scale lives in two places: the "Scala" entry of the MyPrefFile preferences and
 * TakeTemperatureApp. The tests check that both change together and that MainActivity loads the
 * stored value into the application when it starts.
 */
package com.prisaro.bodytemperature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1, 2 and 10: the start screen, the temperature scale and the other-apps button. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSettingsTest {

	/**
	 * Returns null when no scale has been saved.
	 */
	private static String storedScale() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefFile", Context.MODE_PRIVATE)
				.getString("Scala", null);
	}

	@Test
	public void job1_startShowsTheMainScreenAndPushesTheStoredScale() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(main.getString(R.string.Registra), ((Button) main.findViewById(R.id.button1)).getText().toString());
		assertEquals(main.getString(R.string.Lista), ((Button) main.findViewById(R.id.button2)).getText().toString());
		assertTrue(main.findViewById(R.id.buttonimage_linkAPP) instanceof ImageButton);
		assertTrue(main.findViewById(R.id.adViewmain) instanceof AdView);
		// With nothing stored, the application's scale is "C".
		assertEquals("C", ((TakeTemperatureApp) main.getApplication()).getScalaTemp());

		// commit writes synchronously, so the next MainActivity already sees "F".
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefFile", Context.MODE_PRIVATE).edit()
				.putString("Scala", "F").commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("F", ((TakeTemperatureApp) main.getApplication()).getScalaTemp());
	}

	@Test
	public void job2_scaleDialogOnEveryScreenPreselectsAndStoresThePick() {
		User anna = UserListTest.user("Anna", 60);
		Class<?>[] screens = { MainActivity.class, RegistrazioneUtente.class, ListaUtenti.class,
				Prima_Rilevazione.class, Seconda_Rilevazione.class };
		String[] scales = { "C", "F" };
		// Iterations chain, each picking the scale the previous one did not. Screen 0 expects item
		// 0 (C) and picks F, screen 1 expects item 1 and picks C, and so on.
		for (int i = 0; i < screens.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screens[i]).putExtra("user", anna);
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
			// A PopupMenu supplies an empty menu for the screen to fill with its options.
			Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
			assertTrue(screen.onCreateOptionsMenu(menu));
			assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.Impostascala)));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(screens[i].getSimpleName(), i % 2, dialog.getListView().getCheckedItemPosition());

			// One click on an item must store the scale, apply it to the application and close the
			// dialog.
			shadowOf(dialog).clickOnItem((i + 1) % 2);
			assertEquals(scales[(i + 1) % 2], storedScale());
			assertEquals(scales[(i + 1) % 2], ((TakeTemperatureApp) screen.getApplication()).getScalaTemp());
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void job10_otherAppsButtonOpensTheMarketSearch() {
		Class<?>[] screens = { MainActivity.class, ListaUtenti.class };
		for (Class<?> type : screens) {
			// Built without extras, since these screens take no user.
			Activity screen = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
			screen.findViewById(R.id.buttonimage_linkAPP).performClick();
			Intent market = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			// The intent opens a market search URI whose c parameter is apps.
			assertEquals("market", market.getData().getScheme());
			assertEquals("search", market.getData().getHost());
			assertEquals("apps", market.getData().getQueryParameter("c"));
		}
	}
}
