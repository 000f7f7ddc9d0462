/*
 * Runs the user sign-up screen, which validates the form on the UI thread, posts the data to a web
 * service on a worker thread and acts on the XML reply. The click listener checks in order: all
 * fields filled, passwords equal, CPF, birth date, email. Only then does it call EnviaCadatro.
 * EnviaCadatro fills the shared `param` and `progressDialog` fields, then starts the thread that
 * reads them. The thread saves the login and opens the map screen on success. Errors go back as
 * what=1 messages to `mhandlerErro`, which shows them as dialogs on the main thread.
 */
package br.com.renravik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import br.com.renravik.obj.TabUsuarioObj;
import br.com.renravik.util.UtilBean;
import br.com.renravik.util.Validator;
import br.com.renravik.util.jtphttpclient;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CadastroActivity extends Activity {

    /* cria dialog de processamento */
    ProgressDialog progressDialog;
    /**
     * Request parameters for the sign-up POST. Each EnviaCadatro call rebuilds the list, and it is
     * complete before the worker thread's start(), so the thread sees every entry.
     */
    ArrayList<NameValuePair> param;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cadastro);
		
		// The display stays awake for as long as this window is shown, including while the upload
		// is running.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    
		
		Button btEnviaCadastro = (Button)findViewById(R.id.btCadastro);
		btEnviaCadastro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
						//Valida entrada de Dados			    
				        EditText editTextNome = (EditText) findViewById(R.id.EditTextNome);
				        EditText editTextSobrenome = (EditText) findViewById(R.id.editTextSobreNome);
				        EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
				        EditText editTextFone = (EditText) findViewById(R.id.editTextFone);
				        EditText editTextSenha = (EditText) findViewById(R.id.editTextSenha);
				        EditText editTextConfSenha = (EditText) findViewById(R.id.editTextConfSenha);
				        EditText editTextCPF = (EditText) findViewById(R.id.editTextCPF);
				        EditText editTextDtNascimento = (EditText) findViewById(R.id.editTextDtNascimento);
				        
				        // Each of the eight fields must be non-empty after trimming. A blank one
				        // skips every other check and falls to the "all fields required" alert in
				        // the else branch.
				        if (!Validator.isBlankOrNull(editTextNome.getText().toString().trim())
				        		&& !Validator.isBlankOrNull(editTextSobrenome.getText().toString().trim())
				        		&& !Validator.isBlankOrNull(editTextEmail.getText().toString().trim())
				        		&& !Validator.isBlankOrNull(editTextFone.getText().toString().trim())
				        		&& !Validator.isBlankOrNull(editTextSenha.getText().toString().trim())
				        		&& !Validator.isBlankOrNull(editTextConfSenha.getText().toString().trim())
				        		&& !Validator.isBlankOrNull(editTextCPF.getText().toString().trim())
				        		&& !Validator.isBlankOrNull(editTextDtNascimento.getText().toString().trim())){
				        	// Both passwords are compared after trim, so "abc " matches "abc". The
				        	// untrimmed text is what gets read and sent below.
				        	if (!editTextSenha.getText().toString().trim().equals(editTextConfSenha.getText().toString().trim())){
								AlertDialog.Builder Alert = new AlertDialog.Builder(CadastroActivity.this);
								Alert.setTitle("Cadastro - Senhas");
								Alert.setMessage("A senhas não conferem!");
				            	Alert.setNeutralButton("OK", null);
				            	Alert.show();
						    }else{
						       
						    	String tx_nome = editTextNome.getText().toString();
						        String tx_sobrenome = editTextSobrenome.getText().toString();
						        String tx_email = editTextEmail.getText().toString();
						        String tx_fone = editTextFone.getText().toString();						        
						        String tx_senha = editTextSenha.getText().toString();
						        String tx_cpf = editTextCPF.getText().toString();
						        String dt_nascimento = editTextDtNascimento.getText().toString();
					        	
						        // Checks run as CPF, then birth date in ddMMyyyy form (e.g.
						        // 25121990), then email. Only the first failure is shown, and
						        // EnviaCadatro runs only when all three pass.
						        if (!Validator.isValidCPF(tx_cpf)){
									AlertDialog.Builder Alert = new AlertDialog.Builder(CadastroActivity.this);
									Alert.setTitle("Cadastro");
									Alert.setMessage("CPF Inválido!");
					            	Alert.setNeutralButton("OK", null);
					            	Alert.show();
								}else if (!Validator.isValidDate("ddMMyyyy", dt_nascimento)){
									AlertDialog.Builder Alert = new AlertDialog.Builder(CadastroActivity.this);
									Alert.setTitle("Cadastro");
									Alert.setMessage("Dt.Nascimento inválida!");
					            	Alert.setNeutralButton("OK", null);
					            	Alert.show();
								}else if (!Validator.isEmailValid(tx_email)){
									AlertDialog.Builder Alert = new AlertDialog.Builder(CadastroActivity.this);
									Alert.setTitle("Cadastro");
									Alert.setMessage("Email inválido!");
					            	Alert.setNeutralButton("OK", null);
					            	Alert.show();
								}else{
							    		//Envia Formulario
								        EnviaCadatro(tx_nome, tx_sobrenome, tx_email, tx_fone
								        			,tx_senha,tx_cpf,dt_nascimento);
								}
						    }
				        }else{
							AlertDialog.Builder Alert = new AlertDialog.Builder(CadastroActivity.this);
							Alert.setTitle("Cadastro");
							Alert.setMessage("Todos os campos são obrigatorios!");
			            	Alert.setNeutralButton("OK", null);
			            	Alert.show();
						}														
			}catch(Exception ex){
				AlertDialog.Builder Alert = new AlertDialog.Builder(CadastroActivity.this);
				Alert.setTitle("Conexão");
				Alert.setMessage("Erro de Conexão :" + ex.getMessage());
            	Alert.setNeutralButton("OK", null);
            	Alert.show();
			}
		}
		});
	}	
	
	/**
	 * Shows a cancelable progress dialog and builds the eight POST parameters. It then runs the
	 * request, XML parsing and follow-up on a new thread and returns at once.
	 */
	public void EnviaCadatro(String nome, String sobrenome, String email, String fone
							,String senha,String cpf,String nascimento){
			
		//Envia dados para API
		progressDialog = ProgressDialog.show(this, "Processando...", "Enviando seu Cadastro! Por favor, aguarde!", false, true);
		
		param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("tx_nome", nome));
		param.add(new BasicNameValuePair("tx_sobrenome", sobrenome));
		param.add(new BasicNameValuePair("tx_email", email));
		param.add(new BasicNameValuePair("tx_fone", fone));
		param.add(new BasicNameValuePair("tx_senha", senha));
		param.add(new BasicNameValuePair("tx_cpf", cpf));		
		param.add(new BasicNameValuePair("dt_nascimento", nascimento));		
		// The eighth parameter is the device timestamp from UtilBean.DateSystem.
		param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
		
		final Thread runExportDados = new Thread(){
			@Override
			public void run(){
					try{
							// The call blocks until the reply arrives, which is why it runs off
							// the UI thread. The reply is parsed as XML despite the variable name.
							String jSon = jtphttpclient.EnviaHttpClient("http://www.taxiservice.example/baixadataxi/cadastrousuario26012016",param);
						    
							//Transformar XML em Objeto Java 													
							XStream xstream = UtilBean.criaXStream(TabUsuarioObj.class);
							// Maps each <dados> element to TabUsuarioObj. The cast assumes the
							// root is a list. Any other root throws ClassCastException, which
							// lands in the catch below and shows the connection message.
							xstream.alias("dados", TabUsuarioObj.class);
					        List<TabUsuarioObj> l =(List<TabUsuarioObj>) xstream.fromXML(jSon);//objecto convertido como List
														
							for (TabUsuarioObj tl:l){
								// A cd_usuario of 2 marks a refused sign-up. Its tx_usuario text
								// becomes the dialog message.
								if (tl.getCd_usuario() == 2){
									
									 progressDialog.dismiss();						            
									
										//Exibe Mensagem Erro
						            	Message msg = new Message();
										msg.what = 1;
									       
									    Bundle b = new Bundle();
									    b.putString("tx_titulo", "Cadastro");
									    b.putString("tx_mensagem",tl.getTx_usuario());
									    msg.setData(b);
									       
									    mhandlerErro.sendMessage(msg);
									
								}else{

									// Any other code is treated as the new account. The login is
									// stored under "LoginPref" with the phone number as login, and
									// commit() writes it synchronously before the map screen
									// starts.
									SharedPreferences.Editor editor = getSharedPreferences("LoginPref", MODE_PRIVATE).edit();
									editor.putString("tx_login", fone);
									editor.putString("tx_senha", senha);
									editor.putInt("cd_usuario", tl.getCd_usuario());
									editor.putString("tx_usuario", tl.getTx_usuario());
									editor.putString("tx_cpf", cpf);
									editor.putInt("cd_tipo_resp_paypal", 0);
									editor.commit();

									Intent MapaLocalizacaoUsuario = new Intent(CadastroActivity.this,MapaLocalizacaoUsuarioActivity.class);
									Bundle parametros = new Bundle();
						            parametros.putInt("cd_usuario",tl.getCd_usuario());
						            parametros.putString("tx_usuario",tl.getTx_usuario());
						            MapaLocalizacaoUsuario.putExtras(parametros);
						            // One map activity is started for each entry that is not code
						            // 2, and this activity is not finished.
						            startActivity(MapaLocalizacaoUsuario);
									
								}			
								
							}												
							
							// On the success path this is the only place the progress dialog is
							// closed.
							progressDialog.dismiss(); 
						}catch(Exception e){
							
							// Network, parse and cast failures all end here and get the same
							// generic connection message.
							progressDialog.dismiss(); 
														
							//Exibe Mensagem Erro
			            	Message msg = new Message();
							msg.what = 1;
						       
						    Bundle b = new Bundle();
						    b.putString("tx_titulo", "Conexão Servidor");
						    b.putString("tx_mensagem","Erro de Conexão: Verifique se sua conexão internet está ativa!");
						    msg.setData(b);
						       
						    mhandlerErro.sendMessage(msg);
						}    
				}
			};	
			
			runExportDados.start();
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cadastro, menu);
		return true;
	}
	
	/**
	 * Created in a field initializer, so it binds to the main looper. Worker threads send messages
	 * here so dialogs are built on the UI thread. Only what==1 is acted on; other codes are
	 * ignored.
	 */
	private Handler mhandlerErro = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                 	    
     	  	  	switch (msg.what){
     	  	  	
        	  	  	case 1: //Exibe Mensagem
        	  	  		
        	  	  		AlertDialog.Builder Alert = new AlertDialog.Builder(CadastroActivity.this);
        					Alert.setTitle(msg.getData().getString("tx_titulo"));
        					Alert.setMessage(msg.getData().getString("tx_mensagem"));
        					Alert.setNeutralButton("OK", null);
        					Alert.show();
        					
        	  	  			break;							
     	  	  		
        	  	}   
        }
     };	
     

}
