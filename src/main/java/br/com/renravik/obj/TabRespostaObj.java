/*
 * Read-only holder of an Integer code and a reply text, each exposed by its getter.
 */
package br.com.renravik.obj;

public class TabRespostaObj {

	private Integer cd_codigo;
	private String tx_resposta;

	public TabRespostaObj() {
		super();
	}

	public Integer getCd_codigo() {
		return cd_codigo;
	}

	public String getTx_resposta() {
		return tx_resposta;
	}

}
