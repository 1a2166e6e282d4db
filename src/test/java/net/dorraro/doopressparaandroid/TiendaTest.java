package net.dorraro.doopressparaandroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import net.dorraro.doopressparaandroid.cameraman.R;
import net.dorraro.doopressparaandroid.modelo.EdicionDeTienda;

public class TiendaTest extends Prueba {

	@Test
	public void muestraLosPreciosYLasObtenidas() throws Exception {
		modelo.agregarEdicionABiblioteca(new EdicionDeTienda("2", "Edición 2", "$ 20", "x"));
		assertEquals("Gratis,Obtenida,$ 20,$ 25,", precios(abrirTienda()));
	}

	@Test
	public void elUsuarioDePruebaVeProbar() throws Exception {
		iniciarSesion(true);
		assertEquals("Probar,Probar,Probar,Probar,", precios(abrirTienda()));
	}

	@Test
	public void laBarraVaDeTiendaABibliotecaYVuelve() throws Exception {
		VistaTiendaReal tienda = abrirTienda();
		tienda.findViewById(R.id.btnBiblioteca).performClick();
		abre(tienda, VistaBiblioteca.class);
		VistaBiblioteca biblioteca = Robolectric.setupActivity(VistaBiblioteca.class);
		biblioteca.findViewById(R.id.btnTienda).performClick();
		abre(biblioteca, VistaTiendaReal.class);
	}
}
