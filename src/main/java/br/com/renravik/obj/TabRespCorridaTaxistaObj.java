/*
 * Read-only holder with three Integer codes (cd_corrida, cd_status, cd_unidade) and three texts
 * (tx_nome, tx_modelo, tx_distancia_tempo). Distance and time arrive as a single text, not as
 * numbers.
 */
package br.com.renravik.obj;

public class TabRespCorridaTaxistaObj {

	private Integer cd_corrida;
	private Integer cd_status;
	private Integer cd_unidade;
	private String tx_nome;
	private String tx_modelo;
	private String tx_distancia_tempo;

	public TabRespCorridaTaxistaObj() {
		super();
	}

	public Integer getCd_corrida() {
		return cd_corrida;
	}

	public Integer getCd_status() {
		return cd_status;
	}

	public Integer getCd_unidade() {
		return cd_unidade;
	}

	public String getTx_nome() {
		return tx_nome;
	}

	public String getTx_modelo() {
		return tx_modelo;
	}

	public String getTx_distancia_tempo() {
		return tx_distancia_tempo;
	}

}
