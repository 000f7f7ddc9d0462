/*
 * A dialog with four checkboxes. The OK button asks the host LocalizacaoFinalUsuarioActivity to
 * close it, and the host then reads the choices as 1/0 flags and as a text built from the checked
 * labels. Every getter reads the CheckBox fields, which are set only in onCreateView. Calling a
 * getter before the view exists throws NullPointerException.
 */
package br.com.renravik;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

// Particularidades da corrida (animal, cadeirante, mala grande, supermercado)
public class ParticularidadesFragment extends DialogFragment {

	private CheckBox ckAnimal, ckCadeirante, ckMalaGrande, ckSupermercado;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_particularidades, container, false);
		getDialog().setTitle("Particularidades");

		ckAnimal = (CheckBox) view.findViewById(R.id.checkBoxAnimal);
		ckCadeirante = (CheckBox) view.findViewById(R.id.checkBoxCadeirante);
		ckMalaGrande = (CheckBox) view.findViewById(R.id.checkBoxMalaGrande);
		ckSupermercado = (CheckBox) view.findViewById(R.id.checkBoxSupermercado);

		Button btOK = (Button) view.findViewById(R.id.btParticularidadesOK);
		btOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LocalizacaoFinalUsuarioActivity) getActivity()).turnOffParticularesFragment();
			}
		});
		return view;
	}

	public Integer getCkBoxAnimal() {
		// 1 when checked, 0 otherwise. The other flag getters follow the same rule.
		return ckAnimal.isChecked() ? 1 : 0;
	}

	public Integer getCkBoxCadeirante() {
		return ckCadeirante.isChecked() ? 1 : 0;
	}

	public Integer getCkBoxMalaGrande() {
		return ckMalaGrande.isChecked() ? 1 : 0;
	}

	public Integer getCkBoxSupermercado() {
		return ckSupermercado.isChecked() ? 1 : 0;
	}

	// Os itens marcados, como texto
	public String getTx_texto() {
		StringBuilder texto = new StringBuilder();
		// The order is fixed: animal, wheelchair, large bag, supermarket. With only the first and
		// last boxes checked, the result is the first label, ", ", then the last label. With none
		// checked it is "".
		for (CheckBox ck : new CheckBox[] { ckAnimal, ckCadeirante, ckMalaGrande, ckSupermercado }) {
			if (ck.isChecked()) {
				// The separator goes only before the second and later items, so the text never
				// starts with a comma.
				texto.append(texto.length() > 0 ? ", " : "").append(ck.getText());
			}
		}
		return texto.toString();
	}
}
