/*
 * Holds a manager's-check account's monthly check count, today's total balance and monthly and
 * daily check amounts on top of Producto, each through a getter/setter pair that stores values
 * unchanged; none is derived from another.
 */
package sv.gob.bfa.core.model;

import java.math.BigDecimal;

/**
 * POJO que se usa para almacenar los datos de una cuenta de cheques de gerencia.
 */
public class CuentaGerencia extends Producto {

	private Integer canChequesMes;
	private BigDecimal saldoTotalHoy;
	private BigDecimal valorChequesMes;
	private BigDecimal valorChequesDia;

	/**
	 * Hands the account string to Producto's constructor, which may throw
	 * FormatoProductoException; the four fields declared here start null.
	 */
	public CuentaGerencia(String cuenta) throws FormatoProductoException {
		super(cuenta);
	}

	public Integer getCanChequesMes() {
		return canChequesMes;
	}

	public void setCanChequesMes(Integer canChequesMes) {
		this.canChequesMes = canChequesMes;
	}

	public BigDecimal getSaldoTotalHoy() {
		return saldoTotalHoy;
	}

	public void setSaldoTotalHoy(BigDecimal saldoTotalHoy) {
		this.saldoTotalHoy = saldoTotalHoy;
	}

	public BigDecimal getValorChequesMes() {
		return valorChequesMes;
	}

	public void setValorChequesMes(BigDecimal valorChequesMes) {
		this.valorChequesMes = valorChequesMes;
	}

	public BigDecimal getValorChequesDia() {
		return valorChequesDia;
	}

	public void setValorChequesDia(BigDecimal valorChequesDia) {
		this.valorChequesDia = valorChequesDia;
	}

}
