/*
 * Checks the store screens against the catalog the local server reads from stubs/tienda.txt: grid
 * prices, the store-library bar, the detail view, buying and adding from a subscription. Most
 * tests open the store, click a grid position and build VistaDetalleItemTienda from the intent
 * that click started. Each then checks started intents, loaded URLs, alert titles or the editions
 * stored in modelo.
 */
package net.dorraro.doopressparaandroid;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import net.dorraro.doopressparaandroid.cameraman.R;
import net.dorraro.doopressparaandroid.modelo.EdicionDeTienda;
import servidor.Servidor;

public class TiendaTest extends Prueba {
	/**
	 * The base of every URL the purchase and subscription tests expect VistaWeb to load.
	 */
	final String dominio = texto(R.string.dominioDoopaper);

	static VistaDetalleItemTienda detalle(int posicion) throws Exception {
		VistaTiendaReal tienda = abrirTienda();
		// No view is passed; position and row ID are both the grid position.
		tienda.gridViewEdicionesTienda.performItemClick(null, posicion, posicion);
		// Building from the started intent lets the detail receive whatever the click put in it.
		return Robolectric.buildActivity(VistaDetalleItemTienda.class, abre(tienda, VistaDetalleItemTienda.class)).setup().get();
	}

	@Test
	public void muestraLosPreciosYLasObtenidas() throws Exception {
		modelo.agregarEdicionABiblioteca(new EdicionDeTienda("2", "Edición 2", "$ 20", "x"));
		// Edition 2, already in the library, shows "Obtenida" instead of its price; edition 1
		// shows "Gratis".
		assertEquals("Gratis,Obtenida,$ 20,$ 25,", precios(abrirTienda()));
	}

	@Test
	public void laBarraVaDeTiendaABibliotecaYVuelve() throws Exception {
		VistaTiendaReal tienda = abrirTienda();
		pulsar(tienda, R.id.btnBiblioteca);
		abre(tienda, VistaBiblioteca.class);
		// The library is built fresh rather than from the intent abre returned.
		VistaBiblioteca biblioteca = Robolectric.setupActivity(VistaBiblioteca.class);
		pulsar(biblioteca, R.id.btnTienda);
		abre(biblioteca, VistaTiendaReal.class);
	}

	@Test
	public void muestraLaEdicionYElPeriodo() throws Exception {
		VistaDetalleItemTienda detalle = detalle(0);
		assertEquals("Edición 1: Otoño", ((TextView) detalle.findViewById(R.id.titulo)).getText());
		assertEquals("Gratis", ((TextView) detalle.findViewById(R.id.btnComprar)).getText());
		assertEquals("Suscripción anual: 12 ediciones", ((TextView) detalle.findViewById(R.id.btnSuscripcion)).getText());
		esperar(() -> ((ImageView) detalle.findViewById(R.id.tapa)).getDrawable() != null);
	}

	@Test
	public void comprarAgregaLaGratisYAbreLaCompraDeLaPagada() throws Exception {
		VistaDetalleItemTienda pagada = detalle(1);
		pulsar(pagada, R.id.btnComprar);
		// A paid edition opens the web purchase page with its number, here ed=2, and adds nothing
		// to the library.
		assertEquals(dominio + "/?s=compra&ed=2", urlCargada(abre(pagada, VistaWeb.class)));
		VistaDetalleItemTienda gratis = detalle(0);
		pulsar(gratis, R.id.btnComprar);
		abre(gratis, VistaBiblioteca.class);
		// Only the free edition, number 1, was stored; the paid click above added none.
		assertEquals(List.of("1"), modelo.tomarEdicionesEnBiblioteca());
	}

	@Test
	public void suscribirseAvisaYAbreLaSuscripcion() throws Exception {
		VistaDetalleItemTienda detalle = detalle(0);
		pulsar(detalle, R.id.btnSuscripcion);
		esperarAlerta(R.string.strNotaSobreSuscripcion);
		// The positive button confirms the notice; idling the looper runs the click's posted work
		// before the started intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(dominio + "/?s=suscripcion", urlCargada(abre(detalle, VistaWeb.class)));
	}

	@Test
	public void agregarDesdeSuscripcionAvisaSinSesionSinSuscripcionYAntesDeLaPrimera() throws Exception {
		VistaDetalleItemTienda detalle = detalle(1);
		pulsar(detalle, R.id.btnAgregarDesdeSuscripcion);
		// Three refusals in order: no session, then a session without subscription, then a
		// subscription from edition 3, which comes after edition 2 at position 1.
		esperarAlerta(R.string.strDebeIniciarSesion);
		iniciarSesion(false);
		pulsar(detalle, R.id.btnAgregarDesdeSuscripcion);
		esperarAlerta(R.string.strSuscripcionInactiva);
		Servidor.agregarSuscripcion(email, "3");
		pulsar(detalle, R.id.btnAgregarDesdeSuscripcion);
		esperarAlerta(R.string.strEdAnteriorSuscripcion);
		// None of the refused attempts stored anything.
		assertTrue(modelo.tomarEdicionesEnBiblioteca().isEmpty());
	}

	@Test
	public void agregarDesdeSuscripcionSuPrimeraEdicion() throws Exception {
		iniciarSesion(false);
		// The subscription starts at edition 3, the one at grid position 2, so adding it is
		// allowed.
		Servidor.agregarSuscripcion(email, "3");
		VistaDetalleItemTienda detalle = detalle(2);
		pulsar(detalle, R.id.btnAgregarDesdeSuscripcion);
		// The edition is stored after the server answers, so the test polls rather than checking
		// at once.
		esperar(() -> modelo.tomarEdicionesEnBiblioteca().contains("3"));
		abre(detalle, VistaBiblioteca.class);
	}
}
