/*
 * Drives the store grid screen. The constructor builds two menu label lists, sets up the view,
 * creates AccesoAModelo and asks it for the store data, passing itself so llegaInicioTienda
 * receives the answer. That callback saves the subscription period value, relabels prices for
 * trial users and for editions already owned, and then fills the grid. seleccionaItem then opens
 * the detail screen with the chosen edition as an Intent extra.
 */
package net.dorraro.doopressparaandroid.controladores;

import android.content.Intent;

import java.util.ArrayList;

import net.dorraro.doopressparaandroid.GaleryAdapter;
import net.dorraro.doopressparaandroid.VistaBiblioteca;
import net.dorraro.doopressparaandroid.VistaDetalleItemTienda;
import net.dorraro.doopressparaandroid.VistaTiendaReal;
import net.dorraro.doopressparaandroid.cameraman.R;
import net.dorraro.doopressparaandroid.modelo.EdicionDeTienda;
import net.dorraro.doopressparaandroid.utiles.AccesoAModelo;

public class ControladorVistaTiendaReal {
	public VistaTiendaReal vistaTiendaReal;
	private AccesoAModelo accesoAModelo;
	
	private final String[] stringListaOps;
	/**
	 * Same entries as stringListaOps except the first, where signing out replaces signing in for a
	 * logged-in user.
	 */
	private final String[] stringListaOpsConSesionIniciada;
	private String strEmailTempInicioSesion;
	private ArrayList<EdicionDeTienda> arrayListEdicionesTienda;
	
	public ControladorVistaTiendaReal(VistaTiendaReal vistaTiendaReal) {
		this.vistaTiendaReal = vistaTiendaReal;
		this.stringListaOps = new String[] {
				this.vistaTiendaReal.getString(R.string.strIniciarSesion),
				this.vistaTiendaReal.getString(R.string.strMiCuenta),
				this.vistaTiendaReal.getString(R.string.strAyuda),
				this.vistaTiendaReal.getString(R.string.strSitioWeb),
				this.vistaTiendaReal.getString(R.string.strContacto) };
		
		this.stringListaOpsConSesionIniciada = new String[] {
				this.vistaTiendaReal.getString(R.string.strCerrarSesion),
				this.vistaTiendaReal.getString(R.string.strMiCuenta),
				this.vistaTiendaReal.getString(R.string.strAyuda),
				this.vistaTiendaReal.getString(R.string.strSitioWeb),
				this.vistaTiendaReal.getString(R.string.strContacto) };
		
		// The view is configured before AccesoAModelo exists, and iniciarVista runs last because
		// it needs accesoAModelo.
		this.vistaTiendaReal.ocultarTituloVentana();
		this.vistaTiendaReal.setearLayout();
		this.vistaTiendaReal.pasarBotonBarraInferiorDeTiendaAGrisYBarraAGris();
		this.vistaTiendaReal.tomarReferenciasNecesarias();
		this.vistaTiendaReal.enalzarEventosNecesarios();
		this.accesoAModelo = new AccesoAModelo(this.vistaTiendaReal.getApplication());
		this.iniciarVista();
	}
	
	public void iniciarVista(){
		this.vistaTiendaReal.mostrarCargador(this.vistaTiendaReal.getString(R.string.strCargandoTresPuntos));
		this.accesoAModelo.tomarInicioTienda(this);
	}
	
	public void llegaInicioTienda(ArrayList<EdicionDeTienda> arrayListEdicionesTienda, String strValorPeriodo){
		this.vistaTiendaReal.ocultarCargador();
		this.accesoAModelo.guardar_strValorPeriodo_paraTiendaDetalle(strValorPeriodo);
		
		// A session value of "n" means no one is signed in, so the trial relabelling applies only
		// to signed-in trial users. The detail screen's comprar treats the trial label like
		// "Gratis" and adds the edition directly.
		if(!this.accesoAModelo.tomarDatosSesionActual().equalsIgnoreCase("n")){
			Boolean bEsPrueba = this.accesoAModelo.tomarUsuarioPruebaONo();
			if(bEsPrueba){
				for(int i =0; i<arrayListEdicionesTienda.size();i++){
					arrayListEdicionesTienda.get(i).setStringPrecio(this.vistaTiendaReal.getString(R.string.strProbar));
				}
			}
		}
		
		// This runs after the trial pass, so the owned label wins. For example, a trial user who
		// owns edition "3" sees it first as trial and finally as obtained.
		ArrayList<String> strNrosEnBiblio = this.accesoAModelo.tomarEdicionesEnBiblioteca();
		for(int i =0; i<arrayListEdicionesTienda.size();i++){
			if(strNrosEnBiblio.contains(arrayListEdicionesTienda.get(i).getStringNroEdicion())){
				arrayListEdicionesTienda.get(i).setStringPrecio(this.vistaTiendaReal.getString(R.string.strObtenida));
			}
		}
		
		// Kept so seleccionaItem can index the list by grid position. Until this callback runs the
		// field is null, so a selection before then would fail.
		this.arrayListEdicionesTienda = arrayListEdicionesTienda;
		GaleryAdapter galeryAdapterFotos = new GaleryAdapter(this.vistaTiendaReal, this.arrayListEdicionesTienda);
		this.vistaTiendaReal.gridViewEdicionesTienda.setAdapter(galeryAdapterFotos);
	}
	
	public void seleccionaItem(int posicion) {
		
		Intent intent = new Intent(this.vistaTiendaReal, VistaDetalleItemTienda.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);//sin animación de transición
		// Stored under the same "EdicionDeTienda" key that the detail controller reads with
		// getSerializableExtra.
		intent.putExtra("EdicionDeTienda", this.arrayListEdicionesTienda.get(posicion));
		vistaTiendaReal.startActivity(intent);
	}
	
	public void cambiarABiblioteca(){
		Intent intent = new Intent(this.vistaTiendaReal,VistaBiblioteca.class);		
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);//sin animación de transición
		this.vistaTiendaReal.startActivity(intent);		
	}
}
