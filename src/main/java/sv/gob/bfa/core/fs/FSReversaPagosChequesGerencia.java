/*
 * Reverses the payment of a cheque drawn on a management account. It validates the request, then
 * loads the account and requires it to be active. It checks that a checkbook whose number range
 * covers the cheque is in delivered state, and that the cheque exists with the requested amount
 * and is in paid state. It then finds the original, not yet reversed transaction row in AAATR.
 * Only then does it undo the effects: the cheque goes back to sold, the checkbook's paid count
 * drops, the account totals are restored, the AAATR row is marked reversed, and a helper service
 * updates the transaction profiles. All steps share one DatosOperacion map, and each reads keys
 * that earlier steps stored, so they must run in the order the public method calls them.
 */
package sv.gob.bfa.core.fs;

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
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;

/**
 * The only public operation is reversaPagosChequesGerencia. The private steps cannot be called
 * alone, because each one expects keys such as "pcg", "canChequesPagados" or "glbDtimeTranOrigen"
 * that an earlier step placed in datos.
 */
public class FSReversaPagosChequesGerencia extends FSBase {

    /**
     * Prefix added to every parameter name given to validarParametro, so a validation message
     * identifies this service.
     */
    private static final String NOM_COD_FUNC = "FSRPCG: ";

    /**
     * Finds the checkbook whose range GNUPRICHE..GNUULTCHE contains the cheque; numCheque fills
     * both of the last two placeholders. For example, cheque 150 matches a checkbook 101–200. The
     * column aliases become datos keys once the row is merged, and canChequesPagados is read again
     * in step 06.
     */
    private static final String SELECT_LINC_SFBDB_GGMCH = "SELECT "
        + "GNUPRICHE as numPrimerCheque,"
        + "		GNUULTCHE as numUltCheque,"
        + "		GCOESTLIB as codEstadoChequera,"
        + "		GCNCHEPAG as canChequesPagados,"
        + "		GFEULTPAG as fecUltimoPago "
        + "FROM LINC.SFBDB_GGMCH@DBLINK@ "
        + "WHERE GCU_OFICI = ?"
        + "	AND GCU_PRODU = ?"
        + "	AND GCUNUMCUE = ?"
        + "	AND GNUPRICHE <= ?"
        + "   AND GNUULTCHE >= ?";

    /**
     * Reads one cheque by office, product, account and cheque number; validarCheque checks the
     * aliases valorChequeEmitido and estadoCheque.
     */
    private static final String SELECT_LINC_SFBDB_GGMCQ = "SELECT "
        + "GCOESTCHE as estadoCheque,"
        + "		GSE_IMPRE as senialImpreso,"
        + "		GVA_CHEQU as valorChequeEmitido,"
        + "		GFEEMICHE as fechaEmisionCheque "
        + "FROM LINC.SFBDB_GGMCQ@DBLINK@ "
        + "WHERE GCU_OFICI = ?"
        + "	AND GCU_PRODU = ?"
        + "	AND GCUNUMCUE = ?"
        + "	AND GNU_CHEQU = ?";

    /**
     * Looks up the original payment transaction by date, office, terminal, transaction number,
     * account, document number and amount. Because TSE_REVER <> ? is bound to Constantes.SI, and
     * step 07 sets TSE_REVER to that same value, a row this service has already reversed no longer
     * matches.
     */
    private static final String SELECT_LINC_SFBDB_AAATR = "SELECT "
        + "TFE_REAL as fechaRealTran,"
        + "		GLB_DTIME as glbDtimeTranOrigen "
        + "FROM LINC.SFBDB_AAATR@DBLINK@ "
        + "WHERE TSE_REVER <> ?"
        + "	AND TFETRAREL = ?"
        + "	AND DCO_OFICI = ?"
        + "	AND DCO_TERMI = ?"
        + "	AND TNU_TRANS = ?"
        + "	AND DCO_TRANS = ?"
        + "	AND ACU_PRODU = ?"
        + "	AND ACU_MONED = ?"
        + "	AND ACU_OFICI = ?"
        + "	AND ACUNUMCUE = ?"
        + "	AND ACUDIGVER = ?"
        + "	AND TNUDOCTRA = ?"
        + "	AND TVA_MOVIM = ?";

    /**
     * Sets the payment date and state of a single cheque row; step 06 binds 0 and
     * GG_ESTADO_VENDIDO.
     */
    private static final String UPDATE_LINC_SFBDB_GGMCQ = "UPDATE LINC.SFBDB_GGMCQ@DBLINK@"
        + "	SET GFEPAGCHE = ?,"
        + "		GCOESTCHE = ?"
        + " WHERE GCU_OFICI = ?"
        + "	AND GCU_PRODU = ?"
        + "	AND GCUNUMCUE = ?"
        + "	AND GNU_CHEQU = ?";

    /**
     * Uses the same range condition as SELECT_LINC_SFBDB_GGMCH, so it writes to the row or rows
     * that the step 03 lookup matched.
     */
    private static final String UPDATE_LINC_SFBDB_GGMCH = "UPDATE LINC.SFBDB_GGMCH@DBLINK@"
        + "	SET GFEULTPAG = ?,"
        + "		GCNCHEPAG = ?"
        + " WHERE GCU_OFICI = ?"
        + "	AND GCU_PRODU = ?"
        + "	AND GCUNUMCUE = ?"
        + "	AND GNUPRICHE <= ?"
        + "	AND GNUULTCHE >= ?";

    /**
     * Account-level counters, keyed only by office, product and account number, so one update
     * covers the whole account.
     */
    private static final String UPDATE_LINC_SFBDB_GGMCG = "UPDATE LINC.SFBDB_GGMCG@DBLINK@"
        + "	SET GCHPREMES = ?,"
        + "		GTOCHEMES = ?,"
        + "		GSATOTHOY = ?,"
        + "		GFEULTTRA = ?,"
        + "		GFEULTPAG = ?"
        + " WHERE GCU_OFICI = ?"
        + "	AND GCU_PRODU = ?"
        + "	AND GCUNUMCUE = ?";

    /**
     * Selects the row by GLB_DTIME alone, using the glbDtimeTranOrigen value read in step 05.
     */
    private static final String UPDATE_LINC_SFBDB_AAATR = "UPDATE LINC.SFBDB_AAATR@DBLINK@"
        + "	SET TSE_REVER = ?,"
        + "		TNU_REVER = ?"
        + " WHERE GLB_DTIME  = ?";

    Logger logger = LoggerFactory.getLogger(FSReversaPagosChequesGerencia.class);

    /**
     * The jdbcTemplate and dbLink kept by FSBase are also passed to the helper services created in
     * steps 02 and 08.
     */
    public FSReversaPagosChequesGerencia(JdbcTemplate jdbcTemplate, String dbLink) {
        super(jdbcTemplate, dbLink);
    }

    /**
     * Any step can stop the flow by throwing ServicioException, which propagates unchanged. A
     * TipoDatoException or ParseException raised while reading datos is logged and rethrown as
     * ServicioException 21737.
     */
    public void reversaPagosChequesGerencia(DatosOperacion datos) throws ServicioException{
        logger.info("Iniciando servicio Pago de cheques de Gerencia");

        try {
            validacionInicial(datos);
            validarCuentaGerencia(datos);
            validarChequera(datos);
            validarCheque(datos);
            validarRegistroAAATR(datos);
            // All database writes in this class happen from here on, so a request that fails any
            // of the lookups above changes none of the tables this class updates.
            actualizarChequeraCheque(datos);
            actualizarRegAAATR(datos);
            actualizarPerfilesAAATR(datos);

        } catch (TipoDatoException | ParseException e) {
            logger.error("Error inesperado: Parámetros incompletos para registro de transacción " + e.getMessage(), e);
            throw new ServicioException(21737,"Error inesperado: Parámetros incompletos para registro de transacción");
        }

    }



    /**
     * Reads the request values and rejects any numeric value that is not greater than zero, and
     * any text value that is null or empty. The thresholds are those of
     * UtileriaDeParametros.TipoValidacion.
     */
    private void validacionInicial(DatosOperacion datos)
        throws ServicioException, TipoDatoException, ParseException
    {
        logger.info("[01. Recuperando parametros iniciales]");

        Integer codTran = datos.obtenerInteger("codTran");
        Integer codCausal = datos.obtenerInteger("codCausal");
        Integer numCheque = datos.obtenerInteger("numCheque");
        BigDecimal valorCheque = datos.obtenerBigDecimal("valorCheque");
        String cuentaCheque = datos.obtenerString("cuentaCheque");
        String codCajero = datos.obtenerString("codCajero");
        Integer numCaja = datos.obtenerInteger("numCaja");
        Integer codOficinaTran = datos.obtenerInteger("codOficinaTran");
        String nomOficina = datos.obtenerString("nomOficina");
        Integer fechaSistema = datos.obtenerInteger("fechaSistema");
        Integer fechaRelativa = datos.obtenerInteger("fechaRelativa");
        Integer fechaReal = datos.obtenerInteger("fechaReal");
        Integer horaSistema = datos.obtenerInteger("horaSistema");

        logger.info("Validacion de parametros iniciales");
        UtileriaDeParametros.validarParametro(codTran
            , NOM_COD_FUNC + "codTran"
            , UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);

        UtileriaDeParametros.validarParametro(codCausal
            , NOM_COD_FUNC + "codCausal"
            , UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);

        UtileriaDeParametros.validarParametro(numCheque
            , NOM_COD_FUNC + "numCheque"
            , UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);

        UtileriaDeParametros.validarParametro(valorCheque
            , NOM_COD_FUNC + "valorCheque"
            , UtileriaDeParametros.TipoValidacion.BIGDECIMAL_MAYOR_CERO);

        // Each text parameter gets two checks, first for null and then for an empty string.
        UtileriaDeParametros.validarParametro(cuentaCheque
            , NOM_COD_FUNC + "cuentaCheque"
            , UtileriaDeParametros.TipoValidacion.OBJETO_NULO);

        UtileriaDeParametros.validarParametro(cuentaCheque
            , NOM_COD_FUNC + "cuentaCheque"
            , UtileriaDeParametros.TipoValidacion.CADENA_VACIA);

        UtileriaDeParametros.validarParametro(codCajero
            , NOM_COD_FUNC + "codCajero"
            , UtileriaDeParametros.TipoValidacion.OBJETO_NULO);

        UtileriaDeParametros.validarParametro(codCajero
            , NOM_COD_FUNC + "codCajero"
            , UtileriaDeParametros.TipoValidacion.CADENA_VACIA);

        UtileriaDeParametros.validarParametro(numCaja
            , NOM_COD_FUNC + "numCaja"
            , UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);

        // codTerminal is validated straight from datos without a local variable; steps 05 and 08
        // read it again under the same key.
        UtileriaDeParametros.validarParametro(datos.obtenerInteger("codTerminal")
            , NOM_COD_FUNC + "codTerminal"
            , UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);

        UtileriaDeParametros.validarParametro(codOficinaTran
            , NOM_COD_FUNC + "codOficinaTran"
            , UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);

        UtileriaDeParametros.validarParametro(nomOficina
            , NOM_COD_FUNC + "nomOficina"
            , UtileriaDeParametros.TipoValidacion.OBJETO_NULO);

        UtileriaDeParametros.validarParametro(nomOficina
            , NOM_COD_FUNC + "nomOficina"
            , UtileriaDeParametros.TipoValidacion.CADENA_VACIA);

        UtileriaDeParametros.validarParametro(fechaSistema
            , NOM_COD_FUNC + "fechaSistema"
            , UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);

        UtileriaDeParametros.validarParametro(fechaRelativa
            , NOM_COD_FUNC + "fechaRelativa"
            , UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);

        UtileriaDeParametros.validarParametro(fechaReal
            , NOM_COD_FUNC + "fechaReal"
            , UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);

        UtileriaDeParametros.validarParametro(horaSistema
            , NOM_COD_FUNC + "horaSistema"
            , UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);

    }


    /**
     * Loads the account by cuentaCheque. It is stored under "pcg" and its properties are also
     * copied into datos as separate keys. Any state other than CG_ESTADO_ACTIVO ends the operation
     * with error 20009.
     */
    private void validarCuentaGerencia(DatosOperacion datos)
        throws ServicioException, TipoDatoException {

        logger.info("[02. Obtener y validar la cuenta de gerencia]");
        FSRecuperarDatosCuentaGerencia fs = new FSRecuperarDatosCuentaGerencia(jdbcTemplate, dbLink);
        CuentaGerencia pcg = fs.recuperarDatosCuentaGerencia(datos.obtenerString("cuentaCheque"));
        datos.agregarDato("pcg", pcg);
        datos.agregarPropiedadesDeObjeto(pcg);

        Integer codEstado = pcg.getCodEstado();
        if (!UtileriaDeDatos.isEquals(codEstado, Constantes.CG_ESTADO_ACTIVO)) {
            logger.error("Cuenta {} en estado invalido para esta operacion",  pcg.getCuenta());
            throw new ServicioException(20009, "Cuenta en estado invalido para esta operacion");
        }
        // Nothing in this class reads codConcepto or codDebCre; they stay in datos, which step 08
        // hands to the profile service.
        datos.agregarDato("codConcepto", Constantes.CONCEPTO_CG);
        datos.agregarDato("codDebCre", Constantes.DEBITO);
    }



    /**
     * Finds the checkbook through the account fields taken from pcg. No row leads to error 20187.
     * If more than one checkbook range contains the number, queryForMap throws a different Spring
     * exception, which is not caught here.
     */
    private void validarChequera(DatosOperacion datos)
        throws ServicioException, TipoDatoException
    {
        logger.info("[03. Validar chequera]");
        CuentaGerencia pcg = datos.obtenerObjeto("pcg", CuentaGerencia.class);
        Integer numCheque = datos.obtenerInteger("numCheque");

        Integer codOficina = pcg.getCodOficina();
        Integer codProducto = pcg.getCodProducto();
        Integer numCuenta = pcg.getNumCuenta();

        logger.debug("Ejecutando consulta en tabla LINC.SFBDB_GGMCH para consultar chequeras ...");
        Map<String, Object> queryForMap = null;
        try {
            queryForMap = jdbcTemplate.queryForMap( query(SELECT_LINC_SFBDB_GGMCH)
                , codOficina
                , codProducto
                , numCuenta
                , numCheque
                , numCheque);
        }
        catch (EmptyResultDataAccessException erdae) {
            logger.error("Chequera no encontrada para oficina: {}, producto: {}, cuenta: {}, numCheque: {}"
                ,new Object[] {codOficina, codProducto, numCuenta, numCheque});
            throw new ServicioException(20187, "Numero de cheque no valido – Verificar Numero de Cuenta");
        }

        AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(queryForMap);
        Integer codEstadoCheq = adaptador.getInteger("codEstadoChequera");
        logger.debug("Validando estado de la chequera.  Estado actual -> {} " , codEstadoCheq);
        // Only a checkbook in GG_CHEQUERA_ENTREGADA state passes; any other state gives error
        // 20176 with the argument "CHEQUERA".
        if( !UtileriaDeDatos.isEquals(codEstadoCheq, Constantes.GG_CHEQUERA_ENTREGADA) ){
            throw new ServicioException(20176,"Estado de chequera incorrecto para operación", new String[]{"CHEQUERA"});
        }
        // Merges the checkbook row into datos so that canChequesPagados is available to step 06.
        datos.agregarDatos(queryForMap);
    }



    /**
     * Reads the cheque row and requires both a matching amount and paid state before anything is
     * reversed.
     */
    private void validarCheque(DatosOperacion datos)
        throws ServicioException, TipoDatoException, ParseException
    {
        logger.info("[04. Validar datos del Cheque]");
        CuentaGerencia pcg = datos.obtenerObjeto("pcg", CuentaGerencia.class);
        Map<String, Object> queryForMap = null;
        try {
            logger.debug("Ejecutando setencia SELECT LINC SFBDB GGMCQ, parametros: codOficina: {}, codProducto: {}, numCuenta: {}, numCheque: {}"
                    ,new Object[] { pcg.getCodOficina()
                                , pcg.getCodProducto()
                                , pcg.getNumCuenta()
                                , datos.obtenerInteger("numCheque") });
            queryForMap = jdbcTemplate.queryForMap( query(SELECT_LINC_SFBDB_GGMCQ)
                , pcg.getCodOficina()
                , pcg.getCodProducto()
                , pcg.getNumCuenta()
                , datos.obtenerInteger("numCheque") );
        }catch (EmptyResultDataAccessException erdae) {
            logger.error("Cheque no existe... Numero de cheque: {}", datos.obtenerInteger("numCheque"));
            throw new ServicioException(20170, "Cheque no existe");
        }

        // A second guard with the same error 20170, for an empty or null map instead of a missing
        // row.
        if(UtileriaDeDatos.mapIsEmptyOrNull(queryForMap)) {
            logger.error("Cheque no existe... Numero de cheque: {}", datos.obtenerInteger("numCheque"));
            throw new ServicioException(20170, "Cheque no existe");
        }

        AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(queryForMap);

        logger.debug("Validando valor de cheque...");
        BigDecimal valorChequeEmitido = adaptador.getBigDecimal("valorChequeEmitido");
        // The requested amount must equal the issued amount according to UtileriaDeDatos.isEquals.
        // For example, a request for 100.00 against an issued 150.00 fails with 20443.
        if( !UtileriaDeDatos.isEquals(valorChequeEmitido, datos.obtenerBigDecimal("valorCheque")) ){
            logger.error("Valor de cheque no coincide con valor de emision, valor emitido: {}, valor peticion: {}"
                ,valorChequeEmitido, datos.obtenerBigDecimal("valorCheque"));
            throw new ServicioException(20443, "Valor de cheque no coincide con valor de emision");
        }

        logger.debug("Validando estado del cheque PAGADO...");
        Integer estadoCheque = adaptador.getInteger("estadoCheque");
        // Only a cheque in GG_ESTADO_PAGADO state can be reversed; any other state gives error
        // 20177.
        if( !UtileriaDeDatos.isEquals(estadoCheque, Constantes.GG_ESTADO_PAGADO) ) {
            logger.error("No existe cheque pagado, estado cheque recuperado: {}", estadoCheque);
            throw new ServicioException(20177, "No existe cheque pagado");
        }

        // Merges the cheque row into datos; later steps in this class read none of these keys.
        datos.agregarDatos(queryForMap);
    }



    /**
     * Requires exactly one matching, not yet reversed transaction row. valorCheque is passed
     * through roundingBigDecimal before binding, so TVA_MOVIM is compared with the rounded amount.
     */
    private void validarRegistroAAATR(DatosOperacion datos)
        throws TipoDatoException, ServicioException, ParseException
    {
        logger.info("[05. Validar existencia de registro en AAATR]");
        CuentaGerencia pcg = datos.obtenerObjeto("pcg", CuentaGerencia.class);

        // The order must match the thirteen placeholders of SELECT_LINC_SFBDB_AAATR. Constantes.SI
        // is bound to TSE_REVER, and numCheque is bound to TNUDOCTRA. numTran is read from datos
        // here but is not checked in step 01.
        Object[] paramsAAATR = new Object[] { Constantes.SI
            , datos.obtenerInteger("fechaRelativa")
            , datos.obtenerInteger("codOficinaTran")
            , datos.obtenerInteger("codTerminal")
            , datos.obtenerInteger("numTran")
            , datos.obtenerInteger("codTran")
            , pcg.getCodProducto()
            , pcg.getCodMoneda()
            , pcg.getCodOficina()
            , pcg.getNumCuenta()
            , pcg.getDigitoVerificador()
            , datos.obtenerInteger("numCheque")
            , UtileriaDeDatos.roundingBigDecimal(datos.obtenerBigDecimal("valorCheque"))
        };

        Map<String, Object> queryForMap = null;
        try {
            logger.debug("Ejecutando sentencia SELECT LINC SFBDB AAATR, parametros: "+Arrays.toString(paramsAAATR));
            queryForMap = jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_AAATR), paramsAAATR);
        }
        catch (EmptyResultDataAccessException erdae){
            logger.error("No existe la operacion realizada...");
            throw new ServicioException(20212, "No existe la operacion realizada");
        }

        if(UtileriaDeDatos.mapIsEmptyOrNull(queryForMap)){
            logger.error("No existe la operacion realizada...");
            throw new ServicioException(20212, "No existe la operacion realizada");
        }

        // Stores fechaRealTran and glbDtimeTranOrigen. glbDtimeTranOrigen is the key that steps 07
        // and 08 use to reach the original row.
        datos.agregarDatos(queryForMap);
    }



    /**
     * Performs three updates in order: cheque, checkbook, account totals. Each one is built from
     * pcg and from datos values set in earlier steps.
     */
    private void actualizarChequeraCheque(DatosOperacion datos)
        throws TipoDatoException, ParseException, ServicioException
    {
        logger.info("[06. Actualizar chequera y cheque]");
        CuentaGerencia pcg = datos.obtenerObjeto("pcg", CuentaGerencia.class);

        // Binds 0 as the payment date and GG_ESTADO_VENDIDO as the state, which clears the payment
        // mark on the cheque row.
        Object[] paramsGGMCQ = new Object[] { new Integer(0)
                                            , Constantes.GG_ESTADO_VENDIDO
                                            , pcg.getCodOficina()
                                            , pcg.getCodProducto()
                                            , pcg.getNumCuenta()
                                            , datos.obtenerInteger("numCheque") };

        logger.debug("Ejecutando sentencia UPDATE LINC SFBDB GGMCQ, parametros: "+Arrays.toString(paramsGGMCQ));
        ejecutarSentencia(query(UPDATE_LINC_SFBDB_GGMCQ), paramsGGMCQ);

        // Decrements the paid count read in step 03; for example, 5 becomes 4. The new value is
        // written back into datos before the checkbook update reads it.
        int cantChequesPagados = datos.obtenerInteger("canChequesPagados");
        cantChequesPagados--;
        datos.agregarDato("canChequesPagados", cantChequesPagados);

        // The checkbook's last-payment date is set to the fechaReal of this request. obtenerValor
        // passes the stored object without conversion.
        Object[] paramsGGMCH = new Object[] { datos.obtenerValor("fechaReal")
                                            , datos.obtenerValor("canChequesPagados")
                                            , pcg.getCodOficina()
                                            , pcg.getCodProducto()
                                            , pcg.getNumCuenta()
                                            , datos.obtenerInteger("numCheque")
                                            , datos.obtenerInteger("numCheque") };

        logger.debug("Ejecutando sentencia UPDATE LINC SFBDB GGMCH, parametros: "+Arrays.toString(paramsGGMCH));
        ejecutarSentencia(query(UPDATE_LINC_SFBDB_GGMCH), paramsGGMCH);


        // Reverses a debit on the account totals. The monthly count and the monthly value go down,
        // and today's balance goes up by the cheque amount. For example, count 3, monthly value
        // 500.00 and balance 1000.00 with a cheque of 200.00 become 2, 300.00 and 1200.00.
        int canChequesMes = pcg.getCanChequesMes();
        BigDecimal saldoTotalHoy = pcg.getSaldoTotalHoy();
        BigDecimal valorChequesMes = pcg.getValorChequesMes();

        canChequesMes--;
        BigDecimal saldoTotalHoyAct = saldoTotalHoy.add(datos.obtenerBigDecimal("valorCheque")) ;
        BigDecimal valorChequesMesAct = valorChequesMes.subtract(datos.obtenerBigDecimal("valorCheque"));

        pcg.setCanChequesMes(canChequesMes);
        pcg.setSaldoTotalHoy(saldoTotalHoyAct);
        pcg.setValorChequesMes(valorChequesMesAct);
        // Stores the changed pcg again under the same key, so later readers of "pcg" in datos see
        // the new totals.
        datos.agregarDato("pcg", pcg);

        // The last-transaction date is set to fechaSistema and the last-payment date is reset to
        // 0; the bind order follows the SET list of UPDATE_LINC_SFBDB_GGMCG.
        Object[] paramsGGMCG = new Object[] { pcg.getCanChequesMes()
                                            , pcg.getValorChequesMes()
                                            , pcg.getSaldoTotalHoy()
                                            , datos.obtenerInteger("fechaSistema")
                                            , new Integer(0)
                                            , pcg.getCodOficina()
                                            , pcg.getCodProducto()
                                            , pcg.getNumCuenta() };

        logger.debug("Ejecutando sentencia UPDATE LINC SFBDB GGMCG, parametros: "+Arrays.toString(paramsGGMCG));
        ejecutarSentencia(query(UPDATE_LINC_SFBDB_GGMCG), paramsGGMCG);
    }

    /**
     * Marks the original transaction as reversed. TNU_REVER records this request's numTran, and
     * the row is chosen by glbDtimeTranOrigen from step 05.
     */
    private void actualizarRegAAATR(DatosOperacion datos) throws TipoDatoException, ServicioException{
        logger.info("[07. Actualizando registro de transaccion tabla LINC.SFBDB_AAATR]");
        Object[] paramsAAATR = new Object[]{ Constantes.SI
                                            ,datos.obtenerInteger("numTran")
                                            ,datos.obtenerValor("glbDtimeTranOrigen")
        };

        logger.debug("Ejecutar sentencia UPDATE LINC SFBDB AAATR, parametros: "+Arrays.toString(paramsAAATR));
        ejecutarSentencia(query(UPDATE_LINC_SFBDB_AAATR), paramsAAATR);
    }



    /**
     * Prepares the keys the profile service reads and then hands the whole datos to
     * FSActualizarPerfilesTransaccionAAATR. glbDtime is glbDtimeTranOrigen converted with
     * longValue, which drops any fractional part. codTerminalTran copies codTerminal, and numTran
     * is stored again as the Integer returned by obtenerInteger. A failure while reading these
     * values becomes ServicioException 21737.
     */
    private void actualizarPerfilesAAATR(DatosOperacion datos) throws ServicioException {
        logger.info("[08. Actualizando perfiles AAATR]");
        try {
            BigDecimal glbDtimeTranOrigen = datos.obtenerBigDecimal("glbDtimeTranOrigen");
            Integer codTerminalTran = datos.obtenerInteger("codTerminal");
            datos.agregarDato("glbDtime", glbDtimeTranOrigen.longValue());
            datos.agregarDato("codTerminalTran", codTerminalTran);
            datos.agregarDato("numTran", datos.obtenerInteger("numTran"));
        } catch (TipoDatoException | ParseException e) {
            logger.error("No fue posible recuperar el valor glbDtimeTranOrigen. ", e);
            throw new ServicioException(21737,"Error inesperado");
        }

        FSActualizarPerfilesTransaccionAAATR actualizarPerfil = new FSActualizarPerfilesTransaccionAAATR(jdbcTemplate, dbLink);
        actualizarPerfil.actualizarPerfilesTransaccionAAATR(datos);

    }
}
