/*
 * An immutable row of the biblioteca table, built by AccesoAModelo.tomarBiblioteca and read by the
 * library adapter and controller.
 */
package net.dorraro.doopressparaandroid.modelo;

/** An edition in the library; stringBajada is "s" once downloaded, "n" before. */
public class EdicionBiblioteca {
	/**
	 * The table's primary key; it is also the name of the edition's folder under filesDir.
	 */
	private final int intNro;
	private final String stringTitulo;
	private final String stringUrlTapa;
	private final String stringBajada;

	public EdicionBiblioteca(int intNro, String stringTitulo, String stringUrlTapa, String stringBajada) {
		this.intNro = intNro;
		this.stringTitulo = stringTitulo;
		this.stringUrlTapa = stringUrlTapa;
		this.stringBajada = stringBajada;
	}

	public int getIntNro() { return intNro; }
	public String getStringTitulo() { return stringTitulo; }
	public String getStringUrlTapa() { return stringUrlTapa; }
	public String getStringBajada() { return stringBajada; }
}
