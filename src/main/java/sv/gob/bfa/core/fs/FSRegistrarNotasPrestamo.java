/*
 * Writes or removes one loan note row in LINC.SFBDB_PPANB for a single operation.
 * registrarNotasPrestamo reads every field from DatosOperacion and checks the required ones. It
 * then takes a fresh GLB_DTIME from the database and stores it back in datos as "glbDtime", and
 * splits the loan and related accounts into product, office, number and check digit. Depending on
 * senReversa, it either inserts a new row keyed by that GLB_DTIME or deletes the newest row that
 * matches the account, date and screen code. Type or parse errors while reading input become
 * ServicioException 21731.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;

import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;
import sv.gob.bfa.core.util.UtileriaDeParametros.TipoValidacion;

public class FSRegistrarNotasPrestamo extends FSBase {

	/**
	 * Prefix added to each parameter name passed to validarParametro, so a validation message
	 * shows which function raised it.
	 */
	private static final String NOM_COD_FUNC = "FSRNP: ";
	private static final String SELECT_GENERATE_GLBDTIME = 
			"SELECT MADMIN.GENERATE_GLBDTIME_DIF as glbDtime FROM DUAL";
	/**
	 * 44 columns and 44 placeholders bound by position, so any change to this column list must be
	 * mirrored in paramsPPANB in the same order.
	 */
	private static final String INSERT_LINC_SFBDB_PPANB = 
			"INSERT INTO LINC.SFBDB_PPANB@DBLINK@ ("
			+ "	GLB_DTIME , "
			+ "	ACO_CAUSA , "
			+ "	ACOSUBCAU , "
			+ "	DCO_ISPEC , "
			+ "	PCU_OFICI , "
			+ "	PCU_PRODU , "
			+ "	PCUNUMCUE , "
			+ "	PFE_EVENT , "
			+ "	PFE_VALOR , "
			+ "	PHO_TRANS , "
			+ "	ACO_CONCE , "
			+ "	ACU_MONED , "
			+ "	ACU_OFICI , "
			+ "	ACU_PRODU , "
			+ "	ACUDIGVER , "
			+ "	ACUNUMCUE , "
			+ "	ESTADO , "
			+ "	PCU_MONED , "
			+ "	PCUDIGVER , "
			+ "	PFEANTDES , "
			+ "	PFEANTHAS , "
			+ "	PFEVENDES , "
			+ "	PFEVENHAS , "
			+ "	PFEVENIMP , "
			+ "	PNUFACINI , "
			+ "	PNUFACFIN , "
			+ "	PSATERANT , "
			+ "	PSATERDES , "
			+ "	PTAANOANT , "
			+ "	PTAANOEXT , "
			+ "	PTAANOMOR , "
			+ "	PTAANOVEN , "
			+ "	PVA_ANTIC , "
			+ "	PVA_CAPIT , "
			+ "	PVA_MORA , "
			+ "	PVA_TRANS , "
			+ "	PVAGASEXT , "
			+ "	PVAGASPRO , "
			+ "	PVAINTEXT , "
			+ "	PVAINTVEN , "
			+ "	PVASEGDAN , "
			+ "	PVASEGFEF , "
			+ "	PVASEGVID , "
			+ "	TNUDOCTRA"
			+ ") VALUES ("
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?,"
			+ "	?)";
	
	/**
	 * Finds the newest row for one account, event date and screen code. With no match, MAX yields
	 * a single NULL row, so the later delete compares GLB_DTIME = NULL and removes nothing.
	 */
	private static final String SELECT_LINC_SFBDB_PPANB = 
			"SELECT"
		            + "    MAX(GLB_DTIME) AS glbDtimePPANB"
		            + " FROM"
		            + "    LINC.SFBDB_PPANB@DBLINK@"
		            + " WHERE"
		            + "    PCU_OFICI = ?"
		            + "    AND PCU_PRODU = ?"
		            + "    AND PCUNUMCUE = ?"
		            + "    AND PFE_EVENT = ?"
		            + "    AND DCO_ISPEC = ?";
	/**
	 * Deletes by GLB_DTIME alone, so it relies on that value identifying a single row.
	 */
	private static final String DELETE_LINC_SFBDB_PPANB = 
			"DELETE FROM LINC.SFBDB_PPANB@DBLINK@"
			+ "	WHERE GLB_DTIME = ?";
	
	/**
	 * Both arguments go to FSBase, which also supplies the jdbcTemplate, logger, query() and
	 * ejecutarSentencia used below.
	 */
	public FSRegistrarNotasPrestamo(final JdbcTemplate jdbcTemplate, final String dbLink) {
		super(jdbcTemplate, dbLink);
	}

	/**
	 * Has no return value; its visible outputs are the database change and the "glbDtime" entry
	 * added to datos.
	 */
	public void registrarNotasPrestamo(final DatosOperacion datos) throws ServicioException {
		String cuentaPrestamo = null;
		String cuentaRelacionada = null;
		Integer fechaSistemaAMD = null;
		Integer horaSistema = null;
		Integer codCausal = null;
		Integer codSubCausal = null;
		String codPantalla = null;
		Integer codConcepto = null;
		Integer codMoneda = null;
		Integer codMonedaTran = null;
		Integer codOficinaTran = null;
		Integer codEstadoRegistro = null;
		Integer fechaInicialAfectaAnticipo = null;
		Integer fechaFinalAfectaAnticipo = null;
		Integer fechaInicialAfectaVencido = null;
		Integer fechaFinalAfectaVencido = null;
		Integer fechaVencimientoImpago = null;
		Integer numFacturaFinalAfectada = null;
		Integer numFacturaInicialAfectada = null;
		BigDecimal saldoTerceroAntesTran = null;
		BigDecimal saldoTerceroDespuesTran = null;
		BigDecimal tasaAnualInteresAnticipado = null;
		BigDecimal tasaAnualInteresCompensatorio = null;
		BigDecimal tasaAnualInteresMoratorio = null;
		BigDecimal tasaAnualInteresVencido = null;
		BigDecimal valorInteresAnticipado = null;
		BigDecimal valorCapitalAfectado = null;
		BigDecimal valorMoraAfectada = null;
		BigDecimal valorMovimiento = null;
		BigDecimal valorGastosAjenosFacturados = null;
		BigDecimal valorGastosPropiosFacturados = null;
		BigDecimal valorInteresCompensatorioFacturados = null;
		BigDecimal valorInteresVencidoAfectado = null;
		BigDecimal valorSeguroDanios = null;
		BigDecimal valorOtrosSeguros = null;
		BigDecimal valorSeguroVida = null;
		Integer numDocumentoTran = null;
		Integer senReversa = null;

		try {

			cuentaPrestamo = datos.obtenerString("cuentaPrestamo");
			cuentaRelacionada = datos.obtenerString("cuentaRelacionada");
			fechaSistemaAMD = datos.obtenerInteger("fechaSistemaAMD");
			horaSistema = datos.obtenerInteger("horaSistema");
			codCausal = datos.obtenerInteger("codCausal");
			codSubCausal = datos.obtenerInteger("codSubCausal");
			codPantalla = datos.obtenerString("codPantalla");
			codConcepto = datos.obtenerInteger("codConcepto");
			codMoneda = datos.obtenerInteger("codMoneda");
			codMonedaTran = datos.obtenerInteger("codMonedaTran");
			codOficinaTran = datos.obtenerInteger("codOficinaTran");
			codEstadoRegistro = datos.obtenerInteger("codEstadoRegistro");
			fechaInicialAfectaAnticipo = datos.obtenerInteger("fechaInicialAfectaAnticipo");
			fechaFinalAfectaAnticipo = datos.obtenerInteger("fechaFinalAfectaAnticipo");
			fechaInicialAfectaVencido = datos.obtenerInteger("fechaInicialAfectaVencido");
			fechaFinalAfectaVencido = datos.obtenerInteger("fechaFinalAfectaVencido");
			fechaVencimientoImpago = datos.obtenerInteger("fechaVencimientoImpago");
			numFacturaFinalAfectada = datos.obtenerInteger("numFacturaFinalAfectada");
			numFacturaInicialAfectada = datos.obtenerInteger("numFacturaInicialAfectada");
			saldoTerceroAntesTran = datos.obtenerBigDecimal("saldoTerceroAntesTran");
			saldoTerceroDespuesTran = datos.obtenerBigDecimal("saldoTerceroDespuesTran");
			tasaAnualInteresAnticipado = datos.obtenerBigDecimal("tasaAnualInteresAnticipado");
			tasaAnualInteresCompensatorio = datos.obtenerBigDecimal("tasaAnualInteresCompensatorio");
			tasaAnualInteresMoratorio = datos.obtenerBigDecimal("tasaAnualInteresMoratorio");
			tasaAnualInteresVencido = datos.obtenerBigDecimal("tasaAnualInteresVencido");
			valorInteresAnticipado = datos.obtenerBigDecimal("valorInteresAnticipado");
			valorCapitalAfectado = datos.obtenerBigDecimal("valorCapitalAfectado");
			valorMoraAfectada = datos.obtenerBigDecimal("valorMoraAfectado");
			valorMovimiento = datos.obtenerBigDecimal("valorMovimiento");
			valorGastosAjenosFacturados = datos.obtenerBigDecimal("valorGastosAjenosFacturados");
			valorGastosPropiosFacturados = datos.obtenerBigDecimal("valorGastosPropiosFacturados");
			valorInteresCompensatorioFacturados = datos.obtenerBigDecimal("valorInteresCompensatorioFacturados");
			valorInteresVencidoAfectado = datos.obtenerBigDecimal("valorInteresVencidoAfectado");
			valorSeguroDanios = datos.obtenerBigDecimal("valorSeguroDanios");
			valorOtrosSeguros = datos.obtenerBigDecimal("valorOtrosSeguros");
			valorSeguroVida = datos.obtenerBigDecimal("valorSeguroVida");
			numDocumentoTran = datos.obtenerInteger("numDocumentoTran");
			senReversa = datos.obtenerInteger("senReversa");

			// Only these nine values are checked. cuentaRelacionada, codSubCausal, codMonedaTran,
			// codEstadoRegistro, all dates, rates and amounts, and numDocumentoTran may be null
			// and are bound as null.
			UtileriaDeParametros.validarParametro(cuentaPrestamo, NOM_COD_FUNC + "cuentaPrestamo", TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(fechaSistemaAMD, NOM_COD_FUNC + "fechaSistemaAMD", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(horaSistema, NOM_COD_FUNC + "horaSistema", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codCausal, NOM_COD_FUNC + "codCausal", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codPantalla, NOM_COD_FUNC + "codPantalla", TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(codConcepto, NOM_COD_FUNC + "codConcepto", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codMoneda, NOM_COD_FUNC + "codMoneda", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codOficinaTran, NOM_COD_FUNC + "codOficinaTran", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(senReversa, NOM_COD_FUNC + "senReversa", TipoValidacion.ENTERO_MAYOR_CERO);

			// Generated before the branch on senReversa, so a reversal also consumes a value and
			// exposes it in datos even though nothing is inserted with it.
			Long glbDtime = jdbcTemplate.queryForObject(SELECT_GENERATE_GLBDTIME, Long.class);
			datos.agregarDato("glbDtime", glbDtime);
			
			// The validation only rejects an empty string, so a loan account shorter than 12
			// characters throws StringIndexOutOfBoundsException here, which the catch below does
			// not handle. For "0010021234567": product "001", office "002", number "123456", check
			// digit "7"; any characters after the twelfth all go into the check digit.
			String codProducto = cuentaPrestamo.substring(0, 3);
	        String codOficina = cuentaPrestamo.substring(3, 6);
	        String numCuenta = cuentaPrestamo.substring(6, 12);
	        String digitoVerificador = cuentaPrestamo.substring(12);
	        
	        // These "0" values are written to the ACU_* columns when the related account is
	        // missing or malformed.
	        String codProductoRelacionada = "0";
	        String codOficinaRelacionada = "0";
	        String numCuentaRelacionada = "0";
	        String digitoVerificadorRelacionada = "0";
	        
	        // The exact length of 13 guards the substrings below, because the last one takes only
	        // one character.
	        if (!UtileriaDeDatos.isBlank(cuentaRelacionada) && 
	        	UtileriaDeDatos.isStringOfLength(cuentaRelacionada, new Integer(13))) {
	        	codProductoRelacionada = cuentaRelacionada.substring(0, 3);
	        	codOficinaRelacionada = cuentaRelacionada.substring(3, 6);
	        	numCuentaRelacionada = cuentaRelacionada.substring(6, 12);
	        	digitoVerificadorRelacionada = cuentaRelacionada.substring(12); 
	        }
	        
	        // When senReversa equals Constantes.NO, a row is inserted. If it matches neither NO
	        // nor SI, it passes the > 0 check but neither branch runs, and nothing is written.
	        if (UtileriaDeDatos.isEquals(senReversa, Constantes.NO)) {
	        
	        // Order follows the INSERT column list. fechaSistemaAMD fills both PFE_EVENT and
	        // PFE_VALOR, and the loan office comes before the product because PCU_OFICI precedes
	        // PCU_PRODU.
	        final Object[] paramsPPANB = {
	        	glbDtime,
	        	codCausal,
	        	codSubCausal,
	        	codPantalla,
	        	codOficina,
	        	codProducto,
	        	numCuenta,
	        	fechaSistemaAMD,
	        	fechaSistemaAMD,
	        	horaSistema,
	        	codConcepto,
	        	codMonedaTran,
	        	codOficinaRelacionada,
	        	codProductoRelacionada,
	        	digitoVerificadorRelacionada,
	        	numCuentaRelacionada,
	        	codEstadoRegistro,
	        	codMoneda,
	        	digitoVerificador,
	        	fechaInicialAfectaAnticipo,
	        	fechaFinalAfectaAnticipo,
	        	fechaInicialAfectaVencido,
	        	fechaFinalAfectaVencido,
	        	fechaVencimientoImpago,
	        	numFacturaInicialAfectada,
	        	numFacturaFinalAfectada,
	        	saldoTerceroAntesTran,
	        	saldoTerceroDespuesTran,
	        	tasaAnualInteresAnticipado,
	        	tasaAnualInteresCompensatorio,
	        	tasaAnualInteresMoratorio,
	        	tasaAnualInteresVencido,
	        	valorInteresAnticipado,
	        	valorCapitalAfectado,
	        	valorMoraAfectada,
	        	valorMovimiento,
	        	valorGastosAjenosFacturados,
	        	valorGastosPropiosFacturados,
	        	valorInteresCompensatorioFacturados,
	        	valorInteresVencidoAfectado,
	        	valorSeguroDanios,
	        	valorOtrosSeguros,
	        	valorSeguroVida,
	        	numDocumentoTran
	        };
	        
	        logger.debug("Ejecutando sentencia INSERT LINC SFBDB PPANB, parametros: "
	                + Arrays.toString(paramsPPANB));
	        // The label names the statement for ejecutarSentencia; query() is applied first
	        // because the SQL contains the @DBLINK@ token.
	        ejecutarSentencia(query(INSERT_LINC_SFBDB_PPANB), paramsPPANB, "INSERT_LINC_SFBDB_PPANB");
	        }
	        
	        // Stays 0 unless the reversal branch runs, and it is read only inside that branch.
	        Long glbDtimePPANB = new Long(0);
	        // A reversal looks for the row by system date, so it finds only notes whose PFE_EVENT
	        // equals the current fechaSistemaAMD for the same account and screen code.
	        if (UtileriaDeDatos.isEquals(senReversa, Constantes.SI)) {
	        	// Order matches the WHERE clause of SELECT_LINC_SFBDB_PPANB: office, product,
	        	// number, event date, screen code.
	        	final Object[] paramsPPANB = {
	        			codOficina,
	        			codProducto,
	        			numCuenta,
	        			fechaSistemaAMD,
	        			codPantalla
	        	};
	        	
	        	// Because of MAX, this query always returns exactly one row, so queryForObject
	        	// does not fail for lack of a match and gives null instead.
	        	glbDtimePPANB = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_PPANB), Long.class, paramsPPANB);
	        	
	        	final Object[] paramsPPANBDlt = {
	        		glbDtimePPANB
		        };
	        	
	        	logger.debug("Ejecutando sentencia DELETE LINC SFBDB PPANB, "
	        			+ "parametros: glbDtimePPANB: {}", glbDtimePPANB);
		        // Removes only the newest matching row, so if several notes exist for the same day
		        // and screen, repeated reversals delete them newest first.
		        ejecutarSentencia(query(DELETE_LINC_SFBDB_PPANB), paramsPPANBDlt, "DELETE_LINC_SFBDB_PPANB");
	        }
		} catch (TipoDatoException | ParseException e) {
			logger.error("Error inesperado al recuperar parametros de entrada." + e.getMessage(), e);
			throw new ServicioException(21731, "Error inesperado al recuperar parametros de entrada.");
		}

	}

}
