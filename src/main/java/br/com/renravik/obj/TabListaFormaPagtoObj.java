/*
 * Read-only holder of a payment option: an Integer code and two description texts, each exposed by
 * a getter.
 */
package br.com.renravik.obj;

public class TabListaFormaPagtoObj {

	private Integer cd_pagto;
	private String tx_descricao;
	private String tx_descricao2;

	public TabListaFormaPagtoObj() {
		super();
	}

	public Integer getCd_pagto() {
		return cd_pagto;
	}

	public String getTx_descricao() {
		return tx_descricao;
	}

	public String getTx_descricao2() {
		return tx_descricao2;
	}

}
