/*
 * Base activity for the app's screens. It holds one progress dialog at a time and provides helpers
 * for plain alerts and for greying the bottom bar, which subclasses call with ids from their own
 * layouts.
 */
package net.dorraro.doopressparaandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.Window;

import net.dorraro.doopressparaandroid.cameraman.R;

/** What the store, detail and library screens share: no title, the loader, alerts and the bottom bar. */
public class VistaBase extends Activity {
	private ProgressDialog cargador;

	public void ocultarTituloVentana() {
		// requestWindowFeature must be called before setContentView, so this has to run before the
		// subclass sets its layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Greys the bar and, darker, the button of the current screen. */
	protected void pasarBotonAGrisYBarraAGris(int idBoton) {
		// Both ids must exist in the current layout; findViewById would otherwise return null and
		// the call would throw.
		findViewById(R.id.barraInferior).setBackgroundResource(R.color.grisBarra);
		findViewById(idBoton).setBackgroundResource(R.color.grisBoton);
	}

	public void mostrarCargador(String texto) {
		// Each call replaces the stored reference, so ocultarCargador hides only the most recent
		// loader.
		cargador = ProgressDialog.show(this, null, texto);
	}

	/** May be called off the UI thread: a dialog dismisses itself on its own thread. */
	public void ocultarCargador() {
		if (cargador != null) cargador.dismiss();
	}

	public void mostrarAlertaSimple(String titulo, String mensaje) {
		// Takes the title first and the message second; OK simply closes the alert.
		new AlertDialog.Builder(this).setTitle(titulo).setMessage(mensaje).setPositiveButton(android.R.string.ok, null).show();
	}
}
