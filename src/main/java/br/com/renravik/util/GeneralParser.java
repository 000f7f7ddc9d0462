package br.com.renravik.util;

public class GeneralParser {

	/**
	 * @param valor texto
	 * @return o numero do texto, ou 0 quando nulo ou nao numerico
	 */
	public static int parseInt(String valor) {
		try {
			return Integer.parseInt(valor.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
