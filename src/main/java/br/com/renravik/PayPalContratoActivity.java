/*
 * Opens a PayPal express-checkout page in a WebView, using a token that the server returns for the
 * cd_usuario and tx_login saved in "LoginPref" by LoginActivity. The token request runs
 * synchronously inside onCreate, on the main thread, before the page is loaded. A progress bar is
 * shown while each page loads. The WebView becomes visible when a page finishes and is hidden
 * again on a load error. Back is ignored and the screen stays on, so the Sair button is the only
 * way out.
 */
package br.com.renravik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import br.com.renravik.util.UtilBean;
import br.com.renravik.util.Validator;
import br.com.renravik.util.jtphttpclient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayPalContratoActivity extends Activity {

    private static final String PREF_NAME = "LoginPref";
    ProgressDialog progressDialog;
    ArrayList<NameValuePair> param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_contrato);

        // Keeps the display awake while the checkout page is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Button btSair = (Button) findViewById(R.id.btPaypalContratoSair);
        btSair.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }
        );

        ChamarWebViewPayPal();
    }

    // Botao voltar desativado nesta tela
    @Override
    public void onBackPressed()
    {
        // Swallows the back press, so the Sair button is the only way to leave this screen.
        return;
    }

    /**
     * Returns the server's raw response body as the token, or an empty string when any step
     * throws.
     */
    public String GeraTokenPayPal() {

        String Token = "";
        try {

            SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            // Defaults to 0 when no login has been saved yet.
            Integer cd_usuario = sp.getInt("cd_usuario", 0);
            String tx_login = sp.getString("tx_login", "");

            param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("cd_usuario", String.valueOf(cd_usuario)));
            param.add(new BasicNameValuePair("tx_login", tx_login));
            param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

            Token = jtphttpclient.EnviaHttpClient("http://www.servidor-app.example/baixadataxi/paypalwebview", param);

        } catch (Exception e) {
        }
        return Token;
    }

    public void ChamarWebViewPayPal(){

        // Runs on the calling thread; from onCreate, that is the main thread, so the screen waits
        // for the server.
        String tx_token_paypal = GeraTokenPayPal();

        // A blank or null token skips all WebView setup, leaving the WebView in its layout state.
        if (!Validator.isBlankOrNull(tx_token_paypal)){
            try {

                final WebView telaBrowser = (WebView) findViewById(R.id.webViewPayPalContrato);
                telaBrowser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                telaBrowser.getSettings().setJavaScriptEnabled(true);
                telaBrowser.getSettings().setSaveFormData(false);
                telaBrowser.getSettings().setAllowFileAccess(true);
                telaBrowser.loadUrl("https://www.paypal.com/cgi-bin/webscr?cmd=_express-checkout&useraction=commit&token="+tx_token_paypal);

                telaBrowser.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBarPayPalContrato);
                        bar.setVisibility(View.VISIBLE);
                    }
                    public void onPageFinished(WebView view, String url) {
                        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBarPayPalContrato);
                        bar.setVisibility(View.INVISIBLE);
                        // The WebView is revealed only after a page has finished loading, so the
                        // user does not see partly drawn pages.
                        telaBrowser.setVisibility(View.VISIBLE);
                    }

                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Hides the WebView on a load error; the error code is only logged.
                        telaBrowser.setVisibility(View.INVISIBLE);
                        Log.i("ErroWebView", "ErroWebView " + errorCode);
                    }

                });

            } catch (Exception e) {
                Log.i("ErroWebView", "ErroWebCatch ");
            }
        }
    }

    private Handler mhandlerErro = new Handler(){
        public void handleMessage (Message msg){
            switch(msg.what){
                case 1:{
                    AlertDialog.Builder Alert = new AlertDialog.Builder (PayPalContratoActivity.this);
                    Alert.setTitle (msg.getData().getString("tx_titulo"));
                    Alert.setMessage (msg.getData().getString ("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                }
                break;
            }
        }
    };


}
