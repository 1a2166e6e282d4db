/*
 * Controls the library screen: the constructor prepares VistaBiblioteca and loads editions from
 * the local model into its grid. Choosing a downloaded edition decodes its stored page file on a
 * worker thread and opens it in the viewer. Otherwise a download chain runs through model
 * callbacks: llegaTicketDownload, llegaURLDownload, terminaBajarArchivo, DescomprimirAsynTask,
 * then terminaDescomprimir, which cleans up, marks the edition downloaded, reloads the grid and
 * re-encodes the page file. Every step reads edicionBibliotecaSel, and purchase sync follows its
 * own callback path into llegaBiblioteca.
 */
package net.dorraro.doopressparaandroid.controladores;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.artifex.mupdfdemo.MuPDFActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.crypto.SecretKey;

import net.dorraro.doopressparaandroid.GaleryAdapterBiblioteca;
import net.dorraro.doopressparaandroid.VistaBiblioteca;
import net.dorraro.doopressparaandroid.VistaTiendaReal;
import net.dorraro.doopressparaandroid.cameraman.R;
import net.dorraro.doopressparaandroid.modelo.EdicionBiblioteca;
import net.dorraro.doopressparaandroid.modelo.EdicionDeTienda;
import net.dorraro.doopressparaandroid.utiles.AccesoAModelo;
import net.dorraro.doopressparaandroid.utiles.DescomprimirAsynTask;

public class ControladorVistaBiblioteca {

	
	
	public VistaBiblioteca vistaBiblioteca;
	private ArrayList<EdicionDeTienda> arrayListEdicionesTienda;
	/**
	 * Backs the grid, so positions given to seleccionaItemGrid index into it;
	 * inciarBibliotecaDesdeBD replaces it and the adapter together so they stay the same list.
	 */
	private ArrayList<EdicionBiblioteca> arrayListEdicionesBiblioteca;
	AccesoAModelo accesoAModelo;
	/**
	 * Set in seleccionaItemGrid; every later download callback and file step builds its paths from
	 * this edition's number, so it is the only link between the asynchronous steps.
	 */
	private EdicionBiblioteca edicionBibliotecaSel;
	private SecretKey secretKey;
	
	/*
	 * ***************************************************************************************************************************************************************
	 * Constructor
	 * ***************************************************************************************************************************************************************
	 */
	
	public ControladorVistaBiblioteca(VistaBiblioteca pVistaBiblioteca)
	{
		vistaBiblioteca = pVistaBiblioteca;
		vistaBiblioteca.ocultarTituloVentana();
		vistaBiblioteca.setearLayout();
		vistaBiblioteca.pasarBotonBarraInferiorDeBibliotecaAGrisYBarraAGris();
		vistaBiblioteca.tomarReferenciasNecesarias();
		vistaBiblioteca.enalzarEventosNecesarios();
		// Runs last because it uses gridViewEdicionesBiblioteca and the view's show methods, which
		// the setup calls above prepare.
		inciarBibliotecaDesdeBD();
	}
	
	private void inciarBibliotecaDesdeBD()
	{
		// A new AccesoAModelo replaces the previous one on every reload, and later download and
		// sync calls go to the newest instance.
		accesoAModelo = new AccesoAModelo(vistaBiblioteca.getApplication());
		
		arrayListEdicionesBiblioteca = accesoAModelo.tomarInicioBiblioteca(this);
		
		// An empty list shows the no-editions text instead of filling the grid.
		if(arrayListEdicionesBiblioteca.size() == 0) {
			//mostrar mensaje sin ediciones
			vistaBiblioteca.mostrarTextoSinEdiciones();
			
		} else {
			//pasar al adapter y mostrar en la grilla
			GaleryAdapterBiblioteca galeryAdapterBiblioteca = new GaleryAdapterBiblioteca(vistaBiblioteca, arrayListEdicionesBiblioteca);
			vistaBiblioteca.gridViewEdicionesBiblioteca.setAdapter(galeryAdapterBiblioteca);
			vistaBiblioteca.mostrarGrilla();
		}
	}
	
	public void cambiarATienda()
	{
		Intent i = new Intent(this.vistaBiblioteca, VistaTiendaReal.class);
		// No transition animation when switching screens; finish() isn't called, so this activity
		// stays on the back stack.
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		vistaBiblioteca.startActivity(i);
	}
	
	/*
	 * ***************************************************************************************************************************************************************
	 * MOSTRAR PANTALLA EDICION DESCARGADA
	 * ***************************************************************************************************************************************************************
	 */
	
	public void seleccionaItemGrid(int pPosicion)
	{
		edicionBibliotecaSel = arrayListEdicionesBiblioteca.get(pPosicion);
		
		// "s" takes the open-local-file path; any other value starts a download for this item.
		if(edicionBibliotecaSel.getStringBajada().equalsIgnoreCase("s")){
			
			vistaBiblioteca.mostrarCargador(vistaBiblioteca.getString(R.string.strPreparandoTresPuntosEncode));
			
			// Decoding runs off the calling thread so the loader can show while the file is
			// processed; hiding the loader and starting the viewer are then called from this
			// thread.
			new Thread() {
	            public void run() {
	            	// pag-hires2.gif is the stored encoded form; decoding writes pag-hires.gif,
	            	// which is the Uri handed to the viewer along with the edition number as a
	            	// string.
	            	desEncriptarArchivoTEA(vistaBiblioteca.getApplicationContext().getFilesDir() + "/"+ edicionBibliotecaSel.getIntNro() + "/pag-hires2.gif");
        			vistaBiblioteca.ocultarCargador();
        			Intent intent2 = new Intent(vistaBiblioteca, MuPDFActivity.class);
					intent2.setAction(Intent.ACTION_VIEW);
					intent2.putExtra("nroEdicion", ""+edicionBibliotecaSel.getIntNro());
					Uri uri = Uri.parse(vistaBiblioteca.getApplicationContext().getFilesDir() + "/"+ edicionBibliotecaSel.getIntNro() + "/pag-hires.gif");
					intent2.setData(uri);
					vistaBiblioteca.startActivity(intent2);
	            }
	        }.start();
			
			
			
			
		} else {
					
			vistaBiblioteca.mostrarProgresoBajarArchivo(edicionBibliotecaSel.getIntNro());
			
			// The model answers with a ticket through llegaTicketDownload.
			accesoAModelo.tomarTicketDownload(arrayListEdicionesBiblioteca.get(pPosicion));
		}

	}
			
	protected void runOnUIThread(Runnable r) {}
	
	public void llegaTicketDownload(String pStrTicket)
	{
		Log.i("milog", pStrTicket);

		// The event carries the selected edition number; the download URL then arrives in
		// llegaURLDownload.
		vistaBiblioteca.mGaTracker.sendEvent("Bajar edición", "Bajar", "Ed. nro. "+edicionBibliotecaSel.getIntNro(), 1L);
		
		accesoAModelo.tomarURLListaBajadaCloudFront(pStrTicket);

	}
	
	public void llegaURLDownload(String pStrURL)
	{
		
		// terminaBajarArchivo continues the chain once the zip download completes.
		accesoAModelo.bajarEdicionZip(pStrURL, edicionBibliotecaSel);
	}
	
	
	public void terminaBajarArchivo()
	{
		//pasar mensaje a bajando el archivo a preparando el archivo
		vistaBiblioteca.pasarMensajeBajandoAPreparando();
		// The task gets the edition number as a string through its constructor, since all three
		// execute arguments are null.
		DescomprimirAsynTask descomprimir= new DescomprimirAsynTask(this, ""+edicionBibliotecaSel.getIntNro());
		descomprimir.execute(null, null, null);
		
	}
	
	public void terminaDescomprimir()
	{
		
		
    	vistaBiblioteca.ocultarProgresoBajarArchivo();
		// Cleanup marks the edition downloaded and reloads the grid before encoding; encoding then
		// reads the pag-hires.gif left by the unzip and replaces it with pag-hires2.gif.
		borrarTemporalBajadoYOtrosNoNecesarios();

			
    	encriptarArchivoRecienBajadoTEA();

	}
	
	/* ********************************************************************************************************************************
	 * ENCRIPTAR ARCHIVO
	 * ********************************************************************************************************************************
	 */
	
	static byte[] EnDeCrypt(byte[] bData, byte[] bPassword)
    {
        // Output matches the input length and each byte is XORed with the key byte at i modulo key
        // length, e.g. with a 3-byte key, i=4 uses key[1]. Applying it twice with the same key
        // restores the input, so one method serves both directions.
        byte[] bCrypto = new byte[bData.length];
        for(int i=0;i < bData.length;i++)
        	bCrypto[i] = (byte)(bData[i] ^ bPassword[i%bPassword.length]);     // Esta es la unica operacion
        return(bCrypto);
    }
	
	private void desEncriptarArchivoTEA(String pStrDestinoEncriptado)
	{
		// If the encoded file can't be opened this returns without writing, and the caller still
		// launches the viewer afterwards.
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(pStrDestinoEncriptado);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		 FileOutputStream fos = null;
		
		  String strDestinoDesencriptado = vistaBiblioteca.getApplicationContext().getFilesDir() + "/"+ edicionBibliotecaSel.getIntNro() + "/pag-hires.gif";

	        try {
	            fos = new FileOutputStream(strDestinoDesencriptado);
	        } catch (FileNotFoundException ex) {
	             ex.printStackTrace();

	          
	        }
	        
	        // The key position restarts at 0 for each call, so encoding and decoding both use
	        // 5000-byte chunks to keep key bytes aligned with file positions.
	        byte[] plainText = new byte[5000];
	        int bytesRead = 0;
	        try 
	        {
	        	
				// read returns -1 at end of file; only bytesRead bytes are written because the
				// tail of the buffer can still hold the previous chunk.
				while ((bytesRead = fis.read(plainText)) >= 0)
				{
					
					byte[] des_crypt = EnDeCrypt(plainText, new byte[] { (byte)0x00 /* clave: placeholder */ });
						 fos.write(des_crypt, 0, bytesRead);
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

	        // Each flush and close sits in its own try, so a failure in one still lets the later
	        // closes run.
	        try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	        try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

	        try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	        try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
	}
	
	private void encriptarArchivoRecienBajadoTEA()
	{
		Log.i("", "inicia encriptarArchivoRecienBajadoTEA");
		
		
		File fActualArchivo = new File(vistaBiblioteca.getApplicationContext().getFilesDir() + "/"+ edicionBibliotecaSel.getIntNro() + "/pag-hires.gif");
		
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(fActualArchivo.getAbsolutePath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		 FileOutputStream fos = null;
		
		  String strDestinoEncriptado = vistaBiblioteca.getApplicationContext().getFilesDir() + "/"+ edicionBibliotecaSel.getIntNro() + "/pag-hires2.gif";

	        try {
	            fos = new FileOutputStream(strDestinoEncriptado);
	        } catch (FileNotFoundException ex) {
	             ex.printStackTrace();

	          
	        }
	        
	        byte[] plainText = new byte[5000];
	        int bytesRead = 0;
	        try 
	        {
	        	
				while ((bytesRead = fis.read(plainText)) >= 0)
				{
					
					byte[] crypt = EnDeCrypt(plainText, new byte[] { (byte)0x00 /* clave: placeholder */ });
						 fos.write(crypt, 0, bytesRead);
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

	        try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	        try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

	        try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	        try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

    		// Deleting the plain file leaves only pag-hires2.gif, which is what seleccionaItemGrid
    		// decodes on the next open.
    		fActualArchivo.delete();
	}
	
	
	/* ********************************************************************************************************************************
	 * ELIMINAR ARCHIVOS NO NECESARIOS
	 * ********************************************************************************************************************************
	 */
	
	private void borrarTemporalBajadoYOtrosNoNecesarios() 
    {	
    	// The downloaded temp file lives in the edition's folder and is removed once unzipping has
    	// finished.
    	String strFTempPath = vistaBiblioteca.getApplicationContext().getFilesDir() + "/"+ edicionBibliotecaSel.getIntNro() + "/x32ce11.tmp";

    	File fTemp = new File(strFTempPath);
    	
    	fTemp.delete();   
    	
    	// walk only logs the tree under the files directory; it changes nothing on disk.
    	String root = vistaBiblioteca.getApplicationContext().getFilesDir().toString();
    	File file = new File(root);
		walk(file);
    	
    	// Once the edition is marked downloaded, the reload makes its grid item take the open
    	// branch in seleccionaItemGrid.
    	accesoAModelo.pasarEdAEstadoBajada(edicionBibliotecaSel);
    	//actualizo grilla de Biblioteca
		inciarBibliotecaDesdeBD();
    }
	
	//recorre el directorio y sus subdirectorios registrando cada entrada en el log
	public void walk( File root ) 
	{

		    File[] list = root.listFiles();

		    for ( File f : list ) 
		    {
		        if ( f.isDirectory() ) 
		        {
		            Log.d( "", "Dir: " + f.getAbsoluteFile() );
		            // Recursion depth follows the directory depth, and every entry is logged
		            // before descending.
		            walk( f );
		        }
		        else 
		        {
		            Log.d( "", "File: " + f.getAbsoluteFile() );
		        }
		    }
	}
	
	/* ********************************************************************************************************************************
	 * CANCELA ARCHIVO EN DESCARGA
	 * ********************************************************************************************************************************
	 */
	public void cancelarBajadaArchivo()
	{
		accesoAModelo.cancelarBajadaArchivo();
	}
	
	/* ********************************************************************************************************************************
	 * SYNC COMPRAS
	 * ********************************************************************************************************************************
	 */
	
	public void sincronizarCompras()
	{
		//debe tener la sesion iniciada
		if(accesoAModelo.tomarDatosSesionActual().equalsIgnoreCase("n")) {

			
			// Reached when the model reports no session ("n"); the trial-user check and the sync
			// only run once a session exists.
			vistaBiblioteca.mostrarAlertaSimple(vistaBiblioteca.getString(R.string.strDebeIniciarSesion), vistaBiblioteca.getString(R.string.strDebeIniciarSesionMsg));
			
			} else
			//debe tener el usuario de prueba inactivo
		if(accesoAModelo.tomarUsuarioPruebaONo()) {

			// A trial session gets an alert instead of a sync.
			vistaBiblioteca.mostrarAlertaSimple(vistaBiblioteca.getString(R.string.strModoPrueba), vistaBiblioteca.getString(R.string.strModoPruebaMsg));
				
			} else {
					
					// The loader stays up until llegaBiblioteca hides it on either outcome.
					vistaBiblioteca.mostrarCargador(vistaBiblioteca.getString(R.string.strSincronizandoTresPuntos));
					accesoAModelo.sincronizarCompras();
			}
	}
	
	public void llegaBiblioteca(String pStrArrayBiblioteca)
	{
		Log.i("", "llegaBiblioteca: "+pStrArrayBiblioteca);
		
		// "n" means the session was rejected; any other string is stored as the synced products
		// and the grid is rebuilt from the database.
		if(pStrArrayBiblioteca.equalsIgnoreCase("n")){
			
			
			vistaBiblioteca.ocultarCargador();

			vistaBiblioteca.mostrarAlertaSimple(vistaBiblioteca.getString(R.string.strSesIniciadaNoValida),
						vistaBiblioteca.getString(R.string.strSesIniciadaNoValidaMsg)); 
				
		} else{
			
			accesoAModelo.guardarEnBdProdsDeSyncBibliotea(pStrArrayBiblioteca);
			
			vistaBiblioteca.ocultarCargador();
			
			inciarBibliotecaDesdeBD();

			
		}
		
	}
	
	
	
	
}
