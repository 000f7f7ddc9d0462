package br.com.renravik.util;

/**
 * Server settings. The status service appends its endpoint path to URL_SERVIDOR_JTP.
 */
public class Constantes {

	// URL Servidor
	public static final String URL_SERVIDOR_JTP = "http://www.servidor.example/baixadataxi";
	
	// Versão Do Sistema
	public static final String VERSAO_SISTEMA = "16";
	
}
