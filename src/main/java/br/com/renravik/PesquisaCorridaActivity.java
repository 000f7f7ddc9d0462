/*
 * Runs the satisfaction survey for a ride, showing the ride number and driver text that were saved
 * in the "PrefCorrida" preferences. Sending requires all three ratings to be non-zero.
 * EnviaPesquisa then posts the ratings and note to the server on a background thread and passes
 * the outcome to mhandlerErro. A what code of 2 shows the server's reply and closes the screen on
 * OK. A code of 1 only informs, and the screen stays open for another try.
 */
package br.com.renravik;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.renravik.util.UtilBean;
import br.com.renravik.util.Validator;
import br.com.renravik.util.jtphttpclient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
public class PesquisaCorridaActivity extends AppCompatActivity {
	
    /**
     * A different preference file from the login screen's; the ride number and driver text are
     * read from here.
     */
    private static final String PREF_NAME = "PrefCorrida";
    ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pesquisa_corrida);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tb_pesquisa);
        mToolbar.setTitle("BaixadaTaxi");
        mToolbar.setSubtitle("Pesquisa de Satisfação");
        mToolbar.setLogo(R.drawable.iconebaixada);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(mToolbar);

        // final so the send button's listener can read the ride number when it is clicked.
        final SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

        TextView txCdCorrida = (TextView) findViewById(R.id.textViewPesquisaCdCorrida);
        // Shows 0 when no ride has been stored.
        txCdCorrida.setText(String.valueOf(sp.getInt("cd_corrida", 0)));

        TextView txUnidade = (TextView) findViewById(R.id.textViewPesquisaCdEmpresaCdUnidade);
        txUnidade.setText(sp.getString("tx_taxista", ""));

        final RatingBar ratAtendimento = (RatingBar) findViewById(R.id.ratingPesquisaVlAtendimento);
        final RatingBar ratLimpeza = (RatingBar) findViewById(R.id.ratingPesquisaVlLimpezaInterna);
        final RatingBar ratPreco = (RatingBar) findViewById(R.id.ratingPesquisaVlPreco);

        final EditText tx_obs = (EditText) findViewById(R.id.editTextPesquisaObs);

        Button btPesqEnviar = (Button) findViewById(R.id.btPesquisaEnviar);
        btPesqEnviar.setOnClickListener(new OnClickListener() {
                                              public void onClick(View v) {
                                                  // A RatingBar reads 0 when the user has not rated
                                                  // it; the warning goes through code 1, so the screen
                                                  // stays open for correction.
                                                  if (ratAtendimento.getRating() == 0 || ratLimpeza.getRating() == 0 ||  ratPreco.getRating() == 0){
                                                      Message msg = new Message();
                                                      msg.what = 1;
                                                      Bundle b = new Bundle();
                                                      b.putString("tx_titulo", "Atenção");
                                                      b.putString("tx_mensagem", "Atendimento, Limpeza Interna e Preço são obrigatórios!");
                                                      msg.setData(b);
                                                      mhandlerErro.sendMessage(msg);
                                                  }else {
                                                      // The ride number is read from the preferences again
                                                      // at click time, not taken from the text view.
                                                      EnviaPesquisa(sp.getInt("cd_corrida", 0),
                                                              ratAtendimento.getRating(), ratLimpeza.getRating(), ratPreco.getRating(), tx_obs.getText().toString());
                                                  }
                                              }
                                          }
        );
	}


    /**
     * The float ratings are widened to double, and String.valueOf sends them in decimal form: for
     * example, 4 stars becomes "4.0" and three and a half becomes "3.5".
     */
    public void EnviaPesquisa(final Integer cd_corrida, final double ratAtendimento, final double ratLimpeza, final double ratPreco, final String tx_obs) {

        progressDialog = ProgressDialog.show(PesquisaCorridaActivity.this,
                "Processando...", "Enviando Status do Cliente. Por favor, aguarde!", false, true);
        // Non-cancelable, so the dialog stays up until the worker thread dismisses it.
        progressDialog.setCancelable(false);

        new Thread() {
            public void run() {
                try{
                    ArrayList<NameValuePair>parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("cd_corrida", String.valueOf(cd_corrida)));
                    parametros.add(new BasicNameValuePair("vl_pesq_atendimento", String.valueOf(ratAtendimento)));
                    parametros.add(new BasicNameValuePair("vl_pesq_limpeza_veiculo", String.valueOf(ratLimpeza)));
                    parametros.add(new BasicNameValuePair("vl_pesq_preco", String.valueOf(ratPreco)));
                    parametros.add(new BasicNameValuePair("tx_pesq_obs", tx_obs));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                    // Blocks only this worker thread until the server replies.
                    String resp = jtphttpclient.EnviaHttpClient("http://www.servidor-app.example/baixadataxi/cadpesquisataxista", parametros);
                    progressDialog.dismiss();
                    // A non-blank reply is shown as the alert's text and closes the survey on OK;
                    // a blank reply only dismisses the progress dialog and leaves the screen open.
                    if (!Validator.isBlankOrNull(resp)){
                        Message msg = new Message();
                        msg.what = 2;
                        Bundle b = new Bundle();
                        b.putString("tx_titulo", "Atenção");
                        b.putString("tx_mensagem", resp);
                        msg.setData(b);
                        mhandlerErro.sendMessage(msg);
                    }

                }catch (Exception ex) {
                    // On any failure, code 1 keeps the survey open so the user can send again.
                    progressDialog.dismiss();
                    Log.i("Erro Envio Pesquisa", String.valueOf(ex.getMessage()));
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão Servidor");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa e envie novamente!");
                    msg.setData(b);
                    mhandlerErro.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Built in a field initializer on the main thread, so both alerts are created there; code 1
     * only informs, while code 2's OK button also finishes the activity.
     */
    private Handler mhandlerErro = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    AlertDialog.Builder Alert = new AlertDialog.Builder(PesquisaCorridaActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                }
                break;
                case 2: {
                    AlertDialog.Builder Alert = new AlertDialog.Builder(PesquisaCorridaActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    // Closing here ends the survey after the server has accepted it.
                    Alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                finish();
                            }
                    });
                    Alert.show();
                }
                break;
            }
        }
    };

}
