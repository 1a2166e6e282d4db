/*
 * All state sits in static maps for the JVM's life, never cleared or persisted, and is shared by
 * every test; requests are answered from it, and unknown paths get 404.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the publisher's server, sign-in and billing, on this machine: accounts, purchases
 * and subscriptions exist only when a caller adds them, so by default nobody has paid.
 */
public class Servidor {
	private static final int MAX_DISPOSITIVOS = 2;
	/** nro → "nro;;titulo;;precio", and the period's value under "". */
	private static final Map<String, String> catalogo = new LinkedHashMap<>();
	/** email → {clave, "s" (trial user) or "n"}. */
	private static final Map<String, String[]> cuentas = new ConcurrentHashMap<>();
	private static final Map<String, List<String>> compras = new ConcurrentHashMap<>();
	/** email → first edition; device → email; session ID → email; ticket → edition. */
	private static final Map<String, String> suscripciones = new ConcurrentHashMap<>(), dispositivos = new ConcurrentHashMap<>(),
			sesiones = new ConcurrentHashMap<>(), tickets = new ConcurrentHashMap<>();
	private static HttpServer servidor;

	public static synchronized void iniciar(int puerto) throws IOException {
		if (servidor != null) return;
		List<String> lineas = Files.readAllLines(Path.of("stubs/tienda.txt"));
		catalogo.put("", lineas.get(0));
		for (String linea : lineas.subList(1, lineas.size())) catalogo.put(linea.split(";;")[0], linea);
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/app/", Servidor::atender);
		servidor.start();
	}

	public static void agregarCuenta(String email, String clave, boolean prueba) {
		cuentas.put(email, new String[] { clave, prueba ? "s" : "n" });
	}

	public static void agregarCompra(String email, String nro) {
		compras.computeIfAbsent(email, e -> new ArrayList<>()).add(nro);
	}

	public static void agregarSuscripcion(String email, String primeraEdicion) {
		suscripciones.put(email, primeraEdicion);
	}

	/** Signs in from device hard: "s;;ID;;s" (trial) or "s;;ID;;n", else the refusal. */
	public static String login(String email, String clave, String hard) {
		String[] cuenta = cuentas.get(email);
		if (cuenta == null || !cuenta[0].equals(clave)) return "n;;n;;n";
		String duenio = dispositivos.get(hard);
		if (duenio != null && !duenio.equals(email)) return "n;;hard_usado_otra_sesion;;n";
		if (duenio == null && Collections.frequency(dispositivos.values(), email) >= MAX_DISPOSITIVOS) return "n;;c;;n";
		dispositivos.put(hard, email);
		String id = UUID.randomUUID().toString();
		sesiones.put(id, email);
		return "s;;" + id + ";;" + cuenta[1];
	}

	private static void atender(HttpExchange x) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = x.getRequestURI().getRawQuery();
		if (query != null) for (String par : query.split("&")) {
			String[] kv = par.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
		String base = "http://" + x.getRequestHeaders().getFirst("Host");
		String email = q.get("email");
		boolean sesionValida = email != null && email.equals(sesiones.get(q.getOrDefault("id", "")));
		String ed = q.containsKey("ticket") ? tickets.get(q.get("ticket")) : q.get("ed");
		Object r;
		switch (x.getRequestURI().getPath()) {
			case "/app/tienda": r = catalogo.get("") + "\n" + ediciones(base, catalogo.keySet()); break;
			case "/app/tapa": r = imagen(ed, 60, 80, "png"); break;
			case "/app/login": r = login(email, q.get("clave"), q.get("hard")); break;
			case "/app/sync": r = sesionValida ? ediciones(base, compras.getOrDefault(email, List.of())) : "n"; break;
			case "/app/suscripcion": r = sesionValida && suscripciones.containsKey(email) ? suscripciones.get(email) + "####" : "n"; break;
			case "/app/ticket": r = UUID.randomUUID().toString(); tickets.put((String) r, ed); break;
			case "/app/url": r = base + "/app/zip?ticket=" + q.get("ticket"); break;
			case "/app/zip": r = ed == null ? null : zip(ed); break;
			default: r = null;
		}
		byte[] cuerpo = r instanceof String ? ((String) r).getBytes(UTF_8) : (byte[]) r;
		if (cuerpo == null) {
			x.sendResponseHeaders(404, -1);
		} else {
			x.sendResponseHeaders(200, cuerpo.length);
			x.getResponseBody().write(cuerpo);
		}
		x.close();
	}

	private static String ediciones(String base, Iterable<String> nros) {
		StringBuilder s = new StringBuilder();
		for (String nro : nros) {
			if (!nro.isEmpty()) s.append(catalogo.get(nro)).append(";;").append(base).append("/app/tapa?ed=").append(nro).append('\n');
		}
		return s.toString();
	}

	/** An image of one solid colour that differs by edition. */
	private static byte[] imagen(String ed, int ancho, int alto, String formato) throws IOException {
		BufferedImage imagen = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
		int[] pixeles = new int[ancho * alto];
		Arrays.fill(pixeles, Color.HSBtoRGB(Integer.parseInt(ed) * 0.23f, 0.6f, 0.9f));
		imagen.setRGB(0, 0, ancho, alto, pixeles, 0, ancho);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(imagen, formato, b);
		return b.toByteArray();
	}

	/** The edition's zip: its document as pag-hires.gif. */
	private static byte[] zip(String ed) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("pag-hires.gif"));
			z.write(imagen(ed, 600, 800, "gif"));
		}
		return b.toByteArray();
	}
}
