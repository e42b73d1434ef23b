/*
 * Holds the state of one loan account as a mutable bean built on Producto. The constructor hands
 * the identifier to the parent, and every other value is a boxed field reached through a plain
 * getter and setter pair. Apart from toString, no method computes, checks or links values, so
 * balances, rates, dates and the paid, reversed, accrued and forgiven totals are stored exactly as
 * callers set them. Each field starts as null. The accessor pairs for currency code and check
 * digit override Producto, so calls made through a parent reference read and write the fields
 * declared here.
 */
package sv.gob.bfa.core.model;

import java.math.BigDecimal;

/**
 * Instances are created from an identifier and then filled one setter at a time. None of the
 * accessors synchronize, so an instance shared between threads needs outside coordination. The
 * shown methods never read one field to fill another, so the setters can be called in any order.
 */
public class CuentaPrestamo extends Producto {

	/**
	 * The identifier goes unchanged to Producto's constructor. If that constructor throws
	 * FormatoProductoException, the exception propagates and no object is produced. Nothing in
	 * this class is assigned here, so a freshly built account returns null from every getter
	 * declared below until its setter is called.
	 */
	public CuentaPrestamo(String id) throws FormatoProductoException {
		super(id);
	}

	/**
	 * Declared with the fully qualified java.math.BigDecimal, which is the same type as the
	 * imported BigDecimal used by most fields. The two spellings behave identically.
	 */
	private java.math.BigDecimal glbDtime;
	/**
	 * Kept as a String, unlike most codes here, which are Integer. The text is stored and returned
	 * as given: it is not trimmed, parsed or checked for emptiness.
	 */
	private String codCliente;
	private String nombreCliente;
	/**
	 * Stored and exposed like the other codes, but toString leaves this field out, so it does not
	 * show in logged account dumps.
	 */
	private Integer codSectorEconomicoCliente;
	private Integer codEstadoPrestamo;
	/**
	 * Backs the overriding getCodMoneda and setCodMoneda below. The field is private to this
	 * class, so only those methods reach it.
	 */
	private Integer codMoneda;
	private Integer numRenovacion;
	private Integer periodoPagoInteres;
	private Integer senDias;
	private Integer senPrimerPeriodo;
	/**
	 * Dates in this class, this one included, are held as Integer rather than as a date type.
	 * Nothing here converts or checks them, so comparing two dates is plain numeric comparison of
	 * whatever encoding callers store. A never-set date unboxed to int throws
	 * NullPointerException.
	 */
	private Integer fechaAcumulacionDevengo;
	private Integer fechaVencimientoInteresFactura;
	private Integer fechaUltimoPago;
	private Integer fechaVencimientoInteres;
	/**
	 * A day count kept on its own. It is not recalculated when fechaVencimientoInteres or the
	 * other dates change, so a caller updating a due date must also update this count if they must
	 * agree.
	 */
	private Integer cantidadDiasProximoVencimiento;
	private Integer fechaProximoVencimientoFactura;
	private Integer fechaVencimientoPrestamo;
	/**
	 * A stored count only. No method here shifts any date by this number of days.
	 */
	private Integer cantDiasDesplazaVencHabiles;
	private Integer numeroFacturaVigente;
	/**
	 * None of the balances from here to saldoTercerosDiaSiguiente is derived from another or from
	 * the payment totals further down. A caller that changes one must keep the related ones in
	 * step itself.
	 */
	private BigDecimal saldoReal;
	private BigDecimal saldoTeorico;
	/**
	 * Balances are BigDecimal, so equals also compares scale. For example, new BigDecimal("0.0")
	 * and new BigDecimal("0.00") are not equal by equals, while compareTo returns 0. Zero checks
	 * on these fields should use compareTo or signum.
	 */
	private BigDecimal saldoVencido;
	private BigDecimal saldoTercerosDiaHoy;
	private BigDecimal saldoTercerosDiaSiguiente;
	/**
	 * Counters such as this one and cantidadCuotasPagadas are Integer and start as null.
	 * getCantidadCuotasPagadas() + 1 on an account whose counter was never set throws
	 * NullPointerException instead of giving 1.
	 */
	private Integer cantidadFacturasEmitidasNormal;
	private Integer cantidadCuotasPagadas;
	private Integer codTipoCuota;
	/**
	 * Stored next to codTipoCuota and numCuotasPago. Nothing here multiplies or checks one against
	 * the others, so a value of 100 with 12 quotas is not tied to montoCredito in any way.
	 */
	private BigDecimal valorCuota;
	private Integer numFacturaImpagada;
	private Integer fechaVencimientoImpago;
	private Integer fechaProxFacturacionProrroga;
	private BigDecimal sumMoraProrrogada;
	private Integer codBaseCobroInteresNormal;
	/**
	 * Kept beside tasaAnualInteresNormal with no conversion between them. Setting this rate leaves
	 * the annual one unchanged, and the reverse also holds. The same applies to the mora and
	 * compensatorio rate pairs.
	 */
	private java.math.BigDecimal tasaInteresNormal;
	private BigDecimal tasaAnualInteresNormal;
	/**
	 * The hoy, mes and mes anterior interest totals are separate fields. Nothing here adds the day
	 * total into the month or moves the month into the previous month. For example, setting
	 * sumInteresPagadoHoy to 5 leaves sumInteresPagadoMes at 20 if it was 20, so any period
	 * roll-over is done by callers setting each field.
	 */
	private BigDecimal sumInteresPagadoHoy;
	private BigDecimal sumInteresPagadoMes;
	private BigDecimal sumInteresPagadoMesAnterior;
	private BigDecimal sumInteresPagadoHastaUltimo;
	private BigDecimal sumInteresReversadoMes;
	private BigDecimal sumInteresReversadoMesAnterior;
	private BigDecimal sumInteresDevengadoMes;
	private BigDecimal sumAjusteInteres;
	private BigDecimal sumInteresDevengadoNoFacturado;
	/**
	 * Stored separately from totalInteresCondonado. Setting one never adds to or resets the other.
	 */
	private BigDecimal montoInteresCondonado;
	private BigDecimal totalInteresCondonado;
	/**
	 * The mora block from here to totalInteresMoraCondonado mirrors the normal-interest block: a
	 * base code, a rate and its annual form, then day, month, previous-month, reversed, accrued,
	 * adjustment and forgiven amounts. Every one is an independent field.
	 */
	private Integer codBaseCalculoMora;
	private BigDecimal tasaInteresMora;
	private BigDecimal tasaAnualMora;
	private BigDecimal interesMoraPagadoHoy;
	private BigDecimal sumInteresMoraPagadoMes;
	private BigDecimal sumInteresMoraPagadoMesAnt;
	private BigDecimal interesMoraPagado;
	private BigDecimal sumInteresMoraReversadoMes;
	private BigDecimal sumInteresMoraReversadoMesAnt;
	private BigDecimal sumInteresMoraDevengado;
	private BigDecimal sumAjusteDevengoInteresMora;
	private BigDecimal interesMoraCondonado;
	private BigDecimal totalInteresMoraCondonado;
	/**
	 * The capital totals follow the same hoy, mes and mes anterior split as the interest totals.
	 * None of them lowers saldoReal or any other balance when set.
	 */
	private BigDecimal sumCapitalPagadoHoy;
	private BigDecimal sumCapitalPagadoMes;
	private BigDecimal sumCapitalPagadoMesAnterior;
	private BigDecimal sumCapitalReversadoMes;
	private BigDecimal sumCapitalReversadoMesAnterior;
	/**
	 * The compensatorio block repeats the pattern of the normal and mora blocks with its own base
	 * code, rate pair and totals. No value is shared with, or derived from, those blocks.
	 */
	private Integer codBaseCobroCompensatorio;
	private java.math.BigDecimal tasaInteresCompensatorio;
	private BigDecimal tasaAnualInteresCompensatorio;
	private BigDecimal sumInteresCompensaPagadoHoy;
	private BigDecimal sumInteresCompensaPagadoMes;
	private BigDecimal sumInteresCompensaPagadoMesAnt;
	private BigDecimal sumInteresCompensaPagado;
	private BigDecimal sumInteresCompensaReversadoMes;
	private BigDecimal sumInteresCompensaReversMesAnt;
	private BigDecimal sumInteresCompensaCondonadoHoy;
	private BigDecimal totalInteresCompensaCondonado;
	private BigDecimal sumInteresCompensaDevengado;
	private BigDecimal sumAjusteDevengInteresCompensa;
	/**
	 * These four fields are stored separately and are never combined into a single account
	 * reference. codDigVerificadorLineaCredito is not computed or checked against the other three.
	 */
	private Integer codProductoLineaCredito;
	private Integer codOficinaLineaCredito;
	private Integer numCuentaLineaCredito;
	private Integer codDigVerificadorLineaCredito;
	private BigDecimal saldoTotalMes;
	/**
	 * Another Integer date. It is independent of fechaProximoVencimientoFactura and
	 * fechaProxFacturacionProrroga, and no method here compares them.
	 */
	private Integer fechaProximaFacturacion;
	private Integer fechaDesembolso;
	private Integer numFactura;
	private Integer codDestino;
	/**
	 * A String code, like codCliente, stored and returned as given.
	 */
	private String codCompania;
	private Integer cantidadCuotasAnticipadas;
	private BigDecimal montoCredito;
	private Integer numCuotasPago;
	private Integer periodoPagoCapital;
	private BigDecimal saldoUltimaFacturacion;
	/**
	 * Backs the overriding check-digit accessors. It is stored, not computed, so it is never
	 * validated against the account identifier passed to the constructor.
	 */
	private Integer digitoVerificador;
	private Integer numDiasGracia;
	private Integer fechaVencimientoCapital;
	private String tecnicoCuenta;
	private String numeroCarpetaCliente;
	private Integer codBloqueo;
	private Integer diaPagoFactura;
	private Integer ofiAdministrativa; // Código de la oficina administrativa
	private Integer senIntAnt; // Indicador de si es Interés anticipado
	/**
	 * toString ends at senIntAnt, so this field and all those declared after it never appear in
	 * its output.
	 */
	private Integer fechaUltimoCierre;
	/**
	 * Distinct from senHonrado below. Each has its own getter and setter, and setting one leaves
	 * the other as it was.
	 */
	private Integer senialHonrado;
	private Integer fechaVenImpInteres;
	private Integer fechaVenImpCapital;
	private Integer senHonrado;
	/**
	 * Like every Integer here, it stays null until set. Incrementing it through get and set after
	 * unboxing needs a prior value, or the unboxing throws NullPointerException.
	 */
	private Integer cantidadTransaccion;

	/**
	 * Returns null until setFechaUltimoCierre is called, the same as every getter in the class.
	 */
	public Integer getFechaUltimoCierre() {
		return fechaUltimoCierre;
	}

	/**
	 * Stores the reference as given with no checks. Null is accepted and clears the value.
	 */
	public void setFechaUltimoCierre(Integer fechaUltimoCierre) {
		this.fechaUltimoCierre = fechaUltimoCierre;
	}

	public Integer getCantidadTransaccion() {
		return cantidadTransaccion;
	}

	public void setCantidadTransaccion(Integer cantidadTransaccion) {
		this.cantidadTransaccion = cantidadTransaccion;
	}

	public java.math.BigDecimal getGlbDtime() {
		return glbDtime;
	}

	/**
	 * BigDecimal is immutable, so keeping the caller's reference here cannot let the caller change
	 * the stored amount later.
	 */
	public void setGlbDtime(java.math.BigDecimal glbDtime) {
		this.glbDtime = glbDtime;
	}

	public String getCodCliente() {
		return codCliente;
	}

	public void setCodCliente(String codCliente) {
		this.codCliente = codCliente;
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

	public Integer getCodEstadoPrestamo() {
		return codEstadoPrestamo;
	}

	public void setCodEstadoPrestamo(Integer codEstadoPrestamo) {
		this.codEstadoPrestamo = codEstadoPrestamo;
	}

	/**
	 * Overrides Producto's getter. Code that holds this object as a Producto and calls
	 * getCodMoneda reaches this method and reads the field declared in this class.
	 */
	@Override
	public Integer getCodMoneda() {
		return codMoneda;
	}

	/**
	 * Overrides Producto's setter, so a currency code set through a parent reference lands in this
	 * class's field and is what getCodMoneda returns afterwards.
	 */
	@Override
	public void setCodMoneda(Integer codMoneda) {
		this.codMoneda = codMoneda;
	}

	public Integer getNumRenovacion() {
		return numRenovacion;
	}

	public void setNumRenovacion(Integer numRenovacion) {
		this.numRenovacion = numRenovacion;
	}

	public Integer getPeriodoPagoInteres() {
		return periodoPagoInteres;
	}

	public void setPeriodoPagoInteres(Integer periodoPagoInteres) {
		this.periodoPagoInteres = periodoPagoInteres;
	}

	public Integer getSenDias() {
		return senDias;
	}

	public void setSenDias(Integer senDias) {
		this.senDias = senDias;
	}

	public Integer getSenPrimerPeriodo() {
		return senPrimerPeriodo;
	}

	public void setSenPrimerPeriodo(Integer senPrimerPeriodo) {
		this.senPrimerPeriodo = senPrimerPeriodo;
	}

	public Integer getFechaAcumulacionDevengo() {
		return fechaAcumulacionDevengo;
	}

	public void setFechaAcumulacionDevengo(Integer fechaAcumulacionDevengo) {
		this.fechaAcumulacionDevengo = fechaAcumulacionDevengo;
	}

	public Integer getFechaUltimoPago() {
		return fechaUltimoPago;
	}

	public void setFechaUltimoPago(Integer fechaUltimoPago) {
		this.fechaUltimoPago = fechaUltimoPago;
	}

	public Integer getFechaVencimientoInteres() {
		return fechaVencimientoInteres;
	}

	public void setFechaVencimientoInteres(Integer fechaVencimientoInteres) {
		this.fechaVencimientoInteres = fechaVencimientoInteres;
	}

	public Integer getCantidadDiasProximoVencimiento() {
		return cantidadDiasProximoVencimiento;
	}

	public void setCantidadDiasProximoVencimiento(Integer cantidadDiasProximoVencimiento) {
		this.cantidadDiasProximoVencimiento = cantidadDiasProximoVencimiento;
	}

	public Integer getFechaProximoVencimientoFactura() {
		return fechaProximoVencimientoFactura;
	}

	public void setFechaProximoVencimientoFactura(Integer fechaProximoVencimientoFactura) {
		this.fechaProximoVencimientoFactura = fechaProximoVencimientoFactura;
	}

	public Integer getFechaVencimientoPrestamo() {
		return fechaVencimientoPrestamo;
	}

	public void setFechaVencimientoPrestamo(Integer fechaVencimientoPrestamo) {
		this.fechaVencimientoPrestamo = fechaVencimientoPrestamo;
	}

	public Integer getCantDiasDesplazaVencHabiles() {
		return cantDiasDesplazaVencHabiles;
	}

	public void setCantDiasDesplazaVencHabiles(Integer cantDiasDesplazaVencHabiles) {
		this.cantDiasDesplazaVencHabiles = cantDiasDesplazaVencHabiles;
	}

	public Integer getNumeroFacturaVigente() {
		return numeroFacturaVigente;
	}

	public void setNumeroFacturaVigente(Integer numeroFacturaVigente) {
		this.numeroFacturaVigente = numeroFacturaVigente;
	}

	/**
	 * Returns the stored balance unchanged. No rounding or scale is applied here.
	 */
	public BigDecimal getSaldoReal() {
		return saldoReal;
	}

	public void setSaldoReal(BigDecimal saldoReal) {
		this.saldoReal = saldoReal;
	}

	public BigDecimal getSaldoTeorico() {
		return saldoTeorico;
	}

	public void setSaldoTeorico(BigDecimal saldoTeorico) {
		this.saldoTeorico = saldoTeorico;
	}

	public BigDecimal getSaldoVencido() {
		return saldoVencido;
	}

	public void setSaldoVencido(BigDecimal saldoVencido) {
		this.saldoVencido = saldoVencido;
	}

	public BigDecimal getSaldoTercerosDiaHoy() {
		return saldoTercerosDiaHoy;
	}

	public void setSaldoTercerosDiaHoy(BigDecimal saldoTercerosDiaHoy) {
		this.saldoTercerosDiaHoy = saldoTercerosDiaHoy;
	}

	public BigDecimal getSaldoTercerosDiaSiguiente() {
		return saldoTercerosDiaSiguiente;
	}

	public void setSaldoTercerosDiaSiguiente(BigDecimal saldoTercerosDiaSiguiente) {
		this.saldoTercerosDiaSiguiente = saldoTercerosDiaSiguiente;
	}

	public Integer getCantidadFacturasEmitidasNormal() {
		return cantidadFacturasEmitidasNormal;
	}

	public void setCantidadFacturasEmitidasNormal(Integer cantidadFacturasEmitidasNormal) {
		this.cantidadFacturasEmitidasNormal = cantidadFacturasEmitidasNormal;
	}

	public Integer getCantidadCuotasPagadas() {
		return cantidadCuotasPagadas;
	}

	public void setCantidadCuotasPagadas(Integer cantidadCuotasPagadas) {
		this.cantidadCuotasPagadas = cantidadCuotasPagadas;
	}

	/**
	 * Returns the type code as stored. Nothing here restricts its range or ties it to valorCuota.
	 */
	public Integer getCodTipoCuota() {
		return codTipoCuota;
	}

	public void setCodTipoCuota(Integer codTipoCuota) {
		this.codTipoCuota = codTipoCuota;
	}

	public BigDecimal getValorCuota() {
		return valorCuota;
	}

	public void setValorCuota(BigDecimal valorCuota) {
		this.valorCuota = valorCuota;
	}

	/**
	 * Kept apart from numFactura and numeroFacturaVigente. No method relates the three invoice
	 * numbers.
	 */
	public Integer getNumFacturaImpagada() {
		return numFacturaImpagada;
	}

	public void setNumFacturaImpagada(Integer numFacturaImpagada) {
		this.numFacturaImpagada = numFacturaImpagada;
	}

	public Integer getFechaVencimientoImpago() {
		return fechaVencimientoImpago;
	}

	public void setFechaVencimientoImpago(Integer fechaVencimientoImpago) {
		this.fechaVencimientoImpago = fechaVencimientoImpago;
	}

	public Integer getFechaProxFacturacionProrroga() {
		return fechaProxFacturacionProrroga;
	}

	public void setFechaProxFacturacionProrroga(Integer fechaProxFacturacionProrroga) {
		this.fechaProxFacturacionProrroga = fechaProxFacturacionProrroga;
	}

	public BigDecimal getSumMoraProrrogada() {
		return sumMoraProrrogada;
	}

	public void setSumMoraProrrogada(BigDecimal sumMoraProrrogada) {
		this.sumMoraProrrogada = sumMoraProrrogada;
	}

	public Integer getCodBaseCobroInteresNormal() {
		return codBaseCobroInteresNormal;
	}

	public void setCodBaseCobroInteresNormal(Integer codBaseCobroInteresNormal) {
		this.codBaseCobroInteresNormal = codBaseCobroInteresNormal;
	}

	public java.math.BigDecimal getTasaInteresNormal() {
		return tasaInteresNormal;
	}

	public void setTasaInteresNormal(java.math.BigDecimal tasaInteresNormal) {
		this.tasaInteresNormal = tasaInteresNormal;
	}

	public BigDecimal getTasaAnualInteresNormal() {
		return tasaAnualInteresNormal;
	}

	public void setTasaAnualInteresNormal(BigDecimal tasaAnualInteresNormal) {
		this.tasaAnualInteresNormal = tasaAnualInteresNormal;
	}

	public BigDecimal getSumInteresPagadoHoy() {
		return sumInteresPagadoHoy;
	}

	public void setSumInteresPagadoHoy(BigDecimal sumInteresPagadoHoy) {
		this.sumInteresPagadoHoy = sumInteresPagadoHoy;
	}

	/**
	 * The month total is returned as last set. No day total is added in when reading it.
	 */
	public BigDecimal getSumInteresPagadoMes() {
		return sumInteresPagadoMes;
	}

	public void setSumInteresPagadoMes(BigDecimal sumInteresPagadoMes) {
		this.sumInteresPagadoMes = sumInteresPagadoMes;
	}

	public BigDecimal getSumInteresPagadoMesAnterior() {
		return sumInteresPagadoMesAnterior;
	}

	public void setSumInteresPagadoMesAnterior(BigDecimal sumInteresPagadoMesAnterior) {
		this.sumInteresPagadoMesAnterior = sumInteresPagadoMesAnterior;
	}

	public BigDecimal getSumInteresPagadoHastaUltimo() {
		return sumInteresPagadoHastaUltimo;
	}

	public void setSumInteresPagadoHastaUltimo(BigDecimal sumInteresPagadoHastaUltimo) {
		this.sumInteresPagadoHastaUltimo = sumInteresPagadoHastaUltimo;
	}

	public BigDecimal getSumInteresReversadoMes() {
		return sumInteresReversadoMes;
	}

	public void setSumInteresReversadoMes(BigDecimal sumInteresReversadoMes) {
		this.sumInteresReversadoMes = sumInteresReversadoMes;
	}

	public BigDecimal getSumInteresReversadoMesAnterior() {
		return sumInteresReversadoMesAnterior;
	}

	public void setSumInteresReversadoMesAnterior(BigDecimal sumInteresReversadoMesAnterior) {
		this.sumInteresReversadoMesAnterior = sumInteresReversadoMesAnterior;
	}

	public BigDecimal getSumInteresDevengadoMes() {
		return sumInteresDevengadoMes;
	}

	public void setSumInteresDevengadoMes(BigDecimal sumInteresDevengadoMes) {
		this.sumInteresDevengadoMes = sumInteresDevengadoMes;
	}

	public BigDecimal getSumAjusteInteres() {
		return sumAjusteInteres;
	}

	public void setSumAjusteInteres(BigDecimal sumAjusteInteres) {
		this.sumAjusteInteres = sumAjusteInteres;
	}

	public BigDecimal getSumInteresDevengadoNoFacturado() {
		return sumInteresDevengadoNoFacturado;
	}

	public void setSumInteresDevengadoNoFacturado(BigDecimal sumInteresDevengadoNoFacturado) {
		this.sumInteresDevengadoNoFacturado = sumInteresDevengadoNoFacturado;
	}

	/**
	 * Returns only the amount last stored. The running total lives in totalInteresCondonado.
	 */
	public BigDecimal getMontoInteresCondonado() {
		return montoInteresCondonado;
	}

	public void setMontoInteresCondonado(BigDecimal montoInteresCondonado) {
		this.montoInteresCondonado = montoInteresCondonado;
	}

	public BigDecimal getTotalInteresCondonado() {
		return totalInteresCondonado;
	}

	public void setTotalInteresCondonado(BigDecimal totalInteresCondonado) {
		this.totalInteresCondonado = totalInteresCondonado;
	}

	public Integer getCodBaseCalculoMora() {
		return codBaseCalculoMora;
	}

	public void setCodBaseCalculoMora(Integer codBaseCalculoMora) {
		this.codBaseCalculoMora = codBaseCalculoMora;
	}

	public BigDecimal getTasaInteresMora() {
		return tasaInteresMora;
	}

	public void setTasaInteresMora(BigDecimal tasaInteresMora) {
		this.tasaInteresMora = tasaInteresMora;
	}

	public BigDecimal getTasaAnualMora() {
		return tasaAnualMora;
	}

	public void setTasaAnualMora(BigDecimal tasaAnualMora) {
		this.tasaAnualMora = tasaAnualMora;
	}

	public BigDecimal getInteresMoraPagadoHoy() {
		return interesMoraPagadoHoy;
	}

	public void setInteresMoraPagadoHoy(BigDecimal interesMoraPagadoHoy) {
		this.interesMoraPagadoHoy = interesMoraPagadoHoy;
	}

	public BigDecimal getSumInteresMoraPagadoMes() {
		return sumInteresMoraPagadoMes;
	}

	public void setSumInteresMoraPagadoMes(BigDecimal sumInteresMoraPagadoMes) {
		this.sumInteresMoraPagadoMes = sumInteresMoraPagadoMes;
	}

	public BigDecimal getSumInteresMoraPagadoMesAnt() {
		return sumInteresMoraPagadoMesAnt;
	}

	public void setSumInteresMoraPagadoMesAnt(BigDecimal sumInteresMoraPagadoMesAnt) {
		this.sumInteresMoraPagadoMesAnt = sumInteresMoraPagadoMesAnt;
	}

	/**
	 * Kept next to interesMoraPagadoHoy and the month totals, with no sum computed between them.
	 */
	public BigDecimal getInteresMoraPagado() {
		return interesMoraPagado;
	}

	public void setInteresMoraPagado(BigDecimal interesMoraPagado) {
		this.interesMoraPagado = interesMoraPagado;
	}

	public BigDecimal getSumInteresMoraReversadoMes() {
		return sumInteresMoraReversadoMes;
	}

	public void setSumInteresMoraReversadoMes(BigDecimal sumInteresMoraReversadoMes) {
		this.sumInteresMoraReversadoMes = sumInteresMoraReversadoMes;
	}

	public BigDecimal getSumInteresMoraReversadoMesAnt() {
		return sumInteresMoraReversadoMesAnt;
	}

	public void setSumInteresMoraReversadoMesAnt(BigDecimal sumInteresMoraReversadoMesAnt) {
		this.sumInteresMoraReversadoMesAnt = sumInteresMoraReversadoMesAnt;
	}

	public BigDecimal getSumInteresMoraDevengado() {
		return sumInteresMoraDevengado;
	}

	public void setSumInteresMoraDevengado(BigDecimal sumInteresMoraDevengado) {
		this.sumInteresMoraDevengado = sumInteresMoraDevengado;
	}

	public BigDecimal getSumAjusteDevengoInteresMora() {
		return sumAjusteDevengoInteresMora;
	}

	public void setSumAjusteDevengoInteresMora(BigDecimal sumAjusteDevengoInteresMora) {
		this.sumAjusteDevengoInteresMora = sumAjusteDevengoInteresMora;
	}

	public BigDecimal getInteresMoraCondonado() {
		return interesMoraCondonado;
	}

	public void setInteresMoraCondonado(BigDecimal interesMoraCondonado) {
		this.interesMoraCondonado = interesMoraCondonado;
	}

	public BigDecimal getTotalInteresMoraCondonado() {
		return totalInteresMoraCondonado;
	}

	public void setTotalInteresMoraCondonado(BigDecimal totalInteresMoraCondonado) {
		this.totalInteresMoraCondonado = totalInteresMoraCondonado;
	}

	/**
	 * Returns the capital paid today as stored. Reading it does not reset it for a new day.
	 */
	public BigDecimal getSumCapitalPagadoHoy() {
		return sumCapitalPagadoHoy;
	}

	public void setSumCapitalPagadoHoy(BigDecimal sumCapitalPagadoHoy) {
		this.sumCapitalPagadoHoy = sumCapitalPagadoHoy;
	}

	public BigDecimal getSumCapitalPagadoMes() {
		return sumCapitalPagadoMes;
	}

	public void setSumCapitalPagadoMes(BigDecimal sumCapitalPagadoMes) {
		this.sumCapitalPagadoMes = sumCapitalPagadoMes;
	}

	public BigDecimal getSumCapitalPagadoMesAnterior() {
		return sumCapitalPagadoMesAnterior;
	}

	public void setSumCapitalPagadoMesAnterior(BigDecimal sumCapitalPagadoMesAnterior) {
		this.sumCapitalPagadoMesAnterior = sumCapitalPagadoMesAnterior;
	}

	public BigDecimal getSumCapitalReversadoMes() {
		return sumCapitalReversadoMes;
	}

	public void setSumCapitalReversadoMes(BigDecimal sumCapitalReversadoMes) {
		this.sumCapitalReversadoMes = sumCapitalReversadoMes;
	}

	public BigDecimal getSumCapitalReversadoMesAnterior() {
		return sumCapitalReversadoMesAnterior;
	}

	public void setSumCapitalReversadoMesAnterior(BigDecimal sumCapitalReversadoMesAnterior) {
		this.sumCapitalReversadoMesAnterior = sumCapitalReversadoMesAnterior;
	}

	public Integer getCodBaseCobroCompensatorio() {
		return codBaseCobroCompensatorio;
	}

	public void setCodBaseCobroCompensatorio(Integer codBaseCobroCompensatorio) {
		this.codBaseCobroCompensatorio = codBaseCobroCompensatorio;
	}

	public java.math.BigDecimal getTasaInteresCompensatorio() {
		return tasaInteresCompensatorio;
	}

	public void setTasaInteresCompensatorio(java.math.BigDecimal tasaInteresCompensatorio) {
		this.tasaInteresCompensatorio = tasaInteresCompensatorio;
	}

	public BigDecimal getTasaAnualInteresCompensatorio() {
		return tasaAnualInteresCompensatorio;
	}

	public void setTasaAnualInteresCompensatorio(BigDecimal tasaAnualInteresCompensatorio) {
		this.tasaAnualInteresCompensatorio = tasaAnualInteresCompensatorio;
	}

	public BigDecimal getSumInteresCompensaPagadoHoy() {
		return sumInteresCompensaPagadoHoy;
	}

	public void setSumInteresCompensaPagadoHoy(BigDecimal sumInteresCompensaPagadoHoy) {
		this.sumInteresCompensaPagadoHoy = sumInteresCompensaPagadoHoy;
	}

	public BigDecimal getSumInteresCompensaPagadoMes() {
		return sumInteresCompensaPagadoMes;
	}

	public void setSumInteresCompensaPagadoMes(BigDecimal sumInteresCompensaPagadoMes) {
		this.sumInteresCompensaPagadoMes = sumInteresCompensaPagadoMes;
	}

	public BigDecimal getSumInteresCompensaPagadoMesAnt() {
		return sumInteresCompensaPagadoMesAnt;
	}

	public void setSumInteresCompensaPagadoMesAnt(BigDecimal sumInteresCompensaPagadoMesAnt) {
		this.sumInteresCompensaPagadoMesAnt = sumInteresCompensaPagadoMesAnt;
	}

	/**
	 * The overall compensatorio amount is stored by callers and is not the sum of the day and
	 * month fields beside it.
	 */
	public BigDecimal getSumInteresCompensaPagado() {
		return sumInteresCompensaPagado;
	}

	public void setSumInteresCompensaPagado(BigDecimal sumInteresCompensaPagado) {
		this.sumInteresCompensaPagado = sumInteresCompensaPagado;
	}

	public BigDecimal getSumInteresCompensaReversadoMes() {
		return sumInteresCompensaReversadoMes;
	}

	public void setSumInteresCompensaReversadoMes(BigDecimal sumInteresCompensaReversadoMes) {
		this.sumInteresCompensaReversadoMes = sumInteresCompensaReversadoMes;
	}

	public BigDecimal getSumInteresCompensaReversMesAnt() {
		return sumInteresCompensaReversMesAnt;
	}

	public void setSumInteresCompensaReversMesAnt(BigDecimal sumInteresCompensaReversMesAnt) {
		this.sumInteresCompensaReversMesAnt = sumInteresCompensaReversMesAnt;
	}

	public BigDecimal getSumInteresCompensaCondonadoHoy() {
		return sumInteresCompensaCondonadoHoy;
	}

	public void setSumInteresCompensaCondonadoHoy(BigDecimal sumInteresCompensaCondonadoHoy) {
		this.sumInteresCompensaCondonadoHoy = sumInteresCompensaCondonadoHoy;
	}

	public BigDecimal getTotalInteresCompensaCondonado() {
		return totalInteresCompensaCondonado;
	}

	public void setTotalInteresCompensaCondonado(BigDecimal totalInteresCompensaCondonado) {
		this.totalInteresCompensaCondonado = totalInteresCompensaCondonado;
	}

	public BigDecimal getSumInteresCompensaDevengado() {
		return sumInteresCompensaDevengado;
	}

	public void setSumInteresCompensaDevengado(BigDecimal sumInteresCompensaDevengado) {
		this.sumInteresCompensaDevengado = sumInteresCompensaDevengado;
	}

	public BigDecimal getSumAjusteDevengInteresCompensa() {
		return sumAjusteDevengInteresCompensa;
	}

	public void setSumAjusteDevengInteresCompensa(BigDecimal sumAjusteDevengInteresCompensa) {
		this.sumAjusteDevengInteresCompensa = sumAjusteDevengInteresCompensa;
	}

	public Integer getCodProductoLineaCredito() {
		return codProductoLineaCredito;
	}

	public void setCodProductoLineaCredito(Integer codProductoLineaCredito) {
		this.codProductoLineaCredito = codProductoLineaCredito;
	}

	public Integer getCodOficinaLineaCredito() {
		return codOficinaLineaCredito;
	}

	public void setCodOficinaLineaCredito(Integer codOficinaLineaCredito) {
		this.codOficinaLineaCredito = codOficinaLineaCredito;
	}

	public Integer getNumCuentaLineaCredito() {
		return numCuentaLineaCredito;
	}

	public void setNumCuentaLineaCredito(Integer numCuentaLineaCredito) {
		this.numCuentaLineaCredito = numCuentaLineaCredito;
	}

	/**
	 * Returns the check digit exactly as set, with no verification against the other línea de
	 * crédito fields.
	 */
	public Integer getCodDigVerificadorLineaCredito() {
		return codDigVerificadorLineaCredito;
	}

	public void setCodDigVerificadorLineaCredito(Integer codDigVerificadorLineaCredito) {
		this.codDigVerificadorLineaCredito = codDigVerificadorLineaCredito;
	}

	public BigDecimal getSaldoTotalMes() {
		return saldoTotalMes;
	}

	public void setSaldoTotalMes(BigDecimal saldoTotalMes) {
		this.saldoTotalMes = saldoTotalMes;
	}

	public Integer getFechaProximaFacturacion() {
		return fechaProximaFacturacion;
	}

	public void setFechaProximaFacturacion(Integer fechaProximaFacturacion) {
		this.fechaProximaFacturacion = fechaProximaFacturacion;
	}

	public Integer getFechaDesembolso() {
		return fechaDesembolso;
	}

	public void setFechaDesembolso(Integer fechaDesembolso) {
		this.fechaDesembolso = fechaDesembolso;
	}

	public Integer getNumFactura() {
		return numFactura;
	}

	public void setNumFactura(Integer numFactura) {
		this.numFactura = numFactura;
	}

	public Integer getCodDestino() {
		return codDestino;
	}

	public void setCodDestino(Integer codDestino) {
		this.codDestino = codDestino;
	}

	public String getCodCompania() {
		return codCompania;
	}

	public void setCodCompania(String codCompania) {
		this.codCompania = codCompania;
	}

	public Integer getCantidadCuotasAnticipadas() {
		return cantidadCuotasAnticipadas;
	}

	public void setCantidadCuotasAnticipadas(Integer cantidadCuotasAnticipadas) {
		this.cantidadCuotasAnticipadas = cantidadCuotasAnticipadas;
	}

	/**
	 * Stored independently of saldoReal and the capital totals. Paying capital does not reduce
	 * this amount here.
	 */
	public BigDecimal getMontoCredito() {
		return montoCredito;
	}

	public void setMontoCredito(BigDecimal montoCredito) {
		this.montoCredito = montoCredito;
	}

	public Integer getNumCuotasPago() {
		return numCuotasPago;
	}

	public void setNumCuotasPago(Integer numCuotasPago) {
		this.numCuotasPago = numCuotasPago;
	}

	public Integer getPeriodoPagoCapital() {
		return periodoPagoCapital;
	}

	public void setPeriodoPagoCapital(Integer periodoPagoCapital) {
		this.periodoPagoCapital = periodoPagoCapital;
	}

	public BigDecimal getSaldoUltimaFacturacion() {
		return saldoUltimaFacturacion;
	}

	public void setSaldoUltimaFacturacion(BigDecimal saldoUltimaFacturacion) {
		this.saldoUltimaFacturacion = saldoUltimaFacturacion;
	}

	/**
	 * Overrides Producto's check-digit getter, so parent-typed callers read the field declared in
	 * this class.
	 */
	@Override
	public Integer getDigitoVerificador() {
		return digitoVerificador;
	}

	/**
	 * Overrides Producto's setter. Null is accepted, and nothing checks that the value is a single
	 * digit.
	 */
	@Override
	public void setDigitoVerificador(Integer digitoVerificador) {
		this.digitoVerificador = digitoVerificador;
	}

	public Integer getNumDiasGracia() {
		return numDiasGracia;
	}

	public void setNumDiasGracia(Integer numDiasGracia) {
		this.numDiasGracia = numDiasGracia;
	}

	public Integer getFechaVencimientoCapital() {
		return fechaVencimientoCapital;
	}

	public void setFechaVencimientoCapital(Integer fechaVencimientoCapital) {
		this.fechaVencimientoCapital = fechaVencimientoCapital;
	}

	public String getTecnicoCuenta() {
		return tecnicoCuenta;
	}

	public void setTecnicoCuenta(String tecnicoCuenta) {
		this.tecnicoCuenta = tecnicoCuenta;
	}

	public String getNumeroCarpetaCliente() {
		return numeroCarpetaCliente;
	}

	public void setNumeroCarpetaCliente(String numeroCarpetaCliente) {
		this.numeroCarpetaCliente = numeroCarpetaCliente;
	}

	public Integer getFechaVencimientoInteresFactura() {
		return fechaVencimientoInteresFactura;
	}

	public void setFechaVencimientoInteresFactura(Integer fechaVencimientoInteresFactura) {
		this.fechaVencimientoInteresFactura = fechaVencimientoInteresFactura;
	}

	public Integer getCodBloqueo() {
		return codBloqueo;
	}

	public void setCodBloqueo(Integer codBloqueo) {
		this.codBloqueo = codBloqueo;
	}

	/**
	 * A day number stored as Integer. No range such as 1 to 31 is enforced here.
	 */
	public Integer getDiaPagoFactura() {
		return diaPagoFactura;
	}

	public void setDiaPagoFactura(Integer diaPagoFactura) {
		this.diaPagoFactura = diaPagoFactura;
	}

	/**
	 * Returns the flag as stored. Its allowed values are not checked here.
	 */
	public Integer getSenIntAnt() {
		return senIntAnt;
	}

	public void setSenIntAnt(Integer senIntAnt) {
		this.senIntAnt = senIntAnt;
	}

	/**
	 * Builds a name=value listing for logs. It prints fields directly rather than through the
	 * getters, and it does not call super.toString(), so nothing kept by Producto appears.
	 */
	@Override
	public String toString() {
		// String concatenation prints unset fields as null. With codCliente set to A1 and nothing
		// else set, the output begins CuentaPrestamo [glbDtime=null, codCliente=A1,
		// nombreCliente=null. BigDecimal values use their toString form, which can show exponent
		// notation, such as 1E+3 for new BigDecimal("1E+3"). The literal split across lines after
		// codMoneda still yields ", numRenovacion=".
		return "CuentaPrestamo [glbDtime=" + glbDtime + ", codCliente=" + codCliente + ", nombreCliente="
				+ nombreCliente + ", codEstadoPrestamo=" + codEstadoPrestamo + ", codMoneda=" + codMoneda + ", "
						+ "numRenovacion=" + numRenovacion + ", periodoPagoInteres=" + periodoPagoInteres + ", senDias="
				+ senDias + ", senPrimerPeriodo=" + senPrimerPeriodo + ", fechaAcumulacionDevengo="
				+ fechaAcumulacionDevengo + ", fechaVencimientoInteresFactura=" + fechaVencimientoInteresFactura
				+ ", fechaUltimoPago=" + fechaUltimoPago + ", fechaVencimientoInteres=" + fechaVencimientoInteres
				+ ", cantidadDiasProximoVencimiento=" + cantidadDiasProximoVencimiento
				+ ", fechaProximoVencimientoFactura=" + fechaProximoVencimientoFactura + ", fechaVencimientoPrestamo="
				+ fechaVencimientoPrestamo + ", cantDiasDesplazaVencHabiles=" + cantDiasDesplazaVencHabiles
				+ ", numeroFacturaVigente=" + numeroFacturaVigente + ", saldoReal=" + saldoReal + ", saldoTeorico="
				+ saldoTeorico + ", saldoVencido=" + saldoVencido + ", saldoTercerosDiaHoy=" + saldoTercerosDiaHoy
				+ ", saldoTercerosDiaSiguiente=" + saldoTercerosDiaSiguiente + ", cantidadFacturasEmitidasNormal="
				+ cantidadFacturasEmitidasNormal + ", cantidadCuotasPagadas=" + cantidadCuotasPagadas
				+ ", codTipoCuota=" + codTipoCuota + ", valorCuota=" + valorCuota + ", numFacturaImpagada="
				+ numFacturaImpagada + ", fechaVencimientoImpago=" + fechaVencimientoImpago
				+ ", fechaProxFacturacionProrroga=" + fechaProxFacturacionProrroga + ", sumMoraProrrogada="
				+ sumMoraProrrogada + ", codBaseCobroInteresNormal=" + codBaseCobroInteresNormal
				+ ", tasaInteresNormal=" + tasaInteresNormal + ", tasaAnualInteresNormal=" + tasaAnualInteresNormal
				+ ", sumInteresPagadoHoy=" + sumInteresPagadoHoy + ", sumInteresPagadoMes=" + sumInteresPagadoMes
				+ ", sumInteresPagadoMesAnterior=" + sumInteresPagadoMesAnterior + ", sumInteresPagadoHastaUltimo="
				+ sumInteresPagadoHastaUltimo + ", sumInteresReversadoMes=" + sumInteresReversadoMes
				+ ", sumInteresReversadoMesAnterior=" + sumInteresReversadoMesAnterior + ", sumInteresDevengadoMes="
				+ sumInteresDevengadoMes + ", sumAjusteInteres=" + sumAjusteInteres
				+ ", sumInteresDevengadoNoFacturado=" + sumInteresDevengadoNoFacturado + ", montoInteresCondonado="
				+ montoInteresCondonado + ", totalInteresCondonado=" + totalInteresCondonado + ", codBaseCalculoMora="
				+ codBaseCalculoMora + ", tasaInteresMora=" + tasaInteresMora + ", tasaAnualMora=" + tasaAnualMora
				+ ", interesMoraPagadoHoy=" + interesMoraPagadoHoy + ", sumInteresMoraPagadoMes="
				+ sumInteresMoraPagadoMes + ", sumInteresMoraPagadoMesAnt=" + sumInteresMoraPagadoMesAnt
				+ ", interesMoraPagado=" + interesMoraPagado + ", sumInteresMoraReversadoMes="
				+ sumInteresMoraReversadoMes + ", sumInteresMoraReversadoMesAnt=" + sumInteresMoraReversadoMesAnt
				+ ", sumInteresMoraDevengado=" + sumInteresMoraDevengado + ", sumAjusteDevengoInteresMora="
				+ sumAjusteDevengoInteresMora + ", interesMoraCondonado=" + interesMoraCondonado
				+ ", totalInteresMoraCondonado=" + totalInteresMoraCondonado + ", sumCapitalPagadoHoy="
				+ sumCapitalPagadoHoy + ", sumCapitalPagadoMes=" + sumCapitalPagadoMes
				+ ", sumCapitalPagadoMesAnterior=" + sumCapitalPagadoMesAnterior + ", sumCapitalReversadoMes="
				+ sumCapitalReversadoMes + ", sumCapitalReversadoMesAnterior=" + sumCapitalReversadoMesAnterior
				+ ", codBaseCobroCompensatorio=" + codBaseCobroCompensatorio + ", tasaInteresCompensatorio="
				+ tasaInteresCompensatorio + ", tasaAnualInteresCompensatorio=" + tasaAnualInteresCompensatorio
				+ ", sumInteresCompensaPagadoHoy=" + sumInteresCompensaPagadoHoy + ", sumInteresCompensaPagadoMes="
				+ sumInteresCompensaPagadoMes + ", sumInteresCompensaPagadoMesAnt=" + sumInteresCompensaPagadoMesAnt
				+ ", sumInteresCompensaPagado=" + sumInteresCompensaPagado + ", sumInteresCompensaReversadoMes="
				+ sumInteresCompensaReversadoMes + ", sumInteresCompensaReversMesAnt=" + sumInteresCompensaReversMesAnt
				+ ", sumInteresCompensaCondonadoHoy=" + sumInteresCompensaCondonadoHoy
				+ ", totalInteresCompensaCondonado=" + totalInteresCompensaCondonado + ", sumInteresCompensaDevengado="
				+ sumInteresCompensaDevengado + ", sumAjusteDevengInteresCompensa=" + sumAjusteDevengInteresCompensa
				+ ", codProductoLineaCredito=" + codProductoLineaCredito + ", codOficinaLineaCredito="
				+ codOficinaLineaCredito + ", numCuentaLineaCredito=" + numCuentaLineaCredito
				+ ", codDigVerificadorLineaCredito=" + codDigVerificadorLineaCredito + ", saldoTotalMes="
				+ saldoTotalMes + ", fechaProximaFacturacion=" + fechaProximaFacturacion + ", fechaDesembolso="
				+ fechaDesembolso + ", numFactura=" + numFactura + ", codDestino=" + codDestino + ", codCompania="
				+ codCompania + ", cantidadCuotasAnticipadas=" + cantidadCuotasAnticipadas + ", montoCredito="
				+ montoCredito + ", numCuotasPago=" + numCuotasPago + ", periodoPagoCapital=" + periodoPagoCapital
				+ ", saldoUltimaFacturacion=" + saldoUltimaFacturacion + ", digitoVerificador=" + digitoVerificador
				+ ", numDiasGracia=" + numDiasGracia + ", fechaVencimientoCapital=" + fechaVencimientoCapital
				+ ", tecnicoCuenta=" + tecnicoCuenta + ", numeroCarpetaCliente=" + numeroCarpetaCliente
				+ ", codBloqueo=" + codBloqueo + ", diaPagoFactura=" + diaPagoFactura + ", ofiAdministrativa="
				+ ofiAdministrativa + ", senIntAnt=" + senIntAnt + "]";
	}

	/**
	 * This field is declared beside senIntAnt and, unlike the fields after it, does appear in
	 * toString output.
	 */
	public Integer getOfiAdministrativa() {
		return ofiAdministrativa;
	}

	/**
	 * Stores the office code as given, with no lookup or range check.
	 */
	public void setOfiAdministrativa(Integer ofiAdministrativa) {
		this.ofiAdministrativa = ofiAdministrativa;
	}

	/**
	 * Its value, like fechaVenImpCapital's, is missing from toString output, so logging the
	 * account does not show it.
	 */
	public Integer getFechaVenImpInteres() {
		return fechaVenImpInteres;
	}

	/**
	 * Returned as stored. It is not compared with fechaVencimientoCapital or
	 * fechaVencimientoImpago.
	 */
	public Integer getFechaVenImpCapital() {
		return fechaVenImpCapital;
	}

	/**
	 * Reads senHonrado only. senialHonrado is a separate field reached through getSenialHonrado.
	 */
	public Integer getSenHonrado() {
		return senHonrado;
	}

	/**
	 * The setters for these two dates and senHonrado are grouped after their getters. Declaration
	 * order has no effect on behaviour.
	 */
	public void setFechaVenImpInteres(Integer fechaVenImpInteres) {
		this.fechaVenImpInteres = fechaVenImpInteres;
	}

	public void setFechaVenImpCapital(Integer fechaVenImpCapital) {
		this.fechaVenImpCapital = fechaVenImpCapital;
	}

	/**
	 * Writes only senHonrado. A caller that needs senialHonrado to match must set it as well.
	 */
	public void setSenHonrado(Integer senHonrado) {
		this.senHonrado = senHonrado;
	}

	/**
	 * Returns senialHonrado, which nothing here keeps in step with senHonrado.
	 */
	public Integer getSenialHonrado() {
		return senialHonrado;
	}

	/**
	 * Stores the flag as given. Like the other fields declared after senIntAnt, it is not shown by
	 * toString.
	 */
	public void setSenialHonrado(Integer senialHonrado) {
		this.senialHonrado = senialHonrado;
	}

}
