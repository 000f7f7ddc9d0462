package br.com.renravik;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CadastroActivityTest extends TesteBase {

    private final CadastroActivity tela = Robolectric.buildActivity(CadastroActivity.class).setup().get();

    private void preenche(String fone, String confSenha, String cpf, String nascimento, String email) {
        String[] campos = { "Bruno", "Lima", email, fone, "abc123", confSenha, cpf, nascimento };
        int[] ids = { R.id.EditTextNome, R.id.editTextSobreNome, R.id.editTextEmail, R.id.editTextFone, R.id.editTextSenha,
                R.id.editTextConfSenha, R.id.editTextCPF, R.id.editTextDtNascimento };
        for (int i = 0; i < ids.length; i++) {
            ((EditText) tela.findViewById(ids[i])).setText(campos[i]);
        }
        clica(tela, R.id.btCadastro);
    }

    @Test
    public void cadastroValidoEntraNoMapa() throws Exception {
        preenche(novoTelefone(), "abc123", "529.982.247-25", "15081985", "bruno@exemplo.com");

        assertEquals("Bruno Lima", proxima(tela, MapaLocalizacaoUsuarioActivity.class).getTx_usuario());
    }

    @Test
    public void cadaRegraDoFormularioAvisa() throws Exception {
        String fone = novoTelefone();
        preenche(fone, "", "52998224725", "15081985", "bruno@exemplo.com");
        alerta("Todos os campos são obrigatorios!");
        preenche(fone, "outra", "52998224725", "15081985", "bruno@exemplo.com");
        alerta("A senhas não conferem!");
        preenche(fone, "abc123", "52998224726", "15081985", "bruno@exemplo.com");
        alerta("CPF Inválido!");
        preenche(fone, "abc123", "52998224725", "31021985", "bruno@exemplo.com");
        alerta("Dt.Nascimento inválida!");
        preenche(fone, "abc123", "52998224725", "15081985", "bruno.exemplo.com");
        alerta("Email inválido!");
    }

    @Test
    public void telefoneJaCadastradoMostraAMensagemDoServidor() throws Exception {
        String fone = novoTelefone();
        cadastra(fone, "xyz");
        preenche(fone, "abc123", "52998224725", "15081985", "bruno@exemplo.com");
        alerta("Telefone já cadastrado!");
    }
}
