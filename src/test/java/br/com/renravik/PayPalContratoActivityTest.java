/*
 * Checks that the PayPal contract screen loads the express checkout page with an EC- token for a
 * registered user, and loads nothing for user 0 with an empty login.
 */
package br.com.renravik;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PayPalContratoActivityTest extends TesteBase {

    /**
     * The activity is built with no intent extras, so user and login are given only through
     * LoginPref.
     */
    private WebView abreContrato(int cd_usuario, String tx_login) {
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPref", 0).edit()
                .putInt("cd_usuario", cd_usuario).putString("tx_login", tx_login).commit();
        return Robolectric.buildActivity(PayPalContratoActivity.class).setup().get().findViewById(R.id.webViewPayPalContrato);
    }

    @Test
    public void tokenDoServidorAbreOCheckoutDoPayPal() throws Exception {
        String fone = novoTelefone();
        WebView pagina = abreContrato(cadastra(fone, "s1"), fone);
        String url = shadowOf(pagina).getLastLoadedUrl();
        // The token must be EC- followed by word characters, such as token=EC-ABC123.
        assertTrue(url, url.matches("https://www\\.paypal\\.com/cgi-bin/webscr\\?cmd=_express-checkout&useraction=commit&token=EC-\\w+"));
    }

    @Test
    public void semTokenNadaECarregado() {
        assertNull(shadowOf(abreContrato(0, "")).getLastLoadedUrl());
    }
}
