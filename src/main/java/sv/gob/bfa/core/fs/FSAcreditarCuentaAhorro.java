package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.Cliente;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;

/**
 * Clase que define la funcion de soporte para poder acreditar a una cuenta
 */ 
public class FSAcreditarCuentaAhorro extends FSBase {

	// ////////////////////////////////////////////////////////////////////////
	// DEFINICION DE CONSTANTE::
	// ////////////////////////////////////////////////////////////////////////
	/** Prefijo de los mensajes de la funcion de soporte */
	private static final String COD_FS = "FSACA: ";

	/** Sentencia para recuperar datos de la cuenta de ahorros */
	private static final String SELECT_LINC_SFBDB_AHMAH = "SELECT HCOLIBARA AS codUsoLibreta,\t\tHCOESTCUE AS codEstado,\t\tHSATOTHOY AS saldoTotalHoy,\t\tHSAEFEHOY AS saldoEfectivoHoy,\t\tHCNLINHOY AS cantLineasHoy,\t\tHCNSINPOS AS sinPostear\tFROM LINC.SFBDB_AHMAH@DBLINK@\tWHERE\tHCU_OFICI = ?\t\tAND HCU_PRODU = ?\t\tAND HCUNUMCUE = ?";
	/** Sentencia para recuperar la senal de impresion */
	private static final String SELECT_LINC_SFBDB_AAMTM = "SELECT ASE_IMPRE AS senImpresion\tFROM LINC.SFBDB_AAMTM@DBLINK@\tWHERE\tDCO_ISPEC = ?   \tAND ACO_CAUSA = ?";
	/** Sentencia para actualizar la cuenta de ahorros */
	private static final String UPDATE_LINC_SFBDB_AHMAH = "UPDATE LINC.SFBDB_AHMAH@DBLINK@\tSET HSATOTHOY = ?,\t\tHSAEFEHOY = ?,    \tHFEULTTRA = ?,    \tHCNLINHOY = ?,    \tHCNSINPOS = ?\tWHERE\tHCU_OFICI = ? \t\tAND HCU_PRODU = ? \t\tAND HCUNUMCUE = ?";
	/** Sentencia para recuperar el correlativo de notas */
	private static final String SELECT_LINC_SFBDB_AAMTC = "SELECT \t\t1 AS senEncontrado,\t\tANU_FOLIO AS numDocumento\tFROM LINC.SFBDB_AAMTC@DBLINK@\tWHERE\tACOTIPCOR = ?\t\tAND ACO_OFICI = ?\t\tAND ACO_PRODU = ?";
	/** Sentencia para insertar el correlativo de notas */
	private static final String INSERT_LINC_SFBDB_AAMTC = "INSERT INTO LINC.SFBDB_AAMTC@DBLINK@(\t\tACOTIPCOR,\t\tACO_OFICI,\t\tACO_PRODU,\t\tANU_FOLIO\t) VALUES ( \t?,\t?,\t?,\t?\t)";
	/** Sentencia para verificar si el numero de documento ya existe en el historico */
	private static final String SELECT_LINC_SFBDB_AHANB = "SELECT 1 AS senEncontrado\tFROM LINC.SFBDB_AHANB@DBLINK@\tWHERE\tHCU_OFICI = ?\t\tAND HCU_PRODU = ?\t\tAND HCUNUMCUE = ?\t\tAND TNUDOCTRA = ?";
	/** Sentencia para actualizar el numero de docuemnto */
	private static final String UPDATE_LINC_SFBDB_AAMTC = "UPDATE LINC.SFBDB_AAMTC@DBLINK@\tSET ANU_FOLIO = ?\tWHERE\tACOTIPCOR = ?\t\tAND ACO_OFICI = ?\t\tAND ACO_PRODU = ?";
	
	/** Sentencia para recuperar el correlativo de transaccion del canal */
	private static final String SELECT_MADMIN_FNC_CORREL_CANAL = "SELECT MADMIN.FNC_CORREL_CANAL( ? ) as numTran FROM DUAL";
	
	/** Sentencia para insertar un historico de cuenta de ahorro */
	private static final String INSERT_LINC_SFBDB_AHANB = "INSERT INTO LINC.SFBDB_AHANB@DBLINK@ (GLB_DTIME, ACO_CAUSA, ASE_IMPRE, DCO_ISPEC, DCO_TRANS, DCODEBCRE, HCU_PRODU, HCU_MONED, HCU_OFICI, HCUNUMCUE, HCUDIGVER, TFE_TRANS,TNUDOCTRA, TSEDIAANT, TVA_MOVIM, DCO_OFICI, HFE_RELAT, ESTADO, HNOOBSER1, HNOOBSER2,HNOOBSER3, HCNTRANCOM, ACU_OFICI, ACU_PRODU,ACUDIGVER, ACUNUMCUE, ACOSUBCAU) VALUES (?, ?, ?, ?,?, ?, ?, ?,?, ?, ?, ?,?, ?, ?, ?,?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?)";
	
	/** Sentencia para recuperar el dato de dif glbDtime */
	private static final String SELECT_MADMIN_GENERATE_GLBDTIME_DIF = "SELECT MADMIN.GENERATE_GLBDTIME_DIF() FROM DUAL";

	// ////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORES::
	// ////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor de la clase
	 * 
	 * @param jdbcTemplate
	 *            Template para la ejecucion de sentencias
	 * @param dbLink
	 *            Nombre del enlace hacia la base de datos
	 */
	public FSAcreditarCuentaAhorro(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}

	// ////////////////////////////////////////////////////////////////////////
	// METODOS PRINCIPALES::
	// ////////////////////////////////////////////////////////////////////////
	/**
	 * Metodo principal de la clase, permite acreditar una cuenta de ahorros
	 * 
	 * @param datos
	 *            DatoOperacion con los datos necesarios para invocar la
	 *            funcion.
	 */
	public void acreditarCuentaAhorro(DatosOperacion datos)
			throws ServicioException {
		// Credits valorMovimiento to a savings account. It updates AHMAH balances, takes the next
		// notes folio from AAMTC, records the accounting movement through AAATR and inserts an
		// AHANB history row. Every step writes through datos, which is changed in place for the
		// later calls.
		logger.info(COD_FS + "Iniciando funcion de soporte acreditar cuenta ahorro...");
		
		// Definicion de variables a usar
		Integer codProducto = null; // codProductoCta
		Integer codOficina = null; // codOficinaCta
		Integer numCuenta = null; // numCuentaAux
		Integer digitoVerificador = null; // digitoVerificadorCta
		BigDecimal valorMovimiento = null; // valorMovimiento
		Integer fechaSistema = null; //fechaSistema
		Integer horaSistema = null; //horaSistema
		Integer codOficinaTran = null; // codOficinaTran
		Integer codCausal = null; // codCausal
		String codPantalla = null; // codPantalla
		Integer codTerminal = null; // codTerminal
		Integer fechaRelativa = null; // fechaRelativa
		String codCompania = null; // codCompania
		Integer numCaja = null; // numCaja
		String codCajero = null; // codCajero
		Integer senSupervisor = null; // senSupervisor
		Integer codTran = null; // codTran
		Integer codMoneda = null; // codMoneda
		Cliente cliente = null; // cliente
		// Kept so that numDocumentoTran in datos can be put back to the caller's value after the
		// AAATR call, which receives the notes correlative under that key instead.
		Integer peticionNumDocumentoTran = 0;// numDocumentoTran
		
		// recuperamos el valor de las entradas
		logger.debug(COD_FS + "Recuperando valores de parametros de entrada...");
		try {
			codProducto = datos.obtenerInteger("codProductoCta");
			codOficina = datos.obtenerInteger("codOficinaCta");
			numCuenta = datos.obtenerInteger("numCuentaAux");
			digitoVerificador = datos.obtenerInteger("digitoVerificadorCta");
			valorMovimiento = datos.obtenerBigDecimal("valorMovimiento");
			fechaSistema = datos.obtenerInteger("fechaSistema");
			horaSistema = datos.obtenerInteger("horaSistema");
			codOficinaTran = datos.obtenerInteger("codOficinaTran");
			codCausal = datos.obtenerInteger("codCausal");
			codPantalla = datos.obtenerString("codPantalla");
			codTerminal = datos.obtenerInteger("codTerminal");
			fechaRelativa = datos.obtenerInteger("fechaRelativa");
			codCompania = datos.obtenerString("codCompania");
			numCaja = datos.obtenerInteger("numCaja");
			codCajero = datos.obtenerString("codCajero");
			senSupervisor = datos.obtenerInteger("senSupervisor");
			codTran = datos.obtenerInteger("codTran");
			codMoneda = datos.obtenerInteger("codMoneda");
			cliente = datos.obtenerObjeto("cliente", Cliente.class);
			peticionNumDocumentoTran = datos.obtenerInteger("numDocumentoTran");
		} catch (TipoDatoException | ParseException e) {
			logger.error(COD_FS + "Error recuperando parametros de entrada..." + e.getMessage(), e);
			throw new ServicioException(21700, COD_FS + "Error inesperado recuperando parametros de entrada...");
		}		
		
		// ////////////////////////////////////////////////////////////////////////
		// LISTA DE OPERACIONES A EJECUTAR::
		// 0. Validar los parametros de entrada
		// 1. Obtener datos necesarios (AHMAH, AAMTM)
		// 2. Actualizar la informacion
		// 3. Generar el momento contable
		// 4. Cargar datos al historico
		// ////////////////////////////////////////////////////////////////////////
		
		// ////////////////////////////////////////////////////////////////////////
		// SECCION 0:: VALIDAMOS LOS PARAMETROS DE ENTRADA
		// ////////////////////////////////////////////////////////////////////////
		logger.debug(COD_FS + "validacion de parametros...");
		UtileriaDeParametros.validarParametro(codProducto, "FSACA: codProducto", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
		UtileriaDeParametros.validarParametro(codOficina, "FSACA: codOficina", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
		UtileriaDeParametros.validarParametro(numCuenta, "FSACA: numCuenta", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
		UtileriaDeParametros.validarParametro(digitoVerificador, "FSACA: digitoVerificador", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
		UtileriaDeParametros.validarParametro(valorMovimiento, "FSACA: valorMovimiento", UtileriaDeParametros.TipoValidacion.BIGDECIMAL_MAYOR_CERO);
		UtileriaDeParametros.validarParametro(fechaSistema, "FSACA: fechaSistema", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
		UtileriaDeParametros.validarParametro(horaSistema, "FSACA: horaSistema", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
		UtileriaDeParametros.validarParametro(codOficinaTran, "FSACA: codOficinaTran", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
		UtileriaDeParametros.validarParametro(codCausal, "FSACA: codCausal", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
		UtileriaDeParametros.validarParametro(codPantalla, "FSACA: codPantalla", UtileriaDeParametros.TipoValidacion.CADENA_VACIA);
		UtileriaDeParametros.validarParametro(codTerminal, "FSACA: codTerminal", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
		UtileriaDeParametros.validarParametro(fechaRelativa, "FSACA: fechaRelativa", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
		UtileriaDeParametros.validarParametro(codCompania, "FSACA: codCompania", UtileriaDeParametros.TipoValidacion.CADENA_VACIA);
		UtileriaDeParametros.validarParametro(numCaja, "FSACA: numCaja", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
		UtileriaDeParametros.validarParametro(codCajero, "FSACA: codCajero", UtileriaDeParametros.TipoValidacion.CADENA_VACIA);
		UtileriaDeParametros.validarParametro(senSupervisor, "FSACA: senSupervisor", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
		UtileriaDeParametros.validarParametro(codTran, "FSACA: codTran", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
		UtileriaDeParametros.validarParametro(cliente, "FSACA: cliente", UtileriaDeParametros.TipoValidacion.OBJETO_NULO);

		// recuperamos la funcion de soporte para validar los parametros en cuenta de ahorros
		logger.debug(COD_FS + "invocacion de funcion validarParametrosCuentaAhorro...");
		// The validation reads its inputs from datos, so every key it needs must be added before
		// the call. The input names such as codProductoCta are copied here to the unsuffixed names
		// it expects.
		FSValidarParametrosCuentaAhorro validarParamsCuentaAhorro = new FSValidarParametrosCuentaAhorro(jdbcTemplate, dbLink);
		// colocamos como parametros extra senCaja = NO y senReversa = NO
		datos.agregarDato("senCaja", Constantes.NO);
		datos.agregarDato("senReversa", Constantes.NO);
		// se realiza la validacion de saldo del cliente
		datos.agregarDato("senValidacionSaldos", Constantes.SI);
		datos.agregarDato("codProducto", codProducto);
		datos.agregarDato("codOficina", codOficina);
		datos.agregarDato("numCuenta", numCuenta);
		datos.agregarDato("digitoVerificador", digitoVerificador);
		// enviamos codDebCre como credito
		datos.agregarDato("codDebCre", Constantes.CREDITO);
		datos.agregarDato("codPantalla", codPantalla);
		// monto total
		datos.agregarDato("valorMovimiento", valorMovimiento);
		// invocamos la funcion
		validarParamsCuentaAhorro.validarParametrosCuentaAhorro(datos);

		// ////////////////////////////////////////////////////////////////////////
		// SECCION 1:: OBTENEMOS INFORMACION NECESARIA
		// ////////////////////////////////////////////////////////////////////////
		// recuperamos datos de cuenta ahorros (AHMAH)
		AdaptadorDeMapa cuenta = null;
		try{
			// Order must follow the WHERE clause: office, then product, then account.
			Object[] paramsAHMAH = {codOficina, codProducto, numCuenta};
			logger.debug(COD_FS +"Ejecutando sentencia SELECT LINC SFBDB AHMAH, parametros: {}", Arrays.toString(paramsAHMAH));
			Map<String, Object> queryForMap = jdbcTemplate.queryForMap(
					query(SELECT_LINC_SFBDB_AHMAH), paramsAHMAH);
			cuenta = UtileriaDeDatos.adaptarMapa(queryForMap);
		} catch(EmptyResultDataAccessException erdae){
			// Zero rows means the account is not found. queryForMap treats more than one row as a
			// different exception, which is not caught here.
			throw new ServicioException(20061, "Cuenta no existe.");
		}
		Integer codEstado = cuenta.getInteger("codEstado");
		// validamos que no se cargue en estado cerrada/cancelada
		if(UtileriaDeDatos.isEquals(codEstado, Constantes.AH_ESTADO_CANCELADA) || 
				UtileriaDeDatos.isEquals(codEstado, Constantes.AH_ESTADO_CERRADA))
			throw new ServicioException(20056, "Cuenta cerrada o cancelada.");
		// recuperamos la senal de impresion de la causal (AAMTM)
		Integer senImpresion = new Integer(0);
		try{
			// The same "AH202" code is written as DCO_ISPEC of the history row, so the print
			// signal comes from the causal under the same code.
			Object[] paramsAAMTM = {"AH202", codCausal};
			logger.debug(COD_FS +"Ejecutando sentencia SELECT LINC SFBDB AAMTM, parametros: {}", Arrays.toString(paramsAAMTM));
			// Zero rows ends the operation with 20019. A null column gives a null senImpresion,
			// which then goes into the history insert.
			senImpresion = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_AAMTM),
					Integer.class, paramsAAMTM);
		} catch(EmptyResultDataAccessException e){
			throw new ServicioException(20019, "No existe {} ", new String[]{"REGISTRO EN AAMTM"});
		}
		
		// ////////////////////////////////////////////////////////////////////////
		// SECCION 2:: ACTUALIZAMOS LA INFORMACION
		// ////////////////////////////////////////////////////////////////////////
		// definimos las variables usadas
		Integer sinPostearAux = new Integer(0);
		Integer limSinPostear = new Integer(999);
		// recuperamos datos de la cuenta
		BigDecimal saldoTotalHoy = cuenta.getBigDecimal("saldoTotalHoy");
		BigDecimal saldoEfectivoHoy = cuenta.getBigDecimal("saldoEfectivoHoy");
		// These columns are unboxed in the arithmetic below, so a null in any of them ends in a
		// NullPointerException. The line count is increased by one for each credit.
		Integer cantLineasHoy = cuenta.getInteger("cantLineasHoy");
		// realizamos la suma para las proximas actualizaciones
		BigDecimal saldoTotalHoyAux = saldoTotalHoy.add(valorMovimiento);
		BigDecimal saldoEfectivoHoyAux = saldoEfectivoHoy.add(valorMovimiento);
		// realizamos la actualizacion de cantLineasHoy
		Integer cantLineasHoyAux = cantLineasHoy+1;
		// recuperamos el uso de libreta y el numSinPostear
		Integer codUsoLibreta = cuenta.getInteger("codUsoLibreta");
		Integer sinPostear = cuenta.getInteger("sinPostear");
		// si usoLibreta es L
		if(UtileriaDeDatos.isEquals(codUsoLibreta, Constantes.AH_LIBRETA)){
			// The unposted count grows only for passbook accounts and is capped at 999, so 998
			// becomes 999 and 999 stays 999. For other accounts sinPostearAux stays 0, and the
			// UPDATE writes 0. A null sinPostear fails on unboxing.
			sinPostearAux = sinPostear+1;
			// si cantSinPostear es mayor a 999
			if(UtileriaDeDatos.isGreater(sinPostearAux, limSinPostear)){
				sinPostearAux = limSinPostear;
			}
		}
		// actualizamos los valores
		Object[] paramsAHMAH = {saldoTotalHoyAux, saldoEfectivoHoyAux, fechaSistema, cantLineasHoyAux, sinPostearAux, codOficina, codProducto, numCuenta};
		// The first five values fill the SET list in order. The last three match the WHERE clause
		// in office, product, account order.
		logger.debug(COD_FS +"Ejecutando sentencia UPDATE LINC SFBDB AHMAH, parametros: {}", Arrays.toString(paramsAHMAH));
		ejecutarSentencia(query(UPDATE_LINC_SFBDB_AHMAH), paramsAHMAH);
		
		// recuperamos la clave Nro Notas
		Integer numCorrelativo = new Integer(1);
		Integer numDocumento = new Integer(0);
		Integer senEncontrado = null;
		try{
			// obtenemos el documento
			Object[] paramsAAMTC = {Constantes.CORRELATIVO_NOTAS, codOficina, codProducto};
			logger.debug(COD_FS +"Ejecutando sentencia SELECT LINC SFBDB AAMTC, parametros: {}", Arrays.toString(paramsAAMTC));
			Map<String, Object> queryForMap = jdbcTemplate.queryForMap(
					query(SELECT_LINC_SFBDB_AAMTC), paramsAAMTC);
			AdaptadorDeMapa result = UtileriaDeDatos.adaptarMapa(queryForMap);
			// senEncontrado is the constant 1 selected by the query, so it is non-null whenever a
			// row is returned.
			senEncontrado = result.getInteger("senEncontrado");
			numDocumento = result.getInteger("numDocumento");
		} catch(EmptyResultDataAccessException e){
			// si no existe registro insertamos por defecto
			Object[] paramsAAMTC = {Constantes.CORRELATIVO_NOTAS, codOficina, codProducto, numCorrelativo};
			logger.debug(COD_FS +"Ejecutando sentencia INSERT LINC SFBDB AAMTC, parametros: {}", Arrays.toString(paramsAAMTC));
			ejecutarSentencia(query(INSERT_LINC_SFBDB_AAMTC), paramsAAMTC);
		}
		// si se encontro registro
		if(!UtileriaDeDatos.isNull(senEncontrado) && UtileriaDeDatos.isEquals(senEncontrado, new Integer(1))){
			// sumamos uno
			numDocumento = numDocumento+1;
			// buscamos un numDocumento que no exista en el historico
			try{
				// Searches upward for a folio not yet used by this account in the AHANB history.
				// Each row returned for the tried number advances it by one, and the loop queries
				// again until a number has no rows. For example, a stored folio of 41 tries 42; if
				// 42 exists it tries 43, and it stops at the first free number.
				Boolean salirLoop = Boolean.FALSE;
				while(!salirLoop){
					Object[] paramsAHANB = {codOficina, codProducto, numCuenta, numDocumento};
					logger.debug(COD_FS +"Ejecutando sentencia SELECT LINC SFBDB AHANB, parametros: {}", Arrays.toString(paramsAHANB));
					List<Map<String, Object>> queryForList = jdbcTemplate.queryForList(
							query(SELECT_LINC_SFBDB_AHANB), paramsAHANB);
					if(UtileriaDeDatos.listIsEmptyOrNull(queryForList)){
						break;
					}
					// realizamos el recorrido
					for (Map<String, Object> map : queryForList) {
						AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(map);
						Integer senEncontradoAHANB = adaptador.getInteger("senEncontrado");
						//si existe incrementa numDocumento en una unidad
						if(UtileriaDeDatos.isEquals(senEncontradoAHANB, new Integer(1))){
							numDocumento = numDocumento+1;
						} else {
							// si no, dejamos de recorrer la lista
							break;
						}
					}
				}
			} catch(EmptyResultDataAccessException e){}
			// actualizamos el numDocumento
			logger.debug(COD_FS + "Valor de numDocumento: {}", numDocumento);
			// Stores the chosen folio at once, before the accounting and history inserts. The same
			// value is written again at the end of the method.
			Object[] paramsAAMTC = {numDocumento, Constantes.CORRELATIVO_NOTAS, codOficina, codProducto};
			logger.debug(COD_FS +"Ejecutando sentencia UPDATE LINC SFBDB AAMTC, parametros: {}", Arrays.toString(paramsAAMTC));
			ejecutarSentencia(query(UPDATE_LINC_SFBDB_AAMTC), paramsAAMTC);
			// seteamos el numero documento nuevo al valor sacado
			numCorrelativo = numDocumento;
		}
		datos.agregarDato("numCorrelativo", numCorrelativo);
		
		// ////////////////////////////////////////////////////////////////////////
		// SECCION 3: GENERAR MOMENTO CONTABLE
		// ////////////////////////////////////////////////////////////////////////
		// definimos el indicador de posteo
		Integer senPosteo = Constantes.NO;
		// si el uso de libreta <> L
		if(!UtileriaDeDatos.isEquals(codUsoLibreta, Constantes.AH_LIBRETA)){
			// Passbook accounts keep senPosteo as NO. Any other usage marks the movement as
			// electronic.
			senPosteo = Constantes.MOVIMIENTO_ELECTRONICO;
		}
		// recupero el numero de transaccion
		Integer numTran = null;
		try {
			// numTran is not part of the inputs read at the start; it must already be in datos
			// when this point is reached.
			numTran = datos.obtenerInteger("numTran");
		} catch (TipoDatoException e) {
			logger.error(COD_FS + "Error recuperando numTran..." + e.getMessage(), e);
			throw new ServicioException(21700, COD_FS + "Error inesperado recuperando numTran...");
		}
		
		// colocamos los valores a los parametros de la funcion
		datos.agregarDato("codCausal", codCausal);
		datos.agregarDato("codConcepto", Constantes.CONCEPTO_AH);
		datos.agregarDato("codOficina", codOficina);
		datos.agregarDato("codProducto", codProducto);
		datos.agregarDato("numCuenta", numCuenta);
		datos.agregarDato("digitoVerificador", digitoVerificador);
		datos.agregarDato("codOficinaTran", codOficinaTran);
		datos.agregarDato("codTerminal", codTerminal);
		datos.agregarDato("fechaRelativa", fechaRelativa);
		datos.agregarDato("horaSistema", horaSistema);
		// The transaction time and, further down, the transaction date reuse the system time and
		// date.
		datos.agregarDato("horaTran", horaSistema);
		datos.agregarDato("numTran", numTran);
		// Replaces the caller's document number with the folio chosen above, so the accounting
		// record and the AHANB history row carry the same number.
		datos.agregarDato("numDocumentoTran", numCorrelativo);
		datos.agregarDato("codCompania", codCompania);
		datos.agregarDato("codMoneda", codMoneda);
		datos.agregarDato("numCaja", numCaja);
		datos.agregarDato("montoIVA", null);
		datos.agregarDato("codTran", codTran);
		datos.agregarDato("codCajero", codCajero);
		// enviamos codDebCre como credito
		datos.agregarDato("codDebCre", Constantes.CREDITO);
		datos.agregarDato("numSecuenciaCupon", null);
		datos.agregarDato("valorImpuestoVenta", null);
		datos.agregarDato("numDiasAtras", null);
		datos.agregarDato("fechaSistema", fechaSistema);
		datos.agregarDato("fechaTran", fechaSistema);
		datos.agregarDato("numDocumentoReversa", null);
		// saldo total de la cuenta antes del movimiento
		datos.agregarDato("saldoAnterior", cuenta.getBigDecimal("saldoTotalHoy"));
		datos.agregarDato("senAJATR", Constantes.NO);
		datos.agregarDato("senAutorizacion", Constantes.NO);
		datos.agregarDato("senReversa", Constantes.NO);
		datos.agregarDato("senSupervisor", senSupervisor);
		datos.agregarDato("senWANG", new Integer(0));
		datos.agregarDato("senDiaAnterior", Constantes.NO);
		datos.agregarDato("senImpCaja", Constantes.NO);
		datos.agregarDato("senPosteo", senPosteo);
		datos.agregarDato("valorAnterior", BigDecimal.ZERO);
		datos.agregarDato("valorCompra", new BigDecimal(1));
		datos.agregarDato("valorMovimiento", valorMovimiento);
		datos.agregarDato("valorCheque", null);
		datos.agregarDato("valorVenta", new BigDecimal(1));
		datos.agregarDato("numDocumentoTran2", null);
		datos.agregarDato("valorChequesAjenos", null);
		datos.agregarDato("valorChequesExt", null);
		datos.agregarDato("valorChequesPropios", null);
		datos.agregarDato("descripcionTran", null);
		datos.agregarDato("codBancoTransf", null);
		datos.agregarDato("numCuentaTransf", "0000000000000");
		datos.agregarDato("codPaisTransf", null);
		datos.agregarDato("senACRM", Constantes.SI);
		datos.agregarDato("valorImpuesto", null);
		datos.agregarDato("numDocumentoImp", null);
		datos.agregarDato("codSubCausal", null);
		
		// invoco a la funcion para generar momento contable
		FSRegistrarTransaccionAAATR registrarTransaccionAAATR = new FSRegistrarTransaccionAAATR(jdbcTemplate, dbLink);
		logger.debug(COD_FS + "Ejecutando funcion de soporte registrar transaccion AAATR...");
		registrarTransaccionAAATR.registrarTransaccion(datos);

		// ////////////////////////////////////////////////////////////////////////
		// SECCION 4:: AGREGAR HISTORICO CUENTA
		// ////////////////////////////////////////////////////////////////////////
		// 1) INSERTAR EN HISTORICO
		// generar glb_dtime
		// Run without query(), and the statement carries no @DBLINK@ token.
		Long glbDtime = jdbcTemplate.queryForObject(SELECT_MADMIN_GENERATE_GLBDTIME_DIF, Long.class);
		logger.debug(COD_FS + "Valor de glbDtime recuperado: {}", glbDtime);
		
		// insertamos datos en transaccion de ahorros
		Object[] paramsAHANB = {glbDtime, codCausal, senImpresion, "AH202", codTran, Constantes.CREDITO, codProducto, codMoneda, codOficina, numCuenta, digitoVerificador, fechaSistema,
				numCorrelativo, Constantes.NO, valorMovimiento, codOficinaTran, fechaRelativa, " ", " ", " ", " ", new Integer(0), new Integer(0), new Integer(0), new Integer(0), new Integer(0), new Integer(0)};
		// Values follow the 27 listed columns in order. TNUDOCTRA receives the same folio sent to
		// AAATR, TSEDIAANT receives NO, and DCO_OFICI and HFE_RELAT the transaction office and
		// relative date.
		logger.debug(COD_FS +"Ejecutando sentencia INSERT LINC SFBDB AHANB, parametros: {}", Arrays.toString(paramsAHANB));
		ejecutarSentencia(query(INSERT_LINC_SFBDB_AHANB), paramsAHANB);

		// regresamos el valor original de numdocumento
		datos.agregarDato("numDocumentoTran", peticionNumDocumentoTran);
		
		// actualizamos la tabla de correlativos
		Object[] paramsAAMTC = {numCorrelativo, Constantes.CORRELATIVO_NOTAS, codOficina, codProducto};
		// When the correlative row was just inserted, this writes 1 over the 1 already stored.
		// When the row was found, it repeats the value written during the folio search.
		logger.debug(COD_FS + "Ejecutando sentencia UPDATE LINC SFBDB AAMTC, parametros: {}", Arrays.toString(paramsAAMTC));
		ejecutarSentencia(query(UPDATE_LINC_SFBDB_AAMTC), paramsAAMTC);
	}
}
