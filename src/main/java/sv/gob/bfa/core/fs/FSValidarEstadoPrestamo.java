/*
 * Rejects operations on a loan whose status or block code forbids them, reading both from datos
 * and throwing a ServicioException with a code for each reason. The status may arrive as a string
 * or an integer and is handled as a string. Numeric statuses are compared with the loan-state
 * constants, then the literal "A" is checked, and the block code comes last, so a cancelled,
 * blocked loan reports the status error.
 */
package sv.gob.bfa.core.fs;

import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;
import sv.gob.bfa.core.util.UtileriaDeParametros.TipoValidacion;

public class FSValidarEstadoPrestamo extends FSBase {
  /**
   * Prefix added to parameter names in validation messages.
   */
  private static final String NOM_COD_FUNC = "FSVEP: ";

  public FSValidarEstadoPrestamo(JdbcTemplate jdbcTemplate, String dbLink) {
    super(jdbcTemplate, dbLink);
  }

  public void validarEstadoPrestamos(DatosOperacion datos) throws ServicioException {

    String codEstadoPrestamo = "";
    Integer codBloqueo = null;

    try {
      // Accepts either type: an Integer status such as 3 becomes "3", so the checks below treat
      // both forms alike.
      codEstadoPrestamo = UtileriaDeDatos.isString(datos.obtenerValor("codEstadoPrestamo"))
          ? datos.obtenerString("codEstadoPrestamo") : datos.obtenerInteger("codEstadoPrestamo").toString();
      codBloqueo = datos.obtenerInteger("codBloqueo");
    } catch (TipoDatoException e) {
      logger.error("Parametros incompletos para validar estado prestamo. " + e.getMessage(), e);
      throw new ServicioException(21743, "Parametros incompletos para validar estado prestamo.");
    }

    UtileriaDeParametros.validarParametro(codEstadoPrestamo, NOM_COD_FUNC + "codEstadoPrestamo",
        TipoValidacion.CADENA_VACIA);

    // The block code must be positive before it is compared with PP_PRESTAMO_BLOQUEADO at the end.
    UtileriaDeParametros.validarParametro(codBloqueo, NOM_COD_FUNC + "codBloqueo",
        TipoValidacion.ENTERO_MAYOR_CERO);

    // Only statuses that pass isNumericString reach Integer.parseInt, so a letter status such as
    // "A" skips these comparisons.
    if (UtileriaDeDatos.isNumericString(codEstadoPrestamo)) {
      if (UtileriaDeDatos.isEquals(Integer.parseInt(codEstadoPrestamo),
          Constantes.PP_ESTADO_CANCELADO)
          || UtileriaDeDatos.isEquals(Integer.parseInt(codEstadoPrestamo),
              Constantes.PP_ESTADO_PERIODO_MUERTO)) {
        throw new ServicioException(20064, "Préstamo cancelado o en periodo muerto");
      } else if (UtileriaDeDatos.isEquals(Integer.parseInt(codEstadoPrestamo),
          Constantes.PP_ESTADO_DEMANDADO)
          || UtileriaDeDatos.isEquals(Integer.parseInt(codEstadoPrestamo),
              Constantes.PP_ESTADO_COBRO_JUDICIAL)) {
        throw new ServicioException(20080, "Préstamo en cobro judicial");
      } else if (UtileriaDeDatos.isEquals(Integer.parseInt(codEstadoPrestamo),
          Constantes.PP_ESTADO_VENDIDO)) {
        throw new ServicioException(20082, "Préstamo vendido");
      }
    }
    try {
      // The string comparison declares TipoDatoException, which is reported as 21743.
      if (UtileriaDeDatos.isEquals(codEstadoPrestamo, "A")) {
        throw new ServicioException(20081, "Préstamo en negociación de renovación");
      }
    } catch (TipoDatoException e) {
      throw new ServicioException(21743, "Error inesperado al validar codEstadoPrestamo");
    }
    if (UtileriaDeDatos.isEquals(codBloqueo, Constantes.PP_PRESTAMO_BLOQUEADO)) {
      throw new ServicioException(20650, "Accion no permitida, prestamo esta bloqueado");
    }
  }
}
