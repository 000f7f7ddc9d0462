/*
 * Read-only holder of a payment choice: six Integer flags and one text, each returned by its
 * getter. Because the flags are boxed, an unset flag reads null rather than 0.
 */
package br.com.renravik;

import android.support.v4.app.DialogFragment;

// Forma de pagamento lida pelos metodos turnOffFormaPagamentoDialog... (a escolha e feita na ListaFormaPagamentoActivity)
public class FormaPagamentoFragment extends DialogFragment {

	private Integer ckCartaoVisaMaster, ckCartaoElo, ckCartaoAmerican, ckDinheiro, ckTroco50, ckPayPal;
	private String tx_texto;

	public Integer getCkCartaoVisaMaster() {
		return ckCartaoVisaMaster;
	}

	public Integer getCkCartaoElo() {
		return ckCartaoElo;
	}

	public Integer getCkCartaoAmerican() {
		return ckCartaoAmerican;
	}

	public Integer getCkDinheiro() {
		return ckDinheiro;
	}

	public Integer getCkTroco50() {
		return ckTroco50;
	}

	public Integer getCkPayPal() {
		return ckPayPal;
	}

	public String getTx_texto() {
		return tx_texto;
	}
}
