/*
 * Asks for a phone number and posts it, with UtilBean.DateSystem(), to the server's /esqueceusenha
 * endpoint, then shows the server's reply in an alert. A blank number stops with a warning before
 * any request. The request runs on a new thread and hands its title and message in a Bundle, by
 * Message, to mhandlerErro. mhandlerErro shows the alert and asks the host to close this dialog.
 * The host must be a LoginActivity, or the cast in the handler throws ClassCastException.
 */
package br.com.renravik;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import br.com.renravik.util.Constantes;
import br.com.renravik.util.UtilBean;
import br.com.renravik.util.Validator;
import br.com.renravik.util.jtphttpclient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// Pede o telefone e envia a senha do usuario (LoginActivity)
public class EsqueceuSenhaFragment extends DialogFragment {

	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_esqueceu_senha, container, false);
		getDialog().setTitle("Esqueceu a Senha");
		// Kept in a field because the handler runs later, after the click, and needs a Context for
		// its AlertDialog.
		activity = getActivity();

		final EditText editTextFone = (EditText) view.findViewById(R.id.editTextEsqueceuSenhaFone);
		Button btEnviar = (Button) view.findViewById(R.id.btEsqueceuSenhaEnviar);
		btEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Final so the worker thread below can capture it. Trimmed so that a value of only
				// spaces counts as blank and the number is sent without them.
				final String tx_telefone = editTextFone.getText().toString().trim();
				if (Validator.isBlankOrNull(tx_telefone)) {
					AlertDialog.Builder Alert = new AlertDialog.Builder(activity);
					Alert.setTitle("Esqueceu a Senha");
					Alert.setMessage("Informe o seu telefone!");
					Alert.setNeutralButton("OK", null);
					Alert.show();
					return;
				}

				// Android forbids network calls on the main thread (NetworkOnMainThreadException),
				// so the POST runs here and only the result goes back through the handler.
				new Thread() {
					public void run() {
						Bundle b = new Bundle();
						try {
							ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
							param.add(new BasicNameValuePair("tx_telefone", tx_telefone));
							param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
							String resp = jtphttpclient.EnviaHttpClient(Constantes.URL_SERVIDOR_JTP + "/esqueceusenha", param);
							b.putString("tx_titulo", "Esqueceu a Senha");
							b.putString("tx_mensagem", resp);
						} catch (Exception e) {
							b.putString("tx_titulo", "Conexão Servidor");
							b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
						}
						Message msg = new Message();
						// 1 is the only code that mhandlerErro acts on.
						msg.what = 1;
						msg.setData(b);
						mhandlerErro.sendMessage(msg);
					}
				}.start();
			}
		});
		return view;
	}

	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that constructs
	 * this fragment. The alert is therefore built on that thread, not on the worker thread.
	 */
	private Handler mhandlerErro = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					// Runs for both success and failure, so the dialog is closed whatever the
					// outcome.
					AlertDialog.Builder Alert = new AlertDialog.Builder(activity);
					Alert.setTitle(msg.getData().getString("tx_titulo"));
					Alert.setMessage(msg.getData().getString("tx_mensagem"));
					Alert.setNeutralButton("OK", null);
					Alert.show();
					((LoginActivity) activity).turnOffEsqueceuSenhaDialogFragment();
				}
				break;
			}
		}
	};
}
