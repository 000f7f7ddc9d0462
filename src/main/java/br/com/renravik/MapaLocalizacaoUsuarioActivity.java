/*
 * Shows the user's position and nearby free taxis on a Google map, fills an editable pickup
 * address, and sends the user to the final-location screen with the chosen ride category: normal,
 * premium or company. onCreate reads the intent extras and saved preferences, loads the map
 * asynchronously and connects a GoogleApiClient; onMapReady then fetches free taxis, and
 * onConnected starts fused location updates. The first fix that arrives after the map is ready
 * centers the camera and places a draggable client pin. It also starts a background reverse
 * geocode whose result reaches mhandlerDados, which fills the two text fields. Worker threads
 * fetch taxi positions as XML, decode them with XStream and post one marker each through
 * runOnUiThread. The static Latitude/Longitude and the tx_* address fields are shared between the
 * location callbacks, those threads and the click listeners, and the dialog fragments are closed
 * through the public turnOff* methods.
 */
package br.com.renravik;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import br.com.renravik.location.JTPLocationBean;
import br.com.renravik.obj.TabLatitLongTaxistaLivreObj;
import br.com.renravik.util.UtilBean;
import br.com.renravik.util.jtphttpclient;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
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
 * The activity is its own connection callback, failure listener and LocationListener, so `this` is
 * what callConnection, requestLocationUpdates and removeLocationUpdates receive.
 */
@SuppressLint("NewApi")
public class MapaLocalizacaoUsuarioActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
	private Toolbar mToolbar;
	/**
	 * Comes from the launching intent's extras and is forwarded as an int to the favorites and
	 * final-location screens.
	 */
	private Integer cd_usuario;
	/**
	 * Read from shared preferences with a default of 0; a value of 0 makes onCreate show the
	 * payment question dialog.
	 */
	private Integer cd_tipo_resp_paypal;
	private String tx_usuario;
	/**
	 * Written by the geocoding in getLocation; tx_numero and tx_cidade are forwarded as they are,
	 * while the street and district are sent from the edit fields.
	 */
	private String tx_endereco;
	private String tx_numero;
	private String tx_bairro;
	private String tx_cidade;
	/**
	 * Login, password and CPF saved in preferences; they are passed to the dialog fragments this
	 * screen opens.
	 */
	private String tx_login;
	private String tx_senha;
	private String tx_cpf;

	private Context mContext;
	private GoogleMap map;
	private SupportMapFragment mapFrag;
	EditText edit_endereco, edit_bairro_cidade;
	/**
	 * Set true at the end of onCreate and cleared each time the final-location screen is opened.
	 */
	public boolean ck_liga_verifica_taxista_livre;
	Button btBx,btBxEmpresas, btBxPremium;
    /**
     * True only after the premium button; forwarded as "ck_premium" so the next screen knows the
     * chosen category.
     */
    boolean ck_premium = false;
	private final static String PREF_NAME = "LoginPref";
	/**
	 * marker ends up holding only the most recently added taxi marker; markerCliente is the user's
	 * pin, which is replaced on the first fix.
	 */
	private Marker marker, markerCliente;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread even though getLocation sends from a worker thread.
	 */
	private Handler mhandlerDados = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				edit_endereco = (EditText) findViewById(R.id.editTextLocFinalEndereco);
				edit_bairro_cidade = (EditText) findViewById(R.id.editTextBairroCidade);
				// Joins street and number, e.g. "Rua A" and "12" become "Rua A, 12"; the second
				// field gets the city, and the tx_bairro entry of the bundle is not displayed.
				edit_endereco.setText(msg.getData().getString(
						"tx_endereco")
						+ ", " + msg.getData().getString("tx_numero"));
				edit_bairro_cidade.setText(msg.getData().getString("tx_cidade"));

				break;

			}
		}
	};

	/**
	 * Counts the location fixes that have been handled; onLocationChanged acts only while it is 0.
	 */
	Integer tot = 0;

	/**
	 * Static so one value is shared by every instance; written by the first fix and by the end of
	 * a marker drag, and read by LimpaMarker and both address lookups.
	 */
	public static double Latitude, Longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapa_localizacao_usuario);
		
		// Asks only when neither location permission is held. If the grant arrives after
		// onConnected has already returned early, updates start on the next onResume while the
		// client is connected.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },2);
		}
		
		// Keeps the display awake while this screen is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mToolbar = (Toolbar) findViewById(R.id.tb_mapalocalizacao);
		mToolbar.setTitle("BaixadaTaxi");
		mToolbar.setSubtitle("Sua Localização");
		mToolbar.setLogo(R.drawable.iconebaixada);
		mToolbar.setBackgroundColor(getResources()
				.getColor(R.color.colorPrimary));
		setSupportActionBar(mToolbar);

		Intent paramsRecebidos = getIntent();
		if (paramsRecebidos != null) {
			Bundle dadosRecebidos = paramsRecebidos.getExtras();
			if (dadosRecebidos != null) {
				// getInt returns 0 when the key is absent; without any extras bundle both fields
				// keep their initial values.
				setCd_usuario(dadosRecebidos.getInt("cd_usuario"));
				setTx_usuario(dadosRecebidos.getString("tx_usuario"));
			}
		}
		
		SharedPreferences sp = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		this.cd_tipo_resp_paypal = sp.getInt("cd_tipo_resp_paypal", 0);
		this.tx_login = sp.getString("tx_login", "");
		this.tx_senha = sp.getString("tx_senha", "");
		this.tx_cpf = sp.getString("tx_cpf", "");
		GoogleMapOptions options = new GoogleMapOptions();
		options.zOrderOnTop(true);

		mapFrag = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.MapaLocalizacaoFragment);
		// map stays null until this callback runs; onLocationChanged checks for that, but
		// LimpaMarker and customAddMarkerGoogle use map directly.
		mapFrag.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {

				map = googleMap;
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

				// Os taxis livres sao marcados no mapa: so depois que ele existe
				VerificaTaxistaLivre();

			}
		});


		// Bound here so the button listeners can read the fields; the handler and
		// turnOffDialogBoletoFragment look them up again.
		edit_endereco = (EditText) findViewById(R.id.editTextLocFinalEndereco);
		edit_bairro_cidade = (EditText) findViewById(R.id.editTextBairroCidade);

		Button btChamarTaxi = (Button) findViewById(R.id.btChamarTaxi);
		// Normal and premium rides go to the next screen with cd_cliente and cd_autorizador set to
		// 0; company rides take the path through turnOffDialogBoletoFragment instead.
		btChamarTaxi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ck_liga_verifica_taxista_livre = false;

				Intent LocalizacaoFinalUsuario = new Intent(
						MapaLocalizacaoUsuarioActivity.this,
						LocalizacaoFinalUsuarioActivity.class);

				// With CLEAR_TOP, if that screen already sits in the task, the activities above it
				// are finished and it is brought forward.
				LocalizacaoFinalUsuario.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Bundle parametros = new Bundle();
				parametros.putInt("cd_usuario", cd_usuario);
				parametros.putString("tx_usuario", tx_usuario);
				parametros.putString("tx_endereco", edit_endereco.getText()
						.toString());
				parametros.putString("tx_numero", tx_numero);
				parametros.putString("tx_bairro", edit_bairro_cidade.getText()
						.toString());
				parametros.putString("tx_cidade", tx_cidade);
				parametros.putInt("cd_cliente", 0);
				parametros.putInt("cd_autorizador", 0);
				parametros.putBoolean("ck_premium", ck_premium);
				
				LocalizacaoFinalUsuario.putExtras(parametros);

				startActivity(LocalizacaoFinalUsuario);
			}
		});


		ck_liga_verifica_taxista_livre = true;
		
		// The tag given here is the one turnOffPerguntaPagtoPayPalCadastrarFragment and
		// turnOffPerguntaPagtoPayPalNaoObrigadoFragment use to find and close this dialog.
		if(cd_tipo_resp_paypal == 0) {
		
		     FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		     PerguntaPagtoPayPalFragment pf = new PerguntaPagtoPayPalFragment(1, tx_login, tx_senha, tx_cpf);
		     pf.show(ft, "dialogPerguntaPagtoPayPalFragment");
		
		}
		
		// The three category buttons act as one choice: the selected button is yellow with black
		// text, and the other two are black with white text.
		btBx = (Button) findViewById(R.id.btBxNormal);
		btBxEmpresas = (Button) findViewById(R.id.btBxEmpresas);
		btBxPremium = (Button) findViewById(R.id.btBxPremium);
		
		btBx.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				
				btBx.setBackground(getResources()
				        .getDrawable(R.drawable.botao_padrao_amarelo));
				btBx.setTextColor(Color.BLACK);
				
				btBxEmpresas.setBackground(getResources()
				        .getDrawable(R.drawable.botao_padrao_preto));
				btBxEmpresas.setTextColor(Color.WHITE);
				
				
				btBxPremium.setBackground(getResources()
				        .getDrawable(R.drawable.botao_padrao_preto));
				btBxPremium.setTextColor(Color.WHITE);

				// Clears every marker, puts the client pin back and refetches the regular list, so
				// taxis from the other category do not remain on the map.
				LimpaMarker();
				VerificaTaxistaLivre();
				ck_premium = false;

			}
		});

		btBxPremium.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				
				btBxPremium.setBackground(getResources()
				        .getDrawable(R.drawable.botao_padrao_amarelo));
				btBxPremium.setTextColor(Color.BLACK);

				btBx.setBackground(getResources()
				        .getDrawable(R.drawable.botao_padrao_preto));
				btBx.setTextColor(Color.WHITE);
				
				btBxEmpresas.setBackground(getResources()
				        .getDrawable(R.drawable.botao_padrao_preto));
				btBxEmpresas.setTextColor(Color.WHITE);
				

				// Same redraw as the normal button, but it shows the premium endpoint's taxis.
				LimpaMarker();
				VerificaTaxistaLivrePremium();
				ck_premium = true;

			}
		});

		
		btBxEmpresas.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				
				btBxEmpresas.setBackground(getResources()
				        .getDrawable(R.drawable.botao_padrao_amarelo));
				btBxEmpresas.setTextColor(Color.BLACK);
				
				btBx.setBackground(getResources()
				        .getDrawable(R.drawable.botao_padrao_preto));
				btBx.setTextColor(Color.WHITE);
				
				btBxPremium.setBackground(getResources()
				        .getDrawable(R.drawable.botao_padrao_preto));
				btBxPremium.setTextColor(Color.WHITE);

				
				// The company category keeps the current markers and opens the billing dialog;
				// what follows is decided in turnOffDialogBoletoFragment.
				ck_premium = false;

				 FragmentTransaction ftc = getSupportFragmentManager().beginTransaction();
				 BoletoCorridaFragment cdf = new BoletoCorridaFragment(tx_login);
				 cdf.show(ftc, "GerarBoletodialog");

			}
		});
		
		// The normal category is shown as selected at start, to match the regular list fetched in
		// onMapReady.
		btBx.setBackground(getResources()
		        .getDrawable(R.drawable.botao_padrao_amarelo));
		btBx.setTextColor(Color.BLACK);
		
		ImageButton imgFavoritos = (ImageButton) findViewById(R.id.imgButtonFavoritos);
		imgFavoritos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent Favoritos = new Intent(
						MapaLocalizacaoUsuarioActivity.this,
						FavoritosActivity.class);

				Bundle parametros = new Bundle();
				parametros.putInt("cd_usuario", cd_usuario);
				Favoritos.putExtras(parametros);

				// Request code 1; the chosen favorite comes back through onActivityResult.
				startActivityForResult(Favoritos, 1);
			}
		});

		callConnection();

	}
	
	@Override 
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This is the only screen started for a result here, so any OK result is taken as a chosen
		// favorite and copied into both fields.
		if (resultCode == Activity.RESULT_OK) {  
			edit_endereco.setText(data.getStringExtra("txEndereco"));
			edit_bairro_cidade.setText(data.getStringExtra("txCidade"));
		  }
	}
	
	/**
	 * Runs only if a dialog with that tag exists. It reads the CPF before dismissing the dialog
	 * and then opens the contract screen with it.
	 */
	public void turnOffPerguntaPagtoPayPalCadastrarFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		PerguntaPagtoPayPalFragment cdff = (PerguntaPagtoPayPalFragment) getSupportFragmentManager().findFragmentByTag("dialogPerguntaPagtoPayPalFragment");
        if (cdff != null) {
        	
        	String tx_cpf = cdff.getTx_cpf();
        	
        	cdff.dismiss();
            ft.remove(cdff);
            
            Intent PayPalContrato = new Intent(this, PayPalContratoActivity.class);
            Bundle parametros = new Bundle();
            parametros.putString("tx_cpf", tx_cpf);
            PayPalContrato.putExtras(parametros);
            startActivity(PayPalContrato);
        }
    }
	
    /**
     * The decline path only closes the dialog and leaves the current screen as it is.
     */
    public void turnOffPerguntaPagtoPayPalNaoObrigadoFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		PerguntaPagtoPayPalFragment cdff = (PerguntaPagtoPayPalFragment) getSupportFragmentManager().findFragmentByTag("dialogPerguntaPagtoPayPalFragment");
        if (cdff != null) {
            cdff.dismiss();
            ft.remove(cdff);
        }
    }
    
    /**
     * Reads every value from the billing dialog before dismissing it. If the dialog was not
     * cancelled, it opens the final-location screen with the company ids; if it was cancelled, it
     * restores the normal category just as the normal button does.
     */
    public void turnOffDialogBoletoFragment() {
    	
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		BoletoCorridaFragment cdf = (BoletoCorridaFragment) getSupportFragmentManager().findFragmentByTag("GerarBoletodialog");
        if (cdf != null) {
        	
        	Integer cd_cliente = cdf.getCd_cliente();
        	Integer cd_autorizador = cdf.getCd_autorizador();
        	boolean ck_cancelar = cdf.isCk_cancelar();
        	String tx_obs_interna = cdf.getTx_obs_interna();
        	
        	cdf.dismiss();
            ft.remove(cdf);
            
            if(!ck_cancelar) {
            
	            ck_liga_verifica_taxista_livre = false;
	
	            edit_endereco = (EditText) findViewById(R.id.editTextLocFinalEndereco);
	    		edit_bairro_cidade = (EditText) findViewById(R.id.editTextBairroCidade);
	    		
	    		Intent LocalizacaoFinalUsuario = new Intent(MapaLocalizacaoUsuarioActivity.this, LocalizacaoFinalUsuarioActivity.class);
	    		
	    		LocalizacaoFinalUsuario.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		
	    		Bundle parametros = new Bundle();
	    		parametros.putInt("cd_usuario", cd_usuario);
	    		parametros.putString("tx_usuario", tx_usuario);
	    		parametros.putString("tx_endereco", edit_endereco.getText().toString());
	    		parametros.putString("tx_numero", tx_numero);
	    		parametros.putString("tx_bairro", edit_bairro_cidade.getText().toString());
	    		parametros.putString("tx_cidade", tx_cidade);
	    		// Unlike the Chamar Taxi button, this carries the client and authorizer ids and
	    		// the internal note taken from the dialog.
	    		parametros.putInt("cd_cliente", cd_cliente);
	    		parametros.putInt("cd_autorizador", cd_autorizador);
	    		parametros.putBoolean("ck_premium", ck_premium);
	    		parametros.putString("tx_obs_interna", tx_obs_interna);
	    		
	    		LocalizacaoFinalUsuario.putExtras(parametros);
	    
	    		startActivity(LocalizacaoFinalUsuario);
            
            } else {
            	
            	// Cancelling falls back to the normal category: same colours, redraw and flag as
            	// the btBx click.
            	btBx.setBackground(getResources()
    			        .getDrawable(R.drawable.botao_padrao_amarelo));
    			btBx.setTextColor(Color.BLACK);
    			
    			btBxEmpresas.setBackground(getResources()
    			        .getDrawable(R.drawable.botao_padrao_preto));
    			btBxEmpresas.setTextColor(Color.WHITE);
    			
    			
    			btBxPremium.setBackground(getResources()
    			        .getDrawable(R.drawable.botao_padrao_preto));
    			btBxPremium.setTextColor(Color.WHITE);

    			LimpaMarker();
    			VerificaTaxistaLivre();
    			ck_premium = false;
            	
            }
            
        }
    }	

	public void VerificaTaxistaLivrePremium() {

		// Network I/O runs on its own thread because Android forbids it on the main thread. Any
		// failure is only printed, and the markers already on the map stay.
		Thread VerificaTaxistaLivrePremium = new Thread() {

			public void run() {
				try {



					ArrayList<NameValuePair> param = new ArrayList<>();
					// The only parameter sent is the device's system date from
					// UtilBean.DateSystem().
					param.add(new BasicNameValuePair("dt_system",
							UtilBean.DateSystem()));



					String sURL = "http://www.servidor.example/baixadataxi/verificalatlongtaxistalivrepremium";
					String resp1 = jtphttpclient.EnviaHttpClient(sURL, param);


					// The response is expected to be an XStream list whose items are "dados"
					// elements, each decoded into a TabLatitLongTaxistaLivreObj.
					XStream xstream = criaXStreamTaxistaLivre();
					@SuppressWarnings("unchecked")
					List<TabLatitLongTaxistaLivreObj> l = (List<TabLatitLongTaxistaLivreObj>) xstream
							.fromXML(resp1);


					for (TabLatitLongTaxistaLivreObj tl : l) {

						LatLng latLng = new LatLng(tl.getTx_latitude(), tl.getTx_longitude());
						
						// customAddMarkerGoogle posts to the UI thread, so calling it from this
						// worker thread is allowed.
						customAddMarkerGoogle(latLng, tl.getTx_empresa(), "", tl.getCk_premium());


					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		};

		VerificaTaxistaLivrePremium.start();

	}
	
	/**
	 * Shared by both taxi fetches so they decode the same element alias.
	 */
	private static XStream criaXStreamTaxistaLivre() {
		XStream xstream = UtilBean.criaXStream(TabLatitLongTaxistaLivreObj.class);
		xstream.alias("dados", TabLatitLongTaxistaLivreObj.class);
		return xstream;
	}

	/**
	 * map.clear() also removes the client pin, so the pin is redrawn at the shared coordinates;
	 * before any fix these are still 0.0, 0.0.
	 */
	public void LimpaMarker() {
		runOnUiThread(new Runnable() {
			@Override
		    public void run() {
				map.clear();
				LatLng latLng = new LatLng(Latitude, Longitude);
				customAddMarkerGoogleCliente(latLng, "Cliente", "");
			}
		});
	}

	/**
	 * Same flow as VerificaTaxistaLivrePremium with the regular endpoint. New markers are added on
	 * top of existing ones, so the button callers clear the map first.
	 */
	public void VerificaTaxistaLivre() {

		Thread VerificaTaxistaLivre = new Thread() {

			public void run() {
				try {



					ArrayList<NameValuePair> param = new ArrayList<>();
					param.add(new BasicNameValuePair("dt_system",
							UtilBean.DateSystem()));



					String sURL = "http://www.servidor.example/baixadataxi/verificalatlongtaxistalivre1802016";
					String resp1 = jtphttpclient.EnviaHttpClient(sURL, param);


					XStream xstream = criaXStreamTaxistaLivre();
					@SuppressWarnings("unchecked")
					List<TabLatitLongTaxistaLivreObj> l = (List<TabLatitLongTaxistaLivreObj>) xstream
							.fromXML(resp1);


					for (TabLatitLongTaxistaLivreObj tl : l) {



						final LatLng latLng2 = new LatLng(tl.getTx_latitude(), tl.getTx_longitude());
						customAddMarkerGoogle(latLng2, tl.getTx_empresa(), "", tl.getCk_premium());


					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		VerificaTaxistaLivre.start();

	}

	/**
	 * Blocking platform reverse geocode that asks for at most one result, so the loop runs zero or
	 * one time. It returns true only if that result was read without an exception; an empty list
	 * or any exception returns false, and getLocation then uses its fallback.
	 */
	public boolean LocationGeocoderEndereco() {

		boolean ck_ok = false;

		try {

			Geocoder geocoder2;
			List<Address> addresses2;
			geocoder2 = new Geocoder(MapaLocalizacaoUsuarioActivity.this);
			addresses2 = geocoder2
					.getFromLocation(Latitude, Longitude, 1);


			for (Address address2 : addresses2) {

				// getThoroughfare can return null, and this value is not passed through isnull.
				tx_endereco = address2.getThoroughfare();

				// Keeps only the text before the first hyphen, e.g. a feature name of "120-130"
				// gives "120".
				tx_numero = UtilBean.isnull(address2.getFeatureName().split(
						"-")[0], "");

				tx_bairro = UtilBean.isnull(address2.getSubLocality(), "");

				tx_cidade = UtilBean.isnull(address2.getAddressLine(1).split(
						"-")[0], "");


				ck_ok = true;

			}

		} catch (Exception ex) {

			ck_ok = false;

		}

		return ck_ok;

	}

	/**
	 * Runs both lookups off the UI thread and always reports through a what=1 message to
	 * mhandlerDados. Exceptions are only printed, which leaves the fields and the address text as
	 * they were.
	 */
	public void getLocation() {

		Thread ThreadGetLocation = new Thread() {

			public void run() {

				try {

					if (LocationGeocoderEndereco()) {

						Message msg = new Message();
						msg.what = 1;
						Bundle b = new Bundle();
						b.putString("tx_endereco", tx_endereco);
						b.putString("tx_numero", tx_numero);
						b.putString("tx_bairro", tx_bairro);
						b.putString("tx_cidade", tx_cidade);
						msg.setData(b);

						mhandlerDados.sendMessage(msg);

					} else {


						final JTPLocationBean l = new JTPLocationBean();

						// Coordinates go in as strings, e.g. -23.96 becomes "-23.96" through
						// String.valueOf.
						l.AchaEnderecoPorLatitudeLongitudeGoogle(String.valueOf(Latitude), String.valueOf(Longitude));
  
						Message msg = new Message();
						msg.what = 1;
						Bundle b = new Bundle();
						b.putString("tx_endereco", l.getEndereco());
						b.putString("tx_numero", UtilBean.isnull(l.getNumero(), ""));
						b.putString("tx_bairro", UtilBean.isnull(l.getBairro(), ""));
						b.putString("tx_cidade", UtilBean.isnull(l.getCidade(), ""));
						msg.setData(b);

						mhandlerDados.sendMessage(msg);

						// These fields are also written here so the Chamar Taxi button forwards
						// the fallback's number and city.
						tx_endereco = l.getEndereco();
						tx_numero = UtilBean.isnull(l.getNumero(), "");
						tx_bairro = UtilBean.isnull(l.getBairro(), "");
						tx_cidade = UtilBean.isnull(l.getCidade(), "");

					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		};
		ThreadGetLocation.start();

	}

	@Override
	protected void onStart() {


		super.onStart();
	}

	@Override
	protected void onResume() {

		// The first start of updates comes from onConnected; this call restarts them after onStop
		// removed them while the client stayed connected.
		super.onResume();

		System.out.println("Resume Location");

		if (mGoogleApiClient != null) {
			if (mGoogleApiClient.isConnected()) {
				startLocationUpdate();
			}
		}

	}

	protected void onPause() {

		super.onPause();


	}

	public void finish() {

		super.finish();

	}

	/**
	 * Only location updates stop here; the client itself is disconnected in onDestroy.
	 */
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient != null) {
			stopLocation();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}

	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_mapa_localizacao_usuario,
				menu);
		return true;
	}

	/**
	 * Every item returns true, including ones not matched below.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_sair) {

			Intent LoginMain = new Intent(
					MapaLocalizacaoUsuarioActivity.this, LoginActivity.class);

			// Opens login with cd_fechar=1; with CLEAR_TOP, an existing login screen in the task
			// drops the activities above it.
			LoginMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Bundle setDados = new Bundle();
			setDados.putInt("cd_fechar", 1);
			LoginMain.putExtras(setDados);

			startActivity(LoginMain);
		}

		if (id == R.id.menu_gerenciador_favoritos) {

			Intent Favoritos = new Intent(
					MapaLocalizacaoUsuarioActivity.this,
					ListaFavoritosActivity.class);

			Bundle parametros = new Bundle();
			parametros.putInt("cd_usuario", cd_usuario);
			Favoritos.putExtras(parametros);

			startActivity(Favoritos);
		}

		return true;
	}

	/**
	 * Plain accessors for the address parts written by the geocoding code.
	 */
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

	/**
	 * Built at the end of onCreate by callConnection; the null checks in the lifecycle methods
	 * cover any call before that.
	 */
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;

	private synchronized void callConnection() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addOnConnectionFailedListener(this)
				.addConnectionCallbacks(this).addApi(LocationServices.API)
				.build();
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
	              && ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
	    return;
	  }
		
		Location l = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);

		if (l != null) {

			Log.i("LOG", "Latitude: " + l.getLatitude());
			Log.i("LOG", "Longitude: " + l.getLongitude());
		}

		startLocationUpdate();

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	private void initLocationRequest() {
		mLocationRequest = new LocationRequest();
		// The interval is in milliseconds: 5 * 1000 = 5000, so an update is requested about every
		// five seconds.
		mLocationRequest.setInterval(5 * 1000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	}

	/**
	 * Builds a fresh request each time and subscribes only if at least one location permission is
	 * held. Updates arrive on the calling thread's looper, here the main thread.
	 */
	private void startLocationUpdate() {
		initLocationRequest();
		
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mGoogleApiClient, mLocationRequest, this);
		}

	}

	private void stopLocation() {
		if (mGoogleApiClient != null) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);

		}
	}

	/**
	 * Can be called from any thread because the work is posted to the UI thread. A ck_premium of 1
	 * picks the premium icon and any other value picks the regular taxi icon.
	 */
	public void customAddMarkerGoogle(final LatLng latLng, final String title,
			final String snippet, final Integer ck_premium) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MarkerOptions options = new MarkerOptions();
				options.position(latLng).title(title).snippet(snippet).draggable(true);

				if (ck_premium == 1) {

					options.icon(BitmapDescriptorFactory.fromResource(R.drawable.bxpremium));

				} else {

					options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icone_taxi));

				}

				marker = map.addMarker(options);
			}
		});
	}
	
	/**
	 * Touches map directly without posting, so it relies on both callers, LimpaMarker's runnable
	 * and onLocationChanged, already being on the UI thread.
	 */
	public void customAddMarkerGoogleCliente(final LatLng latLng, final String title,
			final String snippet) {
				MarkerOptions options = new MarkerOptions();
				options.position(latLng).title(title).snippet(snippet).draggable(true);

				options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher));

				markerCliente = map.addMarker(options);
	}

	@Override
	public void onLocationChanged(Location location) {

		// Only the first location fix once the map is ready centers the map and places the client marker
		if (tot == 0 && map != null) {

			// Later fixes change nothing because tot stays at 1; fixes that arrive before the map
			// is ready are skipped without being counted.
			Latitude = location.getLatitude();
			Longitude = location.getLongitude();

			// The address lookup starts before the camera moves and runs alongside the rest of
			// this block.
			getLocation();

			tot++;


			final LatLng latLng = new LatLng(Latitude, Longitude);

			// Zoom 16 gives a street-level view; bearing 0 keeps north up and tilt 0 keeps the
			// view flat.
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(latLng).zoom(16).bearing(0)
					.tilt(0).build();

			CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
			map.moveCamera(update);
			
			if(markerCliente != null)
				markerCliente.remove();
			
			customAddMarkerGoogleCliente(latLng, "Cliente", "");
			
			

			// Registered once, since this block runs only for the first fix. The listener is
			// map-wide, so ending a drag of any draggable marker, taxi markers included, moves
			// Latitude/Longitude to that marker.
			map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

				// This field shadows the outer latLng and holds the last dropped position.
				LatLng latLng = null;

				@Override
				public void onMarkerDragStart(Marker marker) {

				}

				@Override
				public void onMarkerDrag(Marker marker) {

				}

				@Override
				public void onMarkerDragEnd(Marker marker) {
					latLng = marker.getPosition();

					Latitude = latLng.latitude;
					Longitude = latLng.longitude;


					// Endereco da nova posicao (Geocoder ou Google) fora da thread principal
					getLocation();

				}
			});

		}

	}


}
