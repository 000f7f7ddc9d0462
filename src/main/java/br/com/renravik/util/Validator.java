package br.com.renravik.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class Validator {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * @param valor texto
	 * @return true quando nulo ou so espacos
	 */
	public static boolean isBlankOrNull(String valor) {
		return valor == null || valor.trim().length() == 0;
	}

	/**
	 * @param cpf CPF com ou sem pontuacao
	 * @return true quando tem 11 digitos e os dois digitos verificadores conferem (modulo 11)
	 */
	public static boolean isValidCPF(String cpf) {
		if (cpf == null) {
			return false;
		}
		String digitos = cpf.replaceAll("[.\\-\\s]", "");
		if (!digitos.matches("\\d{11}") || digitos.matches("(\\d)\\1{10}")) {
			return false;
		}
		for (int posicao = 9; posicao <= 10; posicao++) {
			int soma = 0;
			for (int i = 0; i < posicao; i++) {
				soma += (digitos.charAt(i) - '0') * (posicao + 1 - i);
			}
			int digito = 11 - soma % 11;
			if (digito >= 10) {
				digito = 0;
			}
			if (digito != digitos.charAt(posicao) - '0') {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param formato ex.: ddMMyyyy
	 * @param data texto da data
	 * @return true quando o texto inteiro e uma data real no formato (sem leniencia)
	 */
	public static boolean isValidDate(String formato, String data) {
		if (isBlankOrNull(data) || data.length() != formato.length()) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(formato);
		sdf.setLenient(false);
		ParsePosition posicao = new ParsePosition(0);
		return sdf.parse(data, posicao) != null && posicao.getIndex() == data.length();
	}

	/**
	 * @param email endereco de e-mail
	 * @return true quando tem a forma nome@dominio.xx
	 */
	public static boolean isEmailValid(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}
}
