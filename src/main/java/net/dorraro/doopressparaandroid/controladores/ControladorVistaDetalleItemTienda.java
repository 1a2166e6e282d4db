/*
 * Drives the store item detail screen. It reads an EdicionDeTienda from the launching Intent, has
 * the view build and fill its layout, and then handles the buttons: free or trial editions go
 * straight into the library, paid ones and subscriptions open VistaWeb, and adding through an
 * existing subscription is a two-step exchange. In that exchange, agregarDesdeSuscripcion shows a
 * loader and asks AccesoAModelo, and llegaRtaAgregarEdSegunSusc hides it and acts on the answer.
 * The entry method must run first, because every later action reads edicionDeTienda.
 */
package net.dorraro.doopressparaandroid.controladores;

import android.content.Intent;
import android.text.Html;

import net.dorraro.doopressparaandroid.VistaBiblioteca;
import net.dorraro.doopressparaandroid.VistaDetalleItemTienda;
import net.dorraro.doopressparaandroid.VistaWeb;
import net.dorraro.doopressparaandroid.cameraman.R;
import net.dorraro.doopressparaandroid.modelo.EdicionDeTienda;
import net.dorraro.doopressparaandroid.utiles.AccesoAModelo;
import net.dorraro.doopressparaandroid.utiles.ImageLoader;

public class ControladorVistaDetalleItemTienda {
	public VistaDetalleItemTienda vistaDetalleItemTienda;
	private AccesoAModelo accesoAModelo;
	private EdicionDeTienda edicionDeTienda;
	
	private ImageLoader imageLoader; 
	
	public ControladorVistaDetalleItemTienda(VistaDetalleItemTienda vistaDetalleItemTienda) {
		this.vistaDetalleItemTienda = vistaDetalleItemTienda;
		this.accesoAModelo = new AccesoAModelo(this.vistaDetalleItemTienda.getApplication());
		// Gives the model-access object a back-reference to this controller, so it can reach this
		// controller after it is built.
		this.accesoAModelo.controladorVistaDetalleItemTienda = this;
		this.imageLoader=new ImageLoader(vistaDetalleItemTienda); 
	}

	/**
	 * The view calls run in a fixed order: the base layout is set before its references are taken,
	 * those references are filled with the edition's data, and events are bound last so no handler
	 * fires on a half-built screen.
	 */
	public void iniciarConEsteIntentObjEdicionDeTienda(Intent intent) {
		this.edicionDeTienda = (EdicionDeTienda) intent.getSerializableExtra("EdicionDeTienda");
		this.vistaDetalleItemTienda.ocultarTituloVentana();
		this.vistaDetalleItemTienda.setearLayoutInicial();
		this.vistaDetalleItemTienda.tomarReferenciasNecesarias();
		this.vistaDetalleItemTienda.setearLayout(edicionDeTienda, this.imageLoader);
		this.vistaDetalleItemTienda.pasarBotonBarraInferiorDeTiendaAGrisYBarraAGris();
		this.setearValorSuscripcionPeriodo();
		this.vistaDetalleItemTienda.enlazarEventos();
	}
	
	private void setearValorSuscripcionPeriodo() {
		// The stored period value may hold HTML, so Html.fromHtml parses it and toString strips
		// the markup, leaving plain text for the button label.
		this.vistaDetalleItemTienda.setearTextoBtnSuscripcion(Html.fromHtml(this.accesoAModelo.tomarValorPeriodoSuscripcion()).toString());
	}

	public void comprar(){
		// Any price other than "Gratis" or the trial label counts as paid and goes to the web
		// purchase flow. For example, a price of "Gratis" skips the purchase and adds the edition
		// locally.
		if(!this.edicionDeTienda.getStringPrecio().equals("Gratis") && !this.edicionDeTienda.getStringPrecio().equals(this.vistaDetalleItemTienda.getString(R.string.strProbar))){
			Intent intent = new Intent(this.vistaDetalleItemTienda, VistaWeb.class);
			// Concatenating with "" makes sure the extra is stored as a String.
			intent.putExtra("nroEdicion", ""+this.edicionDeTienda.getStringNroEdicion());
			intent.putExtra("tipo","compra");
			this.vistaDetalleItemTienda.startActivity(intent);
		}else{
			this.accesoAModelo.agregarEdicionABiblioteca(this.edicionDeTienda);
			this.cambiarABiblioteca();
		}
	}
	
	public void cambiarABiblioteca(){
		Intent intent = new Intent(this.vistaDetalleItemTienda, VistaBiblioteca.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);//sin animación de transición
		this.vistaDetalleItemTienda.startActivity(intent);		
	}
	
	public void suscribirse() {
		this.vistaDetalleItemTienda.mostrarAlertaSuscripcionUltimaEd(this.vistaDetalleItemTienda.getString(R.string.strNotaSobreSuscripcion), this.vistaDetalleItemTienda.getString(R.string.strNotaSobreSuscripcionMsg));
	}

	public void confirmaSuscribirseLuegoAlerta() {
		Intent intent = new Intent(this.vistaDetalleItemTienda, VistaWeb.class);
		// A subscription is not tied to one edition, so "x" is sent in place of an edition number.
		intent.putExtra("nroEdicion", "x");
		intent.putExtra("tipo","suscripcion");
		this.vistaDetalleItemTienda.startActivity(intent);		
	}

	public void agregarDesdeSuscripcion() {
		//Si el usuario no inició sesión, se avisa; si no, se consulta la suscripción para agregar la edición.
		
		if (this.accesoAModelo.tomarDatosSesionActual().equalsIgnoreCase("n")) {
			this.vistaDetalleItemTienda.mostrarAlertaSimple(this.vistaDetalleItemTienda.getString(R.string.strDebeIniciarSesion), this.vistaDetalleItemTienda.getString(R.string.strDebeIniciarSesionParaAgregarMsg));
		}else{
			// The loader stays visible until llegaRtaAgregarEdSegunSusc hides it.
			this.vistaDetalleItemTienda.mostrarCargador(this.vistaDetalleItemTienda.getString(R.string.strAgregandoTresPuntos));
			this.accesoAModelo.agregarSegunSuscripcion(edicionDeTienda.getStringNroEdicion());
		}
	}
	
	public void llegaRtaAgregarEdSegunSusc(String strRespuesta) {
		this.vistaDetalleItemTienda.ocultarCargador();
		//la respuesta es "n" o el número de edición inicial de la suscripción seguido de "####"
		if (strRespuesta.equalsIgnoreCase("n")){ //si no tiene sus. activa
			this.vistaDetalleItemTienda.mostrarAlertaSimple(this.vistaDetalleItemTienda.getString(R.string.strSuscripcionInactiva), this.vistaDetalleItemTienda.getString(R.string.strSuscripcionInactivaMsg));
		}else{ //si tiene sus. activa, vemos si la ed es anterior a la inicial de la suscripción
			String[] strArrayPartes = strRespuesta.split("####");
 			String strEdNroIncial = strArrayPartes[0];
			// Rejects only editions strictly older than the subscription's first edition. With an
			// initial edition of "7", edition "5" is rejected, while "7" (equal) and "9" are
			// added. Both values must parse as integers, or Integer.valueOf throws
			// NumberFormatException.
			if (!this.edicionDeTienda.getStringNroEdicion().equals(strEdNroIncial) && Integer.valueOf(this.edicionDeTienda.getStringNroEdicion())<=Integer.valueOf(strEdNroIncial)){
				this.vistaDetalleItemTienda.mostrarAlertaSimple(this.vistaDetalleItemTienda.getString(R.string.strEdAnteriorSuscripcion), this.vistaDetalleItemTienda.getString(R.string.strEdAnteriorSuscripcionMsg,strEdNroIncial));
			}else{
				//todo ok, la agregamos.
				this.accesoAModelo.agregarEdicionABiblioteca(edicionDeTienda);
				this.cambiarABiblioteca();
			}
		}
	}
}
