package br.com.renravik.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Pattern;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

public class UtilBean {
	
	/**
	 * Prints distancia, in kilometres, for two fixed coordinate pairs.
	 */
	public static void main(String[] args) {
		
		double resp = distancia(-23.9259771, -46.3920541, -23.5544381, -46.6541568); 
		System.out.println(resp);
		
	}
	
	/**
	 * @param str frase utf-8
	 * @return string iso-8859-1
	 * Transforma caracter UTF8 em ISO
	 */
	static public String UTF8toISO(String str){
		 
        // Characters that ISO-8859-1 cannot hold are replaced by the encoder's replacement byte,
        // '?'.
        Charset utf8charset = Charset.forName("UTF-8");
        Charset iso88591charset = Charset.forName("ISO-8859-1");
 
        ByteBuffer inputBuffer = ByteBuffer.wrap(str.getBytes(utf8charset));
 
        // decode UTF-8
        CharBuffer data = utf8charset.decode(inputBuffer);
 
        // encode ISO-8859-1
        ByteBuffer outputBuffer = iso88591charset.encode(data);
        // The backing array can be longer than the encoded content. Only the first limit() bytes
        // are decoded.
        byte[] outputData = outputBuffer.array();
 
        return new String(outputData, 0, outputBuffer.limit(), iso88591charset);
 
        }
	
	
	/**
	 * @param str frase
	 * @return string
	 * Retira acentos e Caracteres Especiais Exemplo: .´`@#etc.
	 */
	public static String TiraCaracterEspecial(String str)
	{		
		// Splits into single chars (UTF-16 units). Lowercasing first lets upper-case accents
		// match, and the result is always lowercase. Example: "Ação!" becomes "acao!".
		String[] arr_items = Pattern.compile("").split(str.toLowerCase());
		String retorno = "";
			
		for (int i =0; i<=arr_items.length -1; i++)
		{			
			if(arr_items[i].equals("á"))
			{
				retorno = retorno + "a";
			}else if(arr_items[i].equals("="))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("é"))
			{
				retorno = retorno + "e";
			}else if(arr_items[i].equals("í"))
			{
				retorno = retorno + "i";
			}else if(arr_items[i].equals("ó"))
			{
				retorno = retorno + "o";
			}else if(arr_items[i].equals("ú"))
			{
				retorno = retorno + "u";
			}else if(arr_items[i].equals("â"))
			{
				retorno = retorno + "a";
			}else if(arr_items[i].equals("ê"))
			{
				retorno = retorno + "e";
			}else if(arr_items[i].equals("ô"))
			{
				retorno = retorno + "o";
			}else if(arr_items[i].equals("ã"))
			{
				retorno = retorno + "a";
			}else if(arr_items[i].equals("õ"))
			{
				retorno = retorno + "o";
			}else if(arr_items[i].equals("ç"))
			{
				retorno = retorno + "c";
			}else if(arr_items[i].equals("&"))
			{
				retorno = retorno + "e";
			}else if(arr_items[i].equals("."))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("|"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("}"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("{"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("@"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("#"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("$"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("¨"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("*"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("("))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals(")"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals(":"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals(";"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("]"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("["))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("´"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("`"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("?"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("¦"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("\""))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("§"))
			{
				retorno = retorno + "";
			}else if(arr_items[i].equals("\\\u0080"))
			{
				retorno = retorno + "C";
			}else if(arr_items[i].equals("\u0080"))
			{
				retorno = retorno + "C"; 
			}else{
				// Characters not listed pass through unchanged.
				retorno = retorno +  arr_items[i];
			}			
		}		
		return retorno;
	}
	
	/**
	 * Degrees to radians. Example: 180 gives π.
	 */
	public double ConverteGrausRadianos(double valor)
	{		
		return (Math.PI * valor / 180.0);
	}
	
	/**
	 * @param tipo classe dos itens "dados" da resposta do servidor
	 * @return XStream que so cria a lista e os itens desse tipo
	 */
	public static XStream criaXStream(Class<?> tipo) {
		// Denies every type by default, then allows null, primitives and the listed types.
		XStream xstream = new XStream();
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { tipo, ArrayList.class, LinkedList.class, String.class });
		return xstream;
	}
	
	// Data e hora atual como String (formato Timestamp)
	public static String DateSystem()
	{		
		// Timestamp text is yyyy-mm-dd hh:mm:ss.fffffffff in the device's time zone.
		Timestamp systemDate = new Timestamp(System.currentTimeMillis());
		
		return String.valueOf(systemDate);
	}
	
	/**
	 * Spherical law of cosines on colatitudes (90 − latitude). Inputs are in degrees and the
	 * result is in kilometres. Example: two points 1° apart on one meridian give 6371·π/180 ≈
	 * 111.2.
	 */
	public static double distancia (double latitudeInicial, double longitudeInicial, double latitudeFinal, double longitudeFinal)
	{
	    int raioTerra = 6371;
	    
	    int valorMetade = 90;
	    
	    double v1 = Math.cos((valorMetade - latitudeFinal) * Math.PI / 180);
	    double v2 = Math.cos((valorMetade - latitudeInicial) * Math.PI / 180);
	    double v3 = Math.sin((valorMetade - latitudeFinal) * Math.PI / 180);
	    double v4 = Math.sin((valorMetade - latitudeInicial) * Math.PI / 180);
	    double v5 = Math.cos((longitudeInicial - longitudeFinal) * Math.PI / 180);

	    // Rounding can push the cosine sum slightly above 1 for equal points. acos of that is NaN,
	    // so the sum is capped at 1.
	    double result = raioTerra * Math.acos(Math.min(1, v1*v2+v3*v4*v5));
	  
	    return result;
	}
	
	
	/**
	 * @param valor - Objeto
	 * @param nulo - String 
	 * @return
	 * Retorna tratando a variavel se é nula ou se esta vazia	 
	 */
	public static String isnull(Object valor,String nulo)
	{
		String tx_result = "";
		
		// Only null selects nulo. An empty string is returned as is.
		if(valor != null)
		{
			tx_result = valor.toString();
		}else {
			tx_result = nulo;
		}
		return tx_result;
	}
		
	/**
	 * @param valor - int
	 * @param nulo - int 
	 * @return
	 * Retorna nulo se valor for zero, senao valor	 
	 */
	public Integer isnull(int valor,int nulo)
	{
		Integer tx_result = 0;
		
		// Zero is treated as missing and replaced by nulo.
		if(valor != 0)
		{
			tx_result = valor;
		}else {
			tx_result = nulo;
		}
		return tx_result;
	}
	
	/**
	 * @param valor - Objeto
	 * @param nulo - int 
	 * @return
	 * Retorna tratando a variavel se é nula ou se esta vazia	 
	 */
	public int isnull(Object valor,int nulo)
	{
		Integer tx_result = 0;
		
		if(valor != null)
		{
			// A non-null value is converted through its toString text.
			tx_result = GeneralParser.parseInt(valor.toString());
			
		}else {
			tx_result = nulo;
		}
		return tx_result;
	}
	
	/**
	 * @param valor - Integer
	 * @param nulo - int 
	 * @return
	 * Retorna tratando a variavel se é nula ou se nao e positiva	 
	 */
	public int isnull(Integer valor,int nulo)
	{
		Integer tx_result = 0;
		
		try {
			// Null, zero and negative values all give nulo.
			if(valor != null && valor > 0)
			{
				tx_result = valor;
			}else {
				tx_result = nulo;
			}
		} catch (Exception e) {

		}		
		return tx_result;
	}	
	
	/**
	 * @param valor - Objeto
	 * @param nulo - Objeto 
	 * @return
	 * Retorna tratando a variavel se é nula ou se esta vazia	 
	 */
	public String isnull(Object valor,Object nulo)
	{
		String tx_result = "";
		
		if(valor != null)
		{
			tx_result = valor.toString();
		}else {
			// nulo must not be null when valor is null, or toString throws.
			tx_result = nulo.toString();
		}
		return tx_result;
	}
	
	
	/**
	 * @param valor - String
	 * @param nulo - String 
	 * @return
	 * Retorna tratando a variavel se é nula ou se for o texto "null"	 
	 */
	public static String isnull(String valor,String nulo)
	{
		// A String argument picks this overload over isnull(Object,String). Here the literal text
		// "null" also counts as missing, but an empty string is kept.
		String tx_result = "";
		
		if(valor != null &&  !valor.equals("null"))
		{
			tx_result = valor;
		}else {
			tx_result = nulo;
		}
		return tx_result;
	}
}
