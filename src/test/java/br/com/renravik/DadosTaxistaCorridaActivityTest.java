/*
 * Robolectric tests of the screen where the client decides about a taxi found for a ride. Each
 * test creates a ride through corrida, opens the screen with the driver's data in the intent, then
 * checks which ride status reaches the server: 9 for waiting, 2 for not waiting, and 6 when time
 * runs out. After each test, the ride is posted to /baixadataxi/cancelamentocorrida with status 2.
 */
package br.com.renravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class DadosTaxistaCorridaActivityTest extends TesteBase {

    private String cd_corrida;

    private DadosTaxistaCorridaActivity abreDados() throws Exception {
        // The ride code is kept in a field so the @After method and status() can refer to it.
        cd_corrida = corrida("0", "-23.9452", "-46.3268");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DadosTaxistaCorridaActivity.class)
                .putExtra("cd_usuario", 10).putExtra("tx_usuario", "Ana Souza").putExtra("tx_nome", "João")
                .putExtra("tx_modelo", "Spin").putExtra("cd_corrida", Integer.parseInt(cd_corrida)).putExtra("cd_unidade", 34)
                .putExtra("tx_distancia_tempo", "0,5 km / 1 min");
        return Robolectric.buildActivity(DadosTaxistaCorridaActivity.class, intent).setup().get();
    }

    @After
    public void liberaOTaxi() throws Exception {
        // Runs after every test, including failed ones.
        servidor("/baixadataxi/cancelamentocorrida", "cd_corrida", cd_corrida, "cd_status", "2");
    }

    @Test
    public void vouEsperarEnviaStatus9EAbreAEspera() throws Exception {
        DadosTaxistaCorridaActivity dados = abreDados();
        Button esperar = dados.findViewById(R.id.btEsperaTaxista);
        // The button's label carries a number in parentheses; the test waits until it reads 19
        // before tapping.
        ate(() -> esperar.getText().toString().equals("VOU ESPERAR O TAXISTA(19)"));
        esperar.performClick();
        clica(alerta("Confirma a espera pelo Taxista?"), AlertDialog.BUTTON_POSITIVE);

        EsperaTaxistaNewActivity espera = proxima(dados, EsperaTaxistaNewActivity.class);
        // The waiting screen shows the driver's name and car from the extras, joined by " - ".
        assertEquals("João - Spin", ((android.widget.TextView) espera.findViewById(R.id.textEsperaTaxistaNewModeloNomeTaxista)).getText().toString());
        assertEquals("0,5 km / 1 min", ((android.widget.TextView) espera.findViewById(R.id.textEsperaTaxistaNewDistancia)).getText().toString());
        assertEquals("9", status(cd_corrida));
    }

    @Test
    public void naoVouEsperarEnviaStatus2TocaEFecha() throws Exception {
        MediaPlayer[] som = new MediaPlayer[1];
        // The listener is set before the screen is built, so it captures the MediaPlayer the
        // screen creates; the test then expects it to be playing while the screen finishes.
        ShadowMediaPlayer.setCreateListener((player, sombra) -> som[0] = player);
        DadosTaxistaCorridaActivity dados = abreDados();
        clica(dados, R.id.btNaoVouEsperarTaxista);
        clica(alerta("Confirma que não vai esperar o Taxista?"), AlertDialog.BUTTON_POSITIVE);

        ate(() -> dados.isFinishing() && som[0] != null && som[0].isPlaying());
        assertEquals("2", status(cd_corrida));
    }

    @Test
    public void tempoEsgotadoFechaSemResposta() throws Exception {
        DadosTaxistaCorridaActivity dados = abreDados();
        java.lang.reflect.Field restante = DadosTaxistaCorridaActivity.class.getDeclaredField("vl_dtCronometro");
        restante.setAccessible(true);
        // The private field vl_dtCronometro is set to 2 through reflection, after which the test
        // expects the timeout alert.
        restante.setLong(dados, 2);

        clica(alerta("Tempo para aceite esgotado!"), AlertDialog.BUTTON_NEUTRAL);
        // After the timeout, the wait button is disabled, the screen finishes, and the server
        // holds status 6.
        assertFalse(dados.findViewById(R.id.btEsperaTaxista).isEnabled());
        assertTrue(dados.isFinishing());
        assertEquals("6", status(cd_corrida));
    }
}
