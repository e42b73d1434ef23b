/*
 * Holds a checking account's stored state on top of Producto: today's, next-day and minimum
 * balances, cash and check amounts, overdraft limit, dates and accrued interest, monthly counters
 * for transactions, withdrawals and checks, restriction codes, and the owner's code, name and
 * sector. The constructor hands the account string to Producto and declares Producto's checked
 * FormatoProductoException; all other members are getter/setter pairs that store and return values
 * unchanged. No figure is recomputed from another here, so callers updating a balance or counter
 * must update the related fields themselves.
 */
package sv.gob.bfa.core.model;

import java.math.BigDecimal;

/**
 * POJO que se usa para almacenar los datos de una cuenta corriente.
 */
public class CuentaCorriente extends Producto {

	/**
	 * glbDtime is the only Long field here; the class gives its value no meaning or check.
	 */
	private Long glbDtime;
	/**
	 * Restriction codes, including the note and circularity ones further down, are raw Integers;
	 * this class defines no allowed values.
	 */
	private Integer codRestriccionDeposito;
	private Integer codRestriccionRetiro;
	/**
	 * Dates in this class are plain Integers with no calendar type or range check; their encoding
	 * and validity are left to callers.
	 */
	private Integer fechaApertura;
	private Integer fechaUltimaTran;
	/**
	 * senCuentaCre is an Integer, not a boolean, so any value or null can be stored; callers
	 * decide which values count as set.
	 */
	private Integer senCuentaCre;
	/**
	 * saldoTotalHoy, saldoEfectivoHoy and saldoChequesHoy are independent and none is derived from
	 * the others. BigDecimal.equals compares scale, so compare balances with compareTo.
	 */
	private BigDecimal saldoTotalHoy;
	private BigDecimal saldoEfectivoHoy;
	private BigDecimal saldoEfectivoDiaSig;
	/**
	 * saldoMinimoDia is not tracked against the balances; nothing here lowers it when
	 * saldoTotalHoy drops.
	 */
	private BigDecimal saldoMinimoDia;
	/**
	 * Print-line counts for today and the next day are separate Integers; this class does not move
	 * the next-day count into today's.
	 */
	private Integer lineasImpresionHoy;
	private BigDecimal saldoChequesHoy;
	/**
	 * Monthly and weekly counters and totals (transactions, withdrawals, checks, efectivoSemana)
	 * are never reset or incremented here; callers own that bookkeeping.
	 */
	private Integer transaccionesMes;
	private Integer retirosMes;
	/**
	 * The overdraft limit in valorCupoSobregiro, its expiry date here and
	 * fechaAutorizacionSobregiro are not checked against each other or against any date, so an
	 * expired limit is still returned as set.
	 */
	private Integer fechaExpiracionCupSob;
	private BigDecimal saldoProtegido;
	private BigDecimal valorCupoSobregiro;
	/**
	 * Owner code, nombreCliente and codSectorEconomicoCliente are copies held on the account with
	 * no link to a Cliente object.
	 */
	private String codCliente;
	/**
	 * devengoInteresesSobregiro and interesCausado are separate accrued amounts; this class
	 * computes neither and ties neither to the overdraft balance.
	 */
	private BigDecimal devengoInteresesSobregiro;
	private Integer chequesPresentadosMes;
	private Integer chequesSobregiroMes;
	private Integer fechaUltimoRetiro;
	private BigDecimal efectivoSemana;
	private Integer chequesSinFondoMes;
	private Integer lineasImpresionDiaSig;
	private Integer codAreaMercadeo;
	private Integer restriccionNotasDebito;
	private Integer restriccionNotasCredito;
	private BigDecimal saldoFlotante;
	private BigDecimal interesCausado;
	private Integer restriccionCircularidadRetiro;
	private Integer fechaAutorizacionSobregiro;
	private String nomCuenta;
	private String nombreCliente;
	private Integer codSectorEconomicoCliente;

	/**
	 * Passes the account string to Producto's constructor; a FormatoProductoException thrown there
	 * means no object is created. Fields declared here start null, and there is no no-arg
	 * constructor.
	 */
	public CuentaCorriente(String cuenta) throws FormatoProductoException {
		super(cuenta);
	}

	/**
	 * Getters return the stored immutable value, so changes go only through the setters; an unset
	 * Integer returned here throws NullPointerException if unboxed.
	 */
	public Long getGlbDtime() {
		return glbDtime;
	}

	public void setGlbDtime(Long glbDtime) {
		this.glbDtime = glbDtime;
	}

	public Integer getCodRestriccionDeposito() {
		return codRestriccionDeposito;
	}

	public void setCodRestriccionDeposito(Integer codRestriccionDeposito) {
		this.codRestriccionDeposito = codRestriccionDeposito;
	}

	public Integer getCodRestriccionRetiro() {
		return codRestriccionRetiro;
	}

	public void setCodRestriccionRetiro(Integer codRestriccionRetiro) {
		this.codRestriccionRetiro = codRestriccionRetiro;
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

	public Integer getSenCuentaCre() {
		return senCuentaCre;
	}

	public void setSenCuentaCre(Integer senCuentaCre) {
		this.senCuentaCre = senCuentaCre;
	}

	public BigDecimal getSaldoTotalHoy() {
		return saldoTotalHoy;
	}

	public void setSaldoTotalHoy(BigDecimal saldoTotalHoy) {
		this.saldoTotalHoy = saldoTotalHoy;
	}

	public BigDecimal getSaldoEfectivoHoy() {
		return saldoEfectivoHoy;
	}

	public void setSaldoEfectivoHoy(BigDecimal saldoEfectivoHoy) {
		this.saldoEfectivoHoy = saldoEfectivoHoy;
	}

	public BigDecimal getSaldoEfectivoDiaSig() {
		return saldoEfectivoDiaSig;
	}

	public void setSaldoEfectivoDiaSig(BigDecimal saldoEfectivoDiaSig) {
		this.saldoEfectivoDiaSig = saldoEfectivoDiaSig;
	}

	public BigDecimal getSaldoMinimoDia() {
		return saldoMinimoDia;
	}

	public void setSaldoMinimoDia(BigDecimal saldoMinimoDia) {
		this.saldoMinimoDia = saldoMinimoDia;
	}

	public Integer getLineasImpresionHoy() {
		return lineasImpresionHoy;
	}

	public void setLineasImpresionHoy(Integer lineasImpresionHoy) {
		this.lineasImpresionHoy = lineasImpresionHoy;
	}

	public BigDecimal getSaldoChequesHoy() {
		return saldoChequesHoy;
	}

	public void setSaldoChequesHoy(BigDecimal saldoChequesHoy) {
		this.saldoChequesHoy = saldoChequesHoy;
	}

	public Integer getTransaccionesMes() {
		return transaccionesMes;
	}

	public void setTransaccionesMes(Integer transaccionesMes) {
		this.transaccionesMes = transaccionesMes;
	}

	public Integer getRetirosMes() {
		return retirosMes;
	}

	public void setRetirosMes(Integer retirosMes) {
		this.retirosMes = retirosMes;
	}

	public Integer getFechaExpiracionCupSob() {
		return fechaExpiracionCupSob;
	}

	public void setFechaExpiracionCupSob(Integer fechaExpiracionCupSob) {
		this.fechaExpiracionCupSob = fechaExpiracionCupSob;
	}

	public BigDecimal getSaldoProtegido() {
		return saldoProtegido;
	}

	public void setSaldoProtegido(BigDecimal saldoProtegido) {
		this.saldoProtegido = saldoProtegido;
	}

	public BigDecimal getValorCupoSobregiro() {
		return valorCupoSobregiro;
	}

	public void setValorCupoSobregiro(BigDecimal valorCupoSobregiro) {
		this.valorCupoSobregiro = valorCupoSobregiro;
	}

	public String getCodCliente() {
		return codCliente;
	}

	public void setCodCliente(String codCliente) {
		this.codCliente = codCliente;
	}

	public BigDecimal getDevengoInteresesSobregiro() {
		return devengoInteresesSobregiro;
	}

	public void setDevengoInteresesSobregiro(BigDecimal devengoInteresesSobregiro) {
		this.devengoInteresesSobregiro = devengoInteresesSobregiro;
	}

	public Integer getChequesPresentadosMes() {
		return chequesPresentadosMes;
	}

	public void setChequesPresentadosMes(Integer chequesPresentadosMes) {
		this.chequesPresentadosMes = chequesPresentadosMes;
	}

	public Integer getChequesSobregiroMes() {
		return chequesSobregiroMes;
	}

	public void setChequesSobregiroMes(Integer chequesSobregiroMes) {
		this.chequesSobregiroMes = chequesSobregiroMes;
	}

	public Integer getFechaUltimoRetiro() {
		return fechaUltimoRetiro;
	}

	public void setFechaUltimoRetiro(Integer fechaUltimoRetiro) {
		this.fechaUltimoRetiro = fechaUltimoRetiro;
	}

	public BigDecimal getEfectivoSemana() {
		return efectivoSemana;
	}

	public void setEfectivoSemana(BigDecimal efectivoSemana) {
		this.efectivoSemana = efectivoSemana;
	}

	public Integer getChequesSinFondoMes() {
		return chequesSinFondoMes;
	}

	public void setChequesSinFondoMes(Integer chequesSinFondoMes) {
		this.chequesSinFondoMes = chequesSinFondoMes;
	}

	public Integer getLineasImpresionDiaSig() {
		return lineasImpresionDiaSig;
	}

	public void setLineasImpresionDiaSig(Integer lineasImpresionDiaSig) {
		this.lineasImpresionDiaSig = lineasImpresionDiaSig;
	}

	public Integer getCodAreaMercadeo() {
		return codAreaMercadeo;
	}

	public void setCodAreaMercadeo(Integer codAreaMercadeo) {
		this.codAreaMercadeo = codAreaMercadeo;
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

	public BigDecimal getSaldoFlotante() {
		return saldoFlotante;
	}

	public void setSaldoFlotante(BigDecimal saldoFlotante) {
		this.saldoFlotante = saldoFlotante;
	}

	public BigDecimal getInteresCausado() {
		return interesCausado;
	}

	public void setInteresCausado(BigDecimal interesCausado) {
		this.interesCausado = interesCausado;
	}

	public Integer getRestriccionCircularidadRetiro() {
		return restriccionCircularidadRetiro;
	}

	public void setRestriccionCircularidadRetiro(Integer restriccionCircularidadRetiro) {
		this.restriccionCircularidadRetiro = restriccionCircularidadRetiro;
	}

	public Integer getFechaAutorizacionSobregiro() {
		return fechaAutorizacionSobregiro;
	}

	public void setFechaAutorizacionSobregiro(Integer fechaAutorizacionSobregiro) {
		this.fechaAutorizacionSobregiro = fechaAutorizacionSobregiro;
	}

	public String getNomCuenta() {
		return nomCuenta;
	}

	public void setNomCuenta(String nomCuenta) {
		this.nomCuenta = nomCuenta;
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
