/*
 * A dialog that asks whether the user wants to register PayPal; what the buttons do depends on
 * tipo from the arguments. With tipo 1, each button records an answer through GravaResposta (1 to
 * register, 2 for "no"), both in the LoginPref preferences and on the server, and then closes
 * through MapaLocalizacaoUsuarioActivity. With any other tipo, Cadastrar hands control back to
 * ListaFormaPagamentoActivity or LocalizacaoFinalUsuarioActivity, and Não only dismisses without
 * recording anything. The login and password travel in the arguments to be sent with the answer;
 * the CPF is only kept for getTx_cpf.
 */
package br.com.renravik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.com.renravik.util.Constantes;
import br.com.renravik.util.UtilBean;
import br.com.renravik.util.jtphttpclient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// Pergunta se o usuario quer cadastrar o PayPal.
// tipo 1: primeiro login (MapaLocalizacaoUsuarioActivity), a resposta fica guardada; tipo 2: escolha do PayPal sem termo aceito
@SuppressLint("ValidFragment")
public class PerguntaPagtoPayPalFragment extends DialogFragment {

	/**
	 * Name of the private preferences file that cd_tipo_resp_paypal is written to.
	 */
	private static final String PREF_NAME = "LoginPref";

	/**
	 * 1 selects the first-login behaviour; any other value follows the payment path.
	 */
	private int tipo;
	private String tx_login;
	private String tx_senha;
	private String tx_cpf;

	public PerguntaPagtoPayPalFragment() {
	}

	@SuppressLint("ValidFragment")
	public PerguntaPagtoPayPalFragment(int tipo, String tx_login, String tx_senha, String tx_cpf) {
		// Nos argumentos, que o sistema devolve ao recriar o fragmento (rotacao, processo restaurado)
		Bundle args = new Bundle();
		args.putInt("tipo", tipo);
		args.putString("tx_login", tx_login);
		args.putString("tx_senha", tx_senha);
		args.putString("tx_cpf", tx_cpf);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pergunta_pagto_paypal, container, false);
		tipo = getArguments().getInt("tipo");
		tx_login = getArguments().getString("tx_login");
		tx_senha = getArguments().getString("tx_senha");
		tx_cpf = getArguments().getString("tx_cpf");
		getDialog().setTitle("Deseja cadastrar o PayPal?");

		Button btCadastrar = (Button) view.findViewById(R.id.btPerguntaPayPalCadastrar);
		btCadastrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				// With tipo 1, the host must be MapaLocalizacaoUsuarioActivity, or the cast
				// throws.
				if (tipo == 1) {
					// The answer is recorded before the host closes the dialog, while
					// getActivity() is still attached.
					GravaResposta(1);
					((MapaLocalizacaoUsuarioActivity) activity).turnOffPerguntaPagtoPayPalCadastrarFragment();
				} else if (activity instanceof ListaFormaPagamentoActivity) {
					((ListaFormaPagamentoActivity) activity).turnOffFormaPagamentoDialogPayPalRetornoOKFragment();
				} else {
					((LocalizacaoFinalUsuarioActivity) activity).turnOffFormaPagamentoDialogPayPalRetornoOKFragment();
				}
			}
		});

		Button btNao = (Button) view.findViewById(R.id.btPerguntaPayPalNao);
		// Only tipo 1 relabels the button; otherwise it keeps the layout's text.
		if (tipo == 1) {
			btNao.setText("Não, obrigado");
		}
		btNao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tipo == 1) {
					GravaResposta(2);
					((MapaLocalizacaoUsuarioActivity) getActivity()).turnOffPerguntaPagtoPayPalNaoObrigadoFragment();
				} else {
					// Outside tipo 1, "no" stores nothing, so the question can come up again.
					dismiss();
				}
			}
		});
		return view;
	}

	// Guarda a resposta (1 cadastrar, 2 nao obrigado) no servidor e no LoginPref para nao perguntar de novo
	private void GravaResposta(final int cd_tipo_resp_paypal) {
		// commit() writes the answer synchronously before the request starts, so the local answer
		// is kept even if the server call fails.
		SharedPreferences.Editor editor = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt("cd_tipo_resp_paypal", cd_tipo_resp_paypal);
		editor.commit();

		new Thread() {
			public void run() {
				try {
					ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("tx_login", tx_login));
					param.add(new BasicNameValuePair("tx_senha", tx_senha));
					param.add(new BasicNameValuePair("cd_tipo_resp_paypal", String.valueOf(cd_tipo_resp_paypal)));
					param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
					// The reply is ignored; a failure is only logged, and nothing retries the
					// request.
					jtphttpclient.EnviaHttpClient(Constantes.URL_SERVIDOR_JTP + "/paypalrespostausuario", param);
				} catch (Exception e) {
					// String.valueOf turns a null exception message into the text "null".
					Log.i("Erro Resposta PayPal", String.valueOf(e.getMessage()));
				}
			}
		}.start();
	}

	/**
	 * Returns the CPF from the arguments; it is set only after onCreateView has run.
	 */
	public String getTx_cpf() {
		return tx_cpf;
	}
}
