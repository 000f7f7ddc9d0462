/*
 * Runs the passenger's waiting screen after a taxi is assigned to a ride. onCreate reads the ride
 * data from the intent extras, saves the ride id, unit id and driver name to shared preferences,
 * fills the labels and loads the map. It then starts VerificaStatusCorridaService with a
 * ResultReceiver and asks the server once for the current positions. Each result from the service
 * either redraws the driver and client markers, or stops the service and shows a cancellation
 * alert (status 12) or posts a survey notification (status 7). The two buttons send status 11 or 2
 * to the server on a worker thread. Worker threads reach the UI only through mhandlerErro, and
 * ck_finish set before leaving makes onStop call finish.
 */
package br.com.renravik;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import br.com.renravik.obj.TabVerificaStatusServiceObj;
import br.com.renravik.servicos.VerificaStatusCorridaService;
import br.com.renravik.util.UtilBean;
import br.com.renravik.util.Validator;
import br.com.renravik.util.jtphttpclient;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Screen the passenger waits on until the taxi arrives, the ride is cancelled, or the server
 * reports it finished.
 */
public class EsperaTaxistaNewActivity extends AppCompatActivity {
	
	/**
	 * Private preferences file where onCreate stores the current ride id, unit id and driver name
	 * under the keys "cd_corrida", "cd_unidade" and "tx_taxista".
	 */
	private static final String PREF_NAME = "PrefCorrida";
	//Geolocalização
	private GoogleApiClient mGoogleApiClient; //define a API
	private LocationRequest mLocationRequest; //define serviço
	/**
	 * Stays null until onMapReady runs; MontaMapaRotaCorrida and both marker helpers write through
	 * it.
	 */
	private GoogleMap map;
	private SupportMapFragment mapFrag;
	private TextView nomeTaxista;
	private TextView distanciaCorrida;
	/**
	 * Set true when the ride ends or the user leaves through an alert; onStop then calls finish so
	 * the screen is not kept in the back stack.
	 */
	boolean ck_finish=false;
	//Threads
	ProgressDialog progressDialog;
	boolean ck_envio_rota;
	//Global
	ArrayList<NameValuePair> param;
	/**
	 * 0 until the first map update centres the camera, then 1, so later updates move only the
	 * markers and leave the camera where the user panned it.
	 */
	Integer tot=0; 
	//Parametro Serviço
	private Marker markerTaxista;
    private Marker markerCliente;
	/**
	 * Passed to the status service in LigaVerificaStatusService; its onReceiveResult drives every
	 * later map update and status change.
	 */
	private ResultReceiverListener rr;
    //===========================================
    private String tx_usuario;
    private Integer cd_usuario;
    private String tx_distancia;
    private Integer cd_corrida;
    private String tx_modelo;
    private String tx_nome_taxista;
    private Integer cd_unidade;
	//===========================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_espera_taxista_new);
		
		// Keeps the screen on, shows the activity over the lock screen and wakes the device, so
		// the passenger sees the driver approach without unlocking.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		Intent paramsRecebidos = this.getIntent();
		if (paramsRecebidos != null)
		{
			Bundle dadosRecebidos = paramsRecebidos.getExtras();
			if (dadosRecebidos != null)
			{
				// Bundle.getInt returns 0 when a key is missing and getString returns null, so an
				// absent ride id becomes 0 rather than null.
				this.setCd_usuario(dadosRecebidos.getInt("cd_usuario"));
				this.setTx_usuario(dadosRecebidos.getString("tx_usuario"));
				this.setCd_unidade(dadosRecebidos.getInt("cd_unidade"));
				this.setCd_corrida(dadosRecebidos.getInt("cd_corrida"));
				this.setTx_modelo(dadosRecebidos.getString("tx_modelo"));
				this.setTx_nome_taxista(dadosRecebidos.getString("tx_nome_taxista"));
				this.setTx_distancia(dadosRecebidos.getString("tx_distancia_tempo"));

				//Guarda as Preferencias da Corrida
				SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();

				editor.putInt("cd_corrida", this.getCd_corrida());
				editor.putInt("cd_unidade", this.getCd_unidade());
				editor.putString("tx_taxista", this.getTx_nome_taxista());
				// commit writes to disk before returning, so the ride data is stored before the
				// service is started below.
				editor.commit();

			}
		}
		
		nomeTaxista = (TextView)findViewById(R.id.textEsperaTaxistaNewModeloNomeTaxista);
		// Joins name and model with a dash, for example "Name - Model"; a missing extra shows up
		// as the text "null".
		nomeTaxista.setText(this.getTx_nome_taxista() + " - " + this.getTx_modelo());

		distanciaCorrida = (TextView)findViewById(R.id.textEsperaTaxistaNewDistancia);
		distanciaCorrida.setText(this.getTx_distancia());
		
		GoogleMapOptions options = new GoogleMapOptions();
		options.zOrderOnTop(true);
	    mapFrag=(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapaCorridaFragment);
	    // The map loads asynchronously; until this callback sets the field, map updates hit a null
	    // map and are caught inside MontaMapaRotaCorrida.
	    mapFrag.getMapAsync(new OnMapReadyCallback() {
	    @Override
	    public void onMapReady(GoogleMap googleMap) {
	            map = googleMap;
	            map.setMapType(GoogleMap.MAP_TYPE_NORMAL); //Define o tipo de mapa
	       }
	    });
		
	    Button btChegouTaxista = (Button)findViewById(R.id.btChegouTaxistaNew);
		btChegouTaxista.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					//Corrida Confirmada
					AlertDialog.Builder Alert = new AlertDialog.Builder(EsperaTaxistaNewActivity.this);
			          Alert.setTitle("Status");
			          Alert.setMessage("Confirma a chegada do Taxista?");
			          Alert.setPositiveButton("SIM",new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	ck_envio_rota=false;
			            	// Status 11 marks the driver's arrival; EnviaStatusTaxista then shows
			            	// the closing alert that leads to the login screen.
			            	EnviaStatusTaxista(cd_corrida,11);
			            }
			         });

			          // The negative button only closes the dialog, so nothing is sent.
			          Alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialog, int which) {

			            }
			         });

			        Alert.show();
			}
         
		}); 

		Button btCancelar = (Button)findViewById(R.id.btEsperaTaxistaCancelar);
		btCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Cancela Corrida
				AlertDialog.Builder Alert = new AlertDialog.Builder(EsperaTaxistaNewActivity.this);
				Alert.setTitle("Status");
				Alert.setMessage("Deseja cancelar a Corrida ?");
				Alert.setPositiveButton("SIM",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ck_envio_rota=false;
						// Status 2 cancels the ride and goes through the same closing path as
						// status 11.
						EnviaStatusTaxista(cd_corrida,2);
					}
				});

				Alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				Alert.show();
			}
		});

        //Liga o Service de Verifica Status da Corrida
        this.LigaVerificaStatusService();
        // The service sends its results later; this one-off request draws the first positions
        // straight away.
        LocalizaPosicaoTaxista(cd_corrida);

	}
	
	/**
	 * Back does nothing, so the passenger leaves only through the buttons or an alert raised by a
	 * status change.
	 */
	@Override
	public void onBackPressed() {
		//Desabilita o Botao Voltar
	}

    public void LigaVerificaStatusService()
    {
        // A null handler makes onReceiveResult run on whatever thread the service sends from,
        // which is why the receiver hops to the UI thread before touching views.
        rr = new ResultReceiverListener(null);

        System.out.println("ENTROU VERIFICA STATUS CORRIDA");
        Intent it = new Intent(this, VerificaStatusCorridaService.class);
        Bundle parametros = new Bundle();
        parametros.putInt("cd_corrida", this.getCd_corrida());
        // The service gets the receiver through the extras and the ride id to look up; both are
        // needed before startService.
        it.putExtra("receiver",rr);
        it.putExtras(parametros);
        startService(it);
        System.out.println("AGENDOU VERIFICA STATUS CORRIDA");

    }

    public void DesligaServicePosicao()
    {
        // An intent naming the same service class stops the instance started in
        // LigaVerificaStatusService.
        Intent verificaPosicao = new Intent(EsperaTaxistaNewActivity.this, VerificaStatusCorridaService.class);
        stopService(verificaPosicao);
    }


	public void MontaMapaRotaCorrida(final double LatitudeCliente, final double LongitudeCliente, final double LatitudeTaxista,final double LongitudeTaxista)
	{
		// Callers include worker threads, and map objects may only be changed on the UI thread.
		runOnUiThread(new Runnable() {
	        public void run() {

	        	try {

					LatLng latLngTaxista = new LatLng(LatitudeTaxista,LongitudeTaxista);

					//Define localização do cliente
					LatLng latLngCliente = new LatLng(LatitudeCliente, LongitudeCliente);

					// Example: on the first call with tot at 0 the camera centres on the client at
					// zoom 16; if the map is still null, moveCamera throws first, tot stays 0 and
					// the next update tries again.
					if (tot == 0) {
						CameraPosition cameraPosition = new CameraPosition.Builder().target(latLngCliente).zoom(16).bearing(0).tilt(0).build();
						CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
						map.moveCamera(update);
						tot = 1;
					}

					// Removing the old pair first keeps exactly one driver marker and one client
					// marker on screen.
					if(markerTaxista != null){
						markerTaxista.remove();
					}
					if(markerCliente != null){
						markerCliente.remove();
					}
						// The driver marker is titled "Unidade" with the unit id as its snippet;
						// the client marker has an empty snippet.
						customAddMarkerGoogleTaxista(latLngTaxista,"Unidade",String.valueOf(cd_unidade));
						customAddMarkerGoogleCliente(latLngCliente,"Cliente","");
				}
				catch (Exception ex)
				{
					// Failures here, such as a map that has not loaded yet, are only printed; the
					// screen keeps waiting for the next update.
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Closes the payment-method dialog if one is shown under the tag "dialogFormaPagamento"; if
	 * none is found, nothing happens.
	 */
	public void turnOffDialogFormaPagamentoFragment()
    {
		  FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		  FormaPagamentoFragment cdf = (FormaPagamentoFragment)getSupportFragmentManager().findFragmentByTag("dialogFormaPagamento");
          if (cdf != null) 
          {
             cdf.dismiss();
             ft.remove(cdf);
		  }
    }
	
	//Verifica Notificacoes
		public void VerificaNotificacao()
		{
			// Network work runs on its own thread; its only link back to the UI is a code 1
			// message to mhandlerErro.
			new Thread(){ public void run(){
					try
					{

						//Parametros da requisicao
						ArrayList<NameValuePair> parametros;

					 	String endereco = "http://www.taxiservidor.example/app/clientverificanotificacaotaxista"; //Define a url

					 	parametros = new ArrayList<NameValuePair>();
						parametros.add(new BasicNameValuePair("cd_corrida",String.valueOf(getCd_corrida())));
						parametros.add(new BasicNameValuePair("dt_system",UtilBean.DateSystem()));
					    // The server replies with message text; any non-blank reply is shown as an
					    // "Atenção" alert, while a blank or null reply shows nothing.
					    String Resp = jtphttpclient.EnviaHttpClient(endereco,parametros);
					    if(!Validator.isBlankOrNull(Resp))
					    {
						 	Message msg = new Message();
				 	        msg.what = 1;
				 	        Bundle b = new Bundle();
				 	        b.putString("tx_titulo", "Atenção");
				 	        b.putString("tx_mensagem", Resp);
				 	        msg.setData(b);
				 	        mhandlerErro.sendMessage(msg);				    	  
					    }
					}
					catch(Exception ex)
					{
						// String.valueOf turns a null exception message into the text "null", so
						// the log call always gets a message; the user sees nothing.
						Log.i("Erro Verifica Notificacao",String.valueOf(ex.getMessage()));
					}
				}}.start();
		}
		
	//Esse Handler é executado na Thread Principal, assim podemos deixar na classe
		private Handler mhandlerErro = new Handler() {
			 @Override
		    public void handleMessage(Message msg) {
		           switch (msg.what) {
		              case 1:
		            	  
		            	  //Mostra o Erro !
		            	  String tx_titulo = msg.getData().getString("tx_titulo");
		            	  String tx_mensagem = msg.getData().getString("tx_mensagem");
		            	  
		            	  AlertDialog.Builder Alert = new AlertDialog.Builder(EsperaTaxistaNewActivity.this);
		   	        	  Alert.setTitle(tx_titulo);
		   	        	  Alert.setMessage(tx_mensagem);
		   	        	  Alert.setNeutralButton("OK",null);
		   	        	  Alert.show(); //Mostra o Alertas
		            	  
		            	  break;
		              case 2:
		            	  
		            	  AlertDialog.Builder Alert2 = new AlertDialog.Builder(EsperaTaxistaNewActivity.this);
			        	  Alert2.setTitle(msg.getData().getString("tx_titulo"));
			        	  Alert2.setMessage(msg.getData().getString("tx_mensagem"));
			        	  Alert2.setNeutralButton("OK",new DialogInterface.OnClickListener() {
    			        	   public void onClick(DialogInterface dialoginterface, int i) {	
    			        		  // ck_finish is set before finish so that onStop, which runs
    			        		  // afterwards, also sees the ride as ended.
    			        		  ck_finish=true;
    			        		  finish();
    			        	   }
    						   });
			        	  Alert2.show(); //Mostra o Alertas
		            	  
		            	  break;
		              case 3:
		            	  
		            	  AlertDialog.Builder Alert3 = new AlertDialog.Builder(EsperaTaxistaNewActivity.this);
			        	  Alert3.setTitle(msg.getData().getString("tx_titulo"));
			        	  Alert3.setMessage(msg.getData().getString("tx_mensagem"));
			        	  Alert3.setNeutralButton("OK",new DialogInterface.OnClickListener() {
    			        	   public void onClick(DialogInterface dialoginterface, int i) {	
    			        		  // CLEAR_TOP removes the activities above an existing
    			        		  // LoginActivity in the task, and cd_fechar=1 is passed to it as
    			        		  // an extra.
    			        		  Intent LoginMain = new Intent(EsperaTaxistaNewActivity.this,LoginActivity.class);
    							  //Limpa activitys da Pilha anteriores a essa
    							  LoginMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    							  Bundle setDados = new Bundle();
    							  setDados.putInt("cd_fechar", 1);
    							  LoginMain.putExtras(setDados);
    							  startActivity(LoginMain);
    			        	   }
    						   });
			        	  Alert3.show(); //Mostra o Alertas
		            	  
		            	  break;
		            	  
		              // Any unknown code is ignored.
		              default:
		            	  break;
		           }
		       }
		   };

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

    public String getTx_modelo() {
        return tx_modelo;
    }

    public void setTx_modelo(String tx_modelo) {
        this.tx_modelo = tx_modelo;
    }

    public String getTx_nome_taxista() {
        return tx_nome_taxista;
    }

    public void setTx_nome_taxista(String tx_nome_taxista) {
        this.tx_nome_taxista = tx_nome_taxista;
    }

    public String getTx_distancia() {
        return tx_distancia;
    }

    public void setTx_distancia(String tx_distancia) {
        this.tx_distancia = tx_distancia;
    }

	//Envia status para a central
	public void EnviaStatusTaxista(final Integer cd_corrida, final Integer cd_status)
	{
		// The progress dialog is shown on the UI thread before the worker starts, and it cannot be
		// cancelled, so the user cannot send a second status while the first is in flight.
		progressDialog = ProgressDialog.show(EsperaTaxistaNewActivity.this, "Processando...", "Enviando Status do Cliente. Por favor, aguarde!", false, true);
		progressDialog.setCancelable(false);
		//Process
		new Thread(){ public void run(){
				try
				{
					//Variaveis
					ArrayList<NameValuePair> param;							
					String endereco;

				 	endereco = "http://www.taxiservidor.example/app/cancelamentocorrida"; //Define a url
					
					param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("cd_corrida",String.valueOf(cd_corrida)));
					param.add(new BasicNameValuePair("cd_status",String.valueOf(cd_status)));
					param.add(new BasicNameValuePair("dt_system",UtilBean.DateSystem()));

					// The reply body is ignored; only an exception counts as a failure.
					jtphttpclient.EnviaHttpClient(endereco, param); //Processa a Conexao com o servidor
					
					//Chegada confirmada (11) ou corrida cancelada (2)
					if (cd_status == 11 || cd_status == 2)
					{
						ck_finish=true;//Seta para finalizar!
						progressDialog.dismiss();
						
	              	  	//Mostra o Retorno do Servidor 
	              	  	Message msg = new Message();
		        	    msg.what = 3;
		        	    Bundle b = new Bundle();
		        	    b.putString("tx_titulo", "BaixadaTaxi"); 
		        	    b.putString("tx_mensagem", "Obrigado por utilizar o BaixadaTaxi!");
		        	    msg.setData(b);
		        	    mhandlerErro.sendMessage(msg);
		        	    // The message is already queued, so the alert appears while this worker
		        	    // thread waits 5 seconds before ending.
		        	    sleep(5000);
					}				
					else //Demais status
					{
						// Any other status is reported with code 2, whose OK finishes only this
						// screen.
						ck_finish=true;//Seta para finalizar!
						progressDialog.dismiss();
						
						Message msg = new Message();
        				msg.what = 2;
        				Bundle b = new Bundle();
        				b.putString("tx_titulo", "BaixadaTaxi");  
        				b.putString("tx_mensagem", "Seu status será enviado para central BaixadaTaxi!"); 
                        msg.setData(b);
                        mhandlerErro.sendMessage(msg);
					}
				}
				catch(Exception ex)
				{
					// On failure the dialog closes and a connection alert is shown, but ck_finish
					// is not set, so the passenger stays on this screen and can send the status
					// again.
					progressDialog.dismiss();
					
					Message msg = new Message();
                    msg.what = 1;
                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão Servidor");  //title 
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!"); //Mensagem
                    msg.setData(b);
                    mhandlerErro.sendMessage(msg);
				}
			}}.start();
	}

    /**
     * Asks the server once for the ride's current positions and passes each parsed record to
     * MontaMapaRotaCorrida.
     */
    public void LocalizaPosicaoTaxista(final Integer cd_corrida)
    {
        new Thread(){ public void run(){
                try
                {
                    //Parametros da requisicao
                    ArrayList<NameValuePair> param;

                    String endereco = "http://www.taxiservidor.example/app/verificaposicaostatuscorrida"; //Define a url

                    param = new ArrayList<NameValuePair>();
                    param.add(new BasicNameValuePair("cd_corrida",String.valueOf(cd_corrida)));
                    param.add(new BasicNameValuePair("dt_system",UtilBean.DateSystem()));
                    String xmlResposta = jtphttpclient.EnviaHttpClient(endereco, param);

                    // The alias maps each "dados" element in the reply to
                    // TabVerificaStatusServiceObj.
                    XStream xstream=UtilBean.criaXStream(TabVerificaStatusServiceObj.class);
                    xstream.alias("dados",TabVerificaStatusServiceObj.class);
                    // A blank reply, malformed XML or a root that is not a list throws here, and
                    // the catch below shows the connection alert.
                    List<TabVerificaStatusServiceObj> l=(List<TabVerificaStatusServiceObj>)xstream.fromXML(xmlResposta);
                    // Each record replaces the markers of the one before; with two records the
                    // second pair stays on screen, and the camera follows the first client
                    // position only if tot was still 0.
                    for(TabVerificaStatusServiceObj tl:l){
                        MontaMapaRotaCorrida(tl.getTx_latitude_cliente(),tl.getTx_longitude_cliente(),tl.getTx_latitude_taxista(),tl.getTx_longitude_taxista());
                    }
                }
                catch(Exception ex)
                {
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão Servidor");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    msg.setData(b);
                    mhandlerErro.sendMessage(msg);
                }
            }}.start();
    }

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
    protected void onResume() {
        // Logs every time the screen comes back to the foreground.
        System.out.println("Resume Location");
        super.onResume();
    }
	 
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
    public void finish() {
         super.finish();
    }
	
	@Override
	protected void onStop() {
    	super.onStop();
    	// Only a screen marked as finished is closed here; a plain stop, such as the device
    	// locking, leaves it alive to keep waiting.
    	if(ck_finish){
			Log.i("Stop","Parou!Monta Rota");
			finish();
		}
    }

	//API Maps
	public void customAddMarkerGoogleTaxista(LatLng latLng,String title,String snippet) {  
        MarkerOptions options = new MarkerOptions();  
        options.position(latLng)  
               .title(title)  
               .snippet(snippet)  
               .draggable(true);  
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxistaamarelo));  
        // Draggable lets the user move the marker, but the next update removes it and draws it
        // again at the reported position.
        markerTaxista = map.addMarker(options);  
    }

    public void customAddMarkerGoogleCliente(LatLng latLng,String title,String snippet) {
        MarkerOptions options = new MarkerOptions();
        options.position(latLng)
                .title(title)
                .snippet(snippet)
                .draggable(true);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher));
        // Same as the driver marker but with the launcher icon, stored in markerCliente.
        markerCliente = map.addMarker(options);
    }
	//Fim API Maps
	
	//Notificacao	
	public void NotificacaoPesquisaSatisfacao()
	{
		// Built on the UI thread, then finished and posted from a worker thread.
		NotificationCompat.Builder notify = new NotificationCompat.Builder(EsperaTaxistaNewActivity.this);  
		// The red light is set to stay on for 5000 ms and off for 5000 ms.
		notify.setLights(Color.RED, 5000, 5000);
		notify.setSmallIcon(R.drawable.iconebaixada);
		notify.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.iconebaixada));
		notify.setTicker("BaixadaTaxi");
		notify.setContentTitle("Pesquisa de Satisfação");
		notify.setContentText("Corrida No. " + this.getCd_corrida());
		notify.setAutoCancel(true);

		Intent showIntent = new Intent(EsperaTaxistaNewActivity.this, PesquisaCorridaActivity.class);
		// CLEAR_TASK with NEW_TASK starts the survey in a fresh task, clearing the activities
		// already in it.
		showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse the same pending
		// intent and update its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(EsperaTaxistaNewActivity.this,0,showIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		notify.setContentIntent(contentIntent);

		new Thread() {
		    @Override
		    public void run() 
		    {
		        super.run();
				notify.setPriority(NotificationCompat.PRIORITY_HIGH);
				// Pattern in milliseconds: wait 300, vibrate 600, pause 300, vibrate 900.
				notify.setVibrate(new long[] { 300, 600, 300, 900 });
				
				
				 Uri som = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
				 notify.setSound(som);		
							
				NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

				// Notification id 0 means a second survey notice replaces the first instead of
				// stacking.
				notificationManager.notify(0, notify.build());

		    }
		}.start();
	}
	//Fim Notificacao


	private class ResultReceiverListener extends ResultReceiver {

        /**
         * Passing a handler would deliver results on that handler's thread; this class passes
         * null.
         */
        public ResultReceiverListener(Handler handler) {
            super(handler);
        }

        /**
         * Only result code 1 is handled; any other code is ignored. Missing keys read as 0 and
         * 0.0, so a bundle without a status takes the map-update branch.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle bundle) {

            if (resultCode == 1)
            {
                final Integer cd_status_corrida = bundle.getInt("cd_status_corrida");

                final double LatitudeTaxista = bundle.getDouble("tx_latitude_taxista");
                final double LongitudeTaxista = bundle.getDouble("tx_longitude_taxista");

                final double LatitudeCliente = bundle.getDouble("tx_latitude_cliente");
                final double LongitudeCliente = bundle.getDouble("tx_longitude_cliente");

                runOnUiThread(new Runnable() {
                    public void run() {

                        Log.i("onReceiveResult","OK");

                        // Status 12 is shown to the user as a cancellation by the driver; polling
                        // stops first so no more updates arrive behind the alert.
                        if (cd_status_corrida == 12)
                        {
                            //MANDA INFORMACAO DO CANCELAMENTO

                            //PARA DE VERIFICAR O STATUS DA CORRIDA
                            DesligaServicePosicao();

                            //MANDA TOCAR ALARME
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            // Plays the default notification sound through the application context
                            // to alert the passenger.
                            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(),notification);
                            ringtone.play();
                            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            ringtone = RingtoneManager.getRingtone(getApplicationContext(),notification);
                            ringtone.play();
                            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            ringtone = RingtoneManager.getRingtone(getApplicationContext(),notification);
                            ringtone.play();

                            // Shows the cancellation alert with code 2, whose OK finishes this
                            // screen.
                            CorridaCanceladaTaxista();

                        }
                        else if (cd_status_corrida == 7)
                        {
                            //CHama Notificacao para Pesquisa de Satisfacao
                            DesligaServicePosicao();
                            // Status 7 stops polling and posts the survey notification, leaving
                            // the passenger on this screen.
                            NotificacaoPesquisaSatisfacao();
                        }
                        else
                        {
                            //TENTA ATUALIZAR O MAPA
                            VerificaNotificacao();
                            MontaMapaRotaCorrida(LatitudeCliente,LongitudeCliente,LatitudeTaxista,LongitudeTaxista);
                        }
                    }
                });

            }

        }
    }

    public void CorridaCanceladaTaxista()
    {
        // Handler.sendMessage may be called from any thread; the alert itself is built on the main
        // thread in mhandlerErro.
        new Thread(){ public void run(){
                Message msg = new Message();
            msg.what = 2;
            Bundle b = new Bundle();
            b.putString("tx_titulo", "Atenção");
            b.putString("tx_mensagem", "Corrida Cancelada pelo Taxista!");
            msg.setData(b);
            mhandlerErro.sendMessage(msg);
            }}.start();
    }

}
