/*
 * Builds a response text from a template stored in table CAJAS.RESPUESTA under a code, filling
 * each "{}" in turn with the given arguments. The JdbcTemplate must be set through the setter
 * before recuperarMensaje is called.
 */
package sv.gob.bfa.core.util;

import java.util.Collection;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class MensajesDeServicio {

	//*********************************************************************************************************
	// CAMPOS
	//*********************************************************************************************************
	private JdbcTemplate jdbcTemplate;

	//*********************************************************************************************************
	// METODOS PUBLICOS
	//*********************************************************************************************************
	public String recuperarMensaje(String codigo, Collection<String> argumentos) {

		// Returned when no row exists for the code or the stored text is blank.
		String msj = "N/D";

		try {

			// Only an empty result is caught below. Other data access errors, such as more than
			// one row for the code, reach the caller.
			String mensajeRecuperado = this.jdbcTemplate.queryForObject("SELECT MENSAJE FROM CAJAS.RESPUESTA WHERE CODIGO = ? ", String.class, new Object[] { codigo });
			if(StringUtils.isNotBlank(mensajeRecuperado)){

				if (argumentos != null && !argumentos.isEmpty()) {

					for(String arg:argumentos){
						// Each argument replaces the first "{}" still left, and quoteReplacement
						// keeps "$" and "\" in it literal. For example, "Cuenta {} saldo {}" with
						// ["12"] gives "Cuenta 12 saldo {}", and the leftover is removed below.
						// Arguments beyond the placeholders change nothing.
						mensajeRecuperado = mensajeRecuperado.replaceFirst("\\{\\}", Matcher.quoteReplacement(arg));
					}

				}

				msj = mensajeRecuperado;
			}

		} catch (EmptyResultDataAccessException e) {
			// sin mensaje para el codigo: se devuelve "N/D"
		}

		//si quedan parametros con LLaves vacias las quitamos {}
		msj = msj.replaceAll("\\{\\}", "");

		return msj;
	}
	
	
	 //*********************************************************************************************************
	// GETTERS & SETTERS
	//*********************************************************************************************************
	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
}
