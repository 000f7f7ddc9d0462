/*
 * Robolectric tests of the sign-up screen: each test fills the eight fields through preenche, taps
 * btCadastro, and checks either the next activity or the alert text. A valid sign-up must reach
 * MapaLocalizacaoUsuarioActivity with the full name. Answering "no" to the PayPal question must
 * reach the server's login reply and keep the question away on the next login. Each rule of the
 * form is checked with one bad field at a time, and a phone that is already registered must
 * surface the server's message.
 */
package br.com.renravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CadastroActivityTest extends TesteBase {

    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly built screen.
     */
    private final CadastroActivity tela = Robolectric.buildActivity(CadastroActivity.class).setup().get();

    private void preenche(String fone, String confSenha, String cpf, String nascimento, String email) {
        // The order of campos matches ids: first name, last name, email, phone, password,
        // confirmation, CPF, birth date. The name and the password abc123 are fixed.
        String[] campos = { "Bruno", "Lima", email, fone, "abc123", confSenha, cpf, nascimento };
        int[] ids = { R.id.EditTextNome, R.id.editTextSobreNome, R.id.editTextEmail, R.id.editTextFone, R.id.editTextSenha,
                R.id.editTextConfSenha, R.id.editTextCPF, R.id.editTextDtNascimento };
        for (int i = 0; i < ids.length; i++) {
            ((EditText) tela.findViewById(ids[i])).setText(campos[i]);
        }
        clica(tela, R.id.btCadastro);
    }

    // The new user is logged in: the PayPal question answered on the map is kept, and the next login does not ask it
    @Test
    public void cadastroValidoEntraNoMapaLogado() throws Exception {
        String fone = novoTelefone();
        // CPF check: the weights 10..2 on 529982247 sum to 295, 295 % 11 = 9 and 11 - 9 = 2; the
        // weights 11..2 on 5299822472 sum to 347, 347 % 11 = 6 and 11 - 6 = 5, which gives -25.
        preenche(fone, "abc123", "529.982.247-25", "15081985", "bruno@exemplo.com");
        MapaLocalizacaoUsuarioActivity mapa = proxima(tela, MapaLocalizacaoUsuarioActivity.class);
        // The user name shown on the map is the first and last name joined by a space.
        assertEquals("Bruno Lima", mapa.getTx_usuario());

        // Taps Não on the first-login question, the tipo 1 path of PerguntaPagtoPayPalFragment,
        // which records answer 2 through GravaResposta.
        clica(dialogo(mapa, "dialogPerguntaPagtoPayPalFragment"), R.id.btPerguntaPayPalNao);
        ate(() -> mapa.getFragmentManager().findFragmentByTag("dialogPerguntaPagtoPayPalFragment") == null);
        // The login reply must carry the 2 that GravaResposta(2) sent to /paypalrespostausuario.
        ate(() -> servidor("/baixadataxi/loginusuario26012016", "tx_telefone", fone, "tx_senha", "abc123")
                .contains("<cd_tipo_resp_paypal>2</cd_tipo_resp_paypal>"));
        // A fresh LoginActivity with no input must lead to the map, and the question must not be
        // shown again.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(proxima(login, MapaLocalizacaoUsuarioActivity.class).getFragmentManager().findFragmentByTag("dialogPerguntaPagtoPayPalFragment"));
    }

    @Test
    public void cadaRegraDoFormularioAvisa() throws Exception {
        String fone = novoTelefone();
        // Each call refills every field and taps again, breaking one rule at a time; here the
        // confirmation is empty.
        preenche(fone, "", "52998224725", "15081985", "bruno@exemplo.com");
        alerta("Todos os campos são obrigatorios!");
        preenche(fone, "outra", "52998224725", "15081985", "bruno@exemplo.com");
        alerta("A senhas não conferem!");
        // The last digit is 6, but the second check digit computes to 5, as traced above.
        preenche(fone, "abc123", "52998224726", "15081985", "bruno@exemplo.com");
        alerta("CPF Inválido!");
        // Read as ddMMyyyy, the example format in Validator, this is 31 February, which a
        // non-lenient parse rejects.
        preenche(fone, "abc123", "52998224725", "31021985", "bruno@exemplo.com");
        alerta("Dt.Nascimento inválida!");
        // The address has no @.
        preenche(fone, "abc123", "52998224725", "15081985", "bruno.exemplo.com");
        alerta("Email inválido!");
    }

    @Test
    public void telefoneJaCadastradoMostraAMensagemDoServidor() throws Exception {
        String fone = novoTelefone();
        // The phone is registered first with another password, so the second sign-up must show the
        // server's refusal.
        cadastra(fone, "xyz");
        preenche(fone, "abc123", "52998224725", "15081985", "bruno@exemplo.com");
        alerta("Telefone já cadastrado!");
    }
}
