/*
 * Lets the user choose a payment method from a list the server returns for tx_login, and returns
 * the choice to the calling screen. onCreate stores the login, CPF, password and user code from
 * the intent, then runs PopulaLista on a worker thread. PopulaLista turns the XML reply into row
 * maps and binds them with a SimpleAdapter on the UI thread. Tapping a row returns CodPagto and
 * TxPagamento at once, except for codes that need the PayPal terms. For those codes,
 * VerificaCodigoPayPal asks the server first, and if the terms are not accepted a
 * PerguntaPagtoPayPalFragment is shown instead.
 */
package br.com.renravik;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import br.com.renravik.obj.TabListaFormaPagtoObj;
import br.com.renravik.util.GeneralParser;
import br.com.renravik.util.UtilBean;
import br.com.renravik.util.jtphttpclient;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ListaFormaPagamentoActivity extends AppCompatActivity {

    AlertDialog.Builder Alert;
    Bundle dadosRecebidos;
    ProgressDialog progressDialog;
    Button btSair;
    private Integer cd_usuario;
    private String tx_login;
    private String tx_senha;
    private String tx_cpf;

    /**
     * Created on the main thread at construction, so PopulaLista's worker thread can post here to
     * show an alert. Only what 1 is handled.
     */
    private Handler mhandlerErro = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    AlertDialog.Builder Alert = new AlertDialog.Builder(ListaFormaPagamentoActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formapagamento);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar mToolbar;

        mToolbar = (Toolbar) findViewById(R.id.tb_formapagto);
        mToolbar.setTitle("BaixadaTaxi");
        mToolbar.setSubtitle("Formas de Pagamento");
        mToolbar.setLogo(R.drawable.iconebaixada);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(mToolbar);

        Intent paramsRecebidos = getIntent();
        dadosRecebidos = paramsRecebidos.getExtras();

        // With extras present, getInt gives 0 for a missing cd_usuario and getString gives null
        // for a missing key. Those values flow into the requests and into the PayPal fragment.
        if (paramsRecebidos != null) {
            dadosRecebidos = paramsRecebidos.getExtras();
            if (dadosRecebidos != null) {
                cd_usuario = dadosRecebidos.getInt("cd_usuario");
                tx_login = dadosRecebidos.getString("tx_login");
                tx_cpf = dadosRecebidos.getString("tx_cpf");
                tx_senha = dadosRecebidos.getString("tx_senha");
            }
        }

        btSair = (Button) findViewById(R.id.btSair);
        btSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without a result, so the caller gets RESULT_CANCELED.
                finish();
            }
        });

        // A lista vem do servidor: fora da thread principal
        new Thread() {
            public void run() {
                PopulaLista(tx_login);
            }
        }.start();

    }

    /**
     * Must run off the main thread because the HTTP call blocks; all view work is wrapped in
     * runOnUiThread. The tx_login parameter shadows the field, but onCreate passes the field, so
     * both hold the same value.
     */
    public void PopulaLista(String tx_login) {

        try {
            ArrayList<HashMap<String, String>> formasPagto = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> lista;
            List<TabListaFormaPagtoObj> l;
            ArrayList<NameValuePair> parametros = new ArrayList<>();
            String resp;

            parametros.add(new BasicNameValuePair("tx_login", tx_login));
            parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

            // Only tx_login and dt_system are sent; cd_usuario is not part of this request.
            resp = jtphttpclient.EnviaHttpClient("http://www.servidor-app.example/baixadataxi/clientverificaformaspagto", parametros);

            XStream xstream = UtilBean.criaXStream(TabListaFormaPagtoObj.class);
            // Items tagged dados deserialize as TabListaFormaPagtoObj. A reply that is not a List
            // makes the cast throw into the catch below.
            xstream.alias("dados", TabListaFormaPagtoObj.class);

            l = (List<TabListaFormaPagtoObj>) xstream.fromXML(resp);

            // Each row becomes a map keyed by the names in the adapter's from array. cd_pagto is
            // turned into text so SimpleAdapter can bind it.
            for (TabListaFormaPagtoObj tl : l) {
                lista = new HashMap<>();
                lista.put("cd_pagto", String.valueOf(tl.getCd_pagto()));
                lista.put("tx_descricao", tl.getTx_descricao());
                lista.put("tx_descricao2", tl.getTx_descricao2());
                formasPagto.add(lista);
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    String[] from = {"cd_pagto","tx_descricao","tx_descricao2"};
                    int layout = R.layout.listaformapagto;
                    ListView lv = (ListView) findViewById(R.id.listFormaPagto);
                    // The from array and the id array pair by position: cd_pagto goes to t2,
                    // tx_descricao to t1 and tx_descricao2 to t3. That is why the click handler
                    // reads the code from t2 and the label from t1.
                    lv.setAdapter(new SimpleAdapter(ListaFormaPagamentoActivity.this, formasPagto, layout, from, new int[]{R.id.t2, R.id.t1, R.id.t3}));

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            TextView t = (TextView) view.findViewById(R.id.t1);
                            TextView t2 = (TextView) view.findViewById(R.id.t2);

                            // The code is parsed back from the row's displayed text rather than
                            // from the map.
                            Integer cd_tipo_pagto = GeneralParser.parseInt(t2.getText().toString());

                            // Código 1 e códigos acima de 99 exigem o termo PayPal aceito
                            if (cd_tipo_pagto!=1 && cd_tipo_pagto<=99) {
                                // Example: code 3 passes the test and returns at once. Code 1 or
                                // code 150 goes to the else branch and waits for the server check.
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("CodPagto", t2.getText().toString());
                                returnIntent.putExtra("TxPagamento", t.getText().toString());
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            }
                            else {
                                // O termo PayPal e consultado no servidor: fora da thread principal
                                new Thread() {
                                    public void run() {
                                        // This is a blocking server check. Its result is final so
                                        // the UI runnable can read it after control moves back to
                                        // the main thread.
                                        final boolean ck_termo_paypal = VerificaCodigoPayPal();
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // Terms not confirmed: nothing is returned, and the
                                                // screen stays open behind the dialog fragment. The
                                                // fragment is tagged so
                                                // turnOffFormaPagamentoDialogPayPalRetornoOKFragment
                                                // can find it later.
                                                if (!ck_termo_paypal) {
                                                    FragmentTransaction ftg = getSupportFragmentManager().beginTransaction();
                                                    PerguntaPagtoPayPalFragment perguntaPagtoPayPalFragment = new PerguntaPagtoPayPalFragment(2, tx_login, tx_senha, tx_cpf);
                                                    perguntaPagtoPayPalFragment.show(ftg, "dialogPerguntaPagtoPayPalFragment");

                                                }
                                                else {
                                                    // Terms already accepted: this returns the selection
                                                    // exactly like the direct branch.
                                                    Intent returnIntent = new Intent();
                                                    returnIntent.putExtra("CodPagto", t2.getText().toString());
                                                    returnIntent.putExtra("TxPagamento", t.getText().toString());
                                                    setResult(RESULT_OK, returnIntent);
                                                    finish();
                                                }
                                            }
                                        });
                                    }
                                }.start();
                            }
                        }
                    });
                }
            });

        } catch (Exception e) {
            // Reached for network, parse or cast errors; no adapter is set, and the alert is
            // posted to the main-thread handler.
            Log.i("Erro Lista Notificacao", String.valueOf(e.getMessage()));
            Message msg = new Message();
            msg.what = 1;
            Bundle b = new Bundle();
            b.putString("tx_titulo", "Conexão Servidor");
            b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
            msg.setData(b);
            mhandlerErro.sendMessage(msg);
        }
    }

    /**
     * Looks up the PayPal question fragment by the tag used when it was shown. If the fragment is
     * present, this dismisses it and opens PayPalContratoActivity with tx_cpf. If it is not
     * showing, nothing happens. This activity stays open underneath.
     */
    public void turnOffFormaPagamentoDialogPayPalRetornoOKFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final PerguntaPagtoPayPalFragment cdf = (PerguntaPagtoPayPalFragment)getSupportFragmentManager().findFragmentByTag("dialogPerguntaPagtoPayPalFragment");
        if (cdf != null) {
            cdf.dismiss();
            ft.remove(cdf);
            Intent PayPalContrato = new Intent(ListaFormaPagamentoActivity.this, PayPalContratoActivity.class);
            Bundle parametros = new Bundle();
            parametros.putString("tx_cpf", tx_cpf);
            PayPalContrato.putExtras(parametros);
            startActivity(PayPalContrato);
        }
    }

    /**
     * Runs the blocking check on the calling thread, so callers must be off the main thread, as
     * the click handler is. It sends cd_usuario and tx_login. Any reply containing the character 1
     * counts as accepted: a reply of 1 gives true and 0 gives false. Exceptions are logged and
     * give false, so a network failure shows the PayPal question instead of returning the choice.
     */
    public boolean VerificaCodigoPayPal() {
        String resp;
        boolean ck_termo_paypal = false;
        try {
            ArrayList<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("cd_usuario", String.valueOf(cd_usuario)));
            param.add(new BasicNameValuePair("tx_login", tx_login));

            resp = jtphttpclient.EnviaHttpClient("http://www.servidor-app.example/baixadataxi/paypalverificatermouso", param);

            if (resp.contains("1")) {
                ck_termo_paypal = true;
            }
        }
        catch (Exception ex) {
            Log.i("Erro " + ex.getClass().getSimpleName(), String.valueOf(ex.getMessage()));
        }
        return ck_termo_paypal;
    }

    /**
     * Posts the ride and notification codes with dt_system on its own thread. The reply is ignored
     * and failures are only logged, so the caller gets no signal either way.
     */
    public void EnviaNotificacao(final Integer cd_corrida, final Integer cd_notificacao) {
        new Thread(){
            public void run(){
                ArrayList<NameValuePair> param;
                try {
                    param = new ArrayList<>();
                    param.add(new BasicNameValuePair("cd_corrida", String.valueOf(cd_corrida)));
                    param.add(new BasicNameValuePair("cd_notificacao", String.valueOf(cd_notificacao)));
                    param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                    jtphttpclient.EnviaHttpClient("http://www.servidor-app.example/baixadataxi/envianotificacaotaxista", param);

                }catch(Exception e){
                    Log.i("Erro Lista EnviaNotificacao", String.valueOf(e.getMessage()));
                }
            }
        }.start();
    }

    /**
     * Empty override: back does nothing, so the user leaves via btSair or by picking a method.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Stop", "Parou!Fechei");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Destroy", "Destruiu!");
    }

    /**
     * These accessors expose the values onCreate read from the intent. A setter changes what later
     * requests and the PayPal screens receive.
     */
    public Integer getCd_usuario() {
        return cd_usuario;
    }

    public void setCd_usuario(Integer cd_usuario) {
        this.cd_usuario = cd_usuario;
    }

    public String getTx_cpf() {
        return tx_cpf;
    }

    public void setTx_cpf(String tx_cpf) {
        this.tx_cpf = tx_cpf;
    }

    public String getTx_login() {
        return tx_login;
    }

    public void setTx_login(String tx_login) {
        this.tx_login = tx_login;
    }

}
