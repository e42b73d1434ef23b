package sv.gob.bfa.core.fs;

import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.util.UtileriaDeDatos;

/**
 * Funciones auxiliares de acceso a datos.
 */
public class FSAuxiliares extends FSBase {

	/**
	 * Constructor de capa de Servicio Auxiliar
	 * 
	 * @param jdbcTemplate
	 * @param dbLink
	 */
	public FSAuxiliares(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}

	/**
	 * Obtiene un nuevo valor de glbDtime y lo agrega a los datos de operación.
	 * 
	 * @param datosOperacion
	 *            Datos de comunicación con la capa cliente
	 * @throws ServicioException
	 *             si el valor recuperado no es mayor que cero
	 */
	public void obtenerGlbDtime(DatosOperacion datosOperacion)
			throws ServicioException {

		// This SQL has no database link token, so it is not passed through query().
		String SQL_FNC_GENERATE_GLBDTIME_DIF = "SELECT MADMIN.GENERATE_GLBDTIME_DIF AS GLBDTIME FROM DUAL";
		// Ejecución de Sentencia
		long glbDtime = jdbcTemplate.queryForObject(SQL_FNC_GENERATE_GLBDTIME_DIF,
				Long.class);

		// Zero or a negative value is rejected with code 1, and nothing is stored.
		if (!UtileriaDeDatos.isGreaterThanZero(Long.valueOf(glbDtime))) {
			throw new ServicioException(1,
					"No fue posible recuperar el valor para glbDtime.");
		}

		logger.debug("Valor de glbDtime recuperado: " + glbDtime);
		// The value is stored as a long under the key "glbDtime".
		datosOperacion.agregarDato("glbDtime", glbDtime);
	}
}
