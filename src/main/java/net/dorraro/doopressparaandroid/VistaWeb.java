/*
 * Builds a URL from the launching intent's tipo extra and shows it in a WebView that fills the
 * activity.
 */
package net.dorraro.doopressparaandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.dorraro.doopressparaandroid.cameraman.R;

/** tipo "abrirPag": url under titulo; "compra": nroEdicion's purchase page; "suscripcion": the subscription page. */
public class VistaWeb extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String dominio = getString(R.string.dominioDoopaper);
		String url;
		// Switching on a null String throws, so tipo must be present; any other value falls
		// through to the default case.
		switch (intent.getStringExtra("tipo")) {
			// For example, nroEdicion "2" gives the domain followed by "/?s=compra&ed=2"; the
			// value is added without URL encoding.
			case "compra": url = dominio + "/?s=compra&ed=" + intent.getStringExtra("nroEdicion"); break;
			case "suscripcion": url = dominio + "/?s=suscripcion"; break;
			default:
				url = intent.getStringExtra("url");
				setTitle(intent.getStringExtra("titulo"));
		}
		WebView webView = new WebView(this);
		// A plain WebViewClient keeps links that are followed inside this WebView instead of
		// opening another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(url);
	}
}
