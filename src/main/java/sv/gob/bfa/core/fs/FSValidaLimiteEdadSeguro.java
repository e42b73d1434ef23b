/*
 * Checks that a person's age, measured from the birth date to a reference date, lies within
 * insurance age limits that depend on the insured amount. Zero inputs get defaults: limits of 18,
 * 65 and 74, and a reference date taken from the central zone's system date in the database. Both
 * dates are brought to one eight-digit year-month-day layout before validation, comparison and age
 * calculation. Each failed rule throws a ServicioException with its own code.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.UtileriaDeDatos;

public class FSValidaLimiteEdadSeguro extends FSBase {

  /**
   * Returns the zone's current processing date, which is later read as a six-digit date by
   * fecha6ToDate.
   */
  private static final String SELECT_SFBDB_AAAZO = "select afeprohoy AS fechaSistema\tfrom linc.sfbdb_aaazo@DBLINK@\twhere dco_zona = ?";

  public FSValidaLimiteEdadSeguro(JdbcTemplate jdbcTemplate, String dbLink) {
    super(jdbcTemplate, dbLink);
  }

  @SuppressWarnings("unchecked")
  public void validarLimiteEdadSeguro(DatosOperacion datos) throws ServicioException {

    /** Declaracion de variables **/
    /* Variables entrada */
    try {
      Integer fechaNacimiento = datos.obtenerInteger("fechaNacimiento");
      Integer fechaReferencia = datos.obtenerInteger("fechaReferencia");
      Integer edadMinimaSeguro = datos.obtenerInteger("edadMinimaSeguro");
      Integer edadMaximaSeguro1 = datos.obtenerInteger("edadMaximaSeguro1");
      Integer edadMaximaSeguro2 = datos.obtenerInteger("edadMaximaSeguro2");
      BigDecimal montoAsegurado = datos.obtenerBigDecimal("montoAsegurado");

      logger.debug("Declaracion de variables");
      Integer fechaSistema = 0;
      Integer fechaSistemaAMD = 0;
      Integer edadPersona = 0;

      logger.debug("Validación si fecha de nacimiento viene cero");

      if (UtileriaDeDatos.isEquals(fechaNacimiento, new Integer(0))) {
        throw new ServicioException(20999, "Fecha {} ", new String[] {"NACIMIENTO VACÍA"});
      }

      // The birth date is parsed with fecha8ToDate and re-encoded with tofecha8yyyyMMdd, so it
      // matches the layout that validarFechaAMD and the integer comparison below use.
      Date fecha8ToDate = UtileriaDeDatos.fecha8ToDate(fechaNacimiento);
      fechaNacimiento = UtileriaDeDatos.tofecha8yyyyMMdd(fecha8ToDate);

      logger.debug("Seteo de valores");

      if (UtileriaDeDatos.isEquals(edadMinimaSeguro, new Integer(0))) {
        edadMinimaSeguro = 18;
      }

      if (UtileriaDeDatos.isEquals(edadMaximaSeguro1, new Integer(0))) {
        edadMaximaSeguro1 = 65;
      }

      if (UtileriaDeDatos.isEquals(edadMaximaSeguro2, new Integer(0))) {
        edadMaximaSeguro2 = 74;
      }

      logger.debug("Seteo de fecha referencia");

      // A non-zero fechaReferencia is used as given, so it must already be in year-month-day form;
      // only the zero case goes through the system-date conversion.
      if (UtileriaDeDatos.isEquals(fechaReferencia, new Integer(0))) {
        try {
          // Consulta Fecha de sistema
          fechaSistema = jdbcTemplate.queryForObject(query(SELECT_SFBDB_AAAZO), Integer.class,
              new Object[] {Constantes.ZONA_CENTRAL});
          // A stored date of 0 is treated like a missing row.
          if (UtileriaDeDatos.isEquals(fechaSistema, new Integer(0))) {

            throw new ServicioException(20999, "Fecha {} ", new String[] {"DEL SISTEMA NULA"});
          }

        } catch (EmptyResultDataAccessException e) {
          throw new ServicioException(20999, "Fecha {} ", new String[] {"DEL SISTEMA NULA"});
        }
        fechaSistemaAMD = UtileriaDeDatos.tofecha8yyyyMMdd(UtileriaDeDatos.fecha6ToDate(fechaSistema));
        fechaReferencia = fechaSistemaAMD;
      }

      logger.debug("Validación de fecha nacimiento");
      if (!UtileriaDeDatos.validarFechaAMD(fechaNacimiento)) {
        throw new ServicioException(20999, "Fecha {} ", new String[] {"DE NACIMIENTO INCORRECTA"});
      }

      logger.debug("Validando fechas");
      if (!UtileriaDeDatos.validarFechaAMD(fechaReferencia)) {
        throw new ServicioException(20999, "Fecha {} ", new String[] {"REFERENCIA INCORRECTA"});
      }
      // Plain integer comparison orders year-month-day dates correctly, e.g. 19900515 < 20240101.
      if (UtileriaDeDatos.isGreater(fechaNacimiento, fechaReferencia)) {
        throw new ServicioException(20999, "Fecha {} ", new String[] {"DE NACIMIENTO > FECHA DE REFERENCIA"});
      }

      logger.debug("Establecimiento de la edad de la persona");

      edadPersona = UtileriaDeDatos.obtenerAniosEntreFechas(UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaNacimiento),
          UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaReferencia));

      logger.debug("Evaluación de la edad");
      // Checked in order: over edadMaximaSeguro1 fails only when the amount exceeds
      // PP_LIMITE_50MIL, over edadMaximaSeguro2 fails at any amount, then under the minimum. With
      // the default limits, age 70 with a large amount gives 20687 and age 70 with a small amount
      // passes. Age 76 gives 20690 and age 17 gives 20688.
      if (UtileriaDeDatos.isGreater(edadPersona, edadMaximaSeguro1)
          && UtileriaDeDatos.isGreater(montoAsegurado, Constantes.PP_LIMITE_50MIL)) {
        throw new ServicioException(20687, "Edad del cliente es mayor a {}",
            new String[] {edadMaximaSeguro1 + " AÑOS"});
      } else {
        if (UtileriaDeDatos.isGreater(edadPersona, edadMaximaSeguro2)) {
          throw new ServicioException(20690, "Edad del cliente es mayor a {}",
              new String[] {edadMaximaSeguro2 + " AÑOS"});
        } else {
          if (UtileriaDeDatos.isGreater(edadMinimaSeguro, edadPersona)) {
            throw new ServicioException(20688, "Edad del cliente es menos a {}",
                new String[] {edadMinimaSeguro + " AÑOS"});
          }
        }
      }

    } catch (TipoDatoException | ParseException e) {
      // A type or date-parsing error on any input ends as 21742.
      logger.error("Error inesperado: Parámetros incompletos para registro de transacción " + e.getMessage(),
          e);
      throw new ServicioException(21742, "Error inesperado: Parámetros incompletos para funcion de soporte");
    }

  }
}
