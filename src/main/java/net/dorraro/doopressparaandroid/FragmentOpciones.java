/*
 * Shows the options button, whose whole view is one Button, and the dialogs it leads to.
 * ControladorFragmentOpciones is built once the view exists and drives everything else. Clicks on
 * the button, on a list item and on the form's OK go to the controller, which answers through the
 * show and hide methods here. The loader and plain alerts are passed on to the hosting activity,
 * which must therefore be a VistaBase. tomarReferenciasNecesarias must run before
 * enalzarEventosNecesarios, since the second uses the field the first sets.
 */
package net.dorraro.doopressparaandroid;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.dorraro.doopressparaandroid.cameraman.R;
import net.dorraro.doopressparaandroid.controladores.ControladorFragmentOpciones;

/** The bottom bar's Opciones button: the options list, the log-in form and their alerts. */
public class FragmentOpciones extends Fragment {
	private ControladorFragmentOpciones controlador;
	private Button btnOpciones;
	private AlertDialog dialogoOpciones;
	private AlertDialog dialogoSesion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The button is the entire view, which is why tomarReferenciasNecesarias can cast
		// getView() straight to Button.
		Button boton = new Button(getActivity());
		boton.setText(R.string.strOpciones);
		return boton;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Created only after onCreateView has returned, so anything the controller calls on this
		// fragment can already reach getView().
		controlador = new ControladorFragmentOpciones(this);
	}

	public void tomarReferenciasNecesarias() {
		btnOpciones = (Button) getView();
	}

	public void enalzarEventosNecesarios() {
		// btnOpciones is null until tomarReferenciasNecesarias has run, so calling this first
		// throws.
		btnOpciones.setOnClickListener(v -> controlador.verOpciones());
	}

	public void mostrarDialogoOpciones(String[] opciones, String titulo) {
		// The controller gets the chosen item's text, not its index, so it must match on the same
		// labels it passed in.
		dialogoOpciones = new AlertDialog.Builder(getActivity()).setTitle(titulo)
				.setItems(opciones, (d, cual) -> controlador.seleccionaOpcionOpciones(opciones[cual])).show();
	}

	public void ocultarOpciones() {
		// Null until the list has been shown once, so hiding before that does nothing.
		if (dialogoOpciones != null) dialogoOpciones.dismiss();
	}

	/** The form stays open until the log-in succeeds or is refused for good. */
	public void mostrarIniciarSesion() {
		View formulario = getActivity().getLayoutInflater().inflate(R.layout.iniciar_sesion, null);
		dialogoSesion = new AlertDialog.Builder(getActivity()).setTitle(R.string.strIniciarSesion).setView(formulario)
				.setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).show();
		// The OK listener is replaced after show(); a listener given to the builder would close
		// the dialog on every click, including a wrong password.
		dialogoSesion.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> controlador.iniciarSesion(
				((TextView) formulario.findViewById(R.id.email)).getText().toString(),
				((TextView) formulario.findViewById(R.id.clave)).getText().toString()));
	}

	public void mostrarCargador(String texto) {
		((VistaBase) getActivity()).mostrarCargador(texto);
	}

	public void ocultarCargador() {
		((VistaBase) getActivity()).ocultarCargador();
	}

	/**
	 * The parameter order is the reverse of VistaBase.mostrarAlertaSimple, which takes the title
	 * first; this method swaps them.
	 */
	public void mostrarAlertaSimple(String mensaje, String titulo) {
		((VistaBase) getActivity()).mostrarAlertaSimple(titulo, mensaje);
	}

	public void mostrarAlertaSimpleConCierreInicioSesion(String mensaje, String titulo) {
		// Needs mostrarIniciarSesion to have run first, because dialogoSesion is null until then.
		dialogoSesion.dismiss();
		mostrarAlertaSimple(mensaje, titulo);
	}

	public void mostrarAlertaSimpleIngresoCorrecto(String mensaje) {
		// A null title gives an alert with a message only.
		mostrarAlertaSimpleConCierreInicioSesion(mensaje, null);
	}

	/** Reloads the store, where it hosts the menu, so that it shows the trial prices. */
	public void mostrarAlertaSimpleIngresoCorrectoUsPrueba(String mensaje) {
		mostrarAlertaSimpleIngresoCorrecto(mensaje);
		// The store is restarted only when it is the host; on other screens only the alert is
		// shown.
		if (getActivity() instanceof VistaTiendaReal) ((VistaTiendaReal) getActivity()).controladorVistaTiendaReal.iniciarVista();
	}
}
