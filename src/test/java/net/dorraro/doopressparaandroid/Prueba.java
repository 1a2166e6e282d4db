/*
 * Base class for Robolectric store tests, run before each test and shared by every subclass. It
 * binds the local Servidor to the port of the configured Doopaper domain, makes the test's random
 * email the device's ANDROID_ID, and builds the AccesoAModelo that tests read and fill. The
 * helpers then drive activities: esperar polls while running main-looper work, abre takes the next
 * started intent, and urlCargada builds a VistaWeb from that intent.
 */
package net.dorraro.doopressparaandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import net.dorraro.doopressparaandroid.cameraman.R;
import net.dorraro.doopressparaandroid.utiles.AccesoAModelo;
import servidor.Servidor;

/** Starts the stand-in server, gives each test an account email and device of its own, and waits for the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {
	/**
	 * Servidor's maps are static and outlive each test, so a fresh email per test keeps one test's
	 * accounts, devices, subscriptions and sessions out of the next.
	 */
	protected final String email = UUID.randomUUID() + "@prueba.com";
	protected AccesoAModelo modelo;

	@Before
	public void iniciar() throws Exception {
		// Servidor.iniciar returns at once when already running, so only the first test in the JVM
		// starts it and reads the catalog.
		Servidor.iniciar(Uri.parse(texto(R.string.dominioDoopaper)).getPort());
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, email);
		modelo = new AccesoAModelo(RuntimeEnvironment.getApplication());
	}

	static String texto(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/**
	 * Tries up to 500 times, sleeping 10 ms for other threads and then running 10 ms of posted
	 * main-thread work, so about 5 s; the final assert fails the test if the condition is still
	 * false.
	 */
	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 500 && !condicion.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		assertTrue(condicion.getAsBoolean());
	}

	static void esperarAlerta(int titulo) throws InterruptedException {
		esperar(() -> texto(titulo).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	static void pulsar(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	void iniciarSesion(boolean prueba) {
		Servidor.agregarCuenta(email, "clave", prueba);
		// A granted login answers "s;;ID;;n", so index 1 is the session ID; the email doubles as
		// the device, as in ANDROID_ID above.
		modelo.setearEmailEnSesionYID(email, Servidor.login(email, "clave", email).split(";;")[1], prueba);
	}

	static VistaTiendaReal abrirTienda() throws InterruptedException {
		VistaTiendaReal tienda = Robolectric.setupActivity(VistaTiendaReal.class);
		// Returns only once the grid has an adapter; otherwise esperar fails after about 5 s.
		esperar(() -> tienda.gridViewEdicionesTienda.getAdapter() != null);
		return tienda;
	}

	static String precios(VistaTiendaReal tienda) {
		GridView grilla = tienda.gridViewEdicionesTienda;
		String precios = "";
		for (int i = 0; i < grilla.getCount(); i++) {
			// Each cell is built fresh from the adapter and its label read, with a trailing comma
			// each, e.g. "Gratis,Obtenida,$ 20,$ 25,".
			precios += ((TextView) grilla.getAdapter().getView(i, null, grilla).findViewById(R.id.texto)).getText() + ",";
		}
		return precios;
	}

	static Intent abre(Activity a, Class<?> c) {
		// The shadow hands out each started intent once; when nothing was started it gives null
		// and the next line throws, failing the test.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String urlCargada(Intent intent) {
		ViewGroup contenido = Robolectric.buildActivity(VistaWeb.class, intent).setup().get().findViewById(android.R.id.content);
		// The WebView is read as the first child of the activity's content view.
		return shadowOf((WebView) contenido.getChildAt(0)).getLastLoadedUrl();
	}
}
