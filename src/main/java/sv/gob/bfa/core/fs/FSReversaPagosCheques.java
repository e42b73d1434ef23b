package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.CuentaCorriente;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;
import sv.gob.bfa.core.util.UtileriaDeParametros.TipoValidacion;

/***
 * Funcion Soporte correspondiente a la Reversa de Pagos de Cheques que forma
 * parte de las operaciones de Cuentas Corrientes.
 * */
public class FSReversaPagosCheques extends FSBase {
	/**
	 * Prefixed to parameter names so validation messages show which support function rejected
	 * them.
	 */
	private static final String COD_FS= "FSRPC: ";
	/** Sentencia Consulta Linc. Cheque */
	private static final String SELECT_LINC_SFBDB_ACACH = "SELECT CVEESTCHE as estadosCheques,"
			+ "	CNUPRICHE as numPrimerCheque, " + "	GLB_DTIME as glbDtimeACACH" + "	FROM LINC.SFBDB_ACACH@DBLINK@"
			+ "	WHERE CCU_PRODU =  ?" + "	AND CCU_OFICI =  ?" + "	AND CCUNUMCUE =  ?"
			+ "	AND CNUPRICHE <= ?" + "	AND CNUULTCHE >= ?";

	/** Sentencia Consulta Linc. Transaccion */
	private static final String SELECT_LINC_SFBDB_AAATR = "SELECT  GLB_DTIME as glbDtimeAAATR   FROM LINC.SFBDB_AAATR@DBLINK@  WHERE TFETRAREL = ?    AND DCO_OFICI = ?    AND DCO_TERMI = ?    AND TNU_TRANS = ?    AND ACU_PRODU = ?    AND ACU_OFICI = ?    AND ACUNUMCUE = ?    AND ACUDIGVER = ?    AND TNUDOCTRA = ?    AND DCO_TRANS = ?    AND TVA_MOVIM = ?    AND TSE_REVER != ? ";
	
	/**Consulta Linc. Certificado  */
	private static final String SELECT_LINC_SFBDB_ACACC="SELECT CVACERTIF as valCertificado "
			+ "     FROM LINC.SFBDB_ACACC@DBLINK@ "
			+ "    WHERE CCU_OFICI= ? "
			+ "      AND CCU_PRODU= ? "
			+ "      AND CCUNUMCUE= ? "
			+ "      AND CNUCHECER= ?";
	
	/** Consulta Linc. Bloqueo */
	private static final String SELECT_LINC_SFBDB_ACABL="SELECT GLB_DTIME as glbDtimeACABL,"
			+ "	TVA_MOVIM as valorBloqueado"
			+ "	FROM LINC.SFBDB_ACABL@DBLINK@"
			+ "	WHERE CCU_OFICI = ?"
			+ "	AND CCU_PRODU = ?"
			+ "	AND CCUNUMCUE = ?"
			+ "	AND CCOESTBLO = ?"
			+ "	AND ACO_BLOQU = ?"
			+ "	AND TNUDOCTRA = ?"
			+ "	AND ROWNUM    = ?"
			+ "	ORDER BY CCU_OFICI ASC, CCU_PRODU ASC, CCUNUMCUE ASC";
	
	/** Sentencia Actualizar Linc. Bloqueo */
	private static final String UPDATE_LINC_SFBDB_ACABL="UPDATE LINC.SFBDB_ACABL@DBLINK@"
			+ "	SET ACOUSUMOD = ?,"
			+ "	AHO_MODIF = ?,"
			+ "	CCOESTBLO = ?"
			+ "	WHERE GLB_DTIME = ?";
	
	/** Sentencia actualizar Linc. Transaccion */
	public static final String UPDATE_LINC_SFBDB_AAATR = "UPDATE LINC.SFBDB_AAATR@DBLINK@"
			+ "	SET TSE_REVER = ?"
			+ "	WHERE GLB_DTIME = ?";

	/** Sentencia Actualizacion Linc. Cuenta */
	public static final String UPDATE_LINC_SFBDB_ACMCC = "UPDATE LINC.SFBDB_ACMCC@DBLINK@"
			+ "	SET CCNLINHOY = ?," + "	CCNLINDSI = CCNLINDSI - 1," + "	CSAEFEHOY = ?," + "	CSATOTHOY = ?,"
			+ "	CCHPREMES = ?," + "	CCHSOBMES = ?," + "	CSA_PROTE = ?," + "	CCOESTCUE = ?,"
			+ "	CFEULTRET = ?," + "	CFEULTTRA = ?," + "	CCN_TRANS = ?," + "	CSAEFESEM = ?"
			+ "	WHERE GLB_DTIME = ?";

	/** Sentencia actualizacion de Linc. Cheque certificado */
	private static final String UPDATE_LINC_SFBDB_ACACC = "UPDATE LINC.SFBDB_ACACC@DBLINK@"
			+ "	SET CFE_PAGO  = ?" + "	WHERE CCU_OFICI = ?" + "	AND CCU_PRODU = ?" + "	AND CCUNUMCUE = ?"
			+ "	AND CNUCHECER = ?";

	private static final String UPDATE_LINC_SFBDB_ACACH = "UPDATE LINC.SFBDB_ACACH@DBLINK@"
			+ "	SET CVEESTCHE = ?" + "	WHERE GLB_DTIME = ?";
	
	/** Consulta de la oficina administradora */
	private static final String SELECT_LINC_SFBDB_DAMOF = "SELECT DVX_OFIAD as codOficinaAdmin"
			+ "	FROM LINC.SFBDB_DAMOF@DBLINK@" + "	WHERE DCO_OFICI = ?";

	private static final String INSERT_LINC_SFBDB_P_ACABL = "INSERT INTO LINC.SFBDB_P_ACABL@DBLINK@(   GLB_DTIME,   CCU_PRODU,   CCU_OFICI,   CCUNUMCUE,   TNUDOCTRA)VALUES ("
			+ "	?," + "	?," + "	?," + "	?," + "	?)";

	public FSReversaPagosCheques(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}

	/**
	 * Reversa el pago de un cheque. El parametro datos
	 * contiene los siguientes parametros: <br>
	 * <ul>
	 * <li>codTran Integer: Codigo de la Transaccion</li>
	 * <li>codCausal Integer: Codigo de la causal</li>
	 * <li>numTran Integer: Numero de la transaccion a reversar</li>
	 * <li>numCheque Integer: Numero de Cheque</li>
	 * <li>valorCheque BigDecimal: Valor del Cheque</li>
	 * <li>cuentaCheque String: Cuenta del Cheque</li>
	 * <li>codCajero String: Identificador del Cajero</li>
	 * <li>numCaja Integer: Identificador de la Caja</li>
	 * <li>codTerminal Integer: Identificador de la Terminal</li>
	 * <li>codOficinaTran Integer: Oficina a la que pertenece el usuario que ejecuta la
	 * transaccion</li>
	 * <li>fechaSistema Integer: Fecha Actual del Sistema</li>
	 * <li>fechaRelativa Integer: Fecha Relativa</li>
	 * <li>fechaReal Integer: Fecha Real</li>
	 * <li>horaSistema Integer: Hora Sistema</li>
	 * </ul>
	 * 
	 * 
	 * @param datos
	 * @throws ServicioException
	 */
	@SuppressWarnings("unused")
	public void reversaPagosCheques(DatosOperacion datos) throws ServicioException {

		// Writes happen in this order: ACABL/P_ACABL, AAATR, transaction profiles, BSATA, ACMCC,
		// ACACC and ACACH. All reads and validations that can reject the reversal come before the
		// first write.
		logger.debug("Iniciando ejecucion de funcion soporte Reversa Pagos Cheques...");
		try {

			/** Inicio de obtencion de parametros de entrada */

			Integer codTran = datos.obtenerInteger("codTran");
			Integer codCausal = datos.obtenerInteger("codCausal");
			Integer numTran = datos.obtenerInteger("numTran");
			Integer numCheque = datos.obtenerInteger("numCheque");
			BigDecimal valorCheque = datos.obtenerBigDecimal("valorCheque");
			String cuentaCheque = datos.obtenerString("cuentaCheque");
			String codCajero = datos.obtenerString("codCajero");
			Integer numCaja = datos.obtenerInteger("numCaja");
			Integer codTerminal = datos.obtenerInteger("codTerminal");
			Integer codOficinaTran = datos.obtenerInteger("codOficinaTran");
			Integer fechaSistema = datos.obtenerInteger("fechaSistema");
			Integer fechaRelativa = datos.obtenerInteger("fechaRelativa");
			Integer fechaReal = datos.obtenerInteger("fechaReal");
			Integer horaSistema = datos.obtenerInteger("horaSistema");

			/** Fin de obtencion de parametros de entrada */

			logger.debug("Iniciando validacion de parametros de entrada funcion soporte reversa pagos cheques...");

			/** Validacion de parametros */
			UtileriaDeParametros.validarParametro(codTran, COD_FS + "codTran",TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codCausal, COD_FS + "codCausal", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(numCheque, COD_FS + "numCheque",TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(valorCheque, COD_FS + "valorCheque",TipoValidacion.BIGDECIMAL_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(cuentaCheque, COD_FS + "cuentaCheque",TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(codCajero, COD_FS + "codCajero",TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(numCaja, COD_FS + "numCaja",TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codTerminal, COD_FS + "codTerminal",TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codOficinaTran, COD_FS + "codOficinaTran",TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(fechaSistema, COD_FS + "fechaSistema",TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(fechaRelativa, COD_FS + "fechaRelativa",TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(fechaReal, COD_FS + "fechaReal",TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(horaSistema, COD_FS + "horaSistema",TipoValidacion.ENTERO_MAYOR_CERO);

			/**
			 * Crear un objeto de tipo CuentaCorriente y guardar en un contexto de datos con
			 * la key pcc
			 */

			logger.debug("Creando objeto cuenta corriente...");
			/** Recuperacion de datos de cuenta */
			FSRecuperarDatosCuentaCorriente fs = new FSRecuperarDatosCuentaCorriente(jdbcTemplate, dbLink);

			// The account read here is the one whose balances and counters are changed and written
			// back to ACMCC at the end.
			CuentaCorriente pcc = fs.recuperarDatosCuentaCorriente(cuentaCheque);

			datos.agregarDato("pcc", pcc);

			/** Validacion estado cuenta */
			if (!UtileriaDeDatos.isEquals(pcc.getCodEstado(), Constantes.CC_ESTADO_ACTIVO)) {
				logger.error("Cuenta en estado no valido para esta operacion");
				throw new ServicioException(20009, "Cuenta en estado invalido para esta operacion");
			}

			Map<String, Object> datosChequeMap = null;

			try {
				logger.debug(
						"Ejecutando sentencia SELECT LINC SFBDB ACACH, parametros: codProducto: {}, codOficina: {}, numCuenta: {}, numCheque: {}",
						pcc.getCodProducto(), pcc.getCodOficina(), pcc.getNumCuenta(), numCheque);

				// queryForMap needs exactly one row. No row becomes error 20170; several rows
				// throw IncorrectResultSizeDataAccessException, which propagates.
				datosChequeMap = jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_ACACH), pcc.getCodProducto(),
						pcc.getCodOficina(), pcc.getNumCuenta(), numCheque, numCheque);

			} catch (EmptyResultDataAccessException erdae) {

				logger.error("Cheque no existe.");
				throw new ServicioException(20170, "Cheque no existe.");
			}
			

			/**
			 * Control del saldo
			 */
			calculoSaldo(datos);

			AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(datosChequeMap);

			String estadosCheques = adaptador.getString("estadosCheques");
			Integer numPrimerCheque = adaptador.getInteger("numPrimerCheque");
			// Kept in datos so the final ACACH update can target the same cheque-book row read
			// here.
			datos.agregarDato("glbDtimeACACH", adaptador.getLong("glbDtimeACACH"));

			// Each cheque in the booklet has one character in the CVEESTCHE string, counted from
			// CNUPRICHE. For example, first cheque 1001 and cheque 1004 give index 3, the fourth
			// character. The query's range condition keeps index at zero or more. A string shorter
			// than index + 1 throws StringIndexOutOfBoundsException, and a non-digit character
			// throws NumberFormatException; neither is caught here.
			Integer index = numCheque - numPrimerCheque;
			Integer estadoCheque = Integer.parseInt(estadosCheques.substring(index, index + 1));

			/*
			 * El cheque debe estar marcado como: 1. Pagado 2. Certificado Pagado
			 */
			if (!(UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_CERTIFICADO_PAGADO)
					|| UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_PAGADO))) {

				logger.error("Estado de cheque incorrecto para operacion...");
				throw new ServicioException(20176, "Estado de cheque incorrecto para operacion", new String[] { "CHEQUE" });
			}

			/**
			 * Buscando transaccion a reversar
			 */

			logger.debug("Recuperacion de la transaccion a reversar...");
			// These stay at zero unless the causal is a cheque payment and the cheque is plainly
			// paid. A certified-paid cheque, or any other causal, is therefore searched in AAATR
			// with account, product and check digit 0.
			Integer numeroCuenta = 0;
			Integer digCuenta = 0;
			Integer codProdCta = 0;
			Long glbDtimeAAATR = null;
			if (UtileriaDeDatos.isEquals(codCausal, Constantes.CH_CAUSAL_CHEQUE_CERTIFICADO)
					&& UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_CERTIFICADO_PAGADO)) {

				numeroCuenta = 0;
				digCuenta = 0;
				codProdCta = 0;
			}

			if (UtileriaDeDatos.isEquals(codCausal, Constantes.CH_CAUSAL_PAGO_CHEQUE)
					&& UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_PAGADO)) {

				numeroCuenta = pcc.getNumCuenta();
				digCuenta = pcc.getDigitoVerificador();
				codProdCta = pcc.getCodProducto();
			}

			try {
				logger.debug(
						"Recuperando valor glbDtimeAAATR -> Ejecutando sentencia SELECT LINC SFBDB AAATR...");

				// The last parameter makes the query skip rows with TSE_REVER already equal to
				// Constantes.SI. A transaction reversed before, by the AAATR update further down,
				// raises 20212 instead of being reversed twice.
				Object[] paramsAAATR = new Object[] { fechaRelativa, codOficinaTran, codTerminal, numTran, codProdCta,
						pcc.getCodOficina(), numeroCuenta, digCuenta, numCheque, codTran, valorCheque, Constantes.SI };

				logger.debug("Ejecutando sentencia SELECT SFBDB AAATR, parametros: " + Arrays.toString(paramsAAATR));

				// Spring's queryForObject needs exactly one row. More than one matching
				// transaction throws IncorrectResultSizeDataAccessException, which is not caught
				// here.
				glbDtimeAAATR = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_AAATR), Long.class,
						paramsAAATR);

			} catch (EmptyResultDataAccessException e) {
				throw new ServicioException(20212, "Transacci\u00f3n no aparece en base de datos");
			}


			/**
			 * Validacion de datos de cheque certificado
			 */
			logger.debug("Validacion de cheque certificado...");
			String valCertificado = null;
			if (UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_CERTIFICADO_PAGADO)) {
				try {
					valCertificado = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_ACACC), String.class,
							new Object[] { pcc.getCodOficina(), pcc.getCodProducto(), pcc.getNumCuenta(), numCheque });

					// A certificate row with a different value stops the reversal with 20531. A
					// missing row counts as "not blocked" and gives 20175.
					if (!UtileriaDeDatos.isEquals(valorCheque, UtileriaDeDatos.formatBigDecimal(valCertificado))) {
						throw new ServicioException(20531, "Valor del cheque difiere del certificado");
					}
				} catch (EmptyResultDataAccessException e) {
					logger.error("Cheque certificado no bloqueado...");
					throw new ServicioException(20175, "Cheque certificado no bloqueado");
				}

			}

			/**
			 * Si el cheque estaba bloqueado, se desbloquean los fondos y el saldo protegido
			 * regresa a su estado anterior
			 */
			Map<String, Object> datosBloqueoMap = null;
			try {
				logger.debug("Ejecutando sentencia SELECT LINC SFBDB ACABL...");

				// ROWNUM = 1 limits the match to a single row, so queryForMap never sees more than
				// one. Rows are looked up in state BL_ESTADO_DESBLOQUEADO and are then set to
				// BL_ESTADO_BLOQUEADO by GLB_DTIME.
				datosBloqueoMap = jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_ACABL),
						pcc.getCodOficina(), pcc.getCodProducto(), pcc.getNumCuenta(),
						Constantes.BL_ESTADO_DESBLOQUEADO, Constantes.BL_RESERVA_FONDOS,
						numCheque, 1);

				AdaptadorDeMapa adaptadorDatosBl = UtileriaDeDatos.adaptarMapa(datosBloqueoMap);

				Long glbDtimeACABL = adaptadorDatosBl.getLong("glbDtimeACABL");
				BigDecimal valorBloqueado = adaptadorDatosBl.getBigDecimal("valorBloqueado");

				BigDecimal difAutorizacion = BigDecimal.ZERO;
				BigDecimal saldoProtegido = BigDecimal.ZERO;
				// If the ACABL row exists, the protected balance becomes old + valorBloqueado -
				// (valorCheque - valorBloqueado). For example, old 300, cheque 100 and blocked 80
				// give a difference of 20 and a new balance of 300 + 80 - 20 = 360. When the
				// blocked amount equals the cheque, the difference is 0.
				if (!UtileriaDeDatos.isNull(glbDtimeACABL)) {
					difAutorizacion = difAutorizacion.add(valorCheque);
					difAutorizacion = difAutorizacion.subtract(valorBloqueado);
					saldoProtegido = saldoProtegido.add(pcc.getSaldoProtegido());
					saldoProtegido = saldoProtegido.add(valorBloqueado);
					saldoProtegido = saldoProtegido.subtract(difAutorizacion);
					pcc.setSaldoProtegido(saldoProtegido);

					/** Actualizar tabla ACABL */
					Object[] paramsSFBDB_ACABL = new Object[] { "reverAC400", 0, Constantes.BL_ESTADO_BLOQUEADO,
							glbDtimeACABL };
					logger.debug("Ejecutando sentencia UPDATE LINC SFBDB ACABL, parametros: {}",
							Arrays.toString(paramsSFBDB_ACABL));
					// The update is keyed by the GLB_DTIME of the block row just read. The insert
					// that follows copies that same GLB_DTIME into P_ACABL.
					ejecutarSentencia(query(UPDATE_LINC_SFBDB_ACABL), paramsSFBDB_ACABL,
							"UPDATE_SFBDB_ACABL");

					final Object[] PARAM_INSERT_P_ACABL = new Object[] { glbDtimeACABL, pcc.getCodProducto(),
							pcc.getCodOficina(), pcc.getNumCuenta(), numCheque };


					logger.debug("Ejecutando sentencia INSERT_LINC_SFBDB_P_ACABL, parametros: {}",
							Arrays.toString(PARAM_INSERT_P_ACABL));
					ejecutarSentencia(query(INSERT_LINC_SFBDB_P_ACABL), PARAM_INSERT_P_ACABL,
							"INSERT_LINC_SFBDB_P_ACABL");

				}
			} catch (EmptyResultDataAccessException erdae) {

				/** Se asume que el cheque fue pagado con fondos disponibles en la cuenta, no hubo bloqueo
				 *  de fondos previo al cobro del cheque */
				logger.debug("Se asume que el cheque fue pagado con fondos disponibles en la cuenta, "
						+ "no hubo bloqueo de fondos previo al cobro del cheque");
			}
			

			
			/** Proceso de reversion */
			logger.debug("Proceso de reversion...");
			// The monthly presented-cheque count goes down by one, and the cheque value is taken off
			// the weekly cash total.
			pcc.setChequesPresentadosMes(pcc.getChequesPresentadosMes() - 1);
			BigDecimal efectivoSemana = pcc.getEfectivoSemana();
			efectivoSemana = efectivoSemana.subtract(valorCheque);
			pcc.setEfectivoSemana(efectivoSemana);

			/** Verificacion del estado del cheque */
			logger.debug("Verificacion del estado del cheque...");
			// Only a plainly paid cheque puts its value back into today's effective and total
			// balances. A certified-paid cheque changes only the weekly cash and, through any
			// block, the protected balance.
			if (UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_PAGADO)) {
				BigDecimal saldoEfectivoHoy = pcc.getSaldoEfectivoHoy();
				saldoEfectivoHoy = saldoEfectivoHoy.add(valorCheque);
				BigDecimal saldoTotalHoy = pcc.getSaldoTotalHoy();
				saldoTotalHoy = saldoTotalHoy.add(valorCheque);
				pcc.setSaldoEfectivoHoy(saldoEfectivoHoy);
				pcc.setSaldoTotalHoy(saldoTotalHoy);
			}

			/**
			 * Actualiza la transaccion como ya reversada (TSE_REVER = Constantes.SI)
			 */

			Object[] paramsSFBDB_AAATR = new Object[] { Constantes.SI, glbDtimeAAATR };
			logger.debug("Ejecutando sentencia UPDATE LINC SFBDB AAATR, parametros: {}",
					Arrays.toString(paramsSFBDB_AAATR));

			// Once TSE_REVER is Constantes.SI, the AAATR lookup above no longer finds this
			// transaction.
			ejecutarSentencia(query(UPDATE_LINC_SFBDB_AAATR), paramsSFBDB_AAATR,
					"UPDATE_SFBDB_AAATR");

			/** Ejecutar funcion soporte Actualizar Perfiles transaccion AAATR */

			datos.agregarDato("glbDtime", glbDtimeAAATR);
			datos.agregarDato("codOficinaTran", codOficinaTran);
			datos.agregarDato("codTerminalTran", codTerminal);
			datos.agregarDato("fechaRelativa", fechaRelativa);
			datos.agregarDato("numTran", numTran);
		
			// The keys stored just above (glbDtime, codOficinaTran, codTerminalTran,
			// fechaRelativa, numTran) are inputs of this support function. They must be in datos
			// before the call.
			logger.debug("Ejecutando funcion de soporte ACTUALIZAR PERFILES TRANSACCION AAATR...");
			FSActualizarPerfilesTransaccionAAATR actualizarPerfil = new FSActualizarPerfilesTransaccionAAATR(jdbcTemplate,
					dbLink);
			actualizarPerfil.actualizarPerfilesTransaccionAAATR(datos);
	

			logger.debug("Iniciando Ingresando registro en la tabla SFBDB_BSATA.");

			/** Recuperando codigo de la oficina que administra la cuenta de ahorro */
			logger.debug("Recuperando el código de la oficina que administra la Cuenta de Ahorro");

			// This lookup is outside any EmptyResultDataAccessException handler. An office missing
			// from DAMOF stops the reversal after the AAATR, profile and BSATA steps have already
			// run.
			Integer codOficinaAdmin = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_DAMOF),
					Integer.class, new Object[] { pcc.getCodOficina() });

			datos.agregarDato("codGrupo", new Integer(0));
			datos.agregarDato("codCliente", pcc.getCodCliente());
			datos.agregarDato("codOficinaAdmin", codOficinaAdmin);
			datos.agregarDato("codCausal", codCausal);
			datos.agregarDato("codConcepto", Constantes.CONCEPTO_CC);
			datos.agregarDato("codOficina", pcc.getCodOficina());
			datos.agregarDato("codProducto", pcc.getCodProducto());
			datos.agregarDato("digitoVerificador", pcc.getDigitoVerificador());
			datos.agregarDato("numCuenta", pcc.getNumCuenta());
			datos.agregarDato("codTran", codTran);
			datos.agregarDato("codDebCre", Constantes.DEBITO);
			datos.agregarDato("fechaTran", fechaSistema);
			datos.agregarDato("horaTran", horaSistema);
			datos.agregarDato("numDocumentoTran", numCheque);
			datos.agregarDato("valorEfectivo", valorCheque);
			datos.agregarDato("valorMovimiento", valorCheque);
			// This replaces the input valorCheque in datos with null. Steps that run after this
			// and read that key get null; the local variable keeps the value.
			datos.agregarDato("valorCheque", null);
			datos.agregarDato("valorChequesAjenos", null);
			datos.agregarDato("valorChequesExt", null);
			datos.agregarDato("valorChequesPropios", null);
			datos.agregarDato("valorImpuesto", null);
			datos.agregarDato("codMotivoExcepcion", null);
			datos.agregarDato("numDocumentoImp", null);
			datos.agregarDato("saldoAnterior", datos.obtenerBigDecimal("saldoAnterior"));
			datos.agregarDato("valorSujetoImp", null);
			datos.agregarDato("codSubCausal", null);
			datos.agregarDato("numReversa", numTran);

			FSActualizarTransaccionBSATA registrarBSATA = new FSActualizarTransaccionBSATA(jdbcTemplate, dbLink);
			registrarBSATA.actualizarTransaccionBSATA(datos);
			logger.debug("Finalizando registro en la tabla SFBDB_BSATA");


			/** Actualizar tabla ACMCC */
			Object[] paramsSFBDB_ACMCC = new Object[] { pcc.getLineasImpresionHoy(),
					pcc.getSaldoEfectivoHoy(), pcc.getSaldoTotalHoy(), pcc.getChequesPresentadosMes(),
					pcc.getChequesSobregiroMes(), pcc.getSaldoProtegido(), pcc.getCodEstado(), fechaSistema,
					fechaSistema, pcc.getTransaccionesMes() - 1, pcc.getEfectivoSemana(), pcc.getGlbDtime() };
			logger.debug("Ejecutando sentencia UPDATE LINC SFBDB ACMCC, parametros: {}",
					Arrays.toString(paramsSFBDB_ACMCC));

			// Writes every pcc change made above in one update keyed by pcc's GLB_DTIME. The
			// monthly-transaction count is sent one lower, and the SQL itself lowers CCNLINDSI by
			// one.
			ejecutarSentencia(query(UPDATE_LINC_SFBDB_ACMCC), paramsSFBDB_ACMCC,
					"UPDATE_LINC_SFBDB_ACMCC");

			/**
			 * Determinar la marca del cheque reversado: si el cheque estaba
			 * certificado pagado, vuelve a "Certificado"; si fue pagado, vuelve a "Habil".
			 */

			Integer marcaCheque = null;

			/** Determino la marca del cheque */
			if (UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_CERTIFICADO_PAGADO)) {
				marcaCheque = Constantes.CH_ESTADO_CERTIFICADO;
			}

			if (UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_PAGADO)) {
				marcaCheque = Constantes.CH_ESTADO_HABIL;
			}

			/** Hago el cambio en el maestro de cheques certificados */
			if (UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_CERTIFICADO_PAGADO)) {

				// Applies only to certified-paid cheques. Their payment date in ACACC is set to 0.
				Object[] paramsSFBDB_ACACC = new Object[] { 0, pcc.getCodOficina(), pcc.getCodProducto(),
						pcc.getNumCuenta(), numCheque };

				logger.debug("Ejecutando sentencia UPDATE LINC SFBDB ACACC, parametros: {}",
						Arrays.toString(paramsSFBDB_ACACC));
				ejecutarSentencia(query(UPDATE_LINC_SFBDB_ACACC), paramsSFBDB_ACACC,
						"UPDATE_LINC_SFBDB_ACACC");
			}

			/** Ejecucion de Sentencia UPDATE Linc.SFBDB.ACACH */

			String cveEstCheqModif = estadosCheques.substring(0, index) + marcaCheque
					+ estadosCheques.substring(index + 1);

			// The rebuilt string differs from the stored one only at position index. For example,
			// index 3 in a six-character string keeps characters 0–2 and 4–5 and puts marcaCheque
			// in between. marcaCheque is never null here, because the check after reading
			// estadoCheque lets only the paid or certified-paid states through.
			Object[] paramsSFBDB_ACACH = new Object[] { cveEstCheqModif, datos.obtenerLong("glbDtimeACACH") };

			logger.debug("Ejecutando sentencia UPDATE LINC SFBDB ACACH, parametros: {}",
					Arrays.toString(paramsSFBDB_ACACH));

			ejecutarSentencia(query(UPDATE_LINC_SFBDB_ACACH), paramsSFBDB_ACACH,
					"UPDATE_LINC_SFBDB_ACACH");

		} catch (TipoDatoException | ParseException e) {

			logger.error("Error inesperado: Parámetros incompletos para registro de transacción " + e.getMessage(), e);

			// Only data-type and parse errors are turned into 21736. ServicioException and Spring
			// data-access exceptions propagate unchanged.
			throw new ServicioException(21736,
					"Error inesperado: Parámetros incompletos para registro de transacción");

		}

	}

	/**
	 * Control del saldo
	 * 
	 * @param datos Datos de la operacion
	 * @throws ServicioException
	 * @throws TipoDatoException
	 * @throws ParseException
	 */
	private void calculoSaldo(DatosOperacion datos) throws ServicioException, TipoDatoException, ParseException {
		// Funds available before this reversal: saldoEfectivoHoy - saldoProtegido +
		// valorCupoSobregiro + valorCheque. For example, 500 - 100 + 200 + 50 = 650. It reads
		// "pcc" from datos, so it must run after that key is stored and before pcc balances are
		// changed.
		CuentaCorriente pcc = datos.obtenerObjeto("pcc", CuentaCorriente.class);
		Integer fechaRelativa = datos.obtenerInteger("fechaRelativa");
		BigDecimal valFondo = BigDecimal.ZERO;
		BigDecimal valorCheque = datos.obtenerBigDecimal("valorCheque");
		valFondo = valFondo.add(pcc.getSaldoEfectivoHoy());
		valFondo = valFondo.subtract(pcc.getSaldoProtegido());
		valFondo = valFondo.add(pcc.getValorCupoSobregiro());
		valFondo = valFondo.add(valorCheque);
		datos.agregarDato("saldoAnterior", valFondo);

	}

}
