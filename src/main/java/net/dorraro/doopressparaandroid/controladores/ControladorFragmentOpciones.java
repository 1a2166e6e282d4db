/*
 * Drives the options menu hosted by FragmentOpciones. The constructor builds two localized option
 * lists, and verOpciones shows one of them depending on whether the model reports an open session.
 * seleccionaOpcionOpciones dispatches the chosen label. Login is asynchronous: iniciarSesion keeps
 * the email and shows a loader, then the model replies to llegaInicioSesion with a ";;"-separated
 * string that decides the alert and the stored session. The constructor needs the fragment already
 * attached, because it reads resources and getActivity().
 */
package net.dorraro.doopressparaandroid.controladores;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import net.dorraro.doopressparaandroid.FragmentOpciones;
import net.dorraro.doopressparaandroid.VistaTiendaReal;
import net.dorraro.doopressparaandroid.VistaWeb;
import net.dorraro.doopressparaandroid.cameraman.R;
import net.dorraro.doopressparaandroid.utiles.AccesoAModelo;

public class ControladorFragmentOpciones {

	/**
	 * Set in iniciarSesion and read in llegaInicioSesion, which stores this value rather than
	 * anything taken from the reply; a second login started before the first reply arrives
	 * overwrites it.
	 */
	private String strEmailTempInicioSesion;

	public Activity actividadPadre;
	
	/**
	 * Arrays con las listas a mostrar
	 */
	
	private final String[] stringListaOps;
	/**
	 * Same entries as stringListaOps except position 0, which holds the close-session label
	 * instead of the login label, so the one dialog slot switches between login and logout.
	 */
	private final String[] stringListaOpsConSesionIniciada;
	
	FragmentOpciones fragmentOpciones;
	AccesoAModelo accesoAModelo;
		
	/*
	 * 
	 * **************************************************************************************************************************************
	 * CONSTRUCTOR************************************************************************************************************************
	 * **************************************************************************************************************************************
	 */
	
	public ControladorFragmentOpciones(FragmentOpciones pFragmentOpciones) 
	{		
		fragmentOpciones = pFragmentOpciones;
		
		// These labels are the same resource strings that seleccionaOpcionOpciones compares
		// against, so list text and dispatch stay in step only while both use the same resource
		// ids.
		stringListaOps = 
				new String[] 
						{
									fragmentOpciones.getString(R.string.strIniciarSesion),
									fragmentOpciones.getString(R.string.strMiCuenta),
									fragmentOpciones.getString(R.string.strAyuda),
									fragmentOpciones.getString(R.string.strSitioWeb),
									fragmentOpciones.getString(R.string.strContacto)
						};
		stringListaOpsConSesionIniciada = 
				new String[] 
						{
									fragmentOpciones.getString(R.string.strCerrarSesion),
									fragmentOpciones.getString(R.string.strMiCuenta),
									fragmentOpciones.getString(R.string.strAyuda),
									fragmentOpciones.getString(R.string.strSitioWeb),
									fragmentOpciones.getString(R.string.strContacto)
						};
		
		actividadPadre = fragmentOpciones.getActivity();
		// accesoAModelo is created after these two calls, so nothing they trigger at this point
		// may reach the model.
		fragmentOpciones.tomarReferenciasNecesarias();	
		fragmentOpciones.enalzarEventosNecesarios();
		accesoAModelo = new AccesoAModelo(fragmentOpciones.getActivity().getApplication());
	
	}
	
	/*
	 * 
	 * **************************************************************************************************************************************
	 * FRAGMENT OPCIONES******************************************************************************************************************
	 * **************************************************************************************************************************************
	 */
	
	public void seleccionaOpcionOpciones(String pStrOpcionSeleccionada)
	{
		
		
		// Each option is tested with its own if rather than else-if, so a label equal to several
		// resources runs every matching branch; matching is case-insensitive against the current
		// locale's strings.
		Log.i("", "seleccionaOpcionOpciones: "+pStrOpcionSeleccionada);
		
		//Iniciar Sesión
		if (pStrOpcionSeleccionada.equalsIgnoreCase(fragmentOpciones.getString(R.string.strIniciarSesion)))
		{
			//muestra pantalla inicio sesión
			fragmentOpciones.mostrarIniciarSesion();
			
		}
		
		if (pStrOpcionSeleccionada.equalsIgnoreCase(fragmentOpciones.getString(R.string.strCerrarSesion)))
		{
		
			accesoAModelo.cerrarSesionEnBD();
			
			fragmentOpciones.ocultarOpciones();
			
			// getClass() is compared with ==, so only an exact VistaTiendaReal host, not a
			// subclass, gets its view restarted to reflect the closed session.
			if(fragmentOpciones.getActivity().getClass() == VistaTiendaReal.class) //estamos en vista tienda
			{
				VistaTiendaReal vistaTiendaReal = (VistaTiendaReal)fragmentOpciones.getActivity();
				vistaTiendaReal.controladorVistaTiendaReal.iniciarVista();
			}
			
		}
		
		// Mi Cuenta
		if (pStrOpcionSeleccionada.equalsIgnoreCase(fragmentOpciones.getString(R.string.strMiCuenta)))
		{
			fragmentOpciones.ocultarOpciones();
			
			// Mi Cuenta, Ayuda and Sitio Web all open VistaWeb with the same nroEdicion and tipo
			// extras and differ only in title and url; here the url is the domain resource
			// followed by "/?s=micuenta".
			Intent intent = new Intent(fragmentOpciones.getActivity(), VistaWeb.class);
			intent.putExtra("nroEdicion","x");
			intent.putExtra("tipo","abrirPag");
			intent.putExtra("titulo",fragmentOpciones.getString(R.string.strMiCuenta));
			intent.putExtra("url",fragmentOpciones.getString(R.string.dominioDoopaper)+"/?s=micuenta");
			fragmentOpciones.startActivity(intent);
			
		}
		
		// ayuda
		if (pStrOpcionSeleccionada.equalsIgnoreCase(fragmentOpciones.getString(R.string.strAyuda)))
		{
			fragmentOpciones.ocultarOpciones();
			
			Intent intent = new Intent(fragmentOpciones.getActivity(), VistaWeb.class);
			intent.putExtra("nroEdicion","x");
			intent.putExtra("tipo","abrirPag");
			intent.putExtra("titulo",fragmentOpciones.getString(R.string.strAyuda));
			// The language resource is appended as a query parameter, so the help page matches the
			// app's locale.
			intent.putExtra("url",fragmentOpciones.getString(R.string.dominioDoopaper)+"/varios/ayuda_android.php?lenguaje="+fragmentOpciones.getString(R.string.LenguajeAyuda));
			fragmentOpciones.startActivity(intent);
			
			
		}
		
		// sitio web
		if (pStrOpcionSeleccionada.equalsIgnoreCase(fragmentOpciones.getString(R.string.strSitioWeb)))
		{
			fragmentOpciones.ocultarOpciones();
			
			Intent intent = new Intent(fragmentOpciones.getActivity(), VistaWeb.class);
			intent.putExtra("nroEdicion","x");
			intent.putExtra("tipo","abrirPag");
			intent.putExtra("titulo",fragmentOpciones.getString(R.string.strSitioWebEditor));
			intent.putExtra("url",fragmentOpciones.getString(R.string.sitioWebEditor));
			fragmentOpciones.startActivity(intent);
		}
		
		// contacto
		if (pStrOpcionSeleccionada.equalsIgnoreCase(fragmentOpciones.getString(R.string.strContacto)))
		{
			
			fragmentOpciones.ocultarOpciones();
			
			// ACTION_SEND with text/plain goes through a chooser so the user picks the mail app;
			// EXTRA_EMAIL takes an array, hence the one-element array holding the contact address.
			Intent email = new Intent(android.content.Intent.ACTION_SEND);
			email.setType("text/plain");
			email.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { fragmentOpciones.getString(R.string.emailContactoEditor)}); 
			email.putExtra(android.content.Intent.EXTRA_SUBJECT,"Contacto desde App Android "+fragmentOpciones.getString(R.string.strTituloApp));
			email.putExtra(android.content.Intent.EXTRA_TEXT, "");
					  
			fragmentOpciones.startActivity(Intent.createChooser(email, "Send Email")); 
		}
		

	}
	
	public void verOpciones(){
	
		Log.i("","Método: public void verMasOpciones()  - Clase: "+this.getClass().getSimpleName());
		
		// The model returns "n" when no session exists, otherwise the session email, which is
		// formatted into the dialog title of the logged-in list.
		String strEmailSes = accesoAModelo.tomarDatosSesionActual();
		
		if(!strEmailSes.equalsIgnoreCase("n")){
		
			fragmentOpciones.mostrarDialogoOpciones(stringListaOpsConSesionIniciada, fragmentOpciones.getString(R.string.strOpcionesSesionYEmail,strEmailSes));
		
		} else
		{
			fragmentOpciones.mostrarDialogoOpciones(stringListaOps, fragmentOpciones.getString(R.string.strOpciones));
		}
		
	}
	
	public void iniciarSesion(String stringEmail, String stringClave)
	{
		Log.i("", "iniciarSesion: "+stringEmail);
		
		strEmailTempInicioSesion = stringEmail;
		
		fragmentOpciones.mostrarCargador(fragmentOpciones.getString(R.string.strComprobandoTresPuntos));
		
		//inicia sesion posta
		accesoAModelo.iniciarSesion(stringEmail, stringClave, this);
	}
	public void llegaInicioSesion(String strRespuesta)
	{
		Log.i("", "llegaInicioSesion: "+strRespuesta);
		
		fragmentOpciones.ocultarCargador();
		
		// Field [1] is read before anything else, so every reply must contain at least one ";;".
		// Order of checks matters. Example "s;;42;;n": field 1 is not the device flag, "s;;42" is
		// not "n" plus "c", it is not "n;;n;;n", field 2 is not "s", and the first character is
		// "s", so it becomes a normal login with id "42".
		if(strRespuesta.split(";;")[1].equalsIgnoreCase("hard_usado_otra_sesion")) //dispositivo ya utilizado
		{
			fragmentOpciones.mostrarAlertaSimpleConCierreInicioSesion(fragmentOpciones.getString(R.string.strDispositivoYaUtilizadoMsg), fragmentOpciones.getString(R.string.strDispositivoYaUtilizado));
		}else 
			if(strRespuesta.split(";;")[0].equalsIgnoreCase("n") && strRespuesta.split(";;")[1].equalsIgnoreCase("c")) //se alcanzó el màximo de dispositivos
		{
			fragmentOpciones.mostrarAlertaSimple(fragmentOpciones.getString(R.string.strMaxDispositivosAlcanzadoMsg), fragmentOpciones.getString(R.string.strMaxDispositivosAlacanzado));
		} else
			if(strRespuesta.equalsIgnoreCase("n;;n;;n")) //error de ingreso
		{
			fragmentOpciones.mostrarAlertaSimple(fragmentOpciones.getString(R.string.strIngresoIncorrectoMsg), fragmentOpciones.getString(R.string.strIngresoIncorrecto));
		} else
			
			
				
				//acaba de iniciar sesión como usuario de prueba
				if(strRespuesta.split(";;")[2].equalsIgnoreCase("s")) {
					
						String[] strArrayP = strRespuesta.split(";;");
						
						accesoAModelo.setearEmailEnSesionYID(strEmailTempInicioSesion, strArrayP[1], true);
						
						fragmentOpciones.mostrarAlertaSimpleIngresoCorrectoUsPrueba(fragmentOpciones.getString(R.string.strAcabaIniciarSesUsPrueba));
						
				} else
					
					
				
					if(strRespuesta.substring(0, 1).equalsIgnoreCase("s") ){

						String[] strArrayP = strRespuesta.split(";;");
					
						accesoAModelo.setearEmailEnSesionYID(strEmailTempInicioSesion, strArrayP[1], false);
						
						fragmentOpciones.mostrarAlertaSimpleIngresoCorrecto(fragmentOpciones.getString(R.string.strYaSePuedeSyncSusComprasMsg));
					}	

	}
}
