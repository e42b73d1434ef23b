/*
 * Holds one customer's identity data as a mutable bean: name parts, codes for sex, marital status,
 * occupation and nationality, dates, and several forms of identity document numbers, each in its
 * own field with a getter and setter. Nothing here validates, derives or cross-checks values, so
 * what a caller sets is exactly what it later reads back. The class keeps Object's equals and
 * hashCode, so two instances holding the same data are still unequal and hash by identity.
 */
package sv.gob.bfa.core.model;

/**
 * POJO que se usa para almacenar los datos de un cliente.
 */
public class Cliente {

	/**
	 * The customer code is a String, so any leading zeros or letters a caller supplies are kept as
	 * given, unlike the Integer codes below.
	 */
	private String codCliente;
	/**
	 * The full name is stored on its own and is never built from primerNombre through
	 * segundoApellido; setting the parts leaves it unchanged, so a caller that needs both forms
	 * must set both.
	 */
	private String nombreCompletoCliente;
	private String primerNombre;
	private String segundoNombre;
	private String tercerNombre;
	private String primerApellido;
	private String segundoApellido;
	/**
	 * The married-surname code and its text in apellidoCasada are separate fields: setting or
	 * clearing one does not touch the other.
	 */
	private Integer codApellidoCasada;
	private String apellidoCasada;
	/**
	 * codSexo is an Integer while codGenero further down is a String; neither is derived from the
	 * other.
	 */
	private Integer codSexo;
	private Integer codEstadoCivil;
	/**
	 * Dates here (this one, fechaExpedicion and fechaVenDoc) are plain Integers with no calendar
	 * type or range check, so an impossible date is stored as readily as a real one and its
	 * encoding is left to callers.
	 */
	private Integer fechaNacimiento;
	private Integer codOcupacion;
	private String ocupacionCliente;
	private Integer codSectorEconomicoCliente;
	/**
	 * The document type code is not checked against which of the number fields below is filled; a
	 * caller may set any combination.
	 */
	private Integer tipDocumentoCliente;
	/**
	 * Each document number appears in three independent forms: Integer here and in numNit, String
	 * in duiCliente and nitCliente, and String again in the two Insertar fields. No setter
	 * converts or copies between them, and the Integer form cannot keep leading zeros or
	 * separators that the String forms can.
	 */
	private Integer numDui;
	private Integer numNit;
	private String duiCliente;
	private String nitCliente;
	private String duiClienteInsertar;
	private String nitClienteInsertar;
	private String numOtroDocumentoCliente;
	private Integer codPaisExpedicion;
	private Integer codLugarExpedicion;
	private Integer fechaExpedicion;
	private Integer codNacionalidadCliente;
	private String nacionalidadCliente;
	private Integer tipoPersona;
	private Integer fechaVenDoc;
	private String identificacionCliente;
	private String nombreDocumentoCliente;
	private String codGenero;
	private String nombresCliente;
	/**
	 * The modified surname and name fields are kept apart from the original name parts above and
	 * from nombresCliente; none overwrites another.
	 */
	private String apellidoModificadoCliente;
	private String nombreModificadoCliente;
	private String numDocumentoCliente;
	private String lugarExpedicion;

	/**
	 * Leaves every field null. Because all fields are boxed or String, a getter on an unset field
	 * returns null, and unboxing that result into an int throws NullPointerException.
	 */
	public Cliente() {
		super();
	}

	/**
	 * Each getter returns the stored reference; String and Integer are immutable, so callers can
	 * change this object only through the setters.
	 */
	public String getCodCliente() {
		return codCliente;
	}

	/**
	 * Each setter stores its argument as is, null included, with no trimming, validation or update
	 * of any other field.
	 */
	public void setCodCliente(String codCliente) {
		this.codCliente = codCliente;
	}

	public String getNombreCompletoCliente() {
		return nombreCompletoCliente;
	}

	public void setNombreCompletoCliente(String nombreCompletoCliente) {
		this.nombreCompletoCliente = nombreCompletoCliente;
	}

	public String getPrimerNombre() {
		return primerNombre;
	}

	public void setPrimerNombre(String primerNombre) {
		this.primerNombre = primerNombre;
	}

	public String getSegundoNombre() {
		return segundoNombre;
	}

	public void setSegundoNombre(String segundoNombre) {
		this.segundoNombre = segundoNombre;
	}

	public String getTercerNombre() {
		return tercerNombre;
	}

	public void setTercerNombre(String tercerNombre) {
		this.tercerNombre = tercerNombre;
	}

	public String getPrimerApellido() {
		return primerApellido;
	}

	public void setPrimerApellido(String primerApellido) {
		this.primerApellido = primerApellido;
	}

	public String getSegundoApellido() {
		return segundoApellido;
	}

	public void setSegundoApellido(String segundoApellido) {
		this.segundoApellido = segundoApellido;
	}

	public Integer getCodApellidoCasada() {
		return codApellidoCasada;
	}

	public void setCodApellidoCasada(Integer codApellidoCasada) {
		this.codApellidoCasada = codApellidoCasada;
	}

	public String getApellidoCasada() {
		return apellidoCasada;
	}

	public void setApellidoCasada(String apellidoCasada) {
		this.apellidoCasada = apellidoCasada;
	}

	public Integer getCodSexo() {
		return codSexo;
	}

	public void setCodSexo(Integer codSexo) {
		this.codSexo = codSexo;
	}

	public Integer getCodEstadoCivil() {
		return codEstadoCivil;
	}

	public void setCodEstadoCivil(Integer codEstadoCivil) {
		this.codEstadoCivil = codEstadoCivil;
	}

	public Integer getFechaNacimiento() {
		return fechaNacimiento;
	}

	public void setFechaNacimiento(Integer fechaNacimiento) {
		this.fechaNacimiento = fechaNacimiento;
	}

	public Integer getCodOcupacion() {
		return codOcupacion;
	}

	public void setCodOcupacion(Integer codOcupacion) {
		this.codOcupacion = codOcupacion;
	}

	public String getOcupacionCliente() {
		return ocupacionCliente;
	}

	public void setOcupacionCliente(String ocupacionCliente) {
		this.ocupacionCliente = ocupacionCliente;
	}

	public Integer getCodSectorEconomicoCliente() {
		return codSectorEconomicoCliente;
	}

	public void setCodSectorEconomicoCliente(Integer codSectorEconomicoCliente) {
		this.codSectorEconomicoCliente = codSectorEconomicoCliente;
	}

	public Integer getTipDocumentoCliente() {
		return tipDocumentoCliente;
	}

	public void setTipDocumentoCliente(Integer tipDocumentoCliente) {
		this.tipDocumentoCliente = tipDocumentoCliente;
	}

	public Integer getNumDui() {
		return numDui;
	}

	public void setNumDui(Integer numDui) {
		this.numDui = numDui;
	}

	public Integer getNumNit() {
		return numNit;
	}

	public void setNumNit(Integer numNit) {
		this.numNit = numNit;
	}

	public String getDuiCliente() {
		return duiCliente;
	}

	public void setDuiCliente(String duiCliente) {
		this.duiCliente = duiCliente;
	}

	public String getNitCliente() {
		return nitCliente;
	}

	public void setNitCliente(String nitCliente) {
		this.nitCliente = nitCliente;
	}

	public String getDuiClienteInsertar() {
		return duiClienteInsertar;
	}

	public void setDuiClienteInsertar(String duiClienteInsertar) {
		this.duiClienteInsertar = duiClienteInsertar;
	}

	public String getNitClienteInsertar() {
		return nitClienteInsertar;
	}

	public void setNitClienteInsertar(String nitClienteInsertar) {
		this.nitClienteInsertar = nitClienteInsertar;
	}

	public String getNumOtroDocumentoCliente() {
		return numOtroDocumentoCliente;
	}

	public void setNumOtroDocumentoCliente(String numOtroDocumentoCliente) {
		this.numOtroDocumentoCliente = numOtroDocumentoCliente;
	}

	public Integer getCodPaisExpedicion() {
		return codPaisExpedicion;
	}

	public void setCodPaisExpedicion(Integer codPaisExpedicion) {
		this.codPaisExpedicion = codPaisExpedicion;
	}

	public Integer getCodLugarExpedicion() {
		return codLugarExpedicion;
	}

	public void setCodLugarExpedicion(Integer codLugarExpedicion) {
		this.codLugarExpedicion = codLugarExpedicion;
	}

	public Integer getFechaExpedicion() {
		return fechaExpedicion;
	}

	public void setFechaExpedicion(Integer fechaExpedicion) {
		this.fechaExpedicion = fechaExpedicion;
	}

	public Integer getCodNacionalidadCliente() {
		return codNacionalidadCliente;
	}

	public void setCodNacionalidadCliente(Integer codNacionalidadCliente) {
		this.codNacionalidadCliente = codNacionalidadCliente;
	}

	public String getNacionalidadCliente() {
		return nacionalidadCliente;
	}

	public void setNacionalidadCliente(String nacionalidadCliente) {
		this.nacionalidadCliente = nacionalidadCliente;
	}

	public Integer getTipoPersona() {
		return tipoPersona;
	}

	public void setTipoPersona(Integer tipoPersona) {
		this.tipoPersona = tipoPersona;
	}

	public Integer getFechaVenDoc() {
		return fechaVenDoc;
	}

	public void setFechaVenDoc(Integer fechaVenDoc) {
		this.fechaVenDoc = fechaVenDoc;
	}

	public String getIdentificacionCliente() {
		return identificacionCliente;
	}

	public void setIdentificacionCliente(String identificacionCliente) {
		this.identificacionCliente = identificacionCliente;
	}

	public String getNombreDocumentoCliente() {
		return nombreDocumentoCliente;
	}

	public void setNombreDocumentoCliente(String nombreDocumentoCliente) {
		this.nombreDocumentoCliente = nombreDocumentoCliente;
	}

	public String getCodGenero() {
		return codGenero;
	}

	public void setCodGenero(String codGenero) {
		this.codGenero = codGenero;
	}

	public String getNombresCliente() {
		return nombresCliente;
	}

	public void setNombresCliente(String nombresCliente) {
		this.nombresCliente = nombresCliente;
	}

	public String getApellidoModificadoCliente() {
		return apellidoModificadoCliente;
	}

	public void setApellidoModificadoCliente(String apellidoModificadoCliente) {
		this.apellidoModificadoCliente = apellidoModificadoCliente;
	}

	public String getNombreModificadoCliente() {
		return nombreModificadoCliente;
	}

	public void setNombreModificadoCliente(String nombreModificadoCliente) {
		this.nombreModificadoCliente = nombreModificadoCliente;
	}

	public String getNumDocumentoCliente() {
		return numDocumentoCliente;
	}

	public void setNumDocumentoCliente(String numDocumentoCliente) {
		this.numDocumentoCliente = numDocumentoCliente;
	}

	public String getLugarExpedicion() {
		return lugarExpedicion;
	}

	public void setLugarExpedicion(String lugarExpedicion) {
		this.lugarExpedicion = lugarExpedicion;
	}

}
