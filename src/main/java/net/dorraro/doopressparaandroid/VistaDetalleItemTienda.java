/*
 * Detail screen for one store edition. onCreate builds the controller and passes it the starting
 * intent, which carries the edition. The public set-up methods are not called here.
 * setearLayoutInicial must run before tomarReferenciasNecesarias, and both before setearLayout and
 * enlazarEventos, which use the fields. Buy, subscribe, add-from-subscription and
 * switch-to-library all go to the controller. The last-edition subscription alert calls back only
 * on OK.
 */
package net.dorraro.doopressparaandroid;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.dorraro.doopressparaandroid.cameraman.R;
import net.dorraro.doopressparaandroid.controladores.ControladorVistaDetalleItemTienda;
import net.dorraro.doopressparaandroid.modelo.EdicionDeTienda;
import net.dorraro.doopressparaandroid.utiles.ImageLoader;

/** One store edition: its title, cover and price, and the ways to get it. */
public class VistaDetalleItemTienda extends VistaBase {
	private ControladorVistaDetalleItemTienda controlador;
	private TextView textoTitulo;
	private ImageView imagenTapa;
	private Button btnComprar;
	private Button btnSuscripcion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controlador = new ControladorVistaDetalleItemTienda(this);
		// Runs after super.onCreate and after the controller field is set, so the controller can
		// call back into this activity at once.
		controlador.iniciarConEsteIntentObjEdicionDeTienda(getIntent());
	}

	public void setearLayoutInicial() {
		setContentView(R.layout.vista_detalle_item_tienda);
	}

	public void tomarReferenciasNecesarias() {
		textoTitulo = findViewById(R.id.titulo);
		imagenTapa = findViewById(R.id.tapa);
		btnComprar = findViewById(R.id.btnComprar);
		btnSuscripcion = findViewById(R.id.btnSuscripcion);
	}

	/** The buy button shows the price. */
	public void setearLayout(EdicionDeTienda edicion, ImageLoader imageLoader) {
		textoTitulo.setText(edicion.getStringTitulo());
		// The price text is put on the button as it is at call time, so any setStringPrecio made
		// later is not shown until this runs again.
		btnComprar.setText(edicion.getStringPrecio());
		// The cover is fetched in the background and appears when it arrives; until then the image
		// is empty.
		imageLoader.cargarImagen(edicion.getStringUrlTapa(), imagenTapa);
	}

	public void pasarBotonBarraInferiorDeTiendaAGrisYBarraAGris() {
		pasarBotonAGrisYBarraAGris(R.id.btnTienda);
	}

	public void setearTextoBtnSuscripcion(String texto) {
		btnSuscripcion.setText(texto);
	}

	public void enlazarEventos() {
		btnComprar.setOnClickListener(v -> controlador.comprar());
		btnSuscripcion.setOnClickListener(v -> controlador.suscribirse());
		// These two buttons are looked up by id each time instead of being kept in fields, since
		// only their clicks are needed.
		findViewById(R.id.btnAgregarDesdeSuscripcion).setOnClickListener(v -> controlador.agregarDesdeSuscripcion());
		findViewById(R.id.btnBiblioteca).setOnClickListener(v -> controlador.cambiarABiblioteca());
	}

	public void mostrarAlertaSuscripcionUltimaEd(String titulo, String mensaje) {
		new AlertDialog.Builder(this).setTitle(titulo).setMessage(mensaje)
				.setPositiveButton(android.R.string.ok, (d, w) -> controlador.confirmaSuscribirseLuegoAlerta())
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
