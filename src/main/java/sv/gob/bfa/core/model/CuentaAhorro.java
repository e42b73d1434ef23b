/*
 * Holds a savings account's stored state on top of Producto: today's and next-day balances and ATM
 * and cash amounts, passbook and posting counters, restriction codes, dates, scheduled-deposit
 * data and the owner's code, name and sector. The constructor is the only member beyond plain
 * field access: it hands the account string to Producto and declares Producto's checked
 * FormatoProductoException. Every other member is a getter/setter pair that stores and returns
 * values unchanged, and no balance or total is recomputed when a related field changes, so callers
 * updating one figure must update the linked ones themselves.
 */
package sv.gob.bfa.core.model;

import java.math.BigDecimal;

/**
 * POJO que se usa para almacenar los datos de una cuenta de ahorro.
 */
public class CuentaAhorro extends Producto {

	/**
	 * glbDtime is the only Long field in this class; no meaning or check is attached to its value
	 * here.
	 */
	private Long glbDtime;
	/**
	 * The passbook-use code and the restriction codes below are raw Integers; this class defines
	 * no allowed values and rejects none.
	 */
	private Integer codUsoLibreta;
	/**
	 * The owner's code, together with nombreCliente and codSectorEconomicoCliente further down, is
	 * a copy held on the account; nothing links it to a Cliente object, so each side changes only
	 * through its own setters.
	 */
	private String codCliente;
	private Integer codTipoCuenta;
	private Integer codRestriccionRetiro;
	private Integer codCircularidadRetiro;
	private Integer codRestriccionDeposito;
	/**
	 * Balances are BigDecimal and are never adjusted by this class. BigDecimal.equals compares
	 * scale too, so 100.0 and 100.00 are unequal; use compareTo to compare balances by value.
	 */
	private BigDecimal saldoProtegido;
	private String nomCuenta;
	private BigDecimal saldoUltimoPosteo;
	private BigDecimal monAtmDiaSiguiente;
	private BigDecimal monEfectivoDiaSiguiente;
	/**
	 * monTotalDiaSiguiente is not summed from the ATM and cash amounts beside it; each is set on
	 * its own.
	 */
	private BigDecimal monTotalDiaSiguiente;
	private BigDecimal monAtmDiaHoy;
	private BigDecimal saldoChequeDiaHoy;
	private BigDecimal saldoChequeDiaSiguiente;
	/**
	 * Line and movement counters are Integers with no lower bound or increment logic here; callers
	 * do the counting and may store null.
	 */
	private Integer canLineasEstCtaHoy;
	private Integer canLineasEstCtaDiaSiguiente;
	private Integer canMovimientosSinPostear;
	private BigDecimal saldoEfectivoHoy;
	/**
	 * saldoTotalHoy is independent of saldoEfectivoHoy and the check balances; setting one leaves
	 * the others as they were.
	 */
	private BigDecimal saldoTotalHoy;
	private String codUsuarioIncluye;
	/**
	 * Dates in this class are plain Integers with no calendar type or range check, so their
	 * encoding and validity are left to callers.
	 */
	private Integer fechaApertura;
	private Integer fechaUltimaTran;
	private Integer canTransaccionesMes;
	/**
	 * numLibretaCuenta and codOficinaLibreta are independent fields, and neither is checked
	 * against anything in this class.
	 */
	private Integer numLibretaCuenta;
	private Integer fechaUltimoPosteo;
	private Integer numLineaPosteada;
	private BigDecimal saldoFlotante;
	private Integer restriccionNotasDebito;
	private Integer restriccionNotasCredito;
	/**
	 * The scheduled-deposit fields (next and last date, amount, count) are not kept consistent
	 * with each other; for example, setting a new next date does not move the old one into
	 * fechaUltDepAhProgramado.
	 */
	private Integer fechaProxDepAhProgramado;
	private Integer fechaUltDepAhProgramado;
	private BigDecimal montoDepAhProgramado;
	private Integer cantDepCancelados;
	private Integer codOficinaLibreta;
	private String nombreCliente;
	private Integer codSectorEconomicoCliente;

	/**
	 * Passes the account string straight to Producto's constructor; if that throws
	 * FormatoProductoException no object is produced. With no no-arg constructor, every instance
	 * starts from an account string, and every field declared here starts null.
	 */
	public CuentaAhorro(String cuenta) throws FormatoProductoException {
		super(cuenta);
	}

	/**
	 * Getters return the stored reference; Long, Integer, String and BigDecimal are immutable, so
	 * a returned value cannot be used to change this account's state.
	 */
	public Long getGlbDtime() {
		return glbDtime;
	}

	public void setGlbDtime(Long glbDtime) {
		this.glbDtime = glbDtime;
	}

	public Integer getCodUsoLibreta() {
		return codUsoLibreta;
	}

	public void setCodUsoLibreta(Integer codUsoLibreta) {
		this.codUsoLibreta = codUsoLibreta;
	}

	public String getCodCliente() {
		return codCliente;
	}

	public void setCodCliente(String codCliente) {
		this.codCliente = codCliente;
	}

	public Integer getCodTipoCuenta() {
		return codTipoCuenta;
	}

	public void setCodTipoCuenta(Integer codTipoCuenta) {
		this.codTipoCuenta = codTipoCuenta;
	}

	public Integer getCodRestriccionRetiro() {
		return codRestriccionRetiro;
	}

	public void setCodRestriccionRetiro(Integer codRestriccionRetiro) {
		this.codRestriccionRetiro = codRestriccionRetiro;
	}

	public Integer getCodCircularidadRetiro() {
		return codCircularidadRetiro;
	}

	public void setCodCircularidadRetiro(Integer codCircularidadRetiro) {
		this.codCircularidadRetiro = codCircularidadRetiro;
	}

	public Integer getCodRestriccionDeposito() {
		return codRestriccionDeposito;
	}

	public void setCodRestriccionDeposito(Integer codRestriccionDeposito) {
		this.codRestriccionDeposito = codRestriccionDeposito;
	}

	public BigDecimal getSaldoProtegido() {
		return saldoProtegido;
	}

	public void setSaldoProtegido(BigDecimal saldoProtegido) {
		this.saldoProtegido = saldoProtegido;
	}

	public String getNomCuenta() {
		return nomCuenta;
	}

	public void setNomCuenta(String nomCuenta) {
		this.nomCuenta = nomCuenta;
	}

	public BigDecimal getSaldoUltimoPosteo() {
		return saldoUltimoPosteo;
	}

	public void setSaldoUltimoPosteo(BigDecimal saldoUltimoPosteo) {
		this.saldoUltimoPosteo = saldoUltimoPosteo;
	}

	public BigDecimal getMonAtmDiaSiguiente() {
		return monAtmDiaSiguiente;
	}

	public void setMonAtmDiaSiguiente(BigDecimal monAtmDiaSiguiente) {
		this.monAtmDiaSiguiente = monAtmDiaSiguiente;
	}

	public BigDecimal getMonEfectivoDiaSiguiente() {
		return monEfectivoDiaSiguiente;
	}

	public void setMonEfectivoDiaSiguiente(BigDecimal monEfectivoDiaSiguiente) {
		this.monEfectivoDiaSiguiente = monEfectivoDiaSiguiente;
	}

	public BigDecimal getMonTotalDiaSiguiente() {
		return monTotalDiaSiguiente;
	}

	public void setMonTotalDiaSiguiente(BigDecimal monTotalDiaSiguiente) {
		this.monTotalDiaSiguiente = monTotalDiaSiguiente;
	}

	public BigDecimal getMonAtmDiaHoy() {
		return monAtmDiaHoy;
	}

	public void setMonAtmDiaHoy(BigDecimal monAtmDiaHoy) {
		this.monAtmDiaHoy = monAtmDiaHoy;
	}

	public BigDecimal getSaldoChequeDiaHoy() {
		return saldoChequeDiaHoy;
	}

	public void setSaldoChequeDiaHoy(BigDecimal saldoChequeDiaHoy) {
		this.saldoChequeDiaHoy = saldoChequeDiaHoy;
	}

	public BigDecimal getSaldoChequeDiaSiguiente() {
		return saldoChequeDiaSiguiente;
	}

	public void setSaldoChequeDiaSiguiente(BigDecimal saldoChequeDiaSiguiente) {
		this.saldoChequeDiaSiguiente = saldoChequeDiaSiguiente;
	}

	public Integer getCanLineasEstCtaHoy() {
		return canLineasEstCtaHoy;
	}

	public void setCanLineasEstCtaHoy(Integer canLineasEstCtaHoy) {
		this.canLineasEstCtaHoy = canLineasEstCtaHoy;
	}

	public Integer getCanLineasEstCtaDiaSiguiente() {
		return canLineasEstCtaDiaSiguiente;
	}

	public void setCanLineasEstCtaDiaSiguiente(Integer canLineasEstCtaDiaSiguiente) {
		this.canLineasEstCtaDiaSiguiente = canLineasEstCtaDiaSiguiente;
	}

	public Integer getCanMovimientosSinPostear() {
		return canMovimientosSinPostear;
	}

	public void setCanMovimientosSinPostear(Integer canMovimientosSinPostear) {
		this.canMovimientosSinPostear = canMovimientosSinPostear;
	}

	public BigDecimal getSaldoEfectivoHoy() {
		return saldoEfectivoHoy;
	}

	public void setSaldoEfectivoHoy(BigDecimal saldoEfectivoHoy) {
		this.saldoEfectivoHoy = saldoEfectivoHoy;
	}

	public BigDecimal getSaldoTotalHoy() {
		return saldoTotalHoy;
	}

	public void setSaldoTotalHoy(BigDecimal saldoTotalHoy) {
		this.saldoTotalHoy = saldoTotalHoy;
	}

	public String getCodUsuarioIncluye() {
		return codUsuarioIncluye;
	}

	public void setCodUsuarioIncluye(String codUsuarioIncluye) {
		this.codUsuarioIncluye = codUsuarioIncluye;
	}

	public Integer getFechaApertura() {
		return fechaApertura;
	}

	public void setFechaApertura(Integer fechaApertura) {
		this.fechaApertura = fechaApertura;
	}

	public Integer getFechaUltimaTran() {
		return fechaUltimaTran;
	}

	public void setFechaUltimaTran(Integer fechaUltimaTran) {
		this.fechaUltimaTran = fechaUltimaTran;
	}

	public Integer getCanTransaccionesMes() {
		return canTransaccionesMes;
	}

	public void setCanTransaccionesMes(Integer canTransaccionesMes) {
		this.canTransaccionesMes = canTransaccionesMes;
	}

	public Integer getNumLibretaCuenta() {
		return numLibretaCuenta;
	}

	public void setNumLibretaCuenta(Integer numLibretaCuenta) {
		this.numLibretaCuenta = numLibretaCuenta;
	}

	public Integer getFechaUltimoPosteo() {
		return fechaUltimoPosteo;
	}

	public void setFechaUltimoPosteo(Integer fechaUltimoPosteo) {
		this.fechaUltimoPosteo = fechaUltimoPosteo;
	}

	public Integer getNumLineaPosteada() {
		return numLineaPosteada;
	}

	public void setNumLineaPosteada(Integer numLineaPosteada) {
		this.numLineaPosteada = numLineaPosteada;
	}

	public BigDecimal getSaldoFlotante() {
		return saldoFlotante;
	}

	public void setSaldoFlotante(BigDecimal saldoFlotante) {
		this.saldoFlotante = saldoFlotante;
	}

	public Integer getRestriccionNotasDebito() {
		return restriccionNotasDebito;
	}

	public void setRestriccionNotasDebito(Integer restriccionNotasDebito) {
		this.restriccionNotasDebito = restriccionNotasDebito;
	}

	public Integer getRestriccionNotasCredito() {
		return restriccionNotasCredito;
	}

	public void setRestriccionNotasCredito(Integer restriccionNotasCredito) {
		this.restriccionNotasCredito = restriccionNotasCredito;
	}

	public Integer getFechaProxDepAhProgramado() {
		return fechaProxDepAhProgramado;
	}

	public void setFechaProxDepAhProgramado(Integer fechaProxDepAhProgramado) {
		this.fechaProxDepAhProgramado = fechaProxDepAhProgramado;
	}

	public Integer getFechaUltDepAhProgramado() {
		return fechaUltDepAhProgramado;
	}

	public void setFechaUltDepAhProgramado(Integer fechaUltDepAhProgramado) {
		this.fechaUltDepAhProgramado = fechaUltDepAhProgramado;
	}

	public BigDecimal getMontoDepAhProgramado() {
		return montoDepAhProgramado;
	}

	public void setMontoDepAhProgramado(BigDecimal montoDepAhProgramado) {
		this.montoDepAhProgramado = montoDepAhProgramado;
	}

	public Integer getCantDepCancelados() {
		return cantDepCancelados;
	}

	public void setCantDepCancelados(Integer cantDepCancelados) {
		this.cantDepCancelados = cantDepCancelados;
	}

	public Integer getCodOficinaLibreta() {
		return codOficinaLibreta;
	}

	public void setCodOficinaLibreta(Integer codOficinaLibreta) {
		this.codOficinaLibreta = codOficinaLibreta;
	}

	public String getNombreCliente() {
		return nombreCliente;
	}

	public void setNombreCliente(String nombreCliente) {
		this.nombreCliente = nombreCliente;
	}

	public Integer getCodSectorEconomicoCliente() {
		return codSectorEconomicoCliente;
	}

	public void setCodSectorEconomicoCliente(Integer codSectorEconomicoCliente) {
		this.codSectorEconomicoCliente = codSectorEconomicoCliente;
	}

}
