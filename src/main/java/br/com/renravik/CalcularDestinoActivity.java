package br.com.renravik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

@SuppressLint("ValidFragment")
public class CalcularDestinoActivity extends Activity {
	
    @SuppressLint("ValidFragment")
    public CalcularDestinoActivity(){
	 
 	}

    private AutoCompleteTextView editTextCalcularDestinoEndereco;        

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calcular_destino_layout);
		
		editTextCalcularDestinoEndereco = (AutoCompleteTextView) findViewById(R.id.EditTextCalcularDestinoEndereco);            	        
		editTextCalcularDestinoEndereco.setAdapter(new AutoCompleteAdapter2(this));
		
		Button btCalcularDestino = (Button) findViewById(R.id.btCalcularDestinoCalcular);
		btCalcularDestino.setOnClickListener(new View.OnClickListener() {
			@Override    
			public void onClick(View v) {
	
			}
			
		});	
		
		Button btSair = (Button) findViewById(R.id.btCalcularDestinoSair);
		btSair.setOnClickListener(new View.OnClickListener() {
			@Override    
			public void onClick(View v) {
	    		
				finish();
	    		
			}
		});
		

	}	     
	
    /* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();		
	} 
	
    /* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		Log.i("Script", "onStop()");
		
	}   
	
	//Message Erro
    private Handler mhandlerErro = new Handler() {
        @Override
        public void handleMessage(Message msg) {
              	    	  	  	
     	  	  	switch (msg.what){
     	  	  		     	  	  	
        	  	  	case 1: //Exibe Mensagem
        	  	  		
        	  	  		AlertDialog.Builder Alert = new AlertDialog.Builder(CalcularDestinoActivity.this);
        					Alert.setTitle(msg.getData().getString("tx_titulo"));
        					Alert.setMessage(msg.getData().getString("tx_mensagem"));
        					Alert.setNeutralButton("OK", null);
        					Alert.show();
        	  	  			break;					  	  		     			
        	}   
        }
     };

}
