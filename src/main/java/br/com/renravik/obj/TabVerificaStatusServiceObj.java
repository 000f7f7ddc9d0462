/*
 * Holds one ride-status record, the status code plus client and driver coordinates, which the
 * status-polling service fills from the server's XML and then copies into a Bundle. Fields are set
 * and read through plain getters and setters with no checks.
 */
package br.com.renravik.obj;

public class TabVerificaStatusServiceObj {

	/**
	 * XStream matches XML element names to these field names by default, so renaming a field
	 * changes which element fills it.
	 */
	private Integer cd_corrida;
	private Integer cd_status;
	private double tx_latitude_cliente;
	private double tx_longitude_cliente;
	private double tx_latitude_taxista;
	private double tx_longitude_taxista;	
	
	public TabVerificaStatusServiceObj() {
		super();		
	}

	public Integer getCd_corrida() {
		return cd_corrida;
	}

	public void setCd_corrida(Integer cd_corrida) {
		this.cd_corrida = cd_corrida;
	}

	public Integer getCd_status() {
		return cd_status;
	}

	public void setCd_status(Integer cd_status) {
		this.cd_status = cd_status;
	}

	public double getTx_latitude_cliente() {
		return tx_latitude_cliente;
	}

	public void setTx_latitude_cliente(double tx_latitude_cliente) {
		this.tx_latitude_cliente = tx_latitude_cliente;
	}

	public double getTx_longitude_cliente() {
		return tx_longitude_cliente;
	}

	public void setTx_longitude_cliente(double tx_longitude_cliente) {
		this.tx_longitude_cliente = tx_longitude_cliente;
	}

	public double getTx_latitude_taxista() {
		return tx_latitude_taxista;
	}

	public void setTx_latitude_taxista(double tx_latitude_taxista) {
		this.tx_latitude_taxista = tx_latitude_taxista;
	}

	public double getTx_longitude_taxista() {
		return tx_longitude_taxista;
	}

	public void setTx_longitude_taxista(double tx_longitude_taxista) {
		this.tx_longitude_taxista = tx_longitude_taxista;
	}
	
}
