/*
 * Checks whether an operation's cash and cheque amounts need a customer data form for the UIF and,
 * if they do, that a matching form exists. The one method reads the person's document, name and
 * both amounts from the shared DatosOperacion. It loads the cash and cheque limits (codes 003 and
 * 004) from the parameter table and returns early when both amounts stay under them. Otherwise it
 * needs a positive numTransLavado, loads that form row, checks its document type, number and
 * state, and writes four of its values back into DatosOperacion for later steps. Each failure is
 * raised as a ServicioException with a numeric code.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;

public class FSValidarRegistroUIF extends FSBase {

	/**
	 * Put before every parameter name passed to validarParametro and before some debug messages,
	 * so those messages show which support function raised them.
	 */
	private static final String COD_FS = "FSVRU: ";

	//CONSULTAS A LA BASE DE DATOS
	private static final String SELECT_SFBDB_BSMTG = ""		
		+ "SELECT ANO_CORTA as valParam,\t"
		+ "    ACO_CODIG as codParam "
		+ " FROM LINC.SFBDB_BSMTG@DBLINK@"
		+ " WHERE ACO_TABLA = 'PARAMETROS'"
		+ "\tAND ACO_CODIG IN ('003', '004')"
		;
	
	private static final String SELECT_SFBDB_AAARP = ""
		+ "SELECT SCOREGPRE  as rpNumTransLavado,\t"
		+ "    SCO_ESTAD  as rpEstado,\t"
		+ "    SCOTIPDOC  as rpTipDocumentoIden,\t"
		+ "    SNU_DOCUM  as rpNumDocumentoIden,\t"
		+ "    NVL(DCOTERADI,0)  as rpCodTerminalReg,\t"
		+ "    GLB_DTIME  as glbDtimeAAARP "
		+ " FROM LINC.SFBDB_AAARP@DBLINK@"
		+ " WHERE SCOREGPRE = ? "
		;
	
	/**
	 * Hands the template and link name to FSBase; jdbcTemplate, logger and query() used below are
	 * inherited, not declared here.
	 */
	public FSValidarRegistroUIF(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}
	
	/**
	 * Funci&oacute;n de soporte validar registro UIF.
	 * 
	 * @param datos
	 * 			los datos de la operacion
	 * @throws ServicioException
	 * 			en caso de error
	 */
	public void validarRegistroUIF(DatosOperacion datos) throws ServicioException {
		logger.debug("Iniciando funcion de soporte Validar registro UIF...");
		
		// Missing amounts are stored as zero in datos itself, not just locally, so the typed reads
		// and the >= 0 checks below do not fail on an absent amount and later steps reading datos
		// also see zero.
		if(UtileriaDeDatos.isNull(datos.obtenerValor("valorEfectivo"))) {
			datos.agregarDato("valorEfectivo", BigDecimal.ZERO);
		}
		if(UtileriaDeDatos.isNull(datos.obtenerValor("valorCheque"))) {
			datos.agregarDato("valorCheque", BigDecimal.ZERO);
		}
		
		// Declared before the try blocks so the values read inside them stay in scope for the
		// limit test and form checks further down.
		Integer numTransLavado = null; 
		Integer tipDocumentoPersona = null;
		String numDocumentoPersona  = "";
		String nombrePersona  = "";
		String valParam  = "";
		BigDecimal valorEfectivo = BigDecimal.ZERO;
		BigDecimal valorCheque = BigDecimal.ZERO;
		BigDecimal maxTransaccionEfectivo = BigDecimal.ZERO;
		BigDecimal maxTransaccionCheques = BigDecimal.ZERO;
		Long glbDtimeAAARP = null;
		Integer rpCodTerminalReg = null;
		String rpNumDocumentoIden = "";
		Integer rpTipDocumentoIden = null;
		Integer rpEstado = null;
		Map<String, Object> formUIF = null;
		try {
			// A TipoDatoException or ParseException from these reads or the checks below ends the
			// call with 21746. numTransLavado is read but not validated here; its value only
			// matters in the limit test.
			numTransLavado = datos.obtenerInteger("numTransLavado");
			tipDocumentoPersona = datos.obtenerInteger("tipDocumentoPersona");
			numDocumentoPersona = datos.obtenerString("numDocumentoPersona");
			nombrePersona = datos.obtenerString("nombrePersona"); 
			valorEfectivo = datos.obtenerBigDecimal("valorEfectivo");
			valorCheque = datos.obtenerBigDecimal("valorCheque");
			
			// Each value gets two checks, non-null first and then range or emptiness, so the
			// second never sees null. The document type must be above zero; amounts may be zero
			// but not negative.
			UtileriaDeParametros.validarParametro(tipDocumentoPersona, COD_FS + "tipDocumentoPersona",
					UtileriaDeParametros.TipoValidacion.OBJETO_NULO);
			UtileriaDeParametros.validarParametro(tipDocumentoPersona, COD_FS + "tipDocumentoPersona",
					UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(numDocumentoPersona, COD_FS + "numDocumentoPersona",
					UtileriaDeParametros.TipoValidacion.OBJETO_NULO);
			UtileriaDeParametros.validarParametro(numDocumentoPersona, COD_FS + "numDocumentoPersona",
					UtileriaDeParametros.TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(nombrePersona, COD_FS + "nombrePersona",
					UtileriaDeParametros.TipoValidacion.OBJETO_NULO);
			UtileriaDeParametros.validarParametro(nombrePersona, COD_FS + "nombrePersona",
					UtileriaDeParametros.TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(valorEfectivo, COD_FS + "valorEfectivo",
					UtileriaDeParametros.TipoValidacion.OBJETO_NULO);
			UtileriaDeParametros.validarParametro(valorEfectivo, COD_FS + "valorEfectivo",
					UtileriaDeParametros.TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(valorCheque, COD_FS + "valorCheque",
					UtileriaDeParametros.TipoValidacion.OBJETO_NULO);
			UtileriaDeParametros.validarParametro(valorCheque, COD_FS + "valorCheque",
					UtileriaDeParametros.TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
		} catch(TipoDatoException | ParseException e) {
			logger.error("Parametros de Operacion Lavado de Dinero no validos: " + e.getMessage(), e);
			throw new ServicioException(21746, "Parámetros de Operación Lavado de Dinero no válidos");
		}
		
		try {
			logger.debug("Ejecutando sentencia " + "SELECT SFBDB BSMTG");
			// An empty or null result gives 20019; otherwise each row is matched on its codParam.
			List<Map<String, Object>> parametros = jdbcTemplate.queryForList(query(SELECT_SFBDB_BSMTG));
			if(UtileriaDeDatos.listIsEmptyOrNull(parametros)) {
				logger.error("Error al consultar no se encontraron valores ");
				throw new ServicioException(20019, "No existe {} ", new String[]{" LA CONFIGURACION DE MONTO MAXIMO DE EFECTIVO / CHEQUES"});
			} else {
				// A code missing from the result leaves its limit at zero, and since amounts are
				// already checked to be >= 0, any amount then reaches that limit. The two ifs are
				// not chained with else, but a row has one code, so at most one of them matches.
				for(Map<String, Object> mapa: parametros) {
					AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(mapa);
					if("003".equals(adaptador.getString("codParam"))) {
						try {
							valParam = adaptador.getString("valParam");
							// The last two characters of ANO_CORTA are dropped before parsing; for
							// example "1000000" becomes "10000" before formatBigDecimal reads it.
							maxTransaccionEfectivo = UtileriaDeDatos.formatBigDecimal(valParam.substring(0, valParam.length()-2));
							logger.debug(COD_FS + "Parametro MaxTransaccionEfectivo recuperado: {}", maxTransaccionEfectivo);
						} catch(ParseException e) {
							logger.error("Error al recuperar valor de parametro {} ", "003");
							throw new ServicioException(21746, "Error de formato de parametro BSMTG 003");
						}
					} if("004".equals(adaptador.getString("codParam"))) {
						try {
							valParam = adaptador.getString("valParam");
							// Same trimming as for code 003, applied to the cheque limit.
							maxTransaccionCheques = UtileriaDeDatos.formatBigDecimal(valParam.substring(0, valParam.length()-2));
							logger.debug(COD_FS + "Parametro MaxTransaccionCheque recuperado: {}", maxTransaccionCheques);
						} catch(ParseException e) {
							logger.error("Error al recuperar valor de parametro {} ", "004");
							throw new ServicioException(21746, "Error de formato de parametro BSMTG 004");
						}
					}
				}
			}
		} catch (EmptyResultDataAccessException erdae) {
			logger.error("Error al consultar, no se encontraron valores ");
			throw new ServicioException(20019, "No existe {} ", new String[]{" LA CONFIGURACION DE MONTO MAXIMO DE EFECTIVO / CHEQUES"});
		}

		// && binds tighter than ||, so the branch is taken when neither amount reaches its limit,
		// or when numTransLavado is above zero. With both limits at 10000: cash 12000, cheques 0
		// and numTransLavado 0 go to the else and 20589. The same amounts with numTransLavado 55
		// enter and reach the form lookup. Cash 500 and cheques 0 enter and return at the next
		// test.
		if(!UtileriaDeDatos.isGreaterOrEquals(valorEfectivo, maxTransaccionEfectivo) && !UtileriaDeDatos.isGreaterOrEquals(valorCheque, maxTransaccionCheques) || (UtileriaDeDatos.isGreaterThanZero(numTransLavado))) {
			// Both amounts strictly under their limits means no form is needed, and datos keeps
			// only the zero defaults added above.
			if(UtileriaDeDatos.isGreater(maxTransaccionEfectivo, valorEfectivo) && UtileriaDeDatos.isGreater(maxTransaccionCheques, valorCheque)) {
				return;
			}
			try {
				logger.debug("Ejecutando sentencia " + "SELECT SFBDB AAARP");
				// numTransLavado is the form key; queryForMap needs one row, and no row becomes
				// 20019.
				formUIF = jdbcTemplate.queryForMap(query(SELECT_SFBDB_AAARP), new Object[]{numTransLavado});
			} catch (EmptyResultDataAccessException erdae) {
				logger.error("No existe formulario de registro Formulario datos clientes p/UIF");
				throw new ServicioException(20019, "No existe {}", new String[]{"FORMULARIO DE REGISTRO FORMULARIO DATOS CLIENTES P/UIF"});
			}
			
			AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(formUIF);
			glbDtimeAAARP = adaptador.getLong("glbDtimeAAARP");
			rpCodTerminalReg = adaptador.getInteger("rpCodTerminalReg");
			rpNumDocumentoIden = adaptador.getString("rpNumDocumentoIden");
			rpTipDocumentoIden = adaptador.getInteger("rpTipDocumentoIden");
			rpEstado = adaptador.getInteger("rpEstado");
			
			// Checks run in order: document type, then document number, then form state. The first
			// mismatch ends the call, so later checks are not reached.
			if(!UtileriaDeDatos.isEquals(rpTipDocumentoIden, tipDocumentoPersona)) {
				logger.error("Tipo de Documento, no coincide con el registrado en el formulario UIF.");
				throw new ServicioException(21888, "Tipo de Documento, no coincide con el registrado en el formulario UIF.", new String[]{"TIPO DE DOCUMENTO, NO COINCIDE CON EL REGISTRADO EN EL FORMULARIO UIF"});
			}
			try {
				// Any TipoDatoException from this comparison is turned into 21746 instead of the
				// 21888 used for a real mismatch.
				if(!UtileriaDeDatos.isEquals(rpNumDocumentoIden, numDocumentoPersona)) {
					logger.error("Numero de Documento, no coincide con el registrado en el formulario UIF.");
					throw new ServicioException(21888, "Numero de Documento, no coincide con el registrado en el formulario UIF", new String[]{"NUMERO DE DOCUMENTO, NO COINCIDE CON EL REGISTRADO EN EL FORMULARIO UIF"});
				}
			} catch (TipoDatoException e) {
				logger.error("Error inesperado al comparar numero de documento registro UIF");
				throw new ServicioException(21746, "Error inesperado al comparar numero de documento registro UIF");
			}
			// Only a form whose state equals Constantes.UIF_ESTADO_INGRESADO is accepted; rpEstado
			// is checked but not passed on into datos.
			if(!UtileriaDeDatos.isEquals(rpEstado, Constantes.UIF_ESTADO_INGRESADO)) {
				throw new ServicioException(21888, "Estado de formulario incorrecto para operacion", new String[]{"ESTADO DE FORMULARIO INCORRECTO PARA OPERACION"});
			}
			
			// These four values reach datos only when every check passes; on the early return
			// above none of them is set.
			datos.agregarDato("glbDtimeAAARP", glbDtimeAAARP);
			datos.agregarDato("rpCodTerminalReg", rpCodTerminalReg);
			datos.agregarDato("rpNumDocumentoIden", rpNumDocumentoIden);
			datos.agregarDato("rpTipDocumentoIden", rpTipDocumentoIden);
		} else {
			// Reached when an amount reaches its limit and numTransLavado is not above zero, so a
			// form is needed but no usable form number was given.
			throw new ServicioException(20589, "Numero incorrecto {}", new String[]{"PARA REGISTRO DE DATOS DE CLIENTE"});
		}
	}

}
