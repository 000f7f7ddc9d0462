/*
 * A dialog that asks for a title and saves the ride's address as a favorite of the passenger. The
 * constructor puts the user code and the address in the arguments, and onCreateView restores them.
 * Save checks the title, then a worker thread posts everything to /clientcadastrafavoritos. The
 * server's reply text, or a connection message, goes through mhandlerErro to an alert, after which
 * the dialog is closed through LocalizacaoFinalUsuarioActivity.turnOffFavoritosFragment, so that
 * activity must host it.
 */
package br.com.renravik;

import android.annotation.SuppressLint;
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

// Guarda o endereco da corrida nos favoritos do passageiro, com o titulo que ele digitar
@SuppressLint("ValidFragment")
public class FavoritosFragment extends DialogFragment {

	/**
	 * Boxed, but read back with getInt, so a missing argument becomes 0 rather than null.
	 */
	private Integer cd_usuario;
	private String tx_endereco, tx_bairro, tx_cidade;
	private Activity activity;

	/**
	 * The framework calls this no-argument constructor on recreation; the data then comes from the
	 * arguments.
	 */
	public FavoritosFragment() {
	}

	@SuppressLint("ValidFragment")
	public FavoritosFragment(Integer cd_usuario, String tx_endereco, String tx_bairro, String tx_cidade) {
		// Nos argumentos, que o sistema devolve ao recriar o fragmento (rotacao, processo restaurado)
		Bundle args = new Bundle();
		// putInt unboxes the Integer, so passing a null cd_usuario throws NullPointerException
		// here.
		args.putInt("cd_usuario", cd_usuario);
		args.putString("tx_endereco", tx_endereco);
		args.putString("tx_bairro", tx_bairro);
		args.putString("tx_cidade", tx_cidade);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_favoritos, container, false);
		cd_usuario = getArguments().getInt("cd_usuario");
		tx_endereco = getArguments().getString("tx_endereco");
		tx_bairro = getArguments().getString("tx_bairro");
		tx_cidade = getArguments().getString("tx_cidade");
		getDialog().setTitle("Favoritos");
		// Kept for building alerts on the worker's result and for the cast that closes the dialog.
		activity = getActivity();

		final EditText editTextTitulo = (EditText) view.findViewById(R.id.editTextFavoritosTitulo);
		Button btSalvar = (Button) view.findViewById(R.id.btFavoritosSalvar);
		btSalvar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so a title of only spaces counts as blank and the saved
				// title has no surrounding spaces.
				final String tx_titulo = editTextTitulo.getText().toString().trim();
				// A blank title shows an alert and leaves the dialog open without sending
				// anything.
				if (Validator.isBlankOrNull(tx_titulo)) {
					AlertDialog.Builder Alert = new AlertDialog.Builder(activity);
					Alert.setTitle("Favoritos");
					Alert.setMessage("Informe um título para o endereço!");
					Alert.setNeutralButton("OK", null);
					Alert.show();
					return;
				}

				// The request runs off the main thread; the final is needed so the worker can read
				// tx_titulo.
				new Thread() {
					public void run() {
						Bundle b = new Bundle();
						try {
							ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
							param.add(new BasicNameValuePair("cd_passageiro", String.valueOf(cd_usuario)));
							param.add(new BasicNameValuePair("tx_titulo", tx_titulo));
							param.add(new BasicNameValuePair("tx_endereco", tx_endereco));
							param.add(new BasicNameValuePair("tx_bairro", tx_bairro));
							param.add(new BasicNameValuePair("tx_cidade", tx_cidade));
							param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
							b.putString("tx_titulo", "Favoritos");
							// The server's reply body is shown as the alert text as it comes,
							// whether it reports success or a refusal.
							b.putString("tx_mensagem", jtphttpclient.EnviaHttpClient(Constantes.URL_SERVIDOR_JTP + "/clientcadastrafavoritos", param));
						} catch (Exception e) {
							b.putString("tx_titulo", "Conexão Servidor");
							b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
						}
						Message msg = new Message();
						// Code 1 is set on both paths, so the alert always shows and the dialog
						// always closes, even after a failed save.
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
	 * Runs on the thread that created the fragment, so building the alert here touches the UI from
	 * that thread.
	 */
	private Handler mhandlerErro = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					AlertDialog.Builder Alert = new AlertDialog.Builder(activity);
					Alert.setTitle(msg.getData().getString("tx_titulo"));
					Alert.setMessage(msg.getData().getString("tx_mensagem"));
					Alert.setNeutralButton("OK", null);
					Alert.show();
					((LocalizacaoFinalUsuarioActivity) activity).turnOffFavoritosFragment();
				}
				break;
			}
		}
	};
}
