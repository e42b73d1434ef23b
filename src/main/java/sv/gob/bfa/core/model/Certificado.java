/*
 * Holds one certificate's data as plain fields with getters and setters, built from an account
 * string that goes to the Producto constructor. Five accessor pairs (product, office, account
 * number, check digit, currency) override Producto's and read and write fields declared here.
 * Nothing is validated or defaulted: every field starts null and holds whatever a setter stores.
 * toString prints all 24 fields declared in this class and nothing kept by Producto.
 */
package sv.gob.bfa.core.model;

import java.math.BigDecimal;

/**
 * POJO que se usa para almacenar los datos de un certificado.
 */

public class Certificado extends Producto {

    /**
     * No initialiser, so it is null until setGlbDtime is called; unlike the Integer codes it is
     * held as a Long.
     */
    private  Long glbDtime;
	private String codCliente;
    private String codCompania;
    /**
     * Back the five overriding accessor pairs below, so code holding a Producto reference that
     * calls those accessors on a Certificado reads and writes these fields.
     */
    private Integer codProducto;
    private Integer codOficina;
    private Integer numCuenta;
    private Integer digitoVerificador;
    private Integer codEstadoCertificado;
    private Integer codMoneda;
    /**
     * Amounts and the rate are BigDecimal, which is immutable, so the setters can keep the
     * caller's reference without copying.
     */
    private BigDecimal valorIntereses;
    private BigDecimal valorDeposito;
    private BigDecimal tasaInteresOriginal ;
    private Integer codRestriccionRetiro;
    private Integer codRestriccionCircularidadRet;
    /**
     * Dates are held as Integer, not as date types, and the setters store any Integer, null
     * included, without checking its form.
     */
    private Integer fechaVenceCertificado;
    private Integer codMotivoBloqueo;
    private Integer fechaCancelaCertificado;
    private Integer fechaAperturaCertificado;
    private Integer cantidadCuponesPendientePago;
    /**
     * The two sen fields are Integer, not boolean, so null, zero and any other value stay distinct
     * and are never reduced to true or false.
     */
    private Integer senRenovacion;
    private Integer senAperturaMultiple;
    private Integer cantidadVecesImpreso;
    private Integer codRestriccionCertificado;
    private BigDecimal valorInteresesPagados;
    
	/**
	 * Constructor que recibe el numero de cuenta.
	 *
	 * @param cuenta
	 * 			el numero de cuenta del certificado
	 */
	public Certificado(String cuenta) throws FormatoProductoException {
		// A FormatoProductoException from Producto's constructor passes straight out. This
		// constructor sets none of the fields declared here.
		super(cuenta);

	}

	/**
	 * @return el glbDtime
	 */
	public Long getGlbDtime() {
		return glbDtime;
	}

	/**
	 * @param glbDtime el glbDtime a establecer
	 */
	public void setGlbDtime(Long glbDtime) {
		this.glbDtime = glbDtime;
	}

	public String getCodCliente() { return codCliente; }

	public void setCodCliente(String codCliente) { this.codCliente = codCliente; }

	public String getCodCompania() { return codCompania;	}
	
	public void setCodCompania(String codCompania) { this.codCompania = codCompania; }
	
	@Override
	public Integer getCodProducto() { return codProducto; }
	
	@Override
	public void setCodProducto(Integer codProducto) { this.codProducto = codProducto; }
	
	@Override
	public Integer getCodOficina() { return codOficina; }
	
	@Override
	public void setCodOficina(Integer codOficina) { this.codOficina = codOficina; }
	
	@Override
	public Integer getNumCuenta() { return numCuenta; }
	
	@Override
	public void setNumCuenta(Integer numCuenta) { this.numCuenta = numCuenta; }
	
	@Override
	public Integer getDigitoVerificador() { return digitoVerificador; }
	
	@Override
	public void setDigitoVerificador(Integer digitoVerificador) { this.digitoVerificador = digitoVerificador; }
	
	/**
	 * Returns the stored status code as is, with no check against allowed values; null until set.
	 */
	public Integer getCodEstadoCertificado() { return codEstadoCertificado; }
	
	public void setCodEstadoCertificado(Integer codEstadoCertificado) {
		this.codEstadoCertificado = codEstadoCertificado;
	}
	
	/**
	 * Also an override of Producto, following the same rule as the four accessor pairs above.
	 */
	@Override
	public Integer getCodMoneda() { return codMoneda; }
	
	@Override
	public void setCodMoneda(Integer codMoneda) { this.codMoneda = codMoneda; }
	
	public BigDecimal getValorIntereses() { return valorIntereses; }
	
	public void setValorIntereses(BigDecimal valorIntereses) { this.valorIntereses = valorIntereses; }
	
	public BigDecimal getValorDeposito() { return valorDeposito; }
	
	public void setValorDeposito(BigDecimal valorDeposito) { this.valorDeposito = valorDeposito; }
	
	public BigDecimal getTasaInteresOriginal() { return tasaInteresOriginal; }
	
	public void setTasaInteresOriginal(BigDecimal tasaInteresOriginal) {
		this.tasaInteresOriginal = tasaInteresOriginal;
	}
	
	public Integer getCodRestriccionRetiro() { return codRestriccionRetiro; }
	
	public void setCodRestriccionRetiro(Integer codRestriccionRetiro) {
		this.codRestriccionRetiro = codRestriccionRetiro;
	}
	
	public Integer getCodRestriccionCircularidadRet() { return codRestriccionCircularidadRet; }
	
	public void setCodRestriccionCircularidadRet(Integer codRestriccionCircularidadRet) {
		this.codRestriccionCircularidadRet = codRestriccionCircularidadRet;
	}
	
	public Integer getFechaVenceCertificado() { return fechaVenceCertificado; }
	
	public void setFechaVenceCertificado(Integer fechaVenceCertificado) {
		this.fechaVenceCertificado = fechaVenceCertificado;
	}
	
	public Integer getCodMotivoBloqueo() { return codMotivoBloqueo; }
	
	public void setCodMotivoBloqueo(Integer codMotivoBloqueo) {
		this.codMotivoBloqueo = codMotivoBloqueo;
	}
	
	public Integer getFechaCancelaCertificado() { return fechaCancelaCertificado; }
	
	public void setFechaCancelaCertificado(Integer fechaCancelaCertificado) {
		this.fechaCancelaCertificado = fechaCancelaCertificado;
	}
	
	public Integer getFechaAperturaCertificado() { return fechaAperturaCertificado;	}
	
	public void setFechaAperturaCertificado(Integer fechaAperturaCertificado) {
		this.fechaAperturaCertificado = fechaAperturaCertificado;
	}
	
	public Integer getSenRenovacion() { return senRenovacion; }
	
	public void setSenRenovacion(Integer senRenovacion) { this.senRenovacion = senRenovacion; }
	
	public Integer getSenAperturaMultiple() { return senAperturaMultiple; }
	
	public void setSenAperturaMultiple(Integer senAperturaMultiple) {
		this.senAperturaMultiple = senAperturaMultiple;
	}
	
	public Integer getCantidadVecesImpreso() { return cantidadVecesImpreso; }
	
	public void setCantidadVecesImpreso(Integer cantidadVecesImpreso) {
		this.cantidadVecesImpreso = cantidadVecesImpreso;
	}
	
	public Integer getCodRestriccionCertificado() { return codRestriccionCertificado; }
	
	public void setCodRestriccionCertificado(Integer codRestriccionCertificado) {
		this.codRestriccionCertificado = codRestriccionCertificado;
	}

	/**
	 * The count is stored as given; the setter accepts null or negative values alike.
	 */
	public Integer getCantidadCuponesPendientePago() { return cantidadCuponesPendientePago; }

	public void setCantidadCuponesPendientePago(Integer cantidadCuponesPendientePago) {
		this.cantidadCuponesPendientePago = cantidadCuponesPendientePago;
	}

	public BigDecimal getValorInteresesPagados() { return valorInteresesPagados; }
	
	public void setValorInteresesPagados(BigDecimal valorInteresesPagados) {
		this.valorInteresesPagados = valorInteresesPagados;
	}

	/**
	 * Built by plain concatenation, so null fields print as "null". A field added to the class
	 * appears here only if it is also added to this string by hand.
	 */
	@Override
	public String toString() {
		return "Certificado [glbDtime=" + glbDtime + ", codCliente=" + codCliente + ", codCompania=" + codCompania
				+ ", codProducto=" + codProducto + ", codOficina=" + codOficina + ", numCuenta=" + numCuenta
				+ ", digitoVerificador=" + digitoVerificador + ", codEstadoCertificado=" + codEstadoCertificado
				+ ", codMoneda=" + codMoneda + ", valorIntereses=" + valorIntereses + ", valorDeposito=" + valorDeposito
				+ ", tasaInteresOriginal=" + tasaInteresOriginal + ", codRestriccionRetiro=" + codRestriccionRetiro
				+ ", codRestriccionCircularidadRet=" + codRestriccionCircularidadRet + ", fechaVenceCertificado="
				+ fechaVenceCertificado + ", codMotivoBloqueo=" + codMotivoBloqueo + ", fechaCancelaCertificado="
				+ fechaCancelaCertificado + ", fechaAperturaCertificado=" + fechaAperturaCertificado
				+ ", cantidadCuponesPendientePago=" + cantidadCuponesPendientePago + ", senRenovacion=" + senRenovacion
				+ ", senAperturaMultiple=" + senAperturaMultiple + ", cantidadVecesImpreso=" + cantidadVecesImpreso
				+ ", codRestriccionCertificado=" + codRestriccionCertificado + ", valorInteresesPagados="
				+ valorInteresesPagados + "]";
	}
}
