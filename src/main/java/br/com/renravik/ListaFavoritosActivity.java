/*
 * Lists the passenger's saved favorites from the server and lets each one be deleted after a
 * confirmation. onCreate reads cd_usuario and calls PopulaListaFavoritos. Its worker thread
 * fetches and parses the XML list and hands it to PopulaResultListaFavoritos for the UI thread.
 * Tapping a row asks for confirmation, then EnviaFavoritos posts that row's code to the delete
 * endpoint on another thread. Both threads report through mhandlerErro. Dismissing its success
 * alert reloads the list, so the screen cycles through fetch, show, delete and fetch again.
 */
package br.com.renravik;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class ListaFavoritosActivity extends AppCompatActivity {

    private Context context;
    AlertDialog.Builder Alert;
    ProgressDialog progressDialog;
    Bundle dadosRecebidos;
    private Integer cd_usuario;
    private String tx_endereco, tx_bairro, tx_cidade;
    Button btSair;

    /**
     * Created on the main thread during construction, so worker threads send messages here to show
     * dialogs. What 1 is a plain alert. What 2 is the delete success alert, whose OK button
     * refreshes the list so the removed address disappears.
     */
    private Handler mhandlerErro = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    AlertDialog.Builder Alert = new AlertDialog.Builder(ListaFavoritosActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                    break;
                case 2:
                    AlertDialog.Builder Alert2 = new AlertDialog.Builder(ListaFavoritosActivity.this);
                    Alert2.setTitle(msg.getData().getString("tx_titulo"));
                    Alert2.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert2.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Starts a new fetch with its own progress dialog and replaces the
                            // adapter once the data arrives.
                            PopulaListaFavoritos();
                        }
                    });
                    Alert2.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_favoritos);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar mToolbar;

        mToolbar = (Toolbar) findViewById(R.id.tb_listafavoritos);
        mToolbar.setTitle("BaixadaTaxi");
        mToolbar.setSubtitle("Gerenciador Favoritos");
        mToolbar.setLogo(R.drawable.iconebaixada);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(mToolbar);

        context = ListaFavoritosActivity.this;
        Intent paramsRecebidos = getIntent();
        dadosRecebidos = paramsRecebidos.getExtras();

        // getInt yields 0 for an absent key. With no extras at all, cd_usuario stays null and is
        // sent as the text null.
        if (paramsRecebidos != null) {
            dadosRecebidos = paramsRecebidos.getExtras();
            if (dadosRecebidos != null) {
                cd_usuario = dadosRecebidos.getInt("cd_usuario");
            }
        }

        btSair = (Button) findViewById(R.id.btSairlistaFavoritos);
        btSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without a result, so a caller waiting for one gets RESULT_CANCELED.
                finish();
            }
        });

        PopulaListaFavoritos();
    }

    public void PopulaListaFavoritos() {
        // The next line's setCancelable(false) overrides the cancelable argument, so the user must
        // wait for the list or the error alert.
        progressDialog = ProgressDialog.show(ListaFavoritosActivity.this, "Processando...", "Por favor, aguarde!", false, true);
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

                    // The reply is read synchronously, which is why this call stays on the worker
                    // thread.
                    resp = jtphttpclient.EnviaHttpClient("http://www.servidor-app.example/baixadataxi/clientlistafavoritos", parametros);

                    XStream xstream = UtilBean.criaXStream(TabFavoritosObj.class);
                    // Items tagged dados become TabFavoritosObj. If the reply does not deserialize
                    // to a List, the cast throws and the catch shows the connection alert.
                    xstream.alias("dados", TabFavoritosObj.class);

                    l = (List<TabFavoritosObj>) xstream.fromXML(resp);

                    ArrayList<TabFavoritosObj> listaFavoritos = new ArrayList<TabFavoritosObj>();

                    // Only these six fields are carried over into the new objects handed to the
                    // adapter.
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
     * Does the view work on the UI thread; each call installs a fresh adapter and listener over
     * the given list.
     */
    public void PopulaResultListaFavoritos(final ArrayList<TabFavoritosObj> listaFavoritos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListView lv = (ListView) findViewById(R.id.lvlistaFavoritos);
                lv.setAdapter(new ListaFavoritosAdapter(context, listaFavoritos));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // The code is the text the adapter wrote into the row's lstFavoritosCod
                        // view. It is held in a final local so the dialog callback can use it.
                        TextView cdCodigo = (TextView) view.findViewById(R.id.lstFavoritosCod);

                        final String codigo = cdCodigo.getText().toString();

                        AlertDialog.Builder Alert = new AlertDialog.Builder(ListaFavoritosActivity.this);
                        Alert.setTitle("Atenção");
                        Alert.setMessage("Deseja deletar o endereço ?");
                        // Only SIM triggers the deletion; NÃO has an empty listener and just
                        // closes the dialog.
                        Alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                EnviaFavoritos(codigo);
                            }
                        });
                        Alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        });
                        Alert.show();

                    }
                });
            }
        });
        progressDialog.dismiss();
    }

    /**
     * Sends one delete request for cd_codigo, with dt_system, on a worker thread. The reply body
     * is ignored, so any call that returns without throwing counts as success. Success sends what
     * 2, whose OK reloads the list. An exception sends what 1 and leaves the list unchanged.
     */
    public void EnviaFavoritos(final String cd_codigo) {
        progressDialog = ProgressDialog.show(ListaFavoritosActivity.this, "Processando...", "Enviando! Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);
        new Thread() {
            public void run() {
                ArrayList<NameValuePair> parametros;
                parametros = new ArrayList<>();

                parametros.add(new BasicNameValuePair("cd_codigo", cd_codigo));
                parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                try {

                    jtphttpclient.EnviaHttpClient("http://www.servidor-app.example/baixadataxi/clientdeletefavoritos", parametros);

                    progressDialog.dismiss();

                    Message msg = new Message();
                    msg.what = 2;
                    Bundle b = new Bundle();
                    b.putString("tx_titulo","BaixadaTaxi - Informa");
                    b.putString("tx_mensagem","Endereço deletado com sucesso!");
                    msg.setData(b);
                    mhandlerErro.sendMessage(msg);
                }
                catch(Exception e){
                    progressDialog.dismiss();
                    e.printStackTrace();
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
     * Reloads the list by the same path onCreate uses.
     */
    public void teste() {
        PopulaListaFavoritos();
    }

    /**
     * Empty override, so the back key has no effect here.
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
