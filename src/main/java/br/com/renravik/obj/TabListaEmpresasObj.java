/*
 * Read-only holder pairing a client code and company name with an authorizer code and name. The
 * codes are Integer, so an unset code reads null rather than 0.
 */
package br.com.renravik.obj;

public class TabListaEmpresasObj {

	private Integer cd_cliente;
	private Integer cd_autorizador;
	private String tx_empresa;
	private String tx_autorizador;

	public TabListaEmpresasObj() {
		super();
	}

	public Integer getCd_cliente() {
		return cd_cliente;
	}

	public Integer getCd_autorizador() {
		return cd_autorizador;
	}

	public String getTx_empresa() {
		return tx_empresa;
	}

	public String getTx_autorizador() {
		return tx_autorizador;
	}

}
