/*
 * Geocodes in both directions with plain GETs to Google's Geocoding service. One call stores
 * address parts from a position; the other stores latitude and longitude, as text, from an
 * address. Callers read the results from the getters after a call. A call that finds nothing
 * leaves the fields as they were, either null or holding an earlier call's values. ConsultaGoogle,
 * which AutoCompleteAdapter also uses, sets timeouts and leaves reading to
 * jtphttpclient.LeResposta, which throws on HTTP status 400 or above.
 */
package br.com.renravik.location;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Normalizer;

import org.json.JSONArray;
import org.json.JSONObject;

import br.com.renravik.util.Validator;
import br.com.renravik.util.jtphttpclient;

// Geocodificacao pelo servico do Google (usada quando o Geocoder do aparelho nao encontra o endereco)
public class JTPLocationBean {

	private static final String URL_GEOCODE = "http://maps.googleapis.com/maps/api/geocode/json";

	private String endereco;
	private String numero;
	private String bairro;
	private String cidade;
	private String latitude;
	private String longitude;

	/**
	 * Endereco (rua, numero, bairro, cidade) de uma posicao
	 */
	public void AchaEnderecoPorLatitudeLongitudeGoogle(String lat, String lng) throws Exception {

		// lat and lng are joined unencoded, for example "-23.5,-46.6".
		JSONObject resposta = new JSONObject(ConsultaGoogle(URL_GEOCODE + "?sensor=false&latlng=" + lat + "," + lng));
		JSONArray resultados = resposta.getJSONArray("results");
		if (resultados.length() == 0) {
			return;
		}

		// Only the first, best-ranked result is read.
		JSONArray componentes = resultados.getJSONObject(0).getJSONArray("address_components");
		for (int i = 0; i < componentes.length(); i++) {
			JSONObject componente = componentes.getJSONObject(i);
			// The types array is turned into JSON text and searched for quoted names;
			// ["route","political"] contains "\"route\"". For each component, only the first
			// branch that matches applies.
			String tipos = componente.getJSONArray("types").toString();
			String nome = componente.getString("long_name");

			if (tipos.contains("\"route\"")) {
				endereco = nome;
			} else if (tipos.contains("\"street_number\"")) {
				numero = nome;
			} else if (tipos.contains("\"sublocality")) {
				bairro = nome;
			} else if (tipos.contains("\"administrative_area_level_2\"") || (cidade == null && tipos.contains("\"locality\""))) {
				cidade = nome;
			}
		}
	}

	/**
	 * Latitude e longitude de um endereco; false quando o Google nao o encontra
	 */
	public boolean AchaLatitudeLongitudePeloEnderecoGoogle(String endereco, String numero, String bairro) throws Exception {

		// Blank parts are skipped: ("Rua A", "10", "") gives "Rua A, 10". A null endereco throws
		// NullPointerException here.
		StringBuilder texto = new StringBuilder(endereco);
		if (!Validator.isBlankOrNull(numero)) {
			texto.append(", ").append(numero);
		}
		if (!Validator.isBlankOrNull(bairro)) {
			texto.append(", ").append(bairro);
		}

		JSONObject resposta = new JSONObject(ConsultaGoogle(URL_GEOCODE + "?sensor=false&address=" + URLEncoder.encode(texto.toString(), "UTF-8")));
		JSONArray resultados = resposta.getJSONArray("results");
		// "results" is read before the status check, so a reply without that key throws instead of
		// returning false. A status such as ZERO_RESULTS returns false and leaves latitude and
		// longitude unchanged.
		if (!"OK".equals(resposta.optString("status")) || resultados.length() == 0) {
			return false;
		}

		JSONObject local = resultados.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
		latitude = String.valueOf(local.getDouble("lat"));
		longitude = String.valueOf(local.getDouble("lng"));
		return true;
	}

	/**
	 * @return o texto sem acentos
	 */
	public String removeAcentuacao(String texto) {
		// NFD splits "ã" into "a" plus a combining tilde, which the regex removes: "São" becomes
		// "Sao".
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}", "");
	}

	/**
	 * @return o corpo da resposta (GET) de um servico do Google
	 */
	public static String ConsultaGoogle(String url) throws Exception {
		// The finally block disconnects even when reading throws. Timeouts are 15 s to connect and
		// 30 s to read.
		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexao.setConnectTimeout(15000);
			conexao.setReadTimeout(30000);
			return jtphttpclient.LeResposta(conexao);
		} finally {
			conexao.disconnect();
		}
	}

	public String getEndereco() {
		return endereco;
	}

	public String getNumero() {
		return numero;
	}

	public String getBairro() {
		return bairro;
	}

	public String getCidade() {
		return cidade;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
