/*
 * Read-only holder of a position, a company name and a premium flag. The coordinates are double
 * despite the tx_ prefix and read 0.0 when unset, while the Integer flag reads null.
 */
package br.com.renravik.obj;

public class TabLatitLongTaxistaLivreObj {

	private double tx_latitude;
	private double tx_longitude;
	private String tx_empresa;
	private Integer ck_premium;

	public TabLatitLongTaxistaLivreObj() {
		super();
	}

	public double getTx_latitude() {
		return tx_latitude;
	}

	public double getTx_longitude() {
		return tx_longitude;
	}

	public String getTx_empresa() {
		return tx_empresa;
	}

	public Integer getCk_premium() {
		return ck_premium;
	}

}
