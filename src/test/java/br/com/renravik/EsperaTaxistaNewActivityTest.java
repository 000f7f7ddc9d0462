/*
 * Robolectric tests of the waiting screen opened once a taxi accepts a ride. A ride is created for
 * the client at fixed coordinates, and the screen is opened with the driver's data. The tests
 * check the map markers, the start and stop of VerificaStatusCorridaService, and how the screen
 * reacts to statuses delivered through its ResultReceiver field rr: 12 leads to a cancellation
 * alert, and 7 leads to a satisfaction-survey notification. They also check that confirming
 * arrival sets status 11 on the server. After each test, the service, if built, is destroyed, and
 * the ride is posted to cancelamentocorrida with status 2.
 */
package br.com.renravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import br.com.renravik.servicos.VerificaStatusCorridaService;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class EsperaTaxistaNewActivityTest extends TesteBase {

    private String cd_corrida;
    private ServiceController<VerificaStatusCorridaService> servico;

    // The waiting screen as the ride request opens it once the taxi is found (client at Praça da Independência)
    private EsperaTaxistaNewActivity abreEspera() throws Exception {
        // The coordinates passed here are the ones the client's marker must show in marcador
        // checks.
        cd_corrida = corrida("0", "-23.9622", "-46.342");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EsperaTaxistaNewActivity.class)
                .putExtra("cd_usuario", 10).putExtra("tx_usuario", "Ana Souza").putExtra("tx_nome_taxista", "Carlos")
                .putExtra("tx_modelo", "Corolla").putExtra("cd_corrida", Integer.parseInt(cd_corrida)).putExtra("cd_unidade", 21)
                .putExtra("tx_distancia_tempo", "0,4 km / 1 min");
        return Robolectric.buildActivity(EsperaTaxistaNewActivity.class, intent).setup().get();
    }

    @After
    public void liberaOTaxi() throws Exception {
        if (servico != null) {
            servico.destroy();
        }
        servidor("/baixadataxi/cancelamentocorrida", "cd_corrida", cd_corrida, "cd_status", "2");
    }

    /**
     * True when some marker has the given drawable and exactly the given position; the icon's
     * resource id is read through campo.
     */
    private static boolean marcador(EsperaTaxistaNewActivity espera, int icone, double lat, double lng) throws Exception {
        for (Marker m : marcadores(espera)) {
            LatLng p = m.getPosition();
            if ((Integer) campo(campo(m, "icon"), "resourceId") == icone && p.latitude == lat && p.longitude == lng) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void servicoTrazAPosicaoEAMensagemDoTaxista() throws Exception {
        EsperaTaxistaNewActivity espera = abreEspera();
        // The client's marker uses ic_launcher at the ride's coordinates, and exactly two markers
        // are expected on the map.
        ate(() -> marcador(espera, R.drawable.ic_launcher, -23.9622, -46.342) && marcadores(espera).size() == 2);

        Intent iniciou = shadowOf(espera).getNextStartedService();
        assertEquals(VerificaStatusCorridaService.class.getName(), iniciou.getComponent().getClassName());
        // The service is built from the intent the screen started, so it gets the same extras,
        // then created and started by hand.
        servico = Robolectric.buildService(VerificaStatusCorridaService.class, iniciou).create().startCommand(0, 1);
        servidor("/stub/taxista", "cd_corrida", cd_corrida, "tx_latitude", "-23.9633", "tx_longitude", "-46.3401",
                "tx_notificacao", "Estou no semáforo, 2 minutos!");

        // After the driver's position and message are posted, the taxistaamarelo marker must show
        // at the new spot.
        ate(() -> marcador(espera, R.drawable.taxistaamarelo, -23.9633, -46.3401));
        alerta("Estou no semáforo, 2 minutos!");
        // The count stays 2, so the driver's new position does not add a third marker.
        assertEquals(2, marcadores(espera).size());
    }

    /**
     * Sends cd_status_corrida to the screen's private ResultReceiver with result code 1, as a
     * status update.
     */
    private static void recebe(EsperaTaxistaNewActivity espera, int cd_status) throws Exception {
        Bundle b = new Bundle();
        b.putInt("cd_status_corrida", cd_status);
        ((ResultReceiver) campo(espera, "rr")).send(1, b);
    }

    @Test
    public void status12AvisaCancelamentoPeloTaxista() throws Exception {
        EsperaTaxistaNewActivity espera = abreEspera();
        // The start of the service is taken from the queue before the test checks which service
        // was stopped.
        shadowOf(espera).getNextStartedService();
        recebe(espera, 12);

        assertEquals(VerificaStatusCorridaService.class.getName(), shadowOf(espera).getNextStoppedService().getComponent().getClassName());
        clica(alerta("Corrida Cancelada pelo Taxista!"), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(espera.isFinishing());
    }

    @Test
    public void status7PedeAPesquisaDeSatisfacao() throws Exception {
        EsperaTaxistaNewActivity espera = abreEspera();
        recebe(espera, 7);

        NotificationManager nm = (NotificationManager) espera.getSystemService(Context.NOTIFICATION_SERVICE);
        ate(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification pesquisa = shadowOf(nm).getAllNotifications().get(0);
        // The notification text is "Corrida No. " followed by the ride code; tapping it opens
        // PesquisaCorridaActivity.
        assertEquals("Corrida No. " + cd_corrida, shadowOf(pesquisa).getContentText());
        assertEquals(PesquisaCorridaActivity.class.getName(),
                shadowOf(pesquisa.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(VerificaStatusCorridaService.class.getName(), shadowOf(espera).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void taxistaChegouAgradeceEFecha() throws Exception {
        EsperaTaxistaNewActivity espera = abreEspera();
        clica(espera, R.id.btChegouTaxistaNew);
        clica(alerta("Confirma a chegada do Taxista?"), AlertDialog.BUTTON_POSITIVE);
        // Confirming arrival leads to a thank-you alert, and closing it leads to a LoginActivity
        // that is already finishing.
        clica(alerta("Obrigado por utilizar o BaixadaTaxi!"), AlertDialog.BUTTON_NEUTRAL);

        assertTrue(proxima(espera, LoginActivity.class).isFinishing());
        // Confirming arrival leaves status 11 on the server.
        assertEquals("11", status(cd_corrida));
    }
}
