/*
 * Lets a logged-in user confirm a pickup address, get a fare estimate for a destination, choose
 * payment and ride particulars through dialogs, and request a taxi from a server over HTTP.
 * Requesting shows a 180-second countdown dialog while a worker thread posts the ride. Once a
 * positive ride code comes back, a timer polls the ride status every 2 seconds. Status 6 opens
 * EsperaTaxistaNewActivity, and status 13 or the countdown reaching zero ends the request. The
 * latitude and longitude fields are written by the geocoding methods and read right after by
 * whichever method called them, and cd_corrida links the post, the polling and any cancellation.
 * Worker and timer threads report errors through mhandlerErro as message 1, carrying a title and a
 * text.
 */
package br.com.renravik;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.renravik.location.JTPLocationBean;
import br.com.renravik.obj.TabRespCorridaTaxistaObj;
import br.com.renravik.obj.TabRespostaObj;
import br.com.renravik.util.GeneralParser;
import br.com.renravik.util.UtilBean;
import br.com.renravik.util.Validator;
import br.com.renravik.util.jtphttpclient;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Its fields are read and written from the UI thread, from plain worker threads and from two Timer
 * threads, and no locking is used, so the order of calls below carries the coordination.
 */
public class LocalizacaoFinalUsuarioActivity extends AppCompatActivity {

	/**
	 * The ck* flags are copied from the payment and particulars fragments and sent with
	 * String.valueOf, so a flag that was never set is sent as the text "null".
	 */
	private Integer cd_usuario,cd_cliente,cd_corrida,cd_tipo_pagto,ckCartaoVisaMaster,ckCartaoElo,
    ckCartaoAmerican,ckDinheiro,ckTroco50,ckBoxAnimal,ckBoxCadeirante,ckBoxMalaGrande,ckBoxSupermercado,ckPayPal,cd_autorizador;
	/**
	 * A blank tx_texto_forma_pagamento means no payment has been chosen, and ChamarTaxi refuses to
	 * send a request until it is set.
	 */
	private String tx_usuario,tx_endereco,tx_numero,tx_bairro,tx_cidade,latitude,longitude,tx_login,tx_senha,tx_texto_forma_pagamento,
    tx_texto_particularidades,tx_cpf,tx_obs_interna;
	private boolean ck_premium;
	ProgressDialog progressDialog;
	Button btChamarTaxi;
	/**
	 * ck_finish becomes true when a driver is found and makes onStop cancel both timers.
	 * ck_cancelou records a cancel that may arrive before the ride code exists.
	 */
	private boolean ck_finish = false,ck_favoritos=false,ck_cancelou=false;
	/**
	 * Counts down once per second from 180 and is shown on the dialog button. It is reset to 180
	 * before each request and after a failed one.
	 */
	private long vl_dtCronometro = 180; //180 segundos
	private Timer timer,timerCronometro;
	private AlertDialog alertTempo;
	private final int INTERVAL = 1000, DURATION = 180000;

	private Integer cd_tipo_resp_paypal;
	/**
	 * The SharedPreferences file from which onCreate reads the stored login data.
	 */
	private static final String PREF_NAME = "LoginPref";

	TextView tx_forma_pagamento,tx_particularidades;
	AlertDialog.Builder alertBuilder;
	private TextView textTempoDistancia,textValorPrevCorrida,textDestinoObs;
	private AutoCompleteTextView editTextLocFinalEndereco,editTextLocFinalEnderecoDestino;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localizacao_final_usuario);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		textTempoDistancia=(TextView)findViewById(R.id.TextLocFinalTempoDistancia);
		textValorPrevCorrida=(TextView)findViewById(R.id.TextLocFinalPrevValor);
		textDestinoObs=(TextView)findViewById(R.id.TextLocFinalDestinoObs);
		editTextLocFinalEndereco=(AutoCompleteTextView)findViewById(R.id.editTextLocFinalEndereco);
		editTextLocFinalEnderecoDestino=(AutoCompleteTextView)findViewById(R.id.editTextLocFinalEnderecoDestino);
		
		//PEGANDO OS PARAMETROS DA ACTIVITY ANTERIOR
		final Intent paramsRecebidos = getIntent();
		// Bundle.getInt returns 0 for a missing key, so without extras cd_cliente and
		// cd_autorizador are 0 and ck_premium is false, which selects the standard subtitle below.
		if(paramsRecebidos!=null){
			final Bundle dadosRecebidos = paramsRecebidos.getExtras();
			if(dadosRecebidos != null){
				this.setCd_usuario(dadosRecebidos.getInt("cd_usuario"));
				this.setTx_usuario(dadosRecebidos.getString("tx_usuario"));
				this.setTx_endereco(dadosRecebidos.getString("tx_endereco"));
				this.setTx_numero(dadosRecebidos.getString("tx_numero"));
				this.setTx_bairro(dadosRecebidos.getString("tx_bairro"));
				this.setTx_cidade(dadosRecebidos.getString("tx_cidade"));
				this.setCd_cliente(dadosRecebidos.getInt("cd_cliente"));
				this.setCd_autorizador(dadosRecebidos.getInt("cd_autorizador"));
				this.setCk_premium(dadosRecebidos.getBoolean("ck_premium"));
				this.setTx_obs_interna(dadosRecebidos.getString("tx_obs_interna"));
				editTextLocFinalEndereco.setText(this.tx_endereco);
			}
		}
		
		//Customizando o Toolbar
		String tx_titulo;
		// Premium wins over a company client: with ck_premium true and cd_cliente 5, the premium
		// subtitle is shown.
		if(this.ck_premium){
			tx_titulo = "BaixadaTaxi - PREMIUM";
		}else if(this.cd_cliente>0){
			tx_titulo = "BaixadaTaxi - EMPRESAS";
		}else{
			tx_titulo ="BaixadaTaxi - STANDARD";
		}

		final Toolbar mToolbar = (Toolbar)findViewById(R.id.tb_localizacaofinal);
		mToolbar.setTitle("BaixadaTaxi");
		mToolbar.setSubtitle(tx_titulo);
		mToolbar.setLogo(R.drawable.iconebaixada);
		mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		setSupportActionBar(mToolbar);

		editTextLocFinalEndereco.setAdapter(new AutoCompleteAdapter(this));
		editTextLocFinalEnderecoDestino.setAdapter(new AutoCompleteAdapter(this));

		// Only picking an entry from the suggestion list triggers the estimate. Typing a
		// destination by hand starts nothing.
		editTextLocFinalEnderecoDestino.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VerificaDestino();
			}
		});

		// This replaces the cd_usuario taken from the intent extras with the stored one, or with 0
		// if none is stored.
		final SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		cd_usuario = sp.getInt("cd_usuario", 0);
        tx_login = sp.getString("tx_login","");
		cd_tipo_resp_paypal = sp.getInt("cd_tipo_resp_paypal",0);
        tx_senha = sp.getString("tx_senha","");
		tx_cpf = sp.getString("tx_cpf", "");

		//CRIA O EVENTO DO BOTÃO FORMA DE PAGAMENTO
		final Button btFormaPagto = (Button)findViewById(R.id.btFormaPagto);
		// Request code 1 is sent, but onActivityResult does not check it, so any RESULT_OK result
		// is read as a payment choice.
		btFormaPagto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent FormaPagto = new Intent(LocalizacaoFinalUsuarioActivity.this,ListaFormaPagamentoActivity.class);
				final Bundle parametros = new Bundle();
				parametros.putInt("cd_usuario",cd_usuario);
				parametros.putString("tx_cpf", tx_cpf);
				parametros.putString("tx_login",tx_login);
				parametros.putString("tx_senha",tx_senha);
				FormaPagto.putExtras(parametros);
				startActivityForResult(FormaPagto, 1);
			}
		});

		//CRIA O EVENTO DO BOTÃO Particularidades
		final Button btParticularidades = (Button)findViewById(R.id.btParticularidades);
		btParticularidades.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// The tag must match the one turnOffParticularesFragment looks up, or the choices
				// made in the dialog are never copied back.
				new ParticularidadesFragment().show(ft, "dialogParticularidades");
			}
		});
 
		//CRIA O EVENTO DO BOTÃO CHAMAR TAXI
		this.btChamarTaxi = (Button)findViewById(R.id.btLocFinalChamarTaxi);
		this.btChamarTaxi.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder Alert = new AlertDialog.Builder(LocalizacaoFinalUsuarioActivity.this);
				Alert.setTitle("Status");
				Alert.setMessage("Tem certeza que deseja chamar um Taxi ?");
				//EVENTO BOTÃO OK
				Alert.setPositiveButton("SIM",new DialogInterface.OnClickListener() {					
					@Override
                    public void onClick(DialogInterface arg0, int arg1) {
						// Resetting here means a second request after a timeout starts again from
						// 180 seconds, not from 0.
						vl_dtCronometro = 180;
						ChamarTaxi();
                    }
                });			
				//EVENTO BOTÃO CANCELAR
				Alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});				
				Alert.show();				
			}
		});

		
		//CRIA OS TEXTVIEW
		tx_forma_pagamento = (TextView)findViewById(R.id.TextLocFinalSelecionarFormaPagamento);
		tx_particularidades = (TextView)findViewById(R.id.TextLocFinalSelecionarParticularidades);
	
		// Company clients (cd_cliente > 0) get a fixed payment text and cannot change it. Filling
		// tx_texto_forma_pagamento is what lets ChamarTaxi's blank check pass.
		if(this.cd_cliente>0){
			btFormaPagto.setEnabled(false);
			tx_forma_pagamento.setText("BOLETO");
			tx_texto_forma_pagamento="BOLETO";
		}
	
		//CONFIGURA BOTÃO FAVORITOS
		final ImageButton imgFavoritos = (ImageButton)findViewById(R.id.imgButtonCkFavoritos);
		imgFavoritos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching the star off only changes the icon. Switching it on also opens
				// FavoritosFragment with the current address, under the tag that
				// turnOffFavoritosFragment uses.
				if(ck_favoritos){
					ck_favoritos=false;
					imgFavoritos.setImageDrawable(getResources().getDrawable(R.drawable.favorites36x36));
				}else {
					ck_favoritos = true;
					imgFavoritos.setImageDrawable(getResources().getDrawable(R.drawable.favoritespreto36x36));
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					new FavoritosFragment(cd_usuario, editTextLocFinalEndereco.getText().toString(), tx_bairro, tx_cidade).show(ft, "dialogFavoritos");
				}
			}
		});
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==RESULT_OK){
			// GeneralParser turns the returned CodPagto text into cd_tipo_pagto, which ChamarTaxi
			// later sends as cd_tipo_pagto.
			cd_tipo_pagto = GeneralParser.parseInt(data.getStringExtra("CodPagto"));
			tx_texto_forma_pagamento = data.getStringExtra("TxPagamento");
			Log.i("CodPagto","CodPagto" + cd_tipo_pagto);
			tx_forma_pagamento.setText(tx_texto_forma_pagamento);
		}
    }

	/**
	 * On a worker thread, geocodes the destination and then the origin, posts both coordinate
	 * pairs and the city, and shows the reply's distance/time and two fare values. Geocoding
	 * failures are reported as an address message, and network failures as a connection message.
	 */
	public void VerificaDestino(){
	   progressDialog = ProgressDialog.show(LocalizacaoFinalUsuarioActivity.this, "Processando...", "Verificando o destino! Por favor, aguarde!", false, true);
	   progressDialog.setCancelable(false);	   
		new Thread(){
			public void run(){
			// The destination must be geocoded first and its coordinates copied into locals,
			// because VerificaGeocoder then overwrites the shared latitude and longitude fields
			// with the origin's.
			boolean ok = LocationGeocoderEndereco(editTextLocFinalEnderecoDestino.getText().toString());
			if (ok){
				String LatitudeDestino = getLatitude();
				String LongitudeDestino= getLongitude();
				boolean okAll = VerificaGeocoder(editTextLocFinalEndereco.getText().toString(), "",tx_bairro);
				if(okAll){
					ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
					parametros.add(new BasicNameValuePair("tx_latitude_origem", getLatitude()));
					parametros.add(new BasicNameValuePair("tx_longitude_origem", getLongitude()));
					parametros.add(new BasicNameValuePair("tx_latitude_destino", LatitudeDestino));
					parametros.add(new BasicNameValuePair("tx_longitude_destino", LongitudeDestino));
					parametros.add(new BasicNameValuePair("tx_cidade", getTx_cidade()));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

					try {
						final String resp = jtphttpclient.EnviaHttpClient("http://www.servidortaxi.example/baixadataxi/clientcalculadestino",parametros);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The reply is pipe-separated, for example "8 km/15
								// min|30,00|38,00" gives distance/time "8 km/15 min", B1 "30,00"
								// and B2 "38,00".
								String[] resp2 = resp.split("\\|");
								textTempoDistancia.setText("Distância/Tempo : " + resp2[0]);
								textValorPrevCorrida.setText("B1: R$ " + resp2[1] + " - B2: R$ " + resp2[2]);
								textDestinoObs.setText("* Os valores acima calculados são aproximados.");
							}
						});
						progressDialog.dismiss();
					} catch (Exception e) {
						progressDialog.dismiss();
						// CRIA O JANELA DE DIALOGO COM O USUÁRIO
						final Message msg = new Message();
						msg.what = 1;
						final Bundle b = new Bundle();
						b.putString("tx_titulo", "Conexão Servidor");
						b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa e envie novamente!");
						msg.setData(b);
						mhandlerErro.sendMessage(msg);
					}
				} else{
					// CRIA O JANELA DE DIALOGO COM O USUÁRIO
					progressDialog.dismiss();
					final Message msg = new Message();
					msg.what = 1;
					final Bundle b = new Bundle();
					b.putString("tx_titulo", "Localização");
					b.putString("tx_mensagem", "Verifique se os endereços estão digitados corretamente! Tente novamente.");
					msg.setData(b);
					mhandlerErro.sendMessage(msg);
				}
			} else {
				// If the destination is not found, the progress dialog just closes and no message
				// is shown.
				progressDialog.dismiss();
			}
			}
		}.start();
	}
	
	
	/**
	 * Finds the favourites dialog by its tag and dismisses it, and does nothing if it is not
	 * showing.
	 */
	public void turnOffFavoritosFragment() {
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		final FavoritosFragment cdf = (FavoritosFragment) getSupportFragmentManager().findFragmentByTag("dialogFavoritos");

	    if (cdf != null) {
            cdf.dismiss();
            ft.remove(cdf);
        }
    }
	
	/**
	 * Copies the card and cash flags from the payment dialog (tag "dialog"), clears the payment
	 * text so a new choice is needed before calling, then opens PerguntaPagtoPayPalFragment with
	 * the login data. ckPayPal is not copied on this path.
	 */
	public void turnOffFormaPagamentoDialogPayPalTermoFragment() {
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		final FormaPagamentoFragment cdf = (FormaPagamentoFragment) getSupportFragmentManager().findFragmentByTag("dialog");

	    if (cdf != null) {
	    	//DADOS DE CARTAO   
	    	ckCartaoVisaMaster = cdf.getCkCartaoVisaMaster();
	    	ckCartaoElo = cdf.getCkCartaoElo();
	    	ckCartaoAmerican = cdf.getCkCartaoAmerican();
	    	//DADOS DE DINHEIRO
	    	ckDinheiro = cdf.getCkDinheiro();
	    	ckTroco50 = cdf.getCkTroco50();
	    	//PAYPAL
	    	tx_forma_pagamento.setText("");
            tx_texto_forma_pagamento="";
            cdf.dismiss();
            ft.remove(cdf);

			FragmentTransaction ftg = getSupportFragmentManager().beginTransaction();
			new PerguntaPagtoPayPalFragment(2,tx_login,tx_senha,tx_cpf).show(ftg, "dialogPerguntaPagtoPayPalFragment");
        }
    }
	
	/**
	 * Zeroes every payment flag and clears the payment text, closes the question dialog, and opens
	 * PayPalContratoActivity with the CPF. After this, the user must choose a payment again before
	 * ChamarTaxi will send.
	 */
	public void turnOffFormaPagamentoDialogPayPalRetornoOKFragment() {
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		final PerguntaPagtoPayPalFragment cdf = (PerguntaPagtoPayPalFragment) getSupportFragmentManager().findFragmentByTag("dialogPerguntaPagtoPayPalFragment");

		if (cdf != null) {
			//DADOS DE CARTAO   
	    	ckCartaoVisaMaster = 0;
	    	ckCartaoElo = 0;
	    	ckCartaoAmerican = 0;
	    	//DADOS DE DINHEIRO
	    	ckDinheiro = 0;
	    	ckTroco50 = 0;
	    	//PAYPAL
	    	ckPayPal = 0;
	    	tx_forma_pagamento.setText("");
            tx_texto_forma_pagamento="";
			
           cdf.dismiss();
           ft.remove(cdf);

           final Intent PayPalContrato = new Intent(this,PayPalContratoActivity.class);
	       final Bundle parametros = new Bundle();
	       parametros.putString("tx_cpf",tx_cpf);
	       PayPalContrato.putExtras(parametros);
	       startActivity(PayPalContrato);
        }
   }
	
	
	
	/**
	 * Back is ignored, so the screen can only be left through the exit menu item or by moving on
	 * to the waiting screen.
	 */
	@Override
     public void onBackPressed() {
		// Bloqueando o botão BACK //
     }
	
	/**
	 * Unlike the path in turnOffFormaPagamentoDialogPayPalTermoFragment, this one also takes
	 * ckPayPal and the text shown for the chosen payment.
	 */
	public void turnOffFormaPagamentoDialogFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		FormaPagamentoFragment cdf = (FormaPagamentoFragment) getSupportFragmentManager().findFragmentByTag("dialog");

	    if (cdf != null) {
	    	//DADOS DE CARTAO   
	    	ckCartaoVisaMaster = cdf.getCkCartaoVisaMaster();
	    	ckCartaoElo = cdf.getCkCartaoElo();
	    	ckCartaoAmerican = cdf.getCkCartaoAmerican();
	    	//DADOS DE DINHEIRO
	    	ckDinheiro = cdf.getCkDinheiro();
	    	ckTroco50 = cdf.getCkTroco50();	    	
	    	//PAYPAL
	    	ckPayPal = cdf.getCkPayPal();
	    	tx_forma_pagamento.setText(cdf.getTx_texto());
            tx_texto_forma_pagamento=cdf.getTx_texto();
			
            cdf.dismiss();
            ft.remove(cdf);
        }
    }
	
	/**
	 * Copies the four particulars flags and their summary text, which ChamarTaxi sends as
	 * ck_animais, ck_cadeirante, ck_porta_malas, ck_supermercado and tx_particularidades.
	 */
	public void turnOffParticularesFragment() {
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		final ParticularidadesFragment cdff = (ParticularidadesFragment) getSupportFragmentManager().findFragmentByTag("dialogParticularidades");

	    if (cdff != null) {	    	
	    	ckBoxAnimal = cdff.getCkBoxAnimal();
	    	ckBoxCadeirante = cdff.getCkBoxCadeirante();
	    	ckBoxMalaGrande = cdff.getCkBoxMalaGrande();
	    	ckBoxSupermercado = cdff.getCkBoxSupermercado();
	    	tx_particularidades.setText(cdff.getTx_texto());
            tx_texto_particularidades=cdff.getTx_texto();
			cdff.dismiss();
            ft.remove(cdff);
        }
    }
	
	/**
	 * Cancels any earlier polling timer first, so repeated calls leave one timer running. Each
	 * tick, 2 seconds after start and every 2 seconds after that, launches VerificaCorrida on its
	 * own thread.
	 */
	public void LigarTimer(){
		DesligaTimer();
		this.timer=null;
		if(this.timer==null){
			this.timer=new Timer();
			TimerTask tarefa = new TimerTask(){
				public void run(){
					try{
						Log.i("TimerTask Varifica Corrida","Ligado");
						VerificaCorrida();
					}catch(Exception ex){
							
					}
				}
			};
				this.timer.scheduleAtFixedRate(tarefa, 2000, 2000);
			}		
	}
	/**
	 * A cancelled Timer cannot be scheduled again, which is why LigarTimer always builds a new
	 * one.
	 */
	public void DesligaTimer(){
		if(this.timer!=null){
			this.timer.cancel();
		}
	}
	
	/**
	 * Shows a non-cancelable dialog whose only button cancels the request, then counts
	 * vl_dtCronometro down once a second and writes the remaining seconds onto that button.
	 */
	public void LigarTimerCronometro(){
		this.alertBuilder = new AlertDialog.Builder(this);
        this.alertBuilder.setTitle("Processando...");
        this.alertBuilder.setMessage("Localizando um Taxista! Por favor, aguarde!");        
        this.alertBuilder.setCancelable(false);
        //EVENTO BOTÃO CANCELAR
        this.alertBuilder.setPositiveButton("CANCELAR", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Both this handler and the Runnable that stores the ride code run on the UI
				// thread, so the flag and cd_corrida are always seen in a consistent order. Either
				// the code is already known here, or the flag is already set when the code
				// arrives.
				ck_cancelou = true;
				DesligaTimer();
				DesligaCronometro();
				alertTempo.dismiss();
				Log.i("Botao","Cancelou");
				// Sem o codigo da corrida (pedido ainda no servidor), o cancelamento segue quando ele chegar
				if(getCd_corrida()!=null){
					EnviaDecisaoUsuario(getCd_corrida(),2);
				}
			}
		});
        this.alertTempo = alertBuilder.create();
        this.alertTempo.show();
		
		
		System.out.println("Ligou Timer Cronometro!");
		this.timerCronometro=null;
		if(this.timerCronometro==null){
			this.timerCronometro=new Timer();
			TimerTask tarefaCronometro = new TimerTask(){
				public void run(){
					try{
						// The decrement runs on the Timer thread, while the label and the zero
						// check run on the UI thread. After 30 ticks from 180, the button reads
						// "CANCELAR (150)".
						vl_dtCronometro=vl_dtCronometro-1;
						
						runOnUiThread(new Runnable() {
						      public void run()
						      {
						    	  	Button btn = alertTempo.getButton(AlertDialog.BUTTON_POSITIVE);
						    	  	btn.setText("CANCELAR ("+vl_dtCronometro+")");
						    	  	
						        // On reaching zero, polling and the countdown stop, status 13 is
						        // sent for the ride, and the "no taxi found" message is shown.
						        if(vl_dtCronometro<=0){	
									DesligaTimer();
									DesligaCronometro();
									EnviaDecisaoUsuario(getCd_corrida(), 13);
									alertTempo.dismiss();
									final Message msg = new Message();
									msg.what=1;
					                final Bundle b = new Bundle(); 
				              	    b.putString("tx_titulo", "Status Solicitação");
				                    b.putString("tx_mensagem", "Não encontramos nenhum taxista disponível no momento!");
			                        msg.setData(b); 
			                        mhandlerErro.sendMessage(msg);	
								}
						      }
						 });
						
					}catch(Exception ex){
					}
				}
			};
			// The first tick comes after 1 second and then one per second, so a full run from 180
			// takes about three minutes.
			this.timerCronometro.scheduleAtFixedRate(tarefaCronometro, 1000, 1000);
		}
	}
	
	public void DesligaCronometro(){
		if(this.timerCronometro!=null){
			this.timerCronometro.cancel();
		}
	}
	
	/**
	 * Clears any earlier cancel and ride code before the countdown starts, so a new request never
	 * reuses the previous ride's state.
	 */
	public void ChamarTaxi(){
		ck_cancelou = false;
		setCd_corrida(null);
		LigarTimerCronometro();
		new Thread(){
			public void run(){
				//GERA E ENVIA A CORRIDA PARA O SERVIDOR
				try{
					// Without a payment choice, the countdown stops, the user is told to pick one,
					// and no request is sent.
					if(Validator.isBlankOrNull(tx_texto_forma_pagamento)){
						DesligaCronometro();
						alertTempo.dismiss();
						final Message msg = new Message();
						msg.what=1;
		                final Bundle b = new Bundle(); 
	              	    b.putString("tx_titulo", "Forma de Pagamento");
	                    b.putString("tx_mensagem", "Você precisa selecionar uma forma de pagamento!");
                        msg.setData(b); 
                        mhandlerErro.sendMessage(msg);
					}else{
						EditText editTextLocFinalEndereco = (EditText)findViewById(R.id.editTextLocFinalEndereco);
						EditText editTextLocFinalComplemento = (EditText)findViewById(R.id.editTextLocFinalComplemento);
	
						// Geocodes the origin with tx_bairro as the place part, which fills the
						// latitude and longitude fields read a few lines below.
						boolean ok = VerificaGeocoder(editTextLocFinalEndereco.getText().toString(),"",tx_bairro);
						
						if (ok){
							ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
							parametros.add(new BasicNameValuePair("cd_usuario", String.valueOf(cd_usuario)));
							parametros.add(new BasicNameValuePair("tx_usuario", tx_usuario));
							parametros.add(new BasicNameValuePair("tx_endereco", editTextLocFinalEndereco.getText().toString()));
							parametros.add(new BasicNameValuePair("tx_complemento", editTextLocFinalComplemento.getText().toString()));
							// The number and bairro keys are sent empty, and the value of
							// tx_bairro is sent under the tx_cidade key.
							parametros.add(new BasicNameValuePair("tx_numero", ""));
							parametros.add(new BasicNameValuePair("tx_bairro", ""));
							parametros.add(new BasicNameValuePair("tx_cidade", tx_bairro));
							parametros.add(new BasicNameValuePair("cd_tipo_pagto", String.valueOf(cd_tipo_pagto)));
							parametros.add(new BasicNameValuePair("ck_cadeirante", String.valueOf(ckBoxCadeirante)));
							parametros.add(new BasicNameValuePair("ck_supermercado", String.valueOf(ckBoxSupermercado)));
							parametros.add(new BasicNameValuePair("ck_animais", String.valueOf(ckBoxAnimal)));
							parametros.add(new BasicNameValuePair("ck_porta_malas", String.valueOf(ckBoxMalaGrande)));
							parametros.add(new BasicNameValuePair("tx_particularidades",tx_texto_particularidades));
							parametros.add(new BasicNameValuePair("cd_cliente", String.valueOf(cd_cliente)));
							parametros.add(new BasicNameValuePair("cd_autorizador", String.valueOf(cd_autorizador)));
							if(ck_premium){
								parametros.add(new BasicNameValuePair("ck_premium", "1"));
							}else{
								parametros.add(new BasicNameValuePair("ck_premium", "0"));
							}  
							parametros.add(new BasicNameValuePair("tx_latitude", getLatitude()));
							parametros.add(new BasicNameValuePair("tx_longitude", getLongitude()));
							parametros.add(new BasicNameValuePair("tx_obs_interna", getTx_obs_interna()));
							parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
							
							String resp = jtphttpclient.EnviaHttpClient("http://www.servidortaxi.example/baixadataxi/chamartaxista07062016",parametros);
							
							// The XML reply is read as a list of TabRespostaObj, with "dados" as
							// the element alias. Each entry with cd_codigo > 0 is taken as the new
							// ride code.
							XStream xstream = UtilBean.criaXStream(TabRespostaObj.class);	
							xstream.alias("dados",TabRespostaObj.class);
							List<TabRespostaObj> l = (List<TabRespostaObj>) xstream.fromXML(resp);
							
							Integer vl_codigo = null;
							for (TabRespostaObj tl:l) {
								if(tl.getCd_codigo()>0){
									vl_codigo = tl.getCd_codigo();
									final Integer cd_corrida_nova = vl_codigo;
									// The code is stored on the UI thread, so the cancel button
									// can see it. Then either the pending cancel is sent with
									// status 2, or polling starts.
									runOnUiThread(new Runnable() {
										public void run() {
											setCd_corrida(cd_corrida_nova);
											if(ck_cancelou){
												EnviaDecisaoUsuario(cd_corrida_nova,2);
											}else{
												LigarTimer();
											}
										}
									});
			                	}else{
			                		// A non-positive code is treated like a connection failure:
			                		// the countdown stops and is reset, and the user is asked to
			                		// try again.
			                		DesligaCronometro();
			                		vl_dtCronometro = 180;
			                		alertTempo.dismiss();
			                		final Message msg = new Message();
									msg.what=1;
					                final Bundle b = new Bundle(); 
				              	    b.putString("tx_titulo", "Conexão Servidor");
			                        b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa e envie novamente!");
			                        msg.setData(b); 
			                        mhandlerErro.sendMessage(msg);			                 	
			                	}
							}
						}else{
							DesligaCronometro();
							vl_dtCronometro = 180;
							alertTempo.dismiss();
							final Message msg = new Message();
							msg.what=1;
			                final Bundle b = new Bundle(); 
		              	    b.putString("tx_titulo", "Localização");
	                        b.putString("tx_mensagem", "Endereço Inválido! Ex.:Rua Bahia");
	                        msg.setData(b); 
	                        mhandlerErro.sendMessage(msg);
						}
						}	           
				} catch (Exception e) {
					// Any network or XML parsing error lands here and closes the countdown dialog
					// before the connection message is shown.
					alertTempo.dismiss();
					// CRIA O JANELA DE DIALOGO COM O USUÁRIO
					final Message msg = new Message();
					msg.what=1;
	                final Bundle b = new Bundle(); 
              	    b.putString("tx_titulo", "Conexão Servidor");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    msg.setData(b); 
                    mhandlerErro.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Posts the current cd_corrida and reads the reply as TabRespCorridaTaxistaObj entries. Status
	 * 6 moves on to the waiting screen, and status 13 ends the request. Any other status does
	 * nothing, so the next 2-second tick asks again.
	 */
	public void VerificaCorrida(){		
		new Thread(){
			public void run(){
				try{
					ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
					// LigarTimer is only called after setCd_corrida stored a positive code, so
					// polling sends that code.
					parametros.add(new BasicNameValuePair("cd_corrida", String.valueOf(getCd_corrida())));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

					String respTaxista = jtphttpclient.EnviaHttpClient("http://www.servidortaxi.example/baixadataxi/chamartaxistaconsultar",parametros);
					XStream xstream2 = UtilBean.criaXStream(TabRespCorridaTaxistaObj.class);
					xstream2.alias("dados",TabRespCorridaTaxistaObj.class);
					List<TabRespCorridaTaxistaObj> lt = (List<TabRespCorridaTaxistaObj>) xstream2.fromXML(respTaxista);
					
					for (TabRespCorridaTaxistaObj tlt:lt) {
                        //PEGANDO OS DADOS DO TAXISTA
						if(tlt.getCd_status()==6){ //Taxista Encontrado -- waitingAck
							//SE O TAXISTA CONFIRMAR - DEVERÁ OCORRER A MUDANÇA DE TELA
							//SETA VARIAVEL PARA PARAR O TIMERTASK - TIMERTASK NÃO ROLARA MAIS
							
		                    ck_finish=true; 
							DesligaTimer();
							DesligaCronometro();
							alertTempo.dismiss();
							final Intent EsperaTaxista = new Intent(LocalizacaoFinalUsuarioActivity.this,EsperaTaxistaNewActivity.class);
							EsperaTaxista.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							final Bundle params = new Bundle();
							// Passes the user and the driver, vehicle, ride, unit and
							// distance/time data from the reply to the waiting screen.
							params.putInt("cd_usuario", cd_usuario);
							params.putString("tx_usuario", tx_usuario);
                            params.putString("tx_nome_taxista",tlt.getTx_nome());
                            params.putString("tx_modelo",tlt.getTx_modelo());                     
                            params.putInt("cd_corrida", tlt.getCd_corrida());
                            params.putInt("cd_unidade",tlt.getCd_unidade()); 
                            params.putString("tx_distancia_tempo", tlt.getTx_distancia_tempo());
                            EsperaTaxista.putExtras(params);							
							startActivity(EsperaTaxista);
						}
						
						else if(tlt.getCd_status()==13){ //Taxista não encontrado
							DesligaCronometro();
							DesligaTimer();
							alertTempo.dismiss();
							final Message msg1 = new Message();
							msg1.what=1;
					        final Bundle b1 = new Bundle(); 
				            b1.putString("tx_titulo", "Status Solicitação");
		                    b1.putString("tx_mensagem", "Não encontramos nenhum taxista disponível no momento!");
		                    msg1.setData(b1); 
		                    mhandlerErro.sendMessage(msg1);
						}
					}
				}catch(Exception ex){
					// Errors are only logged. The timer stays scheduled, so the poll is retried on
					// the next tick.
					Log.i("Erro Verifica Corrida",String.valueOf(ex.getMessage()));
				}				
			}
		}.start();
	}
	
	
	/**
	 * Posts a ride code and a status to the cancellation endpoint on a worker thread and ignores
	 * the reply body. In this activity the status is 2 from the cancel paths and 13 when the
	 * countdown expires. It builds a ProgressDialog, so callers must be on the UI thread, as all
	 * callers here are.
	 */
	public void EnviaDecisaoUsuario(final Integer cd_corrida,final Integer cd_status){
		//MOSTRAR MENSAGEM DE AGUARDE
		   progressDialog = ProgressDialog.show(LocalizacaoFinalUsuarioActivity.this, "Processando...", "Enviando sua decisão. Por favor, aguarde!", false, true);
		   progressDialog.setCancelable(false);
		//new Thread p/ a tela não travar
			new Thread(){
				public void run(){
					//ENVIA A DECISÃO PARA O SERVIDOR
					try{
					ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("cd_corrida", String.valueOf(cd_corrida)));
					param.add(new BasicNameValuePair("cd_status", String.valueOf(cd_status)));
                    param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

					jtphttpclient.EnviaHttpClient("http://www.servidortaxi.example/baixadataxi/cancelamentocorrida",param);
					progressDialog.dismiss();
				} catch (Exception e) {
					progressDialog.dismiss();
					// CRIA O JANELA DE DIALOGO COM O USUÁRIO
					final Message msg = new Message();
					msg.what=1;
	                final Bundle b = new Bundle(); 
              	    b.putString("tx_titulo", "Conexão Servidor");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    msg.setData(b); 
                    mhandlerErro.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and can
	 * show dialogs for the worker threads. Only message 1 is handled, using the tx_titulo and
	 * tx_mensagem entries of its data.
	 */
	private Handler mhandlerErro = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			   case 1:
				   AlertDialog.Builder Alert = new AlertDialog.Builder(LocalizacaoFinalUsuarioActivity.this);
                   Alert.setTitle(msg.getData().getString("tx_titulo"));
                   Alert.setMessage(msg.getData().getString("tx_mensagem"));
                   Alert.setNeutralButton("OK", null);
                   Alert.show();
				  break;
		   }
		}
	};
	
	/**
	 * Returns true only when the latitude and longitude fields now hold coordinates for the
	 * address. The platform Geocoder is tried first with "address,place", for example "Rua Bahia"
	 * and "Centro" give "Rua Bahia,Centro". If that fails, JTPLocationBean's lookup is tried with
	 * the parts passed separately. tx_numero is used only by that second lookup.
	 */
	public boolean VerificaGeocoder(String tx_endereco,String tx_numero,String tx_bairro_cidade){
		boolean ck_ok = false;
		try{
			ck_ok=false;
		
			// Coordinates from this call are stored by LocationGeocoderEndereco itself, so only
			// the second lookup needs to copy them here.
			boolean geocoder =LocationGeocoderEndereco(tx_endereco + "," + tx_bairro_cidade);
		
			if(geocoder){
				ck_ok=true;
			}else{
				JTPLocationBean loc = new JTPLocationBean();
			
				boolean google = loc.AchaLatitudeLongitudePeloEnderecoGoogle(tx_endereco,tx_numero,tx_bairro_cidade);
			
				if(google){
					this.setLatitude(loc.getLatitude());
					this.setLongitude(loc.getLongitude());
					ck_ok = true;
				}
			}
		}catch(Exception ex){
			
		}
		return ck_ok;	
	}
	
	
	/**
	 * Cleans the text and asks the platform Geocoder for at most one match. If found, that match's
	 * coordinates are stored as strings in the latitude and longitude fields. Blank input is
	 * queried as an empty string, and no match or any exception returns false.
	 */
	public boolean LocationGeocoderEndereco(String tx_endereco_completo){
		boolean ck_ok;
		String tx_endereco;
		try{
		ck_ok=false;
		JTPLocationBean loc = new JTPLocationBean();
			final Geocoder geocoder = new Geocoder(this);		
			tx_endereco="";
			
			if(!Validator.isBlankOrNull(tx_endereco_completo)){
				tx_endereco = tx_endereco_completo;
				tx_endereco = loc.removeAcentuacao(tx_endereco);
				// Collapses runs of whitespace, so "Rua   da  Praia" becomes "Rua da Praia".
				tx_endereco = tx_endereco.replaceAll("\\s+", " ");
			}
			
			List<Address> addresses = geocoder.getFromLocationName(tx_endereco,1);
			for(Address address: addresses) {
				this.setLatitude(String.valueOf(address.getLatitude()));
				this.setLongitude(String.valueOf(address.getLongitude()));
				ck_ok=true;
			}
		}catch(Exception ex){
			ck_ok=false;
		}
		return ck_ok;
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.localizacao_final_usuario, menu);	
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The exit item returns to LoginActivity with CLEAR_TOP and cd_fechar set to 1. Every
		// other item is also reported as handled.
		if (item.getItemId()==R.id.menu_sair){
			final Intent LoginMain = new Intent(this,LoginActivity.class);
			LoginMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			final Bundle setDados = new Bundle();
			setDados.putInt("cd_fechar",1);
			LoginMain.putExtras(setDados);
			startActivity(LoginMain);
		}
		return true;
	}	

    @Override
    protected void onStop() {   
        super.onStop();
       Log.i("Stop","Parou!VerificaCorrida");
        
        // Before a driver is found, polling and the countdown keep running even while this
        // activity is not visible.
        if(this.ck_finish){ //Post Execute Timer Task           
            DesligaCronometro();
            DesligaTimer();
        }      
        
    }


	public Integer getCd_usuario() {
		return cd_usuario;
	}

	public void setCd_usuario(Integer cd_usuario) {
		this.cd_usuario = cd_usuario;
	}

	public String getTx_usuario() {
		return tx_usuario;
	}

	public void setTx_usuario(String tx_usuario) {
		this.tx_usuario = tx_usuario;
	}

	public String getTx_endereco() {
		return tx_endereco;
	}

	public void setTx_endereco(String tx_endereco) {
		this.tx_endereco = tx_endereco;
	}

	public String getTx_numero() {
		return tx_numero;
	}

	public void setTx_numero(String tx_numero) {
		this.tx_numero = tx_numero;
	}

	public String getTx_bairro() {
		return tx_bairro;
	}

	public void setTx_bairro(String tx_bairro) {
		this.tx_bairro = tx_bairro;
	}

	public String getTx_cidade() {
		return tx_cidade;
	}

	public void setTx_cidade(String tx_cidade) {
		this.tx_cidade = tx_cidade;
	}

	/**
	 * The latitude and longitude accessors are how geocoding results reach VerificaDestino and
	 * ChamarTaxi, so each reader must run right after its own geocoding call.
	 */
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Null means no ride code has arrived yet, which is how the cancel button decides whether to
	 * send the cancel now or leave it to ChamarTaxi.
	 */
	public Integer getCd_corrida() {
		return cd_corrida;
	}

	public void setCd_corrida(Integer cd_corrida) {
		this.cd_corrida = cd_corrida;
	}

	public Integer getCd_cliente() {
		return cd_cliente;
	}

	public void setCd_cliente(Integer cd_cliente) {
		this.cd_cliente = cd_cliente;
	}

	public Integer getCd_autorizador() {
		return cd_autorizador;
	}

	public void setCd_autorizador(Integer cd_autorizador) {
		this.cd_autorizador = cd_autorizador;
	}

	public boolean isCk_premium() {
		return ck_premium;
	}

	public void setCk_premium(boolean ck_premium) {
		this.ck_premium = ck_premium;
	}

	public Integer getCd_tipo_pagto() {
		return cd_tipo_pagto;
	}

	public void setCd_tipo_pagto(Integer cd_tipo_pagto) {
		this.cd_tipo_pagto = cd_tipo_pagto;
	}

	public String getTx_obs_interna() {
		return tx_obs_interna;
	}

	public void setTx_obs_interna(String tx_obs_interna) {
		this.tx_obs_interna = tx_obs_interna;
	}

}
