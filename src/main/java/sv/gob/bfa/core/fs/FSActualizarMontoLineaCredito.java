/*
 * Adjusts the used amount of the credit line linked to a loan account. It reads the account, an
 * increase flag and a pending-capital value from the operation data, then selects the line's
 * current used amount and its GLB_DTIME key by office, product and account number. It adds or
 * subtracts the pending capital, then writes the result back by that key. If no credit-line row
 * matches, nothing is updated. Type and parse errors become a ServicioException with code 21702.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;

/**
 * Function interna FSActualizarMontoLineaCredito
 * Identificador script: PP210
 */
public class FSActualizarMontoLineaCredito extends FSBase {

	/**
	 * The column aliases montoUtilizado and glbDtime are the keys read from the result map below.
	 * The tab inside each piece keeps the SQL tokens separated once the pieces are joined.
	 */
	private static final String SELECT_LINC_SFBDB_LCMLC 
	= "SELECT LVA_UTILI AS montoUtilizado,"
			+ "\t\tGLB_DTIME AS glbDtime"
			+ "\tFROM LINC.SFBDB_LCMLC@DBLINK@"
			+ "\tWHERE"
			+ "\tLCU_OFICI = ?"
			+ "\t\tAND LCU_PRODU = ?"
			+ "\t\tAND LCUNUMCUE = ?";
	
	/**
	 * The row is found only by GLB_DTIME, so this statement needs the key taken from the SELECT
	 * above.
	 */
	private static final String UPDATE_LINC_SFBDB_LCMLC
	= "UPDATE LINC.SFBDB_LCMLC@DBLINK@"
			+ "\tSET LVA_UTILI = ?"
			+ "\tWHERE GLB_DTIME = ?";
	
	private static final String NOM_COD_FUNCION = "Funcion Interna PP210: Actualizar monto linea credito: ";

	public FSActualizarMontoLineaCredito(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}
	
	public void actualizarMontoLineaCredito(final DatosOperacion datos) throws ServicioException {
		logger.debug(NOM_COD_FUNCION + "Iniciando ejecucion de funcion...");
		try {

			CuentaPrestamo pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
			Integer aumentaCapitalUtilizado = datos.obtenerInteger("aumentaCapitalUtilizado");
			BigDecimal valorCapitalPendiente = datos.obtenerBigDecimal("valorCapitalPendiente");
			
			// These are just starting values; both are overwritten before the UPDATE runs.
			Long glbDtime = new Long(0);
			BigDecimal montoUtilizadoAux = BigDecimal.ZERO;
			
			try {
				logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia SELECT LINC SFBDB LCMLC, parametros: "
						+ "codOficinaLineaCredito: {}, codProductoLineaCredito: {}, numCuentaLineaCredito: {}",
						pcp.getCodOficinaLineaCredito(), pcp.getCodProductoLineaCredito(), pcp.getNumCuentaLineaCredito());

				// Spring's queryForMap throws EmptyResultDataAccessException when no row matches,
				// and the inner catch turns that into a silent no-op. If more than one row
				// matches, it throws a different exception that is not caught here.
				Map<String, Object> datosLineaCredito
				= jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_LCMLC),
						new Object[] { pcp.getCodOficinaLineaCredito(), pcp.getCodProductoLineaCredito(),
								pcp.getNumCuentaLineaCredito() });
				
				AdaptadorDeMapa datosLCAdaptador = UtileriaDeDatos.adaptarMapa(datosLineaCredito);

				glbDtime = datosLCAdaptador.getLong("glbDtime");

				// This test and the next are complementary, so exactly one of them sets the new
				// amount. For example, with 1000 used and 250 pending, the flag SI gives 1250 and
				// any other flag gives 750.
				if(UtileriaDeDatos.isEquals(aumentaCapitalUtilizado, Constantes.SI)){
					logger.debug(NOM_COD_FUNCION + "Aumenta capital utilizado = Si");
					montoUtilizadoAux = datosLCAdaptador.getBigDecimal("montoUtilizado").add(valorCapitalPendiente);
				}

				if(!UtileriaDeDatos.isEquals(aumentaCapitalUtilizado, Constantes.SI)){
					logger.debug(NOM_COD_FUNCION + "Aumenta capital utilizado != Si");
					montoUtilizadoAux = datosLCAdaptador.getBigDecimal("montoUtilizado").subtract(valorCapitalPendiente);
				}

				Object[] paramsLCMLC = { montoUtilizadoAux, glbDtime };

				logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia UPDATE LINC SFBDB LCMLC, parametros: "
						+ Arrays.toString(paramsLCMLC));

				// The UPDATE runs only after a row was found, because an empty result jumps
				// straight to the catch.
				ejecutarSentencia(query(UPDATE_LINC_SFBDB_LCMLC), paramsLCMLC, "UPDATE_LINC_SFBDB_LCMLC");
				
			} catch (EmptyResultDataAccessException e) {
				// Sin registro de linea de credito no se actualiza nada
			}
		} catch (TipoDatoException | ParseException e) {
			// Both type errors from reading the inputs and parse errors are reported with the same
			// message and code.
			logger.error("Error inesperado: Parámetros incompletos para registro de transacción " + e.getMessage(), e);
			throw new ServicioException(21702, "Error inesperado: Parámetros incompletos para registro de transacción");
		}
	}
}
