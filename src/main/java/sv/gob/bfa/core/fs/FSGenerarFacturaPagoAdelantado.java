/*
 * Generates advance-payment invoices for a loan whose third-party balance covers one or more
 * upcoming instalments. The public method loops once per instalment, moving the interest due date
 * forward, working out the capital to amortize, billing the loan's linked expenses and, for
 * irregular plans, marking the plan row as invoiced. After the loop, if at least one instalment
 * was covered, it writes one invoice header (PPAFA) and one invoice detail (PPMFA), rescales rates
 * for irregular plans and updates the loan master (PPMPR). Inputs and outputs travel through the
 * shared DatosOperacion under "pcp", "interesPendientePago" and "fechaPago". The private helpers
 * also read keys that the main method stores there just before calling them.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;

/**
 * Uses jdbcTemplate, dbLink, logger, query and ejecutarSentencia, which come from FSBase because
 * they are not declared here.
 */
public class FSGenerarFacturaPagoAdelantado extends FSBase {
    /**
     * Prefix put on every debug log line so this function's messages can be picked out.
     */
    private static final String NOM_COD_FUNCION = "Funcion Interna PP210: Generar factura pago adelantado: ";

    /**
     * Lists every expense linked to the loan by office, product and account. GLB_DTIME is aliased
     * glbDTimePPRGP and is the key that UPDATE_LINC_SFBDB_PPRGP later uses to write back state and
     * running total.
     */
    private static final String SELECT_LINC_SFBDB_PPRGP = "SELECT GLB_DTIME AS glbDTimePPRGP,"
                    + "		PCO_GASTO AS codGasto,"
                    + "		PCO_ESTAD AS codEstadoGasto,"
                    + "		PFEFINAPL AS fechaFinalAplicacion,"
                    + "		PFEINIAPL AS fechaInicialAplicacion,"
                    + "		PSUGASFAC AS valorGastoFacturado,"
                    + "		PVA_GASTO AS valorGasto,"
                    + "		PSE_DEVEN AS senDevengable,"
                    + "		PBA_GASTO AS codBaseCobroGasto,"
                    + "		PSE_AJENO AS senGastoAjeno,"
                    + "		PSUPAGHOY AS valorGastoPagadoHoy,"
                    + "		PSUPAGMES AS valorGastoPagadoMes,"
                    + "		PSUPAGMAN AS valorGastoPagadoMesAnterior,"
                    + "		PSUPAGCRE AS valorGastoPagado,"
                    + "		PPO_GASTO AS porcentajeGasto "
                    + "	FROM LINC.SFBDB_PPRGP@DBLINK@"
                    + "	WHERE"
                    + "	PCU_OFICI = ?"
                    + "		AND PCU_PRODU = ?"
                    + "		AND PCUNUMCUE = ?";

    /**
     * Irregular plan rows for the loan's renewal whose due date is on or after the given date.
     * There is no ORDER BY, so the scanning loop sees rows in whatever order the database returns
     * them.
     */
    private static final String SELECT_LINC_SFBDB_PPAPI = "SELECT PCO_ESTAD AS codEstadoPagoIrregular,"
                    + "		PCOTIPMON AS codTipoMontoIrregular,"
                    + "		PFE_VENCI AS fechaVencimientoPagoIrregular,"
                    + "		PMO_PAGO AS montoPagoIrregular"
                    + "	FROM LINC.SFBDB_PPAPI@DBLINK@"
                    + "	WHERE"
                    + "	PCU_OFICI = ?"
                    + "		AND PCU_PRODU = ?"
                    + "		AND PCUNUMCUE = ?"
                    + "		AND PNU_RENOV = ?"
                    + "		AND PFE_VENCI >= ?";

    /**
     * Minimum and maximum charge bounds for one expense code and currency, limited to rows whose
     * AMA_LIMIT is at least the loan amount. Several rows may match, and the caller applies each
     * one in turn.
     */
    private static final String SELECT_LINC_SFBDB_AAMGA = "SELECT AMI_VALOR AS valorMinimoCobroGasto,"
                    + "		AMA_VALOR AS valorMaximoCobroGasto"
                    + "	FROM LINC.SFBDB_AAMGA@DBLINK@"
                    + "	WHERE"
                    + "	ACO_GASTO = ?"
                    + "		AND DCO_MONED = ?"
                    + "		AND AMA_LIMIT >= ?";

    /**
     * Finds the expense movement already recorded for this expense and invoice number. It is run
     * with queryForMap, so it must return zero or one row.
     */
    private static final String SELECT_LINC_SFBDB_PPMGF = "SELECT PVA_GASTO AS valorGastoFacturadoAux,"
                    + "		GLB_DTIME AS glbDtime"
                    + "	FROM LINC.SFBDB_PPMGF@DBLINK@"
                    + "	WHERE "
                    + "	PCU_OFICI = ?"
                    + "	AND"
                    + "		PCU_PRODU = ?"
                    + "	AND"
                    + "		PCUNUMCUE = ?"
                    + "	AND"
                    + "		PCO_GASTO = ?"
                    + "	AND"
                    + "		PNU_FACTU = ?";

    /**
     * Replaces the billed amount of one expense movement, found by its GLB_DTIME.
     */
    private static final String UPDATE_LINC_SFBDB_PPMGF = "UPDATE LINC.SFBDB_PPMGF@DBLINK@"
                    + "	SET PVA_GASTO = ?"
                    + "	WHERE GLB_DTIME = ?";

    /**
     * Thirteen columns and thirteen placeholders, bound by position, so paramsPPMGFInsert must
     * keep this exact column order.
     */
    private static final String INSERT_LINC_SFBDB_PPMGF = "INSERT INTO LINC.SFBDB_PPMGF@DBLINK@( GLB_DTIME,"
                    + "PCU_PRODU, PCU_MONED, PCU_OFICI, PCUNUMCUE,"
                    + "PCUDIGVER, PCO_GASTO, PNU_FACTU, PSEPAGGAS,"
                    + "PVA_GASTO,PFEPAGGAS,PFEPAGGAT,PVAPAGGAS)"
                    + "VALUES (?,?, ?, ?, ?, ?, ?, ?, ?,"
                    + "?,?,?,? )";

    /**
     * Writes an expense's state and running billed total (PSUGASFAC) back to its PPRGP row.
     */
    private static final String UPDATE_LINC_SFBDB_PPRGP = "UPDATE LINC.SFBDB_PPRGP@DBLINK@"
                    + "	SET PCO_ESTAD = ?,"
                    + "		PSUGASFAC = ?"
                    + "	WHERE GLB_DTIME = ?";

    /**
     * Matches the plan row whose due date equals the current interest due date exactly. It is run
     * with queryForMap, so exactly one row is expected.
     */
    private static final String SELECT_LINC_SFBDB_PPAPI_1 = "SELECT PCO_ESTAD AS codEstadoPagoIrregular,"
                    + "		GLB_DTIME AS glbDtimePPAPI"
                    + "	FROM LINC.SFBDB_PPAPI@DBLINK@"
                    + "	WHERE "
                    + "	PCU_OFICI = ?"
                    + "		AND PCU_PRODU = ?"
                    + "		AND PCUNUMCUE = ?"
                    + "		AND PNU_RENOV = ?"
                    + "		AND PFE_VENCI = ?";

    /**
     * Marks one irregular plan row with a new state and the number of the invoice that bills it.
     */
    private static final String UPDATE_LINC_SFBDB_PPAPI = "UPDATE LINC.SFBDB_PPAPI@DBLINK@"
                    + "	SET PCO_ESTAD = ?,"
                    + "		PNU_FACTU = ?"
                    + "	WHERE GLB_DTIME = ?";

    /**
     * Thirty-two columns bound by position. paramsPPAFA lists its values in the same order, so
     * adding or moving a column means editing both together.
     */
    private static final String INSERT_LINC_SFBDB_PPAFA = "INSERT INTO LINC.SFBDB_PPAFA@DBLINK@ (GLB_DTIME, PCU_PRODU, PCU_OFICI, PCUNUMCUE,"
                    + "PCNCUOADE, PNU_FACTU, PSAULTFAC, PSA_TEORI, PSEPRIPER, PPEPAGINT, "
                    + "PDIPRXVEN, PDIDESVEN,PFEACUDEV, PFEVENINT, PFEVENCAP, PFE_VENCI,"
                    + "PFEVENIMP, PFEPRXFAC, PTA_INTER, PSUINTDEV,PSUINTFAC, "
                    + "PTAINTEXT, PTA_MORA,  PCO_ESTAD,ASE_REVER, PFEVENIMPI, PFEVENIMPK,"
                    + " PFE_FACTU,PSUEXTFAC, PCUDIGVER, PSUMORFAC, PVA_MOVIM) "
                    + "VALUES (?, ?, ?, ?,"
                    + "?, ?, ?, ?,"
                    + "?, ?, ?, ?,"
                    + "?, ?, ?, ?,"
                    + "?, ?, ?, ?,"
                    + "?, ?, ?, ?,"
                    + "?, ?, ?, ?,"
                    + "?, ?, ?, ?)";

    /**
     * Forty-five columns bound by position against paramsPPMFA, whose trailing comments name what
     * each zero fills.
     */
    private static final String INSERT_LINC_SFBDB_PPMFA = "INSERT INTO LINC.SFBDB_PPMFA@DBLINK@ (PCU_PRODU, PCU_OFICI, PCUNUMCUE, PCUDIGVER,"
                    + "PNU_FACTU, PCOMOTEMI, PFE_FACTU, PFE_VENCI,"
                    + "PFEPRXVEN, PTAANOINT, PTAANOEXT, PTAANOMOR,"
                    + "PCL_ADMIN, PNUINIFAC, PNUFINFAC, PCO_ESTAD,"
                    + "PSEPAGINT, PSEPAGEXT, PSEPAGPRO, PSEPAGVEN,"
                    + "PSEPAGMOR, PFE_ESTAD, PFEPAGINT, PFEPAGEXT,"
                    + "PFEPAGPRO, PFEPAGVEN, PFEPAGMOR, PVA_CAPIT,"
                    + "PVA_INTER, PVAGASEXT, PVAGASPRO, PVAINTEXT,"
                    + "PVA_MORA,  GLB_DTIME, PCU_MONED, PFEULTCAP,"
                    + "PNUACTRES, PVAEXTCAP, PVAMORCAP, PVAPAGCAP,"
                    + "PVAPAGEXT, PVAPAGINT, PVAPAGMOR, PVAPAGPRO,"
                    + "PVAPAGVEN) VALUES (?, ?, ?, ?,"
                    + "?, ?, ?, ?,"
                    + "?, ?, ?, ?,"
                    + "?, ?, ?, ?,"
                    + "?, ?, ?, ?,"
                    + "?, ?, ?, ?,"
                    + "?, ?, ?, ?,"
                    + "?, ?, ?, ?,"
                    + "?, ?, ?, ?,"
                    + "?, ?, ?, ?,"
                    + "?, ?, ?, ?,"
                    + "?)";

    /**
     * Saves the rates, interest period, first-period flag and advance-instalment count on the loan
     * master row, found by the loan's own GLB_DTIME.
     */
    private static final String UPDATE_LINC_SFBDB_PPMPR = "UPDATE LINC.SFBDB_PPMPR@DBLINK@"
                    + "	SET PSEPRIPER = ?,"
                    + "		PTA_INTER = ?,"
                    + "		PTAINTEXT = ?,"
                    + "		PTA_MORA  = ?,"
                    + "		PPEPAGINT = ?,"
                    + "		PCNCUOADE = ?"
                    + "	WHERE GLB_DTIME = ?";

    /**
     * Returns a fresh GLB_DTIME key for each inserted row. Unlike the other statements it is run
     * as is, without passing through query().
     */
    private static final String SELECT_MADMIN_GENERATE_GLBDTIME_DIF = "SELECT MADMIN.GENERATE_GLBDTIME_DIF AS GLBDTIME FROM DUAL";

    /**
     * The same jdbcTemplate and dbLink are later handed to FSCalcularVencimientoPeriodoPago, so
     * both functions run against one database link.
     */
    public FSGenerarFacturaPagoAdelantado(JdbcTemplate jdbcTemplate, String dbLink) {
        super(jdbcTemplate, dbLink);
    }

    /**
     * Reads "pcp", "interesPendientePago" and "fechaPago" from datos and stores the updated "pcp"
     * and "interesPendientePago" back. A missing or mistyped input, or a date that cannot be
     * parsed, becomes ServicioException 21714. Data-access exceptions from the JDBC calls are not
     * caught here and reach the caller as they are.
     */
    public void generarFacturaPagoAdelantado(DatosOperacion datos) throws ServicioException {
        try {
            CuentaPrestamo pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
            BigDecimal interesPendientePago = datos.obtenerBigDecimal("interesPendientePago");
            Integer fechaPago = datos.obtenerInteger("fechaPago");
            // Counts the loop cycles whose instalment and expenses were covered. It is capped at
            // 99 after the loop and decides whether any invoice is written.
            Integer contadorFacturas = new Integer(0);
            Integer codEstadoGasto = new Integer(0);
            Integer fechaVencimientoPeriodoPago = new Integer(0);
            // Across cycles, valorCapital sums the amortized capital, and the two expense totals
            // sum own and third-party charges. All three go into the PPMFA row.
            BigDecimal valorAmortizado = BigDecimal.ZERO;
            BigDecimal valorCapital = BigDecimal.ZERO;
            BigDecimal valorGastoPropioFacturado = BigDecimal.ZERO;
            BigDecimal valorGastoAjenoFacturado = BigDecimal.ZERO;
            Integer cantidadTotalDiasVencimiento = new Integer(0);
            Integer tipoMontoPagoIrregular = new Integer(0);
            Integer fechaVencimientoInteresYYYYMMDD = new Integer(0);
            Integer periodoPagoInteresAux = new Integer(0);
            BigDecimal valorGastoFacturado = BigDecimal.ZERO;
            Integer diaVencimientoInteres = new Integer(0);
            Integer fechaVencimientoInteresDDMMYY = new Integer(0);
            BigDecimal sumInteresDevengadoNoFacturadoAux = BigDecimal.ZERO;

            // The loan's last invoice number. Rows written inside the loop use numFactura + 1,
            // which is the number the invoice inserted after the loop receives.
            Integer numFactura = pcp.getNumFactura();
            pcp.setNumFactura(numFactura);
            // Starts as the loan's instalment. For irregular plans each cycle replaces it with the
            // plan row's amount.
            BigDecimal valorCuota = pcp.getValorCuota();
            Boolean salirCicloWhile = Boolean.FALSE;
            Boolean salirCicloFor = Boolean.FALSE;
            BigDecimal valorCuotaAux = BigDecimal.ZERO;
            // Each pass covers one instalment. Apart from this condition, the loop also ends
            // through the break statements when an irregular plan has no usable row or when the
            // instalment plus expenses exceed the available balance.
            while (salirCicloWhile == Boolean.FALSE && !UtileriaDeDatos.isEquals(pcp.getSaldoTeorico(), BigDecimal.ZERO)) {

                // Days to the next due date plus the business-day shift. When the absolute value
                // is over 99 it is set to 99; for example 95 + 10 = 105 becomes 99.
                cantidadTotalDiasVencimiento = pcp.getCantidadDiasProximoVencimiento() +
                                pcp.getCantDiasDesplazaVencHabiles();
                if (UtileriaDeDatos.isGreater(new Integer(Math.abs(cantidadTotalDiasVencimiento)), new Integer(99))) {
                    cantidadTotalDiasVencimiento = 99;
                }
                // The interest due date moves forward by that many days and is stored both in pcp
                // and in datos. recuperaDatosPagoIrregular reads the datos key, so it must be set
                // before that call.
                Date fechaVencimientoInteresAux = UtileriaDeDatos.fecha8ToDateyyyyMMdd(pcp.getFechaVencimientoInteres());

                Date fechaVencimientoInteresAuxDiasVencimiento = UtileriaDeDatos.fechaSumDias(fechaVencimientoInteresAux,
                                cantidadTotalDiasVencimiento);

                fechaVencimientoInteresYYYYMMDD = UtileriaDeDatos.tofecha8yyyyMMdd(fechaVencimientoInteresAuxDiasVencimiento);
                pcp.setFechaVencimientoInteres(fechaVencimientoInteresYYYYMMDD);
                datos.agregarDato("fechaVencimientoInteresYYYYMMDD", fechaVencimientoInteresYYYYMMDD);

                // Inicia Ciclo Pago Irregular
                if (UtileriaDeDatos.isEquals(pcp.getCodTipoCuota(), Constantes.PP_PAGO_IRREGULAR)) {
                    tipoMontoPagoIrregular = new Integer(0);
                    salirCicloFor = Boolean.FALSE;
                    // Default period end for when no second ingressed row follows the one being
                    // billed.
                    fechaVencimientoPeriodoPago = new Integer(99999999);
                    List<Map<String, Object>> datosPagoIrregular = recuperaDatosPagoIrregular(datos);
                    logger.debug(NOM_COD_FUNCION  + "Recuperados Pagos irregulares del prestamo {}.  "
                                    + "Se recuperaron {} registros ", pcp.getCuenta() , datosPagoIrregular.size());
                    for (Map<String, Object> pagoIrregularMap : datosPagoIrregular) {
                        AdaptadorDeMapa pagoIrregular = UtileriaDeDatos.adaptarMapa(pagoIrregularMap);
                        if (UtileriaDeDatos.isEquals(pagoIrregular.getInteger("codEstadoPagoIrregular"), Constantes.PP_ESTADO_PLAN_INGRESADO)) {
                            switch (tipoMontoPagoIrregular) {
                                case 0:
                                    if (UtileriaDeDatos.isEquals(pagoIrregular.getInteger("codTipoMontoIrregular"), Constantes.PP_PAGO_IRREGULAR_MONTO_CAPITAL)
                                                    || UtileriaDeDatos.isEquals(pagoIrregular.getInteger("codTipoMontoIrregular"), Constantes.PP_PAGO_IRREGULAR_ULTIMO_MONTO)) {
                                        pcp.setFechaVencimientoInteres(pagoIrregular.getInteger("fechaVencimientoPagoIrregular"));
                                        valorCuota = pagoIrregular.getBigDecimal("montoPagoIrregular");
                                        tipoMontoPagoIrregular = new Integer(1);
                                        if (UtileriaDeDatos.isEquals(pagoIrregular.getInteger("codTipoMontoIrregular"), Constantes.PP_PAGO_IRREGULAR_ULTIMO_MONTO)) {
                                            // A last-amount row bills the whole remaining
                                            // theoretical balance instead of the row's own amount.
                                            valorCuota = pcp.getSaldoTeorico();
                                        }
                                    } else {
                                        salirCicloWhile = Boolean.TRUE;
                                    }
                                    break;
                                case 1:
                                    // The next ingressed row's due date marks where the period
                                    // being billed ends.
                                    fechaVencimientoPeriodoPago = pagoIrregular.getInteger("fechaVencimientoPagoIrregular");
                                    salirCicloFor = Boolean.TRUE;
                                    break;
                            }
                        }
                        if (salirCicloWhile || salirCicloFor) {
                            break;
                        }
                    }
                    // tipoMontoPagoIrregular still at 0 means no ingressed row was found, so there
                    // is nothing to bill.
                    if (salirCicloWhile || UtileriaDeDatos.isEquals(tipoMontoPagoIrregular, new Integer(0))) {
                        break;
                    }
                }

                Integer tipoCuota = pcp.getCodTipoCuota();
                // With a fixed instalment, capital is the instalment less the pending interest;
                // for example 150 − 20 = 130. With fixed amortization or an irregular plan, the
                // whole amount is capital.
                if (UtileriaDeDatos.isEquals(tipoCuota, Constantes.PP_CUOTA_FIJA)) {
                    valorAmortizado = valorCuota.subtract(interesPendientePago);
                }
                if (UtileriaDeDatos.isEquals(tipoCuota, Constantes.PP_AMORTIZACION_FIJA)
                                || UtileriaDeDatos.isEquals(tipoCuota, Constantes.PP_PAGO_IRREGULAR)) {
                    valorAmortizado = valorCuota;
                }
                // Capital is cut to the theoretical balance when it exceeds that balance, or when
                // the due date has passed the loan's maturity, so the balance cannot go below
                // zero.
                if (UtileriaDeDatos.isGreater(valorAmortizado, pcp.getSaldoTeorico())
                                || UtileriaDeDatos.isGreater(pcp.getFechaVencimientoInteres(), pcp.getFechaVencimientoPrestamo())) {
                    valorAmortizado = pcp.getSaldoTeorico();
                }
                // The amount the balance must cover is capital plus pending interest, for example
                // 130 + 20 = 150. Pending interest is then zeroed, so only the first cycle carries
                // it.
                valorCuotaAux = valorAmortizado.add(interesPendientePago);
                interesPendientePago = BigDecimal.ZERO;
                datos.agregarDato("interesPendientePago", interesPendientePago);

                logger.debug(NOM_COD_FUNCION  + "Validando ultima cuota del prestamo...");
                // On the last instalment the due date equals maturity. The period end becomes
                // open-ended, the shift is cleared and the next invoice due date is the maturity
                // date.
                if (UtileriaDeDatos.isEquals(pcp.getFechaVencimientoInteres(), pcp.getFechaVencimientoPrestamo())) {
                    fechaVencimientoPeriodoPago = new Integer(99999999);
                    pcp.setCantDiasDesplazaVencHabiles(new Integer(0));
                    pcp.setFechaProximoVencimientoFactura(pcp.getFechaVencimientoInteres());
                }

                logger.debug(NOM_COD_FUNCION  + "Cuota normal...");
                // Inicia comprobar cuota normal
                if (UtileriaDeDatos.isGreater(pcp.getFechaVencimientoPrestamo(), pcp.getFechaVencimientoInteres())) {
                    logger.debug(NOM_COD_FUNCION  + "Fecha de vencimiento de interes subsiguiente...");

                    // Non-irregular plans get their period end from
                    // FSCalcularVencimientoPeriodoPago, fed with the due date moved to the invoice
                    // payment day. Irregular plans already took it from the plan scan above.
                    if (!UtileriaDeDatos.isEquals(tipoCuota, Constantes.PP_PAGO_IRREGULAR)) {
                        fechaVencimientoInteresYYYYMMDD = pcp.getFechaVencimientoInteres();
                        periodoPagoInteresAux = pcp.getPeriodoPagoInteres();
                        Date fechaVenciAux = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaVencimientoInteresYYYYMMDD);
                        fechaVenciAux = UtileriaDeDatos.configDiaMes(fechaVenciAux, pcp.getDiaPagoFactura());
                        fechaVencimientoInteresYYYYMMDD = UtileriaDeDatos.tofecha8yyyyMMdd(fechaVenciAux);

                        // When the interest period is 0, the whole capital term is used instead;
                        // for example a capital period of 1 times 12 instalments gives 12.
                        if (UtileriaDeDatos.isEquals(pcp.getPeriodoPagoInteres(), new Integer(0))) {
                            periodoPagoInteresAux = (pcp.getPeriodoPagoCapital() * pcp.getNumCuotasPago());
                        }

                        FSCalcularVencimientoPeriodoPago calcularVencimientoPeriodoPago = new FSCalcularVencimientoPeriodoPago(jdbcTemplate, dbLink);
                        logger.debug(NOM_COD_FUNCION  + "Agregando parametros de entrada de funcion interna CalcularVencimientoPeriodoPago...");
                        datos.agregarDato("fechaVencimientoInteresAMD", fechaVencimientoInteresYYYYMMDD);
                        datos.agregarDato("periodoPagoInteres", periodoPagoInteresAux);
                        datos.agregarDato("pcp", pcp);
                        // The callee reads its inputs from datos, so the three agregarDato calls
                        // above must come first. pcp is then read back so that any object the
                        // callee stored replaces the local reference.
                        calcularVencimientoPeriodoPago.calcularVencimientoPeriodoPago(datos);
                        fechaVencimientoPeriodoPago = datos.obtenerInteger("fechaVencimientoPeriodoPago");
                        logger.debug(NOM_COD_FUNCION  + "Valor de fechaVencimientoPeriodoPago recuperado: {}", fechaVencimientoPeriodoPago);
                        pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
                    }

                    Date fecVencPerPagoDiff = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaVencimientoPeriodoPago);
                    Date fecVencInteresDiff = UtileriaDeDatos.fecha8ToDateyyyyMMdd(pcp.getFechaVencimientoInteres());
                    // The number of days from the interest due date to the period end.
                    // Irregular loans later use it, in the loan's unit, as their new interest period.
                    diaVencimientoInteres = UtileriaDeDatos.diferenciaDiasFechas(fecVencInteresDiff, fecVencPerPagoDiff);
                    fecVencInteresDiff = UtileriaDeDatos.fechaSumDias(fecVencInteresDiff, cantidadTotalDiasVencimiento);
                    fechaVencimientoInteresDDMMYY = UtileriaDeDatos.toFecha6(fecVencPerPagoDiff);
                }
                BigDecimal valorGastoFacturadoAux = BigDecimal.ZERO;
                BigDecimal valorGastoFacturadoPPRGP = BigDecimal.ZERO;
                // Bills every linked expense for this cycle. Each billed charge is added to
                // valorCuotaAux, and it is recorded only while the available balance still covers
                // the growing total.
                for (Map<String, Object> map : recuperarGastosRelacionadosPP(datos)) {
                    AdaptadorDeMapa gasto = UtileriaDeDatos.adaptarMapa(map);
                    Long glbDTimePPRGP = gasto.getLong("glbDTimePPRGP");
                    codEstadoGasto = gasto.getInteger("codEstadoGasto");
                    // A current expense whose final application date is before the due date is
                    // treated as cancelled, and the next condition then skips it.
                    if (UtileriaDeDatos.isEquals(codEstadoGasto, Constantes.PP_ESTADO_GASTO_VIGENTE)
                                    && UtileriaDeDatos.isGreater(pcp.getFechaVencimientoInteres(), gasto.getInteger("fechaFinalAplicacion"))) {
                        codEstadoGasto = Constantes.PP_ESTADO_GASTO_CANCELADO;
                    }
                    if (UtileriaDeDatos.isEquals(codEstadoGasto, Constantes.PP_ESTADO_GASTO_VIGENTE)
                                    && UtileriaDeDatos.isGreaterOrEquals(pcp.getFechaVencimientoInteres(), gasto.getInteger("fechaInicialAplicacion"))) {
                        valorGastoFacturado = BigDecimal.ZERO;
                        // valorGastoFacturadoPPRGP holds this expense's running total (PSUGASFAC)
                        // while the expense is processed. That value is written back to PPRGP
                        // further down.
                        valorGastoFacturadoPPRGP = gasto.getBigDecimal("valorGastoFacturado");
                        // A positive fixed value is charged as it is. A zero value with the
                        // accruable flag charges the accumulated PSUGASFAC and resets the running
                        // total to zero, so the PPRGP write clears it.
                        if (UtileriaDeDatos.isGreater(gasto.getBigDecimal("valorGasto"), BigDecimal.ZERO)) {
                            valorGastoFacturado = gasto.getBigDecimal("valorGasto");
                        }
                        if (UtileriaDeDatos.isEquals(gasto.getBigDecimal("valorGasto"), BigDecimal.ZERO)) {
                            if (UtileriaDeDatos.isEquals(gasto.getInteger("senDevengable"), Constantes.SI)) {
                                valorGastoFacturado = valorGastoFacturadoPPRGP;
                                valorGastoFacturadoPPRGP = BigDecimal.ZERO;
                            }
                            // A non-accruable expense is a percentage of the balance chosen by its
                            // base code. For example 10,000 × 1.5 = 15,000, divided by 100 gives
                            // 150. Division by 100 always has an exact result, so divide without a
                            // scale does not throw here.
                            if (UtileriaDeDatos.isEquals(gasto.getInteger("senDevengable"), Constantes.NO)) {
                                if (UtileriaDeDatos.isEquals(gasto.getInteger("codBaseCobroGasto"), Constantes.PP_SALDO_TEORICO)) {
                                    valorGastoFacturadoAux = pcp.getSaldoTeorico();
                                }
                                if (UtileriaDeDatos.isEquals(gasto.getInteger("codBaseCobroGasto"), Constantes.PP_SALDO_REAL)) {
                                    valorGastoFacturadoAux = pcp.getSaldoReal();
                                }
                                if (UtileriaDeDatos.isEquals(gasto.getInteger("codBaseCobroGasto"), Constantes.PP_CAPITAL_VENCIDO)) {
                                    valorGastoFacturadoAux = pcp.getSaldoVencido();
                                }
                                valorGastoFacturadoAux = valorGastoFacturadoAux.multiply(gasto.getBigDecimal("porcentajeGasto"));
                                valorGastoFacturado = valorGastoFacturadoAux.divide(UtileriaDeDatos.roundedBigDecimal(100));

                                // recuperarDatosTipoGasto reads "codGasto" from datos, so it must
                                // be set before the call.
                                datos.agregarDato("codGasto", gasto.getInteger("codGasto"));
                                for (Map<String, Object> tipoGastoMap : recuperarDatosTipoGasto(datos)) {
                                    AdaptadorDeMapa tipoGasto = UtileriaDeDatos.adaptarMapa(tipoGastoMap);
                                    // Each bounds row raises the charge to its minimum and lowers
                                    // it to its maximum; for example 150 with a minimum of 5 and a
                                    // maximum of 100 ends as 100.
                                    if (UtileriaDeDatos.isGreater(tipoGasto.getBigDecimal("valorMinimoCobroGasto"), valorGastoFacturado)) {
                                    	valorGastoFacturado = tipoGasto.getBigDecimal("valorMinimoCobroGasto");
                                    }
                                    if (UtileriaDeDatos.isGreater(valorGastoFacturado, tipoGasto.getBigDecimal("valorMaximoCobroGasto"))) {
                                    	valorGastoFacturado = tipoGasto.getBigDecimal("valorMaximoCobroGasto");
                                    }
                                }
                            }
                        }
                        // If the period being billed runs past the expense's final date, this
                        // charge is its last one, and the cancelled state is written with the
                        // PPRGP update below.
                        if (UtileriaDeDatos.isGreater(fechaVencimientoPeriodoPago, gasto.getInteger("fechaFinalAplicacion"))) {
                            codEstadoGasto = Constantes.PP_ESTADO_GASTO_CANCELADO;
                        }
                        valorCuotaAux = valorCuotaAux.add(valorGastoFacturado);
                        // The charge is recorded only while today's third-party balance covers the
                        // instalment plus all charges so far; for example 150 + 30 = 180 against a
                        // balance of 200 is recorded.
                        if (UtileriaDeDatos.isGreaterOrEquals(pcp.getSaldoTercerosDiaHoy(), valorCuotaAux)) {
                            if (UtileriaDeDatos.isEquals(gasto.getInteger("senGastoAjeno"), Constantes.NO)) {
                                valorGastoPropioFacturado = valorGastoPropioFacturado.add(valorGastoFacturado);

                            }
                            if (UtileriaDeDatos.isEquals(gasto.getInteger("senGastoAjeno"), Constantes.SI)) {
                                valorGastoAjenoFacturado = valorGastoAjenoFacturado.add(valorGastoFacturado);
                            }
                            Object[] paramsPPMGF = new Object[] {
                                            pcp.getCodOficina(),
                                            pcp.getCodProducto(),
                                            pcp.getNumCuenta(), 
                                            gasto.getInteger("codGasto"),
                                            pcp.getNumFactura() + 1
                            };
                            try {
                                logger.debug(NOM_COD_FUNCION + "Ejecuntando sentencia SELECT LINC SFBDB PPMGF, parametros: {}", Arrays.toString(paramsPPMGF));
                                // One movement row is kept per expense and invoice number. If it
                                // exists, the charge is added to it; if queryForMap finds no row,
                                // EmptyResultDataAccessException sends control to the insert. More
                                // than one row raises a different exception, which is not caught.
                                Map<String, Object> encontroDatos = jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_PPMGF), paramsPPMGF);
                                AdaptadorDeMapa datosEnc = UtileriaDeDatos.adaptarMapa(encontroDatos);
                                // Cycles that bill the same expense build up in one row; for
                                // example an earlier 30 plus this cycle's 30 gives 60.
                                BigDecimal valorTotal = valorGastoFacturado.add(datosEnc.getBigDecimal("valorGastoFacturadoAux"));
                                
                                Object[] paramsPPMGFUpdate = new Object[] {
                                                valorTotal,
                                                datosEnc.getLong("glbDtime")
                                };
                                logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia UPDATE LINC SFBDB PPMGF, parametros: {}", Arrays.toString(paramsPPMGFUpdate));
                                ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPMGF), paramsPPMGFUpdate);
                            } catch (EmptyResultDataAccessException ignored) {
                                // The new movement is flagged unpaid, with zero payment dates and
                                // zero paid amount.
                                Long glbDtimePPMGF = jdbcTemplate.queryForObject(SELECT_MADMIN_GENERATE_GLBDTIME_DIF, Long.class);

                                Object[] paramsPPMGFInsert = new Object[] {
                                                glbDtimePPMGF, pcp.getCodProducto(), pcp.getCodMoneda(), pcp.getCodOficina(), pcp.getNumCuenta(),
                                                pcp.getDigitoVerificador(), gasto.getInteger("codGasto"), pcp.getNumFactura() + 1, 
                                                Constantes.PP_SENIAL_FACTURA_IMPAGA, valorGastoFacturado, new Integer(0), new Integer(0), new Integer(0)
                                };

                                logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia INSERT LINC SFBDB PPMGF, parametros: {}", Arrays.toString(paramsPPMGFInsert));
                                ejecutarSentencia(query(INSERT_LINC_SFBDB_PPMGF), paramsPPMGFInsert);
                            }

                            Object[] paramsPPRGP = new Object[] {
                                            codEstadoGasto, valorGastoFacturadoPPRGP, gasto.getLong("glbDTimePPRGP")
                            };
                            logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia UPDATE LINC SFBDB PPRGP, parametros: {}", Arrays.toString(paramsPPRGP));
                            ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPRGP), paramsPPRGP);
                        }
                    }
                }
                // When the instalment plus charges exceed the available balance, the loop ends
                // before this cycle's capital is amortized or counted.
                if (UtileriaDeDatos.isGreater(valorCuotaAux, pcp.getSaldoTercerosDiaHoy())) {
                    break;
                }
                // The plan row billed in this cycle is marked invoiced with the upcoming invoice
                // number. queryForMap throws if no row matches the current due date, and that
                // exception is not caught in this method.
                if (UtileriaDeDatos.isEquals(pcp.getCodTipoCuota(), Constantes.PP_PAGO_IRREGULAR)) {
                    Object[] paramsPPAPI_1 = new Object[] {
                                    pcp.getCodOficina(),
                                    pcp.getCodProducto(),
                                    pcp.getNumCuenta(),
                                    pcp.getNumRenovacion(),
                                    pcp.getFechaVencimientoInteres()
                    };
                    logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia SELECT LINC SFBDB PPAPI 1, parametros: {}", Arrays.toString(paramsPPAPI_1));
                    Map<String, Object> pagoIrregularMap = jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_PPAPI_1), paramsPPAPI_1);
                    AdaptadorDeMapa pagoIrregular = UtileriaDeDatos.adaptarMapa(pagoIrregularMap);
                    if (UtileriaDeDatos.isEquals(pagoIrregular.getInteger("codEstadoPagoIrregular"), Constantes.PP_ESTADO_PLAN_INGRESADO)) {
                        Object[] paramsPPAPI = new Object[] {
                                        Constantes.PP_ESTADO_PAGO_IRREGULAR_FACTURADO,
                                        pcp.getNumFactura() + 1,
                                        pagoIrregular.getLong("glbDtimePPAPI")
                        };
                        logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia UPDATE LINC SFBDB PPAPI, parametros: {}", Arrays.toString(paramsPPAPI));
                        ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPAPI), paramsPPAPI);
                    }
                }

                // Closes the cycle. For example a balance of 1,000 less 130 of capital leaves 870,
                // and third-party funds of 200 less 180 leave 20 for the next cycle.
                pcp.setSaldoTeorico(pcp.getSaldoTeorico().subtract(valorAmortizado));
                valorCapital = valorCapital.add(valorAmortizado);
                contadorFacturas = contadorFacturas + 1;
                pcp.setSaldoTercerosDiaHoy(pcp.getSaldoTercerosDiaHoy().subtract(valorCuotaAux));

                // Fin Ciclo
                sumInteresDevengadoNoFacturadoAux = pcp.getSumInteresDevengadoNoFacturado();
            }
            // The counter is capped at 99 before it is stored in PPCNCUOADE.
            if (UtileriaDeDatos.isGreaterOrEquals(contadorFacturas, new Integer(99))) {
                contadorFacturas = new Integer(99);
            }
            // With at least one cycle covered, both invoice numbers move up by one, and the header
            // and detail rows are inserted, each with a fresh key.
            if (UtileriaDeDatos.isGreater(contadorFacturas, new Integer(0))) {
                numFactura = numFactura + 1;
                pcp.setNumFactura(numFactura);
                pcp.setNumFacturaImpagada(pcp.getNumFacturaImpagada() + 1);

                Long glbDtimePPAFA = jdbcTemplate.queryForObject(SELECT_MADMIN_GENERATE_GLBDTIME_DIF, Long.class);
                Object[] paramsPPAFA = new Object[] {
                                glbDtimePPAFA, pcp.getCodProducto(), pcp.getCodOficina(), pcp.getNumCuenta(), contadorFacturas,
                                pcp.getNumFactura(), pcp.getSaldoUltimaFacturacion(), pcp.getSaldoTeorico(), pcp.getSenPrimerPeriodo(),
                                pcp.getPeriodoPagoInteres(), pcp.getCantidadDiasProximoVencimiento(), cantidadTotalDiasVencimiento,
                                pcp.getFechaAcumulacionDevengo(), pcp.getFechaVencimientoInteres(), pcp.getFechaVencimientoCapital(),
                                pcp.getFechaProximoVencimientoFactura(), pcp.getFechaVencimientoImpago(), pcp.getFechaProximaFacturacion(),
                                pcp.getTasaInteresNormal(), pcp.getSumInteresDevengadoMes(), pcp.getSumInteresDevengadoNoFacturado(),
                                pcp.getTasaInteresCompensatorio(), pcp.getTasaInteresMora(), Constantes.PP_ESTADO_FACTURA_IMPAGA,
                                Constantes.NO, pcp.getFechaProximoVencimientoFactura(), pcp.getFechaVencimientoImpago(),
                                new Integer(0), new Integer(0), pcp.getDigitoVerificador(), new Integer(0), new Integer(0)
                };
                logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia INSERT LINC SFBDB PPAFA, parametros: {}", Arrays.toString(paramsPPAFA));
                ejecutarSentencia(query(INSERT_LINC_SFBDB_PPAFA), paramsPPAFA);
                // The detail row bills the snapshot interest. Afterward the interest is cleared on
                // pcp and locally, since it now belongs to the invoice.
                interesPendientePago = sumInteresDevengadoNoFacturadoAux;

                Long glbDtimePPMFA = jdbcTemplate.queryForObject(SELECT_MADMIN_GENERATE_GLBDTIME_DIF, Long.class);
                Object[] paramsPPMFA = new Object[] {
                                pcp.getCodProducto(), pcp.getCodOficina(), pcp.getNumCuenta(), pcp.getDigitoVerificador(),
                                pcp.getNumFactura(),
                                Constantes.PP_MOTIVO_EMISION_FACT_ADELANTADA,
                                fechaPago,
                                fechaPago,
                                pcp.getFechaVencimientoInteres(),
                                pcp.getTasaAnualInteresNormal(),
                                pcp.getTasaAnualInteresCompensatorio(),
                                pcp.getTasaAnualMora(),
                                Constantes.PP_ESTADO_FACTURA_VIGENTE,// clasificacion administrativa
                                0,// numero inicial factura
                                0,// numero final factura
                                Constantes.PP_ESTADO_FACTURA_IMPAGA,
                                Constantes.PP_ESTADO_FACTURA_IMPAGA,
                                Constantes.PP_ESTADO_FACTURA_IMPAGA,
                                Constantes.PP_ESTADO_FACTURA_IMPAGA,
                                Constantes.PP_ESTADO_FACTURA_IMPAGA,
                                Constantes.PP_ESTADO_FACTURA_IMPAGA,
                                0,// fecha estado
                                0,// fecha ultimo pago de intereses
                                0,// fecha ultimo pago extrajudicial
                                0,// fecha ultimo pago de gastos propios
                                0,// fecha ultimo pago de vencimientos
                                0,// fecha ultimo pago moratorio
                                valorCapital,// importe capital
                                interesPendientePago,
                                valorGastoAjenoFacturado,// valor gasto ajeno facturado
                                valorGastoPropioFacturado,// valor gasto propio facturado
                                0, // valor interes compensatorio
                                0, // valor mora
                                glbDtimePPMFA,
                                Constantes.DOLAR,// moneda
                                0, // fecha ultima capitalizacion
                                " ", // numero actualizacion renovacion
                                0, // valor extrajudicial a capital
                                0, // valor moratorio a capital
                                0, // valor pagado capital
                                0, // valor pagado extrajudicial
                                0, // valor pagado interes
                                0, // valor pagado mora
                                0, // valor pagado gasto propio
                                0 // valor pagado vencimientos
                };
                logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia INSERT LINC SFBDB PPMFA, parametros: {}", Arrays.toString(paramsPPMFA));
                ejecutarSentencia(query(INSERT_LINC_SFBDB_PPMFA), paramsPPMFA);
                sumInteresDevengadoNoFacturadoAux = BigDecimal.ZERO;
                pcp.setSumInteresDevengadoNoFacturado(BigDecimal.ZERO);
                interesPendientePago = BigDecimal.ZERO;
                Integer primerPeriodo = Constantes.NO;
                Integer periodoDiasVencimientoInteres = new Integer(-1);

                // When the newest invoice is also the unpaid one, the unpaid due date is set from
                // the invoice interest due date.
                if (UtileriaDeDatos.isEquals(pcp.getNumFactura(), pcp.getNumFacturaImpagada())) {
                    pcp.setFechaVencimientoImpago(pcp.getFechaVencimientoInteresFactura());
                }
                // For irregular plans, the day count from the interest due date to the period end
                // becomes the new interest period, in days when senDias is SI or in 30-day months
                // otherwise. Division is integer, so 75 days gives 2.
                if (UtileriaDeDatos.isEquals(pcp.getCodTipoCuota(), Constantes.PP_PAGO_IRREGULAR)) {
                    if (UtileriaDeDatos.isEquals(pcp.getSenDias(), Constantes.SI)) {
                        periodoDiasVencimientoInteres = diaVencimientoInteres;
                    }
                    if (UtileriaDeDatos.isEquals(pcp.getSenDias(), Constantes.NO)) {
                        periodoDiasVencimientoInteres = (diaVencimientoInteres / 30);
                    }
                    if (!UtileriaDeDatos.isEquals(periodoDiasVencimientoInteres, pcp.getPeriodoPagoInteres())) {
                        if (!UtileriaDeDatos.isEquals(pcp.getTasaInteresNormal(), BigDecimal.ZERO)) {
                            // The rate is multiplied by the new period and divided by the old one,
                            // at scale 12, rounded half up. For example, 0.010000 ×
                            // 45 / 30 = 0.015000000000. A zero current interest period makes this
                            // division throw ArithmeticException.
                            BigDecimal tasaInteresNormal = pcp.getTasaInteresNormal().multiply(
                                            UtileriaDeDatos.roundedBigDecimal(periodoDiasVencimientoInteres))
                                            .divide(UtileriaDeDatos.roundedBigDecimal(pcp.getPeriodoPagoInteres()), 12, BigDecimal.ROUND_HALF_UP);
                            pcp.setTasaInteresNormal(tasaInteresNormal);

                        }
                        // The compensatory and late-payment rates are rescaled with the same
                        // formula as the normal rate.
                        if (!UtileriaDeDatos.isEquals(pcp.getTasaInteresCompensatorio(), BigDecimal.ZERO)) {
                            BigDecimal tasaInteresCompensatorio = pcp.getTasaInteresCompensatorio().multiply(UtileriaDeDatos.roundedBigDecimal(periodoDiasVencimientoInteres))
                                            .divide(UtileriaDeDatos.roundedBigDecimal(pcp.getPeriodoPagoInteres()), 12, BigDecimal.ROUND_HALF_UP);
                            pcp.setTasaInteresCompensatorio(tasaInteresCompensatorio);

                        }
                        if (!UtileriaDeDatos.isEquals(pcp.getTasaInteresMora(), BigDecimal.ZERO)) {
                            BigDecimal tasaInteresMora = pcp.getTasaInteresMora().multiply(UtileriaDeDatos.roundedBigDecimal(periodoDiasVencimientoInteres))
                                            .divide(UtileriaDeDatos.roundedBigDecimal(pcp.getPeriodoPagoInteres()), 12, BigDecimal.ROUND_HALF_UP);
                            pcp.setTasaInteresMora(tasaInteresMora);
                        }
                    }
                    // The new period is stored even when it equals the old one. The rescaling
                    // above runs only when the two differ.
                    pcp.setPeriodoPagoInteres(periodoDiasVencimientoInteres);
                }

                // Adds the advance instalments already counted on the loan and caps the sum at 99;
                // for example 3 + 97 = 100 becomes 99.
                contadorFacturas = contadorFacturas + pcp.getCantidadCuotasAnticipadas();
                if (UtileriaDeDatos.isGreaterOrEquals(contadorFacturas, new Integer(99))) {
                    contadorFacturas = new Integer(99);
                }
                pcp.setCantidadCuotasAnticipadas(contadorFacturas);
                Object[] paramsPPMPR = new Object[] {
                                primerPeriodo, pcp.getTasaInteresNormal(), pcp.getTasaInteresCompensatorio(), pcp.getTasaInteresMora(), pcp.getPeriodoPagoInteres(),
                                contadorFacturas, pcp.getGlbDtime()
                };
                logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia UPDATE LINC SFBDB PPMPR, parametros: {}", Arrays.toString(paramsPPMPR));
                // Unlike the other writes, this call passes a statement label as a third argument
                // to ejecutarSentencia.
                ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPMPR), paramsPPMPR, "UPDATE_LINC_SFBDB_PPMPR");
            }
            // When no instalment was covered, no invoice took the accrued interest, so it is
            // handed back as still pending.
            if (UtileriaDeDatos.isEquals(contadorFacturas, new Integer(0))) {
                interesPendientePago = pcp.getSumInteresDevengadoNoFacturado();
            }
            // pcp is stored again because the loop may have replaced the reference and changed its
            // fields.
            datos.agregarDato("pcp", pcp);
            logger.debug(NOM_COD_FUNCION + "Respuesta: interesPendientePago: {}", interesPendientePago);
            datos.agregarDato("interesPendientePago", interesPendientePago);
        } catch (TipoDatoException | ParseException e) {
            logger.error("Parámetros incompletos para registro de transacción");
            throw new ServicioException(21714, "Parámetros incompletos para registro de transacción");
        }
    }

    /**
     * Returns one map per expense row linked to the loan held in datos under "pcp". An empty list
     * means no expense is billed.
     */
    private List<Map<String, Object>> recuperarGastosRelacionadosPP(DatosOperacion datos) throws TipoDatoException {
        CuentaPrestamo pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
        logger.debug(NOM_COD_FUNCION + "Recuperando gastos relacionados PP...");
        Object[] paramsPPRGP = new Object[] {
                        pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta()
        };
        logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia SELECT LINC SFBDB PPRGP, parametros: codOFicina: {}, codProducto: {}, numCuenta: {}", paramsPPRGP);
        List<Map<String, Object>> gastosRelacionados = jdbcTemplate.queryForList(query(SELECT_LINC_SFBDB_PPRGP), paramsPPRGP);
        return gastosRelacionados;
    }

    /**
     * Reads the due date from the datos key set in the main loop, so it returns plan rows from the
     * freshly advanced due date onward.
     */
    private List<Map<String, Object>> recuperaDatosPagoIrregular(DatosOperacion datos)
                    throws TipoDatoException {
        CuentaPrestamo pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
        Integer fechaVencimientoInteresYYYYMMDD = datos.obtenerInteger("fechaVencimientoInteresYYYYMMDD");
        logger.debug(NOM_COD_FUNCION + "Recuperando datos pago irregular...");
        Object[] paramsPPAPI = new Object[] {
                pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(),
                pcp.getNumRenovacion(), fechaVencimientoInteresYYYYMMDD
        };
        logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia SELECT LINC SFBDB PPAPI, parametros: codOFicina: {}, codProducto: {}, numCuenta: {}", paramsPPAPI);
        List<Map<String, Object>> datosPagoIrregular = jdbcTemplate.queryForList(query(SELECT_LINC_SFBDB_PPAPI), paramsPPAPI);
        return datosPagoIrregular;
    }

    /**
     * Reads "codGasto" from datos, set just before each call, and matches bounds whose limit is at
     * least the loan amount.
     */
    private List<Map<String, Object>> recuperarDatosTipoGasto(DatosOperacion datos) throws TipoDatoException {
        CuentaPrestamo pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
        Integer codGasto = datos.obtenerInteger("codGasto");
        logger.debug(NOM_COD_FUNCION + "Recuperando datos tipo gasto...");

        Object[] paramsAAMGA = new Object[] {
                        codGasto, pcp.getCodMoneda(), pcp.getMontoCredito()
        };
        logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia SELECT LINC SFBDB AAMGA, parametros: codGato: {}, codMoneda: {}, montoCredito: {}", paramsAAMGA);
        List<Map<String, Object>> datosTipoGasto = jdbcTemplate.queryForList(query(SELECT_LINC_SFBDB_AAMGA), paramsAAMGA);
        return datosTipoGasto;
    }
}
