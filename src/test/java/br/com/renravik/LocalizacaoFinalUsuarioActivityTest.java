/*
 * Robolectric tests for the ride request screen. Each test registers a new user, stores its login
 * in the LoginPref preferences and opens LocalizacaoFinalUsuarioActivity with the extras that come
 * from the map screen. The tests then drive it through clicks, dialogs and activity results.
 * Replies come from the /baixadataxi endpoints, so many checks wait on a condition with ate
 * instead of asserting at once. The controller kept in controle is shared with the @After method,
 * which stops the screen's two timers. Two tests cancel the rides they create through
 * /baixadataxi/cancelamentocorrida before they end.
 */
package br.com.renravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LocalizacaoFinalUsuarioActivityTest extends TesteBase {

    /**
     * Set per instance, and JUnit 4 builds one instance per test method, so novoTelefone runs
     * again for every test and each test registers its own phone.
     */
    private String fone = novoTelefone();
    /**
     * Filled by abrePedido from cadastra's return; favoritoGuardadoComTitulo later sends it as
     * cd_passageiro to read the saved favorites back.
     */
    private int cd_usuario;
    /**
     * Kept so paraOsTimers can reach the activity after the test; it stays null if abrePedido
     * throws before buildActivity, for example when cadastra fails.
     */
    private ActivityController<LocalizacaoFinalUsuarioActivity> controle;

    // The ride request screen as the map screen opens it (origin: the address given, in Santos)
    private LocalizacaoFinalUsuarioActivity abrePedido(String tx_endereco, boolean ck_premium) throws Exception {
        // The user must exist before the screen opens, because the same code goes both into
        // LoginPref and into the cd_usuario extra.
        cd_usuario = cadastra(fone, "s1");
        // commit writes synchronously, so the login values are stored before setup runs the
        // activity's creation.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPref", 0).edit().putInt("cd_usuario", cd_usuario)
                .putString("tx_login", fone).putString("tx_senha", "s1").putString("tx_cpf", "52998224725").commit();
        // cd_cliente and cd_autorizador are 0 here, while the company path in the map tests yields
        // 8 and 81; ck_premium is true only in nenhumTaxistaLivreAvisa.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalizacaoFinalUsuarioActivity.class)
                .putExtra("cd_usuario", cd_usuario).putExtra("tx_usuario", "Ana Souza").putExtra("tx_endereco", tx_endereco)
                .putExtra("tx_numero", "120").putExtra("tx_bairro", "Santos").putExtra("tx_cidade", "Santos")
                .putExtra("cd_cliente", 0).putExtra("cd_autorizador", 0).putExtra("ck_premium", ck_premium);
        // setup() runs create, start, postCreate, resume and visible, so the views and anything
        // those steps start are live when the test body begins.
        controle = Robolectric.buildActivity(LocalizacaoFinalUsuarioActivity.class, intent).setup();
        return controle.get();
    }

    /**
     * Runs after every test, including failed ones, and calls the activity's DesligaTimer and
     * DesligaCronometro.
     */
    @After
    public void paraOsTimers() {
        // Guards the case where abrePedido threw before controle was assigned.
        if (controle != null) {
            controle.get().DesligaTimer();
            controle.get().DesligaCronometro();
        }
    }

    /**
     * The generic findViewById infers TextView from the return type, so callers read getText
     * without a cast.
     */
    private static TextView texto(Activity tela, int id) {
        return tela.findViewById(id);
    }

    /**
     * Clicks the payment button, then answers the started intent with RESULT_OK, CodPagto "2" and
     * TxPagamento "Dinheiro"; the list screen itself never runs, unlike in
     * formaDePagamentoEscolhidaAparece.
     */
    private void pagaEmDinheiro(LocalizacaoFinalUsuarioActivity pedido) {
        clica(pedido, R.id.btFormaPagto);
        shadowOf(pedido).receiveResult(shadowOf(pedido).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("CodPagto", "2").putExtra("TxPagamento", "Dinheiro"));
    }

    /**
     * The question dialog is found by its message and confirmed with BUTTON_POSITIVE, which is
     * what sends the call.
     */
    private void confirmaChamada(LocalizacaoFinalUsuarioActivity pedido) throws Exception {
        clica(pedido, R.id.btLocFinalChamarTaxi);
        clica(alerta("Tem certeza que deseja chamar um Taxi ?"), AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Typing part of a street fills the destination suggestions, and picking one shows distance,
     * time and two fare estimates; an origin that cannot be found must raise the address warning
     * instead.
     */
    @Test
    public void destinoMostraDistanciaEPrecosOuAvisa() throws Exception {
        LocalizacaoFinalUsuarioActivity pedido = abrePedido("Rua Azevedo Sodré, 85", false);
        AutoCompleteTextView destino = pedido.findViewById(R.id.editTextLocFinalEnderecoDestino);

        destino.setText("nébias");
        // Suggestions arrive asynchronously, so the test waits until the adapter holds exactly one
        // entry before reading item 0.
        ate(() -> destino.getAdapter().getCount() == 1);
        assertEquals("Avenida Conselheiro Nébias, Paquetá, Santos - SP", destino.getAdapter().getItem(0));
        // setText alone does not fire the item listener, so the chosen text is set and the
        // listener is then called directly with position 0 and null views.
        destino.setText((String) destino.getAdapter().getItem(0));
        destino.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The distance line is filled only after the route reply, so the prices are checked once
        // it reads 3,9 km / 8 min: B1 R$ 15,93 and B2 R$ 18,26.
        ate(() -> texto(pedido, R.id.TextLocFinalTempoDistancia).getText().toString().equals("Distância/Tempo : 3,9 km / 8 min"));
        assertEquals("B1: R$ 15,93 - B2: R$ 18,26", texto(pedido, R.id.TextLocFinalPrevValor).getText().toString());

        ((EditText) pedido.findViewById(R.id.editTextLocFinalEndereco)).setText("Rua Que Nao Existe, 1");
        // Same trigger with the origin replaced by an address that does not exist; the warning
        // alert is the only check.
        destino.getOnItemClickListener().onItemClick(null, null, 0, 0);
        alerta("Verifique se os endereços estão digitados corretamente!");
    }

    /**
     * Runs the real payment list with the intent the screen started, picks the first of its five
     * items and feeds the list's own result back.
     */
    @Test
    public void formaDePagamentoEscolhidaAparece() throws Exception {
        LocalizacaoFinalUsuarioActivity pedido = abrePedido("Rua Bahia, 120", false);
        clica(pedido, R.id.btFormaPagto);
        // The same intent object is later passed to receiveResult, which looks up the request code
        // it was started with.
        Intent escolha = shadowOf(pedido).getNextStartedActivityForResult().intent;
        ActivityController<ListaFormaPagamentoActivity> lista = Robolectric.buildActivity(ListaFormaPagamentoActivity.class, escolha).setup();
        ListView formas = lista.get().findViewById(R.id.listFormaPagto);
        // The list is loaded after setup, so its adapter is null at first.
        ate(() -> formas.getAdapter() != null);
        assertEquals(5, formas.getAdapter().getCount());
        // Item 0 is the one expected to yield Dinheiro; the click must also finish the list
        // activity.
        shadowOf(formas).performItemClick(0);

        assertTrue(lista.get().isFinishing());
        // Result code and intent are copied from the finished list, so this checks the list's real
        // reply rather than the fixed one pagaEmDinheiro uses.
        shadowOf(pedido).receiveResult(escolha, shadowOf(lista.get()).getResultCode(), shadowOf(lista.get()).getResultIntent());
        assertEquals("Dinheiro", texto(pedido, R.id.TextLocFinalSelecionarFormaPagamento).getText().toString());
    }

    @Test
    public void formasDePagamentoSemConexaoAvisa() throws Exception {
        LocalizacaoFinalUsuarioActivity pedido = abrePedido("Rua Bahia, 120", false);
        clica(pedido, R.id.btFormaPagto);
        // A ServerSocket on port 0 takes a free port; closing it right away leaves nothing
        // listening there when http.proxyPort points to it.
        try (ServerSocket fechada = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(fechada.getLocalPort()));
        }
        // The list is built only after the property changes, so its load runs against the closed
        // port and must show the connection error.
        Robolectric.buildActivity(ListaFormaPagamentoActivity.class, shadowOf(pedido).getNextStartedActivityForResult().intent).setup();
        alerta("Erro de Conexão");
    }

    /**
     * Choosing PayPal in the list shows the question dialog; its register button must start
     * PayPalContratoActivity with the tx_cpf stored by abrePedido.
     */
    @Test
    public void payPalSemTermoPerguntaEAbreOContrato() throws Exception {
        LocalizacaoFinalUsuarioActivity pedido = abrePedido("Rua Bahia, 120", false);
        clica(pedido, R.id.btFormaPagto);
        ListaFormaPagamentoActivity lista = Robolectric.buildActivity(ListaFormaPagamentoActivity.class,
                shadowOf(pedido).getNextStartedActivityForResult().intent).setup().get();
        ListView formas = lista.findViewById(R.id.listFormaPagto);
        ate(() -> formas.getAdapter() != null);
        // Item 4 may lie below the visible rows, so the list scrolls to it and waits until it is
        // laid out; getChildAt takes a position relative to the first visible row, so with row 2
        // first visible, item 4 is child 2.
        formas.setSelection(4);
        ate(() -> formas.getLastVisiblePosition() == 4);
        View payPal = formas.getChildAt(4 - formas.getFirstVisiblePosition());
        assertEquals("PayPal", ((TextView) payPal.findViewById(R.id.t1)).getText().toString());
        // Clicks through the ListView with the real row view, so the listener gets that view
        // together with position and id 4.
        formas.performItemClick(payPal, 4, 4);

        clica(dialogo(lista, "dialogPerguntaPagtoPayPalFragment"), R.id.btPerguntaPayPalCadastrar);
        Intent contrato = shadowOf(lista).getNextStartedActivity();
        assertEquals(PayPalContratoActivity.class.getName(), contrato.getComponent().getClassName());
        assertEquals("52998224725", contrato.getStringExtra("tx_cpf"));
    }

    /**
     * Ticking two boxes and pressing OK must show their labels joined with ", " and set the
     * matching activity fields, 1 for a ticked box and 0 for one left clear.
     */
    @Test
    public void particularidadesMarcadasVaoNoPedido() throws Exception {
        LocalizacaoFinalUsuarioActivity pedido = abrePedido("Rua Bahia, 120", false);
        clica(pedido, R.id.btParticularidades);
        View particularidades = dialogo(pedido, "dialogParticularidades");
        ((CheckBox) particularidades.findViewById(R.id.checkBoxAnimal)).setChecked(true);
        ((CheckBox) particularidades.findViewById(R.id.checkBoxSupermercado)).setChecked(true);
        clica(particularidades, R.id.btParticularidadesOK);

        assertEquals("Animal, Supermercado", texto(pedido, R.id.TextLocFinalSelecionarParticularidades).getText().toString());
        // The field names are given to campo as strings, so renaming tx_texto_particularidades or
        // the ckBox fields breaks these checks.
        assertEquals("Animal, Supermercado", campo(pedido, "tx_texto_particularidades"));
        assertEquals(1, campo(pedido, "ckBoxAnimal"));
        assertEquals(0, campo(pedido, "ckBoxCadeirante"));
    }

    /**
     * Saving without a title warns and keeps the dialog, so the same view is reused; with a title
     * the dialog closes and the server's list for this user must hold the title beside the
     * screen's origin.
     */
    @Test
    public void favoritoGuardadoComTitulo() throws Exception {
        LocalizacaoFinalUsuarioActivity pedido = abrePedido("Rua Bahia, 120", false);
        clica(pedido, R.id.imgButtonCkFavoritos);
        View favorito = dialogo(pedido, "dialogFavoritos");
        clica(favorito, R.id.btFavoritosSalvar);
        alerta("Informe um título para o endereço!");

        ((EditText) favorito.findViewById(R.id.editTextFavoritosTitulo)).setText("Academia");
        clica(favorito, R.id.btFavoritosSalvar);
        // The server list is read only after the dialog has been removed.
        ate(() -> pedido.getFragmentManager().findFragmentByTag("dialogFavoritos") == null);
        String lista = servidor("/baixadataxi/clientlistafavoritos", "cd_passageiro", String.valueOf(cd_usuario));
        // The reply is matched as raw XML text; passing it as the message prints the whole reply
        // when the check fails.
        assertTrue(lista, lista.contains("<tx_titulo>Academia</tx_titulo><tx_endereco>Rua Bahia, 120</tx_endereco>"));
    }

    @Test
    public void semFormaDePagamentoNaoChama() throws Exception {
        // No payment was chosen, so confirming must stop at the payment warning.
        confirmaChamada(abrePedido("Rua Bahia, 120", false));
        alerta("Você precisa selecionar uma forma de pagamento!");
    }

    /**
     * With cash chosen, confirming must open EsperaTaxistaNewActivity showing the driver's name,
     * the model and a distance such as "12,3 km / 7 min".
     */
    @Test
    public void chamadaEncontraOTaxista() throws Exception {
        LocalizacaoFinalUsuarioActivity pedido = abrePedido("Rua Bahia, 120", false);
        pagaEmDinheiro(pedido);
        confirmaChamada(pedido);

        EsperaTaxistaNewActivity espera = proxima(pedido, EsperaTaxistaNewActivity.class);
        assertTrue(espera.getTx_nome_taxista().length() > 0);
        assertEquals(espera.getTx_nome_taxista() + " - " + espera.getTx_modelo(), texto(espera, R.id.textEsperaTaxistaNewModeloNomeTaxista).getText().toString());
        assertTrue(texto(espera, R.id.textEsperaTaxistaNewDistancia).getText().toString().matches("\\d+,\\d km / \\d+ min"));
        // Pauses and stops the request screen and stops the waiting screen's position service,
        // then cancels the ride on the server with cd_status 2 using the code the waiting screen
        // holds.
        controle.pause().stop();
        espera.DesligaServicePosicao();
        servidor("/baixadataxi/cancelamentocorrida", "cd_corrida", String.valueOf(espera.getCd_corrida()), "cd_status", "2");
    }

    /**
     * Premium calls made while rides are kept open near the origin must report that no taxi is
     * free; the finally block cancels every ride in ocupadas even when an assertion fails.
     */
    @Test
    public void nenhumTaxistaLivreAvisa() throws Exception {
        List<String> ocupadas = new ArrayList<>();
        // The code is assigned inside the condition, so the ride whose status is "13" ends the
        // loop without being added to ocupadas.
        for (String cd_corrida; !status(cd_corrida = corrida("1", "-23.96", "-46.33")).equals("13"); ) {
            ocupadas.add(cd_corrida);
        }
        try {
            LocalizacaoFinalUsuarioActivity pedido = abrePedido("Rua Bahia, 120", true);
            pagaEmDinheiro(pedido);
            confirmaChamada(pedido);
            alerta("Não encontramos nenhum taxista disponível no momento!");
        } finally {
            for (String cd_corrida : ocupadas) {
                servidor("/baixadataxi/cancelamentocorrida", "cd_corrida", cd_corrida, "cd_status", "2");
            }
        }
    }

    /**
     * Confirming the call, then pressing the positive button of the searching alert must set the
     * ride's server status to "2".
     */
    @Test
    public void cancelarEnviaStatus2() throws Exception {
        LocalizacaoFinalUsuarioActivity pedido = abrePedido("Rua Bahia, 120", false);
        pagaEmDinheiro(pedido);
        confirmaChamada(pedido);
        // The ride code is set asynchronously; the alert is pressed only after it exists, so the
        // cancel concerns a known ride.
        ate(() -> pedido.getCd_corrida() != null);
        clica(alerta("Localizando um Taxista!"), AlertDialog.BUTTON_POSITIVE);

        ate(() -> status(String.valueOf(pedido.getCd_corrida())).equals("2"));
    }

    /**
     * Here cancel is pressed before the ride code exists, through the dialog held in the
     * alertTempo field; once the code arrives the ride must still reach status "2", and no next
     * activity may start.
     */
    @Test
    public void cancelarAntesDoCodigoDaCorridaCancelaAQueChega() throws Exception {
        LocalizacaoFinalUsuarioActivity pedido = abrePedido("Rua Bahia, 120", false);
        pagaEmDinheiro(pedido);
        confirmaChamada(pedido);
        clica((AlertDialog) campo(pedido, "alertTempo"), AlertDialog.BUTTON_POSITIVE);

        ate(() -> pedido.getCd_corrida() != null && status(String.valueOf(pedido.getCd_corrida())).equals("2"));
        // Waits 2.5 s of real time and then runs what the main looper holds, so anything posted
        // late would show up as a started activity.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(pedido).getNextStartedActivity());
    }

    @Test
    public void sairVoltaAoLoginQueFecha() throws Exception {
        LocalizacaoFinalUsuarioActivity pedido = abrePedido("Rua Bahia, 120", false);
        // The sair menu item must start LoginActivity, which finishes itself at once.
        shadowOf(pedido).clickMenuItem(R.id.menu_sair);
        assertTrue(proxima(pedido, LoginActivity.class).isFinishing());
    }
}
