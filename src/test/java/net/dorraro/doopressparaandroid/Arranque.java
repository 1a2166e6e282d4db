/*
 * A Robolectric test in native graphics mode. It opens the store through abrirTienda and prints
 * each edition's title and price from the grid's items. It then waits until the first cell has its
 * cover, draws the window's decor view into a bitmap, and writes it to target/tienda.png. Native
 * graphics mode lets draw and compress produce real pixels.
 */
package net.dorraro.doopressparaandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import net.dorraro.doopressparaandroid.cameraman.R;
import net.dorraro.doopressparaandroid.modelo.EdicionDeTienda;

/** The host's part of the app's start: launches the store, prints its editions and saves a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque extends Prueba {

	@Test
	public void arrancar() throws Exception {
		VistaTiendaReal tienda = abrirTienda();
		GridView grilla = tienda.gridViewEdicionesTienda;
		for (int i = 0; i < grilla.getCount(); i++) {
			EdicionDeTienda e = (EdicionDeTienda) grilla.getItemAtPosition(i);
			System.out.println(e.getStringTitulo() + ": " + e.getStringPrecio());
		}
		// The cover arrives on ImageLoader's thread; without this wait the screenshot could show
		// empty covers.
		esperar(() -> grilla.getChildCount() > 0 && ((ImageView) grilla.getChildAt(0).findViewById(R.id.tapa)).getDrawable() != null);
		View pantalla = tienda.getWindow().getDecorView();
		// The bitmap is the size of the whole window, so the bottom bar is included in the
		// screenshot.
		Bitmap captura = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(captura));
		try (FileOutputStream png = new FileOutputStream("target/tienda.png")) {
			captura.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}
}
