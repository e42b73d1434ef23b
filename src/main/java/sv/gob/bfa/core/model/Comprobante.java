/*
 * Carries the data of one voucher: its account as a whole string and as product, office, number
 * and check digit, plus its type, state, cashier, received cash and checks, movement amount,
 * accrued interest, cancellation terms and coupon range. Every field is a nullable boxed value,
 * String or BigDecimal with a getter/setter pair that stores and returns it unchanged, and the
 * class keeps Object's identity-based equals and hashCode.
 */
package sv.gob.bfa.core.model;

import java.math.BigDecimal;

/**
 * POJO que se usa para almacenar los datos de un comprobante.
 */
public class Comprobante {

	/**
	 * The account string and its four parts below are separate fields; none is computed from the
	 * others, so a caller must set both forms to keep them consistent.
	 */
	private String cuentaComprobante;
	private Integer tipoComprobante;
	private Integer codOficinaTerminal;
	/**
	 * numComprobante is a Long, unlike the Integer codes around it, so voucher numbers above
	 * 2,147,483,647 still fit.
	 */
	private Long numComprobante;
	private Integer codEstadoComprobante;
	private Integer codProductoComprobante;
	private Integer codOficinaComprobante;
	private Integer numCuentaComprobante;
	private Integer digitoVerificadorComprobante;
	/**
	 * Cash and check amounts are not added into valorMovimientoComprobante here. BigDecimal.equals
	 * also compares scale, so 25.0 and 25.00 are unequal; compareTo treats them as equal, which
	 * matters when callers compare these amounts.
	 */
	private BigDecimal valorEfectivoRecibido;
	private BigDecimal valorChequesRecibido;
	private BigDecimal valorMovimientoComprobante;
	private String codCajeroComprobante;
	private BigDecimal valorInteresDevengadoMes;
	/**
	 * The cancellation rate is a BigDecimal with no range check; this class does not fix whether
	 * it holds a fraction or a whole percentage.
	 */
	private BigDecimal porcentajeTasaCancelacion;
	private Integer codTipoCancelacion;
	/**
	 * No check keeps cuponInicial at or below cuponFinal, and either may be null independently.
	 */
	private Integer cuponInicial;
	private Integer cuponFinal;

	/**
	 * Leaves every field null; a getter on an unset Integer or Long field returns null, which
	 * throws NullPointerException if unboxed.
	 */
	public Comprobante() {
		super();
	}

	public String getCuentaComprobante() {
		return cuentaComprobante;
	}

	public void setCuentaComprobante(String cuentaComprobante) {
		this.cuentaComprobante = cuentaComprobante;
	}

	public Integer getTipoComprobante() {
		return tipoComprobante;
	}

	public void setTipoComprobante(Integer tipoComprobante) {
		this.tipoComprobante = tipoComprobante;
	}

	public Integer getCodOficinaTerminal() {
		return codOficinaTerminal;
	}

	public void setCodOficinaTerminal(Integer codOficinaTerminal) {
		this.codOficinaTerminal = codOficinaTerminal;
	}

	public Long getNumComprobante() {
		return numComprobante;
	}

	public void setNumComprobante(Long numComprobante) {
		this.numComprobante = numComprobante;
	}

	public Integer getCodEstadoComprobante() {
		return codEstadoComprobante;
	}

	public void setCodEstadoComprobante(Integer codEstadoComprobante) {
		this.codEstadoComprobante = codEstadoComprobante;
	}

	public Integer getCodProductoComprobante() {
		return codProductoComprobante;
	}

	public void setCodProductoComprobante(Integer codProductoComprobante) {
		this.codProductoComprobante = codProductoComprobante;
	}

	public Integer getCodOficinaComprobante() {
		return codOficinaComprobante;
	}

	public void setCodOficinaComprobante(Integer codOficinaComprobante) {
		this.codOficinaComprobante = codOficinaComprobante;
	}

	public Integer getNumCuentaComprobante() {
		return numCuentaComprobante;
	}

	public void setNumCuentaComprobante(Integer numCuentaComprobante) {
		this.numCuentaComprobante = numCuentaComprobante;
	}

	public Integer getDigitoVerificadorComprobante() {
		return digitoVerificadorComprobante;
	}

	public void setDigitoVerificadorComprobante(Integer digitoVerificadorComprobante) {
		this.digitoVerificadorComprobante = digitoVerificadorComprobante;
	}

	public BigDecimal getValorEfectivoRecibido() {
		return valorEfectivoRecibido;
	}

	public void setValorEfectivoRecibido(BigDecimal valorEfectivoRecibido) {
		this.valorEfectivoRecibido = valorEfectivoRecibido;
	}

	public BigDecimal getValorChequesRecibido() {
		return valorChequesRecibido;
	}

	public void setValorChequesRecibido(BigDecimal valorChequesRecibido) {
		this.valorChequesRecibido = valorChequesRecibido;
	}

	public BigDecimal getValorMovimientoComprobante() {
		return valorMovimientoComprobante;
	}

	public void setValorMovimientoComprobante(BigDecimal valorMovimientoComprobante) {
		this.valorMovimientoComprobante = valorMovimientoComprobante;
	}

	public String getCodCajeroComprobante() {
		return codCajeroComprobante;
	}

	public void setCodCajeroComprobante(String codCajeroComprobante) {
		this.codCajeroComprobante = codCajeroComprobante;
	}

	public BigDecimal getValorInteresDevengadoMes() {
		return valorInteresDevengadoMes;
	}

	public void setValorInteresDevengadoMes(BigDecimal valorInteresDevengadoMes) {
		this.valorInteresDevengadoMes = valorInteresDevengadoMes;
	}

	public BigDecimal getPorcentajeTasaCancelacion() {
		return porcentajeTasaCancelacion;
	}

	public void setPorcentajeTasaCancelacion(BigDecimal porcentajeTasaCancelacion) {
		this.porcentajeTasaCancelacion = porcentajeTasaCancelacion;
	}

	public Integer getCodTipoCancelacion() {
		return codTipoCancelacion;
	}

	public void setCodTipoCancelacion(Integer codTipoCancelacion) {
		this.codTipoCancelacion = codTipoCancelacion;
	}

	public Integer getCuponInicial() {
		return cuponInicial;
	}

	public void setCuponInicial(Integer cuponInicial) {
		this.cuponInicial = cuponInicial;
	}

	public Integer getCuponFinal() {
		return cuponFinal;
	}

	public void setCuponFinal(Integer cuponFinal) {
		this.cuponFinal = cuponFinal;
	}

}
