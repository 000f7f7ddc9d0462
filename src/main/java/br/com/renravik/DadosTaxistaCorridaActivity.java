/*
 * Shows a ride's driver name, car model and distance/time, taken from the launching intent's
 * extras, and gives the user a countdown to decide whether to wait for the driver. A one-second
 * timer lowers a counter that starts at 20 and shows it on the wait button. When the counter
 * reaches zero, the timer stops, the button is disabled and a dialog closes the screen. Confirming
 * either choice stops the countdown and sends the ride code, a status (9 to wait, 2 to not wait)
 * and the system date to the server on a worker thread. Status 9 then opens
 * EsperaTaxistaNewActivity with the ride data; otherwise the screen finishes. Send failures go to
 * a handler that shows an alert.
 */
package br.com.renravik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.renravik.util.UtilBean;
import br.com.renravik.util.jtphttpclient;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DadosTaxistaCorridaActivity extends Activity 
{
	private Integer cd_usuario;
	private String tx_usuario;
	private String tx_nome_taxista;
	private String tx_modelo;
	/**
	 * Ride code, read from the extra "cd_corrida", passed to EnviaDecisaoUsuario and forwarded to
	 * the next screen.
	 */
	private Integer cd_corrida;
	private Integer cd_unidade;
	private String tx_distancia_tempo;
	AlertDialog.Builder Alert;
	Button btEsperaTaxi;
	private boolean ck_cancelar_corrida = true;
	/**
	 * Seconds left for the decision. The timer task lowers it by one per tick and never resets it,
	 * so restarting the timer continues from the current value.
	 */
	private long vl_dtCronometro = 20;
	private Timer timerCronometro;
	/**
	 * Held in a field so the worker thread in EnviaDecisaoUsuario can dismiss it on success and on
	 * failure.
	 */
	ProgressDialog progressDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dados_taxista_corrida);       
        
        // Turns the screen on, shows the activity over the lock screen and keeps the display awake
        // while the countdown runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |             
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        
        Intent paramsRecebidos = getIntent();
		if( paramsRecebidos != null )
		{
			Bundle dadosRecebidos = paramsRecebidos.getExtras();
			
			// Bundle.getInt returns 0 and getString returns null for a missing key. Without
			// extras, every ride field stays null.
			if (dadosRecebidos != null) {
			
				setCd_usuario(dadosRecebidos.getInt("cd_usuario"));
				setTx_usuario(dadosRecebidos.getString("tx_usuario"));
				setTx_nome_taxista(dadosRecebidos.getString("tx_nome"));
				setTx_modelo(dadosRecebidos.getString("tx_modelo"));
				setCd_corrida(dadosRecebidos.getInt("cd_corrida"));
				setCd_unidade(dadosRecebidos.getInt("cd_unidade"));
				setTx_distancia_tempo(dadosRecebidos.getString("tx_distancia_tempo"));

				EditText editTextTxNomeTaxista = (EditText)findViewById(R.id.editTextTxNomeTaxista);
				EditText editTextTxModelo = (EditText)findViewById(R.id.EditTextTxModelo);
				TextView textViewDistanciaTempo = (TextView)findViewById(R.id.TextViewDistanciaTempo);
				
				
				
				editTextTxNomeTaxista.setText(tx_nome_taxista);
				editTextTxModelo.setText(tx_modelo);
				textViewDistanciaTempo.setText(tx_distancia_tempo);
			}
		}
        // Stored in a field because the timer task rewrites its label on every tick and disables
        // it on timeout.
        btEsperaTaxi = (Button) findViewById(R.id.btEsperaTaxista);
        
        btEsperaTaxi.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			
			AlertDialog.Builder Alert = new AlertDialog.Builder(
					DadosTaxistaCorridaActivity.this);
			Alert.setTitle("Status");
			Alert.setMessage("Confirma a espera pelo Taxista?");
			Alert.setPositiveButton("SIM",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) 
						{
							// Cancels the countdown before sending, so the timeout dialog cannot
							// later disable the button and finish the screen while the request is
							// running.
							DesligaCronometro();
							EnviaDecisaoUsuario(cd_corrida, 9, false);
						
						}
					});

			// Declining only shows a notice; the countdown keeps running, so the user can still
			// choose before it expires.
			Alert.setNegativeButton("NÃO",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) 
						{
							AlertDialog.Builder Alert = new AlertDialog.Builder(DadosTaxistaCorridaActivity.this);
							Alert.setTitle("Status");
							Alert.setMessage("Cancelado!");
							Alert.setNeutralButton("OK", null);
							Alert.show();
						}
					});
			Alert.show();
		}
	});
        
        Button btNaoVouEsperarTaxista = (Button) findViewById(R.id.btNaoVouEsperarTaxista);
        btNaoVouEsperarTaxista.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			
    			AlertDialog.Builder Alert = new AlertDialog.Builder(
    					DadosTaxistaCorridaActivity.this);
    			Alert.setTitle("Status");
    			Alert.setMessage("Confirma que não vai esperar o Taxista?");
    			Alert.setPositiveButton("SIM",
    					new DialogInterface.OnClickListener() {

    						public void onClick(DialogInterface arg0, int arg1) 
    						{
    							
    							DesligaCronometro();
    							// Starts the thank-you audio on its own thread, then sends status
    							// 2. Because ck_timer is false, the screen finishes after a
    							// successful send.
    							EnviaAlarmeConfirmacaoNAOOK();
    							EnviaDecisaoUsuario(cd_corrida, 2, false);
    							
    						}
    					});

    			Alert.setNegativeButton("NÃO",
    					new DialogInterface.OnClickListener() {

    						public void onClick(DialogInterface arg0, int arg1) 
    						{
    							AlertDialog.Builder Alert = new AlertDialog.Builder(DadosTaxistaCorridaActivity.this);
    							Alert.setTitle("Status");
    							Alert.setMessage("Cancelado!");
    							Alert.setNeutralButton("OK", null);
    							Alert.show();
    						}
    					});
    			Alert.show();
    		}
    	});
        
        EnviaAlarme();
        LigarTimerCronometro();
    }
	
	/**
	 * Empty body: the back key does nothing, so the user must answer or wait for the timeout.
	 */
	public void onBackPressed() 
	{
	     
	}
	
	
	/**
	 * Schedules a task that first runs after 1000 ms and then every 1000 ms. Each run lowers the
	 * counter on the timer thread and posts the label update and timeout check to the UI thread.
	 * For example, after 5 ticks the button reads 15, and on the 20th tick the counter hits 0 and
	 * the timeout path runs.
	 */
	public void LigarTimerCronometro()
	{
		System.out.println("Ligou Timer Cronometro!");
		timerCronometro = null;
		if (timerCronometro == null)
		{
			timerCronometro = new Timer();

			TimerTask tarefaCronometro = new TimerTask() 
			{

				public void run()
				{
					try 
					{
						vl_dtCronometro = vl_dtCronometro - 1;	
						
						DadosTaxistaCorridaActivity.this.runOnUiThread
						(new Runnable() 
						{
						    public void run() 
						    {
						    	btEsperaTaxi.setText("VOU ESPERAR O TAXISTA(" + vl_dtCronometro + ")");
						    	// Uses <= rather than == so a tick already queued after reaching
						    	// zero still takes the timeout path.
						    	if(vl_dtCronometro <= 0)
						    	{
						    		DesligaCronometro();
						    		btEsperaTaxi.setEnabled(false);
									
									// Stored in the shared Alert field rather than a local
									// variable. Pressing OK finishes the activity.
									Alert = new AlertDialog.Builder(DadosTaxistaCorridaActivity.this);
									Alert.setTitle("Atenção");
									Alert.setMessage("Tempo para aceite esgotado!");
									Alert.setNeutralButton("OK", 
											new DialogInterface.OnClickListener() 
												{
													public void onClick(DialogInterface arg0, int arg1) 
													{
														finish();
														
													}
												});

									Alert.show();
						    	}
																							
						    }
						});						  	
					} 
					catch (Exception e) 
					{

					}
				}

			};
			// A fixed-rate schedule keeps the ticks about one second apart even if a run is
			// delayed.
			timerCronometro.scheduleAtFixedRate(tarefaCronometro, 1000, 1000);
		}
	}
	
	/**
	 * Timer.cancel stops future runs, may be called more than once and tolerates a null field. A
	 * cancelled Timer cannot be reused, which is why LigarTimerCronometro builds a new one.
	 */
	public void DesligaCronometro()
	{
		if(timerCronometro != null)
		{
			timerCronometro.cancel();
		}
	}
	
	// Toca o áudio de confirmação em uma thread separada
	private void EnviaAlarmeConfirmacaoNAOOK() 
	{

	// MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
	// plays. Otherwise the thread sleeps 6000 ms so the clip can play before the player is
	// released.
	Thread timer = new Thread() {

		public void run() {
			try 
			{
				MediaPlayer song = MediaPlayer.create(DadosTaxistaCorridaActivity.this, R.raw.obrigadoconfirmacao);
				if (song != null) {
					song.start();
					sleep(6000);
					song.release();
				}
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			} 
			
			
			
			finally 
			{
				interrupt();
			}
		}
	};
	timer.start();
	}
	
	private void EnviaAlarme() {

	}
	
	/**
	 * Shows a progress dialog that cannot be dismissed, then on a new thread posts cd_corrida,
	 * cd_status and the date from UtilBean.DateSystem through jtphttpclient.EnviaHttpClient. The
	 * next step depends on the status: 9 opens the waiting screen; any other status finishes this
	 * screen only when ck_timer is false. Every caller shown passes false.
	 */
	public void EnviaDecisaoUsuario(final Integer cd_corrida, final Integer cd_status, final boolean ck_timer)
	{
		this.progressDialog = ProgressDialog.show(DadosTaxistaCorridaActivity.this, "Processando...",
		 "Enviando sua decisão. Por favor, aguarde!", false, true);
		 this.progressDialog.setCancelable(false);
		 
		 new Thread() 
		 {
		 public void run() 
		 {
		     try
		     {
		    	 ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		    	 param.add(new BasicNameValuePair("cd_corrida", String.valueOf(cd_corrida)));
		    	 param.add(new BasicNameValuePair("cd_status", String.valueOf(cd_status)));
		    	 param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
		    	 
		    	 // Any exception thrown here jumps to the catch block, skipping navigation and the
		    	 // finish call.
		    	 jtphttpclient.EnviaHttpClient("http://www.servidor.example/baixadataxi/cancelamentocorrida",  param);
		    	 
		    	 // Dependendo da opção escolhida pelo usuário toma um caminho do fluxo
		    	 if(cd_status == 9)// choose 9 - usuário espera taxista
		    	 {		    		 
		    		 // CLEAR_TOP removes activities above an existing instance of the target. The
		    		 // driver name is sent under "tx_nome_taxista", although it arrived here under
		    		 // "tx_nome".
		    		 Intent EsperaTaxista = new Intent(DadosTaxistaCorridaActivity.this, EsperaTaxistaNewActivity.class);
		    		 EsperaTaxista.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		 Bundle params = new Bundle();

		    		 params.putInt("cd_usuario", cd_usuario);
		    		 params.putString("tx_usuario", tx_usuario);
		    		 params.putInt("cd_corrida", cd_corrida);
		    		 params.putInt("cd_unidade", cd_unidade);
		    		 params.putString("tx_modelo", tx_modelo);
		    		 params.putString("tx_nome_taxista", tx_nome_taxista);
		    		 params.putString("tx_distancia_tempo", tx_distancia_tempo);

		    		 EsperaTaxista.putExtras(params);
		    		 startActivity(EsperaTaxista);
		    	 }
		    	 else
		    	 {
		    		 if(!ck_timer)
			    	 {
		    			 finish();
			    	 }   
		    	 }
		    	 // The dialog is dismissed only after navigation or the finish call has been
		    	 // started.
		    	 progressDialog.dismiss();		    	 
		     } 
		     catch (Exception e) 
		     {
		    	 progressDialog.dismiss();
		    	 // what = 1 selects the plain alert in mhandlerErro. The title and text travel in
		    	 // the message's data bundle.
		    	 Message msg = new Message();
		    	 msg.what = 1;
		    	 Bundle b = new Bundle();
		    	 b.putString("tx_titulo", "Conexão Servidor");
		    	 b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
		    	 msg.setData(b);
		    	 mhandlerErro.sendMessage(msg);
		    	 
		     }
		 }
		 }.start();
	}
	
	/**
	 * Created during field initialization with the no-argument constructor, so it is bound to the
	 * looper of the thread that builds the activity. This lets worker threads report errors to it.
	 */
	private Handler mhandlerErro = new Handler() 
	{

		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			// Shows the supplied title and text with an OK button that only closes the dialog.
			case 1:
				AlertDialog.Builder Alert = new AlertDialog.Builder(DadosTaxistaCorridaActivity.this);
				Alert.setTitle(msg.getData().getString("tx_titulo"));
				Alert.setMessage(msg.getData().getString("tx_mensagem"));
				Alert.setNeutralButton("OK", null);
				Alert.show();
				break;
				
			// Same alert, but it uses the shared Alert field, and its OK button calls onStop,
			// which stops the countdown and finishes the screen.
			case 2:
			
				DadosTaxistaCorridaActivity.this.Alert = new AlertDialog.Builder(DadosTaxistaCorridaActivity.this);
				DadosTaxistaCorridaActivity.this.Alert.setTitle(msg.getData().getString("tx_titulo"));
				DadosTaxistaCorridaActivity.this.Alert.setMessage(msg.getData().getString("tx_mensagem"));
				DadosTaxistaCorridaActivity.this.Alert.setNeutralButton("OK", 
									   new DialogInterface.OnClickListener() 
										{
											public void onClick(DialogInterface arg0, int arg1) 
											{
												onStop();
												
											}
										});

				DadosTaxistaCorridaActivity.this.Alert.show();
				break;
			
			}
		}
	};
	
	/**
	 * Runs whenever the activity leaves the foreground, for example after the waiting screen
	 * starts. It cancels the countdown and finishes the activity, so this screen is never returned
	 * to.
	 */
	protected void onStop() 
	{
		super.onStop();
		Log.i("Stop", "Parou!DadosTaxista");
		DesligaCronometro();
		finish();
	}


/* Trecho responsável pelos Getters and Setters */
	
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
	public String getTx_nome_taxista() {
		return tx_nome_taxista;
	}
	public void setTx_nome_taxista(String tx_nome_taxista) {
		this.tx_nome_taxista = tx_nome_taxista;
	}
	public String getTx_modelo() {
		return tx_modelo;
	}
	public void setTx_modelo(String tx_modelo) {
		this.tx_modelo = tx_modelo;
	}
	public Integer getCd_corrida() {
		return cd_corrida;
	}
	public void setCd_corrida(Integer cd_corrida) {
		this.cd_corrida = cd_corrida;
	}

	public Integer getCd_unidade() {
		return cd_unidade;
	}

	public void setCd_unidade(Integer cd_unidade) {
		this.cd_unidade = cd_unidade;
	}

	public String getTx_distancia_tempo() {
		return tx_distancia_tempo;
	}

	public void setTx_distancia_tempo(String tx_distancia_tempo) {
		this.tx_distancia_tempo = tx_distancia_tempo;
	}
	
	

}
