/*
 * Finds the last business day of the month holding fechaSistema and stores it in the operation
 * data as fechaUltimaHabilMes. The date's two-digit year and month select one row of
 * LINC.SFBDB_DAMCS. That row's day-type string is then scanned backwards from the month's last day
 * until an "H" day or the system day is reached. The chosen day is joined with the four-digit year
 * and month into a yyyyMMdd integer.
 */
package sv.gob.bfa.core.fs;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;

public class FSRecuperarUltimoDiaHabilMes extends FSBase {

	private static final String COD_FS = "FSRUDHM: ";
	/**
	 * Returns one character per day of the month (vectorDiasMes) and the day count (numDiasMes);
	 * the year filter gets the two-digit year, not the four-digit one.
	 */
	private static final String SELECT_LINC_SFBDB_DAMCS =
			"SELECT DVEDIAMES AS vectorDiasMes,"
		+"		DNUDIAMES AS numDiasMes"
		+"	FROM LINC.SFBDB_DAMCS@DBLINK@"
		+"	WHERE"
		+"	DFE_ANO = ?"
		+"		AND DFE_MES = ?";

	public FSRecuperarUltimoDiaHabilMes(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}

	public void recuperarUltimoDiaHabilMes(DatosOperacion datos) throws ServicioException {
		Integer fechaSistema = null;
		Integer fechaUltimaHabilMes = null;
		Date fechaSistemaD = null;

		try {
			fechaSistema = datos.obtenerInteger("fechaSistema");
		} catch (TipoDatoException tde) {
			logger.debug(COD_FS + "Error al recuperar parametro de entrada fechaSistema. {}" 
					+ tde.getMessage(), tde);
			throw new ServicioException(
					21728, 
					"Error inesperado al recuperar parametro entrada fechaSistema.");
		}

		try {
			fechaSistemaD = UtileriaDeDatos.fecha6ToDate(fechaSistema);
		} catch (ParseException | TipoDatoException e) {
			logger.debug(COD_FS + "El parametro fechaSistema no es valido.");
			throw new ServicioException(
					21728, 
					COD_FS + "El parametro fechaSistema no es valido.", 
					new String[] { COD_FS + "fechaSistema" });
		}

		Calendar cal = Calendar.getInstance();

		cal.setTime(fechaSistemaD);
		Integer anioAux = cal.get(Calendar.YEAR);
		// anioAux keeps the four-digit year for the result, while anioSistema (the year modulo
		// 100, so a year ending in 24 gives 24) feeds the query.
		Integer anioSistema = cal.get(Calendar.YEAR) % 100;
		Integer mesSistema = cal.get(Calendar.MONTH) + 1;

		logger.debug(COD_FS + "Valores recuperados, anioSistema: {}, mesSistema: {}", anioSistema, mesSistema);
		 
		Object[] paramsDAMS = new Object[] { anioSistema, mesSistema };
		Map<String, Object> map;
		
		map = this.jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_DAMCS) ,paramsDAMS);
		
		AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(map);

		Integer longContVector = 1;

		Integer diaAux = adaptador.getInteger("numDiasMes");
		Integer diaCalculado =  cal.get(Calendar.DATE);
		String vectorDiasMesString = adaptador.getString("vectorDiasMes");
		String tipoDia;
		Boolean exit = Boolean.FALSE;

		// Recorre el vector de dias desde el final del mes hasta encontrar un dia habil ("H")
		while (!exit) {
			// Day n sits at string index n-1, so the vector must hold at least numDiasMes
			// characters or substring throws.
			tipoDia = vectorDiasMesString.substring(diaAux - 1, diaAux);
			try {
				if (UtileriaDeDatos.isEquals(tipoDia, "H")) {
					break;
				}
			} catch (TipoDatoException e) {
				logger.error(COD_FS + "Error al comparar tipo dia. {}" 
						+ e.getMessage(), e);
				throw new ServicioException(
						21728, 
						"Error  al comparar tipoDia.");
			}

			diaAux -= longContVector;
			
				// The scan never goes below the system day: with numDiasMes 31, system day 28 and
				// no "H" at 31, 30 or 29, diaAux reaches 28 and day 28 is returned whatever its
				// type.
				if ((UtileriaDeDatos.isEquals(diaAux,diaCalculado)) || (UtileriaDeDatos.isEquals(diaAux,new Integer(0)))) {
					diaAux = diaCalculado;
					break;
				}
		}

		diaCalculado = diaAux;

		// Month and day are left-padded to two digits, so month 3 and day 9 give the year followed
		// by 0309, an eight-digit value that fits an Integer.
		String fechaFinalAux = anioAux.toString().concat(StringUtils.leftPad(mesSistema.toString(), 2, "0")).
				concat(StringUtils.leftPad(diaCalculado.toString(),2,"0"));
		fechaUltimaHabilMes = Integer.parseInt(fechaFinalAux);

		logger.debug(COD_FS + "Valor fechaUltimaHabilMes: {}", fechaUltimaHabilMes);
		datos.agregarDato("fechaUltimaHabilMes", fechaUltimaHabilMes);
	}

}
