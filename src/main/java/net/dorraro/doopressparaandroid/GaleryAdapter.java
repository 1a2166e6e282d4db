/*
 * Binds a list of editions to grid cells. getView reuses a recycled cell or inflates
 * R.layout.celda, then sets its text and starts loading the cover in the background. Subclasses
 * change only urlTapa and texto. By default these cast each item to EdicionDeTienda, so the list
 * must hold that type unless both are overridden.
 */
package net.dorraro.doopressparaandroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.dorraro.doopressparaandroid.cameraman.R;
import net.dorraro.doopressparaandroid.modelo.EdicionDeTienda;
import net.dorraro.doopressparaandroid.utiles.ImageLoader;

/** The store grid's cells: each edition's cover and price. */
public class GaleryAdapter extends BaseAdapter {
	protected final Context context;
	/**
	 * Held by reference, so the grid shows later changes only when it asks the adapter again.
	 */
	private final List<?> ediciones;
	private final ImageLoader imageLoader;

	public GaleryAdapter(Context context, List<?> ediciones) {
		this.context = context;
		this.ediciones = ediciones;
		// One loader per adapter, created on this context's main looper so that covers are set on
		// the UI thread.
		this.imageLoader = new ImageLoader(context);
	}

	public int getCount() { return ediciones.size(); }
	public Object getItem(int posicion) { return ediciones.get(posicion); }
	/**
	 * The id is the position itself, so it changes whenever the list order changes.
	 */
	public long getItemId(int posicion) { return posicion; }

	protected String urlTapa(int posicion) { return ((EdicionDeTienda) getItem(posicion)).getStringUrlTapa(); }
	protected String texto(int posicion) { return ((EdicionDeTienda) getItem(posicion)).getStringPrecio(); }

	public View getView(int posicion, View celda, ViewGroup padre) {
		// With attach set to false the cell gets the grid's layout params but is not added to it;
		// the grid adds it itself.
		if (celda == null) celda = LayoutInflater.from(context).inflate(R.layout.celda, padre, false);
		((TextView) celda.findViewById(R.id.texto)).setText(texto(posicion));
		// The loader tags the image view with this URL, so a recycled cell ignores a cover that
		// arrives late for its previous item.
		imageLoader.cargarImagen(urlTapa(posicion), celda.findViewById(R.id.tapa));
		return celda;
	}
}
