/*
 * Records a loan event row in LINC.SFBDB_PPMTP or reverses one, depending on senReversa. Optional
 * inputs are first passed through validarParametro with fallback values, then every input is read,
 * and cuentaPrestamo, fechaSistema and senReversa are checked. A fresh GLB_DTIME key is generated
 * and placed in datos as glbDtime before any branch, and the account string is split into product,
 * office, number and check digit. With senReversa equal to Constantes.NO a row is inserted under
 * that key. With Constantes.SI the newest row for the account on fechaReversa is looked up and
 * deleted only if its screen code and causal match the request. Any other value writes nothing.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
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

public class FSRegistrarEventosPrestamo extends FSBase {

	private static final String NOM_COD_FUNC = "FSREP: ";
	private static final String SELECT_GENERATE_GLBDTIME =
			"SELECT MADMIN.GENERATE_GLBDTIME_DIF as glbDtime FROM DUAL";

	/**
	 * Placeholders are bound by position from paramsPPMTP, so the 25 columns here and the 25 array
	 * entries must stay in the same order. Note that PCO_DESTI gets codDestinoFondos, PCO_FONDO
	 * gets codOrigenFondos, and PTAANOEXT gets tasaAnualInteresCompensatorio.
	 */
	private static final String INSERT_LINC_SFBDB_PPMTP =
			"INSERT INTO LINC.SFBDB_PPMTP@DBLINK@ ("
			+"	GLB_DTIME,"
			+"	PCU_OFICI,"
			+"	PCU_PRODU,"
			+"	PCUNUMCUE,"
			+"	PFE_EVENT,"
			+"	ACO_CAUSA,"
			+"	DCO_ISPEC,"
			+"	DCO_USUAR,"
			+"	PCO_DESTI,"
			+"	PCO_FONDO,"
			+"	PCOACCION,"
			+"	PCU_MONED,"
			+"	PCUDIGVER,"
			+"	PFE_VALOR,"
			+"	PNU_RESOL,"
			+"	PNUACTRES,"
			+"	PTAANOANT,"
			+"	PTAANOEXT,"
			+"	PTAANOMOR,"
			+"	PTAANOVEN,"
			+"	ACO_USUACT,"
			+"	ACO_USUANT,"
			+"	PCO_MODIFI,"
			+"	PVA_CAMPO,"
			+"	PHO_TRANS"
			+")"
			+"VALUES ("
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?,"
			+"	?"
			+")";

	/**
	 * The ORDER BY runs inside the subquery and ROWNUM is applied outside it, so the single row
	 * kept is the one with the highest GLB_DTIME for that account and event date.
	 */
	private static final String SELECT_LINC_SFBDB_PPMTP =
			"SELECT * FROM("
			+"SELECT"
			+"	GLB_DTIME as glbDtime,DCO_ISPEC as codIspecPPMTP,"
			+"					ACO_CAUSA as codCauTranPPMTP"
			+"				FROM LINC.SFBDB_PPMTP@DBLINK@"
			+"					WHERE PCU_OFICI = ?"
			+"						AND PCU_PRODU = ?"
			+"						AND PCUNUMCUE = ?"
			+"						AND PFE_EVENT = ?"
			+"						ORDER BY GLB_DTIME DESC"
			+")"
			+"WHERE ROWNUM <= 1";

	/**
	 * Deletes by key alone, so exactly the row chosen by the lookup above is removed.
	 */
	private static final String DELETE_LINC_SFBDB_PPMTP =
			"DELETE FROM LINC.SFBDB_PPMTP@DBLINK@ WHERE"
			+"	GLB_DTIME = ?";

	public FSRegistrarEventosPrestamo(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}

	public void registrarEventosPrestamo(DatosOperacion datos) throws ServicioException {
		String cuentaPrestamo = null;
		Integer fechaSistema = null;
		Integer horaSistema = null;
		Integer codCausal = null;
		String codPantalla = null;
		String codCajero = null;
		Integer codDestinoFondos = null;
		Integer codOrigenFondos = null;
		String codAccion = null;
		Integer codMoneda = null;
		String numResolucion = null;
		String numActaResolucion = null;
		BigDecimal tasaAnualInteresAnticipado = null;
		BigDecimal tasaAnualInteresCompensatorio = null;
		BigDecimal tasaAnualInteresMoratorio = null;
		BigDecimal tasaAnualInteresVencido = null;
		String codUsuarioActual = null;
		String codUsuarioAnterior = null;
		Integer codModificacion = null;
		String valorModificacion = null;
		Integer senReversa = null;
		Integer fechaReversa = null;

		try {
			// Each optional input is run through validarParametro with a fallback value and a
			// validation type. cuentaPrestamo, fechaSistema and senReversa are not in this list;
			// they are checked after reading instead.
			UtileriaDeParametros.validarParametro(datos, "horaSistema", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);

			UtileriaDeParametros.validarParametro(datos, "codCausal", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "codPantalla", " ", TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(datos, "codCajero", " ", TipoValidacion.CADENA_VACIA);

			UtileriaDeParametros.validarParametro(datos, "codDestinoFondos", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "codOrigenFondos", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);

			UtileriaDeParametros.validarParametro(datos, "codAccion", " ", TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(datos, "codMoneda", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);

			UtileriaDeParametros.validarParametro(datos, "numResolucion", " ", TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(datos, "numActaResolucion", " ", TipoValidacion.CADENA_VACIA);

			UtileriaDeParametros.validarParametro(datos, "tasaAnualInteresAnticipado", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "tasaAnualInteresCompensatorio", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "tasaAnualInteresMoratorio", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "tasaAnualInteresVencido", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);

			UtileriaDeParametros.validarParametro(datos, "codUsuarioActual", " ", TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(datos, "codUsuarioAnterior", " ", TipoValidacion.CADENA_VACIA);

			UtileriaDeParametros.validarParametro(datos, "codModificacion", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "valorModificacion", " ", TipoValidacion.CADENA_VACIA);

			UtileriaDeParametros.validarParametro(datos, "fechaReversa", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);

			cuentaPrestamo = datos.obtenerString("cuentaPrestamo");
			fechaSistema = datos.obtenerInteger("fechaSistema");
			horaSistema = datos.obtenerInteger("horaSistema");

			codCausal = datos.obtenerInteger("codCausal");
			codPantalla = datos.obtenerString("codPantalla");
			codCajero = datos.obtenerString("codCajero");
			codDestinoFondos = datos.obtenerInteger("codDestinoFondos");
			codOrigenFondos = datos.obtenerInteger("codOrigenFondos");
			codAccion = datos.obtenerString("codAccion");
			codMoneda = datos.obtenerInteger("codMoneda");
			numResolucion = datos.obtenerString("numResolucion");
			numActaResolucion = datos.obtenerString("numActaResolucion");

			tasaAnualInteresAnticipado = datos.obtenerBigDecimal("tasaAnualInteresAnticipado");
			tasaAnualInteresCompensatorio = datos.obtenerBigDecimal("tasaAnualInteresCompensatorio");
			tasaAnualInteresMoratorio = datos.obtenerBigDecimal("tasaAnualInteresMoratorio");
			tasaAnualInteresVencido = datos.obtenerBigDecimal("tasaAnualInteresVencido");

			codUsuarioActual = datos.obtenerString("codUsuarioActual");
			codUsuarioAnterior = datos.obtenerString("codUsuarioAnterior");
			codModificacion = datos.obtenerInteger("codModificacion");
			valorModificacion = datos.obtenerString("valorModificacion");

			senReversa = datos.obtenerInteger("senReversa");
			fechaReversa = datos.obtenerInteger("fechaReversa");

			// These three-argument checks work on values already read, and the NOM_COD_FUNC prefix
			// marks the parameter name in any resulting error.
			UtileriaDeParametros.validarParametro(cuentaPrestamo, NOM_COD_FUNC + "cuentaPrestamo", TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(fechaSistema, NOM_COD_FUNC + "fechaSistema", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(senReversa, NOM_COD_FUNC + "senReversa", TipoValidacion.ENTERO_MAYOR_CERO);

		} catch (ParseException e) {
			logger.error("Error al recuperar parametros del objeto datos. " 
					+ e.getMessage(), e);
			throw new ServicioException(
					21729, 
					"Error al recuperar parametros del objeto datos.");
		} catch (TipoDatoException e) {
			logger.error("Parametros incompletos para registro de transaccion. " 
					+ e.getMessage(), e);
			throw new ServicioException(
					21729, 
					"Parametros incompletos para registro de transaccion.");
		}

		// The key is generated and published to datos even on the reversal path, where it is never
		// inserted.
		Long glbDtime = this.jdbcTemplate.queryForObject(SELECT_GENERATE_GLBDTIME, Long.class);

		datos.agregarDato("glbDtime", glbDtime);

		String codIspecPPMTP = "";
		Integer codCauTranPPMTP = new Integer(0);

		// Padding to 13 digits fixes the split: "12345" becomes "0000000012345", giving product
		// "000", office "000", account "001234" and check digit "5".
		String cuentaPrestamoAsString = StringUtils.leftPad(cuentaPrestamo, 13, '0');
		String codProducto = cuentaPrestamoAsString.substring(0, 3);
		String codOficina = cuentaPrestamoAsString.substring(3, 6);
		String numCuenta = cuentaPrestamoAsString.substring(6, 12);
		String digitoVerificador = cuentaPrestamoAsString.substring(12);

		if (UtileriaDeDatos.isEquals(senReversa, Constantes.NO)) {

			// fechaSistema fills both PFE_EVENT and PFE_VALOR, and horaSistema goes last into
			// PHO_TRANS.
			Object[] paramsPPMTP = new Object[] { 
					glbDtime, codOficina, codProducto,
							numCuenta, fechaSistema,
							codCausal, 
							codPantalla, codCajero, codDestinoFondos,
							codOrigenFondos, codAccion, codMoneda,
							digitoVerificador,
							fechaSistema,
							numResolucion,
							numActaResolucion,
							tasaAnualInteresAnticipado,
							tasaAnualInteresCompensatorio,
							tasaAnualInteresMoratorio,
							tasaAnualInteresVencido, codUsuarioActual,
							codUsuarioAnterior, codModificacion,
							valorModificacion, horaSistema };
			logger.debug("Ejecutando sentencia INSERT_LINC_SFBDB_PPMTP, parametros: " + Arrays.toString(paramsPPMTP));
			ejecutarSentencia(query(INSERT_LINC_SFBDB_PPMTP), paramsPPMTP, "INSERT_LINC_SFBDB_PPMTP");
		}else {
             if (UtileriaDeDatos.isEquals(senReversa,Constantes.SI)) {
					try {
						
						 // Bound in the WHERE order (office, product, account, event date); the
						 // event date is fechaReversa, the date of the entry being reversed, not
						 // the system date.
						 Map<String, Object> queryForMap = 
								 this.jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_PPMTP),
										 new Object[] {
												 codOficina,
												 codProducto,
												 numCuenta,
												 fechaReversa });
						 AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(queryForMap);
						 
						 codIspecPPMTP = adaptador.getString("codIspecPPMTP");
						 codCauTranPPMTP = adaptador.getInteger("codCauTranPPMTP");
						 // When the newest row for that date has a different screen code or
						 // causal, nothing is deleted and no error is raised.
						 if((UtileriaDeDatos.isEquals(codIspecPPMTP,codPantalla)) && 
								 (UtileriaDeDatos.isEquals(codCauTranPPMTP,codCausal))) {
							
								// The row's own GLB_DTIME is read back as a Long so that only this
								// entry is deleted.
								Object[] paramsSFBDBPPMTP = new Object[] { adaptador.getLong("glbDtime") };
								logger.debug("Ejecutando sentencia DELETE LINC SFBDB PPMTP, parametros: " + Arrays.toString(paramsSFBDBPPMTP));
								
								ejecutarSentencia(query(DELETE_LINC_SFBDB_PPMTP), paramsSFBDBPPMTP, "DELETE_LINC_SFBDB_PPMTP");

						 }  
					} catch (TipoDatoException e) {
						logger.error("Error al comparar los parametros codIspecPPMTP y codPantalla. " + e.getMessage(), e);
						throw new ServicioException(
								21729, 
								"Los parametros codIspectPPMTP o codPantall son nulos.");
					}catch (EmptyResultDataAccessException erdae) {
						logger.error("No fue posible encontrar registros para realizar la reversa. " + erdae.getMessage() , erdae);
						throw new ServicioException(
								21729, 
								"No fue posible encontrar registros para realizar la reversa.");
					}
				}
		}

	}

}
