/*
 * Unzips in the background: doInBackground reads the temp zip in filesDir/nro and writes every
 * entry into that same folder. onPostExecute then calls terminaDescomprimir on the UI thread. It
 * does so even after a failure, because the IOException is only logged.
 */
package net.dorraro.doopressparaandroid.utiles;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.dorraro.doopressparaandroid.controladores.ControladorVistaBiblioteca;

/** Unzips an edition's downloaded filesDir/nro/x32ce11.tmp into filesDir/nro/, then tells the controller. */
public class DescomprimirAsynTask extends AsyncTask<Void, Void, Void> {
	private final ControladorVistaBiblioteca controlador;
	private final String nro;

	public DescomprimirAsynTask(ControladorVistaBiblioteca controlador, String nro) {
		this.controlador = controlador;
		this.nro = nro;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// nro is the same folder name that AccesoAModelo.bajarEdicionZip writes to.
		File dir = new File(controlador.vistaBiblioteca.getFilesDir(), nro);
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(dir, "x32ce11.tmp")))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				// Each entry is written into dir under its own name, replacing any file of that
				// name.
				try (FileOutputStream out = new FileOutputStream(new File(dir, e.getName()))) {
					// transferTo copies only up to the end of the current entry, so the loop then
					// moves on to the next one.
					zip.transferTo(out);
				}
			}
		} catch (IOException e) {
			Log.e("DescomprimirAsynTask", nro, e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void resultado) {
		controlador.terminaDescomprimir();
	}
}
