/*
 * Reverses an advance loan payment for the account object carried in datos. The advance invoice
 * rows (PPMFA) are deleted after their capital is added back to the theoretical balance and their
 * normal interest to the accrued-but-unbilled interest. Each related expense (PPRGP) not flagged
 * as charged in advance has its billed lines (PPMGF) deleted and its total rewritten. Matching
 * irregular-plan rows (PPAPI) are set back to the entered state. The latest PPAFA rows are then
 * deleted and their values copied into pcp and datos.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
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
 * Declares no instance fields of its own: all working values live in the locals of
 * revertirPagoAdelantado and in the datos and pcp objects it mutates.
 */
public class FSRevertirPagoAdelantado extends FSBase {

	/**
	 * Prefix for the debug message logged before the PPRGP update.
	 */
	private static final String NOM_COD_FUNCION = "Funcion Interna PP210: Revertir pago adelantado: ";

	// SELECT
	public static final String SELECT_SFBDB_PPRGP =
			"select " + 
					" PSECOBANT AS senCobroGastoAjeAnticipado ," + 
					"  PSUGASFAC AS valorGastoFacturado," + 
					"  PCO_ESTAD AS codEstadoGasto," +
					"  PCO_GASTO AS codGasto," + 
					" GLB_DTIME AS glbdtimePPRGP"+
					"	from linc.sfbdb_pprgp@DBLINK@" +
					"	where pcu_ofici = ?" +
					"	and pcu_produ = ?" +
					"	and pcunumcue = ?" +
					"	and pco_gasto in (91,92,94)" + 
					"	and pfeiniapl >= ?";

	/**
	 * Billed lines of one expense code on one invoice number; each row's glb_dtime is later used
	 * to delete it.
	 */
	public static final String SELECT_SFBDB_PPMGF = 
			"select pva_gasto, glb_dtime"+
					"	from linc.sfbdb_ppmgf@DBLINK@"+
					"	where pcu_ofici = ?"+
					"	and pcu_produ = ?"+
					"	and pcunumcue = ?"+
					"	and pco_gasto = ?"+
					"	and pnu_factu = ?";

	/**
	 * The due-date bound appears twice, once with the loan due date and once with the invoice due
	 * date, so a row must fall on or after both. Rows come newest first.
	 */
	public static final String SELECT_SFBDB_PPAPI = 
			"select pco_estad as codEstadoPPAPI," + 
					"	pfe_venci as fechaVencimientoPPAPI," + 
					"	glb_dtime as glbDtimePPAPI"+
					"	from linc.sfbdb_ppapi@DBLINK@"+
					"	where pcu_ofici= ?"+
					"	and pcu_produ = ?"+
					"	and pcunumcue = ?"+
					"	and pnu_renov = ?"+
					"	and pfe_venci >= ?"+
					"	and pco_estad = ?"+
					"	and pfe_Venci >= ?"+
					"	ORDER by pfe_venci desc";

	/**
	 * Invoice rows for one invoice number and due date, restricted to one emission reason, which
	 * recuperaListadoFactura binds to the advance-invoice constant.
	 */
	public static final String SELECT_LINC_SFBDB_PPMFA = 
			"SELECT PVA_INTER AS valorInteresNormalFacturado," + 
					"       PVA_CAPIT AS valorCapital," + 
					"       PVAINTEXT AS valorInteresCompenFacturado," + 
					"       PVA_MORA AS valorInteresMoraFacturado," + 
					"       GLB_DTIME AS glbDtimePPMFA," + 
					"		PFEPRXVEN AS fechaProximoVencimiento"+
					"	from linc.sfbdb_ppmfa@DBLINK@"+
					"	where"+
					"	pcu_ofici = ?"+
					"		and pcu_produ = ?"+
					"		and pcunumcue = ?"+
					"		and pnu_factu = ?"+
					"		and pfe_venci = ?"+
					"		and (pcomotemi = ?)";

	/**
	 * The subquery picks the highest invoice number for the account, so the same three account
	 * keys are bound twice (six parameters in all).
	 */
	public static final String SELECT_SFBDB_PPAFA = 
			"select glb_dtime AS glbDtimePPAFA," + 
					"	PDIDESVEN AS cantDiasDesplazaVencHabiles," + 
					"	PFEVENIMP AS fechaVencimientoImpago,"+
					"	PFEACUDEV AS fechaAcumulacionDevengo," + 
					"	PSUINTDEV AS sumInteresDevengadoMes," + 
					"	PFEVENCAP AS fechaVencimientoCapitalPPAFA," + 
					"	PFE_VENCI AS fechaVencimientoPPAFA," + 
					"	PFEPRXFAC AS fechaProximaFacturacionPPAFA," + 
					"	PTA_INTER AS tasaInteresNormalPPAFA," + 
					"	PCNCUOADE AS cantidadCuotasAdelantadasPPAFA "+
					"	from linc.sfbdb_ppafa@DBLINK@"+
					"	where pcu_ofici = ?"+
					"	and pcu_produ = ?"+
					"	and pcunumcue = ?"+
					"	AND pnu_factu in"+
					"	(select max(pnu_factu)"+
					"	from linc.sfbdb_ppafa@DBLINK@"+
					"	where pcu_ofici = ?"+
					"	and pcu_produ = ?"+
					"	and pcunumcue = ? )";

	// DELETE
	public static final String DELETE_SFBDB_PPMFA =
			"delete FROM linc.sfbdb_ppmfa@DBLINK@ where glb_dtime = ?";

	/**
	 * As with the other DELETE and UPDATE statements here, a row is identified only by the
	 * glb_dtime value read from it by a select.
	 */
	public static final String DELETE_SFBDB_PPMGF =
			"delete linc.sfbdb_ppmgf@DBLINK@ where glb_dtime = ?";

	public static final String DELETE_SFBDB_PPAFA =
			"delete linc.sfbdb_ppafa@DBLINK@ where glb_dtime = ?";

	// UPDATE
	public static final String UPDATE_SFBDB_PPRGP =
			"update linc.sfbdb_pprgp@DBLINK@"+
					"	set psugasfac = ?,"+
					"	pco_estad = ?"+
					"	where glb_dtime = ?";

	/**
	 * Sets both the state and the invoice number; the caller passes 0 for the invoice number.
	 */
	public static final String UPDATE_SFBDB_PPAPI =
			"Update linc.sfbdb_ppapi@DBLINK@"+
					"	set pco_estad = ?,"+
					"	pnu_factu = ?"+
					"	Where glb_dtime = ?";

	public FSRevertirPagoAdelantado(final JdbcTemplate jdbcTemplate, final String dbLink) {
		super(jdbcTemplate, dbLink);
	}

	public void revertirPagoAdelantado(final DatosOperacion datos) throws ServicioException, TipoDatoException, ParseException {

		Integer fechaVencimientoFactura = null;
		BigDecimal sumInteresDevengadoNoFacturadoV = null;
		Integer estadoGasto = null;
		CuentaPrestamo pcp;

		try {
			// Any type or parse failure while reading these three inputs becomes ServicioException
			// 21739.
			pcp= datos.obtenerObjeto("pcp", CuentaPrestamo.class);
			fechaVencimientoFactura = datos.obtenerInteger("fechaVencimientoFactura");
			sumInteresDevengadoNoFacturadoV = datos.obtenerBigDecimal("sumInteresDevengadoNoFacturadoV");
		} catch (TipoDatoException | ParseException e) {
			logger.error("Error recuperando objeto Cuenta Corriente:", e.getMessage(), e);
			throw new ServicioException(21739, "Error recuperando objeto Cuenta Corriente.");
		}


		final List<Map<String, Object>> listadoFactura = recuperaListadoFactura(pcp, fechaVencimientoFactura);
		AdaptadorDeMapa adapListadoFactura = null;

		logger.debug("Tratamiento de interés y mora");
		for (final Map<String, Object> map : listadoFactura) {

			adapListadoFactura = UtileriaDeDatos.adaptarMapa(map);
			// Each invoice row adds its normal interest to the running total, so two rows of 3 and
			// 2 raise a starting 10 to 15.
			sumInteresDevengadoNoFacturadoV = sumInteresDevengadoNoFacturadoV.add((adapListadoFactura.getBigDecimal("valorInteresNormalFacturado")));

			// The capital goes back into the theoretical balance: 1000 with rows of capital 50 and
			// 70 ends at 1120.
			pcp.setSaldoTeorico(adapListadoFactura.getBigDecimal("valorCapital").add(pcp.getSaldoTeorico()));
			// Overwritten on every row, so with several rows the last one's next due date is kept.
			pcp.setFechaVencimientoPrestamo(adapListadoFactura.getInteger("fechaProximoVencimiento"));

			// The row is deleted only after its figures have been folded into pcp.
			jdbcTemplate.update(query(DELETE_SFBDB_PPMFA),adapListadoFactura.getLong("glbDtimePPMFA"));	
		}

		// The result adds the incoming datos value, the reversed normal interest and the account's
		// own figure. For example, 10 + (3 + 2) + 5 = 20. That total is stored in pcp and, when a
		// PPAFA row is restored below, in datos.
		sumInteresDevengadoNoFacturadoV = sumInteresDevengadoNoFacturadoV.add(pcp.getSumInteresDevengadoNoFacturado());
		pcp.setSumInteresDevengadoNoFacturado(sumInteresDevengadoNoFacturadoV);

		logger.debug("Reversa facturacion pago");
		AdaptadorDeMapa adaptador = null;

		try {
			final List<Map<String, Object>> listadoGastosRelacionadosPP = recuperaGastosRelacionadosPP(pcp);

			List<Map<String, Object>> listadoGastosFacturados = null;

			BigDecimal valorGasto =BigDecimal.ZERO;

			if(listadoGastosRelacionadosPP != null){
				for (final Map<String, Object> map : listadoGastosRelacionadosPP) {

					adaptador = UtileriaDeDatos.adaptarMapa(map);

					// Only rows whose advance-charge flag is not Constantes.SI are reversed;
					// flagged rows keep their total and billed lines.
					if(!UtileriaDeDatos.isEquals(adaptador.getInteger("senCobroGastoAjeAnticipado"), Constantes.SI)){

						// Each PPRGP row gets its own total plus its billed amounts taken back.
						valorGasto = adaptador.getBigDecimal("valorGastoFacturado");

						// The state is written back unchanged; only the amount is recomputed.
						estadoGasto = adaptador.getInteger("codEstadoGasto");
						// Billed lines are looked up by this row's expense code and the account's
						// current invoice number.
						listadoGastosFacturados = recuperaGastosFacturados(pcp, adaptador.getInteger("codGasto"));

						for (final Map<String, Object> mapFacturados : listadoGastosFacturados) {
							final AdaptadorDeMapa gastosFacturados = UtileriaDeDatos.adaptarMapa(mapFacturados);
							// For example, a stored total of 40 with billed lines of 10 and 5 is
							// rewritten as 55.
							valorGasto = gastosFacturados.getBigDecimal("pva_gasto").add(valorGasto);

							jdbcTemplate.update(query(DELETE_SFBDB_PPMGF ),gastosFacturados.getLong("glb_dtime"));
						}

						// The order must match the placeholders in UPDATE_SFBDB_PPRGP: amount,
						// state, then the row key.
						final Object[] paramsPPRGP = { valorGasto, estadoGasto,
								adaptador.getLong("glbdtimePPRGP") };
						logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia UPDATE LINC SFBDB PPMGP, parametros: "
								+ Arrays.toString(paramsPPRGP));

						ejecutarSentencia(query(UPDATE_SFBDB_PPRGP),	paramsPPRGP,"UPDATE_SFBDB_PPRGP");
					}
				}
			}
		} catch (final EmptyResultDataAccessException e) {
			// continua 
		}	

		logger.debug("Reversa el estado de pago irregular");
		// This lookup uses the loan due date just set from the invoice rows in the loop above, so
		// it must stay after that loop.
		List<Map<String, Object>> listadoPagoIrregular = recuperaDatosPagoIrregular(pcp, fechaVencimientoFactura);
		for (final Map<String, Object> map : listadoPagoIrregular) {

			adaptador = UtileriaDeDatos.adaptarMapa(map);

			// Puts the plan row back into the entered state and clears its invoice number to 0.
			final Object[] paramsPPAPI = {Constantes.PP_ESTADO_PAGO_IRREGULAR_INGRESADO, new Integer(0),
					adaptador.getLong("glbDtimePPAPI") };
			ejecutarSentencia(query(UPDATE_SFBDB_PPAPI),paramsPPAPI,"UPDATE_SFBDB_PPAPI");
		}

		logger.debug("Restaura campos de la cartera");
		List<Map<String, Object>> listadoPPAFA = null;

		try {
	
			final Object[] paramsPPAFA = { pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(), 
					pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta()};
			
			listadoPPAFA = jdbcTemplate.queryForList(query(SELECT_SFBDB_PPAFA), paramsPPAFA);
			// With no PPAFA row there is nothing to restore: the zero defaults below are used.
			if (listadoPPAFA.isEmpty()) {
				throw new EmptyResultDataAccessException(1);
			}
			
			for (final Map<String, Object> map : listadoPPAFA) {

				adaptador = UtileriaDeDatos.adaptarMapa(map);

				if(adaptador!= null){
					// Deletes every row returned for the highest invoice number. The loop leaves
					// adaptador pointing at the last row, which supplies the restored values
					// below.
					jdbcTemplate.update(query(DELETE_SFBDB_PPAFA ),adaptador.getLong("glbDtimePPAFA"));
				}
			}

			// These four fields are written straight into pcp from that last PPAFA row.
			pcp.setCantDiasDesplazaVencHabiles(adaptador.getInteger("cantDiasDesplazaVencHabiles"));
			pcp.setFechaVencimientoImpago(adaptador.getInteger("fechaVencimientoImpago"));
			pcp.setFechaAcumulacionDevengo(adaptador.getInteger("fechaAcumulacionDevengo"));
			pcp.setSumInteresDevengadoMes(adaptador.getBigDecimal("sumInteresDevengadoMes"));

			// The remaining PPAFA values are handed to later steps through datos rather than pcp.
			datos.agregarDato("fechaVencimientoCapitalPPAFA", adaptador.getInteger("fechaVencimientoCapitalPPAFA"));
			datos.agregarDato("fechaVencimientoPPAFA", adaptador.getInteger("fechaVencimientoPPAFA"));
			datos.agregarDato("fechaProximaFacturacionPPAFA", adaptador.getInteger("fechaProximaFacturacionPPAFA"));
			datos.agregarDato("tasaInteresNormalPPAFA", adaptador.getBigDecimal("tasaInteresNormalPPAFA"));
			datos.agregarDato("cantidadCuotasAdelantadasPPAFA", adaptador.getInteger("cantidadCuotasAdelantadasPPAFA"));
			datos.agregarDato("sumInteresDevengadoNoFacturadoV", sumInteresDevengadoNoFacturadoV);

			// One fewer unpaid invoice after the reversal, e.g. 3 becomes 2.
			final Integer numeroFacImpaga = pcp.getNumFacturaImpagada().intValue()-1;

			pcp.setNumFacturaImpagada(numeroFacImpaga);
			// pcp is stored back into datos only on this path.
			datos.agregarDato("pcp", pcp);
		} catch (final EmptyResultDataAccessException e) {

			// On this path datos gets zeros for the five PPAFA values;
			// sumInteresDevengadoNoFacturadoV and pcp are not added back and the unpaid-invoice
			// count is left unchanged.
			datos.agregarDato("fechaVencimientoCapitalPPAFA", new Integer(0));
			datos.agregarDato("fechaVencimientoPPAFA", new Integer(0));
			datos.agregarDato("fechaProximaFacturacionPPAFA", new Integer(0));
			datos.agregarDato("tasaInteresNormalPPAFA", BigDecimal.ZERO);
			datos.agregarDato("cantidadCuotasAdelantadasPPAFA", new Integer(0));
		}
	}

	/**
	 * Binds 0 as the start-date bound, so every row with one of the three expense codes and a
	 * start date of at least 0 is returned.
	 */
	private List<Map<String, Object>> recuperaGastosRelacionadosPP(final CuentaPrestamo pcp) {

		final Object[] paramsPPRGP = { pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(),
				new Integer(0) };

		logger.debug("Estableciendo consultas para recuperar información de gastos relacionados");
		final List<Map<String, Object>> gastosRelacionados = jdbcTemplate.queryForList(query(SELECT_SFBDB_PPRGP),
				paramsPPRGP);

		return gastosRelacionados;
	}

	/**
	 * Ties the billed lines to the invoice number currently held in pcp.
	 */
	private List<Map<String, Object>> recuperaGastosFacturados(final CuentaPrestamo pcp, final Integer codGasto) {

		final Object[] paramsPPMGF = { pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(),
				codGasto, pcp.getNumFactura()};

		logger.debug("Estableciendo consultas para recuperar información de gastos relacionados");
		final List<Map<String, Object>> gastosFacturados = jdbcTemplate.queryForList(
				query(SELECT_SFBDB_PPMGF), paramsPPMGF);

		return gastosFacturados;
	}

	/**
	 * Reads the loan due date from pcp at call time, so the result depends on the value set in the
	 * invoice loop.
	 */
	private List<Map<String, Object>> recuperaDatosPagoIrregular(final CuentaPrestamo pcp, final Integer fechaVencimientoFactura) {

		final Object[] paramsPPAPI = { pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(),
				pcp.getNumRenovacion(), pcp.getFechaVencimientoPrestamo(),Constantes.PP_ESTADO_PAGO_IRREGULAR_FACTURADO,
				fechaVencimientoFactura};

		logger.debug("Estableciendo consultas para recuperar plan de pagos irregular");
		final List<Map<String, Object>>  datosPagoIrregular = jdbcTemplate.queryForList(query(SELECT_SFBDB_PPAPI),
				paramsPPAPI);

		return datosPagoIrregular;
	}

	/**
	 * Returns the invoice rows whose values the caller folds into pcp before deleting them; an
	 * empty list leaves pcp untouched by that loop.
	 */
	private List<Map<String, Object>> recuperaListadoFactura(final CuentaPrestamo pcp, final Integer fechaVencimientoFactura) {

		final Object[] paramsPPMFA = { pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(),
				pcp.getNumFactura(), fechaVencimientoFactura, Constantes.PP_MOTIVO_EMISION_FACT_ADELANTADA};

		logger.debug("Estableciendo consultas para recuperar listado de factura");
		final List<Map<String, Object>>  listadoFactura = jdbcTemplate.queryForList(query(SELECT_LINC_SFBDB_PPMFA),
				paramsPPMFA);

		return listadoFactura;
	}
}
