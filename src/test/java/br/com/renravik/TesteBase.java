package br.com.renravik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import br.com.renravik.util.jtphttpclient;

import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

// Starts the stand-in server (stubs/servidor) on a free port and points the JVM's proxy at it, as the app reaches its servers;
// the user has granted the permissions the app asks for, and the device plays its sounds (3 s each).
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {

    /**
     * 0 means not started. Being static, the server starts once and later tests reuse its port.
     */
    static int porta;
    /**
     * Yields "13987651000", then "13987651001", and so on.
     */
    static int telefones = 1000;

    @Before
    public void iniciaServidor() throws Exception {
        if (porta == 0) {
            // Port 0 asks for any free port, and the chosen one is kept.
            porta = servidor.Servidor.inicia(0);
        }
        // Requests go to this proxy, so the host name in servidor() is never contacted itself.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(porta));
        // Granted before each test, so the location and phone-state paths run without prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Every sound reports 3000 ms, so its completion fires after that much media time.
        ShadowMediaPlayer.setMediaInfoProvider(som -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    // Idles the main looper until the condition holds (threads of the app are real), for at most 30 s
    static void ate(Callable<Boolean> condicao) throws Exception {
        // Uses the wall clock because the app's threads run in real time. The main looper is
        // drained every 20 ms.
        for (long fim = System.currentTimeMillis() + 30000; System.currentTimeMillis() < fim; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // A null result counts as false.
            if (Boolean.TRUE.equals(condicao.call())) {
                return;
            }
        }
        fail("condição não atendida em 30 s");
    }

    // The alert (not a progress dialog) showing a message that contains the text, waited for
    static AlertDialog alerta(String texto) throws Exception {
        // A one-element array, because a lambda cannot assign a local.
        AlertDialog[] achado = new AlertDialog[1];
        ate(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only showing dialogs match, and text only needs to be contained. String.valueOf
                // turns a null message into "null" instead of throwing. When several match, the
                // last one wins.
                if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(texto)) {
                    achado[0] = (AlertDialog) d;
                }
            }
            return achado[0] != null;
        });
        return achado[0];
    }

    static void clica(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Drains the work the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clica(Dialog dialog, int botao) {
        ((AlertDialog) dialog).getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clica(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The activity the given one started, built from the recorded intent
    static <T extends Activity> T proxima(Activity activity, Class<T> classe) throws Exception {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity consumes the intent, so a second call sees the next started
        // activity.
        ate(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The started intent must be explicit. Without a component, this throws.
        if (!intent[0].getComponent().getClassName().equals(classe.getName())) {
            fail("iniciou " + intent[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(classe, intent[0]).setup().get();
    }

    // A request to the stand-in server (the central, or the other side: /stub/taxista, /stub/paypal)
    static String servidor(String caminho, String... pares) throws Exception {
        ArrayList<NameValuePair> param = new ArrayList<>();
        // Arguments come as name, value pairs. An odd count throws on the last name.
        for (int i = 0; i < pares.length; i += 2) {
            param.add(new BasicNameValuePair(pares[i], pares[i + 1]));
        }
        return jtphttpclient.EnviaHttpClient("http://www.servidor.example" + caminho, param);
    }

    // The view of the dialog fragment shown under the tag, once it is up
    static View dialogo(Activity tela, String tag) throws Exception {
        // A non-null view means the dialog's layout exists, not only that the fragment was added.
        ate(() -> tela.getFragmentManager().findFragmentByTag(tag) != null && tela.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return tela.getFragmentManager().findFragmentByTag(tag).getView();
    }

    static Object campo(Object objeto, String nome) throws Exception {
        // getDeclaredField searches only the object's own class. An inherited field throws
        // NoSuchFieldException.
        Field f = objeto.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(objeto);
    }

    // The markers on an activity's map (the stand-in map keeps them)
    @SuppressWarnings("unchecked")
    static List<Marker> marcadores(Activity tela) throws Exception {
        // A snapshot, so later changes to the map's list do not alter a list already returned.
        return new ArrayList<>((List<Marker>) campo(campo(tela, "map"), "markers"));
    }

    // A ride asked of the central (the nearest free taxi takes it): its cd_corrida
    static String corrida(String ck_premium, String lat, String lng) throws Exception {
        // (?s) lets .* cross lines. With no cd_codigo tag, the whole reply comes back unchanged.
        return servidor("/baixadataxi/chamartaxista07062016", "ck_premium", ck_premium, "tx_latitude", lat, "tx_longitude", lng)
                .replaceAll("(?s).*<cd_codigo>(\\d+)</cd_codigo>.*", "$1");
    }

    // The ride's status on the central
    static String status(String cd_corrida) throws Exception {
        // Same rule: with no cd_status tag, the whole reply is returned.
        return servidor("/baixadataxi/verificaposicaostatuscorrida", "cd_corrida", cd_corrida)
                .replaceAll("(?s).*<cd_status>(\\d+)</cd_status>.*", "$1");
    }

    static String novoTelefone() {
        return "1398765" + (telefones++);
    }

    // Registers a passenger on the server; returns the new cd_usuario
    static int cadastra(String fone, String senha) throws Exception {
        String resp = servidor("/baixadataxi/cadastrousuario26012016", "tx_nome", "Ana", "tx_sobrenome", "Souza",
                "tx_email", "ana@exemplo.com.br", "tx_fone", fone, "tx_senha", senha, "tx_cpf", "52998224725", "dt_nascimento", "01011990");
        Matcher m = Pattern.compile("<cd_usuario>(\\d+)</cd_usuario>").matcher(resp);
        // The result of find() is not checked. With no match, group(1) throws
        // IllegalStateException and the test fails at registration.
        m.find();
        return Integer.parseInt(m.group(1));
    }
}
