/*
 * Pays a manager's check in seven fixed steps that share one DatosOperacion. The steps validate
 * the input, load and check the manager account, find the checkbook whose number range holds the
 * check, and verify the check row. They then write the paid state to the check, checkbook and
 * account tables, build a transaction description and register the transaction in AAATR. Later
 * steps read values that earlier ones stored in datos, such as "pcg", "canChequesPagados" and
 * "numTran", so the order cannot change. Business failures raise ServicioException with numeric
 * codes, and TipoDatoException or ParseException become code 21717.
 */
package sv.gob.bfa.core.fs;

import static sv.gob.bfa.core.util.UtileriaDeDatos.adaptarMapa;
import static sv.gob.bfa.core.util.UtileriaDeDatos.isEquals;
import static sv.gob.bfa.core.util.UtileriaDeDatos.mapIsEmptyOrNull;
import static sv.gob.bfa.core.util.UtileriaDeParametros.validarParametro;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.CuentaGerencia;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeParametros.TipoValidacion;

public class FSPagosChequesGerencia extends FSBase{
		
	/**
	 * Prefix added to every parameter name passed to validarParametro, so each validation message
	 * shows which service rejected the value.
	 */
	private static final String NOM_COD_FUNC = "FSPCG: ";

	/*
	 * Consultas SQL
	 */
	
	private static final String SELECT_LINC_SFBDB_GGMCH = 
			"SELECT GNUPRICHE as numPrimerCheque, " +
			"		GNUULTCHE as numUltCheque, " +
			"		GCOESTLIB as codEstadoChequera, " +
			"		GCNCHEPAG as canChequesPagados, " +
			"		GFEULTPAG as fecUltimoPago " +
			"FROM LINC.SFBDB_GGMCH@DBLINK@ WHERE GCU_OFICI = ? " +  
			"  AND GCU_PRODU = ? " +  
			"  AND GCUNUMCUE = ?" + 
			"	AND GNUPRICHE <= ? " +  
			"  AND GNUULTCHE >= ?"; 
	
	/**
	 * Reads one check row by office, product, account and check number; the columns are aliased so
	 * the resulting map keys match the names read in validarCheque.
	 */
	private static final String SELECT_LINC_SFBDB_GGMCQ = 
			"SELECT GCOESTCHE as estadoCheque, " +
			"		GSE_IMPRE as senImpreso, " +
			"		GVA_CHEQU as valorChequeEmitido, " +
			"		GFEEMICHE as fechaEmisionCheque  FROM LINC.SFBDB_GGMCQ@DBLINK@ WHERE GCU_OFICI = ? " +  
			"  AND GCU_PRODU = ? " +  
			"  AND GCUNUMCUE = ? " +  
			"  AND GNU_CHEQU = ?";
	/**
	 * Calls the database function FNC_CORREL_CANAL for a channel code; this class passes "VEN",
	 * and the number returned becomes numTran, which is written onto the paid check.
	 */
	private static final String SELECT_MADMIN_FNC_CORREL_CANAL = 
			"SELECT MADMIN.FNC_CORREL_CANAL(?) as numTran FROM DUAL "; 
	
	/**
	 * Marks the check as paid: the placeholders take, in order, the payment date, new state and
	 * transaction number, then the four key columns.
	 */
	private static final String UPDATE_LINC_SFBDB_GGMCQ = 
			"UPDATE LINC.SFBDB_GGMCQ@DBLINK@ " + 
			"  SET GFEPAGCHE = ?, " +     
			"      GCOESTCHE = ?, " +     
			"      GNUM_TRA  = ? " +
			"WHERE GCU_OFICI = ? " +   
			"  AND GCU_PRODU = ? " +   
			"  AND GCUNUMCUE = ? " +   
			"  AND GNU_CHEQU = ?";
	
	/**
	 * Uses the same range predicate as SELECT_LINC_SFBDB_GGMCH, so it updates the checkbook row
	 * found in step 03 and sets its last payment date and paid-check count.
	 */
	private static final String UPDATE_LINC_SFBDB_GGMCH = 
			"UPDATE LINC.SFBDB_GGMCH@DBLINK@ "  + 
			"  SET GFEULTPAG = ?, "  + 
			"		GCNCHEPAG = ?"  +
			" WHERE GCU_OFICI = ? "  +  
			"  AND GCU_PRODU = ? "  +  
			"  AND GCUNUMCUE = ?"  +
			"	AND GNUPRICHE <= ?"  +
			"	AND GNUULTCHE >= ?";
	
	/**
	 * Account-level totals: the monthly check count, monthly check value, today's balance and last
	 * transaction date, all taken from pcg after step 05.1 changes it.
	 */
	private static final String UPDATE_LINC_SFBDB_GGMCG = 
			"UPDATE LINC.SFBDB_GGMCG@DBLINK@ "  + 
			"  SET GCHPREMES = ?, "  + 
			"		GTOCHEMES = ?, "  + 
			"		GSATOTHOY = ?, "   + 
			"		GFEULTTRA = ?"   +
			" WHERE GCU_OFICI = ? "  +  
			"  AND GCU_PRODU = ? "  +  
			"  AND GCUNUMCUE = ?";

	private static final String UPDATE_LINC_SFBDB_AAARP = "UPDATE LINC.SFBDB_AAARP@DBLINK@ " +  
			"  SET ACO_CONCE = ?, " +  
			"		ACO_CAUSA = ?, " +  
			"		ACU_OFICI = ?, " + 
			"		ACU_PRODU = ?, " + 
			"		ACUNUMCUE = ?, " + 
			"		ACUDIGVER = ?, " + 
			"		DCOTERADI = ?, " + 
			"		DCOTERUSO = ?, " + 
			"		SCO_ESTAD = ?, " + 
			"		SCOOFIUSO = ?, " +  
			"		SCOUSUUSO = ?, " +  
			"		SFE_USO   = ?, " +  
			"		SHO_USO   = ?, " +  
			"		TNUDOCTR2 = ?, " +  
			"		TNUDOCTRA = ?, " +  
			"		TVA_EFECT = ?, " +  
			"		TVA_MOVIM = ?, " +  
			"		TVA_VALOR = ?, " +  
			"		TNU_TRANS = ? " +  
			"WHERE SCOREGPRE = ?";
	
	/**
	 * LPAD pads the numeric document type to two characters with a leading zero, so type 5 is
	 * looked up as '05' under table code DOC-IDENTI.
	 */
	private static final String SELECT_LINC_SFBDB_BSMTG = "	SELECT ANO_LARGA as nomTipDocumentoPersona " +
		"    FROM LINC.SFBDB_BSMTG@DBLINK@ " +
		"   WHERE ACO_TABLA = 'DOC-IDENTI' " +  
		"     AND ACO_CODIG = LPAD(?, 2, '0')";

	
	Logger logger = LoggerFactory.getLogger(FSPagosChequesGerencia.class);

	/**
	 * The JdbcTemplate and dbLink given to FSBase are also passed on to the helper services this
	 * class creates in steps 02 and 07.
	 */
	public FSPagosChequesGerencia(JdbcTemplate jdbcTemplate,
			String dbLink) {
		super(jdbcTemplate, dbLink);
	}

	/**
	 * Entry point; the numbered calls must run in this order because each reads values the
	 * previous ones stored. ServicioException from any step passes through unchanged, and only
	 * TipoDatoException and ParseException are caught and rethrown as 21717. Spring data-access
	 * exceptions are not caught here, for example a missing document type in step 06.
	 */
	public void pagosChequesGerencia(DatosOperacion datos) throws ServicioException {
		logger.info("Iniciando servicio Pago de cheques de Gerencia");
		try {
			// 01 Recuperando parametros iniciales, validacion de parametros
			validacionInicial(datos);
			// 02 Obtener y validar la cuenta de gerencia
			validarCuentaGerencia(datos);
			// 03 Validar chequera
			validarChequera(datos);
			// 04 Validar Datos del Cheque
			validarCheque(datos);
			// 05 Actualizar chequera y cheque
			actualizarChequeraCheque(datos);
			// 06 Recuperar nombre del tipo de documento
			recuperarNombreTipoDocumento(datos);
			//07 Registro de transaccion de AAATR
			registroTransaccion(datos);
			
		} catch (TipoDatoException | ParseException e) {
			logger.error("Error inesperado: Parámetros incompletos para registro de transacción "
					+ e.getMessage(), e);
			throw new ServicioException(21717,
					"Revisar PagosChequesGerencia en SVC-COMUNES: "
							+ "Parámetros incompletos para registro de transacción");
		}
	}

	/**
	 * Reads every input value and checks the ones later steps need. String inputs get two checks,
	 * null first and then empty, while numeric inputs use the greater-than-zero kinds.
	 * tipDocumentoPersona, numDocumentoPersona, nombrePersona and codCompania are read without any
	 * check, yet step 06 uses the first three.
	 */
	private void validacionInicial(DatosOperacion datos) throws ServicioException, TipoDatoException, ParseException {
		logger.info("[01. Recuperando parametros iniciales]");
		// Obtenemos parametros iniciales
		Integer codTran = datos.obtenerInteger("codTran");
		Integer codCausal = datos.obtenerInteger("codCausal");
		String codPantalla = datos.obtenerString("codPantalla");
		Integer numCheque = datos.obtenerInteger("numCheque");
		BigDecimal valorCheque = datos.obtenerBigDecimal("valorCheque");
		String cuentaCheque = datos.obtenerString("cuentaCheque");
		Integer tipDocumentoPersona = datos.obtenerInteger("tipDocumentoPersona");
		String numDocumentoPersona = datos.obtenerString("numDocumentoPersona");
		String nombrePersona = datos.obtenerString("nombrePersona");
		String codCajero = datos.obtenerString("codCajero");
		String codCompania = datos.obtenerString("codCompania");
		Integer numCaja = datos.obtenerInteger("numCaja");
		Integer codTerminal = datos.obtenerInteger("codTerminal");
		Integer codOficinaTran = datos.obtenerInteger("codOficinaTran");
		String nomOficina = datos.obtenerString("nomOficina");
		Integer fechaSistema = datos.obtenerInteger("fechaSistema");
		Integer fechaRelativa = datos.obtenerInteger("fechaRelativa");
		Integer fechaReal = datos.obtenerInteger("fechaReal");
		Integer horaSistema = datos.obtenerInteger("horaSistema");

		// validacion de parametros iniciales
		logger.info("Validacion de parametros iniciales");
		 
		validarParametro(codTran, NOM_COD_FUNC + "codTran", TipoValidacion.ENTERO_MAYOR_CERO);
		validarParametro(codCausal, NOM_COD_FUNC + "codCausal", TipoValidacion.ENTERO_MAYOR_CERO);
		validarParametro(codPantalla, NOM_COD_FUNC + "codPantalla", TipoValidacion.OBJETO_NULO);
		validarParametro(codPantalla, NOM_COD_FUNC + "codPantalla", TipoValidacion.CADENA_VACIA);
		validarParametro(numCheque, NOM_COD_FUNC + "numCheque", TipoValidacion.ENTERO_MAYOR_CERO);
		validarParametro(valorCheque, NOM_COD_FUNC + "valorCheque", TipoValidacion.BIGDECIMAL_MAYOR_CERO);
		validarParametro(cuentaCheque, NOM_COD_FUNC + "cuentaCheque", TipoValidacion.OBJETO_NULO);
		validarParametro(cuentaCheque, NOM_COD_FUNC + "cuentaCheque", TipoValidacion.CADENA_VACIA);
		validarParametro(codCajero, NOM_COD_FUNC + "codCajero", TipoValidacion.OBJETO_NULO);
		validarParametro(codCajero, NOM_COD_FUNC + "codCajero", TipoValidacion.CADENA_VACIA);
		validarParametro(numCaja, NOM_COD_FUNC + "numCaja", TipoValidacion.ENTERO_MAYOR_CERO);
		validarParametro(codTerminal, NOM_COD_FUNC + "codTerminal", TipoValidacion.ENTERO_MAYOR_CERO);
		validarParametro(codOficinaTran, NOM_COD_FUNC + "codOficinaTran", TipoValidacion.ENTERO_MAYOR_CERO);
		validarParametro(nomOficina, NOM_COD_FUNC + "nomOficina", TipoValidacion.OBJETO_NULO);
		validarParametro(nomOficina, NOM_COD_FUNC + "nomOficina", TipoValidacion.CADENA_VACIA);
		validarParametro(fechaSistema, NOM_COD_FUNC + "fechaSistema", TipoValidacion.ENTERO_MAYOR_CERO);
		validarParametro(fechaRelativa, NOM_COD_FUNC + "fechaRelativa", TipoValidacion.ENTERO_MAYOR_CERO);
		validarParametro(fechaReal, NOM_COD_FUNC + "fechaReal", TipoValidacion.ENTERO_MAYOR_CERO);
		validarParametro(horaSistema, NOM_COD_FUNC + "horaSistema", TipoValidacion.ENTERO_MAYOR_CERO);
		// senSupervisor puede ser nulo
		
	}

	/**
	 * Loads the manager account for cuentaCheque and stores it twice: as the object "pcg" and as
	 * its individual properties. That is why step 05.1 can read canChequesMes straight from datos.
	 * The account must be in the active state, otherwise code 20009 is raised before any checkbook
	 * lookup.
	 */
	private void validarCuentaGerencia(DatosOperacion datos) throws ServicioException, TipoDatoException {
		logger.info("[02. Obtener y validar la cuenta de gerencia]");
		
		FSRecuperarDatosCuentaGerencia fs =
				new FSRecuperarDatosCuentaGerencia(jdbcTemplate, dbLink);
		CuentaGerencia pcg = fs.recuperarDatosCuentaGerencia(datos.obtenerString("cuentaCheque"));
		
		datos.agregarDato("pcg", pcg);
		datos.agregarPropiedadesDeObjeto(pcg);
		Integer codEstado = pcg.getCodEstado();
		if (!isEquals(codEstado, Constantes.CG_ESTADO_ACTIVO)) {
			logger.error("Cuenta {} en estado invalido para esta operacion", pcg.getCuenta());
			throw new ServicioException(20009, "Cuenta en estado invalido para esta operacion");
		}
		// Stored here so the AAATR registration in step 07 finds the concept and debit/credit
		// codes in datos.
		datos.agregarDato("codConcepto", Constantes.CONCEPTO_CG);
		datos.agregarDato("codDebCre", Constantes.DEBITO);
		
	}
	
	/**
	 * Finds the checkbook whose range covers the check number, for example a book numbered 1001 to
	 * 1050 for check 1020. No match gives code 20187. If more than one row matches, Spring's
	 * queryForMap throws IncorrectResultSizeDataAccessException, which is not caught here. The
	 * book must be in the delivered state, otherwise code 20176 is raised.
	 */
	private void validarChequera(DatosOperacion datos) throws ServicioException, TipoDatoException {
		logger.info("[03. Validar chequera]");
		CuentaGerencia pcg = datos.obtenerObjeto("pcg", CuentaGerencia.class);

		Integer numCheque = datos.obtenerInteger("numCheque");

		Integer codOficina = pcg.getCodOficina();
		Integer codProducto = pcg.getCodProducto();
		Integer numCuenta = pcg.getNumCuenta();

		Map<String, Object> queryForMap = null;
		logger.debug("Ejecutando consulta en tabla LINC.SFBDB_GGMCH para consultar chequeras ...");
		try {
			// numCheque is bound twice, once for each range bound, GNUPRICHE <= n and GNUULTCHE >=
			// n.
			queryForMap = jdbcTemplate.queryForMap(
					query(SELECT_LINC_SFBDB_GGMCH), codOficina, 
					codProducto, numCuenta,
					numCheque, numCheque);
		} catch (EmptyResultDataAccessException erdae) {
			logger.error("Chequera no encontrada para oficina: {}, producto: {}, cuenta: {}, numCheque: {}", 
					new Object[]{codOficina, codProducto, numCuenta, numCheque});
			throw new ServicioException(20187, "Numero de cheque no valido – Verificar Numero de Cuenta");
		}
		
		
		AdaptadorDeMapa adaptador = adaptarMapa(queryForMap);
		
		Integer codEstadoCheq = adaptador.getInteger("codEstadoChequera");

		logger.debug("Validando estado de la chequera.  Estado actual -> {} ", codEstadoCheq);
		if (!isEquals(codEstadoCheq, Constantes.GG_CHEQUERA_ENTREGADA)) {
			throw new ServicioException(20176, "Estado de chequera incorrecto para operación", new String[] {"CHEQUERA"});
		}
			
		// Copies all aliased checkbook columns into datos; step 05 reads canChequesPagados from
		// them and increments it.
		datos.agregarDatos(queryForMap);
	}

	/**
	 * Checks the stored check in a fixed order: its state must be sold, it must be printed, and
	 * its emitted value must equal the requested valorCheque. The state is checked first so any
	 * other state gets a specific message from crearMsjErr instead of the printing error.
	 */
	private void validarCheque(DatosOperacion datos) throws ServicioException, TipoDatoException, ParseException  {
		logger.info("[04. Validar datos del Cheque]");
		CuentaGerencia pcg = datos.obtenerObjeto("pcg", CuentaGerencia.class);

		Map<String, Object> queryForMap = null;
		logger.debug("Haciendo consulta para recuperar datos del cheque...");
		
		try {
			queryForMap = jdbcTemplate.queryForMap(
					query(SELECT_LINC_SFBDB_GGMCQ), pcg.getCodOficina(), 
					pcg.getCodProducto(), pcg.getNumCuenta(),
					datos.obtenerInteger("numCheque"));
		} catch (EmptyResultDataAccessException erdae) {
			logger.error("Cheque {} no existe para oficina: {}, producto: {}, cuenta: {}", 
					new Object[]{datos.obtenerInteger("numCheque"), 
							pcg.getCodOficina(), pcg.getCodProducto(), pcg.getCuenta()});
			throw new ServicioException(20170, "Cheque no existe");
		}
		// Second guard on the result map; an empty map is reported with the same "Cheque no
		// existe" code, 20170.
		if(mapIsEmptyOrNull(queryForMap)) {
			throw new ServicioException(20170, "Cheque no existe");
		}
		
		AdaptadorDeMapa adaptador = adaptarMapa(queryForMap);
		logger.debug("Validando estado del cheque...");
		Integer estadoRecuperado = adaptador.getInteger("estadoCheque");
		String senImpreso = adaptador.getString("senImpreso");
		BigDecimal valorChequeEmitido = adaptador.getBigDecimal("valorChequeEmitido");
		Integer fechaEmisionCheque = adaptador.getInteger("fechaEmisionCheque");

		if (!isEquals(estadoRecuperado, Constantes.GG_ESTADO_VENDIDO)) {
			
			String msjErr = crearMsjErr(estadoRecuperado);
			logger.error("Estado del cheque incorrecto, estado recuperado: {}", estadoRecuperado);
			throw new ServicioException(20016, "ESTADO INCORRECTO - " + msjErr, 
					new String[]{msjErr});
		}
		try {
			logger.debug("Verificando cheque ha sido impreso...");
			// The state is already known to be sold here, so this only rejects an unprinted check;
			// senImpreso "N", for example, raises 20016 telling the cashier to print it first.
			if (isEquals(estadoRecuperado, Constantes.GG_ESTADO_VENDIDO) && 
					!isEquals(senImpreso, "S")) {
				throw new ServicioException(20016, "Estado Incorrecto {} ", new String[] {" PRIMERO SE DEBE IMPRIMIR EL CHEQUE"});
				
			} 
			logger.debug("Estado recuperado" + estadoRecuperado+"- "+senImpreso );
		} catch (TipoDatoException e) {
			logger.error("Ocurrio un error al verificar senial de impresion del cheque: {}", e.getMessage(), e);
			throw new ServicioException(21717, "Ocurrio un error al verificar senial de impresion del cheque.");
		}
		
		logger.debug("estadoCheque " + estadoRecuperado);
		logger.debug("senImpreso " + senImpreso);
		logger.debug("valorChequeEmitido " + valorChequeEmitido);
		logger.debug("fechaEmisionCheque " + fechaEmisionCheque);
		logger.debug("valorcheque " + datos.obtenerBigDecimal("valorCheque"));
		
		logger.debug("Verificando valor de cheque, valor peticion: {}, valor cheque emitido: {}", 
				datos.obtenerBigDecimal("valorCheque"), valorChequeEmitido);
		
		// The amount in the request must match the amount the check was issued for; any difference
		// raises 20443 and nothing is updated.
		if (!isEquals(datos.obtenerBigDecimal("valorCheque"), valorChequeEmitido)) {
			throw new ServicioException(20443, "Valor de cheque no coincide con valor de emision.");
		}
		
		// Keeps the check's stored values in datos for later steps.
		datos.agregarDato("estadoCheque", estadoRecuperado);
		datos.agregarDato("senImpreso", senImpreso);
		datos.agregarDato("valorChequeEmitido", valorChequeEmitido);
		datos.agregarDato("fechaEmisionCheque", fechaEmisionCheque);
		
	}

	/**
	 * Turns a check state into the text used in error 20016; a state that matches none of the six
	 * known constants gives "N/D".
	 */
	private String crearMsjErr(Integer estadoCheque) {
		logger.info("[04.1 Validar estado del cheque para personalizar el mensaje de error]");
		if (isEquals(estadoCheque,Constantes.GG_ESTADO_HABIL)) {
			return "CHEQUE HABIL";
		} else if (isEquals(estadoCheque,Constantes.GG_ESTADO_EMITIDO)) {
			return "CHEQUE EMITIDO";
		} else if (isEquals(estadoCheque,Constantes.GG_ESTADO_PAGADO)) {
			return "CHEQUE PAGADO";
		} else if (isEquals(estadoCheque,Constantes.GG_ESTADO_DEVUELTO)) {
			return "CHEQUE DEVUELTO";
		} else if (isEquals(estadoCheque,Constantes.GG_ESTADO_SUSPENDIDO)) {
			return "CHEQUE SUSPENDIDO";
		} else if (isEquals(estadoCheque,Constantes.GG_ESTADO_ANULADO)) {
			return "CHEQUE ANULADO";
		} else {
			return "N/D";
		}
	}
	
	/**
	 * Gets a transaction number, computes the new counters, then runs three updates: the check,
	 * then its checkbook, then the account. The counters must be computed before the parameter
	 * arrays are built, because those arrays read the incremented values from datos and from pcg.
	 */
	private void actualizarChequeraCheque(DatosOperacion datos) 
			throws TipoDatoException, ParseException, ServicioException {
		
		
		logger.info("[05. Actualizar chequera y cheque]");

		// Fetched before any update because the check row update stores this number in GNUM_TRA.
		Integer numTran = 
				jdbcTemplate.queryForObject(query(SELECT_MADMIN_FNC_CORREL_CANAL), 
				Integer.class, "VEN");
		datos.agregarDato("numTran", numTran);
		logger.debug("Actualizando valores de chequera y cheque...");
		// Changes pcg and canChequesPagados in datos; the arrays below depend on these new values.
		actualizarValoresChequeraCheques(datos);

		CuentaGerencia pcg = datos.obtenerObjeto("pcg", CuentaGerencia.class);
	
			
			// Order matches UPDATE_LINC_SFBDB_GGMCQ: payment date (fechaSistema), paid state,
			// numTran, then office, product, account and check number.
			Object[] paramSFBDB_GGMCQ = {
					datos.obtenerInteger("fechaSistema"), Constantes.GG_ESTADO_PAGADO, 
					datos.obtenerInteger("numTran"), pcg.getCodOficina(), 
					pcg.getCodProducto(), pcg.getNumCuenta(), datos.obtenerValor("numCheque")};
			logger.debug("Ejecutando sentencia UPDATE LINC SFBDB GGMCQ, parametros: " 
					+ Arrays.toString(paramSFBDB_GGMCQ));
			ejecutarSentencia(query(UPDATE_LINC_SFBDB_GGMCQ), paramSFBDB_GGMCQ);
			// canChequesPagados here is the value already incremented in step 05.1, and the check
			// number fills both range bounds to hit the same checkbook as step 03.
			Object[] paramSFBDB_GGMCH = {
					datos.obtenerInteger("fechaSistema"), datos.obtenerInteger("canChequesPagados"), 
					pcg.getCodOficina(), pcg.getCodProducto(), pcg.getNumCuenta(), 
					datos.obtenerValor("numCheque"), datos.obtenerValor("numCheque")};
			logger.debug("Ejecutando sentencia UPDATE LINC SFBDB GGMCH, parametros: " 
					+ Arrays.toString(paramSFBDB_GGMCH));
			ejecutarSentencia(query(UPDATE_LINC_SFBDB_GGMCH), paramSFBDB_GGMCH);
			// Count, value and balance come from pcg as changed in step 05.1; the account key
			// comes from the same object.
			Object[] paramSFBDB_GGMCG = {
					pcg.getCanChequesMes(), pcg.getValorChequesMes(), 
					pcg.getSaldoTotalHoy(), datos.obtenerInteger("fechaSistema"), 
					pcg.getCodOficina(), pcg.getCodProducto(), pcg.getNumCuenta()};

			logger.debug("Ejecutando sentencia UPDATE LINC SFBDB GGMCG, parametros: " 
					+ Arrays.toString(paramSFBDB_GGMCG));
			ejecutarSentencia(query(UPDATE_LINC_SFBDB_GGMCG), paramSFBDB_GGMCG);
		
		
	}

	/**
	 * Worked example for a check of 200.00: canChequesPagados goes from 4 to 5 and canChequesMes
	 * from 10 to 11. saldoTotalHoy goes from 1500.00 to 1300.00, and valorChequesMes goes from
	 * 800.00 to 1000.00. pcg is changed in place and stored again, and the flattened keys in datos
	 * are overwritten. A null counter would throw NullPointerException when unboxed by ++.
	 */
	private void actualizarValoresChequeraCheques(DatosOperacion datos) 
			throws TipoDatoException, ParseException {
		logger.info("[05.1  Actualizar valores chequera y cheque]");

		CuentaGerencia pcg = datos.obtenerObjeto("pcg", CuentaGerencia.class);

		Integer canChequesPagados = datos.obtenerInteger("canChequesPagados");
		Integer cantChequesMes = datos.obtenerInteger("canChequesMes");
		BigDecimal saldoTotalHoy = pcg.getSaldoTotalHoy();
		BigDecimal valorChequesMes = pcg.getValorChequesMes();
		
		canChequesPagados++;
		cantChequesMes++;
		
		BigDecimal saldoTotalHoyAdd = saldoTotalHoy.subtract(datos.obtenerBigDecimal("valorCheque"));
		BigDecimal valorChequesMesAdd = (valorChequesMes).add(datos.obtenerBigDecimal("valorCheque"));
		pcg.setCanChequesMes(cantChequesMes);
		pcg.setSaldoTotalHoy(saldoTotalHoyAdd);
		pcg.setValorChequesMes(valorChequesMesAdd);
		
		datos.agregarDato("pcg", pcg);
		datos.agregarDato("canChequesPagados", canChequesPagados);
		datos.agregarDato("canChequesMes", cantChequesMes);
		datos.agregarDato("saldoTotalHoy", saldoTotalHoyAdd);
		datos.agregarDato("valorChequesMes", valorChequesMesAdd);
	}
	
	/**
	 * Builds the AAATR description from the document type's long name. For example, type 1 with
	 * name X, document 123 and person Y gives "COD.ID: 1 X: 123 NOMBRE TERCERO: Y". If no name row
	 * exists, queryForObject throws EmptyResultDataAccessException.
	 */
	private void recuperarNombreTipoDocumento(DatosOperacion datos) throws TipoDatoException {
		logger.info("[06. Recuperar nombre del tipo de documento]");
		
		String nomTipDocumentoPersona = jdbcTemplate.queryForObject(
				query(SELECT_LINC_SFBDB_BSMTG), String.class, datos.obtenerInteger("tipDocumentoPersona"));
		
		String descripcionTran = 
				"COD.ID: " + datos.obtenerInteger("tipDocumentoPersona") + " " + 
						nomTipDocumentoPersona + ": " + datos.obtenerString("numDocumentoPersona") + 
						" NOMBRE TERCERO: " + datos.obtenerString("nombrePersona");
		
		logger.debug("Recuperacion de Nombre de tipo de documento.  Descripcion de la Transaccion a insertar en AAATR -> [{}]", 
				descripcionTran);
		datos.agregarDato("descripcionTran", descripcionTran);
		
	}
	
	/**
	 * Fills the remaining fields that the AAATR registration reads from datos: time and date from
	 * the system values, the check number as the document, and fixed flags and amounts.
	 * TipoDatoException and ParseException raised while preparing them become code 21717, with the
	 * original message appended.
	 */
	private void registroTransaccion(DatosOperacion datos) throws ServicioException {
		logger.info("[07. Registro de transaccion de AAATR]");
		try {
			logger.debug("codConcepto"+datos.obtenerInteger("codConcepto"));
			datos.agregarDato("horaTran", datos.obtenerInteger("horaSistema"));
			datos.agregarDato("numDocumentoTran", datos.obtenerInteger("numCheque"));
			datos.agregarDato("codSectorEconomico", 2);
			datos.agregarDato("fechaTran", datos.obtenerInteger("fechaSistema"));
			datos.agregarDato("numDocumentoReversa", new Integer(0));
			datos.agregarDato("senAJATR", Constantes.NO);
			datos.agregarDato("senAutorizacion", Constantes.NO);
			datos.agregarDato("senReversa", Constantes.NO);
			datos.agregarDato("senWANG", new Integer(0));
			datos.agregarDato("senDiaAnterior", Constantes.NO);
			datos.agregarDato("senImpCaja", Constantes.SI);
			datos.agregarDato("senPosteo", Constantes.NO);
			datos.agregarDato("valorCompra", new BigDecimal(1));
			// The check amount moves to valorMovimiento; it must be read here before the next line
			// clears valorCheque in datos.
			datos.agregarDato("valorMovimiento", datos.obtenerBigDecimal("valorCheque"));
			datos.agregarDato("valorCheque", null);
			datos.agregarDato("valorVenta", new BigDecimal(1));
			datos.agregarDato("numDocumentoTran2", new Integer(0));
			datos.agregarDato("valorChequesPropios", null);
			datos.agregarDato("numCuentaTransf", "0000000000000");
			datos.agregarDato("senACRM", Constantes.SI);
			// Registro transaccion cheque
			FSRegistrarTransaccionAAATR registrarTransaccion = 
					new FSRegistrarTransaccionAAATR(jdbcTemplate, dbLink);
			// Runs last, after every key it needs has been placed in datos by this and the earlier
			// steps.
			registrarTransaccion.registrarTransaccion(datos);
			logger.debug("Transaccion insertada correctamente en AAATR");
		} catch (TipoDatoException | ParseException e) {
			logger.error("Error en preparacion de transaccion para registrar en AAATR : " + e.getMessage(), e);
			throw new ServicioException(21717, "Error inesperado : " + e.getMessage());
		}
	}

}
