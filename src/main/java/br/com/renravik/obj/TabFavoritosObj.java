/*
 * Mutable holder of one favorite address, with a getter and setter for each field.
 * ListaFavoritosAdapter displays cd_codigo, tx_titulo, tx_endereco and tx_cidade. The Integer
 * codes read null until they are set.
 */
package br.com.renravik.obj;

public class TabFavoritosObj {

	/**
	 * A separate field from cd_codigo; the list adapter shows cd_codigo, not this one.
	 */
	private Integer cd_cod;
	private Integer cd_codigo;
	private String tx_titulo;
	private String tx_endereco;
	/**
	 * Stored, but not shown by ListaFavoritosAdapter.
	 */
	private String tx_bairro;
	private String tx_cidade;

	public TabFavoritosObj() {
		super();
	}

	public Integer getCd_cod() {
		return cd_cod;
	}

	public void setCd_cod(Integer cd_cod) {
		this.cd_cod = cd_cod;
	}

	public Integer getCd_codigo() {
		return cd_codigo;
	}

	public void setCd_codigo(Integer cd_codigo) {
		this.cd_codigo = cd_codigo;
	}

	public String getTx_titulo() {
		return tx_titulo;
	}

	public void setTx_titulo(String tx_titulo) {
		this.tx_titulo = tx_titulo;
	}

	public String getTx_endereco() {
		return tx_endereco;
	}

	public void setTx_endereco(String tx_endereco) {
		this.tx_endereco = tx_endereco;
	}

	public String getTx_bairro() {
		return tx_bairro;
	}

	public void setTx_bairro(String tx_bairro) {
		this.tx_bairro = tx_bairro;
	}

	public String getTx_cidade() {
		return tx_cidade;
	}

	public void setTx_cidade(String tx_cidade) {
		this.tx_cidade = tx_cidade;
	}

}
