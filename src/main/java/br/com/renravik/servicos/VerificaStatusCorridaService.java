/*
 * Background Android service that polls the server every five seconds for the status and positions
 * of the ride whose id is stored in the "PrefCorrida" preferences. It forwards each answer to the
 * ResultReceiver passed in the start intent. onCreate sets up the counters and the Volley queue.
 * onStartCommand reloads the ride id and the receiver, and only the first start launches the
 * polling thread. onDestroy stops that thread's loop and cancels the tagged requests.
 */
package br.com.renravik.servicos;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import br.com.renravik.obj.TabVerificaStatusServiceObj;
import br.com.renravik.util.Constantes;
import br.com.renravik.util.UtilBean;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerificaStatusCorridaService extends Service {

	Context context;

	/**
	 * Volatile so that the polling thread sees the false written by onDestroy and leaves its loop
	 * after the current sleep.
	 */
	private volatile boolean ck_while;
	private RequestQueue rq;
	private Map<String, String> params;
	
	/**
	 * Seconds counted since the last request. Only the polling thread changes it.
	 */
	private Integer vl_total;
	private Integer cd_status_corrida;
	
	private final static String PREF_NAME = "PrefCorrida";
	
	// Verifica Status
	private Integer cd_corrida;
	
	/**
	 * Replaced on every start command; each response callback uses whichever receiver is current
	 * when the reply arrives.
	 */
	private ResultReceiver rr;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		vl_total = 0;
		cd_status_corrida = 0;
		
		ck_while = true;
		rq = Volley.newRequestQueue(this);
		
		// Contexto
		context = this;

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Subindo variaveis
		SobeVariaveis();

		Log.i("StartId ", String.valueOf(startId));

		// Chamadas Multi Thread
		if (startId == 1) {
			// Verifica qual o Status do Cara no Servidor
			VerificaStatus();
		}

		rr = intent.getParcelableExtra("receiver");

		// If the process is killed, the system restarts the service and redelivers the last
		// intent, so the receiver and the ride id are loaded again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i("OnDestroy Service", "Destruiu!");
		ck_while = false;
		// Uses the same tag as the polling requests, so queued or in-flight ones are dropped and
		// their listeners do not run.
		rq.cancelAll("tag_service_verifica_status");
	}

	// Verifica Status Corrida
	private void VerificaStatus() {

		Thread myThread = new Thread() {
			@Override
			public void run() {
				try {

					while (ck_while) {
						sleep(1000);
						vl_total++;
						
						// Example: after five one-second sleeps the counter reads 1, 2, 3, 4, 5;
						// at 5 it goes back to 0 and one POST is queued, so a request goes out
						// about every five seconds.
						if(vl_total == 5) {// Contador 5 Segundos	
							
							// 1. Zera o Contador do Loop
							vl_total = 0;
													
							StringRequest request = new StringRequest(Request.Method.POST, Constantes.URL_SERVIDOR_JTP + "/verificaposicaostatuscorrida", new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									try {

										// The XStream from criaXStream allows only this class,
										// ArrayList, LinkedList and String. The alias maps each
										// "dados" element to one record, so the reply must be a
										// list of them.
										XStream xstream = UtilBean.criaXStream(TabVerificaStatusServiceObj.class);
										xstream.alias("dados", TabVerificaStatusServiceObj.class);
										@SuppressWarnings("unchecked")
										List<TabVerificaStatusServiceObj> l = (List<TabVerificaStatusServiceObj>) xstream.fromXML(response);
										 
										// One Bundle is sent per record, always with result code
										// 1; an empty list sends nothing.
										for (TabVerificaStatusServiceObj tl : l) {
											
											cd_status_corrida = tl.getCd_status();
											
											Log.i("ServiceVerificaStatus - Enviou ", "Posicao 5 Segs " + String.valueOf(cd_status_corrida));
											
											Bundle b = new Bundle();
											b.putInt("cd_status_corrida",tl.getCd_status());
											b.putDouble("tx_latitude_cliente",tl.getTx_latitude_cliente());
											b.putDouble("tx_longitude_cliente",tl.getTx_longitude_cliente());
											b.putDouble("tx_latitude_taxista",tl.getTx_latitude_taxista());
											b.putDouble("tx_longitude_taxista",tl.getTx_longitude_taxista());											

											// Status Corrida / Passa a Informação de Como esta indo a sua corrida
											int resultCode = 1;
											rr.send(resultCode, b);
										}

									} catch (Exception ex) {
										// Any parsing or sending failure sends a Bundle holding
										// only cd_status_handlerGeral under the same code 1, so
										// the receiver has to check which keys are present.
										Bundle b = new Bundle();
										b.putInt("cd_status_handlerGeral", 0);

										// Status Corrida/ Passa a Informação de Como esta indo a sua corrida
										int resultCode = 1;
										rr.send(resultCode, b);
										
										cd_status_corrida = 0;
										
										System.out.println("ServiceVerificaStatus - erro1:" + String.valueOf(ex.getClass()) + "- " + ex.getMessage());
									}
								}

							}, new Response.ErrorListener() {

								public void onErrorResponse1(VolleyError error) {
									Log.i("Script", "Erro1: " + error.getMessage());
								}

								@Override
								public void onErrorResponse(VolleyError error) {
									// Network and server errors are only logged; the receiver gets
									// nothing and the loop keeps polling.
									Log.i("Script", "Erro2: " + error.getMessage());
								}
							}) {

								@Override
								public Map<String, String> getParams() throws AuthFailureError {
									
									// 2. Prepara o Parametro que será Passado para o Servidor
									params = new HashMap<String, String>();
									// Volley calls this when it builds the body, so the ride id
									// and timestamp are read at send time. The id is 0 when the
									// preference is missing.
									params.put("cd_corrida", String.valueOf(cd_corrida));
									params.put("dt_system", UtilBean.DateSystem());
									
									return params;
								}

								@Override
								public Priority getPriority() {	
									// 3. Prioridade Maxima da Requisição
									return Priority.IMMEDIATE;
								}
							};

						// 4. Seta a Tag
						request.setTag("tag_service_verifica_status");
						
						// 5. Adiciona a Requisição
						rq.add(request);
						
						}else if(vl_total > 5) {
							// Criterio de seguranca
							vl_total = 1;
						}
					}
				} catch (Exception ex) {
					// An interrupt or any other exception ends the thread for good, and later
					// start commands do not launch it again.
					System.out.println("ServiceVerificaStatus - erro2:" + String.valueOf(ex.getClass()) + "- " + ex.getMessage());
				}
			}
		};
		myThread.start();
	}
	
	// Get SharedPreferences
	public void SobeVariaveis() {
		
		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		cd_corrida = settings.getInt("cd_corrida", 0);
	}
}
