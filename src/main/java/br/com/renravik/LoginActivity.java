/*
 * Shows the login screen, fills it with the login and password saved in the "LoginPref"
 * preferences, and logs in automatically when a login is saved and the intent's cd_fechar extra is
 * below 1. Login sends the credentials and device data to the server on a background thread and
 * parses the XML reply with XStream into TabUsuarioObj entries. A valid entry stores the user's
 * data and opens MapaLocalizacaoUsuarioActivity; a failure posts a message to mhandlerErro, which
 * shows the alert on the main thread. The progressDialog and param fields are shared between Login
 * and its worker thread.
 */
package br.com.renravik;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.renravik.obj.TabUsuarioObj;
import br.com.renravik.util.Constantes;
import br.com.renravik.util.UtilBean;
import br.com.renravik.util.jtphttpclient;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
public class LoginActivity extends AppCompatActivity {
	
    /**
     * Preference file also read by PayPalContratoActivity, which takes cd_usuario and tx_login
     * from it.
     */
    private static final String PREF_NAME = "LoginPref";
	
    /**
     * Shown by Login on the main thread and dismissed from its worker thread on every path that
     * ends the request.
     */
    ProgressDialog progressDialog;
	/**
	 * Rebuilt on each Login call and read by the worker thread started right after it.
	 */
	ArrayList<NameValuePair> param;

    private Context context;

    //requestCode para o Google Play services
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    private Integer fechar;
    Button btLogin;
    TextView textEsqueceuSenha;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context=this;

        //Se não tem permissão para acessar os Recursos do Telefone, então Solicita autorização do Usuario
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // This permission is what lets RetornaNumeroTelefone read the line number; until it is
            // granted, that method returns an empty string.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 2);
        }

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		      // permitAll removes StrictMode's checks on the calling (main) thread, so network
		      // calls made on it do not raise NetworkOnMainThreadException; the condition holds
		      // from API 10 on.
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		    }

		// finish() only schedules the close, so the rest of onCreate still runs; the auto-login
		// below is skipped because it requires getFechar() to be below 1.
		if (getFechar().intValue()==1){
			finish();
		}
        
        btLogin = (Button) findViewById(R.id.btLogin);
        btLogin.setTextColor(Color.WHITE);
        btLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View lg) {
				try {
                        // Login runs only when Google Play services is usable; exceptions thrown
                        // before its worker thread starts are shown here as a connection alert.
                        if (checkPlayServices()){
                            Login();
                        }
				} catch (Exception ex) {
					AlertDialog.Builder Alert = new AlertDialog.Builder(
							LoginActivity.this);
					Alert.setTitle("Conexão");
					Alert.setMessage("Erro de Conexão :" + ex.getMessage());
					Alert.setNeutralButton("OK", null);
					Alert.show();
				}

			}
		});

		Button btCadastro = (Button) findViewById(R.id.btCadastro);
		btCadastro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View lg) {
				Intent CadastroUsuario = new Intent(LoginActivity.this,
						CadastroActivity.class);
				startActivity(CadastroUsuario);
			}
		});

        EditText editTextLogin = (EditText) findViewById(R.id.editTextLoginFone);
        EditText editTextSenha = (EditText) findViewById(R.id.editTextLoginSenha);
        SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Restores the values that Login staged in the editor; they reach the file only after a
        // successful login commits it.
        editTextLogin.setText(sp.getString("tx_login", ""));
        editTextSenha.setText(sp.getString("tx_senha", ""));
        // Auto-login runs when the activity is opened without cd_fechar (read as 0) and a login
        // was saved; any exception it throws is ignored, so the screen simply stays open.
        if (getFechar().intValue()<1 && editTextLogin.getText().length() > 0 ){
            try {
                Login();
            } catch (Exception et) {

            }
        }
		
        textEsqueceuSenha = (TextView) findViewById(R.id.textEsqueceuSenha);
        textEsqueceuSenha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View lg) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				DialogFragment newFragment = new EsqueceuSenhaFragment();
				newFragment.show(ft, "dialogEsqueceuSenha");
			}
		});
	}

    /**
     * Looks up the dialog by the tag used in onCreate and dismisses it; nothing happens when no
     * such dialog is showing.
     */
    public void turnOffEsqueceuSenhaDialogFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        EsqueceuSenhaFragment cdf = (EsqueceuSenhaFragment) getSupportFragmentManager().findFragmentByTag("dialogEsqueceuSenha");
        if (cdf != null) {
            cdf.dismiss();
            ft.remove(cdf);
        }
    }

	/**
	 * Bundle.getInt returns 0 for a missing key, so the result is 0 unless the caller put a
	 * cd_fechar value in the intent's extras.
	 */
	public Integer getFechar() {
	Intent paramsRecebidos = getIntent();
	Integer cd_fechar = 0;
	if (paramsRecebidos != null) {
		Bundle dadosRecebidos = paramsRecebidos.getExtras();
		if (dadosRecebidos != null) {
		cd_fechar = dadosRecebidos.getInt("cd_fechar");
		}
	}
	 return cd_fechar;		 
	}

    //metodo para checar se o Google Play services esta instalado
    private boolean checkPlayServices() {
        // Returns true only on SUCCESS; a recoverable problem shows Google's fix dialog with
        // request code 1000, and any other problem shows a toast and closes the screen.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Este celular não suporta essa atualização.", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        }
        return true;
    }

	/**
	 * When neither fine nor coarse location is granted, this asks for fine location and returns
	 * without logging in, so the user has to press login again after granting it.
	 */
	public void Login() throws Exception  {

        //Se não tem permissão de localização, então Solicita autorização do Usuario
        if (ActivityCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {

            progressDialog = ProgressDialog.show(LoginActivity.this,
                    "Processando...", "Fazendo seu Login! Por favor, aguarde!",
                    false, true);
            // Made non-cancelable so the user cannot leave the dialog while the request is
            // running.
            progressDialog.setCancelable(false);

            EditText editTextLogin = (EditText) findViewById(R.id.editTextLoginFone);
            EditText editTextSenha = (EditText) findViewById(R.id.editTextLoginSenha);
            String tx_login = editTextLogin.getText().toString();
            String tx_senha = editTextSenha.getText().toString();

            SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            // The login and password are only staged here; they are written when commit runs on
            // the success path, so a rejected or failed login does not change the saved values.
            final SharedPreferences.Editor editor = sp.edit();// Criando
            // Editor
            editor.putString("tx_login", tx_login);
            editor.putString("tx_senha", tx_senha);

            param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("tx_telefone", tx_login));
            param.add(new BasicNameValuePair("tx_senha", tx_senha));
            // Can be empty, or null when the device reports no line number.
            param.add(new BasicNameValuePair("tx_telefone_mobile", RetornaNumeroTelefone()));
            param.add(new BasicNameValuePair("cd_tipo_so", "1"));
            param.add(new BasicNameValuePair("cd_versao", Constantes.VERSAO_SISTEMA));
            param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

            // The network call and parsing run off the main thread; everything that touches the UI
            // goes through mhandlerErro, except the progress dialog dismissals and startActivity.
            new Thread() {
                public void run() {
                    try {
                        String resp = jtphttpclient.EnviaHttpClient("http://www.servidor-app.example/baixadataxi/loginusuario26012016", param);
                        XStream xstream = UtilBean.criaXStream(TabUsuarioObj.class);
                        xstream.alias("dados", TabUsuarioObj.class);

                        @SuppressWarnings("unchecked")
                        List<TabUsuarioObj> l = (List<TabUsuarioObj>) xstream.fromXML(resp);
                        for (TabUsuarioObj tl : l) {

                            // A cd_usuario of 0 in the reply means the login or password was
                            // rejected.
                            if (tl.getCd_usuario() == 0) {
                                progressDialog.dismiss();
                                Message msg = new Message();
                                msg.what = 1;
                                Bundle b = new Bundle();
                                b.putString("tx_titulo", "Login");
                                b.putString("tx_mensagem", "Usuario/Senha Invalido!");
                                msg.setData(b);
                                mhandlerErro.sendMessage(msg);
                            } else {

                                // Saves the user's fields together with the staged login and
                                // password; commit writes them synchronously before the next
                                // screen opens.
                                editor.putInt("cd_usuario", tl.getCd_usuario());
                                editor.putString("tx_usuario", tl.getTx_usuario());
                                editor.putInt("cd_tipo_resp_paypal", tl.getCd_tipo_resp_paypal());
                                editor.putString("tx_cpf", tl.getTx_cpf());
                                editor.commit();

                                progressDialog.dismiss();
                                Intent MapaLocalizacaoUsuario = new Intent(LoginActivity.this, MapaLocalizacaoUsuarioActivity.class);
                                Bundle parametros = new Bundle();
                                // The map screen receives the user id and name through the intent
                                // extras as well as the preferences.
                                parametros.putInt("cd_usuario", tl.getCd_usuario());
                                parametros.putString("tx_usuario", tl.getTx_usuario());
                                MapaLocalizacaoUsuario.putExtras(parametros);
                                startActivity(MapaLocalizacaoUsuario);
                            }
                        }

                    } catch (Exception e) {
                        // Any failure, whether network, XML parsing or the list cast, is reported
                        // as the same connection error.
                        progressDialog.dismiss();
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
	}
	
	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there; only what == 1 shows an alert, taking its title and text from the
	 * bundle, and other codes are ignored.
	 */
	private Handler mhandlerErro = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					AlertDialog.Builder Alert = new AlertDialog.Builder(LoginActivity.this);
					Alert.setTitle(msg.getData().getString("tx_titulo"));
					Alert.setMessage(msg.getData().getString("tx_mensagem"));
					Alert.setNeutralButton("OK", null);
					Alert.show();
				}
				break;
			}
		}
	};

	
	/**
	 * Returns an empty string when the telephony service is missing or the call throws, for
	 * example a SecurityException when READ_PHONE_STATE has not been granted; getLine1Number
	 * itself may return null.
	 */
	public String RetornaNumeroTelefone() {
	String numero = "";
	try {
	TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
	if (telephonyManager != null) {
      numero = telephonyManager.getLine1Number();
	}
	} catch (Exception e) {
	}
	return numero;
	}

}
