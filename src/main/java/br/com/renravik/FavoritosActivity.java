/*
 * Shows the passenger's saved favorite addresses from the server and returns the tapped one to the
 * screen that opened this one. onCreate reads cd_usuario from the launching intent and calls
 * PopulaListaFavoritos. Its worker thread posts the request, parses the XML reply into
 * TabFavoritosObj items and hands them to PopulaResultListaFavoritos for display on the UI thread.
 * Any failure becomes a message to mhandlerErro, which shows an alert. Picking a row sets
 * RESULT_OK with the row's address and city text and closes the activity.
 */
package br.com.renravik;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.renravik.baseadapter.ListaFavoritosAdapter;
import br.com.renravik.obj.TabFavoritosObj;
import br.com.renravik.util.UtilBean;
import br.com.renravik.util.jtphttpclient;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FavoritosActivity extends AppCompatActivity {

    private Context context;
    AlertDialog.Builder Alert;
    ProgressDialog progressDialog;
    Bundle dadosRecebidos;
    private Integer cd_usuario;
    private String tx_endereco, tx_bairro, tx_cidade;
    Button btSair;

    /**
     * This handler is built while the activity is constructed on the main thread, so its messages
     * run there. The worker thread can ask for an alert without touching views itself. Only what 1
     * is handled; other codes are ignored.
     */
    private Handler mhandlerErro = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    AlertDialog.Builder Alert = new AlertDialog.Builder(FavoritosActivity.this);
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
        setContentView(R.layout.activity_favoritos);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar mToolbar;

        mToolbar = (Toolbar) findViewById(R.id.tb_favoritos);
        mToolbar.setTitle("BaixadaTaxi");
        mToolbar.setSubtitle("Meus Favoritos");
        mToolbar.setLogo(R.drawable.iconebaixada);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(mToolbar);

        context = FavoritosActivity.this;
        Intent paramsRecebidos = getIntent();
        dadosRecebidos = paramsRecebidos.getExtras();

        // When extras exist, getInt returns 0 if the key is absent. With no extras at all,
        // cd_usuario stays null and the request sends the text null.
        if (paramsRecebidos != null) {
            dadosRecebidos = paramsRecebidos.getExtras();
            if (dadosRecebidos != null) {
                cd_usuario = dadosRecebidos.getInt("cd_usuario");
            }
        }

        btSair = (Button) findViewById(R.id.btSairFavoritos);
        btSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result, so the caller receives RESULT_CANCELED with no
                // data.
                finish();
            }
        });

        PopulaListaFavoritos();
    }

    public void PopulaListaFavoritos() {
        // setCancelable(false) on the next line overrides the cancelable argument here, so the
        // dialog holds the screen until the fetch succeeds or fails.
        progressDialog = ProgressDialog.show(FavoritosActivity.this, "Processando...", "Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);
        new Thread() {
            public void run() {
                try {
                    List<TabFavoritosObj> l;
                    ArrayList<NameValuePair> parametros;
                    parametros = new ArrayList<>();
                    String resp;

                    parametros.add(new BasicNameValuePair("cd_passageiro", String.valueOf(cd_usuario)));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    // Returns the reply body synchronously, which is why this runs on the worker
                    // thread rather than in onCreate.
                    resp = jtphttpclient.EnviaHttpClient("http://www.servidor-app.example/baixadataxi/clientlistafavoritos", parametros);

                    XStream xstream = UtilBean.criaXStream(TabFavoritosObj.class);
                    // Maps each XML element named dados to TabFavoritosObj. If the reply does not
                    // deserialize to a List, the cast below throws into the catch block.
                    xstream.alias("dados", TabFavoritosObj.class);

                    l = (List<TabFavoritosObj>) xstream.fromXML(resp);

                    ArrayList<TabFavoritosObj> listaFavoritos = new ArrayList<TabFavoritosObj>();

                    // Only these six fields are copied into fresh objects, so they are all the
                    // adapter can show.
                    for (TabFavoritosObj tl : l) {
                        TabFavoritosObj t = new TabFavoritosObj();

                        t.setCd_cod(tl.getCd_cod());
                        t.setCd_codigo(tl.getCd_codigo());
                        t.setTx_titulo(tl.getTx_titulo());
                        t.setTx_endereco(tl.getTx_endereco());
                        t.setTx_bairro(tl.getTx_bairro());
                        t.setTx_cidade(tl.getTx_cidade());

                        listaFavoritos.add(t);

                    }

                    PopulaResultListaFavoritos(listaFavoritos);
                }
                catch (Exception ex) {
                    progressDialog.dismiss();
                    Log.i("Erro Lista Favoritos", String.valueOf(ex.getMessage()));
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão Servidor");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    msg.setData(b);
                    mhandlerErro.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Sets the adapter and click listener on the UI thread; a second call replaces the previous
     * list and listener.
     */
    public void PopulaResultListaFavoritos(final ArrayList<TabFavoritosObj> listaFavoritos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListView lv = (ListView) findViewById(R.id.lvFavoritos);
                lv.setAdapter(new ListaFavoritosAdapter(context, listaFavoritos));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // The returned strings are the text the adapter wrote into these row
                        // views, not fields read from the list item.
                        TextView txEndereco = (TextView) view.findViewById(R.id.lstFavoritosEndereco);
                        TextView txCidade = (TextView) view.findViewById(R.id.lstFavoritosCidade);

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("txEndereco", txEndereco.getText().toString());
                        returnIntent.putExtra("txCidade", txCidade.getText().toString());

                        // Whoever started this activity for a result receives txEndereco and
                        // txCidade with RESULT_OK.
                        setResult(RESULT_OK,returnIntent);

                        finish();
                    }
                });
            }
        });
        progressDialog.dismiss();
    }

    /**
     * Empty override: the back key does nothing, so the exit button or a row tap are the only ways
     * out.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Stop","Parou!Fechei");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Destroy", "Destruiu!");
    }
}
