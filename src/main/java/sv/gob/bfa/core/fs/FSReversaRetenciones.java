/*
 * Reverses the hold placed on a deposited check. reversaRetenciones validates the input and
 * resolves the destination product through crearProducto. It then confirms that the bank and plaza
 * exist and that a retention rule exists between the plazas, and finds the held-check row. When an
 * international operation number is given, it also checks that operation. Only after every read
 * and check passes does it insert a DAALA row, delete the EEMCH row and, where an operation row
 * was read, update OIMOI. crearProducto also stores the product in datos under "pd", so later
 * steps that share the same DatosOperacion can reuse it.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.Certificado;
import sv.gob.bfa.core.model.CuentaAhorro;
import sv.gob.bfa.core.model.CuentaCorriente;
import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.model.Producto;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;
import sv.gob.bfa.core.util.UtileriaDeParametros.TipoValidacion;

/**
 * Reversa retenciones de cheques dependiendo del producto.
 */
public class FSReversaRetenciones extends FSBase {

    /**
     * Prefix added to each parameter name passed to the validator, so a validation error names
     * this function as well as the field.
     */
    private static final String COD_FS = "FSRR: ";
    /**
     * Counts bank rows for the check's bank code; a null or zero count ends the reversal with
     * error 20019.
     */
    private static final String SELECT_LINC_SFBDB_DAMBA = "SELECT COUNT(*) FROM LINC.SFBDB_DAMBA@DBLINK@ WHERE DCO_BANCO = ?";
    /**
     * Counts plaza rows for the check's plaza; a zero count and a no-row result both map to error
     * 20182.
     */
    private static final String SELECT_LINC_SFBDB_EEMPL = "SELECT COUNT(*)"
            + "\tFROM LINC.SFBDB_EEMPL@DBLINK@"
            + "\tWHERE ECO_PLAZA = ?";
    private static final String SELECT_LINC_SFBDB_EEMCH = "SELECT COUNT(*) FROM LINC.SFBDB_EEMCH@DBLINK@ WHERE DCO_BANCO = ? AND ENUCHEQUE = ? AND ECO_CUENT = ?";
    /**
     * Reads the plaza of the office where the transaction runs, which becomes the deposit plaza in
     * the EERPL lookup.
     */
    private static final String SELECT_LINC_SFBDB_DAMOF = "SELECT ECO_PLAZA as codPlazaOficinaTran"
            + " FROM LINC.SFBDB_DAMOF@DBLINK@ WHERE DCO_OFICI = ?";
    /**
     * Retention days are keyed by the deposit plaza first and the check plaza second, so swapping
     * the two arguments would read a different rule.
     */
    private static final String SELECT_LINC_SFBDB_EERPL = "SELECT ECNDIARET as diasRetencion"
            + " FROM LINC.SFBDB_EERPL@DBLINK@ WHERE ECOPLADEP = ? AND ECOPLACHE = ?";
    /**
     * Finds the held-check row by product, deposit date, check identity and amount. Its GLB_DTIME
     * is the only key the later DELETE uses.
     */
    private static final String SELECT_GLB_LINC_SFBDB_EEMCH = "SELECT GLB_DTIME as glbDtimeEEMCH"
            + "\tFROM LINC.SFBDB_EEMCH@DBLINK@"
            + "\tWHERE ACO_CONCE = ?"
            + "\tAND ACU_OFICI = ?"
            + "\tAND ACU_PRODU = ?"
            + "\tAND ACUNUMCUE = ?"
            + "\tAND EDI_DEPOS = ?"
            + "\tAND DCO_BANCO = ?"
            + "\tAND ENUCHEQUE = ?"
            + "\tAND ECO_CUENT = ?"
            + "\tAND EVACHEQUE = ?";
    /**
     * Audit row with fourteen columns, filled by position from paramsDAALA, so the array order
     * must match this column list.
     */
    private static final String INSERT_LINC_SFBDB_DAALA = "INSERT INTO LINC.SFBDB_DAALA@DBLINK@("
            + " GLB_DTIME,"
            + " ACO_ACCIO,"
            + " ACO_ISPEC,"
            + " ACO_OFICI,"
            + " ACO_USUAR,"
            + " AFE_INSTA,"
            + " AFE_SISTE,"
            + " AHO_INSTA,"
            + " ANO_CAMPO,"
            + " ACO_TERMI,"
            + " AVA_CAMPO,"
            + " AVA_LLAVE,"
            + " ACOMENSIS,"
            + " ACOTIPMEN"
            + ") VALUES ("
            + " ?,"
            + " ?,"
            + " ?,"
            + " ?,"
            + " ?,"
            + " ?,"
            + " ?,"
            + " ?,"
            + " ?,"
            + " ?,"
            + " ?,"
            + " ?,"
            + " ?,"
            + " ?)";
    /**
     * Deletes exactly the EEMCH row whose GLB_DTIME was read by SELECT_GLB_LINC_SFBDB_EEMCH.
     */
    private static final String DELETE_LINC_SFBDB_EEMCH = "DELETE FROM LINC.SFBDB_EEMCH@DBLINK@ WHERE GLB_DTIME = ?";
    /**
     * The column aliases are the keys later read through AdaptadorDeMapa and the raw map, so
     * renaming an alias breaks those lookups.
     */
    private static final String SELECT_LINC_SFBDB_OIMOI = "SELECT OCOTIPOPE as codTipoOperacion,"
            + "\tOCOTIPSER as codTipoServicio,"
            + "\tOSEREGBOR as senRegistroBorrado,"
            + "\tOCOBCOEXT as codBancoDestino,"
            + "\tACU_OFICI as codOficinaDestino,"
            + "\tACU_PRODU as codProductoDestino,"
            + "\tACUNUMCUE as numCuentaDestino,"
            + "\tOCO_ESTAD as estadoRegistro,"
            + "\tOVA_APLIC as valorAplicacion,"
            + "\tDCO_OFICI as codOficinaTranOIMOI,"
            + "\tGLB_DTIME as glbDtimeOIMOI"
            + "\tFROM LINC.SFBDB_OIMOI@DBLINK@"
            + "\tWHERE ONUOPEINT = ?";
    /**
     * Changes the state and processing fields of the single OIMOI row identified by the GLB_DTIME
     * read earlier.
     */
    private static final String UPDATE_LINC_SFBDB_OIMOI = "UPDATE LINC.SFBDB_OIMOI@DBLINK@"
            + " SET OCO_ESTAD = ?,"
            + " OCOUSUPRO = ?,"
            + " OFE_PROCE = ?,"
            + " OHO_PROCE = ?"
            + " WHERE GLB_DTIME = ?";
    /**
     * Produces the key for the new DAALA row; unlike the other statements, it is run without
     * passing through query().
     */
    public static final String GENERATE_GLBDTIME_DAALA = "SELECT MADMIN.GENERATE_GLBDTIME_DIF as glbDtimeDAALA FROM DUAL";

    public FSReversaRetenciones(JdbcTemplate jdbcTemplate, String dbLink) {
        super(jdbcTemplate, dbLink);
    }

    /**
     * Ejecuta la reversa de la retencion de un cheque.
     *
     * @param datos : DatosOperacion.
     * @throws ServicioException
     */
    public void reversaRetenciones(DatosOperacion datos) throws ServicioException {
        logger.debug("Iniciando ejecucion de funcion de soporte Reversa Retenciones...");
        try {
            /// Parametros requeridos por el metodo
            String cuentaDestino = datos.obtenerString("cuentaDestino");
            Integer numCheque = datos.obtenerInteger("numCheque");
            BigDecimal valorCheque = datos.obtenerBigDecimal("valorCheque");
            String cuentaCheque = datos.obtenerString("cuentaCheque");
            Integer codBancoCheque = datos.obtenerInteger("codBancoCheque");
            Integer codPlazaCheque = datos.obtenerInteger("codPlazaCheque");
            Integer numOperInternacional = datos.obtenerInteger("numOperInternacional");
            String codCajero = datos.obtenerString("codCajero");
            Integer numCaja = datos.obtenerInteger("numCaja");
            Integer codTerminal = datos.obtenerInteger("codTerminal");
            Integer codOFicinaTran = datos.obtenerInteger("codOficinaTran");
            String codCompania = datos.obtenerString("codCompania");
            Integer fechaSistema = datos.obtenerInteger("fechaSistema");
            Integer fechaRelativa = datos.obtenerInteger("fechaRelativa");
            Integer fechaReal = datos.obtenerInteger("fechaReal");
            Integer horaSistema = datos.obtenerInteger("horaSistema");

            // Stays null unless an international operation row is read, and that null is what
            // later skips the OIMOI update.
            Long glbDtimeOIMOI = null;

            /// Validando parametros requeridos
            logger.debug("Validando parametros requeridos para la operacion...");
            UtileriaDeParametros.validarParametro(cuentaDestino, COD_FS + "cuentaDestino", TipoValidacion.CADENA_VACIA);
            UtileriaDeParametros.validarParametro(cuentaDestino, COD_FS + "cuentaDestino", TipoValidacion.LONGITUD_CADENA, new Integer[]{Integer.valueOf(13)});
            UtileriaDeParametros.validarParametro(cuentaDestino, COD_FS + "cuentaDestino", TipoValidacion.CADENA_NUMERICA);
            // numOperInternacional and codOficinaTran are not validated here; a missing office
            // code only surfaces later as a failed DAMOF lookup.
            UtileriaDeParametros.validarParametro(numCheque, COD_FS + "numCheque", TipoValidacion.ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(valorCheque, COD_FS + "valorCheque", TipoValidacion.BIGDECIMAL_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(cuentaCheque, COD_FS + "cuentaCheque", TipoValidacion.CADENA_VACIA);
            UtileriaDeParametros.validarParametro(cuentaCheque, COD_FS + "cuentaCheque", TipoValidacion.CADENA_NUMERICA);
            UtileriaDeParametros.validarParametro(codBancoCheque, COD_FS + "codBancoCheque", TipoValidacion.ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(codPlazaCheque, COD_FS + "codPlazaCheque", TipoValidacion.ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(codCajero, COD_FS + "codCajero", TipoValidacion.CADENA_VACIA);
            UtileriaDeParametros.validarParametro(numCaja, COD_FS + "numCaja", TipoValidacion.ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(codTerminal, COD_FS + "codTerminal", TipoValidacion.ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(codCompania, COD_FS + "codCompania", TipoValidacion.CADENA_VACIA);
            UtileriaDeParametros.validarParametro(fechaSistema, COD_FS + "fechaSistema", TipoValidacion.ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(fechaRelativa, COD_FS + "fechaRelativa", TipoValidacion.ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(fechaReal, COD_FS + "fechaReal", TipoValidacion.ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(horaSistema, COD_FS + "horaSistema", TipoValidacion.ENTERO_MAYOR_CERO);

            /// Creando objeto producto
            logger.debug("Creando objeto producto...");
            // crearProducto reads cuentaDestino again from datos rather than taking the validated
            // local value, and it raises its own product errors (20425, 21001).
            Producto pd = crearProducto(datos);

            /// Validando datos del cheque a retornar
            logger.debug("Ejecutando sentencia SELECT LINC SFBDB DAMBA, parametros: CodBancoCheque: {}", codBancoCheque);
            Integer existeBanco = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_DAMBA),
                    Integer.class, new Object[]{codBancoCheque});
            // Handles both a null and a zero count, so a bank code with no rows is rejected with
            // 20019.
            if (UtileriaDeDatos.isNull(existeBanco) || !UtileriaDeDatos.isGreaterThanZero(existeBanco)) {
                throw new ServicioException(20019, "No existe {}", new String[]{"CODIGO DE BANCO"});
            }

            Object[] paramsEEMCH = new Object[]{codBancoCheque, numCheque, cuentaCheque};
            try {
                logger.debug("Recuperando plazaCheque -> Ejecutando sentencia SELECT LINC SFBDB EEMPL, codPlaza: {}", codPlazaCheque);
                Integer countPlazaCheque = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_EEMPL),
                        Integer.class, new Object[]{codPlazaCheque});
                // A zero count means the plaza does not exist. The catch below maps a no-row
                // result to the same 20182 error, so callers see one error either way.
                if (UtileriaDeDatos.isEquals(countPlazaCheque, new Integer(0))) {
                    throw new ServicioException(20182, "Plaza del cheque incorrecta.");
                }
            } catch (EmptyResultDataAccessException erdae) {
                throw new ServicioException(20182, "Plaza del cheque incorrecta.");
            }

            Integer codPlazaOficinaTran = null;
            Integer diasRetencion = null;
            try {
                /// Leyendo codigo de plaza de oficina de transaccion
                logger.debug("Validando retencion entre plazas -> codOficinaTran: {}", codOFicinaTran);
                // Both lookups share one catch, so a missing office plaza and a missing plaza pair
                // give the same error. For example, office plaza 1 and check plaza 5 need an EERPL
                // row for the pair (1, 5).
                codPlazaOficinaTran = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_DAMOF),
                        Integer.class, new Object[]{codOFicinaTran});

                /// Obteniendo dias de retencion
                logger.debug("Recuperando diasRetencion -> Ejecutando setencia SELECT LINC SFBDB EERPL, parametros: "
                        + "codPlazaOficinaTran: {}, codPlazaCheque: {}", codPlazaOficinaTran, codPlazaCheque);
                diasRetencion = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_EERPL),
                        Integer.class, new Object[]{codPlazaOficinaTran, codPlazaCheque});
            } catch (EmptyResultDataAccessException e) {
                logger.error("Retencion entre plazas inexistente...");
                throw new ServicioException(20355, "Retencion entre plazas inexistente");
            }

            /// Si los dias de retencion son menores o iguales a cero
            /// se retorna el error 20355 Retencion entre plazas inexistente.
            if (!UtileriaDeDatos.isGreaterThanZero(diasRetencion)) {
                logger.error("Retencion entre plazas inexistente...");
                throw new ServicioException(20355, "Retencion entre plazas inexistente");
            }

            /// Leer datos del registro no procesado de la tabla EEMCH
            Object[] paramsLEEMCH = new Object[]{
                pd.getCodConcepto(),
                pd.getCodOficina(),
                pd.getCodProducto(),
                pd.getNumCuenta(),
                fechaRelativa,
                codBancoCheque,
                numCheque,
                cuentaCheque,
                valorCheque,};
            Long glbDtimeEEMCH = null;
            try {
                logger.debug("Ejecutando sentencia SELECT GLB LINC SFBDB EEMCH, parametros: {}", Arrays.toString(paramsLEEMCH));
                // GLB_DTIME is read as a String and converted to Long; no matching row means the
                // held check is not on record (error 20212).
                glbDtimeEEMCH = new Long(jdbcTemplate.queryForObject(query(SELECT_GLB_LINC_SFBDB_EEMCH),
                        String.class, paramsLEEMCH));
            } catch (EmptyResultDataAccessException e) {
                logger.error("Transaccion no aparece en base de datos.");
                throw new ServicioException(20212, "Transaccion no aparece en base de datos.");
            }

            /// SI EL NUMERO DE OPERACION INTERNACIONAL ES MAYOR A CERO, ENTONCES HAY QUE VALIDAR
            /// EL TIPO DE OPERACION, LA OFICINA EN LA QUE SE PIDIO ESTA RETENCION Y EL
            /// VALOR DEL CHEQUE
            Map<String, Object> queryForMap = null;
            // Only a positive operation number triggers these checks; with zero, glbDtimeOIMOI
            // stays null and OIMOI is left untouched.
            if (UtileriaDeDatos.isGreaterThanZero(numOperInternacional)) {
                logger.debug("Validando operacion internacional, numOperInternacional: {}...", numOperInternacional);

                try {
                    logger.debug("Ejecutando sentencia SELECT LINC SFBDB OIMOI, parametros: numOperInternacional: {}",
                            numOperInternacional);
                    queryForMap = jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_OIMOI), new Object[]{numOperInternacional});
                } catch (EmptyResultDataAccessException e) {
                    logger.error("No existe numero de Operacion Internacional...");
                    throw new ServicioException(20019, "No existe {}", new String[]{"NUMERO DE OPERACION INTERNACIONAL"});
                }

                AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(queryForMap);
                // The key is captured before the checks below. If any check throws, nothing has
                // been written yet, because every write comes after this block.
                glbDtimeOIMOI = adaptador.getLong("glbDtimeOIMOI");
                // The operation must have type "R" and service Constantes.OI_DOCVALOR; any other
                // combination raises 20108.
                if (!UtileriaDeDatos.isEquals(adaptador.getString("codTipoOperacion"), "R")
                        || !UtileriaDeDatos.isEquals(adaptador.getInteger("codTipoServicio"), Constantes.OI_DOCVALOR)) {
                    logger.error("Tipo de Operación Inválida Internacional...");
                    throw new ServicioException(20108,
                            "Tipo de Operacion Invalida {} ", new String[]{" INTERNACIONAL"});
                }
                // The operation must belong to the same office as the current transaction,
                // otherwise error 20589.
                if (!UtileriaDeDatos.isEquals(adaptador.getInteger("codOficinaTranOIMOI"), codOFicinaTran)) {
                    logger.error("Numero incorrecto. Operación es de otra agencia");
                    throw new ServicioException(20589, "Numero incorrecto {}", new String[]{"OPERACION ES DE OTRA AGENCIA."});
                }
                // The applied amount is read straight from the raw map as a BigDecimal and must
                // match valorCheque, otherwise error 20224.
                if (!UtileriaDeDatos.isEquals((BigDecimal) queryForMap.get("valorAplicacion"), valorCheque)) {
                    logger.error("Valor de Transacción Incorrecto");
                    throw new ServicioException(20224, "Valor de Transacción Incorrecto");
                }
            }

            /// Leyendo datos de variable glbDtimeDAALA
            Long glbDtimeDAALA = jdbcTemplate.queryForObject(GENERATE_GLBDTIME_DAALA, Long.class);

            /// Insertar en tabla DAALA
            String llaveAccesoPerfil = "" + codBancoCheque + numCheque;
            // Values by position: action "BOR", code "EE003", office, cashier as user, real date,
            // system date, hour, blank field name, terminal, zero field value, the bank-and-check
            // key, zero message and blank message type.
            Object[] paramsDAALA = new Object[]{
                glbDtimeDAALA,
                "BOR",
                "EE003",
                codOFicinaTran,
                codCajero,
                fechaReal,
                fechaSistema,
                horaSistema,
                " ",
                codTerminal,
                new Integer(0),
                llaveAccesoPerfil,
                new Integer(0),
                " "
            };
            logger.debug("Ejecutando sentencia INSERT LINC SFBDB DAALA, parametros: {}", Arrays.toString(paramsDAALA));
            // The writes run in a fixed order: DAALA insert, EEMCH delete, then the optional OIMOI
            // update. All reads and checks come first.
            ejecutarSentencia(query(INSERT_LINC_SFBDB_DAALA), paramsDAALA, "INSERT_LINC_SFBDB_DAALA");

            /// Eliminar de tabla EEMCH
            Object[] paramsDEEMCH = new Object[]{
                glbDtimeEEMCH
            };
            logger.debug("Ejecutando sentencia DELETE LINC SFBDB EEMCH, parametros: {}", Arrays.toString(paramsDEEMCH));
            // Removes the held-check row found earlier, using its GLB_DTIME.
            ejecutarSentencia(query(DELETE_LINC_SFBDB_EEMCH), paramsDEEMCH, "DELETE_LINC_SFBDB_EEMCH");

            if (!UtileriaDeDatos.isNull(glbDtimeOIMOI)) {
                // Sets OCO_ESTAD to "ING", blanks the processing user and zeroes the processing
                // date and hour.
                Object[] paramsOIMOI = new Object[]{
                    "ING",
                    " ",
                    new Integer(0),
                    new Integer(0),
                    glbDtimeOIMOI
                };
                logger.debug("Ejecutando sentencia UPDATE LINC SFBDB OIMOI, parametros: {}", Arrays.toString(paramsOIMOI));
                ejecutarSentencia(query(UPDATE_LINC_SFBDB_OIMOI), paramsOIMOI, "UPDATE_LINC_SFBDB_OIMOI");
            }
        } catch (TipoDatoException | ParseException e) {
            logger.error("Ocurrio un error recuperando parametros en funcion Reversa Retenciones: {}", e.getMessage(), e);
            throw new ServicioException(21738, "Ocurrio un error recuperando parametros en funcion Reversa Retenciones.");
        }
    }

    /**
     * Tipo de producto sobre el cual se hara la operacion.
     *
     * @param datos : DatosOperacion.
     * @return producto recuperado segun la cuenta destino.
     * @throws TipoDatoException
     * @throws ServicioException
     */
    public Producto crearProducto(DatosOperacion datos) throws TipoDatoException, ServicioException {
        String cuentaDestino = datos.obtenerString("cuentaDestino");

        // The first digit of cuentaDestino selects the product type; an account starting with "2"
        // matches whichever concept constant equals 2. This relies on the caller's earlier
        // validation, since an empty or non-numeric value would fail here with a runtime
        // exception.
        Integer tipoProducto = Integer.parseInt(cuentaDestino.substring(0, 1));
        Producto pd = null;
        boolean productoActivo = false;
        if (UtileriaDeDatos.isEquals(tipoProducto, Constantes.CONCEPTO_CC)) { //Cuenta corriente
            logger.debug("Se creara producto cuenta corriente...");
            // Each branch builds the retriever for its product type and casts the result to the
            // matching model class to read its state.
            FSRecuperarDatosCuentaCorriente fs = new FSRecuperarDatosCuentaCorriente(jdbcTemplate, dbLink);
            pd = fs.recuperarDatosCuentaCorriente(cuentaDestino);
            CuentaCorriente cc = (CuentaCorriente) pd;
            productoActivo = UtileriaDeDatos.isEquals(
                    cc.getCodEstado(),
                    Constantes.CC_ESTADO_ACTIVO);
        } else if (UtileriaDeDatos.isEquals(tipoProducto, Constantes.CONCEPTO_AH)) { //Ahorro
            logger.debug("Se creara producto cuenta ahorro...");
            FSRecuperarDatosCuentaAhorro fs = new FSRecuperarDatosCuentaAhorro(jdbcTemplate, dbLink);
            pd = fs.recuperarDatosCuentaAhorro(cuentaDestino);
            CuentaAhorro ca = (CuentaAhorro) pd;
            productoActivo = UtileriaDeDatos.isEquals(
                    ca.getCodEstado(),
                    Constantes.AH_ESTADO_ACTIVA);
        } else if (UtileriaDeDatos.isEquals(tipoProducto, Constantes.CONCEPTO_CD)) { //Certificado
            logger.debug("Creando producto cuenta certificado...");
            // Certificates are accepted in only two states, checked below, rather than being
            // compared with an active state like the other products.
            FSRecuperarDatosCuentaCertificado fs = new FSRecuperarDatosCuentaCertificado(jdbcTemplate, dbLink);
            pd = fs.recuperarDatosCuentaCertificado(cuentaDestino);
            productoActivo = Boolean.TRUE;
            Certificado cd = (Certificado) pd;
            // The certificate must be either retained or deposited; any other state raises 20425.
            if (!UtileriaDeDatos.isEquals(cd.getCodEstadoCertificado(), Constantes.CD_ESTADO_RETENIDO)
                    && !UtileriaDeDatos.isEquals(cd.getCodEstadoCertificado(), Constantes.CD_ESTADO_DEPOSITADO)) {
                throw new ServicioException(20425, "ESTADO DEL DEPOSITO INCORRECTO PARA OPERACION");
            }
        } else if (UtileriaDeDatos.isEquals(tipoProducto, Constantes.CONCEPTO_PP)) { //Prestamo
            logger.debug("Creando producto prestamo...");
            // Loans are retrieved by the same full 13-digit account number as the other product
            // types.
            FSRecuperarDatosCuentaPrestamo fs = new FSRecuperarDatosCuentaPrestamo(jdbcTemplate, dbLink);
            pd = fs.recuperarDatosCuentaPrestamo(cuentaDestino);
            CuentaPrestamo cp = (CuentaPrestamo) pd;
            productoActivo = UtileriaDeDatos.isEquals(
                    cp.getCodEstadoPrestamo(),
                    Constantes.PP_ESTADO_ACTIVO);
        } else {
            // Any leading digit that matches none of the four concept constants is rejected with
            // 21001.
            logger.error("Numero de cuenta incorrecto, tipo producto: {}", tipoProducto);
            throw new ServicioException(21001, "Numero de cuenta incorrecto.");
        }

        // Stored under "pd" for later steps that share this DatosOperacion, and also returned for
        // direct use.
        datos.agregarDato("pd", pd);

        return pd;
    }
}
