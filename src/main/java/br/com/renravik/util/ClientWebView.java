package br.com.renravik.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// Mantem as paginas dos anuncios dentro do proprio WebView
public class ClientWebView extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
