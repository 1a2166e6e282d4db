/*
 * Connects the controllers to the server and to local storage. Every request goes through pedir: a
 * new thread reads the whole response, trims it and posts it to the main looper, so callbacks
 * always run on the UI thread; a failure is only logged and no callback runs. The session and the
 * library live in SQLite, and the subscription period lives in shared preferences. A download is a
 * chain of ticket, URL and zip steps, all checking the volatile cancelado flag;
 * tomarTicketDownload clears it and cancelarBajadaArchivo sets it. The library callbacks need
 * tomarInicioBiblioteca to have stored the controller first.
 */
package net.dorraro.doopressparaandroid.utiles;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.Consumer;

import net.dorraro.doopressparaandroid.cameraman.R;
import net.dorraro.doopressparaandroid.controladores.ControladorFragmentOpciones;
import net.dorraro.doopressparaandroid.controladores.ControladorVistaBiblioteca;
import net.dorraro.doopressparaandroid.controladores.ControladorVistaDetalleItemTienda;
import net.dorraro.doopressparaandroid.controladores.ControladorVistaTiendaReal;
import net.dorraro.doopressparaandroid.modelo.EdicionBiblioteca;
import net.dorraro.doopressparaandroid.modelo.EdicionDeTienda;

/** The server, asked off the UI thread and answered on it, and the database of the session and library. */
public class AccesoAModelo {
	/**
	 * Public and never assigned in this class, so agregarSegunSuscripcion needs it to be set from
	 * outside beforehand.
	 */
	public ControladorVistaDetalleItemTienda controladorVistaDetalleItemTienda;
	/**
	 * Set only by tomarInicioBiblioteca; every sync and download callback goes to it.
	 */
	private ControladorVistaBiblioteca controladorVistaBiblioteca;
	private final Application application;
	private final SQLiteOpenHelper bd;
	private final Handler ui = new Handler(Looper.getMainLooper());
	/**
	 * volatile because the download thread reads it while the UI thread sets it.
	 */
	private volatile boolean cancelado;
	/**
	 * The zip currently being written, kept so that a cancel can delete it.
	 */
	private File temporal;

	public AccesoAModelo(Application application) {
		this.application = application;
		// onCreate runs only when the database file does not exist yet; at version 1 with an empty
		// onUpgrade, the tables are exactly those created here.
		this.bd = new SQLiteOpenHelper(application, "revista.db", null, 1) {
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sesion (email TEXT, id TEXT, prueba INTEGER)");
				// With nro as the primary key, INSERT OR IGNORE skips an edition that is already
				// present and keeps its bajada value.
				db.execSQL("CREATE TABLE biblioteca (nro INTEGER PRIMARY KEY, titulo TEXT, urlTapa TEXT, bajada TEXT)");
			}
			public void onUpgrade(SQLiteDatabase db, int anterior, int nueva) {}
		};
	}

	private void pedir(String ruta, Consumer<String> alLlegar) {
		new Thread(() -> {
			// The path is appended to the domain as given, so callers encode query values with cod
			// before building it.
			try (InputStream in = new URL(application.getString(R.string.dominioDoopaper) + ruta).openStream()) {
				// trim removes a trailing newline, so callers that split on "\n" get no empty last
				// line.
				String respuesta = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
				// Posting to the main looper lets every callback change views directly.
				ui.post(() -> alLlegar.accept(respuesta));
			} catch (IOException e) {
				Log.e("AccesoAModelo", ruta, e);
			}
		}).start();
	}

	/** A download's step, dropped once the download is cancelled. */
	private Consumer<String> paso(Consumer<String> siguiente) {
		// The check runs on the UI thread when the answer arrives, so a cancel made before then
		// drops the next step and ends the chain.
		return r -> { if (!cancelado) siguiente.accept(r); };
	}

	private static String cod(String s) {
		// String.valueOf turns null into the text "null" instead of throwing.
		return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
	}

	private String sesionEnURL() {
		// tomarSesion returns null when nobody is logged in, so callers must make sure a session
		// exists before calling this.
		String[] sesion = tomarSesion();
		return "email=" + cod(sesion[0]) + "&id=" + cod(sesion[1]);
	}

	/** Editions one a line: nro;;titulo;;precio;;urlTapa. */
	private static ArrayList<EdicionDeTienda> ediciones(String[] lineas, int desde) {
		ArrayList<EdicionDeTienda> ediciones = new ArrayList<>();
		for (int i = desde; i < lineas.length; i++) {
			// Lines without exactly four ";;"-separated fields are skipped; for example,
			// "2;;Edición 2;;$1;;tapa" gives nro "2", title "Edición 2", price "$1" and cover
			// "tapa".
			String[] p = lineas[i].split(";;");
			if (p.length == 4) ediciones.add(new EdicionDeTienda(p[0], p[1], p[2], p[3]));
		}
		return ediciones;
	}

	/** Line 1: the subscription period's value. */
	public void tomarInicioTienda(ControladorVistaTiendaReal controlador) {
		pedir("/app/tienda", r -> {
			String[] lineas = r.split("\n");
			controlador.llegaInicioTienda(ediciones(lineas, 1), lineas[0]);
		});
	}

	public void iniciarSesion(String email, String clave, ControladorFragmentOpciones controlador) {
		// The device's ANDROID_ID is sent as hard, along with the email and password.
		String hard = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
		pedir("/app/login?email=" + cod(email) + "&clave=" + cod(clave) + "&hard=" + cod(hard), controlador::llegaInicioSesion);
	}

	public void agregarSegunSuscripcion(String nro) {
		pedir("/app/suscripcion?" + sesionEnURL() + "&ed=" + cod(nro), controladorVistaDetalleItemTienda::llegaRtaAgregarEdSegunSusc);
	}

	public void sincronizarCompras() {
		pedir("/app/sync?" + sesionEnURL(), controladorVistaBiblioteca::llegaBiblioteca);
	}

	public void tomarTicketDownload(EdicionBiblioteca edicion) {
		cancelado = false;
		// Clearing the flag keeps an earlier cancel from stopping this new download; both server
		// steps are wrapped in paso.
		pedir("/app/ticket?ed=" + edicion.getIntNro(), paso(controladorVistaBiblioteca::llegaTicketDownload));
	}

	public void tomarURLListaBajadaCloudFront(String ticket) {
		pedir("/app/url?ticket=" + cod(ticket), paso(controladorVistaBiblioteca::llegaURLDownload));
	}

	/** Saves the zip as filesDir/nro/x32ce11.tmp; a cancelled download leaves no file. */
	public void bajarEdicionZip(String url, EdicionBiblioteca edicion) {
		// The folder is named after the edition number, for example filesDir/2; mkdirs does
		// nothing if it already exists.
		File dir = new File(application.getFilesDir(), "" + edicion.getIntNro());
		dir.mkdirs();
		// Stored in temporal so that cancelarBajadaArchivo, on the UI thread, can delete the file.
		File tmp = temporal = new File(dir, "x32ce11.tmp");
		new Thread(() -> {
			try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] b = new byte[8192];
				// cancelado is checked before each 8 KB read, so a cancel stops the copy within
				// one buffer.
				for (int n; !cancelado && (n = in.read(b)) > 0;) out.write(b, 0, n);
			} catch (IOException e) {
				Log.e("AccesoAModelo", url, e);
			}
			// This covers a cancel that ran before this thread created the file, when
			// cancelarBajadaArchivo's delete found nothing.
			if (cancelado) tmp.delete();
			else ui.post(() -> { if (!cancelado) controladorVistaBiblioteca.terminaBajarArchivo(); });
		}).start();
	}

	public void cancelarBajadaArchivo() {
		cancelado = true;
		if (temporal != null) temporal.delete();
	}

	public void guardar_strValorPeriodo_paraTiendaDetalle(String valor) {
		// Mode 0 is MODE_PRIVATE; apply saves in the background.
		application.getSharedPreferences("revista", 0).edit().putString("periodo", valor).apply();
	}

	public String tomarValorPeriodoSuscripcion() {
		// Returns "" when no period has been saved yet.
		return application.getSharedPreferences("revista", 0).getString("periodo", "");
	}

	/** email, id and prueba ("1" or "0") of the session, or null when nobody is logged in. */
	private String[] tomarSesion() {
		try (Cursor c = bd.getReadableDatabase().rawQuery("SELECT email, id, prueba FROM sesion", null)) {
			// Only the first row is read; setearEmailEnSesionYID clears the table before
			// inserting, so it holds at most one row. The INTEGER prueba value comes back as "1"
			// or "0".
			return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1), c.getString(2) } : null;
		}
	}

	public String tomarDatosSesionActual() {
		String[] sesion = tomarSesion();
		// Returns "n" for no session and the email otherwise.
		return sesion == null ? "n" : sesion[0];
	}

	public boolean tomarUsuarioPruebaONo() {
		String[] sesion = tomarSesion();
		return sesion != null && sesion[2].equals("1");
	}

	public void setearEmailEnSesionYID(String email, String id, boolean prueba) {
		cerrarSesionEnBD();
		// The delete before the insert keeps the sesion table at a single row.
		bd.getWritableDatabase().execSQL("INSERT INTO sesion VALUES (?, ?, ?)", new Object[] { email, id, prueba ? 1 : 0 });
	}

	public void cerrarSesionEnBD() {
		bd.getWritableDatabase().delete("sesion", null, null);
	}

	public ArrayList<String> tomarEdicionesEnBiblioteca() {
		ArrayList<String> nros = new ArrayList<>();
		// Returns edition numbers as text, ordered by nro.
		for (EdicionBiblioteca e : tomarBiblioteca()) nros.add("" + e.getIntNro());
		return nros;
	}

	public ArrayList<EdicionBiblioteca> tomarInicioBiblioteca(ControladorVistaBiblioteca controlador) {
		// Remembers the controller for later sync and download callbacks before reading the
		// library.
		controladorVistaBiblioteca = controlador;
		return tomarBiblioteca();
	}

	private ArrayList<EdicionBiblioteca> tomarBiblioteca() {
		ArrayList<EdicionBiblioteca> ediciones = new ArrayList<>();
		try (Cursor c = bd.getReadableDatabase().rawQuery("SELECT nro, titulo, urlTapa, bajada FROM biblioteca ORDER BY nro", null)) {
			while (c.moveToNext()) ediciones.add(new EdicionBiblioteca(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)));
		}
		return ediciones;
	}

	public void agregarEdicionABiblioteca(EdicionDeTienda edicion) {
		// A new edition always starts as not downloaded ('n'); a duplicate nro is ignored, so a
		// re-synced edition keeps its 's'.
		bd.getWritableDatabase().execSQL("INSERT OR IGNORE INTO biblioteca VALUES (?, ?, ?, 'n')",
				new Object[] { edicion.getStringNroEdicion(), edicion.getStringTitulo(), edicion.getStringUrlTapa() });
	}

	public void guardarEnBdProdsDeSyncBibliotea(String respuesta) {
		for (EdicionDeTienda e : ediciones(respuesta.split("\n"), 0)) agregarEdicionABiblioteca(e);
	}

	public void pasarEdAEstadoBajada(EdicionBiblioteca edicion) {
		// Changes only the bajada state of the row with this nro.
		bd.getWritableDatabase().execSQL("UPDATE biblioteca SET bajada = 's' WHERE nro = ?", new Object[] { edicion.getIntNro() });
	}
}
