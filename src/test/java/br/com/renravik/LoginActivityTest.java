/*
 * Robolectric tests for the login screen. A new user with password segredo is registered before
 * each test. The screen is then driven through its fields and button, a launch from the manifest's
 * launcher entry and the forgot-password dialog, with each outcome read from an alert or from the
 * next activity.
 */
package br.com.renravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends TesteBase {

    private String fone;

    @Before
    public void usuario() throws Exception {
        fone = novoTelefone();
        cadastra(fone, "segredo");
    }

    /**
     * Builds a new login screen, fills phone and password and clicks the button; the caller checks
     * what follows.
     */
    private LoginActivity login(String fone, String senha) {
        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) tela.findViewById(R.id.editTextLoginFone)).setText(fone);
        ((EditText) tela.findViewById(R.id.editTextLoginSenha)).setText(senha);
        clica(tela, R.id.btLogin);
        return tela;
    }

    @Test
    public void loginCertoAbreOMapaEGuardaOLogin() throws Exception {
        LoginActivity tela = login(fone, "segredo");
        MapaLocalizacaoUsuarioActivity mapa = proxima(tela, MapaLocalizacaoUsuarioActivity.class);

        assertEquals("Ana Souza", mapa.getTx_usuario());
        SharedPreferences sp = tela.getSharedPreferences("LoginPref", 0);
        assertEquals(fone, sp.getString("tx_login", ""));
        // The stored user code must match the one the map screen received; intValue unboxes
        // getCd_usuario's result for the int comparison.
        assertEquals(mapa.getCd_usuario().intValue(), sp.getInt("cd_usuario", 0));
    }

    @Test
    public void senhaErradaAvisa() throws Exception {
        login(fone, "errada");
        alerta("Usuario/Senha Invalido!");
    }

    /**
     * The launcher intent must resolve to LoginActivity; with empty preferences nothing starts,
     * while with tx_login and tx_senha stored a new launch fills the phone field and goes on to
     * the map.
     */
    @Test
    public void launcherAbreOLoginQueEntraSozinhoComLoginGuardado() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("br.com.renravik");
        assertEquals(LoginActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        LoginActivity vazio = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        assertNull(shadowOf(vazio).getNextStartedActivity());

        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPref", 0).edit()
                .putString("tx_login", fone).putString("tx_senha", "segredo").commit();
        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        assertEquals(fone, ((EditText) tela.findViewById(R.id.editTextLoginFone)).getText().toString());
        assertEquals("Ana Souza", proxima(tela, MapaLocalizacaoUsuarioActivity.class).getTx_usuario());
    }

    @Test
    public void esqueceuSenhaMostraARespostaDoServidor() throws Exception {
        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clica(tela, R.id.textEsqueceuSenha);
        View dialogo = dialogo(tela, "dialogEsqueceuSenha");

        // An empty phone gives the warning and the dialog stays, so the same view is filled and
        // used again.
        clica(dialogo, R.id.btEsqueceuSenhaEnviar);
        alerta("Informe o seu telefone!");

        ((EditText) dialogo.findViewById(R.id.editTextEsqueceuSenhaFone)).setText(fone);
        clica(dialogo, R.id.btEsqueceuSenhaEnviar);
        // The server's reply text is shown in an alert, and afterwards the dialog is removed.
        alerta("ana@exemplo.com.br");
        ate(() -> tela.getFragmentManager().findFragmentByTag("dialogEsqueceuSenha") == null);
    }
}
