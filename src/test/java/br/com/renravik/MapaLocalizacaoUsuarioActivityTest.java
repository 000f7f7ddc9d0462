/*
 * Robolectric tests for the map screen, opened as the login opens it with a newly registered user
 * and LoginPref values. They cover taxi markers, the address from a GPS fix and from a marker
 * drag, the premium, normal and company buttons, the PayPal question, favorites and logout. Taxi
 * counts are compared with the number of <dados> entries in the server's free-taxi lists. Markers
 * are told apart by their icon's drawable resource id. Many checks wait with ate because markers,
 * addresses and lists come from asynchronous replies.
 */
package br.com.renravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MapaLocalizacaoUsuarioActivityTest extends TesteBase {

    /**
     * Set per instance and so new for every test; both abreMapa calls in
     * semEmpresaOuCancelarVoltaAoStandard register this same phone.
     */
    private String fone = novoTelefone();
    private int cd_usuario;
    /**
     * Replaced on every abreMapa call and used by the rotation test to recreate the screen.
     */
    private ActivityController<MapaLocalizacaoUsuarioActivity> controle;

    // The map screen as the login opens it; cd_tipo_resp_paypal 1 = the PayPal question was answered
    private MapaLocalizacaoUsuarioActivity abreMapa(String tx_login, int cd_tipo_resp_paypal) throws Exception {
        // tx_login may differ from the registered phone: the company tests pass 13999990000, which
        // gets companies, while a new phone gets none.
        cd_usuario = cadastra(fone, "s1");
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPref", 0).edit().putString("tx_login", tx_login)
                .putString("tx_senha", "s1").putString("tx_cpf", "52998224725").putInt("cd_tipo_resp_paypal", cd_tipo_resp_paypal).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapaLocalizacaoUsuarioActivity.class)
                .putExtra("cd_usuario", cd_usuario).putExtra("tx_usuario", "Ana Souza");
        controle = Robolectric.buildActivity(MapaLocalizacaoUsuarioActivity.class, intent).setup();
        return controle.get();
    }

    /**
     * Reads each marker's icon and its resourceId through campo and counts matches; markers with
     * icone_taxi, bxpremium and icone_taxi give 2 for icone_taxi.
     */
    private static int taxis(List<Marker> marcadores, int icone) throws Exception {
        int n = 0;
        for (Marker m : marcadores) {
            n += ((Integer) campo(campo(m, "icon"), "resourceId")) == icone ? 1 : 0;
        }
        return n;
    }

    /**
     * split returns one piece more than there are <dados> tags, so a reply with two entries gives
     * 3 - 1 = 2.
     */
    private static int livres(String caminho) throws Exception {
        return servidor("/baixadataxi/" + caminho).split("<dados>").length - 1;
    }

    @Test
    public void posicaoPreencheOEnderecoEMostraOsTaxisLivres() throws Exception {
        MapaLocalizacaoUsuarioActivity mapa = abreMapa(fone, 1);
        // Premium must be non-empty and smaller than the full list, or the mode checks below could
        // not tell normal from premium.
        int todos = livres("verificalatlongtaxistalivre1802016"), premium = livres("verificalatlongtaxistalivrepremium");
        assertTrue(premium > 0 && todos > premium);
        // In normal mode the map shows every free taxi, the normal and premium icons together.
        ate(() -> taxis(marcadores(mapa), R.drawable.icone_taxi) + taxis(marcadores(mapa), R.drawable.bxpremium) == todos);

        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(-23.9671);
        gps.setLongitude(-46.3352);
        // simulateLocation hands the fix to the shadow LocationManager's listeners; the screen
        // must then turn it into the address and the city.
        shadowOf((LocationManager) mapa.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
        EditText endereco = mapa.findViewById(R.id.editTextLocFinalEndereco);
        ate(() -> endereco.getText().toString().equals("Rua Bahia, 120"));
        assertEquals("Santos", ((EditText) mapa.findViewById(R.id.editTextBairroCidade)).getText().toString());
        // After the fix exactly one marker uses ic_launcher, and it is still there after both mode
        // changes below.
        assertEquals(1, taxis(marcadores(mapa), R.drawable.ic_launcher));
        // The static Latitude field must hold the latitude of the last fix.
        assertEquals(-23.9671, MapaLocalizacaoUsuarioActivity.Latitude, 1e-9);

        // the client drags the marker to Avenida Ana Costa: the address follows (the device's Geocoder finds none, Google does)
        GoogleMap.OnMarkerDragListener arrasto = (GoogleMap.OnMarkerDragListener) campo(campo(mapa, "map"), "markerDragListener");
        // The listener is read from the map object's markerDragListener field and called directly
        // with a new marker at the Ana Costa position.
        arrasto.onMarkerDragEnd(((GoogleMap) campo(mapa, "map")).addMarker(new MarkerOptions().position(new LatLng(-23.9452, -46.3268))));
        ate(() -> endereco.getText().toString().equals("Avenida Ana Costa, 300"));

        // Premium mode must show exactly as many bxpremium markers as the premium list has, and no
        // icone_taxi.
        clica(mapa, R.id.btBxPremium);
        ate(() -> taxis(marcadores(mapa), R.drawable.bxpremium) == premium);
        assertEquals(0, taxis(marcadores(mapa), R.drawable.icone_taxi));
        clica(mapa, R.id.btBxNormal);
        ate(() -> taxis(marcadores(mapa), R.drawable.icone_taxi) + taxis(marcadores(mapa), R.drawable.bxpremium) == todos);
        assertEquals(1, taxis(marcadores(mapa), R.drawable.ic_launcher));
    }

    /**
     * With premium chosen, calling a taxi must open the request screen with the typed address and
     * the premium subtitle in its toolbar.
     */
    @Test
    public void chamarTaxiLevaOEnderecoParaOPedido() throws Exception {
        MapaLocalizacaoUsuarioActivity mapa = abreMapa(fone, 1);
        ((EditText) mapa.findViewById(R.id.editTextLocFinalEndereco)).setText("Rua Bahia, 120");
        clica(mapa, R.id.btBxPremium);
        clica(mapa, R.id.btChamarTaxi);

        LocalizacaoFinalUsuarioActivity pedido = proxima(mapa, LocalizacaoFinalUsuarioActivity.class);
        assertEquals("Rua Bahia, 120", ((EditText) pedido.findViewById(R.id.editTextLocFinalEndereco)).getText().toString());
        assertEquals("BaixadaTaxi - PREMIUM", ((android.widget.Toolbar) pedido.findViewById(R.id.tb_localizacaofinal)).getSubtitle());
    }

    @Test
    public void perguntaPayPalCadastrarAbreOContratoComOCpf() throws Exception {
        // With cd_tipo_resp_paypal 0 the question dialog appears on start.
        abreMapa(fone, 0);
        dialogo(controle.get(), "dialogPerguntaPagtoPayPalFragment");
        // the device is rotated while the question shows: the system re-creates the dialog
        MapaLocalizacaoUsuarioActivity mapa = controle.recreate().get();
        clica(dialogo(mapa, "dialogPerguntaPagtoPayPalFragment"), R.id.btPerguntaPayPalCadastrar);

        Intent contrato = shadowOf(mapa).getNextStartedActivity();
        assertEquals(PayPalContratoActivity.class.getName(), contrato.getComponent().getClassName());
        assertEquals("52998224725", contrato.getStringExtra("tx_cpf"));
    }

    /**
     * The company login sees three entries; picking position 2 with a note must open the request
     * screen with cd_cliente 8, cd_autorizador 81, the note, the company subtitle and BOLETO as
     * payment.
     */
    @Test
    public void empresaEscolhidaPedeCorridaPorBoleto() throws Exception {
        MapaLocalizacaoUsuarioActivity mapa = abreMapa("13999990000", 1);
        clica(mapa, R.id.btBxEmpresas);
        View boleto = dialogo(mapa, "GerarBoletodialog");
        Spinner empresas = boleto.findViewById(R.id.spinnerBoletoEmpresas);
        // The spinner is filled from a server reply, so the test waits for three entries before
        // selecting.
        ate(() -> empresas.getCount() == 3);
        empresas.setSelection(2);
        ((EditText) boleto.findViewById(R.id.editTextBoletoObsInterna)).setText("Centro de custo 12");
        clica(boleto, R.id.btBoletoOK);

        LocalizacaoFinalUsuarioActivity pedido = proxima(mapa, LocalizacaoFinalUsuarioActivity.class);
        assertEquals(8, pedido.getCd_cliente().intValue());
        assertEquals(81, pedido.getCd_autorizador().intValue());
        assertEquals("Centro de custo 12", pedido.getTx_obs_interna());
        assertEquals("BaixadaTaxi - EMPRESAS", ((android.widget.Toolbar) pedido.findViewById(R.id.tb_localizacaofinal)).getSubtitle());
        assertEquals("BOLETO", ((android.widget.TextView) pedido.findViewById(R.id.TextLocFinalSelecionarFormaPagamento)).getText().toString());
    }

    /**
     * A phone without companies gets a warning, the dialog closes, premium turns off and nothing
     * starts; the company login that cancels the dialog starts nothing either.
     */
    @Test
    public void semEmpresaOuCancelarVoltaAoStandard() throws Exception {
        MapaLocalizacaoUsuarioActivity mapa = abreMapa(fone, 1);
        clica(mapa, R.id.btBxPremium);
        clica(mapa, R.id.btBxEmpresas);
        alerta("Nenhuma empresa cadastrada");
        ate(() -> mapa.getFragmentManager().findFragmentByTag("GerarBoletodialog") == null);
        // btBxPremium was pressed first, so false here shows the failed company choice reset the
        // mode.
        assertFalse(mapa.ck_premium);
        assertNull(shadowOf(mapa).getNextStartedActivity());

        // abreMapa runs again: cadastra gets the same phone a second time and controle now holds
        // the second screen.
        MapaLocalizacaoUsuarioActivity outro = abreMapa("13999990000", 1);
        clica(outro, R.id.btBxEmpresas);
        clica(dialogo(outro, "GerarBoletodialog"), R.id.btBoletoCancelar);
        assertNull(outro.getFragmentManager().findFragmentByTag("GerarBoletodialog"));
        assertNull(shadowOf(outro).getNextStartedActivity());
    }

    @Test
    public void favoritoEscolhidoPreencheOEndereco() throws Exception {
        MapaLocalizacaoUsuarioActivity mapa = abreMapa(fone, 1);
        // The favorite is created on the server for this user before the button opens the list
        // that loads it.
        servidor("/baixadataxi/clientcadastrafavoritos", "cd_passageiro", String.valueOf(cd_usuario), "tx_titulo", "Casa",
                "tx_endereco", "Avenida Ana Costa, 300", "tx_bairro", "Vila Mathias", "tx_cidade", "Santos");
        clica(mapa, R.id.imgButtonFavoritos);

        // The list screen is built from the intent the map started for result, so its result can
        // be routed back.
        ActivityController<FavoritosActivity> controle = Robolectric.buildActivity(FavoritosActivity.class,
                shadowOf(mapa).getNextStartedActivityForResult().intent).setup();
        ListView lista = controle.get().findViewById(R.id.lvFavoritos);
        // getChildCount counts laid-out rows, so this waits until the single favorite is shown.
        ate(() -> lista.getChildCount() == 1);
        shadowOf(lista).performItemClick(0);
        assertTrue(controle.get().isFinishing());

        // controle.getIntent() is the intent the list was built with, the same one the map
        // started, so receiveResult can match its request code.
        shadowOf(mapa).receiveResult(controle.getIntent(), Activity.RESULT_OK, shadowOf(controle.get()).getResultIntent());
        assertEquals("Avenida Ana Costa, 300", ((EditText) mapa.findViewById(R.id.editTextLocFinalEndereco)).getText().toString());
        assertEquals("Santos", ((EditText) mapa.findViewById(R.id.editTextBairroCidade)).getText().toString());
    }

    /**
     * Two favorites are stored; deleting row 0 through the confirm and success dialogs must leave
     * only the Ana Costa one.
     */
    @Test
    public void gerenciadorDeFavoritosApagaUm() throws Exception {
        MapaLocalizacaoUsuarioActivity mapa = abreMapa(fone, 1);
        for (String titulo : new String[] { "Casa", "Trabalho" }) {
            servidor("/baixadataxi/clientcadastrafavoritos", "cd_passageiro", String.valueOf(cd_usuario), "tx_titulo", titulo,
                    "tx_endereco", titulo.equals("Casa") ? "Rua Bahia, 120" : "Avenida Ana Costa, 300", "tx_bairro", "", "tx_cidade", "Santos");
        }
        shadowOf(mapa).clickMenuItem(R.id.menu_gerenciador_favoritos);
        ListaFavoritosActivity gerenciador = proxima(mapa, ListaFavoritosActivity.class);
        ListView lista = gerenciador.findViewById(R.id.lvlistaFavoritos);
        ate(() -> lista.getChildCount() == 2);

        shadowOf(lista).performItemClick(0);
        clica(alerta("Deseja deletar o endereço ?"), AlertDialog.BUTTON_POSITIVE);
        clica(alerta("Endereço deletado com sucesso!"), AlertDialog.BUTTON_NEUTRAL);
        ate(() -> lista.getChildCount() == 1);
        assertEquals("Avenida Ana Costa, 300", ((android.widget.TextView) lista.getChildAt(0).findViewById(R.id.lstFavoritosEndereco)).getText().toString());
    }

    /**
     * Logout must start an explicit intent with cd_fechar 1, and a LoginActivity built from it
     * must finish itself.
     */
    @Test
    public void sairVoltaAoLoginQueFecha() throws Exception {
        MapaLocalizacaoUsuarioActivity mapa = abreMapa(fone, 1);
        shadowOf(mapa).clickMenuItem(R.id.menu_sair);
        Intent login = shadowOf(mapa).getNextStartedActivity();
        assertEquals(1, login.getIntExtra("cd_fechar", 0));
        assertNotNull(login.getComponent());
        assertTrue(Robolectric.buildActivity(LoginActivity.class, login).setup().get().isFinishing());
    }
}
