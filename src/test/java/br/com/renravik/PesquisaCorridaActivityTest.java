/*
 * Creates a ride, sets its cd_status to 7 and stores its code in PrefCorrida. The rating screen
 * must refuse to send while the price rating is missing. With all three ratings set it must show
 * the ride's reply and finish.
 */
package br.com.renravik;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PesquisaCorridaActivityTest extends TesteBase {

    @Test
    public void pesquisaExigeAsNotasEEnviaACorrida() throws Exception {
        String cd_corrida = corrida("0", "-23.9702", "-46.3143");
        servidor("/stub/taxista", "cd_corrida", cd_corrida, "cd_status", "7");
        // commit stores the ride code and driver synchronously, before the screen is built and
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("PrefCorrida", 0).edit()
                .putInt("cd_corrida", Integer.parseInt(cd_corrida)).putString("tx_taxista", "Marcos").commit();
        PesquisaCorridaActivity pesquisa = Robolectric.buildActivity(PesquisaCorridaActivity.class).setup().get();

        ((RatingBar) pesquisa.findViewById(R.id.ratingPesquisaVlAtendimento)).setRating(5);
        ((RatingBar) pesquisa.findViewById(R.id.ratingPesquisaVlLimpezaInterna)).setRating(4);
        clica(pesquisa, R.id.btPesquisaEnviar);
        // Only two of the three required ratings are set, so the warning shows and the screen
        // stays open.
        clica(alerta("Atendimento, Limpeza Interna e Preço são obrigatórios!"), AlertDialog.BUTTON_NEUTRAL);
        assertFalse(pesquisa.isFinishing());

        ((RatingBar) pesquisa.findViewById(R.id.ratingPesquisaVlPreco)).setRating(3);
        clica(pesquisa, R.id.btPesquisaEnviar);
        // The reply alert reads "corrida " plus the ride code; pressing its neutral button must
        // close the screen.
        clica(alerta("corrida " + cd_corrida), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(pesquisa.isFinishing());
    }
}
