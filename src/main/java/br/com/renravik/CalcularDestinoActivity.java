/*
 * Asks for a destination address and shows a distance, time and two fare values from a web
 * service. Clicking the calculate button starts a worker thread. The thread geocodes the address
 * with JTPLocationBean and posts the map screen's static origin coordinates plus the destination.
 * It then formats the pipe-separated reply. Every outcome becomes one what=1 message to
 * `mhandlerErro`, which shows it as an alert on the main thread.
 */
package br.com.renravik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import br.com.renravik.location.JTPLocationBean;
import br.com.renravik.util.UtilBean;
import br.com.renravik.util.Validator;
import br.com.renravik.util.jtphttpclient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class CalcularDestinoActivity extends Activity {
	
    @SuppressLint("ValidFragment")
    public CalcularDestinoActivity(){
	 
 	}

    private AutoCompleteTextView editTextCalcularDestinoEndereco;        

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calcular_destino_layout);
		
		editTextCalcularDestinoEndereco = (AutoCompleteTextView) findViewById(R.id.EditTextCalcularDestinoEndereco);            	        
		// Suggestions for the address field come from AutoCompleteAdapter.
		editTextCalcularDestinoEndereco.setAdapter(new AutoCompleteAdapter(this));
		
		Button btCalcularDestino = (Button) findViewById(R.id.btCalcularDestinoCalcular);
		btCalcularDestino.setOnClickListener(new View.OnClickListener() {
			@Override    
			public void onClick(View v) {
				// The text is read on the UI thread before the worker starts. It is final so the
				// anonymous thread can capture it.
				final String tx_destino = editTextCalcularDestinoEndereco.getText().toString();
				new Thread() {
					public void run() {
						Bundle b = new Bundle();
						try {
							JTPLocationBean loc = new JTPLocationBean();
							// Short-circuit: blank input never reaches the geocoder. A failed
							// lookup shows the same "check the address" message.
							if (Validator.isBlankOrNull(tx_destino) || !loc.AchaLatitudeLongitudePeloEnderecoGoogle(tx_destino, "", "")) {
								b.putString("tx_titulo", "Localização");
								b.putString("tx_mensagem", "Verifique se o endereço está digitado corretamente! Tente novamente.");
							} else {
								ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
								// The origin is whatever the static Latitude and Longitude fields
								// of MapaLocalizacaoUsuarioActivity hold at this moment. The
								// destination comes from the geocode result.
								parametros.add(new BasicNameValuePair("tx_latitude_origem", String.valueOf(MapaLocalizacaoUsuarioActivity.Latitude)));
								parametros.add(new BasicNameValuePair("tx_longitude_origem", String.valueOf(MapaLocalizacaoUsuarioActivity.Longitude)));
								parametros.add(new BasicNameValuePair("tx_latitude_destino", loc.getLatitude()));
								parametros.add(new BasicNameValuePair("tx_longitude_destino", loc.getLongitude()));
								parametros.add(new BasicNameValuePair("tx_cidade", ""));
								parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
								// The pipe is escaped because split takes a regex. The reply needs
								// at least three fields; fewer throws
								// ArrayIndexOutOfBoundsException, which the catch turns into the
								// connection message.
								String[] resp = jtphttpclient.EnviaHttpClient("http://www.servidortaxi.example/baixadataxi/clientcalculadestino", parametros).split("\\|");
								b.putString("tx_titulo", "Calcular Destino");
								// Example: the reply "12 km/20 min|30.00|36.00" is shown as
								// "Distância/Tempo : 12 km/20 min", then "B1: R$ 30.00 - B2: R$
								// 36.00" on a new line.
								b.putString("tx_mensagem", "Distância/Tempo : " + resp[0] + "\nB1: R$ " + resp[1] + " - B2: R$ " + resp[2]);
							}
						} catch (Exception e) {
							b.putString("tx_titulo", "Conexão Servidor");
							b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa e envie novamente!");
						}
						// Exactly one message is sent per click, whichever branch filled the
						// bundle.
						Message msg = new Message();
						msg.what = 1;
						msg.setData(b);
						mhandlerErro.sendMessage(msg);
					}
				}.start();
			}
			
		});	
		
		Button btSair = (Button) findViewById(R.id.btCalcularDestinoSair);
		btSair.setOnClickListener(new View.OnClickListener() {
			@Override    
			public void onClick(View v) {
	    		
				// Closes this screen and returns to the previous activity.
				finish();
	    		
			}
		});
		

	}	     
	
    /* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();		
	} 
	
    /* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		Log.i("Script", "onStop()");
		
	}   
	
	//Message Erro
    private Handler mhandlerErro = new Handler() {
        @Override
        public void handleMessage(Message msg) {
              	    	  	  	
     	  	  	// Only code 1 is handled. It shows the title and message placed in the bundle by
     	  	  	// the worker thread.
     	  	  	switch (msg.what){
     	  	  		     	  	  	
        	  	  	case 1: //Exibe Mensagem
        	  	  		
        	  	  		AlertDialog.Builder Alert = new AlertDialog.Builder(CalcularDestinoActivity.this);
        					Alert.setTitle(msg.getData().getString("tx_titulo"));
        					Alert.setMessage(msg.getData().getString("tx_mensagem"));
        					Alert.setNeutralButton("OK", null);
        					Alert.show();
        	  	  			break;					  	  		     			
        	}   
        }
     };

}
