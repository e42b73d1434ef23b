/*
 * Reads typed values from a wrapped String-to-Object map, converting each raw entry or returning
 * null when it is missing or of the wrong kind. The type tests and conversions come from
 * UtileriaDeDatos. The map is kept by reference, so later changes to it show through the getters.
 */
package sv.gob.bfa.core.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdaptadorDeMapa {

	Logger logger = LoggerFactory.getLogger(AdaptadorDeMapa.class);
	
	//----------------------------------------------------------------------------------------------------
	// CAMPOS
	//----------------------------------------------------------------------------------------------------
	private Map<String, Object> mapa;

	//----------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//----------------------------------------------------------------------------------------------------
	public AdaptadorDeMapa(Map<String, Object> mapa) {
		this.mapa = mapa;
	}

	//----------------------------------------------------------------------------------------------------
	// METODOS PUBLICOS
	//----------------------------------------------------------------------------------------------------
	public Integer getInteger(String key) {
		assert key != null : "Key no puede ser null";

		Object val = mapa.get(key);
		// isIntegerAssignable refuses any Long, even a small one. Integer, Short or a String such
		// as "42" pass. A Double 12.0 fails, because its text "12.0" is not an int.
		if (UtileriaDeDatos.isIntegerAssignable(val)) {
			return Integer.parseInt(val.toString());
		}

		return null;
	}

	public String getString(String key) {
		assert key != null : "Key no puede ser null";

		Object val = mapa.get(key);
		// Only String instances are returned, so a number stored under the key gives null rather
		// than its text.
		if (UtileriaDeDatos.isString(val)) {
			return (String) val;
		}

		return null;
	}

	public BigDecimal getBigDecimal(String key) {
		assert key != null : "Key no puede ser null";

		Object val = mapa.get(key);
		// Only Number values convert. A String holding "3.5", or a missing key, logs an error and
		// gives null. The Number's text goes through formatBigDecimal, so Integer 5 becomes 5.00.
		if (val instanceof Number) {
			try {
				return UtileriaDeDatos.formatBigDecimal(val.toString());
			} catch (ParseException e) {
				logger.warn("No es posible convertir la propiedad {} a BigDecimal -> {},  Mensaje: {}", key, val, e.getMessage());
			}

			return null;
		}

		logger.error("La propiedad {} no es de tipo numerico.  No es posible recuperar como BigDecimal ", key);
		return null;
	}

	public Long getLong(String key) {
		assert key != null : "Key no puede ser null";

		Object val = mapa.get(key);
		// Any Number is accepted and cut by longValue, so a Double 3.9 gives 3.
		if (val instanceof Number) {

			// Debe ser siempre un Long;
			return new Long(((Number) val).longValue());
		}

		logger.error("La propiedad {} no es de tipo numerico.  No es posible recuperar como BigDecimal ", key);
		return null;
	}

}
