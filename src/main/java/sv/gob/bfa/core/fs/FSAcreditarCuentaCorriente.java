/*
 * Credits an amount to a checking account and records the movement. acreditarCuentaCorriente reads
 * and validates the request values from DatosOperacion, loads the account row from SFBDB_ACMCC and
 * checks its verifier digit, resolves the transaction code from DXMTR and checks a
 * transaction-causal pair in AAMTM, then raises the account balances. It then takes a channel
 * transaction number, loads datos with the fields FSRegistrarTransaccionAAATR reads, lets that
 * class write the AAATR record, and finally inserts a credit-note row in SFBDB_ACANB. Because
 * datos is shared with the AAATR step, the numDocumentoTran key is swapped before that step and
 * restored at the end.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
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
import sv.gob.bfa.core.util.UtileriaDeParametros.TipoValidacion;

/**
 * Relies on FSBase for jdbcTemplate, dbLink, logger, query() and ejecutarSentencia.
 */
public class FSAcreditarCuentaCorriente extends FSBase {

    /**
     * Prefix put on log lines and on the parameter names passed to validation, so messages point
     * back to this support function.
     */
    private static final String COD_FS = "FSACC: ";

    /**
     * Both arguments go to FSBase; the registration step later builds its own
     * FSRegistrarTransaccionAAATR from the same jdbcTemplate and dbLink.
     */
    public FSAcreditarCuentaCorriente(JdbcTemplate jdbcTemplate, String dbLink) {
        super(jdbcTemplate, dbLink);
    }

    /**
     * Reads the verifier digit, account state, today's total and cash balances and the line
     * counter for one account, keyed by office, product and account number in that order; the
     * aliases are the keys read back through AdaptadorDeMapa.
     */
    private static final String SELECT_SFBDB_ACMCC = "SELECT CCUDIGVER AS digVerificadorAux,"
            + "	CCOESTCUE AS codEstado,"
            + "	CSATOTHOY AS saldoTotalHoy,"
            + "	CSAEFEHOY AS saldoEfectivoHoy,"
            + "	CCNLINHOY AS lineasHoyAux"
            + "	FROM LINC.SFBDB_ACMCC@DBLINK@"
            + "	WHERE CCU_OFICI = ?"
            + "	AND CCU_PRODU = ?"
            + "	AND CCUNUMCUE = ?";

    private static final String SELECT_SFBDB_AAMTC = "SELECT 1 FROM LINC.SFBDB_AAMTC@DBLINK@"
            + "	WHERE ACOTIPCOR = ?"
            + "	AND ACO_OFICI = ?"
            + "	AND ACO_PRODU = ?";

    /**
     * regexp_replace drops every non-digit character from DCO_ISPEC, so a row with DCO_ISPEC
     * "AC202" comes back as 202, which queryForObject then reads as an Integer.
     */
    private static final String SELECT_SFBDB_DXMTR = "SELECT regexp_replace( DCO_ISPEC, '[^[:digit:]]', null ) AS transaccion"
            + "	FROM LINC.SFBDB_DXMTR@DBLINK@"
            + "	WHERE DCO_ISPEC = ?";

    /**
     * Returns 1 when the transaction-causal pair exists; the value itself is discarded, and only
     * an empty result matters, as the failure signal.
     */
    private static final String SELECT_SFBDB_AAMTM = "SELECT 1 FROM LINC.SFBDB_AAMTM@DBLINK@"
            + "	WHERE  DCO_ISPEC = ?"
            + "	AND  ACO_CAUSA = ?";

    /**
     * Twenty-five columns and twenty-five placeholders; paramsACANB must list its values in
     * exactly this column order.
     */
    private static final String INSERT_SFBDB_ACANB = "INSERT INTO LINC.SFBDB_ACANB@DBLINK@("
            + "	GLB_DTIME, ACO_CAUSA, "
            + "	ASE_IMPRE, DCO_ISPEC, "
            + "	DCO_TRANS, DCODEBCRE,"
            + "	CCU_PRODU, CCU_OFICI, "
            + "	CCUNUMCUE, CCUDIGVER, "
            + "	TFE_TRANS, TNUDOCTRA,"
            + "	TSEDIAANT, TVA_MOVIM, "
            + "  ACNIMPRES, ACOUSUINC, "
            + "  ACOUSUMOD, AFEINCLUS, "
            + "  AFEMODIFI, CFE_EMISI, "
            + "  CFENOTIFI, CNOBENEFI, "
            + "  CNODESCRI, CSECOBCOM, "
            + "  CVAMONIVA)"
            + "	VALUES ("
            + "	?, ?, "
            + "	?, ?, "
            + "	?, ?, "
            + "	?, ?, "
            + "	?, ?, "
            + "	?, ?, "
            + "	?, ?, "
            + "	?, ?, "
            + "	?, ?, "
            + "	?, ?, "
            + "	?, ?, "
            + "	?, ?, "
            + "	?) ";

    /**
     * Placeholder order is total balance, cash balance, last transaction date, line counter, then
     * the office, product and account key.
     */
    private static final String UPDATE_SFBDB_ACMCC = "UPDATE LINC.SFBDB_ACMCC@DBLINK@"
            + "	SET CSATOTHOY = ?,"
            + "	CSAEFEHOY = ?,"
            + "	CFEULTTRA = ?,"
            + "	CCNLINHOY = ?"
            + "	WHERE CCU_OFICI = ?"
            + "	AND CCU_PRODU = ?"
            + "	AND CCUNUMCUE = ?";

    /**
     * Returns the next correlative for the given channel; called with Constantes.VENTANILLA.
     */
    private static final String SELECT_NUM_TRAN = "SELECT MADMIN.FNC_CORREL_CANAL(?) as numTran FROM DUAL";

    /**
     * Its Long result becomes the GLB_DTIME value of the ACANB row.
     */
    private static final String SELECT_GENERATE_GLBDTIME = "SELECT MADMIN.GENERATE_GLBDTIME_DIF as glbDtime FROM DUAL";
  
    /**
     * Failures surface as ServicioException: 21702 for unreadable input, 20061 when the account is
     * missing, 20363 on a verifier digit mismatch, 20019 when a DXMTR or AAMTM row is missing, and
     * 21701 when no transaction number comes back.
     */
    public void acreditarCuentaCorriente(DatosOperacion datos) throws ServicioException {
        logger.info(COD_FS + "Iniciando funcion de soporte acreditar cuenta corriente...");
        Integer codProducto = null;
        Integer codOficina = null;
        Integer numCuenta = null;
        Integer digitoVerificador = null;
        BigDecimal valorMovimiento = null;
        Integer fechaSistema = null;
        Integer horaSistema = null;
        Integer codOficinaTran = null;
        Integer codCausal = null;
        String codPantalla = null;
        Integer codTerminal = null;
        Integer fechaRelativa = null;
        String codCompania = null;
        Integer numCaja = null;
        String codCajero = null;
        Integer senSupervisor = null;
        Integer codTran = null;
        Cliente cliente = null;
        Integer numDocumentoTran = null;
        Integer codMoneda = null;
        Integer numTran = null;
        Integer numDocumentoANB = null;
        // Holds the caller's own numDocumentoTran so it can be written back at the end, after
        // datos has carried numDocumentoANB under that key for the AAATR record.
        Integer peticionNumDocumentoTran = 0;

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
            cliente = datos.obtenerObjeto("cliente", Cliente.class);
            numDocumentoTran = datos.obtenerInteger("numDocumentoTran");
            codMoneda = datos.obtenerInteger("codMoneda");

            numDocumentoANB = datos.obtenerInteger("numDocumentoANB");
            // Same key as numDocumentoTran, read a second time into the value restored at the end.
            peticionNumDocumentoTran = datos.obtenerInteger("numDocumentoTran");
        } catch (TipoDatoException | ParseException e) {
            logger.error(COD_FS + "Error recuperando parametros de entrada..." + e.getMessage(), e);
            throw new ServicioException(21702, "FSACC: Error inesperado recuperando parametros de entrada...");
        }

        logger.debug(COD_FS + "validacion de parametros...");
        // codCausal is the only integer allowed to be zero (ENTERO_MAYOR_IGUAL_CERO);
        // digitoVerificador is not validated here but compared against the stored digit after the
        // account is read.
        UtileriaDeParametros.validarParametro(codProducto, COD_FS + "codProducto", TipoValidacion.ENTERO_MAYOR_CERO);
        UtileriaDeParametros.validarParametro(codOficina, COD_FS + "codOficina", TipoValidacion.ENTERO_MAYOR_CERO);
        UtileriaDeParametros.validarParametro(numCuenta, COD_FS + "numCuenta", TipoValidacion.ENTERO_MAYOR_CERO);
        UtileriaDeParametros.validarParametro(valorMovimiento, COD_FS + "valorMovimiento",
                TipoValidacion.BIGDECIMAL_MAYOR_CERO);
        UtileriaDeParametros.validarParametro(fechaSistema, COD_FS + "fechaSistema", TipoValidacion.ENTERO_MAYOR_CERO);
        UtileriaDeParametros.validarParametro(horaSistema, COD_FS + "horaSistema", TipoValidacion.ENTERO_MAYOR_CERO);
        UtileriaDeParametros.validarParametro(codOficinaTran, COD_FS + "codOficinaTran",
                TipoValidacion.ENTERO_MAYOR_CERO);
        UtileriaDeParametros.validarParametro(codCausal, COD_FS + "codCausal", TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);

        UtileriaDeParametros.validarParametro(codPantalla, COD_FS + "codPantalla", TipoValidacion.CADENA_VACIA);
        UtileriaDeParametros.validarParametro(codTerminal, COD_FS + "codTerminal", TipoValidacion.ENTERO_MAYOR_CERO);
        UtileriaDeParametros.validarParametro(fechaRelativa, COD_FS + "fechaRelativa", TipoValidacion.ENTERO_MAYOR_CERO);
        UtileriaDeParametros.validarParametro(codCompania, COD_FS + "codCompania", TipoValidacion.CADENA_VACIA);
        UtileriaDeParametros.validarParametro(numCaja, COD_FS + "numCaja", TipoValidacion.ENTERO_MAYOR_CERO);
        UtileriaDeParametros.validarParametro(codCajero, COD_FS + "codCajero", TipoValidacion.CADENA_VACIA);
        UtileriaDeParametros.validarParametro(senSupervisor, COD_FS + "senSupervisor", TipoValidacion.ENTERO_MAYOR_CERO);
        UtileriaDeParametros.validarParametro(codTran, COD_FS + "codTran", TipoValidacion.ENTERO_MAYOR_CERO);
        UtileriaDeParametros.validarParametro(cliente, COD_FS + "cliente", TipoValidacion.OBJETO_NULO);
        UtileriaDeParametros.validarParametro(numDocumentoTran, COD_FS + "numDocumentoTran",
                TipoValidacion.ENTERO_MAYOR_CERO);
        UtileriaDeParametros.validarParametro(codMoneda, COD_FS + "codMoneda", TipoValidacion.ENTERO_MAYOR_CERO);
        UtileriaDeParametros.validarParametro(numDocumentoANB, COD_FS + "numDocumentoANB",
                TipoValidacion.ENTERO_MAYOR_CERO);

        logger.debug(" Consultar cuenta en maestro cuentas corriente");

        // Filled from the account row: the balances are the base for the new totals and for
        // saldoAnterior, and lineasHoyAux is the base for the decremented counter.
        Integer digVerificadorAux = null;
        Integer codEstado = null;
        BigDecimal saldoTotalHoy = null;
        BigDecimal saldoEfectivoHoy = null;
        Integer lineasHoyAux = null;
        try {

            Map<String, Object> queryForMap;
            Object[] paramsACMCC = new Object[] { codOficina, codProducto, numCuenta };
            logger.debug(COD_FS + "Ejecutando sentencia SELECT LINC SFBDB ACMCC, parametros: {}",
                    Arrays.toString(paramsACMCC));
            // queryForMap throws EmptyResultDataAccessException when no row matches, which the
            // catch turns into 20061 "Cuenta no existe".
            queryForMap = jdbcTemplate.queryForMap(query(SELECT_SFBDB_ACMCC), paramsACMCC);
            AdaptadorDeMapa result = UtileriaDeDatos.adaptarMapa(queryForMap);

            digVerificadorAux = result.getInteger("digVerificadorAux");
            codEstado = result.getInteger("codEstado");
            saldoTotalHoy = result.getBigDecimal("saldoTotalHoy");
            saldoEfectivoHoy = result.getBigDecimal("saldoEfectivoHoy");
            lineasHoyAux = result.getInteger("lineasHoyAux");

            // A verifier digit different from the stored one stops the operation here, before any
            // balance changes.
            if (!UtileriaDeDatos.isEquals(digVerificadorAux, digitoVerificador))
                throw new ServicioException(20363, "Dígito verificador erróneo");
        } catch (EmptyResultDataAccessException erdae) {
            throw new ServicioException(20061, "Cuenta no existe");
        }

        logger.debug("Obteniendo numero de folio");
        try {
            Object[] paramsAAMTC = new Object[] { Constantes.COMPROBANTE_CHEQUE_GERENCIA, codOficina, codProducto };
            logger.debug(COD_FS + "Ejecutando sentencia SELECT LINC SFBDB AAMTC, parametros: {}",
                    Arrays.toString(paramsAAMTC));
        } catch (EmptyResultDataAccessException erdae) {
            throw new ServicioException(20019, "No existe {}", new String[] { "REGISTRO EN LA AAMTC" });
        }

        logger.debug("Consultar mantenimiento de transacciones DXMTR");
        Integer transaccion = null;
        try {
            // "AC202" is also the DCO_ISPEC written to ACANB, and its digits become transaccion,
            // which goes to AAATR as codTran and to ACANB as DCO_TRANS.
            Object[] paramsDXMTR = new Object[] { "AC202" };
            logger.debug(COD_FS + "Ejecutando sentencia SELECT LINC SFBDB DXMTR, parametros: {}",
                    Arrays.toString(paramsDXMTR));
            transaccion = jdbcTemplate.queryForObject(query(SELECT_SFBDB_DXMTR), paramsDXMTR, Integer.class);
        } catch (EmptyResultDataAccessException erdae) {
            throw new ServicioException(20019, "No existe {}", new String[] { "REGISTRO EN DXMTR" });
        }

        logger.debug("Validar relación transacción-causal");
        try {
            // The pair checked is transaction "AC202" with causal 249, both fixed here, not the
            // codCausal from the request.
            Object[] paramsAAMTM = new Object[] { "AC202", new Integer(249) };
            logger.debug(COD_FS + "Ejecutando sentencia SELECT LINC SFBDB AAMTM, parametros: {}",
                    Arrays.toString(paramsAAMTM));
            jdbcTemplate.queryForObject(query(SELECT_SFBDB_AAMTM), paramsAAMTM, Integer.class);
        } catch (EmptyResultDataAccessException erdae) {
            throw new ServicioException(20019, "No existe {}", new String[] { "REGISTRO EN LA AAMTM" });
        }

        logger.debug("Actualizar saldos de cuenta en maestro cuentas corriente");
        // Both balances grow by the same amount: total 1000.00 and cash 400.00 with a movement of
        // 250.00 become 1250.00 and 650.00. The values read before this remain available for
        // saldoAnterior.
        BigDecimal totalHoy = saldoTotalHoy.add(valorMovimiento);
        BigDecimal efectivoHoy = saldoEfectivoHoy.add(valorMovimiento);
        // decrementa linea de transaccion
        Integer lineasHoy = lineasHoyAux.intValue() - 1;

        try {
            // fechaSistema fills CFEULTTRA, so the last transaction date becomes the system date
            // of this credit.
            Object[] paramsACMCC = new Object[] { totalHoy, efectivoHoy, fechaSistema, lineasHoy, codOficina, codProducto,
                    numCuenta };
            logger.debug(COD_FS + "Ejecutando sentencia UPDATE LINC SFBDB ACMCC, parametros: {}",
                    Arrays.toString(paramsACMCC));
            ejecutarSentencia(query(UPDATE_SFBDB_ACMCC), paramsACMCC, "UPDATE_SFBDB_ACMCC");
        } catch (EmptyResultDataAccessException erdae) {
            throw new ServicioException(21701, "ERROR INESPERADO");
        }

        logger.debug(" Recuperar número de transacción.");
        try {
            logger.debug("Ejecutando sentencia SELECT NUM TRAN");
            // Uses the varargs form of queryForObject, binding Constantes.VENTANILLA to the single
            // placeholder.
            numTran = jdbcTemplate.queryForObject(query(SELECT_NUM_TRAN), Integer.class, Constantes.VENTANILLA);
        } catch (EmptyResultDataAccessException e) {
            throw new ServicioException(21701, "No se pudieron obtener resultados");
        }

        logger.debug("Preparando datos para insertar en la tabla SFBDB_AAATR");
        // These keys are what FSRegistrarTransaccionAAATR reads from datos; several overwrite
        // request values under the same name, e.g. codTran now holds the DXMTR number instead of
        // the request's codTran.
        datos.agregarDato("codCausal", codCausal);
        datos.agregarDato("codConcepto", Constantes.CONCEPTO_CC);
        datos.agregarDato("codOficina", codOficina);
        datos.agregarDato("codProducto", codProducto);
        datos.agregarDato("numCuenta", numCuenta);
        datos.agregarDato("digitoVerificador", digitoVerificador);
        datos.agregarDato("codOficinaTran", codOficinaTran);
        datos.agregarDato("codTerminal", codTerminal);
        datos.agregarDato("fechaRelativa", fechaRelativa);
        datos.agregarDato("horaSistema", horaSistema);
        datos.agregarDato("horaTran", horaSistema);
        datos.agregarDato("numTran", numTran);
        // Puts numDocumentoANB under numDocumentoTran, so the AAATR record and the ACANB row carry
        // the same document number; the request's value returns from peticionNumDocumentoTran at
        // the end.
        datos.agregarDato("numDocumentoTran", numDocumentoANB);
        datos.agregarDato("codCompania", codCompania);
        datos.agregarDato("codMoneda", codMoneda);
        datos.agregarDato("numCaja", numCaja);
        datos.agregarDato("montoIVA", null);
        datos.agregarDato("codTran", transaccion);
        datos.agregarDato("codCajero", codCajero);

        datos.agregarDato("codDebCre", Constantes.CREDITO);
        datos.agregarDato("numSecuenciaCupon", null);

        datos.agregarDato("valorImpuestoVenta", null);
        datos.agregarDato("numDiasAtras", null);
        datos.agregarDato("fechaSistema", fechaSistema);
        datos.agregarDato("fechaTran", fechaSistema);
        datos.agregarDato("numDocumentoReversa", null);
        // saldoAnterior is the total balance read before the update, not the new total.
        datos.agregarDato("saldoAnterior", saldoTotalHoy);
        datos.agregarDato("senAJATR", Constantes.NO);
        datos.agregarDato("senAutorizacion", Constantes.NO);
        datos.agregarDato("senReversa", Constantes.NO);

        datos.agregarDato("senSupervisor", senSupervisor);
        datos.agregarDato("senDiaAnterior", Constantes.NO);
        datos.agregarDato("senPosteo", Constantes.NO);

        datos.agregarDato("valorAnterior", BigDecimal.ZERO);
        datos.agregarDato("valorCompra", BigDecimal.ONE);
        datos.agregarDato("valorMovimiento", valorMovimiento);
        datos.agregarDato("valorCheque", null);
        datos.agregarDato("valorVenta", BigDecimal.ONE);

        datos.agregarDato("numDocumentoTran2", null);
        datos.agregarDato("valorChequesAjenos", null);
        datos.agregarDato("valorChequesExt", null);
        datos.agregarDato("valorChequesPropios", null);
        datos.agregarDato("descripcionTran", null);

        datos.agregarDato("codBancoTransf", null);
        datos.agregarDato("numCuentaTransf", "0000000000000");

        datos.agregarDato("senACRM", Constantes.SI);
        datos.agregarDato("valorImpuesto", null);

        datos.agregarDato("tipDocumentoCliente", cliente.getTipDocumentoCliente());
        datos.agregarDato("numDocumentoCliente", cliente.getNumDocumentoCliente());

        datos.agregarDato("numDocumentoImp", null);
        datos.agregarDato("codSubCausal", null);
        logger.debug("Registrando en la tabla SFBDB_AAATR");
        // Runs after the balance update and numTran, and shares datos, so it sees every key set
        // above.
        FSRegistrarTransaccionAAATR fsRegistrarAAATR = new FSRegistrarTransaccionAAATR(jdbcTemplate, dbLink);
        fsRegistrarAAATR.registrarTransaccion(datos);

        logger.debug("Insertando registro de nota de crédito (SFBDB_ACANB)");

        Long glbDtime = jdbcTemplate.queryForObject(SELECT_GENERATE_GLBDTIME, Long.class);

        // Values follow INSERT_SFBDB_ACANB column by column: the generated GLB_DTIME, the causal,
        // NO for ASE_IMPRE, "AC202", the DXMTR transaction, CREDITO, the account key with its
        // digit, system date, the ANB document, NO for TSEDIAANT and the amount, then zeros and
        // single spaces for the remaining columns.
        Object[] paramsACANB = new Object[] { glbDtime, codCausal, Constantes.NO, "AC202", transaccion, Constantes.CREDITO,
                codProducto, codOficina, numCuenta, digitoVerificador, fechaSistema, numDocumentoANB, Constantes.NO,
                valorMovimiento, new Integer(0), " ", " ", new Integer(0), new Integer(0), new Integer(0), new Integer(0),
                " ", " ", new Integer(0), new Integer(0) };
        logger.debug(COD_FS + "Ejecutando sentencia INSERT LINC SFBDB ACANB, parametros: {}",
                Arrays.toString(paramsACANB));
        ejecutarSentencia(query(INSERT_SFBDB_ACANB), paramsACANB, "INSERT_SFBDB_ACANB");

        // restaura el numero de documento original de la peticion
        datos.agregarDato("numDocumentoTran", peticionNumDocumentoTran);

        // The restore above runs only on this normal path; if a step throws, datos still holds
        // numDocumentoANB under numDocumentoTran.
        logger.info(COD_FS + "FInalizando funcion de soporte acreditar cuenta corriente...");
    }
}
