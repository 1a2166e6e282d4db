/*
 * The library activity. onCreate only builds the tracker and ControladorVistaBiblioteca; the
 * public set-up methods are not called here. setearLayout must come before
 * tomarReferenciasNecesarias, which must come before the other methods, because they use the
 * fields it sets. The controller then switches between the empty-library text and the grid, and
 * moves the download panel from the edition number to the preparing text and then hides it. Cancel
 * both tells the controller and hides the panel at once.
 */
package net.dorraro.doopressparaandroid;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.analytics.tracking.android.Tracker;

import net.dorraro.doopressparaandroid.cameraman.R;
import net.dorraro.doopressparaandroid.controladores.ControladorVistaBiblioteca;

/** The library: the owned editions, to download or read, and the purchases' sync. */
public class VistaBiblioteca extends VistaBase {
	public Tracker mGaTracker;
	public GridView gridViewEdicionesBiblioteca;
	private ControladorVistaBiblioteca controlador;
	private TextView textoSinEdiciones;
	private View panelProgreso;
	private TextView textoProgreso;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGaTracker = new Tracker();
		// The controller gets this activity before any layout is set, so it must not look up views
		// until setearLayout has run.
		controlador = new ControladorVistaBiblioteca(this);
	}

	public void setearLayout() {
		setContentView(R.layout.vista_biblioteca);
	}

	public void pasarBotonBarraInferiorDeBibliotecaAGrisYBarraAGris() {
		pasarBotonAGrisYBarraAGris(R.id.btnBiblioteca);
	}

	public void tomarReferenciasNecesarias() {
		// These return null unless setearLayout has already set vista_biblioteca.
		gridViewEdicionesBiblioteca = findViewById(R.id.grilla);
		textoSinEdiciones = findViewById(R.id.textoSinEdiciones);
		panelProgreso = findViewById(R.id.panelProgreso);
		textoProgreso = findViewById(R.id.textoProgreso);
	}

	public void enalzarEventosNecesarios() {
		// Only the position is passed, so the controller's list must be in the same order as the
		// adapter's.
		gridViewEdicionesBiblioteca.setOnItemClickListener((padre, vista, posicion, id) -> controlador.seleccionaItemGrid(posicion));
		findViewById(R.id.btnSincronizar).setOnClickListener(v -> controlador.sincronizarCompras());
		findViewById(R.id.btnTienda).setOnClickListener(v -> controlador.cambiarATienda());
		findViewById(R.id.btnCancelar).setOnClickListener(v -> {
			controlador.cancelarBajadaArchivo();
			// Hidden right away, because after a cancel the model drops the download's remaining
			// callbacks and none would hide it later.
			ocultarProgresoBajarArchivo();
		});
	}

	public void mostrarTextoSinEdiciones() {
		textoSinEdiciones.setVisibility(View.VISIBLE);
		// The two views are always switched together, so exactly one of them is visible.
		gridViewEdicionesBiblioteca.setVisibility(View.GONE);
	}

	public void mostrarGrilla() {
		textoSinEdiciones.setVisibility(View.GONE);
		gridViewEdicionesBiblioteca.setVisibility(View.VISIBLE);
	}

	public void mostrarProgresoBajarArchivo(int nro) {
		// nro fills the format argument of strBajandoEdicion; for example, 2 while edition 2
		// downloads.
		textoProgreso.setText(getString(R.string.strBajandoEdicion, nro));
		panelProgreso.setVisibility(View.VISIBLE);
	}

	public void pasarMensajeBajandoAPreparando() {
		textoProgreso.setText(R.string.strPreparandoTresPuntosEncode);
	}

	public void ocultarProgresoBajarArchivo() {
		panelProgreso.setVisibility(View.GONE);
	}
}
