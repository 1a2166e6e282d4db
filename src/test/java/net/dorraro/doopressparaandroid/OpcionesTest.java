/*
 * Robolectric tests of the options fragment hosted by the store. Helpers open the list by clicking
 * the fragment's view, pick an item by index and return the next started activity, and fill in and
 * submit the log-in form. The tests cover the list changing after log-in, three refused log-ins, a
 * trial user whose log-in and log-out reload the store's prices, web pages opened through
 * VistaWeb, and the contact chooser. Account states are set up with Servidor.
 */
package net.dorraro.doopressparaandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import net.dorraro.doopressparaandroid.cameraman.R;
import servidor.Servidor;

public class OpcionesTest extends Prueba {

	static ShadowAlertDialog opciones(VistaTiendaReal tienda) {
		// The fragment's view is the button itself, so clicking it opens the options list.
		tienda.getFragmentManager().findFragmentById(R.id.fragmentOpciones).getView().performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	static Intent elegir(VistaTiendaReal tienda, int opcion) {
		opciones(tienda).clickOnItem(opcion);
		// Runs whatever the choice posted to the main looper before reading the started activity.
		ShadowLooper.idleMainLooper();
		return shadowOf(tienda).getNextStartedActivity();
	}

	AlertDialog ingresar(VistaTiendaReal tienda, String clave) {
		// While logged out, item 0 is the log-in entry, which opens the form.
		elegir(tienda, 0);
		AlertDialog formulario = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) formulario.findViewById(R.id.email)).setText(email);
		((TextView) formulario.findViewById(R.id.clave)).setText(clave);
		// Clicking OK directly runs the listener added after show(), which leaves closing the form
		// to the controller.
		formulario.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return formulario;
	}

	@Test
	public void laListaCambiaAlIniciarSesion() throws Exception {
		VistaTiendaReal tienda = abrirTienda();
		assertEquals(texto(R.string.strIniciarSesion), opciones(tienda).getItems()[0]);
		assertEquals(texto(R.string.strOpciones), opciones(tienda).getTitle());
		Servidor.agregarCuenta(email, "clave", false);
		AlertDialog formulario = ingresar(tienda, "clave");
		// The session email appearing in the database marks a successful log-in; after that the
		// form must be closed and the user not in trial mode.
		esperar(() -> modelo.tomarDatosSesionActual().equals(email));
		assertFalse(formulario.isShowing() || modelo.tomarUsuarioPruebaONo());
		assertEquals(texto(R.string.strCerrarSesion), opciones(tienda).getItems()[0]);
		assertEquals(texto(R.string.strOpcionesSesionYEmail, email), opciones(tienda).getTitle());
	}

	@Test
	public void iniciarSesionRechazaClaveLimiteYDispositivoAjeno() throws Exception {
		VistaTiendaReal tienda = abrirTienda();
		Servidor.agregarCuenta(email, "clave", false);
		AlertDialog formulario = ingresar(tienda, "otra");
		// A wrong password shows an alert, but the form stays open for another try.
		esperarAlerta(R.string.strIngresoIncorrecto);
		assertTrue(formulario.isShowing());
		// Two log-ins from other devices use up the account's limit, so a third device is refused.
		Servidor.login(email, "clave", "uno" + email);
		Servidor.login(email, "clave", "dos" + email);
		ingresar(tienda, "clave");
		esperarAlerta(R.string.strMaxDispositivosAlacanzado);
		Servidor.agregarCuenta("otra" + email, "clave", false);
		// Another account has already logged in with this device's id as its device, so this
		// log-in is refused, the form closes and no session is stored.
		Servidor.login("otra" + email, "clave", email);
		formulario = ingresar(tienda, "clave");
		esperarAlerta(R.string.strDispositivoYaUtilizado);
		assertFalse(formulario.isShowing());
		assertEquals("n", modelo.tomarDatosSesionActual());
	}

	@Test
	public void elUsuarioDePruebaIngresaVeProbarYAlCerrarSesionLaTiendaSeRecarga() throws Exception {
		Servidor.agregarCuenta(email, "clave", true);
		VistaTiendaReal tienda = abrirTienda();
		ingresar(tienda, "clave");
		// A trial user's prices begin with the strProbar text once the store reloads.
		esperar(() -> precios(tienda).startsWith(texto(R.string.strProbar)));
		assertTrue(modelo.tomarUsuarioPruebaONo());
		// Once logged in, item 0 logs out; the store then reloads and shows "Gratis" prices again.
		elegir(tienda, 0);
		assertEquals("n", modelo.tomarDatosSesionActual());
		esperar(() -> precios(tienda).startsWith("Gratis"));
	}

	@Test
	public void lasPaginasWebAbrenVistaWebConSuURL() throws Exception {
		VistaTiendaReal tienda = abrirTienda();
		String dominio = texto(R.string.dominioDoopaper);
		// Items 1 to 3 open VistaWeb with the account page, the help page and the editor's site.
		assertEquals(dominio + "/?s=micuenta", urlCargada(elegir(tienda, 1)));
		assertEquals(dominio + "/varios/ayuda_android.php?lenguaje=es", urlCargada(elegir(tienda, 2)));
		assertEquals(texto(R.string.sitioWebEditor), urlCargada(elegir(tienda, 3)));
	}

	@Test
	public void contactoAbreElCorreoAlEditor() throws Exception {
		Intent selector = elegir(abrirTienda(), 4);
		// Item 4 wraps a mail intent in a chooser, addressed to the editor's contact email.
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(texto(R.string.emailContactoEditor), correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
