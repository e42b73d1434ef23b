/*
 * Carries one cheque as plain fields with getters and setters and no other logic. Fields come in
 * three groups: the cheque and its transaction numbers, the screen, cause, system time and dates,
 * and the branch and cashier.
 */
package sv.gob.bfa.core.model;

import java.math.BigDecimal;

/**
 * POJO que almacena los datos del cheque.
 */
public class Cheque {

	/**
	 * No constructor is declared, so the implicit one leaves every field null; setters store
	 * values without checks.
	 */
	private Integer numCheque;
	/**
	 * Kept as a String while most identifiers here are Integer, so leading zeros in the account
	 * survive.
	 */
	private String cuentaCheque;
	private Integer codBancoCheque;
	/**
	 * BigDecimal is immutable, so sharing the caller's reference through the setter cannot change
	 * the stored amount later.
	 */
	private BigDecimal valorCheque;
	private Integer tipCheque;
	private Integer codPlazaCheque;
	private Integer numOperInternacional;
	private Integer numTran;
	private Integer autMaxDiasCheque;
	private Integer numAutorizacion;
	private Integer codTran;

	private String codPantalla;
	private Integer codCausal;
	/**
	 * Time and dates are Integer values stored as given, with no format check.
	 */
	private Integer horaSistema;
	private Integer fechaReal;
	private Integer fechaRelativa;
	private Integer fechaSistema;

	/**
	 * Branch name and cashier are Strings; the branch code is an Integer.
	 */
	private String nomOficina;
	private Integer codOficinaTran;
	private String codCajero;

	public Integer getNumCheque() { return numCheque; }
	public void setNumCheque(Integer numCheque) { this.numCheque = numCheque; }
	public String getCuentaCheque() { return cuentaCheque; }
	public void setCuentaCheque(String cuentaCheque) { this.cuentaCheque = cuentaCheque; }
	public BigDecimal getValorCheque() { return valorCheque; }
	public void setValorCheque(BigDecimal valorCheque) {
		this.valorCheque = valorCheque;
	}
	public Integer getTipCheque() { return tipCheque; }
	/**
	 * The parameter is named tipoCheque but is written to tipCheque, which getTipCheque returns.
	 */
	public void setTipCheque(Integer tipoCheque) { this.tipCheque = tipoCheque; }

	public Integer getNumOperInternacional() { return numOperInternacional; }

	public void setNumOperInternacional(Integer numOperInternacional) {
		this.numOperInternacional = numOperInternacional;
	}

	public Integer getNumAutorizacion() { return numAutorizacion; }
	public void setNumAutorizacion(Integer numAutorizacion) {
		this.numAutorizacion = numAutorizacion;
	}

	public Integer getCodTran() {	return codTran; }
	public void setCodTran(Integer codTran) { this.codTran = codTran; }
	public String getCodPantalla() { return codPantalla; }
	public void setCodPantalla(String codPantalla) { this.codPantalla = codPantalla; }
	public Integer getCodCausal() {	return codCausal; }
	public void setCodCausal(Integer codCausal) { this.codCausal = codCausal; }

	public Integer getCodPlazaCheque() { return codPlazaCheque; }
	public void setCodPlazaCheque(Integer codPlazaCheque) {
		this.codPlazaCheque = codPlazaCheque;
	}
	public Integer getCodBancoCheque() { return codBancoCheque; }
	public void setCodBancoCheque(Integer codBancoCheque) { this.codBancoCheque = codBancoCheque; }

	public Integer getAutMaxDiasCheque() { return autMaxDiasCheque; }
	public void setAutMaxDiasCheque(Integer autMaxDiasCheque) {
		this.autMaxDiasCheque = autMaxDiasCheque;
	}
	public Integer getNumTran() { return numTran; }
	public void setNumTran(Integer numTran) { this.numTran = numTran; }
	public Integer getHoraSistema() { return horaSistema; }
	public Integer getFechaReal() { return fechaReal; }
	public Integer getFechaRelativa() { return fechaRelativa; }
	public Integer getFechaSistema() { return fechaSistema; }
	public void setHoraSistema(Integer horaSistema) { this.horaSistema = horaSistema; }
	public void setFechaReal(Integer fechaReal) { this.fechaReal = fechaReal; }
	public void setFechaRelativa(Integer fechaRelativa) { this.fechaRelativa = fechaRelativa; }
	public void setFechaSistema(Integer fechaSistema) { this.fechaSistema = fechaSistema; }
	public String getNomOficina() { return nomOficina; }
	public String getCodCajero() { return codCajero; }
	public void setNomOficina(String nomOficina) { this.nomOficina = nomOficina; }
	public void setCodCajero(String codCajero) {	this.codCajero = codCajero; }
	public Integer getCodOficinaTran() { return codOficinaTran; }
	public void setCodOficinaTran(Integer codOficinaTran) { this.codOficinaTran = codOficinaTran; }

}
