/*
 * A Robolectric test of the destination calculator. It checks that an empty address gives an
 * alert, that a picked suggestion gives the expected distance, time and the two fares, and that
 * Sair finishes the screen.
 */
package br.com.renravik;

import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CalcularDestinoActivityTest extends TesteBase {

    @Test
    public void calculaDoLugarDoUsuarioAteODestino() throws Exception {
        // The user's position is set in MapaLocalizacaoUsuarioActivity's static fields before the
        // screen is built.
        MapaLocalizacaoUsuarioActivity.Latitude = -23.9671;
        MapaLocalizacaoUsuarioActivity.Longitude = -46.3352;
        CalcularDestinoActivity tela = Robolectric.buildActivity(CalcularDestinoActivity.class).setup().get();
        AutoCompleteTextView endereco = tela.findViewById(R.id.EditTextCalcularDestinoEndereco);

        clica(tela, R.id.btCalcularDestinoCalcular);
        alerta("Verifique se o endereço está digitado corretamente!");

        endereco.setText("conselheiro");
        // Typing must yield exactly one suggestion, whose text then replaces the typed word before
        // calculating.
        ate(() -> endereco.getAdapter().getCount() == 1);
        endereco.setText((String) endereco.getAdapter().getItem(0));
        clica(tela, R.id.btCalcularDestinoCalcular);
        alerta("Distância/Tempo : 3,6 km / 8 min\nB1: R$ 15,08 - B2: R$ 17,24");

        clica(tela, R.id.btCalcularDestinoSair);
        assertTrue(tela.isFinishing());
    }
}
