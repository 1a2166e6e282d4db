/*
 * Opens on a file URI and only shows that file's path and byte count.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

/** Stand-in for MuPDF's viewer, a renderer: shows the document's path and size, renders nothing. */
public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String ruta = getIntent().getData().getPath();
		TextView texto = new TextView(this);
		texto.setText(ruta + " (" + new File(ruta).length() + " bytes)");
		setContentView(texto);
	}
}
