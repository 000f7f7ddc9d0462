package br.com.renravik.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class jtphttpclient {

	/**
	 * @param url endereco do servidor
	 * @param param parametros enviados no formulario (POST, UTF-8)
	 * @return corpo da resposta do servidor
	 * Envia os parametros ao servidor; erro de conexao ou status HTTP de erro lanca Exception
	 */
	public static String EnviaHttpClient(String url, ArrayList<NameValuePair> param) throws Exception {

		StringBuilder formulario = new StringBuilder();
		for (NameValuePair p : param) {
			if (formulario.length() > 0) {
				formulario.append('&');
			}
			formulario.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		byte[] corpo = formulario.toString().getBytes("UTF-8");

		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexao.setConnectTimeout(15000);
			conexao.setReadTimeout(30000);
			conexao.setRequestMethod("POST");
			conexao.setDoOutput(true);
			conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conexao.setFixedLengthStreamingMode(corpo.length);
			OutputStream saida = conexao.getOutputStream();
			saida.write(corpo);
			saida.close();

			return LeResposta(conexao);
		} finally {
			conexao.disconnect();
		}
	}

	/**
	 * @return o corpo da resposta (UTF-8); status HTTP de erro lanca Exception
	 */
	public static String LeResposta(HttpURLConnection conexao) throws Exception {
		int status = conexao.getResponseCode();
		if (status >= 400) {
			throw new Exception("HTTP " + status + " - " + conexao.getURL());
		}

		InputStream entrada = conexao.getInputStream();
		ByteArrayOutputStream resposta = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int lidos; (lidos = entrada.read(buffer)) != -1;) {
			resposta.write(buffer, 0, lidos);
		}
		entrada.close();
		return resposta.toString("UTF-8");
	}
}
