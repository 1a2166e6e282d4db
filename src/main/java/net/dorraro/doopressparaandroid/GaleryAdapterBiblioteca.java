/*
 * Reuses GaleryAdapter's cell binding but overrides the cover and text lookups to read
 * EdicionBiblioteca items.
 */
package net.dorraro.doopressparaandroid;

import java.util.ArrayList;

import net.dorraro.doopressparaandroid.cameraman.R;
import net.dorraro.doopressparaandroid.modelo.EdicionBiblioteca;

/** The library grid's cells: each edition's cover, title and whether it is downloaded. */
public class GaleryAdapterBiblioteca extends GaleryAdapter {

	public GaleryAdapterBiblioteca(VistaBiblioteca vistaBiblioteca, ArrayList<EdicionBiblioteca> ediciones) {
		super(vistaBiblioteca, ediciones);
	}

	@Override
	protected String urlTapa(int posicion) { return ((EdicionBiblioteca) getItem(posicion)).getStringUrlTapa(); }

	@Override
	protected String texto(int posicion) {
		EdicionBiblioteca edicion = (EdicionBiblioteca) getItem(posicion);
		// Only "s" counts as downloaded. For example, "Edición 2" with "n" gives "Edición 2", a
		// line break, and the strDescargar text.
		boolean bajada = edicion.getStringBajada().equals("s");
		return edicion.getStringTitulo() + "\n" + context.getString(bajada ? R.string.strLeer : R.string.strDescargar);
	}
}
