/*
 * Pays a checking-account check. It validates the request values read from DatosOperacion, loads
 * the account through FSRecuperarDatosCuentaCorriente, and then checks the checkbook, the check's
 * own state, any certification, withdrawal restrictions, an optional authorization and any
 * funds-reservation block. It then debits the in-memory CuentaCorriente. DatosOperacion is the
 * shared state throughout: the account sits under "pcc", calculoSaldo adds "saldoAnterior", and
 * later keys are written into the same map before it is handed to FSRegistrarTransaccionAAATR and
 * then FSRegistrarTransaccionBSATR. After both registrations, the account master, certified-check,
 * checkbook and check-state rows are written through ejecutarSentencia. A failed rule ends the run
 * with a ServicioException carrying a numeric code.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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

/**
 * Extends FSBase; jdbcTemplate, dbLink, query() and ejecutarSentencia() are not declared here and
 * are inherited from it.
 */
public class FSPagosCheques extends FSBase {

	/**
	 * Put before each parameter name handed to validarParametro, so the name in a validation
	 * failure carries this function's tag.
	 */
	private static final String NOM_COD_FUNC = "FSPC: ";

	private static final String SELECT_LINC_SFBDB_ACACH = "SELECT CVEESTCHE as estadosCheques," +
			"	CNUPRICHE as numPrimerCheque," +
			"	GLB_DTIME as glbDtimeACACH" +
			"	FROM LINC.SFBDB_ACACH@DBLINK@" +
			"	WHERE CCU_PRODU =  ?" +
			"	AND CCU_OFICI =  ?" +
			"	AND CCUNUMCUE =  ?" +
			"	AND CNUPRICHE <= ?" +
			"	AND CNUULTCHE >= ?";

	/**
	 * Reads the checkbook-control value of a product; a value equal to Constantes.NO rejects the
	 * payment, and a missing row is treated as 0.
	 */
	private static final String SELECT_LINC_SFBDB_AAMPR = "SELECT ASECONCHE as controlChequera" +
			"	FROM LINC.SFBDB_AAMPR@DBLINK@" +
			"	WHERE ACO_PRODU = ?";

	/**
	 * Reads the certified amount and certification date of a check, matched by office, product,
	 * account and check number; queried only when the check state is certified.
	 */
	private static final String SELECT_LINC_SFBDB_ACACC = "SELECT CVACERTIF as valorChequeCertificado," +
			"	CFECERTIF as fechaChequeCertificado" +
			"	FROM LINC.SFBDB_ACACC@DBLINK@" +
			"	WHERE CCU_OFICI = ?" +
			"	AND CCU_PRODU = ?" +
			"	AND CCUNUMCUE = ?" +
			"	AND CNUCHECER = ?";

	/**
	 * Looks up an authorization by concept, authorization type and number; the caller binds
	 * Constantes.CONCEPTO_CC and Constantes.CC_AUTOR_SOBREGIRO, and each returned column is
	 * checked before the authorization is accepted.
	 */
	private static final String SELECT_LINC_SFBDB_AAMSA = "SELECT AFE_AUTOR  as fechaAutorizacion," +
			"	ACO_AUTOR as codAutorizador," +
			"	AHO_USO   as horaUso," +
			"	AMO_AUTOR as montoAutorizado," +
			"	GLB_DTIME as glbDtimeAAMSA" +
			"	FROM LINC.SFBDB_AAMSA@DBLINK@" +
			"	WHERE ACO_CONCE = ?" +
			"	AND ACOTIPAUT = ?" +
			"	AND ANU_AUTOR = ?";

	/**
	 * Finds a block on the account whose document number is the check number, with block code and
	 * state bound by the caller; the row's GLB_DTIME then keys both the state update and the
	 * delete from SFBDB_P_ACABL.
	 */
	private static final String SELECT_LINC_SFBDB_ACABL = "SELECT GLB_DTIME as glbDtimeACABL," +
			"	TVA_MOVIM as valorBloqueado," +
			"	ACO_BLOQU as codBloqueo" +
			"	FROM LINC.SFBDB_ACABL@DBLINK@" +
			"	WHERE CCU_OFICI = ?" +
			"	AND CCU_PRODU = ?" +
			"	AND CCUNUMCUE = ?" +
			"	AND ACO_BLOQU = ?" +
			"	AND CCOESTBLO = ?" +
			"   AND TNUDOCTRA = ?";

	/**
	 * Stamps user, date and time on a block row and sets its new state, locating the row by
	 * GLB_DTIME.
	 */
	private static final String UPDATE_LINC_SFBDB_ACABL = "UPDATE LINC.SFBDB_ACABL@DBLINK@" +
			"	SET ACOUSUMOD = ?," +
			"	AFEMODIFI = ?," +
			"	AHO_MODIF = ?," +
			"	CCOESTBLO = ?" +
			"	WHERE GLB_DTIME = ?";

	/**
	 * Removes the SFBDB_P_ACABL row that shares the processed block's GLB_DTIME.
	 */
	private static final String DELETE_LINC_SFBDB_P_ACABL = "DELETE LINC.SFBDB_P_ACABL@DBLINK@" +
			"	WHERE GLB_DTIME = ?";

	/**
	 * Stamps use date, user and time on an authorization. AHO_USO receives horaSistema, which
	 * validation keeps above zero. A later lookup of the same authorization therefore fails the
	 * horaUso check.
	 */
	private static final String UPDATE_LINC_SFBDB_AAMSA = "UPDATE LINC.SFBDB_AAMSA@DBLINK@" +
			"	SET AFE_USO   = ?," +
			"	ACO_USUAR = ?," +
			"	AHO_USO   = ?" +
			"	WHERE GLB_DTIME = ?";

	/**
	 * Gets the long name of a document type from the DOC-IDENTI table; LPAD pads the bound code to
	 * two characters with zeros, so a type of 3 is looked up as 03.
	 */
	private static final String SELECT_LINC_SFBDB_BSMTG = "SELECT ANO_LARGA as nomTipDocumentoPersona" +
			"	FROM LINC.SFBDB_BSMTG@DBLINK@" +
			"	WHERE ACO_TABLA = 'DOC-IDENTI'" +
			"	AND ACO_CODIG = LPAD(?, 2, '0')";

	/**
	 * Calls a database function that returns the next transaction number for the channel code
	 * bound at run time.
	 */
	private static final String SELECT_NUM_TRAN = "SELECT MADMIN.FNC_CORREL_CANAL( ? ) as numTran FROM DUAL";

	/**
	 * Writes back the account master row keyed by GLB_DTIME. The binds come from the in-memory
	 * account after the debit. CCNLINDSI and CCN_TRANS are instead incremented by one inside the
	 * statement.
	 */
	private static final String UPDATE_LINC_SFBDB_ACMCC = "UPDATE LINC.SFBDB_ACMCC@DBLINK@" +
			"	SET CCNLINHOY = ?," +
			"	CCNLINDSI = CCNLINDSI  + 1," +
			"	CSAEFEHOY = ?," +
			"	CSATOTHOY = ?," +
			"	CCHPREMES = ?," +
			"	CCHSOBMES = ?," +
			"	CSA_PROTE = ?," +
			"	CFEULTRET = ?," +
			"	CFEULTTRA = ?," +
			"	CCN_TRANS = CCN_TRANS + 1," +
			"	CSAEFESEM = ?" +
			"	WHERE GLB_DTIME = ?";

	/**
	 * Overwrites CSAMINDIA with the current cash balance; executed only when that balance fell
	 * below the account's saldoMinimoDia.
	 */
	private static final String UPDATE_SALDO_EFECTIVO_LINC_SFBDB_ACMCC = " UPDATE LINC.SFBDB_ACMCC@DBLINK@" +
			"	SET CSAMINDIA = ?" +
			"	WHERE GLB_DTIME = ?";

	/**
	 * Stores the payment date on the certified-check row, identified by the same four keys as the
	 * SFBDB_ACACC select.
	 */
	private static final String UPDATE_LINC_SFBDB_ACACC = "UPDATE LINC.SFBDB_ACACC@DBLINK@" +
			"	SET CFE_PAGO  = ?" +
			"	WHERE CCU_OFICI = ?" +
			"	AND CCU_PRODU = ?" +
			"	AND CCUNUMCUE = ?" +
			"	AND CNUCHECER = ?";

	/**
	 * Sets the last payment date on each SFBDB_ACMCH row of the account whose check range contains
	 * the check; both range binds receive the check number.
	 */
	private static final String UPDATE_LINC_SFBDB_ACMCH = "UPDATE LINC.SFBDB_ACMCH@DBLINK@" +
			"	SET CFEULTPAG  = ?" +
			"	WHERE CCU_OFICI  = ?" +
			"	AND CCU_PRODU  = ?" +
			"	AND CCUNUMCUE  = ?" +
			"	AND CNUPRICHE <= ?" +
			"	AND CNUULTCHE >= ?";

	/**
	 * Replaces the whole per-check state string of one checkbook row, located by the GLB_DTIME
	 * read at the start.
	 */
	private static final String UPDATE_LINC_SFBDB_ACACH = "UPDATE LINC.SFBDB_ACACH@DBLINK@" +
			"	SET CVEESTCHE = ?" +
			"	WHERE GLB_DTIME = ?";

	/**
	 * Finds the administrative office of the account's office, which is placed in datos for the
	 * BSATR registration.
	 */
	private static final String SELECT_LINC_SFBDB_DAMOF = "SELECT DVX_OFIAD as codOficinaAdmin" +
			"	FROM LINC.SFBDB_DAMOF@DBLINK@" +
			"	WHERE DCO_OFICI = ?";

	Logger logger = LoggerFactory.getLogger(FSPagosCheques.class);

	/**
	 * Hands the template and database link to FSBase; the same pair is passed to every helper
	 * function created inside pagosCheques.
	 */
	public FSPagosCheques(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);

	}

	/**
	 * Runs the whole payment in a fixed order and returns nothing; results stay in datos (numTran,
	 * marcaCheque, descripcionTran and the registration keys) and in the database. A broken
	 * business rule throws ServicioException with its code.
	 */
	public void pagosCheques(DatosOperacion datos) throws ServicioException {
		logger.info("Iniciando funcion de soporte pagoCheques ");

		try {

			// Starts at zero and is built in the funds step below; an accepted authorization may
			// later raise it to the check value.
			BigDecimal saldoDisponible = BigDecimal.ZERO;

			// Leer los parametros de la estructura de entrada
			logger.info("Recuperando parametros iniciales");
			// Every input is read up front; only the values passed to validarParametro below are
			// checked before use.
			Integer codTran = datos.obtenerInteger("codTran");
			Integer codCausal = datos.obtenerInteger("codCausal");
			String codPantalla = datos.obtenerString("codPantalla");
			Integer numCheque = datos.obtenerInteger("numCheque");
			BigDecimal valorCheque = datos.obtenerBigDecimal("valorCheque");
			String cuentaCheque = datos.obtenerString("cuentaCheque");
			Integer autMaxDiasCheque = datos.obtenerInteger("autMaxDiasCheque");
			Integer numAutorizacion = datos.obtenerInteger("numAutorizacion");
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
			Integer senSupervisor = datos.obtenerInteger("senSupervisor");

			logger.info("Validacion de parametros iniciales");
			// Validation runs before any database access, so bad input fails without touching
			// tables. Strings are checked for null and then for emptiness, and numbers for being
			// above zero. numAutorizacion may be zero, which later means no authorization is used.
			UtileriaDeParametros.validarParametro(codTran, NOM_COD_FUNC + "codTran",
					UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codCausal, NOM_COD_FUNC + "codCausal",
					UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codPantalla, NOM_COD_FUNC + "codPantalla",
					UtileriaDeParametros.TipoValidacion.OBJETO_NULO);
			UtileriaDeParametros.validarParametro(codPantalla, NOM_COD_FUNC + "codPantalla",
					UtileriaDeParametros.TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(numCheque, NOM_COD_FUNC + "numCheque",
					UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(valorCheque, NOM_COD_FUNC + "valorCheque",
					UtileriaDeParametros.TipoValidacion.BIGDECIMAL_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(cuentaCheque, NOM_COD_FUNC + "cuentaCheque",
					UtileriaDeParametros.TipoValidacion.OBJETO_NULO);
			UtileriaDeParametros.validarParametro(cuentaCheque, NOM_COD_FUNC + "cuentaCheque",
					UtileriaDeParametros.TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(numAutorizacion, NOM_COD_FUNC + "numAutorizacion",
					UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(codCajero, NOM_COD_FUNC + "codCajero",
					UtileriaDeParametros.TipoValidacion.OBJETO_NULO);
			UtileriaDeParametros.validarParametro(codCajero, NOM_COD_FUNC + "codCajero",
					UtileriaDeParametros.TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(numCaja, NOM_COD_FUNC + "numCaja",
					UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codTerminal, NOM_COD_FUNC + "codTerminal",
					UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codOficinaTran, NOM_COD_FUNC + "codOficinaTran",
					UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(nomOficina, NOM_COD_FUNC + "nomOficina",
					UtileriaDeParametros.TipoValidacion.OBJETO_NULO);
			UtileriaDeParametros.validarParametro(nomOficina, NOM_COD_FUNC + "nomOficina",
					UtileriaDeParametros.TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(fechaSistema, NOM_COD_FUNC + "fechaSistema",
					UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(fechaRelativa, NOM_COD_FUNC + "fechaRelativa",
					UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(fechaReal, NOM_COD_FUNC + "fechaReal",
					UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(horaSistema, NOM_COD_FUNC + "horaSistema",
					UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);

			logger.debug("Creando objeto auxiliar 'CuentaCorriente' con cuenta -> {} ",cuentaCheque);
			// 3) Recuperar detalles de la cuenta corriente con la función de soporte
			// "RecuperarDatosCuentaCorriente"
			FSRecuperarDatosCuentaCorriente fs = new FSRecuperarDatosCuentaCorriente(jdbcTemplate, dbLink);

			// Loads the account by the check's account string; the returned CuentaCorriente is the
			// in-memory copy that later steps change and finally write back.
			CuentaCorriente pcc =fs.recuperarDatosCuentaCorriente(cuentaCheque);

			// Stored under pcc because calculoSaldo reads the account back from datos.
			// calculoSaldo must run right after, before the debit further down, since it records
			// saldoAnterior from the balances as loaded.
			datos.agregarDato("pcc", pcc);

			// para calcular Saldo
			calculoSaldo(datos);

			// 4) Obteniendo la chequera del cliente
			logger.debug("Iniciando control de Chequera");
			// Null marks that no control row was read, and the catch turns that into 0, so a
			// product without an SFBDB_AAMPR row continues. A row equal to Constantes.NO stops the
			// payment with 21188, which the catch does not intercept.
			Integer controlChequera = null;
			try {
				controlChequera =
						jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_AAMPR),
						Integer.class, pcc.getCodProducto());

				if (UtileriaDeDatos.isEquals(controlChequera, Constantes.NO)) {
					throw new ServicioException(21188, "Producto no maneja chequera");
				}
			} catch (EmptyResultDataAccessException e) {
				if(controlChequera==null){
					controlChequera=0;
				}
			}

			// 5) Recuperar datos de ACACH
			logger.debug("Recuperando datos del cheque");
			// A missing range row means the check number belongs to no checkbook of this account,
			// reported as 20170.
			Map<String, Object> datosChequeMap = null;
			try {
				datosChequeMap = jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_ACACH),
						pcc.getCodProducto(), pcc.getCodOficina(), pcc.getNumCuenta(),
						numCheque, numCheque);

			} catch (EmptyResultDataAccessException e) {
				throw new ServicioException(20170, "Cheque no existe");
			}

			// Wraps the row map so columns are read by their SQL aliases as typed values.
			AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(datosChequeMap);

			String estadosCheques = adaptador.getString("estadosCheques");
			Integer numPrimerCheque = adaptador.getInteger("numPrimerCheque");
			long glbDtimeACACH = adaptador.getLong("glbDtimeACACH");

			logger.debug("Obteniendo estado individual de cheque");
			// Offset of the check within its book; the range condition of the query keeps it at
			// zero or more. Example: first check 1001 and check 1005 give index 4, so the fifth
			// character of estadosCheques is this check's state.
			Integer index = numCheque - numPrimerCheque;
			Integer estadoCheque =
					Integer.parseInt(estadosCheques.substring(index, index + 1));

			logger.debug("Validación del estado del cheque si es hábil o certificado");
			// The branches are tried in order and the first match throws. A hábil or devuelto
			// check needs an active account. A certified check is refused on an inactive account
			// and requires the certified-check causal. A hábil check may not use that causal. Any
			// state other than these three is refused.
			if (((UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_HABIL))
					|| (UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_DEVUELTO)))
					&& (!UtileriaDeDatos.isEquals(pcc.getCodEstado(), Constantes.CC_ESTADO_ACTIVO))) {
				throw new ServicioException(20059, "Cuenta inactiva");
			} else if ((UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_CERTIFICADO))
					&& (UtileriaDeDatos.isEquals(pcc.getCodEstado(), Constantes.CC_ESTADO_INACTIVO))) {
				throw new ServicioException(20059, "Cuenta en estado invalido para esta operacion.");
			} else if ((UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_CERTIFICADO))
					&& (!UtileriaDeDatos.isEquals(codCausal, Constantes.CH_CAUSAL_CHEQUE_CERTIFICADO))) {
				logger.error("Estado de cheque incorrecto para operacion");
				throw new ServicioException(20176, "Estado de cheque incorrecto para operacion",
						new String[] { "CHEQUE" });
			} else if ((UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_HABIL))
					&& (UtileriaDeDatos.isEquals(codCausal, Constantes.CH_CAUSAL_CHEQUE_CERTIFICADO))) {
				logger.error("Estado de cheque incorrecto para operacion");
				throw new ServicioException(20176, "Estado de cheque incorrecto para operacion",
						new String[] { "CHEQUE" });
			} else if ((!UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_HABIL))
					&& (!UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_CERTIFICADO))
					&& (!UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_DEVUELTO))) {
				logger.error("Estado de cheque incorrecto para operacion");
				throw new ServicioException(20176, "Estado de cheque incorrecto para operacion",
						new String[] { "CHEQUE" });
			}

			logger.debug("Recuperando los valores de cheque certificado");
			// Zero defaults stand for a non-certified check; a fechaChequeCertificado of 0 also
			// makes the day check below compare the system date with itself.
			BigDecimal valorChequeCertificado = BigDecimal.ZERO;
			Integer fechaChequeCertificado = 0;

			// 10) Recuperar los valores de cheque certificado
			if (UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_CERTIFICADO)) {
				// A certified check must have its SFBDB_ACACC row (missing gives 20175), and the
				// requested amount must match the certified amount as judged by
				// UtileriaDeDatos.isEquals.
				Map<String, Object> valChequesMap = null;
				try {

					valChequesMap = jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_ACACC),
							pcc.getCodOficina(), pcc.getCodProducto(), pcc.getNumCuenta(),
							numCheque);

				} catch (EmptyResultDataAccessException e) {

					logger.error("Cheque certificado no bloqueado");
					throw new ServicioException(20175, "Cheque certificado no bloqueado");
				}

				adaptador = UtileriaDeDatos.adaptarMapa(valChequesMap);
				valorChequeCertificado = adaptador.getBigDecimal("valorChequeCertificado");
				fechaChequeCertificado = adaptador.getInteger("fechaChequeCertificado");

				if (!UtileriaDeDatos.isEquals(valorCheque, valorChequeCertificado)) {
					throw new ServicioException(20531, "Valor del cheque difiere del certificado");
				}
			}

			// The withdrawal restriction applies only when neither the check state nor the causal
			// is the certified one, so certified payments go ahead on a restricted account.
			logger.debug("Validando restricciones de la cuenta");
			// 11) Validar restricciones de la cuenta

			if (!UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_CERTIFICADO)
					&& !UtileriaDeDatos.isEquals(codCausal, Constantes.CH_CAUSAL_CHEQUE_CERTIFICADO)
					&& !UtileriaDeDatos.isEquals(pcc.getCodRestriccionRetiro(),
							Constantes.CC_SIN_RESTRICCIONES_RETIRO)) {
				logger.error("Cuenta Corriente restringida para retiros");
				throw new ServicioException(20051, "Cuenta Corriente restringida para retiros");
			}

			// Available funds are today's cash plus next-day cash, minus protected balance, plus
			// overdraft allowance. Example: 1000 + 200 - 100 + 500 gives 1600. This differs from
			// calculoSaldo, which leaves out next-day cash.
			logger.debug("Caĺculo fondo disponible de cuenta");
			// 12) Cálculo fondo disponible de cuenta

			saldoDisponible = saldoDisponible.add(pcc.getSaldoEfectivoHoy());
			saldoDisponible = saldoDisponible.add(pcc.getSaldoEfectivoDiaSig());
			saldoDisponible = saldoDisponible.subtract(pcc.getSaldoProtegido());
			saldoDisponible = saldoDisponible.add(pcc.getValorCupoSobregiro());

			// An authorization number above zero must name an authorization of the bound type
			// dated today, given by someone other than the cashier, unused (horaUso 0) and for
			// exactly the check amount. These tests run in that order, and the first failure
			// throws.
			logger.debug("Validando número de la autorización");
			Map<String, Object> datosAutorizacionMap = null;
			// Declared outside the if so the later AAMSA updates can use it; it stays null when no
			// authorization is given.
			Long glbDtimeAAMSA = null;
			// 13) Validar número de la autorización
			if (UtileriaDeDatos.isGreaterThanZero(numAutorizacion)) {
				try {

					datosAutorizacionMap = jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_AAMSA),
							Constantes.CONCEPTO_CC, Constantes.CC_AUTOR_SOBREGIRO,
							numAutorizacion);

				} catch (EmptyResultDataAccessException e) {
					logger.error("Numero de autorizacion no existe");
					throw new ServicioException(20539, "Numero de autorizacion no existe");
				}

				adaptador = UtileriaDeDatos.adaptarMapa(datosAutorizacionMap);
				Integer fechaAutorizacion = adaptador.getInteger("fechaAutorizacion");
				String codAutorizador = adaptador.getString("codAutorizador");
				Integer horaUso = adaptador.getInteger("horaUso");
				BigDecimal montoAutorizado = adaptador.getBigDecimal("montoAutorizado");
				glbDtimeAAMSA = adaptador.getLong("glbDtimeAAMSA");

				if (!UtileriaDeDatos.isEquals(fechaSistema, fechaAutorizacion)) {
					logger.error("Numero de autorizacion no es de hoy");
					throw new ServicioException(20550, "Numero de autorizacion no es de hoy");
				} else if (UtileriaDeDatos.isEquals(codCajero, codAutorizador)) {
					logger.error("Autorizacion debe ser dada por otro usuario");
					throw new ServicioException(20553, "Autorizacion debe ser dada por otro usuario");
				} else if (!UtileriaDeDatos.isEquals(horaUso, Integer.valueOf(0))) {
					logger.error("Autorizacion ya fue utilizada");
					throw new ServicioException(20554, "Autorizacion ya fue utilizada");
				} else if (!UtileriaDeDatos.isEquals(valorCheque, montoAutorizado)) {
					logger.error("Monto de la transaccion difiere del autorizado");
					throw new ServicioException(20545, "Monto de la transaccion difiere del autorizado");
				} else if (UtileriaDeDatos.isGreater(valorCheque, saldoDisponible)) {
					saldoDisponible = valorCheque;
				}
			}

			logger.debug("Recuperando datos de bloqueo y actualizando estado de bloqueos si existen");
			// 16) Determinar si bloqueo existe para este Cheque
			Map<String, Object> datosBloqueosMap = null;
			// A check matching a funds-reservation block in blocked state is settled against that
			// block; with no such row the catch below applies the plain funds rule instead.
			try {

				datosBloqueosMap = jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_ACABL),
						pcc.getCodOficina(), pcc.getCodProducto(), pcc.getNumCuenta(),
						Constantes.BL_RESERVA_FONDOS, Constantes.BL_ESTADO_BLOQUEADO, numCheque);

				adaptador = UtileriaDeDatos.adaptarMapa(datosBloqueosMap);

				// Stays zero when the check equals the blocked amount, so the protected balance
				// then just loses the blocked value.
				BigDecimal difAutorizacion = BigDecimal.ZERO;
				BigDecimal sumSaldo = BigDecimal.ZERO;
				BigDecimal valorBloqueado = adaptador.getBigDecimal("valorBloqueado");
				long glbDtimeACABL = adaptador.getLong("glbDtimeACABL");

				// Funds checked against the block are available funds plus the reserved amount.
				// Example: available 300, blocked 500, check 700 gives 800, which is enough.
				sumSaldo = sumSaldo.add(saldoDisponible);
				sumSaldo = sumSaldo.add(valorBloqueado);

				if (!UtileriaDeDatos.isNull(glbDtimeACABL)) {
					// When the amounts differ, available funds plus the block must cover the
					// check, and the excess over the block is added back to the protected balance.
					// Example: protected 500, blocked 500 and check 700 give a difference of 200
					// and a new protected balance of 500 - 500 + 200 = 200.
					if (!UtileriaDeDatos.isEquals(valorCheque, valorBloqueado)) {
						if (sumSaldo.compareTo(valorCheque) == -1) {
							throw new ServicioException(20273, "Fondos insuficientes");
						}

						difAutorizacion = difAutorizacion.add(valorCheque);
						difAutorizacion = difAutorizacion.subtract(valorBloqueado);
					}

					// Releases the block from the protected balance. Example with equal amounts:
					// protected 800 and blocked 300 leave 500.
					BigDecimal saldoProtegido = pcc.getSaldoProtegido();
					saldoProtegido = saldoProtegido.subtract(valorBloqueado);
					saldoProtegido = saldoProtegido.add(difAutorizacion);
					pcc.setSaldoProtegido(saldoProtegido);

					// Moves the block to the unblocked state, stamping the fixed user code AC400
					// with the system date and time.
					Object paramsSFBDB_ACABL[] = { "AC400", fechaSistema, horaSistema,
							Constantes.BL_ESTADO_DESBLOQUEADO, glbDtimeACABL };

					logger.debug("Ejecutando sentencia UPDATE LINC SFBDB ACABL, parametros: {}",
							Arrays.toString(paramsSFBDB_ACABL));

					ejecutarSentencia(query(UPDATE_LINC_SFBDB_ACABL), paramsSFBDB_ACABL,
							"UPDATE_LINC_SFBDB_ACABL");

				}

				// The pending-block row is deleted by the same GLB_DTIME, after the state update
				// above.
				Object glbDtimeA[] = { glbDtimeACABL };

				logger.debug("Ejecutando sentencia DELETE_LINC_SFBDB_P_ACBL");

				ejecutarSentencia(query(DELETE_LINC_SFBDB_P_ACABL), glbDtimeA,
						"DELETE_LINC_SFBDB_P_ACABL");
			} catch (EmptyResultDataAccessException ignored) {
				// Without a block, only a non-certified check paid without an authorization is
				// tested for funds; certified checks and authorized payments skip this test.
				// Example: available 600 and check 650 throw 20273.
				if (!UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_CERTIFICADO)
						&& UtileriaDeDatos.isEquals(numAutorizacion, Integer.valueOf(0))) {
					if (saldoDisponible.compareTo(valorCheque) == -1) {
						logger.error("Fondos insuficientes");
						throw new ServicioException(20273, "Fondos insuficientes");
					}
				}
			}

			// Marks the authorization as used once every funds test has passed, so a rejected
			// payment leaves it usable.
			logger.debug("Actualización de estado de Autorización");
			// 19)Actualización de estado de Autorización

			if (UtileriaDeDatos.isGreaterThanZero(numAutorizacion)) {

				// The same statement with identical binds runs again further down whenever
				// glbDtimeAAMSA is set.
				Object paramsSFBDB_AAMSA[] = { fechaSistema, codCajero, horaSistema, glbDtimeAAMSA };

				logger.debug("Ejecutando sentencia UPDATE LINC SFBDB AAMSA, parametros: {}",
						Arrays.toString(paramsSFBDB_AAMSA));

				ejecutarSentencia(query(UPDATE_LINC_SFBDB_AAMSA), paramsSFBDB_AAMSA,
						"UPDATE_LINC_SFBDB_AAMSA");

			}

			logger.debug("Validación de máximo número de días válido para cobro de cheque certificado");
			Integer diasChequeCertificado = null;

			try {

				// Both dates are six-digit values converted by fecha6ToDate; a conversion failure
				// is reported here as 21716 instead of reaching the outer catch.
				Date dateFechaSistema = UtileriaDeDatos.fecha6ToDate(fechaSistema);
				Date dateFechaChequeCertificado = dateFechaSistema;

				if (!UtileriaDeDatos.isEquals(fechaChequeCertificado, Integer.valueOf(0))) {
					dateFechaChequeCertificado = UtileriaDeDatos.fecha6ToDate(fechaChequeCertificado);
				}

				logger.debug("Obteniendo valor de dias cheques certificado");

				diasChequeCertificado = UtileriaDeDatos.diferenciaDiasFechas(dateFechaChequeCertificado,
						dateFechaSistema);

				// Past CH_MAX_DIAS_CHEQUE days, payment is refused only when autMaxDiasCheque
				// equals Constantes.NO; any other value lets the older check through.
				if ((diasChequeCertificado > Constantes.CH_MAX_DIAS_CHEQUE)
						&& (UtileriaDeDatos.isEquals(autMaxDiasCheque, Constantes.NO))) {
					logger.error("Maximo numero de dias excedido para cobro de cheque");
					throw new ServicioException(21170, "Maximo numero de dias excedido para cobro de cheque");
				}
			} catch (TipoDatoException | ParseException e) {
				logger.error("No fue posible recuperar fecha formato 6... fechaSistema: {}, "
						+ "fechaChequeCertificado: {}", fechaSistema, fechaChequeCertificado);
				throw new ServicioException(21716, "No fue posible recuperar fecha formato 6...");
			}

			// Every payment, certified or not, sets the last-withdrawal date, adds the check to
			// the weekly cash total and counts one more check presented this month.
			logger.debug("Actualización de variables de la CuentaCorriente y estado de cheque");
			// 21) Actualizar variables de la CuentaCorriente
			pcc.setFechaUltimoRetiro(fechaSistema);
			BigDecimal efectivoSemana = pcc.getEfectivoSemana();
			efectivoSemana = efectivoSemana.add(valorCheque);
			Integer marcaCheque = null;
			pcc.setEfectivoSemana(efectivoSemana);
			pcc.setChequesPresentadosMes(pcc.getChequesPresentadosMes() + 1);

			// 23) Actualizar variables en CuentaCorriente
			if (!UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_CERTIFICADO)) {
				// Only non-certified checks debit today's cash and total balances and get the paid
				// mark; certified checks leave both balances unchanged.
				BigDecimal saldoEfectivoHoy = pcc.getSaldoEfectivoHoy();
				saldoEfectivoHoy = saldoEfectivoHoy.subtract(valorCheque);

				BigDecimal saldoTotalHoy = pcc.getSaldoTotalHoy();
				saldoTotalHoy = saldoTotalHoy.subtract(valorCheque);

				pcc.setSaldoEfectivoHoy(saldoEfectivoHoy);
				pcc.setSaldoTotalHoy(saldoTotalHoy);

				marcaCheque = Constantes.CH_ESTADO_PAGADO;
				datos.agregarDato("marcaCheque", marcaCheque);

				// A negative total balance after the debit counts the check in the monthly
				// overdraft count.
				if (!UtileriaDeDatos.isGreaterOrEquals(saldoTotalHoy, BigDecimal.ZERO)) {
					pcc.setChequesSobregiroMes(pcc.getChequesSobregiroMes() + 1);

				}

			}
			// 24) Determinar cheque certificado o no certificado
			if (UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_CERTIFICADO)) {
				// Certified checks get their own paid mark; exactly one of the two branches runs,
				// so marcaCheque is always set before it is spliced into the state string.
				marcaCheque = Constantes.CH_ESTADO_CERTIFICADO_PAGADO;
				datos.agregarDato("marcaCheque", marcaCheque);
			}

			// Set only when an authorization was read, so this repeats the earlier AAMSA update
			// with the same binds.
			if (!UtileriaDeDatos.isNull(glbDtimeAAMSA)) {

				Object paramsSFBDB_AAMSA[] = { fechaSistema, codCajero, horaSistema, glbDtimeAAMSA };

				logger.debug("Ejecutando sentencia UPDATE LINC SFBDB AAMSA, parametros: {}",
						Arrays.toString(paramsSFBDB_AAMSA));

				ejecutarSentencia(query(UPDATE_LINC_SFBDB_AAMSA), paramsSFBDB_AAMSA,
						"UPDATE_LINC_SFBDB_AAMSA");

			}

			logger.debug("Recuperar nombre de tipo documento presentado "
					+ "por la persona que realiza la transacción");

			// The three AAATR values start null and are filled after the description, depending on
			// whether the check is certified.
			String descripcionTran = "";
			Integer codProductoAAATR = null;
			Integer numCuentaAAATR = null;
			Integer digVerAAATR = null;

			try {

				// The description joins type code, type name, document number and person name.
				// Example: type 1 gives COD.ID: 1, then the type name, a colon and the document
				// number, then NOMBRE TERCERO and the name.
				String tipoDocumento = Integer.toString(tipDocumentoPersona);

				String nomTipDocumentoPersona = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_BSMTG),
						String.class, tipDocumentoPersona);

				// A single-space name together with document type 0 also blanks the type name, so
				// the description carries no type label.
				if (nombrePersona.equals(" ") && tipoDocumento.equals("0")) {
					nomTipDocumentoPersona = " ";
				}

				descripcionTran = "COD.ID: " + tipoDocumento + " " + nomTipDocumentoPersona + ": " + numDocumentoPersona
						+ " NOMBRE TERCERO: " + nombrePersona;

				datos.agregarDato("descripcionTran", descripcionTran);

			} catch (EmptyResultDataAccessException e) {
				// A document type with no DOC-IDENTI row stops the payment with 21716.
				logger.error("No fue posible recuperar nomTipoDocumentoPersona...");
				throw new ServicioException(21716, "No fue posible recuperar nomTipoDocumentoPersona");

			}

			// Certified checks are registered in AAATR with product, account and check digit of
			// zero; other checks carry the account's own values.
			if (UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_CERTIFICADO)) {
				codProductoAAATR = 0;
				numCuentaAAATR = 0;
				digVerAAATR = 0;

			} else {
				codProductoAAATR = pcc.getCodProducto();
				numCuentaAAATR = pcc.getNumCuenta();
				digVerAAATR = pcc.getDigitoVerificador();

			}

			logger.debug(" Registrando en tanque de transacciones AAATR");
			// 28) Registrar en tanque de transacciones AAATR

			try {
				logger.debug("Ejecutando sentencia SELECT NUM TRAN");

				// Stored under numTran for the AAATR registration and for the caller; a function
				// call that yields no row is reported as 21716.
				Integer numTran = jdbcTemplate.queryForObject(query(SELECT_NUM_TRAN),
						Integer.class, "VEN");

				datos.agregarDato("numTran", numTran);

			} catch (EmptyResultDataAccessException e) {

				throw new ServicioException(21716, "No se pudieron obtener resultados");
			}
			
			// These keys form the record handed to FSRegistrarTransaccionAAATR through datos.
			// codProducto, numCuenta, valorCheque and others are overwritten for BSATR below, so
			// this block must stay ahead of that call.
			datos.agregarDato("codCausal", codCausal);
			datos.agregarDato("codConcepto", Constantes.CONCEPTO_CC);
			datos.agregarDato("codOficina", pcc.getCodOficina());
			datos.agregarDato("codProducto", codProductoAAATR);
			datos.agregarDato("numCuenta", numCuentaAAATR);
			datos.agregarDato("digitoVerificador", digVerAAATR);
			datos.agregarDato("codOficinaTran", codOficinaTran);
			datos.agregarDato("codTerminalTran", codTerminal);
			datos.agregarDato("fechaRelativa", fechaRelativa);
			datos.agregarDato("horaTran", horaSistema);
			datos.agregarDato("numDocumentoTran", numCheque);
			datos.agregarDato("codCompania", codCompania);
			datos.agregarDato("codMoneda", pcc.getCodMoneda());
			datos.agregarDato("numCaja", numCaja);
			datos.agregarDato("montoIVA", null);
			datos.agregarDato("codTran", codTran);
			datos.agregarDato("codCajero", codCajero);
			datos.agregarDato("codDebCre", Constantes.DEBITO);
			datos.agregarDato("numSecuenciaCupon", null);
			datos.agregarDato("valorImpuestoVenta", null);
			datos.agregarDato("codSectorEconomico", pcc.getCodSectorEconomicoCliente());
			datos.agregarDato("numDiasAtras", null);
			datos.agregarDato("fechaSistema", fechaSistema);
			datos.agregarDato("fechaTran", fechaSistema);
			datos.agregarDato("numDocumentoReversa", 0);
			datos.agregarDato("senAJATR", Constantes.NO);
			datos.agregarDato("senAutorizacion", Constantes.NO);
			datos.agregarDato("senReversa", Constantes.NO);
			datos.agregarDato("senSupervisor", senSupervisor);
			datos.agregarDato("senWANG", 0);
			datos.agregarDato("senDiaAnterior", Constantes.NO);
			datos.agregarDato("senImpCaja", Constantes.SI);
			datos.agregarDato("senPosteo", Constantes.NO);
			datos.agregarDato("valorAnterior", null);
			datos.agregarDato("valorCompra", new BigDecimal(1));
			datos.agregarDato("valorMovimiento", valorCheque);
			datos.agregarDato("valorCheque", valorCheque);
			datos.agregarDato("valorVenta", new BigDecimal(1));
			datos.agregarDato("numDocumentoTran2", new Integer(0));
			datos.agregarDato("valorChequesAjenos", null);
			datos.agregarDato("valorChequesExt", null);
			datos.agregarDato("valorChequesPropios", valorCheque);
			datos.agregarDato("codBancoTransf", null);
			datos.agregarDato("numCuentaTransf", "0000000000000");
			datos.agregarDato("codPaisTransf", null);
			datos.agregarDato("senACRM", Constantes.NO);
			datos.agregarDato("codCliente", pcc.getCodCliente());
			datos.agregarDato("valorImpuesto", null);
			datos.agregarDato("tipDocumentoCliente", tipDocumentoPersona);
			datos.agregarDato("numDocumentoCliente", numDocumentoPersona);
			datos.agregarDato("numDocumentoImp", null);
			datos.agregarDato("codSubCausal", null);
			// Re-stores the value calculoSaldo computed, so the balance from before this payment
			// is the one registered.
			datos.agregarDato("saldoAnterior", datos.obtenerBigDecimal("saldoAnterior"));

			FSRegistrarTransaccionAAATR registrarTransaccion = new FSRegistrarTransaccionAAATR(jdbcTemplate, dbLink);
			registrarTransaccion.registrarTransaccion(datos);

			// The DAMOF lookup has no catch; an office without a row raises
			// EmptyResultDataAccessException from queryForObject, which leaves the method as it
			// is.
			logger.debug("Iniciando Ingresando registro en la tabla de acumulados "
					+ "SFBDB_BSATR y SFBDB_BSATA.");
			// SFBDB_BSATR y SFBDB_BSATA
			Integer codOficinaAdmin =
					jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_DAMOF),
							Integer.class, pcc.getCodOficina());

			logger.debug(" Registrando BSATR");
			// 30) Registrar BSATR
			datos.agregarDato("codGrupo", 0);
			datos.agregarDato("valorEfectivo", valorCheque);
			datos.agregarDato("valorCheque", null);
			datos.agregarDato("codOficinaAdmin", codOficinaAdmin);
			datos.agregarDato("valorImpuesto", null);
			datos.agregarDato("codMotivoExcepcion", null);
			datos.agregarDato("valorSujetoImp", null);
			datos.agregarDato("codOficina", pcc.getCodOficina());
			datos.agregarDato("codProducto", pcc.getCodProducto());
			datos.agregarDato("digitoVerificador", pcc.getDigitoVerificador());
			datos.agregarDato("numCuenta", pcc.getNumCuenta());
			datos.agregarDato("codTran", codTran);
			datos.agregarDato("codDebCre", Constantes.DEBITO);
			datos.agregarDato("valorCheque", null);
			datos.agregarDato("valorChequesAjenos", null);
			datos.agregarDato("valorChequesExt", null);
			datos.agregarDato("valorChequesPropios", null);
			datos.agregarDato("valorImpuesto", null);
			datos.agregarDato("codMotivoExcepcion", null);
			datos.agregarDato("numDocumentoImp", null);
			datos.agregarDato("saldoAnterior", null);
			datos.agregarDato("valorSujetoImp", null);
			datos.agregarDato("codSubCausal", null);

			FSRegistrarTransaccionBSATR registrarBSATR = new FSRegistrarTransaccionBSATR(jdbcTemplate, dbLink);

			registrarBSATR.registrarTransaccionBSATR(datos);

			// Restores the check amount cleared for BSATR, so datos holds it again after the
			// method returns.
			datos.agregarDato("valorCheque", valorCheque);

			// Binds follow the SET order of UPDATE_LINC_SFBDB_ACMCC; fechaSistema fills both the
			// last-withdrawal and last-transaction dates, and the row is found by the account's
			// GLB_DTIME.
			logger.debug("Actualizando el maestro de Cuenta Corriente, "
					+ "con los datos actualizados de la cuenta corriente");

			// 31) Actualizar tabla acumulada SFBDB_ACMCC
			Object paramsSFBDB_ACMCC[] = { pcc.getLineasImpresionHoy(), pcc.getSaldoEfectivoHoy(),
					pcc.getSaldoTotalHoy(), pcc.getChequesPresentadosMes(),
					pcc.getChequesSobregiroMes(), pcc.getSaldoProtegido(), fechaSistema,
					fechaSistema, pcc.getEfectivoSemana(), pcc.getGlbDtime() };

			logger.debug("Ejecutando sentencia UPDATE LINC SFBDB ACMCC, parametros: {}",
					Arrays.toString(paramsSFBDB_ACMCC));

			ejecutarSentencia(query(UPDATE_LINC_SFBDB_ACMCC), paramsSFBDB_ACMCC,
					"UPDATE_LINC_SFBDB_ACMCC");

			// Example: saldoEfectivoHoy 150 against saldoMinimoDia 200 rewrites the stored minimum
			// to 150; an equal or higher balance leaves it as is.
			if (pcc.getSaldoEfectivoHoy().compareTo(pcc.getSaldoMinimoDia()) == -1) {

				Object SaldoEfectivo_SFBDB_ACMCC[] = { pcc.getSaldoEfectivoHoy(), pcc.getGlbDtime() };

				logger.debug("Ejecutando sentencia UPDATE SALDO EFECTIVO LINC SFBDB ACMCC");

				ejecutarSentencia(query(UPDATE_SALDO_EFECTIVO_LINC_SFBDB_ACMCC), SaldoEfectivo_SFBDB_ACMCC,
						"UPDATE_SALDO_EFECTIVO_LINC_SFBDB_ACMCC");
			}

			logger.debug("Actualización de cheque");

			// Only certified checks record the payment date on their SFBDB_ACACC row.
			if (UtileriaDeDatos.isEquals(estadoCheque, Constantes.CH_ESTADO_CERTIFICADO)) {


				Object paramsSFBDB_ACACC[] = { fechaSistema, pcc.getCodOficina(),
						pcc.getCodProducto(), pcc.getNumCuenta(), numCheque };

				logger.debug("Ejecutando sentencia UPDATE LINC SFBDB ACACC, parametros: {}",
						Arrays.toString(paramsSFBDB_ACACC));

				ejecutarSentencia(query(UPDATE_LINC_SFBDB_ACACC), paramsSFBDB_ACACC, "UPDATE_LINC_SFBDB_ACACC");

			}

			// Splices marcaCheque into the state string at the check's offset. Example: states
			// 0000, index 2 and a mark digit d give 00d0.
			String cveEstCheqModif = estadosCheques.substring(0, index)
					+ marcaCheque + estadosCheques.substring(index + 1);

			// Checkbook payment dates are set only for the paid mark, so certified checks skip
			// SFBDB_ACMCH.
			if (UtileriaDeDatos.isEquals(marcaCheque, Constantes.CH_ESTADO_PAGADO)) {

				Object paramsSFBDB_ACMCH[] = { fechaSistema, pcc.getCodOficina(),
						pcc.getCodProducto(), pcc.getNumCuenta(), numCheque, numCheque };

				logger.debug("Ejecutando sentencia UPDATE LINC SFBDB ACMCH, parametros: {}",
						Arrays.toString(paramsSFBDB_ACMCH));

				ejecutarSentencia(query(UPDATE_LINC_SFBDB_ACMCH), paramsSFBDB_ACMCH, "UPDATE_LINC_SFBDB_ACMCH");
			}

			Object paramsSFBDB_ACACH[] = { cveEstCheqModif, glbDtimeACACH };

			logger.debug("Ejecutando sentencia UPDATE LINC SFBDB ACACH, parametros: {}",
					Arrays.toString(paramsSFBDB_ACACH));

			// Last write of the run: stores the state string carrying the new mark, so the check
			// no longer shows the state it was paid under.
			ejecutarSentencia(query(UPDATE_LINC_SFBDB_ACACH), paramsSFBDB_ACACH, "UPDATE_LINC_SFBDB_ACACH");

		} catch (TipoDatoException | ParseException e) {
			// Handles read and parse failures not caught by the inner catches, including those
			// from calculoSaldo, and replaces them with 21716; a ServicioException from the steps
			// above passes through unchanged.
			logger.error("Error inesperado: Parámetros incompletos para registro de transacción "
					+ e.getMessage(), e);
			throw new ServicioException(21716,
					"Revisar PagosCheques en SVC-COMUNES: Parámetros incompletos"
							+ " para registro de transacción");
		}

	}

	/**
	 * Stores saldoAnterior in datos as cash today minus protected balance plus overdraft
	 * allowance, using the account already placed under pcc. Example: 1000 - 100 + 500 gives 1400.
	 * It must run after pcc is stored and before the debit changes the balances.
	 */
	private void calculoSaldo(DatosOperacion datos) throws ServicioException,
			TipoDatoException, ParseException {

		CuentaCorriente pcc = datos.obtenerObjeto("pcc", CuentaCorriente.class);
		Integer fechaRelativa = datos.obtenerInteger("fechaRelativa");

		BigDecimal valFondo = BigDecimal.ZERO;

		valFondo = valFondo.add(pcc.getSaldoEfectivoHoy());
		valFondo = valFondo.subtract(pcc.getSaldoProtegido());
		valFondo = valFondo.add(pcc.getValorCupoSobregiro());

		datos.agregarDato("saldoAnterior", valFondo);
	}

}
