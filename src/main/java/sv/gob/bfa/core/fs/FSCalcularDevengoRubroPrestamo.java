package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;

import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.UtileriaDeDatos;

/**
 * Folds montoDevengado and montoAjustado into valorRubroCalculado so that the resulting balance is
 * never negative.
 */
public class FSCalcularDevengoRubroPrestamo extends FSBase {

    // Atributos de clase
    private static final String NOM_COD_FUNC  = "FSCDRP: ";


    // Constructores
    public FSCalcularDevengoRubroPrestamo(JdbcTemplate jdbcTemplate, String dbLink) {
        super(jdbcTemplate, dbLink);
    }


    // Métodos públicos
    /** Cálculo de Devengo de los Rubros del Préstamo
     */
    public void calcularDevengoRubroPrestamo(DatosOperacion datos)
                                throws ServicioException {

        logger.info(NOM_COD_FUNC + "Iniciando funcion de soporte calcular devengo rubro prestamo");
        // Inicialización de variables
        BigDecimal montoDevengado = BigDecimal.ZERO;
        BigDecimal valorRubroCalculado = BigDecimal.ZERO;
        BigDecimal montoAjustado = BigDecimal.ZERO;
        BigDecimal valorRubroCalculadoIntermedio = BigDecimal.ZERO;
        try {
            // Obtener datos de entrada
            montoDevengado = datos.obtenerBigDecimal("montoDevengado");
            valorRubroCalculado = datos.obtenerBigDecimal("valorRubroCalculado");
            montoAjustado = datos.obtenerBigDecimal("montoAjustado");

            valorRubroCalculadoIntermedio = valorRubroCalculado;
            valorRubroCalculadoIntermedio = valorRubroCalculadoIntermedio.add(montoDevengado);

            //Si el calculado más el devengado no queda positivo, el devengado pasa a ser el valor absoluto del calculado y el resto se pone en cero
            if(UtileriaDeDatos.isGreaterOrEquals(BigDecimal.ZERO, valorRubroCalculadoIntermedio)) {
                // Example: calculado -50 and devengado 30 give -20, so devengado becomes 50 and
                // both ajustado and the balance become 0. A sum of exactly zero also takes this
                // path.
                montoDevengado = valorRubroCalculado.abs();
                montoAjustado = BigDecimal.ZERO;
                valorRubroCalculadoIntermedio = BigDecimal.ZERO;
            }

            //Se agrega el ajustado y el valor quedará con el saldo correspondiente. Si el saldo queda negativo, el valor se pone en cero y el
            // saldo negativo se aplica y pasa a ajustado
            valorRubroCalculadoIntermedio = valorRubroCalculadoIntermedio.add(montoAjustado);
            if(UtileriaDeDatos.isGreater(BigDecimal.ZERO,valorRubroCalculadoIntermedio)) {
                // Only the part of ajustado the balance can absorb is kept. Example: balance 110
                // and ajustado -150 give -40, so ajustado becomes -110 and the balance 0.
                montoAjustado = montoAjustado.subtract(valorRubroCalculadoIntermedio);
                valorRubroCalculadoIntermedio = BigDecimal.ZERO;
            }
        } catch (TipoDatoException | ParseException  e) {
            logger.error("Error inesperado: Parámetros incompletos para registro de transacción " + e.getMessage(), e);
            throw new ServicioException(21709,"Error inesperado: Parámetros incompletos para registro de transacción");
        }
        // Reached only without an exception. valorRubroCalculado is replaced by the balance, which
        // is never negative.
        valorRubroCalculado = valorRubroCalculadoIntermedio;

        // Actualización de objetos de cuenta
        datos.agregarDato("montoDevengado", montoDevengado);
        datos.agregarDato("valorRubroCalculado", valorRubroCalculado);
        datos.agregarDato("montoAjustado", montoAjustado);
        datos.agregarDato("valorRubroCalculadoIntermedio", valorRubroCalculadoIntermedio);
    }
}
