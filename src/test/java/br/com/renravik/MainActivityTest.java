/*
 * Reads the ad list from the server, turns every XML tag into a space, splits the rest on
 * whitespace into URLs, and waits for the web view to load each one in list order.
 */
package br.com.renravik;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends TesteBase {

    @Test
    public void cadaAnuncioDoServidorEAbertoPorVez() throws Exception {
        String[] anuncios = servidor("/baixadataxi/anuncios").replaceAll("<[^>]*>", " ").trim().split("\\s+");
        WebView tela = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.webView1);
        for (String anuncio : anuncios) {
            ate(() -> anuncio.equals(shadowOf(tela).getLastLoadedUrl()));
        }
    }
}
