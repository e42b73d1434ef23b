/*
 * Computes accrued interest for a loan account over two day segments. It picks the capital base
 * named by codBaseCobroInteres, either from the CuentaPrestamo in datos or from the input amounts,
 * and turns the rate into interest for one payment period. It splits that interest into daily
 * amounts using diaMe1 and diaMe2, then multiplies by the day counts dias11, dias12, dias21 and
 * dias22. The dias11 and dias21 shares are summed into montoAjustado and the dias12 and dias22
 * shares into montoDevengado, both rounded to two decimals and written back to datos with pcp.
 * When the base equals Constantes.BASCER, both results stay zero.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.ParseException;

import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;
import sv.gob.bfa.core.util.UtileriaDeParametros.TipoValidacion;

/**
 * Holds no per-call fields: each call reads all its inputs from the DatosOperacion it receives and
 * writes its results back to it.
 */
public class FSCalcularDevengo extends FSBase {

    // Atributos de clase
    private static final String NOM_COD_FUNC  = "FSCD: ";


    // Constructores
    public FSCalcularDevengo(JdbcTemplate jdbcTemplate, String dbLink) {
        super(jdbcTemplate, dbLink);
    }


    // Métodos públicos
    /** Cálculo de Devengo
     */
    public void calcularDevengo(DatosOperacion datos)
                                throws ServicioException {

        logger.info(NOM_COD_FUNC + "Iniciando funcion de soporte calcular devengo ");
        // Inicialización de variables
        CuentaPrestamo pcp = null;
        // Each accumulator starts at zero, so zero is what gets written to datos when no base
        // applies or a day count is zero.
        BigDecimal valorInteres = BigDecimal.ZERO;
        BigDecimal valorInteresCobroPeriodo = BigDecimal.ZERO;
        BigDecimal montoAjustado = BigDecimal.ZERO;
        BigDecimal montoDevengado = BigDecimal.ZERO;
        BigDecimal montoCapitalAux = BigDecimal.ZERO;
        BigDecimal valorTotalInteresDiferenciaDias = BigDecimal.ZERO;
        BigDecimal montoCapitalPendientePago = BigDecimal.ZERO;
        BigDecimal montoCuotaCalculada = BigDecimal.ZERO;
        // These defaults apply when the optional key is absent: base 0 and rate type 0, whose
        // meaning depends on the values in Constantes.
        Integer codBaseCobroInteres = 0;
        Integer tipoTasaInteres = 0;
        // diaMe1 and diaMe2 default to 1 and are validated as at least 1 when given, so the daily
        // divisions below never divide by zero.
        Integer diaMe1 = 1;
        Integer diaMe2 = 1;
        try {
            // Obtener datos de entrada
            //Entidades
            pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
            // Optional inputs are validated only when present, and a value below the stated bound
            // fails in UtileriaDeParametros before the local is assigned.
            if(!UtileriaDeDatos.isNull(datos.obtenerValor("codBaseCobroInteres"))) {
                UtileriaDeParametros.validarParametro(datos.obtenerInteger("codBaseCobroInteres"), "codBaseCobroInteres", TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
                codBaseCobroInteres = datos.obtenerInteger("codBaseCobroInteres");
            }
            if(!UtileriaDeDatos.isNull(datos.obtenerValor("tipoTasaInteres"))) {
                UtileriaDeParametros.validarParametro(datos.obtenerInteger("tipoTasaInteres"), "tipoTasaInteres", TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
                tipoTasaInteres = datos.obtenerInteger("tipoTasaInteres");
            }
            // montoCapitalPendientePago is used only by the PP_SALDO_CAPITAL_CUOTA base, and
            // montoCuotaCalculada only by the PP_MONTO_CUOTA base.
            if(!UtileriaDeDatos.isNull(datos.obtenerValor("montoCapitalPendientePago"))) {
                UtileriaDeParametros.validarParametro(datos.obtenerInteger("montoCapitalPendientePago"), "montoCapitalPendientePago", TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
                montoCapitalPendientePago = datos.obtenerBigDecimal("montoCapitalPendientePago");
            }
            if(!UtileriaDeDatos.isNull(datos.obtenerValor("montoCuotaCalculada"))) {
                UtileriaDeParametros.validarParametro(datos.obtenerInteger("montoCuotaCalculada"), "montoCuotaCalculada", TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
                montoCuotaCalculada = datos.obtenerBigDecimal("montoCuotaCalculada");
            }
            if(!UtileriaDeDatos.isNull(datos.obtenerValor("diaMe1"))) {
                UtileriaDeParametros.validarParametro(datos.obtenerInteger("diaMe1"), "diaMe1", TipoValidacion.ENTERO_MAYOR_IGUAL, 1);
                diaMe1 = datos.obtenerInteger("diaMe1");
            }
            if(!UtileriaDeDatos.isNull(datos.obtenerValor("diaMe2"))) {
                UtileriaDeParametros.validarParametro(datos.obtenerInteger("diaMe2"), "diaMe2", TipoValidacion.ENTERO_MAYOR_IGUAL, 1);
                diaMe2 = datos.obtenerInteger("diaMe2");
            }

        //Si no hay que cobrar interes no debe procesarse
        if (!UtileriaDeDatos.isEquals(codBaseCobroInteres, Constantes.BASCER)) {
            //Devengo de Capital Vigente

            //Capital Nominal
            if (UtileriaDeDatos.isEquals(codBaseCobroInteres, Constantes.PP_SALDO_TEORICO)) {
                // The base checks are separate ifs on distinct constants, so if
                // codBaseCobroInteres matches none of the five, montoCapitalAux stays zero and
                // both results come out zero.
                montoCapitalAux = pcp.getSaldoTeorico();
            }

            //Capital Físico
            if (UtileriaDeDatos.isEquals(codBaseCobroInteres, Constantes.PP_SALDO_REAL)) {
                montoCapitalAux = pcp.getSaldoReal();
            }

            //Capital Vencido
            if (UtileriaDeDatos.isEquals(codBaseCobroInteres, Constantes.PP_CAPITAL_VENCIDO)) {
                montoCapitalAux = pcp.getSaldoVencido();
            }

            //Saldo Capital Pendiente de Pago Cuota
            if (UtileriaDeDatos.isEquals(codBaseCobroInteres, Constantes.PP_SALDO_CAPITAL_CUOTA)) {
                montoCapitalAux = montoCapitalPendientePago;
            }

            //Monto de Cuota
            if (UtileriaDeDatos.isEquals(codBaseCobroInteres, Constantes.PP_MONTO_CUOTA)) {
                montoCapitalAux = pcp.getValorCuota();
                //Si es Interés Vencido o de Mora, se usa la cuota calculada menos el saldo de terceros del día
                if(UtileriaDeDatos.isEquals(tipoTasaInteres, Constantes.PP_INTERES_VENCIDO) ||
                   UtileriaDeDatos.isEquals(tipoTasaInteres, Constantes.PP_INTERES_MORA)) {
                    // For overdue or default interest, the base is the computed installment less
                    // today's third-party balance, subtracted only when the installment is
                    // positive: 150.00 minus 20.00 gives 130.00, while 0 stays 0.
                    montoCapitalAux = montoCuotaCalculada;
                    if(UtileriaDeDatos.isGreater(montoCapitalAux, BigDecimal.ZERO)) {
                        montoCapitalAux = montoCapitalAux.subtract(pcp.getSaldoTercerosDiaHoy());
                    }
                }
            }

            // tasaInteres is mandatory; a missing or malformed value raises TipoDatoException or
            // ParseException, which is mapped to ServicioException 21708 below.
            BigDecimal tasaInteres = UtileriaDeDatos.roundingBigDecimal(datos.obtenerBigDecimal("tasaInteres"));
            valorInteres = montoCapitalAux;

            valorInteres = valorInteres.multiply(tasaInteres);

            // Period interest is capital × rate ÷ periodoPagoInteres ÷ 100, each division at
            // DECIMAL128 precision: 1200 × 12 ÷ 12 ÷ 100 = 12. A periodoPagoInteres of zero makes
            // divide throw ArithmeticException, which the catch below does not handle.
            valorInteres = valorInteres.divide(new BigDecimal(pcp.getPeriodoPagoInteres().intValue()), MathContext.DECIMAL128);

            valorInteres = valorInteres.divide(new BigDecimal(100), MathContext.DECIMAL128);//Para convertir la tasa en un decimal

            //Interés por día del primer período
            valorInteresCobroPeriodo = valorInteres.divide(new BigDecimal(diaMe1.intValue()), MathContext.DECIMAL128);

            //Sumar/Restar los días de interes.
            if(!UtileriaDeDatos.isEquals(datos.obtenerInteger("dias11"), new Integer(0))) {
                valorTotalInteresDiferenciaDias = valorInteresCobroPeriodo;
                // With diaMe1 = 30, the daily interest is 12 / 30 = 0.4, so dias11 = 5 adds 2.0 to
                // montoAjustado.
                valorTotalInteresDiferenciaDias = valorTotalInteresDiferenciaDias.multiply(new BigDecimal(datos.obtenerInteger("dias11").intValue()));
                montoAjustado = montoAjustado.add(valorTotalInteresDiferenciaDias);
            }

            // dias12 uses the same first-segment daily amount but accumulates into montoDevengado,
            // so 10 days at 0.4 adds 4.0. All four day counts are read with obtenerInteger and
            // must be present.
            if(!UtileriaDeDatos.isEquals(datos.obtenerInteger("dias12"), new Integer(0))) {
                valorTotalInteresDiferenciaDias = valorInteresCobroPeriodo;
                valorTotalInteresDiferenciaDias = valorTotalInteresDiferenciaDias.multiply(new BigDecimal(datos.obtenerInteger("dias12").intValue()));
                montoDevengado = montoDevengado.add(valorTotalInteresDiferenciaDias);
            }

            //Interés por día del segundo período
            valorInteresCobroPeriodo = valorInteres;
            // The second segment divides the unchanged period interest by diaMe2, so each segment
            // gets its own daily amount; dias21 feeds montoAjustado and dias22 feeds
            // montoDevengado.
            valorInteresCobroPeriodo = valorInteresCobroPeriodo.divide(new BigDecimal(diaMe2.intValue()), MathContext.DECIMAL128);
            if(!UtileriaDeDatos.isEquals(datos.obtenerInteger("dias21"), new Integer(0))) {
                valorTotalInteresDiferenciaDias = valorInteresCobroPeriodo;
                valorTotalInteresDiferenciaDias = valorTotalInteresDiferenciaDias.multiply(new BigDecimal(datos.obtenerInteger("dias21").intValue()));
                montoAjustado = montoAjustado.add(valorTotalInteresDiferenciaDias);
            }

            // Nonzero counts are applied without a sign check, so a negative count reduces the
            // total.
            if(!UtileriaDeDatos.isEquals(datos.obtenerInteger("dias22"), new Integer(0))) {
                valorTotalInteresDiferenciaDias = valorInteresCobroPeriodo;
                valorTotalInteresDiferenciaDias = valorTotalInteresDiferenciaDias.multiply(new BigDecimal(datos.obtenerInteger("dias22").intValue()));
                montoDevengado = montoDevengado.add(valorTotalInteresDiferenciaDias);
            }

            //Redondear devengado y ajustado a 2 decimals
            montoDevengado = montoDevengado.setScale(2, BigDecimal.ROUND_HALF_UP);
            // Rounding happens only after all four shares are summed at full precision; with
            // HALF_UP, 2.005 becomes 2.01.
            montoAjustado = montoAjustado.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
        } catch (TipoDatoException | ParseException e) {
            logger.error("Error inesperado: Parámetros incompletos para registro de transacción " + e.getMessage(), e);
            // The cause is logged, but the caller receives only code 21708 and the fixed message.
            throw new ServicioException(21708,"Error inesperado: Parámetros incompletos para registro de transacción");
        }
        // Actualización de objetos de cuenta
        datos.agregarDato("montoDevengado", montoDevengado);
        // These writes run whenever no exception escaped, including the BASCER case, so on success
        // both amounts are set, zero when not computed.
        datos.agregarDato("montoAjustado", montoAjustado);
        // This method puts pcp back without modifying it.
        datos.agregarDato("pcp", pcp);
    }
}
