/*
 * Writes one row to the SFB change log table DAALG over a database link, after validating and
 * defaulting the input held in a DatosOperacion. registroLogCambiosSfb rejects missing mandatory
 * fields with a ServicioException, then checks the action, ispec, channel and catalog fields. A
 * failed check does not stop the write: the row is still inserted, with action ERR and the reason
 * in the last column. Before that insert it takes a per-office daily correlative from SFBDB_AAMCD,
 * inserting the counter row on the first use of the day or locking and incrementing it afterwards.
 * Values written back into datos (correlativoDiario, glbDtimeDAALG, tipReg) remain visible to the
 * caller.
 */
package sv.gob.bfa.core.fs;

import static sv.gob.bfa.core.util.UtileriaDeDatos.adaptarMapa;
import static sv.gob.bfa.core.util.UtileriaDeDatos.isEquals;
import static sv.gob.bfa.core.util.UtileriaDeDatos.isGreaterThanZero;
import static sv.gob.bfa.core.util.UtileriaDeDatos.isNull;
import static sv.gob.bfa.core.util.UtileriaDeParametros.validarParametro;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros.TipoValidacion;

/**
 * Registro en el log de cambios SFB (tabla DAALG).
 *
 */

public class FSRegistrarLogCambiosSFB extends FSBase {

    /**
     * Prefix placed before parameter names in the validation messages of the first check block.
     */
    private static final String NOM_COD_FUNC = "FSRTDAALG: ";

    /**
     * Selects MADMIN.FNC_CORREL_CANAL for one bound argument under the alias numTran.
     */
    private static final String SELECT_MADMIN_FNC_CORREL_CANAL = "SELECT MADMIN.FNC_CORREL_CANAL(?) as numTran FROM DUAL ";

    /**
     * Constructor para el servicio.
     *
     * @param jdbcTemplate, JdbcTemplate para ejecutar las sentencias en
     *                      Oracle.
     * @param dbLink ,      DBLink usado en las sentencias.
     */
    public FSRegistrarLogCambiosSFB(final JdbcTemplate jdbcTemplate, final String dbLink) {
        // The logger, query() and ejecutarSentencia used below are not declared in this class, so
        // they are inherited along with the template and link.
        super(jdbcTemplate, dbLink);
    }

    /**
     * Lists 33 columns and 33 placeholders in eleven groups of three; paramsINSERT_DAALG must
     * supply its values in exactly this column order, so a new column needs a name, a placeholder
     * and an array entry at the same position.
     */
    private static String INSERT_SFBDB_DAALG = "INSERT INTO LINC."
            + "SFBDB_DAALG@DBLINK@" + " "
            + " (" + " "
            + " GLB_DTIME " + " "
            + " , AHOREGLOG " + " "
            + " , ACOUSUARIO " + " "
            + " , ACOTERMIN " + " "
            + " , DCO_OFICI " + " "
            + " , ACOTERALI " + " "
            + "  , DCOTIPTER " + " "
            + " , SCO_IDENT " + " "
            + " , ACU_PRODU " + " "
            + "  , ACU_OFICI " + " "
            + " , ACUNUMCUE " + " "
            + " , ACUDIGVER " + " "
            + "  , ACO_REPOR " + " "
            + " , AFEREGLOG " + " "
            + " , AVA_ANTER " + " "
            + "  , AVA_POSTE " + " "
            + " , ANOCAMPRI " + " "
            + " , ANO_TABLA " + " "
            + "  , ANOCAMPO " + "  "
            + " , AVACAMPRI " + " "
            + " , ACO_ACCIO " + " "
            + "  , ACO_CANAL " + " "
            + " , ACO_CONCE " + " "
            + " , DCOTRAORI " + " "
            + "  , ANUAUTORI " + " "
            + " , ANUSECACC " + " "
            + " , ACO_ESTAD " + " "
            + "  , ANODIRIP " + "  "
            + " , ACOTIPREG " + " "
            + " , AFERELSIS " + " "
            + "  , ACO_CATAG " + " "
            + " , ANO_CATAG " + " "
            + " , ADEPARBUS " + " "
            + "    ) " + " "
            + " VALUES " + " "
            + " ( ?, ?, ? " + "," + " "
            + " ?, ?, ? " + "," + " "
            + " ?, ?, ? " + "," + " "
            + " ?, ?, ? " + "," + " "
            + " ?, ?, ? " + "," + " "
            + " ?, ?, ? " + "," + " "
            + " ?, ?, ? " + "," + " "
            + " ?, ?, ? " + "," + " "
            + " ?, ?, ? " + "," + " "
            + " ?, ?, ? " + "," + " "
            + " ?, ?, ?" + " "
            + " ) " + " ";

    /**
     * Counts counter rows for the key (type, office, product, date); the result chooses between
     * inserting a new counter row and updating an existing one.
     */
    private static final String SELECT_COUNT_SFBDB_AAMCD =
            " SELECT COUNT(ANUCORDIA) AS CANREGISTRO "
                    + " FROM LINC.SFBDB_AAMCD@DBLINK@ WHERE ACOTIPCOR = ? "
                    + "   AND ACO_OFICI = ? "
                    + "   AND ACO_PRODU = ? "
                    + "   AND AFE_CORRE = ? "
                    + "";

    /**
     * Yields a new GLB_DTIME value; it is run once for a new AAMCD row and again for the DAALG
     * row.
     */
    private static String SELECT_GLBDTIME_DIF =
            "SELECT MADMIN.GENERATE_GLBDTIME_DIF as glbDtime FROM DUAL";

    /**
     * Same key and bind order as the count query, so params_SELECT_SFBDB_AAMCD serves both.
     */
    private static final String SELECT_SFBDB_AAMCD =
            "SELECT ANUCORDIA AS CORRELATIVODIARIO "
                    + " FROM LINC.SFBDB_AAMCD@DBLINK@ " + " " + "WHERE ACOTIPCOR = ? " + "   AND ACO_OFICI = ? "
                    + "   AND ACO_PRODU = ? " + "   AND AFE_CORRE = ? " + " FOR UPDATE ";

    /**
     * Seven columns in the order GLB_DTIME, office, product, type, date, name, correlative, which
     * paramsINSERT_SFBDB_AAMCD follows.
     */
    private static final String INSERT_SFBDB_AAMCD =
            " INSERT INTO LINC.SFBDB_AAMCD@DBLINK@ (" + "  GLB_DTIME, " + "ACO_OFICI, "
                    + "ACO_PRODU, " + "  ACOTIPCOR, " + "AFE_CORRE, " + "ANO_CORRE, " + "  ANUCORDIA ) " + "  VALUES (	 "
                    + "?, " + " 	?,  " + " 	 " + "	?,	" + "	?, " + " 	?,  " + " 	?,	" + "?	" + ")";

    /**
     * Binds the new correlative first, then the key in the same order as the SELECT.
     */
    private static final String UPDATE_SFBDB_AAMCD =
            " UPDATE LINC.SFBDB_AAMCD@DBLINK@ " + "  SET ANUCORDIA = ? " + "WHERE ACOTIPCOR = ? "
                    + "   AND ACO_OFICI = ? " + "   AND ACO_PRODU = ? " + "   AND AFE_CORRE = ? " + " ";

    /**
     * Registrar log de cambios SFB.
     *
     * @param datos , datos de entrada que contienen toda la informacion
     *              necesaria para el registro en DAALG.
     * @throws ServicioException
     *
     */
    public void registroLogCambiosSfb(final DatosOperacion datos)
            throws ServicioException, TipoDatoException {
        // Work runs in stages: strict validation that aborts, defaulting of optional fields, a
        // rule check that only marks the record as ERR, then the daily correlative and the DAALG
        // insert.
        logger.info("[1. Generar registro log de cambios SFB]");
        try {
            logger.debug("Recuperacion de parametros...");
            logger.debug("Validaciones de parametros mandatorios");
            validarParametro(datos.obtenerValor("codPantalla"), NOM_COD_FUNC + "codPantalla",
                    TipoValidacion.CADENA_VACIA);
            validarParametro(datos.obtenerValor("codAccion"), NOM_COD_FUNC + "codAccion",
                    TipoValidacion.CADENA_VACIA);
            // The four-argument form takes a fallback value, CAMPO here, as in the defaulting
            // block below; the empty-string check on nomCampo runs after it.
            validarParametro(datos, "nomCampo", "CAMPO", TipoValidacion.OBJETO_NULO);
            validarParametro(datos.obtenerValor("nomCampo"), NOM_COD_FUNC + "nomCampo",
                    TipoValidacion.CADENA_VACIA);
            // fechaSistemaAMD and fechaRelativa must be positive integers; both are written
            // unchanged into DAALG, as AFEREGLOG and AFERELSIS.
            validarParametro(datos.obtenerValor("fechaSistemaAMD"), "fechaSistemaAMD",
                    TipoValidacion.ENTERO_MAYOR_CERO);
            validarParametro(datos.obtenerValor("fechaRelativa"), "fechaRelativa",
                    TipoValidacion.ENTERO_MAYOR_CERO);

        } catch (Exception e) {
            // Every exception from this block, whatever its kind, becomes code 21010; the
            // underlying cause appears only in this debug log.
            logger.debug("Error en validacion de parametros. {}", e);

            throw new ServicioException(21010, "Parametros incompletos para registro de Transaccion");
        }

        logger.debug(
                "Validacion de parametros mandatorios pero que pueden tomar un valor por defecto");
        try {
            // Defaults, per the log message above: channel SFB, empty catalog fields, an account
            // of 13 zeros, blank client and after-value, transfer 0 and concept 3. The 13-zero
            // account fits the substring split at the DAALG insert, giving 0, 0, 0 and 0.
            validarParametro(datos, "canal", "SFB", TipoValidacion.CADENA_VACIA);
            validarParametro(datos, "tipReg", "", TipoValidacion.OBJETO_NULO);
            validarParametro(datos, "nomCat", "", TipoValidacion.OBJETO_NULO);
            validarParametro(datos, "codCat", "", TipoValidacion.OBJETO_NULO);
            validarParametro(datos, "cuentaDeposito", "0000000000000", TipoValidacion.OBJETO_NULO);
            validarParametro(datos, "codCliente", " ", TipoValidacion.OBJETO_NULO);
            validarParametro(datos, "despues", " ", TipoValidacion.OBJETO_NULO);
            validarParametro(datos, "numTransferencia", 0, TipoValidacion.OBJETO_NULO);
            validarParametro(datos, "conce", 3, TipoValidacion.OBJETO_NULO);

        } catch (TipoDatoException | java.text.ParseException e) {
            logger.error("Error inesperado: Parámetros incompletos para registro de transacción " + e.getMessage(), e);

            throw new ServicioException(21730, "Error Parámetros incompletos para registro de transacción");
        }

        try {
            // Holds the rejection reason; it is written to ADEPARBUS and stays empty when all
            // checks pass.
            String params = "";
            String codAccion = datos.obtenerString("codAccion");

            // Checks run in order and only the first failure sets codAccion to ERR and its reason;
            // the record is still inserted, so a bad request leaves an ERR row rather than an
            // exception.
            if (isNull(datos.obtenerString("codAccion"))
                    || isEquals(datos.obtenerString("codAccion").length(), 0)
                    || isNull(datos.obtenerString("ispec")) || isEquals(datos.obtenerString("ispec").length(), 0)
                    || isNull(datos.obtenerString("canal")) || isEquals(datos.obtenerString("canal").length(), 0)) {
                codAccion = "ERR";
                params = "ACCION O ISPEC O CANAL VACIO";
            } else {
                // Nineteen action codes are accepted; the message lists the same set for the log
                // row.
                if (!isEquals(datos.obtenerString("codAccion"), "ADI")
                        && !isEquals(datos.obtenerString("codAccion"), "BOR")
                        && !isEquals(datos.obtenerString("codAccion"), "CON")
                        && !isEquals(datos.obtenerString("codAccion"), "MOD")
                        && !isEquals(datos.obtenerString("codAccion"), "CNF")
                        && !isEquals(datos.obtenerString("codAccion"), "SOL")
                        && !isEquals(datos.obtenerString("codAccion"), "PRO")
                        && !isEquals(datos.obtenerString("codAccion"), "REP")
                        && !isEquals(datos.obtenerString("codAccion"), "AUT")
                        && !isEquals(datos.obtenerString("codAccion"), "REV")
                        && !isEquals(datos.obtenerString("codAccion"), "RCH")
                        && !isEquals(datos.obtenerString("codAccion"), "INI")
                        && !isEquals(datos.obtenerString("codAccion"), "FIN")
                        && !isEquals(datos.obtenerString("codAccion"), "BLO")
                        && !isEquals(datos.obtenerString("codAccion"), "DBL")
                        && !isEquals(datos.obtenerString("codAccion"), "RES")
                        && !isEquals(datos.obtenerString("codAccion"), "HAB")
                        && !isEquals(datos.obtenerString("codAccion"), "DES")
                        && !isEquals(datos.obtenerString("codAccion"), "PWD")) {
                    codAccion = "ERR";
                    params =
                            " ACCION INCORRECTA: '" + datos.obtenerString("codAccion") + "'" + " SE ESPERA: CON,MOD,ADI,BOR,CNF,SOL,PRO,REP,AUT,REV,RCH,INI,FIN,BLO,DBL,RES,HAB,DES,PWD ";
                } else {
                    // ispec must be exactly five characters; "ABCD" or "ABCDEF" is marked ERR.
                    if (!isEquals(datos.obtenerString("ispec").length(),2 + 3)) {
                        codAccion = "ERR";
                        params = "LONGITUD DE ISPEC DEBE SER 5";
                    } else {
                        // Only the channels SFB and VEN pass this check.
                        if (!isEquals(datos.obtenerString("canal"), "SFB")
                                && !isEquals(datos.obtenerString("canal"), "VEN")) {
                            codAccion = "ERR";
                            params = "CANAL INCORRECTO";
                        } else {
                            // Records of type A, N, X or 9 must carry both a catalog name and a
                            // catalog code, and an empty params for ADI, BOR and MOD.
                            if (isEquals(datos.obtenerString("tipReg"), "A")
                                    || isEquals(datos.obtenerString("tipReg"), "N")
                                    || isEquals(datos.obtenerString("tipReg"), "X")
                                    || isEquals(datos.obtenerString("tipReg"), "9")) {
                                if (isEquals(datos.obtenerString("nomCat").length(), 0)
                                        || isEquals(datos.obtenerString("codCat").length(), 0)) {
                                    codAccion = "ERR";
                                    params =
                                            "REGISTRO ES " + datos.obtenerString("tipReg") + " Y NOMBRE CATALOGO O CODIGO DE CATALOGO ESTA VACIO ";
                                } else if (isGreaterThanZero(datos.obtenerString("params").length())
                                        && (isEquals(datos.obtenerString("codAccion"), "ADI")
                                        || isEquals(datos.obtenerString("codAccion"), "BOR")
                                        || isEquals(datos.obtenerString("codAccion"), "MOD"))) {
                                    codAccion = "ERR";
                                    params = "GD-AA-PARAMS DEBE ESTAR VACIA PARA ACCIONES ADI,BOR,MOD ";
                                }
                            } else {
                                // Any other record type, including the empty default, must leave
                                // both catalog fields empty.
                                if (isGreaterThanZero(datos.obtenerString("nomCat").length())
                                        || isGreaterThanZero(datos.obtenerString("codCat").length())) {
                                    codAccion = "ERR";
                                    params =
                                            "REGISTRO ES " + datos.obtenerString("tipReg") + " Y NOMBRE O CODIGO DE CATALOGO VIENE LLENO ";
                                }
                            }
                        }
                    }
                }
            }

            // Runs after the checks, so the reasons above quote the type as received, while DAALG
            // stores T with empty catalog fields for every type other than A, N, X or 9.
            if (!isEquals(datos.obtenerString("tipReg"), "A")
                    && !isEquals(datos.obtenerString("tipReg"), "N")
                    && !isEquals(datos.obtenerString("tipReg"), "X")
                    && !isEquals(datos.obtenerString("tipReg"), "9")) {
                datos.agregarDato("tipReg", "T");
                datos.agregarDato("nomCat", "");
                datos.agregarDato("codCat", "");
            }

            /*
             * ------------------------------------------------------- 2. Recuperar Correlativo
             * Diario
             * -------------------------------------------------------
             */
            logger.debug("2. Recuperar Correlativo Diario....");
            Integer correlativoDiario;
            Map<String, Object> SFBDB_AAMCD_Map;
            // Starts at 1, the value given to the first record of the day when no counter row
            // exists.
            correlativoDiario = 1;
            Date fechaSistemaDate;
            Integer fechaSistemaAMD;
            // The six-digit system date is turned into a Date and then into the eight-digit date
            // that keys the counter row.
            fechaSistemaDate = UtileriaDeDatos.fecha6ToDate(datos.obtenerInteger("fechaSistema"));
            fechaSistemaAMD = UtileriaDeDatos.tofecha8yyyyMMdd(fechaSistemaDate);
            // Key values in the WHERE order: correlative type 4, the transaction office, product 0
            // and the date.
            Object[] params_SELECT_SFBDB_AAMCD = {4, datos.obtenerInteger("codOficinaTran"), 0,
                    fechaSistemaAMD};
            logger.debug("Ejecutando sentencia SELECT_SFBDB_AAMCD, parametros: {}",
                    Arrays.toString(params_SELECT_SFBDB_AAMCD));
            // Counting first avoids calling queryForMap when nothing matches, since it throws on
            // zero rows; the count picks the branch.
            Integer countSFBDB_AAMCD = jdbcTemplate.queryForObject(
                    query(SELECT_COUNT_SFBDB_AAMCD), Integer.class,
                    params_SELECT_SFBDB_AAMCD);
            // No counter row yet for this office and day.
            if (isEquals(countSFBDB_AAMCD, new Integer(0))) {
                Long glbDtime = jdbcTemplate.queryForObject(
                        query(SELECT_GLBDTIME_DIF), Long.class);
                logger.debug("Insertando en tabla SFBDB_AAMCD");
                // These values follow the column order of INSERT_SFBDB_AAMCD, which differs from
                // the WHERE order of the SELECT: office, product 0, then type 4. The first record
                // of the day gets 1, and 2, the next number to hand out, is stored.
                Object[] paramsINSERT_SFBDB_AAMCD = {glbDtime,
                        datos.obtenerInteger("codOficinaTran"), 0, 4, fechaSistemaAMD, "CORR DIA DAALG", correlativoDiario + 1};
                logger.debug("Ejecutando sentencia INSERT LINC SFBDB AAMCD, parametros: "
                        + Arrays.toString(paramsINSERT_SFBDB_AAMCD));
                // Creates the counter row for this office and day, so later calls that day take
                // the update branch.
                this.ejecutarSentencia(
                        query(INSERT_SFBDB_AAMCD),
                        paramsINSERT_SFBDB_AAMCD);
                // The DAALG insert reads correlativoDiario back from datos, so both branches must
                // put it there.
                datos.agregarDato("correlativoDiario", correlativoDiario);

            } else {
                logger.debug("Ejecutando sentencia SELECT LINC SFBDB AAMCD, parametros: "
                        + Arrays.toString(params_SELECT_SFBDB_AAMCD));
                // queryForMap expects exactly one row for the key. Spring throws if more than one
                // row is found. FOR UPDATE locks the row until the caller's transaction ends, so a
                // concurrent registration waits and reads the number this one writes back.
                SFBDB_AAMCD_Map = jdbcTemplate.queryForMap(query(SELECT_SFBDB_AAMCD),
                        params_SELECT_SFBDB_AAMCD);
                AdaptadorDeMapa adaptador = adaptarMapa(SFBDB_AAMCD_Map);
                // The stored value is the number for this record; a row holding 7 gives this
                // record 7 and is then updated to 8.
                correlativoDiario = adaptador.getInteger("correlativoDiario");
                datos.agregarDato("correlativoDiario", correlativoDiario);

                correlativoDiario++;
                // Key order matches UPDATE_SFBDB_AAMCD: type, office, product, date.
                Object[] paramsUPDATE_SFBDB_AAMCD = {correlativoDiario, 4,
                        datos.obtenerInteger("codOficinaTran"), 0, fechaSistemaAMD};
                logger.debug("correlativoDiario:" + correlativoDiario);

                logger.debug("Ejecutando sentencia UPDATE LINC SFBDB AAMCD, parametros: {} "
                        + Arrays.toString(paramsUPDATE_SFBDB_AAMCD));
                // Writes back the incremented value, 8 after reading 7, so the next registration
                // that day for the office gets 8.
                this.ejecutarSentencia(
                        query(UPDATE_SFBDB_AAMCD),
                        paramsUPDATE_SFBDB_AAMCD);
            }

            // Obtener el GLBDTIME para el registro en DAALG
            Long glbDtimeDAALG = (long) 0;
            logger.debug("Ejecutando sentencia obtenerGlbDtime ");
            if (glbDtimeDAALG.compareTo((long) 0) == 0) {
                // A fresh GLB_DTIME for the log row, separate from the one used for a new counter
                // row.
                glbDtimeDAALG =
                        jdbcTemplate.queryForObject(
                                query(SELECT_GLBDTIME_DIF), Long.class);
                // Kept in datos so the caller can find the key of the row written.
                datos.agregarDato("glbDtimeDAALG", glbDtimeDAALG);
            }
            // Values follow the 33 columns of INSERT_SFBDB_DAALG. cuentaDeposito is cut into
            // product (chars 0-2), office (3-5), number (6-11) and check digit (12 on);
            // "1112223333334" gives 111, 222, 333333 and 4. A shorter or non-numeric value throws
            // an unchecked exception that the catch below does not handle. The terminal alias is
            // "wu" plus the cash desk number padded to three digits, so 7 gives wu007.
            Object[] paramsINSERT_DAALG = {
                    glbDtimeDAALG
                    , datos.obtenerInteger("horaSistema")
                    , datos.obtenerString("codCajero")
                    , "wu".concat(String.format("%03d", datos.obtenerInteger("numCaja")))
                    , datos.obtenerInteger("codOficina")
                    , datos.obtenerInteger("codTerminal")
                    , 1
                    , datos.obtenerString("codCliente")
                    , Integer.valueOf(datos.obtenerString("cuentaDeposito").substring(0, 3))
                    , Integer.valueOf(datos.obtenerString("cuentaDeposito").substring(3, 6))
                    , Integer.valueOf(datos.obtenerString("cuentaDeposito").substring(6, 12))
                    , Integer.valueOf(datos.obtenerString("cuentaDeposito").substring(12))
                    , " "
                    , datos.obtenerInteger("fechaSistemaAMD")
                    , " "
                    , datos.obtenerString("despues")
                    , "ANU-TRANS"
                    , "AATTR"
                    , datos.obtenerString("nomCampo")
                    , String.valueOf(datos.obtenerInteger("numTransferencia"))
                    , codAccion
                    , datos.obtenerString("canal")// canal asignado
                    , datos.obtenerInteger("conce")

                    , datos.obtenerString("codPantalla")
                    , 0
                    , datos.obtenerInteger("correlativoDiario")
                    , 0
                    , " "
                    , datos.obtenerString("tipReg")
                    , datos.obtenerInteger("fechaRelativa")
                    , datos.obtenerString("codCat")
                    , datos.obtenerString("nomCat")
                    , params
            };



            logger.debug("Ejecutando sentencia INSERT_SFBDB_DAALG, parametros: "
                    + Arrays.toString(paramsINSERT_DAALG));
            // Like every SQL string here, the statement carries the @DBLINK@ marker and passes
            // through query() before it runs.
            this.ejecutarSentencia(query(INSERT_SFBDB_DAALG), paramsINSERT_DAALG);

            // Clears tipReg after the insert, so the T set above does not stay in datos for the
            // caller.
            datos.agregarDato("tipReg", "");


        } catch (TipoDatoException | java.text.ParseException e) {
            // Only TipoDatoException and ParseException become code 21730 here; database and other
            // unchecked exceptions propagate as thrown.
            logger.error("Error en preparacion de transaccion para registrar en DAALG : " + e.getMessage(), e);

            throw new ServicioException(21730, "Revisar RegistrarLogCambiosSFB en SVC-COMUNES: Error " + e.getMessage());
        }
    }

}
