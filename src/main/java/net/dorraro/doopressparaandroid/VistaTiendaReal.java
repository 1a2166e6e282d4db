/*
 * The store activity. onCreate only creates ControladorVistaTiendaReal, which is public so
 * FragmentOpciones can call iniciarVista on it after a trial log-in. The layout, reference and
 * event methods are not called here. They must run in that order, because the grid field stays
 * null until the layout is set.
 */
package net.dorraro.doopressparaandroid;

import android.os.Bundle;
import android.widget.GridView;

import net.dorraro.doopressparaandroid.cameraman.R;
import net.dorraro.doopressparaandroid.controladores.ControladorVistaTiendaReal;

/** The store: the launcher screen, a grid of the editions on sale. */
public class VistaTiendaReal extends VistaBase {
	public ControladorVistaTiendaReal controladorVistaTiendaReal;
	/**
	 * Public, so the grid's items can be read directly, as the Arranque test does.
	 */
	public GridView gridViewEdicionesTienda;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controladorVistaTiendaReal = new ControladorVistaTiendaReal(this);
	}

	public void setearLayout() {
		setContentView(R.layout.vista_tienda_real);
	}

	public void pasarBotonBarraInferiorDeTiendaAGrisYBarraAGris() {
		pasarBotonAGrisYBarraAGris(R.id.btnTienda);
	}

	public void tomarReferenciasNecesarias() {
		gridViewEdicionesTienda = findViewById(R.id.grilla);
	}

	public void enalzarEventosNecesarios() {
		// Only the position reaches the controller, which must map it to its own list in the
		// grid's order.
		gridViewEdicionesTienda.setOnItemClickListener((padre, vista, posicion, id) -> controladorVistaTiendaReal.seleccionaItem(posicion));
		findViewById(R.id.btnBiblioteca).setOnClickListener(v -> controladorVistaTiendaReal.cambiarABiblioteca());
	}
}
