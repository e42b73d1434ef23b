/*
 * Serves as the base for service classes. Each helper builds a new FS worker from the shared
 * JdbcTemplate and database-link value, hands it the caller's DatosOperacion or key, and either
 * returns the worker's result or leaves the effect to the worker. Subclasses implement procesar as
 * their entry point and chain these helpers. Because every helper reads both fields at the moment
 * it is called, setJdbcTemplate and setDbLinkValue must run first. Database errors from
 * ejecutarSentencia, and type or parse errors in two of the helpers, become ServicioException with
 * fixed codes; manejarMensajeExcepcionServicio then swaps in the message text stored for a code.
 */
package sv.gob.bfa.core.svc;

import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.fs.FSAcreditarCuentaAhorro;
import sv.gob.bfa.core.fs.FSAcreditarCuentaCorriente;
import sv.gob.bfa.core.fs.FSActualizarMontoLineaCredito;
import sv.gob.bfa.core.fs.FSActualizarPerfilesTransaccionAAATR;
import sv.gob.bfa.core.fs.FSActualizarTransaccionBSATA;
import sv.gob.bfa.core.fs.FSAcumularSaldosOI;
import sv.gob.bfa.core.fs.FSAnularFactura;
import sv.gob.bfa.core.fs.FSAplicarAbonoExtra;
import sv.gob.bfa.core.fs.FSAuxiliares;
import sv.gob.bfa.core.fs.FSCalcularDiferenciaDevengo;
import sv.gob.bfa.core.fs.FSCalcularPlazoSeguro;
import sv.gob.bfa.core.fs.FSCalcularVariablesVencimiento;
import sv.gob.bfa.core.fs.FSCalcularVencimientoPeriodoPago;
import sv.gob.bfa.core.fs.FSGenerarFacturaPagoAdelantado;
import sv.gob.bfa.core.fs.FSObtenerFechaSistema;
import sv.gob.bfa.core.fs.FSPagosCheques;
import sv.gob.bfa.core.fs.FSPagosChequesGerencia;
import sv.gob.bfa.core.fs.FSPrepararInformacionDevengo;
import sv.gob.bfa.core.fs.FSRealizarPagoFactura;
import sv.gob.bfa.core.fs.FSRecuperarDatosCliente;
import sv.gob.bfa.core.fs.FSRecuperarDatosComprobante;
import sv.gob.bfa.core.fs.FSRecuperarDatosCuentaAhorro;
import sv.gob.bfa.core.fs.FSRecuperarDatosCuentaCertificado;
import sv.gob.bfa.core.fs.FSRecuperarDatosCuentaCorriente;
import sv.gob.bfa.core.fs.FSRecuperarDatosCuentaGerencia;
import sv.gob.bfa.core.fs.FSRecuperarDatosCuentaPrestamo;
import sv.gob.bfa.core.fs.FSRecuperarParametrosTipoSeguro;
import sv.gob.bfa.core.fs.FSRecuperarUltimoDiaHabilMes;
import sv.gob.bfa.core.fs.FSRegistrarEventosPrestamo;
import sv.gob.bfa.core.fs.FSRegistrarNotasPrestamo;
import sv.gob.bfa.core.fs.FSRegistrarTransaccionAAATR;
import sv.gob.bfa.core.fs.FSRegistrarTransaccionBSATR;
import sv.gob.bfa.core.fs.FSRetenciones;
import sv.gob.bfa.core.fs.FSReversaAcreditarCuentaAhorro;
import sv.gob.bfa.core.fs.FSReversaPagosCheques;
import sv.gob.bfa.core.fs.FSReversaPagosChequesGerencia;
import sv.gob.bfa.core.fs.FSReversaRetenciones;
import sv.gob.bfa.core.fs.FSRevertirPagoAdelantado;
import sv.gob.bfa.core.fs.FSRevertirPagoPrestamo;
import sv.gob.bfa.core.fs.FSSeguridadTerminalesFinancieros;
import sv.gob.bfa.core.fs.FSValidaLimiteEdadSeguro;
import sv.gob.bfa.core.fs.FSValidarEstadoPrestamo;
import sv.gob.bfa.core.fs.FSValidarLimitesOI;
import sv.gob.bfa.core.fs.FSValidarParametrosCuentaAhorro;
import sv.gob.bfa.core.fs.FSValidarRegistroUIF;
import sv.gob.bfa.core.model.Certificado;
import sv.gob.bfa.core.model.Cliente;
import sv.gob.bfa.core.model.Comprobante;
import sv.gob.bfa.core.model.CuentaAhorro;
import sv.gob.bfa.core.model.CuentaCorriente;
import sv.gob.bfa.core.model.CuentaGerencia;
import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.model.RealizarPagoFacturaRespuesta;
import sv.gob.bfa.core.util.MensajesDeServicio;

/**
 * Abstract only through procesar; every other member here is shared plumbing a concrete service
 * inherits as-is.
 */
public abstract class Servicio {
	/**
	 * Bound to Servicio.class rather than getClass(), so log output from every subclass appears
	 * under this class's name.
	 */
	protected Logger logger = LoggerFactory.getLogger(Servicio.class);
	/**
	 * Shared by every helper, by ejecutarSentencia and by manejarMensajeExcepcionServicio; it is
	 * null until setJdbcTemplate runs, and each worker receives whatever value it holds at call
	 * time.
	 */
	protected JdbcTemplate jdbcTemplate;
	/**
	 * Placeholder that query replaces in SQL text; it contains no regex metacharacters, so
	 * replaceAll matches it literally.
	 */
	private static final String DB_LINK_TOKEN = "@DBLINK@";
	/**
	 * Substituted for DB_LINK_TOKEN by query and also passed to every FS worker constructor.
	 */
	protected String dbLinkValue;
	
	/**
	 * A new worker is built on each call, so no worker state carries over between calls. This and
	 * the other void helpers return nothing, so any result reaches the caller only through datos
	 * or the database.
	 */
	public void seguridadTerminalesFinancieros(DatosOperacion datos) throws ServicioException {
		FSSeguridadTerminalesFinancieros fs = new FSSeguridadTerminalesFinancieros(getJdbcTemplate(),getDbLinkValue());
		fs.seguridadTerminalesFinancieros(datos);
	}
	
	public void obtenerFechaSistema(DatosOperacion datos) throws ServicioException {
		FSObtenerFechaSistema fs = new FSObtenerFechaSistema(getJdbcTemplate(),getDbLinkValue());
		fs.obtenerFechaSistema(datos);
	}
	
	/**
	 * Uses the same worker class as obtenerFechaSistema with a different method;
	 * anteriorFechaHabil below does the same.
	 */
	public void siguienteFechaHabil(DatosOperacion datos) throws ServicioException {
		FSObtenerFechaSistema fs = new FSObtenerFechaSistema(getJdbcTemplate(),getDbLinkValue());
		fs.siguienteFechaHabil(datos);
	}
	
	public void anteriorFechaHabil(DatosOperacion datos) throws ServicioException {
		FSObtenerFechaSistema fs = new FSObtenerFechaSistema(getJdbcTemplate(),getDbLinkValue());
		fs.anteriorFechaHabil(datos);
	}
	
	public void registrarTransaccionAAATR(DatosOperacion datos) throws ServicioException {
		FSRegistrarTransaccionAAATR fs = new FSRegistrarTransaccionAAATR(getJdbcTemplate(),getDbLinkValue());
		fs.registrarTransaccion(datos);
	}
	
	public void registrarTransaccionBSATR(DatosOperacion datos) throws ServicioException {
		FSRegistrarTransaccionBSATR fs = new FSRegistrarTransaccionBSATR(getJdbcTemplate(),getDbLinkValue());
		fs.registrarTransaccionBSATR(datos);
	}
	
	public void registrarEventosPrestamo(DatosOperacion datos) throws ServicioException {
		FSRegistrarEventosPrestamo fs = new FSRegistrarEventosPrestamo(getJdbcTemplate(),getDbLinkValue());
		fs.registrarEventosPrestamo(datos);
	}
	
	public void registrarNotasPrestamo(DatosOperacion datos) throws ServicioException {
		FSRegistrarNotasPrestamo fs = new FSRegistrarNotasPrestamo(getJdbcTemplate(),getDbLinkValue());
		fs.registrarNotasPrestamo(datos);
	}

	public void actualizarPerfilesTransaccionAAATR(DatosOperacion datos) throws ServicioException {
		FSActualizarPerfilesTransaccionAAATR fs = new FSActualizarPerfilesTransaccionAAATR(getJdbcTemplate(),getDbLinkValue());
		fs.actualizarPerfilesTransaccionAAATR(datos);
	}
	
	public void actualizarTransaccionBSATA(DatosOperacion datos) throws ServicioException {
		FSActualizarTransaccionBSATA fs = new FSActualizarTransaccionBSATA(getJdbcTemplate(),getDbLinkValue());
		fs.actualizarTransaccionBSATA(datos);
	}
	
	public void acreditarCuentaAhorro(DatosOperacion datos) throws ServicioException {
		FSAcreditarCuentaAhorro fs = new FSAcreditarCuentaAhorro(getJdbcTemplate(),getDbLinkValue());
		fs.acreditarCuentaAhorro(datos);
	}

	public void reversaAcreditarCuentaAhorro(DatosOperacion datos) throws ServicioException {
		FSReversaAcreditarCuentaAhorro fs = new FSReversaAcreditarCuentaAhorro(getJdbcTemplate(),getDbLinkValue());
		fs.reversaAcreditarCuentaAhorro(datos);
	}

	public void acreditarCuentaCorriente(DatosOperacion datos) throws ServicioException {
		FSAcreditarCuentaCorriente fs = new FSAcreditarCuentaCorriente(getJdbcTemplate(),getDbLinkValue());
		fs.acreditarCuentaCorriente(datos);
	}

	/**
	 * The lookup helpers take a key string and return the worker's model object directly instead
	 * of writing into a DatosOperacion; what comes back for an unknown key is decided by the
	 * worker.
	 */
	public Cliente recuperarDatosCliente(String codCliente) throws ServicioException {
		FSRecuperarDatosCliente fs = new FSRecuperarDatosCliente(getJdbcTemplate(),getDbLinkValue());
		return fs.recuperarDatosCliente(codCliente);
	}

	public CuentaGerencia recuperarDatosCuentaGerencia(String numeroCuentaGerencia) throws ServicioException {
		FSRecuperarDatosCuentaGerencia fs = new FSRecuperarDatosCuentaGerencia(getJdbcTemplate(),getDbLinkValue());
		return fs.recuperarDatosCuentaGerencia(numeroCuentaGerencia);
	}

	public CuentaCorriente recuperarDatosCuentaCorriente(String numeroCuentaCorriente) throws ServicioException {
		FSRecuperarDatosCuentaCorriente fs = new FSRecuperarDatosCuentaCorriente(getJdbcTemplate(),getDbLinkValue());
		return fs.recuperarDatosCuentaCorriente(numeroCuentaCorriente);
	}
	
	public CuentaAhorro recuperarDatosCuentaAhorro(String numeroCuentaAhorro) throws ServicioException {
		FSRecuperarDatosCuentaAhorro fs = new FSRecuperarDatosCuentaAhorro(getJdbcTemplate(),getDbLinkValue());
		return fs.recuperarDatosCuentaAhorro(numeroCuentaAhorro);
	}

	public CuentaPrestamo recuperarDatosCuentaPrestamo(String numeroPrestamo) throws ServicioException {
		FSRecuperarDatosCuentaPrestamo fs = new FSRecuperarDatosCuentaPrestamo(getJdbcTemplate(),getDbLinkValue());
		return fs.recuperarDatosCuentaPrestamo(numeroPrestamo);
	}
	
	public Certificado recuperarDatosCuentaCertificado(String numeroCertificado) throws ServicioException {
		FSRecuperarDatosCuentaCertificado fs = new FSRecuperarDatosCuentaCertificado(getJdbcTemplate(),getDbLinkValue());
		return fs.recuperarDatosCuentaCertificado(numeroCertificado);
	}
	
	public void validarRegistroUIF(DatosOperacion datos) throws ServicioException {
		FSValidarRegistroUIF fs = new FSValidarRegistroUIF(getJdbcTemplate(),getDbLinkValue());
		fs.validarRegistroUIF(datos);
	}
	
	public void retenciones(DatosOperacion datos) throws ServicioException {
		FSRetenciones fs = new FSRetenciones(getJdbcTemplate(),getDbLinkValue());
		fs.retenciones(datos);
	}
	
	public void reversaRetenciones(DatosOperacion datos) throws ServicioException {
		FSReversaRetenciones fs = new FSReversaRetenciones(getJdbcTemplate(),getDbLinkValue());
		fs.reversaRetenciones(datos);
	}
	
	public void pagosCheques(DatosOperacion datos) throws ServicioException {
		FSPagosCheques fs = new FSPagosCheques(getJdbcTemplate(),getDbLinkValue());
		fs.pagosCheques(datos);
	}
	
	public void reversaPagoCheques(DatosOperacion datos) throws ServicioException {
		FSReversaPagosCheques fs = new FSReversaPagosCheques(getJdbcTemplate(),getDbLinkValue());
		fs.reversaPagosCheques(datos);
	}
	
	public void pagosChequesGerencia(DatosOperacion datos) throws ServicioException {
		FSPagosChequesGerencia fs = new FSPagosChequesGerencia(getJdbcTemplate(),getDbLinkValue());
		fs.pagosChequesGerencia(datos);
	}
	
	public void reversaPagosChequesGerencia(DatosOperacion datos) throws ServicioException {
		FSReversaPagosChequesGerencia fs = new FSReversaPagosChequesGerencia(getJdbcTemplate(),getDbLinkValue());
		fs.reversaPagosChequesGerencia(datos);
	}
	
	public void validarParametrosCuentaAhorro(DatosOperacion datos) throws ServicioException {
		FSValidarParametrosCuentaAhorro fs = new FSValidarParametrosCuentaAhorro(getJdbcTemplate(),getDbLinkValue());
		fs.validarParametrosCuentaAhorro(datos);
	}
	
	public void validarEstadoPrestamos(DatosOperacion datos) throws ServicioException {
		FSValidarEstadoPrestamo fs = new FSValidarEstadoPrestamo(getJdbcTemplate(),getDbLinkValue());
		fs.validarEstadoPrestamos(datos);
	}
	
	public void acumularSaldoOI(DatosOperacion datos) throws ServicioException {
		FSAcumularSaldosOI fs = new FSAcumularSaldosOI(getJdbcTemplate(),getDbLinkValue());
		fs.acumularSaldosOI(datos);
	}
	
	public void validarLimitesOI(DatosOperacion datos) throws ServicioException {
		FSValidarLimitesOI fs = new FSValidarLimitesOI(getJdbcTemplate(),getDbLinkValue());
		fs.validarLimitesOI(datos);
	}

	public void recuperarUltimoDiaHabilMes(DatosOperacion datos) throws ServicioException {
		FSRecuperarUltimoDiaHabilMes fs = new FSRecuperarUltimoDiaHabilMes(getJdbcTemplate(),getDbLinkValue());
		fs.recuperarUltimoDiaHabilMes(datos);
	}
	
	/**
	 * Unlike the other lookups, this one takes the whole DatosOperacion rather than a key string.
	 */
	public Comprobante recuperarDatosComprobante(DatosOperacion datos) throws ServicioException {
		FSRecuperarDatosComprobante fs = new FSRecuperarDatosComprobante(getJdbcTemplate(),getDbLinkValue());
		return fs.recuperarDatosComprobante(datos);
	}
	
	public void generarFacturaPagoAdelatado(DatosOperacion datos) throws ServicioException{
		FSGenerarFacturaPagoAdelantado fs = new FSGenerarFacturaPagoAdelantado(getJdbcTemplate(),getDbLinkValue());
		fs.generarFacturaPagoAdelantado(datos);
	}
	
	/**
	 * Returns the worker's RealizarPagoFacturaRespuesta unchanged.
	 */
	public RealizarPagoFacturaRespuesta realizarPagoFactura(DatosOperacion datos)throws ServicioException{
		FSRealizarPagoFactura fs =  new FSRealizarPagoFactura(getJdbcTemplate(),getDbLinkValue());
		return fs.realizarPagoFactura(datos);
	}
	

	/**
	 * The worker can throw TipoDatoException or ParseException. Both are wrapped here as
	 * ServicioException code 21739 with the original as cause, so callers only handle
	 * ServicioException.
	 */
	public void revertirPagoAdelantado(DatosOperacion datos)throws ServicioException{
		FSRevertirPagoAdelantado fs=new FSRevertirPagoAdelantado(getJdbcTemplate(),getDbLinkValue());
		try {
			fs.revertirPagoAdelantado(datos);
		} catch (TipoDatoException | ParseException e) {
			throw new ServicioException(e, 21739, "Error inesperado revirtiendo pago adelantado.");
		}
	}
	
	public void revertirPagoPrestamo(DatosOperacion datos)throws ServicioException{
		FSRevertirPagoPrestamo fs=new FSRevertirPagoPrestamo(getJdbcTemplate(),getDbLinkValue());
		fs.revertirPagoPrestamo(datos);
	}
	
	public void actualizarMontoLineaCredito(DatosOperacion datos)throws ServicioException{
		FSActualizarMontoLineaCredito fs = new FSActualizarMontoLineaCredito(getJdbcTemplate(),getDbLinkValue());
		fs.actualizarMontoLineaCredito(datos);
	}

	/**
	 * Same wrapping as revertirPagoAdelantado, but with code 21706.
	 */
	public void anularFactura(DatosOperacion datos)throws ServicioException {
		FSAnularFactura fs = new FSAnularFactura(getJdbcTemplate(),getDbLinkValue());
		try {
			fs.anularFactura(datos);
		} catch (TipoDatoException | ParseException e) {
			throw new ServicioException(e, 21706, "Error inesperado anulando factura.");
		}
	
	}

	public void calcularVariablesVencimiento(DatosOperacion datos)throws ServicioException {
		FSCalcularVariablesVencimiento fs = new FSCalcularVariablesVencimiento(getJdbcTemplate(),getDbLinkValue());
		fs.calcularVariablesVencimiento(datos);
	}

	public void calcularVencimientoPeriodoPago(DatosOperacion datos)throws ServicioException {
		FSCalcularVencimientoPeriodoPago fs = new FSCalcularVencimientoPeriodoPago(getJdbcTemplate(),getDbLinkValue());
		fs.calcularVencimientoPeriodoPago(datos);
	}

	public void aplicarAbonoExtra(DatosOperacion datos) throws ServicioException{
		FSAplicarAbonoExtra fs = new FSAplicarAbonoExtra(getJdbcTemplate(),getDbLinkValue());
		fs.aplicarAbonoExtra(datos);
		
	}

	public void prepararInformacionDevengo(DatosOperacion datos) throws ServicioException {
		FSPrepararInformacionDevengo fs = new FSPrepararInformacionDevengo(getJdbcTemplate(),getDbLinkValue());
		fs.prepararInformacionDevengo(datos);
		
	}

	public void calcularDiferenciaDevengo(DatosOperacion datos) throws ServicioException {
		FSCalcularDiferenciaDevengo fs= new FSCalcularDiferenciaDevengo(getJdbcTemplate(),getDbLinkValue());
		fs.calcularDiferenciaDevengo(datos);
		
	}

	public void calcularPlazoSeguro(DatosOperacion datos) throws ServicioException{
		FSCalcularPlazoSeguro fs=new FSCalcularPlazoSeguro(getJdbcTemplate(),getDbLinkValue());
		fs.calcularPlazoSeguro(datos);
	}

	/**
	 * Unlike revertirPagoAdelantado and anularFactura, this helper lets TipoDatoException and
	 * ParseException propagate unwrapped, so callers must handle all three exception types.
	 */
	public void validaLimiteEdadSeguro(DatosOperacion datos) throws TipoDatoException, ParseException, ServicioException {
		FSValidaLimiteEdadSeguro fs=new FSValidaLimiteEdadSeguro(getJdbcTemplate(),getDbLinkValue());
		fs.validarLimiteEdadSeguro(datos);
	}

	public void recuperarParametrosTipoSeguro(DatosOperacion datos) throws ServicioException{
		FSRecuperarParametrosTipoSeguro fs=new FSRecuperarParametrosTipoSeguro(getJdbcTemplate(),getDbLinkValue());
		fs.recuperarParametrosTipoSeguro(datos);
	}
	
	/**
	 * Returns a fresh DatosOperacion on every call, so operations built this way share no state.
	 */
	public DatosOperacion crearDatosOperacion() {
		return new DatosOperacion();
	}

	/**
	 * Entry point each concrete service implements; request and response are typed as Object, so
	 * converting them to real types falls to the subclass.
	 */
	public abstract Object procesar(Object req) throws ServicioException;
	
	/**
	 * Delegates to FSAuxiliares with the same template and link value as the other helpers.
	 */
	public void obtenerGlbDtime(DatosOperacion datosOperacion) throws ServicioException {
		FSAuxiliares fs = new FSAuxiliares(getJdbcTemplate(),getDbLinkValue());
		fs.obtenerGlbDtime(datosOperacion);
	}

	/**
	 * Runs one update through the shared template, with DeclaracionQuery supplying the SQL, the
	 * parameter array and the matching JDBC types; nothing is returned, so the affected-row count
	 * is discarded.
	 */
	public void ejecutarSentencia(String sql, Object[] params)
			throws ServicioException {
		DeclaracionQuery sentencia = new DeclaracionQuery(sql, params);
		try {
			getJdbcTemplate().update(sentencia.getSql(), sentencia.getParams(),
					sentencia.getJdbcTypes());
		} catch (DataAccessException dae) {
			// On a DataAccessException, the message and the failing statement are logged and then
			// replaced by ServicioException code 20865, which does not carry the original
			// exception, so its details survive only in the log.
			logger.error("Error al ejecutar sentencias SQL -> "
					+ dae.getMessage(), dae);
			if (sentencia != null)
				logger.error("Error en Sentencia: {} ", sentencia);
			throw new ServicioException(20865, "Error en Base de Datos.");
		}
	}
	
	/**
	 * Builds a replacement exception whose message is the text MensajesDeServicio returns for the
	 * code and the original arguments; cause, code and arguments are copied across.
	 */
	public ServicioException manejarMensajeExcepcionServicio(ServicioException se){
		MensajesDeServicio msjSvc = new MensajesDeServicio();
		msjSvc.setJdbcTemplate(getJdbcTemplate());
		String msj = msjSvc.recuperarMensaje(Integer.toString(se.getCodigo()), se.getArgumentos());
		ServicioException ex;
		// An exception built with the two-argument constructor has a null argument list. In that
		// case an empty array goes to the varargs constructor, which gives the new exception an
		// empty, non-null list.
		if(se.getArgumentos() != null){
			ex = new ServicioException(se.getCause(), se.getCodigo(), msj, se.getArgumentos());
		}else{
			ex = new ServicioException(se.getCause(), se.getCodigo(), msj, new String[0]);
		}
		// Copying the stack trace makes the new exception point at the original throw site rather
		// than at this method.
		ex.setStackTrace(se.getStackTrace());
		return ex;
	}
	
	protected String query(String sql) {
		return sql.replaceAll(DB_LINK_TOKEN, getDbLinkValue());
	}
	
	/*
	 * Getter & Setters
	 */
	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public String getDbLinkValue() {
		return dbLinkValue;
	}
	
	public void setDbLinkValue(String dbLinkValue) {
		this.dbLinkValue = dbLinkValue;
	}
	
}
