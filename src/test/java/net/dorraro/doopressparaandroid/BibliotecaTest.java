/*
 * Robolectric tests of the library screen using the real model in modelo, with Servidor used to
 * set up accounts and purchases. Each test puts editions in the database, starts VistaBiblioteca,
 * clicks cells or buttons, and checks views, files under filesDir and the stored bajada value. The
 * cases are the empty library, a full download, a cancelled one, opening the reader, and the sync
 * alerts.
 */
package net.dorraro.doopressparaandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.artifex.mupdfdemo.MuPDFActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import net.dorraro.doopressparaandroid.cameraman.R;
import net.dorraro.doopressparaandroid.modelo.EdicionBiblioteca;
import net.dorraro.doopressparaandroid.modelo.EdicionDeTienda;
import servidor.Servidor;

public class BibliotecaTest extends Prueba {

	VistaBiblioteca biblioteca(String... nros) {
		// Editions are inserted before the activity starts, so its first load reads them; the
		// cover URL and price are empty.
		for (String nro : nros) modelo.agregarEdicionABiblioteca(new EdicionDeTienda(nro, "Edición " + nro, "", ""));
		// setupActivity takes the activity through create, start and resume.
		return Robolectric.setupActivity(VistaBiblioteca.class);
	}

	static File archivo(String ruta) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), ruta);
	}

	static String bajada(VistaBiblioteca biblioteca) {
		// Reads the item in cell 0, so with a single edition this is that edition's state.
		return ((EdicionBiblioteca) biblioteca.gridViewEdicionesBiblioteca.getItemAtPosition(0)).getStringBajada();
	}

	@Test
	public void muestraElTextoSinEdicionesOLaGrilla() {
		// No editions shows the empty text; with edition "2" it is hidden.
		assertEquals(View.VISIBLE, biblioteca().findViewById(R.id.textoSinEdiciones).getVisibility());
		assertEquals(View.GONE, biblioteca("2").findViewById(R.id.textoSinEdiciones).getVisibility());
	}

	@Test
	public void descargaDescomprimeYCifraLaEdicion() throws Exception {
		VistaBiblioteca biblioteca = biblioteca("2");
		// Position 0 reaches the grid's item listener and so starts the first edition's download.
		biblioteca.gridViewEdicionesBiblioteca.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, biblioteca.findViewById(R.id.panelProgreso).getVisibility());
		// The unzipped page appearing marks the end of the work; after that the panel is hidden,
		// the temp file is gone, and the edition is marked "s".
		esperar(() -> archivo("2/pag-hires2.gif").exists());
		assertEquals(View.GONE, biblioteca.findViewById(R.id.panelProgreso).getVisibility());
		assertFalse(archivo("2/x32ce11.tmp").exists());
		assertEquals("s", bajada(biblioteca));
	}

	@Test
	public void cancelarLaDescargaNoDejaNada() throws Exception {
		VistaBiblioteca biblioteca = biblioteca("2");
		biblioteca.gridViewEdicionesBiblioteca.performItemClick(null, 0, 0);
		pulsar(biblioteca, R.id.btnCancelar);
		// The real sleep gives the download thread time to notice the cancel; idleMainLooper then
		// runs anything posted, which the cancelado checks must drop.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, biblioteca.findViewById(R.id.panelProgreso).getVisibility());
		assertFalse(archivo("2/x32ce11.tmp").exists());
		// A fresh activity reads the database again, so "n" shows that nothing was marked as
		// downloaded.
		assertEquals("n", bajada(biblioteca(/* reloaded from the database */)));
	}

	@Test
	public void leerAbreElVisorConElDocumentoDescifrado() throws Exception {
		modelo.agregarEdicionABiblioteca(new EdicionDeTienda("4", "", "", ""));
		// Marks edition 4 as downloaded without any files, so the first click finds its file
		// missing.
		modelo.pasarEdAEstadoBajada(new EdicionBiblioteca(4, "", "", "n"));
		VistaBiblioteca biblioteca = biblioteca();
		biblioteca.gridViewEdicionesBiblioteca.performItemClick(null, 0, 0); // its file is missing
		esperar(() -> shadowOf(biblioteca).peekNextStartedActivity() != null);
		// Even with its file missing, clicking a downloaded edition is expected to start
		// MuPDFActivity.
		abre(biblioteca, MuPDFActivity.class);
		archivo("4").mkdirs();
		// A six-byte file stands in as the page, so its content can be compared after opening.
		Files.writeString(archivo("4/pag-hires2.gif").toPath(), "GIF89a");
		biblioteca.gridViewEdicionesBiblioteca.performItemClick(null, 0, 0);
		esperar(() -> shadowOf(biblioteca).peekNextStartedActivity() != null);
		// The reader intent's data path must point to a file with exactly the content written
		// above.
		assertEquals("GIF89a", Files.readString(Path.of(abre(biblioteca, MuPDFActivity.class).getData().getPath())));
	}

	@Test
	public void sincronizarAvisaSinSesionDePruebaODesconocidaYAgregaLasCompras() throws Exception {
		// Four sync cases in order: no session, a trial session, a session id the server does not
		// know, and a real session with purchase "3".
		VistaBiblioteca biblioteca = biblioteca();
		pulsar(biblioteca, R.id.btnSincronizar);
		esperarAlerta(R.string.strDebeIniciarSesion);
		iniciarSesion(true);
		pulsar(biblioteca, R.id.btnSincronizar);
		esperarAlerta(R.string.strModoPrueba);
		// The id is written directly into the database, so the server does not recognise the
		// session.
		modelo.setearEmailEnSesionYID(email, "desconocida", false);
		pulsar(biblioteca, R.id.btnSincronizar);
		esperarAlerta(R.string.strSesIniciadaNoValida);
		iniciarSesion(false);
		Servidor.agregarCompra(email, "3");
		pulsar(biblioteca, R.id.btnSincronizar);
		esperar(() -> biblioteca.gridViewEdicionesBiblioteca.getCount() == 1);
		// After the sync, edition 3 is the only one in the library.
		assertEquals(List.of("3"), modelo.tomarEdicionesEnBiblioteca());
	}
}
