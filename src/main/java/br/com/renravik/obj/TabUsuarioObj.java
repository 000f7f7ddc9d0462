/*
 * Read-only holder of two Integer codes and two texts for a user. tx_cpf is kept as plain text and
 * is not checked here.
 */
package br.com.renravik.obj;

public class TabUsuarioObj {

	private Integer cd_usuario;
	private Integer cd_tipo_resp_paypal;
	private String tx_usuario;
	private String tx_cpf;

	public TabUsuarioObj() {
		super();
	}

	public Integer getCd_usuario() {
		return cd_usuario;
	}

	public Integer getCd_tipo_resp_paypal() {
		return cd_tipo_resp_paypal;
	}

	public String getTx_usuario() {
		return tx_usuario;
	}

	public String getTx_cpf() {
		return tx_cpf;
	}

}
