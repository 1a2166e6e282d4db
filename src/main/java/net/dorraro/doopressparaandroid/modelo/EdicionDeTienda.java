/*
 * A store edition parsed from one server line. It is Serializable so it can be passed as an intent
 * extra, and every field is kept as the text received. The price is the only field that can change
 * after construction.
 */
package net.dorraro.doopressparaandroid.modelo;

import java.io.Serializable;

/** An edition as the store lists it. */
public class EdicionDeTienda implements Serializable {
	/**
	 * Text, although agregarEdicionABiblioteca writes it into the biblioteca table's integer nro
	 * column.
	 */
	private final String stringNroEdicion;
	private final String stringTitulo;
	private String stringPrecio;
	private final String stringUrlTapa;

	public EdicionDeTienda(String stringNroEdicion, String stringTitulo, String stringPrecio, String stringUrlTapa) {
		this.stringNroEdicion = stringNroEdicion;
		this.stringTitulo = stringTitulo;
		this.stringPrecio = stringPrecio;
		this.stringUrlTapa = stringUrlTapa;
	}

	public String getStringNroEdicion() { return stringNroEdicion; }
	public String getStringTitulo() { return stringTitulo; }
	public String getStringPrecio() { return stringPrecio; }
	/**
	 * The only setter. Screens show whatever price is here when they bind, such as
	 * VistaDetalleItemTienda.setearLayout.
	 */
	public void setStringPrecio(String stringPrecio) { this.stringPrecio = stringPrecio; }
	public String getStringUrlTapa() { return stringUrlTapa; }
}
