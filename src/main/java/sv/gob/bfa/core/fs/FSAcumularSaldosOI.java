/*
 * Keeps monthly and per-day counts and amounts of operations for each document holder in
 * SFBDB_OIACT, one row per service type, identity type, document number, year and month.
 * acumularSaldosOI reads and validates its inputs from DatosOperacion and looks for that month's
 * row. If there is none, it resolves a client code from the document, or failing that a person
 * code, and inserts a new row stamped with a glbDtime from FSAuxiliares. Once the row is
 * confirmed, it reads the month counters and the day's columns, adds one operation and the amount
 * (or subtracts them on a reversal), and writes them back. The client code goes back to the caller
 * through DatosOperacion.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;

/**
 * Funciones de Soporte.
 *
 */
public class FSAcumularSaldosOI extends FSBase {

    /**
     * Prefijo para el log.
     */
    private static final String NOM_COD_FUNC = "FSASOI: ";

    /**
     * Reads the month row for one document. NVL turns a null client into a single space and null
     * accumulators into 0, so the adapter never sees nulls for these columns. The five key columns
     * here are the same key used by the existence check, the dynamic select and the update.
     */
    private static final String SELECT_SFBDB_OIACT = "SELECT NVL(sco_ident, ' ') as codCliente, "
            + "     NVL(OCNACUMES,0) AS cantidadOperacionesMes, "
            + "     NVL(OMOACUMES,0) AS saldoOperacionesMes "
            + "     FROM LINC.SFBDB_OIACT@DBLINK@ "
            + "     WHERE OCOTIPSER = ? "
            + "     AND OCOTIPIDE = ? "
            + "     AND ONU_DOCUM = ? "
            + "     AND ONUANOCTL = ? "
            + "     AND ONUMESCTL = ?";

    /**
     * Client lookup for document types other than NIT and DUI: matches the identity type and the
     * raw document string.
     */
    private static final String SELECT_CODCLIENTE = "SELECT SCO_IDENT AS codCliente"
            + "\tFROM LINC.SFBDB_BSMCL@DBLINK@"
            + "\tWHERE SCOTIPIDE = ?"
            + "\tAND SNUOTROID = ?";

    /**
     * Fallback person lookup for the same types, used only when the client lookup returns no row.
     */
    private static final String SELECT_CODPERSONA = "SELECT OCO_PERSO AS codPersona"
            + "\tFROM LINC.SFBDB_OIMPE@DBLINK@"
            + "\tWHERE OCOTIPIDE = ?"
            + "\tAND OCODOCGEN = ?";

    /**
     * Client lookup by DUI, taking the eight-digit number and the check digit as separate integer
     * parameters.
     */
    private static final String SELECT_CODCLIENTE_DUI = "SELECT SCO_IDENT AS codCliente "
            + "\tFROM LINC.SFBDB_BSMCL@DBLINK@"
            + "\tWHERE SNU_DUI = ?"
            + "\tAND ACUDIGDUI = ?";

    /**
     * Fallback person lookup by DUI. Unlike the client lookup, it adds a fixed filter on
     * OSEREGBOR.
     */
    private static final String SELECT_CODPERSONA_DUI = "SELECT OCO_PERSO AS codPersona "
            + "\tFROM LINC.SFBDB_OIMPE@DBLINK@"
            + "\tWHERE OCODUICOR = ?"
            + "\tAND OCODUIDIG = ? "
            + "  AND OSEREGBOR = 2";

    /**
     * Client lookup by NIT, with its five parts bound in order: department, municipality, date,
     * correlative and check digit.
     */
    private static final String SELECT_CODCLIENTE_NIT = "SELECT SCO_IDENT AS codCliente "
            + "\tFROM LINC.SFBDB_BSMCL@DBLINK@"
            + "\tWHERE SCODEPNIT = ?"
            + "\tAND SCOMUNNIT = ?"
            + "\tAND SFE_NIT = ?"
            + "\tAND SNUCORNIT = ?"
            + "\tAND ACU_DIGTR = ?";

    /**
     * Fallback person lookup by NIT, bound with the same five-part parameter array as the client
     * query.
     */
    private static final String SELECT_CODPERSONA_NIT = "SELECT OCO_PERSO AS codPersona "
            + "\tFROM LINC.SFBDB_OIMPE@DBLINK@"
            + "\tWHERE OCONITDEP = ? "
            + "  AND OCONITNUM = ? "
            + "  AND OCONITFEC = ? "
            + "  AND OCONITCOR = ? "
            + "  AND OCONITDIG = ?";

    /**
     * The column order here must match paramsOIACT: glbDtime, service, year, month, client,
     * person, identity type, document.
     */
    private static final String INSERT_SFBDB_OIACT = "INSERT INTO LINC.SFBDB_OIACT@DBLINK@ (GLB_DTIME,OCOTIPSER,ONUANOCTL,ONUMESCTL,SCO_IDENT,OCO_PERSO,OCOTIPIDE,ONU_DOCUM) VALUES (?,?,?,?,?,?,?,?)";

    /**
     * Existence check run right after the insert. Only whether a row comes back matters, not the
     * value.
     */
    private static final String SELECT_NUMDOC_SFBDB_OIACT = "SELECT ONU_DOCUM AS numDocOIACT"
            + "\tFROM LINC.SFBDB_OIACT@DBLINK@"
            + "\tWHERE OCOTIPSER = ?"
            + "\tAND OCOTIPIDE = ?"
            + "\tAND ONU_DOCUM = ?"
            + "\tAND ONUANOCTL = ?"
            + "\tAND ONUMESCTL = ?";

    private static final String SQL_SELECT_DINAMICO = "SELECT NVL(@DCOLUMNA@, 0) AS cantidadOperacionesDia, "
            + "\tNVL(@DCOLUMNA@,0)   AS  saldoOperacionesDia, "
            + "\tNVL(OCNACUMES,0) AS cantidadOperacionesMes,"
            + "\tNVL(OMOACUMES,0) AS saldoOperacionesMes"
            + "\tFROM LINC.SFBDB_OIACT@DBLINK@"
            + "\tWHERE OCOTIPSER = ?"
            + "\tAND OCOTIPIDE = ?"
            + "\tAND ONU_DOCUM = ?"
            + "\tAND ONUANOCTL = ?"
            + "\tAND ONUMESCTL = ?";

    private static final String SQL_UPDATE_DINAMICO = "UPDATE LINC.SFBDB_OIACT@DBLINK@"
            + "\tSET OCNACUMES \t= ?,"
            + "\tOMOACUMES \t\t= ? ,"
            + "\t@DCOLUMNA@\t\t= ? , "
            + "\t@DCOLUMNA@  \t= ?"
            + "\tWHERE OCOTIPSER = ?"
            + "\tAND OCOTIPIDE \t= ?"
            + "\tAND ONU_DOCUM \t= ?"
            + "\tAND ONUANOCTL \t= ?"
            + "\tAND ONUMESCTL \t= ?";

    /**
     * Constructor de Funciones de Soporte.
     *
     * @param jdbcTemplate plantilla JDBC
     *
     * @param dbLink enlace de base de datos
     */
    public FSAcumularSaldosOI(final JdbcTemplate jdbcTemplate, final String dbLink) {
        // FSBase keeps the template and link. They are used by every query here and passed on to
        // FSAuxiliares when the row is created.
        super(jdbcTemplate, dbLink);
    }

    /**
     * Adds one operation to the holder's counters for the month and day, creating the month row
     * first if needed. Puts codCliente into datos only when the row exists after that step.
     */
    public void acumularSaldosOI(final DatosOperacion datos) throws ServicioException {
        logger.info("Iniciando funcion de soporte calcular Plazo Seguro ");
        try {
            // Declaracion de variables Obtenidas de DatosOperacion
            Integer codTipoServicio = datos.obtenerInteger("codTipoServicio");
            BigDecimal valorMovimiento = datos.obtenerBigDecimal("valorMovimiento");
            Integer codTipoDocumentoLocal = datos.obtenerInteger("codTipoDocumentoLocal");
            String numDocumentoLocal = datos.obtenerString("numDocumentoLocal");
            Integer anioTran = datos.obtenerInteger("anioTran");
            Integer mesTran = datos.obtenerInteger("mesTran");
            Integer diaTran = datos.obtenerInteger("diaTran");
            Integer senReversa = datos.obtenerInteger("senReversa");

            // Declaracion de variables nuevas
            Map<String, Object> SFBDB_OIACT_Map = null;
            // A single space is the "not known" value. It is written into the insert when no
            // lookup finds a client, and it is also what gets returned then.
            String codCliente = " ";
            String codPersona = " ";
            String numDocOIACT = null;
            Map<String, Object> SFBDB_OIACT_DYNAMIC_Map = null;
            // Decides which branch runs. It is set to SI by the first lookup or by the post-insert
            // check, and accumulation happens only when it is SI.
            Integer senEncontrado = Constantes.NO;

            // Parametros entrada obligatorios
            UtileriaDeParametros.validarParametro(codTipoServicio, NOM_COD_FUNC + "codTipoServicio",
                    UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
            UtileriaDeParametros.validarParametro(valorMovimiento, NOM_COD_FUNC + "valorMovimiento",
                    UtileriaDeParametros.TipoValidacion.BIGDECIMAL_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(codTipoDocumentoLocal, NOM_COD_FUNC + "codTipoDocumentoLocal",
                    UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(numDocumentoLocal, NOM_COD_FUNC + "numDocumentoLocal",
                    UtileriaDeParametros.TipoValidacion.CADENA_VACIA);
            UtileriaDeParametros.validarParametro(anioTran, NOM_COD_FUNC + "anioTran",
                    UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(mesTran, NOM_COD_FUNC + "mesTran",
                    UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(diaTran, NOM_COD_FUNC + "diaTran",
                    UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
            // Only SI and NO pass validation, and the comparison with Constantes.SI below decides
            // whether the movement is added or subtracted.
            UtileriaDeParametros.validarParametro(senReversa, NOM_COD_FUNC + "senReversa",
                    UtileriaDeParametros.TipoValidacion.ENTERO_VALOR_EN, new Integer[] { Constantes.SI, Constantes.NO });

            // ACUIntegro realiza consulta a SFBDB_OIACT del dato ACUCODOI
            // ACUIntegro Procedimiento de codCliente que devuelve en DatosOperacion

            if (!UtileriaDeDatos.isEquals(numDocumentoLocal, " ")) {
                try {
                    // Query que obtiene a SFBDB_OIACT
                    final Object[] paramsSFBDB_OIACT = { codTipoServicio, codTipoDocumentoLocal, numDocumentoLocal,
                            anioTran, mesTran };
                    // queryForMap throws EmptyResultDataAccessException when the month row is
                    // missing. The catch below then leaves senEncontrado at NO so the row gets
                    // created.
                    SFBDB_OIACT_Map = jdbcTemplate.queryForMap(query(SELECT_SFBDB_OIACT), paramsSFBDB_OIACT);
                    if (!UtileriaDeDatos.mapIsEmptyOrNull(SFBDB_OIACT_Map)) {
                        senEncontrado = Constantes.SI;
                    }
                    // Takes the client code stored on the existing row, which is the code returned
                    // later when no insert is needed.
                    AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(SFBDB_OIACT_Map);
                    codCliente = adaptador.getString("codCliente");
                } catch (final EmptyResultDataAccessException e) {
                    // sin registro previo en SFBDB_OIACT
                }
            }

            // Runs when the month row was not found, or when the document is a single space and
            // the lookup was skipped.
            if (!UtileriaDeDatos.isEquals(senEncontrado, Constantes.SI)) {
                // ACUIntegro Si senEncontrado = la OC no se ha inicializado y no viene vacio el
                // numDocumentoLocal
                // busca codClinte y codPersona si
                if (!UtileriaDeDatos.isEquals(numDocumentoLocal, " ")) {
                    // NIT and DUI are split into their numeric parts for the lookup. Any other
                    // type is looked up by the raw document string.
                    switch (codTipoDocumentoLocal) {
                        // A NIT is cut by fixed positions into 2+2+6+3+1 digits. For example
                        // "06141501901234" gives 6, 14, 150190, 123 and 4; parseInt drops leading
                        // zeros. A shorter string throws StringIndexOutOfBoundsException and
                        // non-digits throw NumberFormatException; neither is caught by this
                        // method.
                        case Constantes.NIT:
                            // ACUIntegro aux genera codCliente devuelve en DatosOperacion
                            Integer departamentoNIT = Integer.parseInt(numDocumentoLocal.substring(0, 2));
                            Integer municipioNIT = Integer.parseInt(numDocumentoLocal.substring(2, 4));
                            Integer fechaNIT = Integer.parseInt(numDocumentoLocal.substring(4, 10));
                            Integer correlativoNIT = Integer.parseInt(numDocumentoLocal.substring(10, 13));
                            Integer digitoVerificadorNIT = Integer.parseInt(numDocumentoLocal.substring(13, 14));
                            final Object[] paramsSELECT = { departamentoNIT, municipioNIT, fechaNIT, correlativoNIT,
                                    digitoVerificadorNIT };
                            try {
                                // Client first, person second. At most one of codCliente and
                                // codPersona changes from a space, and if both lookups find
                                // nothing both stay as a space.
                                codCliente = jdbcTemplate
                                        .queryForObject(query(SELECT_CODCLIENTE_NIT), String.class, paramsSELECT);
                            } catch (final EmptyResultDataAccessException e) {
                                try {
                                    codPersona = jdbcTemplate
                                            .queryForObject(query(SELECT_CODPERSONA_NIT), String.class,
                                                    paramsSELECT);
                                } catch (final EmptyResultDataAccessException e1) {
                                    // Leaves the switch with both codes still a space. The insert
                                    // below still runs.
                                    break;
                                }
                            }
                            break;
                        // A DUI is cut into the first eight digits and the ninth check digit. For
                        // example "012345678" gives 1234567 and 8. Strings shorter than nine
                        // characters throw StringIndexOutOfBoundsException.
                        case Constantes.DUI:
                            // ACUIntegro aux genera codCliente devuelve en DatosOperacion
                            Integer numDui = Integer.parseInt(numDocumentoLocal.substring(0, 8));
                            Integer digitoVerificardorDui = Integer.parseInt(numDocumentoLocal.substring(8, 9));
                            try {
                                codCliente = jdbcTemplate
                                        .queryForObject(query(SELECT_CODCLIENTE_DUI), String.class, numDui,
                                                digitoVerificardorDui);
                            } catch (final EmptyResultDataAccessException e) {
                                try {
                                    codPersona = jdbcTemplate
                                            .queryForObject(query(SELECT_CODPERSONA_DUI), String.class, numDui,
                                                    digitoVerificardorDui);
                                } catch (final EmptyResultDataAccessException e1) {
                                    break;
                                }
                            }
                            break;
                        // Los casos restantes es decir diferentes a DUI y NIT es decir (pasaporte
                        // etc)
                        default:
                            // ACUIntegro aux genera codCliente devuelve en DatosOperacion
                            try {
                                // Any other identity type is matched on the type code and the
                                // document string exactly as received.
                                codCliente = jdbcTemplate
                                        .queryForObject(query(SELECT_CODCLIENTE), String.class, codTipoDocumentoLocal,
                                                numDocumentoLocal);
                            } catch (final EmptyResultDataAccessException e) {
                                try {
                                    codPersona = jdbcTemplate
                                            .queryForObject(query(SELECT_CODPERSONA), String.class,
                                                    codTipoDocumentoLocal, numDocumentoLocal);
                                } catch (final EmptyResultDataAccessException e1) {
                                    break;
                                }
                            }
                            break;
                    }
                }

                // ACUIntegro inserta registro en SFBDB_OIACT
                // Obtiene datosOperacion el valor de glbDtime
                logger.debug("obteniendo valor de glbDtime");
                // obtenerGlbDtime stores the value in datos, so it has to run before obtenerLong
                // reads glbDtime back.
                FSAuxiliares fsAux = new FSAuxiliares(jdbcTemplate, dbLink);
                fsAux.obtenerGlbDtime(datos);
                long glbDtime = datos.obtenerLong("glbDtime");
                final Object[] paramsOIACT = { glbDtime, codTipoServicio, anioTran, mesTran,
                        codCliente, codPersona, codTipoDocumentoLocal, numDocumentoLocal };
                logger.debug(
                        "Ejecutando insert en control de transacciones por limites de operaciones SFBSB_OIACT");
                // This insert runs even when the document is a single space. In that case a row
                // keyed by the blank document is created, but the check below is skipped.
                ejecutarSentencia(query(INSERT_SFBDB_OIACT), paramsOIACT);

                // ACUIntegro consulta a SFBDB_OIACT
                Object[] paramsSFBDB_OIACT = { codTipoServicio, codTipoDocumentoLocal, numDocumentoLocal,
                        anioTran, mesTran };
                // Resets the flag so only the post-insert check can enable accumulation.
                senEncontrado = Constantes.NO;
                if (!UtileriaDeDatos.isEquals(numDocumentoLocal, " ")) {
                    try {
                        // Confirms the new row can be read under the same five-part key. With a
                        // blank document this is skipped, so no counters are updated and
                        // codCliente is not returned.
                        numDocOIACT = jdbcTemplate.queryForObject(query(SELECT_NUMDOC_SFBDB_OIACT),
                                String.class, paramsSFBDB_OIACT);
                        if (!UtileriaDeDatos.isNull(numDocOIACT)) {
                            senEncontrado = Constantes.SI;
                        }
                    } catch (EmptyResultDataAccessException e) {
                        // registro no encontrado tras el insert
                    }
                }

            }

            // ACUIntegro Procedimiento ACUActualizaAcumulados si senEncontrado = 'S'
            if (UtileriaDeDatos.isEquals(senEncontrado, Constantes.SI)) {
                Integer cantidadOperacionesMes = 0;
                BigDecimal saldoOperacionesMes = BigDecimal.ZERO;
                Integer cantidadOperacionesDia = 0;
                BigDecimal saldoOperacionesDia = BigDecimal.ZERO;
                // Each day of the month has its own pair of columns. For example diaTran 7 gives
                // ocntrad07 and omotrad07, and diaTran 15 gives ocntrad15 and omotrad15.
                String campoCantidadTran = "ocntrad" + StringUtils.leftPad(diaTran.toString(), 2, '0');
                String campoMontoTran = "omotrad" + StringUtils.leftPad(diaTran.toString(), 2, '0');

                // ACUIntegro Query contra SFBDB_OIACT select dinamico contra las columnas del dia
                final Object[] paramsSFBDB_OIACT = { codTipoServicio, codTipoDocumentoLocal, numDocumentoLocal,
                        anioTran, mesTran };

                // Count column first, amount column second, matching the placeholder order in
                // SQL_SELECT_DINAMICO.
                String SELECT_DINAMICO = UtileriaDeDatos.formatoSentencia(SQL_SELECT_DINAMICO,
                        "@DCOLUMNA@", campoCantidadTran);

                SELECT_DINAMICO = UtileriaDeDatos.formatoSentencia(SELECT_DINAMICO, "@DCOLUMNA@",
                        campoMontoTran);

                // The row exists at this point, so a missing-row exception here is not expected.
                // If it did occur, it would leave the method without being wrapped.
                SFBDB_OIACT_DYNAMIC_Map = jdbcTemplate.queryForMap(query(SELECT_DINAMICO),
                        paramsSFBDB_OIACT);
                AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(SFBDB_OIACT_DYNAMIC_Map);

                // ACUIntegro query obtiene valor
                cantidadOperacionesDia = adaptador.getInteger("cantidadOperacionesDia");
                saldoOperacionesDia = adaptador.getBigDecimal("saldoOperacionesDia");
                cantidadOperacionesMes = adaptador.getInteger("cantidadOperacionesMes");
                saldoOperacionesMes = adaptador.getBigDecimal("saldoOperacionesMes");

                // ACUIntegro suma el saldo de la transaccion si no es reversa
                if (!UtileriaDeDatos.isEquals(senReversa, Constantes.SI)) {
                    cantidadOperacionesMes = cantidadOperacionesMes + 1;
                    saldoOperacionesMes = saldoOperacionesMes.add(valorMovimiento);
                    cantidadOperacionesDia = cantidadOperacionesDia + 1;
                    saldoOperacionesDia = saldoOperacionesDia.add(valorMovimiento);
                } else {
                    cantidadOperacionesMes = cantidadOperacionesMes - 1;
                    saldoOperacionesMes = saldoOperacionesMes.subtract(valorMovimiento);
                    cantidadOperacionesDia = cantidadOperacionesDia - 1;
                    saldoOperacionesDia = saldoOperacionesDia.subtract(valorMovimiento);
                }

                // Order follows the SET clause (month count, month amount, day count, day amount),
                // then the WHERE key columns.
                final Object[] paramsUpdateSFBDB_OIACT = { cantidadOperacionesMes, saldoOperacionesMes,
                        cantidadOperacionesDia, saldoOperacionesDia, codTipoServicio, codTipoDocumentoLocal,
                        numDocumentoLocal, anioTran, mesTran };

                // ACUIntegro formacion de la sentencia dinamica con sus columnas
                String UPDATE_DINAMICO = UtileriaDeDatos.formatoSentencia(SQL_UPDATE_DINAMICO, "@DCOLUMNA@",
                        campoCantidadTran);

                // Second replacement sets the amount column, since the first call already filled
                // the count placeholder.
                UPDATE_DINAMICO = UtileriaDeDatos.formatoSentencia(UPDATE_DINAMICO, "@DCOLUMNA@",
                        campoMontoTran);

                logger.debug("Ejecutando sentencia UPDATE SFBDB_OIACT, parametros: {}",
                        Arrays.toString(paramsUpdateSFBDB_OIACT));
                ejecutarSentencia(query(UPDATE_DINAMICO), paramsUpdateSFBDB_OIACT,
                        "SQL_UPDATE_DINAMICO");
                // Returns the client code from the existing row, from the document lookup, or a
                // single space if neither found one.
                datos.agregarDato("codCliente", codCliente);

                logger.debug("FInalizando funcion de soporte Acumular Saldos OI");
            }
        } catch (TipoDatoException | ParseException e) {
            logger.error("Error inesperado: Par\u00e1metros incompletos para registro de transacci\u00f3n "
                    + e.getMessage(), e);
            // Only TipoDatoException and ParseException are turned into error 21705. Data-access
            // and parsing runtime exceptions propagate unchanged.
            throw new ServicioException(21705, "Revisar AcumularSaldosOI en SVC-COMUNES");
        }
    }
}
