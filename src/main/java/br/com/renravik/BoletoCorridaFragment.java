/*
 * A dialog that lists the companies the logged-in user can bill a ride to, and records which
 * company and authorizer were picked, plus an internal note. onCreateView reads the login from the
 * arguments, wires the OK and Cancel buttons, and starts ListaEmpresas. ListaEmpresas posts to
 * /clientlistaempresas on a worker thread, parses the XML reply into empresas and sends a message
 * to mhandlerErro. Code 1 fills the spinner, and code 2 shows an alert and closes the dialog as
 * cancelled. The host must be MapaLocalizacaoUsuarioActivity, which the fragment casts to and
 * calls turnOffDialogBoletoFragment on when closing.
 */
package br.com.renravik;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.renravik.obj.TabListaEmpresasObj;
import br.com.renravik.util.Constantes;
import br.com.renravik.util.UtilBean;
import br.com.renravik.util.jtphttpclient;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// Corrida de empresa faturada por boleto: escolha da empresa/autorizador e observacao interna
@SuppressLint("ValidFragment")
public class BoletoCorridaFragment extends DialogFragment {

	private String tx_login;
	/**
	 * Starts empty and is replaced as a whole by the parsed list. The handler builds the spinner
	 * labels in list order, so spinner position i is empresas index i.
	 */
	private List<TabListaEmpresasObj> empresas = new ArrayList<TabListaEmpresasObj>();
	/**
	 * This and cd_autorizador stay 0 until OK copies them from the selected entry.
	 */
	private Integer cd_cliente = 0;
	private Integer cd_autorizador = 0;
	/**
	 * Starts true, so any close other than OK with a valid selection reads as cancelled.
	 */
	private boolean ck_cancelar = true;
	private String tx_obs_interna;
	private MapaLocalizacaoUsuarioActivity activity;
	private Spinner spinnerEmpresas;

	/**
	 * The framework uses this no-argument constructor when it recreates the fragment; the login
	 * then comes back from the saved arguments.
	 */
	public BoletoCorridaFragment() {
	}

	@SuppressLint("ValidFragment")
	public BoletoCorridaFragment(String tx_login) {
		// Nos argumentos, que o sistema devolve ao recriar o fragmento (rotacao, processo restaurado)
		Bundle args = new Bundle();
		args.putString("tx_login", tx_login);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_boleto_corrida, container, false);
		// getArguments() is null unless the one-argument constructor or a recreation set it, so
		// building with the empty constructor alone throws here.
		tx_login = getArguments().getString("tx_login");
		getDialog().setTitle("Empresas");
		// The cast throws ClassCastException if any other activity hosts this dialog.
		activity = (MapaLocalizacaoUsuarioActivity) getActivity();

		spinnerEmpresas = (Spinner) view.findViewById(R.id.spinnerBoletoEmpresas);
		final EditText editTextObs = (EditText) view.findViewById(R.id.editTextBoletoObsInterna);

		Button btOK = (Button) view.findViewById(R.id.btBoletoOK);
		btOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int posicao = spinnerEmpresas.getSelectedItemPosition();
				// The spinner has no adapter until the list arrives, and none at all after an
				// error, so the position is -1 and OK does nothing. For example, with an empty
				// list, -1 < 0 and the method returns.
				if (posicao < 0 || posicao >= empresas.size()) {
					return;
				}
				cd_cliente = empresas.get(posicao).getCd_cliente();
				cd_autorizador = empresas.get(posicao).getCd_autorizador();
				tx_obs_interna = editTextObs.getText().toString();
				// The results are set before turnOffDialogBoletoFragment, so the host sees the
				// choice when it closes the dialog.
				ck_cancelar = false;
				activity.turnOffDialogBoletoFragment();
			}
		});

		Button btCancelar = (Button) view.findViewById(R.id.btBoletoCancelar);
		btCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ck_cancelar = true;
				activity.turnOffDialogBoletoFragment();
			}
		});

		ListaEmpresas();
		return view;
	}

	// Empresas que faturam as corridas deste login
	private void ListaEmpresas() {
		// The request runs off the main thread; its result reaches the UI only through the message
		// sent at the end.
		new Thread() {
			public void run() {
				Message msg = new Message();
				Bundle b = new Bundle();
				try {
					ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("tx_login", tx_login));
					param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
					// A connection failure or an HTTP status of 400 or more throws, which lands in
					// the catch with the connection message.
					String resp = jtphttpclient.EnviaHttpClient(Constantes.URL_SERVIDOR_JTP + "/clientlistaempresas", param);

					XStream xstream = UtilBean.criaXStream(TabListaEmpresasObj.class);
					xstream.alias("dados", TabListaEmpresasObj.class);
					@SuppressWarnings("unchecked")
					List<TabListaEmpresasObj> l = (List<TabListaEmpresasObj>) xstream.fromXML(resp);
					// Assigned before the message is sent, so the handler reads the new list.
					empresas = l;
					// An empty list takes the code 2 path: a "no company" alert, then the dialog
					// closes as cancelled.
					if (l.isEmpty()) {
						msg.what = 2;
						b.putString("tx_titulo", "Empresas");
						b.putString("tx_mensagem", "Nenhuma empresa cadastrada para o seu login!");
					} else {
						msg.what = 1;
					}
				} catch (Exception e) {
					msg.what = 2;
					b.putString("tx_titulo", "Conexão Servidor");
					b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
				}
				msg.setData(b);
				mhandlerErro.sendMessage(msg);
			}
		}.start();
	}

	private Handler mhandlerErro = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					ArrayList<String> nomes = new ArrayList<String>();
					for (TabListaEmpresasObj e : empresas) {
						// Each label is "empresa - autorizador"; the codes themselves stay in
						// empresas.
						nomes.add(e.getTx_empresa() + " - " + e.getTx_autorizador());
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, nomes);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerEmpresas.setAdapter(adapter);
				}
				break;
				case 2: {
					AlertDialog.Builder Alert = new AlertDialog.Builder(activity);
					Alert.setTitle(msg.getData().getString("tx_titulo"));
					Alert.setMessage(msg.getData().getString("tx_mensagem"));
					Alert.setNeutralButton("OK", null);
					Alert.show();
					// After an error or an empty list, the dialog closes with the cancelled flag,
					// so cd_cliente and cd_autorizador remain 0.
					ck_cancelar = true;
					activity.turnOffDialogBoletoFragment();
				}
				break;
			}
		}
	};

	/**
	 * This and the other getters are meaningful only when isCk_cancelar() is false; before OK, the
	 * codes are 0 and tx_obs_interna is null.
	 */
	public Integer getCd_cliente() {
		return cd_cliente;
	}

	public Integer getCd_autorizador() {
		return cd_autorizador;
	}

	public boolean isCk_cancelar() {
		return ck_cancelar;
	}

	public String getTx_obs_interna() {
		return tx_obs_interna;
	}
}
