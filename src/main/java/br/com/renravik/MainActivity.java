/*
 * Sets up a WebView on the main thread, then a background thread asks the server for a list of
 * addresses, parses the XML reply with XStream into TabRespostaObj entries, and loads each address
 * into the WebView in turn. Each load is handed to the main thread with runOnUiThread, and the
 * worker waits 8 seconds between entries, so the last page stays on screen.
 */
package br.com.renravik;

import android.app.Activity;
import android.app.Service;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import br.com.renravik.obj.TabRespostaObj;
import br.com.renravik.util.ClientWebView;
import br.com.renravik.util.UtilBean;
import br.com.renravik.util.jtphttpclient;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ChamarAnuncio();
	}
	
	
	public void ChamarAnuncio() {

		// O WebView so pode ser usado na thread principal
		final WebView telaBrowser = (WebView) findViewById(R.id.webView1);
		telaBrowser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		telaBrowser.setWebViewClient(new ClientWebView());
		telaBrowser.getSettings().setJavaScriptEnabled(true);
		telaBrowser.getSettings().setSavePassword(false); 
		telaBrowser.getSettings().setSaveFormData(false);
		telaBrowser.getSettings().setPluginState( WebSettings.PluginState.ON);
		telaBrowser.getSettings().setAllowFileAccess(true);

		new Thread() {

			public void run() {
				try {
					// Only writes the default display's description to the verbose log.
					String teste = ((android.view.WindowManager) getSystemService(Service.WINDOW_SERVICE)).getDefaultDisplay().toString();
					Log.v("TESTE",teste);

					ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));					
					String resp = jtphttpclient.EnviaHttpClient("http://www.servidor-app.example/baixadataxi/anuncios", param);					
					XStream xstream = UtilBean.criaXStream(TabRespostaObj.class);
					xstream.alias("dados", TabRespostaObj.class);

					@SuppressWarnings("unchecked")
					List<TabRespostaObj> l = (List<TabRespostaObj>) xstream.fromXML(resp);
					for (final TabRespostaObj tl : l) {
						runOnUiThread(new Runnable() {
							public void run() {
								// The loop variable is final so this Runnable can read it after
								// the worker has moved on.
								telaBrowser.loadUrl(tl.getTx_resposta());
							}
						});
						// Sleeps on the worker thread, never on the main thread; for example,
						// three entries take about 24 seconds before the thread ends.
						sleep(8000);
					}
					
				} catch (Exception ex) {
					// Any exception, including a parse failure or an interrupted sleep, ends the
					// rotation at the current page.
					System.out.println("Erro Try Espera Taxis :"+ex.getMessage());
				}

			}

		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
