/*
 * Checks whether an international operation would exceed the configured limits for its service
 * type, by reading the month and day totals already built up for the client's document and adding
 * the current movement. validarLimitesOI reads the request fields from DatosOperacion, checks
 * them, gets the service description and the limit row, then reads the accumulator row. It throws
 * a ServicioException on the first limit that the new totals would exceed. The queries are run
 * through the JdbcTemplate and the query helper inherited from FSBase.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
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
import sv.gob.bfa.core.util.UtileriaDeParametros.TipoValidacion;

/**
 * Clase que implementa el Condition <b>"VALIDAR EXCEDE LIMITES OI"</b>.
 * 
 * Valida que la operación respete los límites de operaciones internacionales.
 */
public class FSValidarLimitesOI extends FSBase {
	/**
	 * Prefix added to each field name passed to the parameter checks, so that a failure names this
	 * condition and the field.
	 */
	private static final String COD_FS = "FSVLOI: ";

	/** Query para obtener descripcion de tipo de servicio. */
	public static final String SELECT_DESC_TIP_SERVICIO =
			"select NVL(ono_corto, ' ') AS descripcionTipoServicio"
			+ "      from linc.sfbdb_oimts@DBLINK@"
			+ "      where ocotipser = ?";

	/** Query para obtener los limites de las operaciones internacionales.*/
	public static final String SELECT_SFBDB_OIMLT =
			"select ocnlimmes AS cantidadLimiteTranMes,"
			+ "	omolimmes AS montoLimiteTranMes,"
			+ "	omolimdia AS montoLimiteTranDia"
			+ "	from linc.sfbdb_oimlt@DBLINK@"
			+ "	where ocotipser = ?";

	/** Query para contar los registros.*/
	public static final String SELECT_COUNT_SFBDB_OIACT =
			"select COUNT(onu_docum)"
			+ "	from linc.sfbdb_oiact@DBLINK@"
			+ "	where ocotipser = ?"
			+ "	and ocotipide = ?"
			+ "	and onu_docum = ?"
			+ "	and onuanoctl = ?"
			+ "	and onumesctl = ?";

	/** Query para seleccionar de forma dinamica.*/
	private static final String SQL_SELECT_DINAMICO =
			"SELECT NVL(@DCOLUMNA@, 0) AS cantidadOperacionesDia,"
			+ "      NVL(@DCOLUMNA@, 0) AS  saldoOperacionesDia,"
			+ "      NVL(OCNACUMES, 0) AS cantidadOperacionesMes,"
			+ "      NVL(OMOACUMES, 0) AS saldoOperacionesMes"
			+ "      FROM LINC.SFBDB_OIACT@DBLINK@"
			+ "      WHERE OCOTIPSER    = ?"
			+ "      AND OCOTIPIDE       = ?"
			+ "      AND ONU_DOCUM       = ?"
			+ "      AND ONUANOCTL       = ?"
			+ "      AND ONUMESCTL       = ?";

	/**
	 * Crea el Condition con los parámetros dados.
	 * 
	 * @param pJdbcTemplate objeto con parámetros de la conexión.
	 * @param pDblink nombre del enlace a la base de datos.
	 */
	public FSValidarLimitesOI(JdbcTemplate pJdbcTemplate, String pDblink) {
		// The template and link name are kept by FSBase and are later used through jdbcTemplate
		// and query().
		super(pJdbcTemplate, pDblink);
	}
	
	/**
	 * Ejecuta la lógica del negocio, validar que la operación respete
	 * los límites de operaciones internacionales.
	 * 
	 * @param datos contenedor de datos necesarios para poder realizar
	 * la operación.
	 */
	public void validarLimitesOI(DatosOperacion datos) throws ServicioException {
		
		// Only data type and parse errors are mapped to a single code here. ServicioException and
		// Spring data access exceptions thrown inside pass through unchanged.
		try {

		// Service type, document, year and month together identify the accumulator row. The day
		// chooses which daily columns are read from it.
		Integer codTipoServicio = datos.obtenerInteger("codTipoServicio");
		BigDecimal valorMovimiento = datos.obtenerBigDecimal("valorMovimiento");
		Integer codTipoDocumentoLocal = datos.obtenerInteger("codTipoDocumentoLocal");
		String numDocumentoLocal = datos.obtenerString("numDocumentoLocal");
		Integer anioTran = datos.obtenerInteger("anioTran");
		Integer mesTran = datos.obtenerInteger("mesTran");
		Integer diaTran = datos.obtenerInteger("diaTran");

		// parametros requeridos para la operacion
		logger.debug("Validación de campos requeridos para la operación");
		
		// Service type may be zero, which means no specific service. Every other numeric field
		// must be greater than zero.
		UtileriaDeParametros.validarParametro(codTipoServicio, COD_FS + "codTipoServicio", TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
		UtileriaDeParametros.validarParametro(valorMovimiento, COD_FS + "valorMovimiento", TipoValidacion.BIGDECIMAL_MAYOR_CERO);
		UtileriaDeParametros.validarParametro(codTipoDocumentoLocal, COD_FS + "codTipoDocumentoLocal", TipoValidacion.ENTERO_MAYOR_CERO);
		UtileriaDeParametros.validarParametro(numDocumentoLocal, COD_FS + "numDocumentoLocal", TipoValidacion.CADENA_VACIA);
		UtileriaDeParametros.validarParametro(anioTran, COD_FS + "anioTran", TipoValidacion.ENTERO_MAYOR_CERO);
		UtileriaDeParametros.validarParametro(mesTran, COD_FS + "mesTran", TipoValidacion.ENTERO_MAYOR_CERO);
		UtileriaDeParametros.validarParametro(diaTran, COD_FS + "diaTran", TipoValidacion.ENTERO_MAYOR_CERO);
		
		logger.debug("Validaciones generales");
		// A document number other than a single space with a document type of zero is rejected as
		// missing the document type.
		if (! UtileriaDeDatos.isEquals(numDocumentoLocal, " ") 
			&& UtileriaDeDatos.isEquals(codTipoDocumentoLocal, new Integer(0))) {
			throw new ServicioException(20022,
					"FALTA INFORMACION {} ", new String[]{" TIPO DE DOCUMENTO"});
		} else if (UtileriaDeDatos.isGreater(codTipoServicio, new Integer(0))
				&&  !(UtileriaDeDatos.isEquals(codTipoServicio, Constantes.OI_TRANSFERENCIA) 
				|| UtileriaDeDatos.isEquals(codTipoServicio, Constantes.OI_DOC_VALORES) 
				|| UtileriaDeDatos.isEquals(codTipoServicio, Constantes.OI_REMESAS) 
				|| UtileriaDeDatos.isEquals(codTipoServicio, Constantes.OI_GASTOS_CORRESPONSAL))) {
				throw new ServicioException(20022, 
						"FALTA INFORMACION {}  ", new String[]{" TIPO DE DOCUMENTO"});
		}
			
			
		// declaracion de variables globales
		logger.debug("Establecimiento de variables globales");
		Integer senEncontrado = Constantes.NO;
		// Used in the error texts when the service type is zero, because the description lookup
		// below is skipped in that case.
		String descripcionTipoServicio = "todas las operaciones";
		Integer cantidadLimiteTranMes = null;
		BigDecimal montoLimiteTranMes = null;
		BigDecimal montoLimiteTranDia = null;

		Map<String, Object> SFBDB_OIMLT_Map = null;
		Map<String, Object> SFBDB_OIACT_DYNAMIC_Map = null;

		// obtener descripcion de tipo de servicio
		if (UtileriaDeDatos.isGreaterThanZero(codTipoServicio)) {
			// queryForObject expects exactly one row. If no description row exists, Spring's
			// EmptyResultDataAccessException leaves the method uncaught.
			descripcionTipoServicio = jdbcTemplate.queryForObject(query(SELECT_DESC_TIP_SERVICIO),
					String.class, 
					codTipoServicio);
		}

		// obtener limites de operaciones internacionales
		try {
			// With no limit row, queryForMap throws EmptyResultDataAccessException, which is
			// caught below. The three limits then stay null when they are compared.
			SFBDB_OIMLT_Map = jdbcTemplate.queryForMap(query(SELECT_SFBDB_OIMLT), codTipoServicio);
			if (!UtileriaDeDatos.mapIsEmptyOrNull(SFBDB_OIMLT_Map)) {
				AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(SFBDB_OIMLT_Map);

				cantidadLimiteTranMes = adaptador.getInteger("cantidadLimiteTranMes");
				montoLimiteTranMes = adaptador.getBigDecimal("montoLimiteTranMes");
				montoLimiteTranDia = adaptador.getBigDecimal("montoLimiteTranDia");
			}
		} catch (EmptyResultDataAccessException e) {
			// sin resultado necesario
		}

		// validaciones de limites de operacion internacional
		logger.debug("Validaciones de límites de operación internacional");

		Object[] paramsSFBDB_OIACT = { codTipoServicio, 
				codTipoDocumentoLocal, 
				numDocumentoLocal, 
				anioTran, 
				mesTran };

		// A COUNT query always returns one row, so this call cannot fail for lack of results and
		// tells whether the accumulator read that follows will find a row.
		Integer countSFBDB_OIACT = jdbcTemplate.queryForObject(
				query(SELECT_COUNT_SFBDB_OIACT), 
				Integer.class, 
				paramsSFBDB_OIACT);
		
		// The month's totals are read only when an accumulator row exists for this service,
		// document, year and month. Without one they stay zero, and the limits are checked anyway.
		if(UtileriaDeDatos.isGreaterThanZero(countSFBDB_OIACT)) {
			senEncontrado = Constantes.SI;
		}

		Integer cantidadOperacionesMes = 0;
		BigDecimal saldoOperacionesMes = BigDecimal.ZERO;
		Integer cantidadOperacionesDia = 0;
		BigDecimal saldoOperacionesDia = BigDecimal.ZERO;
		if (UtileriaDeDatos.isEquals(senEncontrado, Constantes.SI)) {
			// The day is padded to two digits to form the column name. For example, diaTran 7
			// gives ocntrad07 and omotrad07.
			String campoCantidadTran = "ocntrad"
					+ StringUtils.leftPad(diaTran.toString(), 2, '0');
			String campoMontoTran = "omotrad"
					+ StringUtils.leftPad(diaTran.toString(), 2, '0');

			Object[] dynamicParamsSFBDB_OIACT = { codTipoServicio, 
					codTipoDocumentoLocal, numDocumentoLocal, 
					anioTran, mesTran };

			// The count column is put in first and the amount column second, matching the order of
			// the two placeholders in the statement: day count first, day amount second.
			String SELECT_DINAMICO = UtileriaDeDatos.formatoSentencia(
					SQL_SELECT_DINAMICO, 
					"@DCOLUMNA@", 
					campoCantidadTran);

			SELECT_DINAMICO = UtileriaDeDatos.formatoSentencia(SELECT_DINAMICO, 
					"@DCOLUMNA@", 
					campoMontoTran);

			SFBDB_OIACT_DYNAMIC_Map = jdbcTemplate.queryForMap(
					query(SELECT_DINAMICO), 
					dynamicParamsSFBDB_OIACT);


			AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(SFBDB_OIACT_DYNAMIC_Map);

			// NVL in the statement turns null columns into zero, so these values are numbers
			// whenever the row exists.
			cantidadOperacionesDia = adaptador.getInteger("cantidadOperacionesDia");
			saldoOperacionesDia = adaptador.getBigDecimal("saldoOperacionesDia");
			cantidadOperacionesMes = adaptador.getInteger("cantidadOperacionesMes");
			saldoOperacionesMes = adaptador.getBigDecimal("saldoOperacionesMes");
		}

		// The current movement is added to each total before the checks. For example, 4 operations
		// already this month plus this one gives 5. With a limit of 5 this passes, and with a
		// limit of 4 it fails.
		cantidadOperacionesMes = cantidadOperacionesMes + 1;
		saldoOperacionesMes = saldoOperacionesMes.add(valorMovimiento);
		cantidadOperacionesDia = cantidadOperacionesDia + 1;
		saldoOperacionesDia = saldoOperacionesDia.add(valorMovimiento);



		// The checks run in a fixed order, and only the first one exceeded is reported: monthly
		// operation count, then today's amount, then the monthly amount. The daily operation count
		// is worked out but never compared.
		if (UtileriaDeDatos.isGreater(cantidadOperacionesMes, cantidadLimiteTranMes)) {
			throw new ServicioException(20026,
					"VALOR EXCEDIDO {}", 
					new String[] {"NUM. OP " + descripcionTipoServicio + " MES"});
			
		} else if (UtileriaDeDatos.isGreater(saldoOperacionesDia, montoLimiteTranDia)) {
			throw new ServicioException(20026,
					"VALOR EXCEDIDO {} ",
					new String[] {"TOTAL DE  " + descripcionTipoServicio + " HOY"});
			
		} else if (UtileriaDeDatos.isGreater(saldoOperacionesMes, montoLimiteTranMes)) {
			throw new ServicioException(20026,
					"VALOR EXCEDIDO {} ", 
					new String[] {"VALOR EXCEDIDO TOTAL DE  " + descripcionTipoServicio + " MES"});
		}
		
		} catch (TipoDatoException | ParseException e) {
			// Type or parse errors while reading the request fields or the result maps are
			// reported as incomplete transaction parameters with code 21743.
			logger.error("Parámetros incompletos para registro de transacción");
			throw new ServicioException(21743, "Parámetros incompletos para registro de transacción");
		}
		
	}
}
