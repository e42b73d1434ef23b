/*
 * Applies a loan account's available third-party balance (saldoTercerosDiaHoy on the
 * CuentaPrestamo taken from datos) to its open invoices, one rubro at a time, and writes every
 * change back through JdbcTemplate. realizarPagoFactura drives it all: a while loop pays
 * third-party expenses, own expenses, mora, compensatory interest, normal interest and then
 * capital, each pass re-reading the open invoices oldest first and paying that rubro across them,
 * and it stops as soon as the balance reaches zero. A second sweep then recomputes the rubro flags
 * from the stored amounts. After that, actualizarPPRGF spreads the paid expenses over the expense
 * records, month totals and accumulators on the same pcp object are adjusted, capital may be
 * returned to a linked credit line, and P_PPMFA01 rows of settled invoices are deleted. The
 * private recuperar methods each wrap one parameterized select, and the results go back both in a
 * RealizarPagoFacturaRespuesta and as entries added to datos.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.model.RealizarPagoFacturaRespuesta;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;

/**
 * Extends FSBase and uses the jdbcTemplate, dbLink, logger, query() and ejecutarSentencia() it
 * inherits; it declares no instance fields of its own, only SQL constants, so each call works
 * solely on the DatosOperacion and CuentaPrestamo it receives.
 */
public class FSRealizarPagoFactura extends FSBase {
	/**
	 * Prefix added to every log message from this class, so all entries written during one payment
	 * can be filtered together.
	 */
	private static final String NOM_COD_FUNCION = "Funcion Interna PP210: Realizar pago factura: ";

	/**
	 * Reads one account's expense records (office, product, account number) for a fixed set of
	 * expense codes and states 1, 2 and 7, ordered by invoice number ascending; nvl turns a null
	 * paid amount into 0 under the alias valorPagado, which actualizarPPRGF reads as what is
	 * already paid. That order decides which records receive the paid expense total first.
	 */
	private static final String SELECT_LINC_SFBDB_PPRGP3 = " select GLB_DTIME , PCO_ESTAD,  PCO_GASTO,  PCU_OFICI,  PCU_PRODU,  PCUDIGVER,  PCUNUMCUE,  PFEFINAPL,  PFEINIAPL,  PFEPAGGAS,  PFEPAGGAT,  PNU_FACTU,  PSE_AJENO,  PVA_GASTO,  nvl(PVAPAGGAS,0) valorPagado , PCO_GASTO from linc.sfbdb_pprgf@DBLINK@  a  where a.PCO_GASTO in (91,92,191,192,94)  and A.pcu_ofici = ?  and a.pcu_produ = ?  and a.pcunumcue = ?  and PCO_estad in (1,2,7)  order by pnu_factu asc";
	/**
	 * Sets the state and the transaction document number on the records matching the account, the
	 * application window (start and end dates) and the expense code; actualizarPPRGF runs it once
	 * for each expense record it pays, with that record's values.
	 */
	private static final String UPDATE_LINC_SFBDB_PPRGP3 = " update linc.sfbdb_pprgp@DBLINK@ set  PCO_ESTAD  =?, PNUCOMPRO = ?  where PCU_OFICI = ? AND PCU_PRODU = ? AND PCUNUMCUE = ? AND PFEINIAPL = ? AND PFEFINAPL=? AND PCO_GASTO =?";
	/**
	 * Lists an account's invoices in either of two bound states, oldest GLB_DTIME first, with
	 * every amount, flag and date aliased to the names callers read through AdaptadorDeMapa. The
	 * ascending order is what makes each rubro pay older invoices before newer ones.
	 * recuperarDatosFacturaAPagar and recuperarDatosFacturaABorrar both use it and differ only in
	 * the states they bind.
	 */
	private static final String SELECT_LINC_SFBDB_PPMFA = "SELECT PVAPAGCAP AS valorCapitalPagado,\t\tPVA_CAPIT AS valorCapital,\t\tPVAGASEXT AS valorGastoAjenoFacturado,\t\tPVAPAGEXT AS valorGastoAjenoPagado,\t\tPVAPAGPRO AS valorGastoPropioPagado,\t\tPVAGASPRO AS valorGastoPropioFacturado,\t\tPVAPAGINT AS valorInteresNormalPagado,\t\tPVA_INTER AS valorInteresNormalFacturado,\t\tPVAPAGMOR AS valorInteresMoraPagado,\t\tPVA_MORA AS valorInteresMoraFacturado,\t\tPVAPAGVEN AS valorInteresCompenPagado,\t\tPVAINTEXT AS valorInteresCompenFacturado,\t\tPSEPAGEXT AS senGastoAjenoPagado,\t\tPNU_FACTU AS numFactura,\t\tPFEPAGEXT AS fechaPagoGastoAjeno,\t\tPFEPAGPRO AS fechaPagoGastoPropio,\t\tPSEPAGPRO AS senGastoPropioPagado,\t\tPSEPAGMOR AS senPagoInteresMora,\t\tPFEPAGMOR AS fechaPagoMora,\t\tPSEPAGVEN AS senPagoInteresCompensatorio,\t\tPFEPAGVEN AS fechaPagoInteresCompensatorio,\t\tPSEPAGINT AS senPagoInteresNormal,\t\tPFEPAGINT AS fechaPagoInteres,\t\tPCO_ESTAD AS codEstadoFactura,\t\tPFE_ESTAD AS fechaEstadoFactura,\t\tPFE_VENCI AS fechaVencimientoFactura,\t\tGLB_DTIME AS glbDtime,       PCOMOTEMI AS tipoFactura \tFROM LINC.SFBDB_PPMFA@DBLINK@\tWHERE\tPCU_OFICI = ?\t\tAND PCU_PRODU = ?\t\tAND PCUNUMCUE = ?\t\tAND (PCO_ESTAD = ?\t\t\t\t\tOR \t\t\tPCO_ESTAD = ?) order by glb_dtime asc ";
	/**
	 * Joins P_PPMFA01 with PPMFA on account and invoice number, keeping invoices in states 1 and
	 * 7, ordered by due date descending. realizarPagoFactura overwrites pcp with each row that has
	 * an accepted emission motive, so the last such row read, the earliest due date, is what
	 * remains.
	 */
	private static final String SELECT_LINC_SFBDB_PPMFA01 = "SELECT a.pfe_venci fechaVencimientoFactura ,a.pnu_Factu numeroFactura, B.PCOMOTEMI tipoFactura\tFROM LINC.SFBDB_p_PPMFA01@DBLINK@ A, LINC.SFBDB_PPMFA@DBLINK@ B\tWHERE\tA.PCU_OFICI = ?\t\tAND A.PCU_PRODU = ?\t\tAND A.PCUNUMCUE = ?\t\tAND A.PCU_OFICI =B.PCU_OFICI       AND A.PCU_PRODU = B.PCU_PRODU      AND A.PCUNUMCUE =B.PCUNUMCUE      AND B.PCO_ESTAD IN (1,7)     AND A.PNU_FACTU = B.PNU_FACTU     Order by 1 desc";
	/**
	 * Same columns as the main invoice query, but limited to rows whose PFE_ESTAD equals a bound
	 * date and whose state is one of three bound values; used to re-check invoices whose state
	 * date was set to the payment date.
	 */
	private static final String SELECT_LINC_SFBDB_PPMFA03 = "SELECT PVAPAGCAP AS valorCapitalPagado,\t\tPVA_CAPIT AS valorCapital,\t\tPFEPAGEXT AS fechaPagoGastoAjeno,\t\tPVAPAGEXT AS valorGastoAjenoPagado,\t\tPSEPAGEXT AS senGastoAjenoPagado,\t\tPNU_FACTU AS numFactura,\t\tPFEPAGPRO AS fechaPagoGastoPropio,\t\tPVAPAGPRO AS valorGastoPropioPagado,\t\tPSEPAGPRO AS senGastoPropioPagado,\t\tPSEPAGMOR AS senPagoInteresMora,\t\tPVAPAGMOR AS valorInteresMoraPagado,\t\tPFEPAGMOR AS fechaPagoMora,\t\tPVA_MORA AS valorInteresMoraFacturado,\t\tPSEPAGVEN AS senPagoInteresCompensatorio,\t\tPFEPAGVEN AS fechaPagoInteresCompensatorio,\t\tPVAPAGVEN AS valorInteresCompenPagado,\t\tPVAINTEXT AS valorInteresCompenFacturado,\t\tPSEPAGINT AS senPagoInteresNormal,\t\tPFEPAGINT AS fechaPagoInteres,\t\tPVAPAGINT AS valorInteresNormalPagado,\t\tPCO_ESTAD AS codEstadoFactura,\t\tPFE_ESTAD AS fechaEstadoFactura,\t\tPFE_VENCI AS fechaVencimientoFactura,\t\tGLB_DTIME AS glbDtime,\t\tPVAGASEXT AS valorGastoAjenoFacturado,\t\tPVAGASPRO AS valorGastoPropioFacturado,\t\tPVA_INTER AS valorInteresNormalFacturado,       PCOMOTEMI AS tipoFactura \tFROM LINC.SFBDB_PPMFA@DBLINK@\tWHERE\tPCU_OFICI = ?\t\tAND PCU_PRODU = ?\t\tAND PCUNUMCUE = ?       AND PFE_ESTAD = ?\t\tAND PCO_ESTAD in(?,?,?)";
	/**
	 * The per-rubro updates all follow one pattern: the rubro's flag, its payment date, its paid
	 * amount and PFE_ESTAD, located by GLB_DTIME alone. This one handles third-party expenses, and
	 * the GP, MO, IC and IN statements do the same for own expenses, mora, compensatory interest
	 * and normal interest.
	 */
	private static final String UPDATE_LINC_SFBDB_PPMFA_GA = "UPDATE LINC.SFBDB_PPMFA@DBLINK@\tSET PSEPAGEXT = ?,\t\tPFEPAGEXT = ?,    \tPVAPAGEXT = ?,\t\tPFE_ESTAD = ?\tWHERE GLB_DTIME = ?";
	/**
	 * Changes only the invoice state; used for invoices touched on the payment date that still owe
	 * something in any rubro.
	 */
	private static final String UPDATE_ESTADO_PPMFA = "UPDATE LINC.SFBDB_PPMFA@DBLINK@\tSET PCO_ESTAD = ?\tWHERE GLB_DTIME = ?";
	private static final String UPDATE_LINC_SFBDB_PPMFA_GP = "UPDATE LINC.SFBDB_PPMFA@DBLINK@\tSET PSEPAGPRO = ?,\t\tPFEPAGPRO = ?,\t\tPVAPAGPRO = ?,\t\tPFE_ESTAD = ?\tWHERE GLB_DTIME = ?";
	private static final String UPDATE_LINC_SFBDB_PPMFA_MO = "UPDATE LINC.SFBDB_PPMFA@DBLINK@\tSET PSEPAGMOR = ?,\t\tPFEPAGMOR = ?,\t\tPVAPAGMOR = ?,\t\tPFE_ESTAD = ?\tWHERE GLB_DTIME = ?";
	private static final String UPDATE_LINC_SFBDB_PPMFA_IC = "UPDATE LINC.SFBDB_PPMFA@DBLINK@\tSET PSEPAGVEN = ?,\t\tPFEPAGVEN = ?,\t\tPVAPAGVEN = ?,\t\tPFE_ESTAD = ?\tWHERE GLB_DTIME = ?";
	private static final String UPDATE_LINC_SFBDB_PPMFA_IN = "UPDATE LINC.SFBDB_PPMFA@DBLINK@\tSET PSEPAGINT = ?,\t\tPFEPAGINT = ?,\t\tPVAPAGINT = ?,\t\tPFE_ESTAD = ?\tWHERE GLB_DTIME = ?";
	/**
	 * Capital update: besides paid capital and the state date, it rewrites the state and all five
	 * rubro flags at once, so whatever case 6 puts in those flags replaces what the earlier rubro
	 * passes wrote for that row.
	 */
	private static final String UPDATE_LINC_SFBDB_PPMFA_PC = "UPDATE LINC.SFBDB_PPMFA@DBLINK@\tSET PCO_ESTAD = ?,\t\tPVAPAGCAP = ?,\t\tPFE_ESTAD = ?,\t\tPSEPAGINT = ?,\t\tPSEPAGPRO = ?,\t\tPSEPAGEXT = ?,\t\tPSEPAGVEN = ?,\t\tPSEPAGMOR = ?\tWHERE GLB_DTIME = ?";
	/**
	 * Removes an invoice's P_PPMFA01 row by its GLB_DTIME; used both when case 6 settles an
	 * invoice and in the final sweep over paid invoices.
	 */
	private static final String DELETEP_PPMFA01 = "DELETE LINC.SFBDB_P_PPMFA01@DBLINK@ WHERE GLB_DTIME = ?";
	/**
	 * Counts the PPMFA rows with the given GLB_DTIME that are in state 1 or 7.
	 */
	private static final String SELECT_PPMFA01 = " SELECT COUNT(*) FROM LINC.SFBDB_PPMFA@DBLINK@ WHERE GLB_DTIME = ? AND PCO_ESTAD IN (1,7)";
	/**
	 * Updates the PPMGF expense entry matched by account, invoice number, expense code and expense
	 * value, not by GLB_DTIME, with both dates, the paid amount and the billed state.
	 */
	private static final String UPDATE_LINC_SFBDB_PPMGF2 = "UPDATE LINC.SFBDB_PPMGF@DBLINK@ SET  PFEPAGGAS  = ?, PFEPAGGAT  = ?, PVAPAGGAS  =?, PSEPAGGAS = ? WHERE PCU_OFICI = ? AND PCU_PRODU = ? AND PCUNUMCUE=?  and pnu_factu = ?  and pco_gasto = ?  and pva_gasto =? ";
	/**
	 * Writes the paid amount, update date, full-payment date and state to one PPRGF record
	 * identified by GLB_DTIME.
	 */
	private static final String UPDATE_LINC_SFBDB_PPRGF = "UPDATE LINC.SFBDB_PPRGF@DBLINK@ SET PVAPAGGAS = ?, PFEPAGGAS = ?, PFEPAGGAT = ?, PCO_ESTAD = ? WHERE GLB_DTIME = ?";
	/**
	 * Returns the number of days in a month, keyed by two-digit year and month number.
	 */
	private static final String SELECT_LINC_SFBDB_DAMCS = "SELECT DNUDIAMES as numDias\tFROM LINC.SFBDB_DAMCS@DBLINK@\tWHERE\tDFE_ANO = ?\t\tAND DFE_MES = ?";
	/**
	 * Fetches at most one invoice in either of two open states whose emission motive is one of
	 * three codes, returning its due date and number.
	 */
	private static final String SELEC_LINC_SFBDB_PPMFA = "SELECT PFE_VENCI AS fechaVencimientoInteres, \t\tPNU_FACTU AS numFacturaImpagada\tFROM LINC.SFBDB_PPMFA@DBLINK@\tWHERE\tPCU_OFICI = ?\t\tAND PCU_PRODU = ?\t\tAND PCUNUMCUE = ?\t\tAND (PCO_ESTAD = ?\t\t\t\tOR PCO_ESTAD = ?)\t\tAND (PCOMOTEMI = ?\t\t\t\tOR PCOMOTEMI = ?\t\t\t\tOR PCOMOTEMI = ?)\t\tAND ROWNUM = 1";
	/**
	 * Sets the state to the literal 2; used for invoices the flag recomputation finds fully
	 * settled.
	 */
	private static final String UPDATE_LINC_SFBDB_PPMFA_PA = "UPDATE LINC.SFBDB_PPMFA@DBLINK@\tSET PCO_ESTAD = 2\tWHERE GLB_DTIME = ?";
	/**
	 * Rewrites only the five rubro flags of one invoice and leaves amounts and dates untouched.
	 */
	private static final String UPDATE_LINC_SFBDB_PPMFA_PA1 = "UPDATE LINC.SFBDB_PPMFA@DBLINK@\tSET  PSEPAGMOR = ?,\tPSEPAGVEN = ?,\tPSEPAGPRO = ?,\tPSEPAGEXT = ?,\tPSEPAGINT = ?\tWHERE GLB_DTIME = ?";

	/**
	 * Constructor de la subclase
	 * 
	 * @param jdbcTemplate Spring JDBC template previamente establecido
	 */
	public FSRealizarPagoFactura(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}

	/**
	 * Metodo para realizar el pago de una factura
	 * 
	 * @param datos Datos operacion ya completos
	 * @return Datos respuesta servicio completos
	 * @throws ServicioException
	 */
	public RealizarPagoFacturaRespuesta realizarPagoFactura(DatosOperacion datos) throws ServicioException {
		try {
			logger.debug(NOM_COD_FUNCION + "Iniciando funcion interna Realizar pago factura...");
			FSActualizarMontoLineaCredito actualizarMontoLC = null;
			Boolean salirCiclo = Boolean.FALSE;
			// pcp is changed in place by every step below (third-party balance, overdue and real
			// balances, accumulators, invoice pointers) and is put back into datos before
			// returning, so the caller sees the updated object both in datos and through its own
			// reference.
			CuentaPrestamo pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
			
			Integer fechaUltimoPago;
			BigDecimal valorMora = BigDecimal.ZERO;
			BigDecimal valorInteresCompensatorioPendiente = BigDecimal.ZERO;
			BigDecimal valorInteresNormalPendiente = BigDecimal.ZERO;
			BigDecimal valorCapitalPendiente = BigDecimal.ZERO;
			BigDecimal monto = BigDecimal.ZERO;
			
			// The affected-invoice range and the anticipo and vencido date windows start from
			// whatever the caller stored in datos. A value of 0 means unset and is filled by the
			// first rubro that applies money; the final values are overwritten as later payments
			// land.
			Integer numFacturaInicialAfectada = datos.obtenerInteger("numFacturaInicialAfectada");
			Integer numFacturaFinalAfectada = datos.obtenerInteger("numFacturaFinalAfectada");
			Integer fechaInicialAfectaAnticipo = datos.obtenerInteger("fechaInicialAfectaAnticipo");
			Integer fechaFinalAfectaAnticipo=datos.obtenerInteger("fechaFinalAfectaAnticipo");
			Integer fechaInicialAfectaVencido=datos.obtenerInteger("fechaInicialAfectaVencido");
			Integer fechaFinalAfectaVencido=datos.obtenerInteger("fechaFinalAfectaVencido");
			
			// These totals add up what was applied per rubro across all invoices and passes, and
			// they are returned in the response. Nothing is ever added to valorSeguroDaniosNotaPP,
			// so it goes back as zero.
			BigDecimal valorCapitalAfectado = BigDecimal.ZERO;
			BigDecimal valorInteresVencidoAfectadoNotaPP = BigDecimal.ZERO;
			BigDecimal valorInteresCompensatorioFacturadoNotaPP = BigDecimal.ZERO;
			BigDecimal valorMoraAfectado = BigDecimal.ZERO;
			BigDecimal valorGastoPropioFacturadoNotaPP = BigDecimal.ZERO;
			BigDecimal valorGastoAjenoFacturadoNotaPP = BigDecimal.ZERO;
			BigDecimal valorSeguroDaniosNotaPP = BigDecimal.ZERO;
			
			// contadorRubro chooses the rubro for the current pass. Following the log text of each
			// case, 1 is third-party expenses, 2 own expenses, 3 mora, 4 compensatory interest, 5
			// normal interest and 6 capital.
			Integer contadorRubro = new Integer(1);
			Integer senPagoInteresNormal=new Integer(0);
			Integer deleteFactura=0;
			BigDecimal valorGastoPropioPendiente = BigDecimal.ZERO;
			BigDecimal valorGastoAjenoPendiente = BigDecimal.ZERO;
			Integer senPagoInteresMora = 0;
			Integer senPagoInteresCompensatorio = 0;
			Integer fechaPagoInteres = new Integer(0);
			Integer senGastoAjenoPagado=new Integer(0);
			Integer senGastoPropioPagado=new Integer(0);
			BigDecimal valorInteresNormalPagado = BigDecimal.ZERO;
			BigDecimal valorGastoAjenoPagado = BigDecimal.ZERO;
			BigDecimal valorGastoPagado = BigDecimal.ZERO;
			BigDecimal valorGastoPropioFaturado = BigDecimal.ZERO;
			BigDecimal valorGastoPropioPagado = BigDecimal.ZERO;
			BigDecimal valorInteresMoratorioFacturado = BigDecimal.ZERO;
			BigDecimal valorInteresCompensatorioPagado = BigDecimal.ZERO;
			BigDecimal valorInteresCompensatorioFacturado = BigDecimal.ZERO;
			BigDecimal valorMoraPagada = BigDecimal.ZERO;
			Integer fechaPagoFactura = new Integer(0);
			BigDecimal valorInteresMoraPagado = BigDecimal.ZERO;
			BigDecimal valorInteresNormalFacturado = BigDecimal.ZERO;
			Integer numFactura=0;
			Map<String, Object> gasto = new HashMap<>();
			BigDecimal valorGastoTotal = BigDecimal.ZERO;
			
			// Each pass of this loop pays one rubro across all open invoices before moving on.
			// Third-party expenses of every open invoice are therefore paid before own expenses of
			// any invoice, and capital is paid last.
			while (!salirCiclo) {
				// Reset at the start of every pass, so the pending expense amounts hold only what
				// the current pass applied.
				numFactura = 0;
				valorGastoPropioPendiente = BigDecimal.ZERO;
				valorGastoAjenoPendiente = BigDecimal.ZERO;
				// Stops once all six rubros are done, or once the third-party balance is zero or
				// negative. If the balance is 0 on entry, no invoice is paid, but the flag
				// recomputation and bookkeeping that follow still run.
				if (UtileriaDeDatos.isGreater(contadorRubro, new Integer(6))
						|| UtileriaDeDatos.isGreaterOrEquals(BigDecimal.ZERO, pcp.getSaldoTercerosDiaHoy())) {
					logger.debug(NOM_COD_FUNCION + "Seteando variable salirCiclo = TRUE para posteriormente salir del while.");
					salirCiclo = Boolean.TRUE;
					break;
				}
				logger.debug(NOM_COD_FUNCION + "Recuperando datos factura a pagar...");
				// The invoices are re-read on every pass, so each rubro starts from the paid
				// amounts and flags written by earlier passes of this same call, not from a single
				// snapshot.
				List<Map<String, Object>> datosFacturaAPagar = recuperarDatosFacturaAPagar(pcp);
				for (Map<String, Object> map : datosFacturaAPagar) {
					logger.debug(NOM_COD_FUNCION + "iniciando ciclo for para datosFacturaAPagar...");
					AdaptadorDeMapa facturaAPagar = UtileriaDeDatos.adaptarMapa(map);
					numFactura=facturaAPagar.getInteger("numFactura");
					if(UtileriaDeDatos.isGreater(numFactura, facturaAPagar.getInteger("numFactura")) || (numFactura)==0) {
						numFactura=facturaAPagar.getInteger("numFactura");
					}
					logger.debug(NOM_COD_FUNCION + "Iniciando switch para determinar el rubro a cobrar...");
					switch (contadorRubro) {
					case 1:
						logger.debug(NOM_COD_FUNCION + "Pagando gastos ajenos externos...");
						// A row whose flag already marks third-party expenses as paid is not
						// charged again, even if its billed and paid amounts differ, but it is
						// still rewritten by the update below.
						Integer fechaPagoGastoAjeno = facturaAPagar.getInteger("fechaPagoGastoAjeno");
						fechaPagoFactura = new Integer(0);
						BigDecimal valorGastoAjenoFacturado = facturaAPagar.getBigDecimal("valorGastoAjenoFacturado");
						valorGastoAjenoPagado = facturaAPagar.getBigDecimal("valorGastoAjenoPagado");
						senGastoAjenoPagado = facturaAPagar.getInteger("senGastoAjenoPagado");
						if (!UtileriaDeDatos.isEquals(senGastoAjenoPagado, Constantes.PP_SENIAL_FACTURA_PAGADO)) {
							logger.debug(NOM_COD_FUNCION + "Gastos ajenos no pagados... senGastoAjenoPagado: {}",
									senGastoAjenoPagado);
							valorGastoAjenoFacturado = facturaAPagar.getBigDecimal("valorGastoAjenoFacturado");

							// The amount still owed is the absolute difference of billed and paid,
							// capped at the remaining balance. Example: billed 50, paid 10 and
							// balance 25 give 40, capped to 25. Paid becomes 35, the flag becomes
							// partial and the balance drops to 0.
							monto = valorGastoAjenoFacturado.subtract(valorGastoAjenoPagado).abs();
							senGastoAjenoPagado = Constantes.PP_SENIAL_FACTURA_PAGADO;
							if (!UtileriaDeDatos.isEquals(monto, BigDecimal.ZERO)) {
								logger.debug(NOM_COD_FUNCION + "Monto diferente de cero, monto: {}", monto);
								if (UtileriaDeDatos.isGreater(monto, pcp.getSaldoTercerosDiaHoy())) {
									monto = pcp.getSaldoTercerosDiaHoy();
									senGastoAjenoPagado = Constantes.PP_ESTADO_GASTO_PARCIAL;
								}
								valorGastoAjenoPendiente = valorGastoAjenoPendiente.add(monto);
								valorGastoAjenoFacturadoNotaPP = valorGastoAjenoFacturadoNotaPP.add(monto);
								valorGastoAjenoPagado = valorGastoAjenoPagado.add(monto);
								
								// Checked again against the billed amount, so a payment that
								// leaves any remainder is marked partial even when it was not
								// capped.
								if(!UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoAjenoFacturado"),valorGastoAjenoPagado)) {
									senGastoAjenoPagado = Constantes.PP_ESTADO_GASTO_PARCIAL;
								}
								
								pcp.setSaldoTercerosDiaHoy(pcp.getSaldoTercerosDiaHoy().subtract(monto));
								if (UtileriaDeDatos.isEquals(numFacturaInicialAfectada, new Integer(0))) {
									numFacturaInicialAfectada = facturaAPagar.getInteger("numFactura");
								}
								if(UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoAjenoFacturado"),valorGastoAjenoPagado)) {
								senGastoAjenoPagado = Constantes.PP_SENIAL_FACTURA_PAGADO;
								}
								numFacturaFinalAfectada = facturaAPagar.getInteger("numFactura");
								// Unlike rubros 2 to 5, this rubro fills only the initial vencido
								// date and leaves the final one unchanged.
								if(UtileriaDeDatos.isEquals(fechaInicialAfectaVencido, new Integer(0))) {
								fechaInicialAfectaVencido=datos.obtenerInteger("fechaPago");
								}
							}
						}
						// Runs for every row, including rows skipped above, so any row whose paid
						// amount equals its billed amount is written with the paid flag.
						if(UtileriaDeDatos.isEquals(valorGastoAjenoFacturado,valorGastoAjenoPagado)) {
							senGastoAjenoPagado = Constantes.PP_SENIAL_FACTURA_PAGADO;
						}
						// The expense payment date column gets the payment date on every row
						// processed, even when nothing was paid on it. PFE_ESTAD gets the date
						// only when the row's paid amount is above zero and is written as 0
						// otherwise.
						fechaPagoGastoAjeno = datos.obtenerInteger("fechaPago");
						if(UtileriaDeDatos.isGreater(valorGastoAjenoPagado,BigDecimal.ZERO)) {
							fechaPagoFactura=datos.obtenerInteger("fechaPago");
						}
						Object[] paramsPPMFA = { senGastoAjenoPagado, fechaPagoGastoAjeno, valorGastoAjenoPagado,
								fechaPagoFactura, facturaAPagar.getLong("glbDtime") };
						logger.debug(
								NOM_COD_FUNCION + "Ejecutando sentencia UPDATE LINC SFBDB PPMGA, parametros: "
										+ Arrays.toString(paramsPPMFA));
						ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPMFA_GA), paramsPPMFA,
								"UPDATE_LINC_SFBDB_PPMFA_GA");
						break;

					case 2:
						fechaPagoFactura = new Integer(0);
						logger.debug(NOM_COD_FUNCION + "Pagando gastos propios...");
						Integer fechaPagoGastoPropio = facturaAPagar.getInteger("fechaPagoGastoPropio");
						valorGastoPropioPagado = facturaAPagar.getBigDecimal("valorGastoPropioPagado");
						senGastoPropioPagado = facturaAPagar.getInteger("senGastoPropioPagado");
						valorGastoPropioFaturado = facturaAPagar.getBigDecimal("valorGastoPropioFacturado");
						// As in rubro 1, a row already flagged as paid is not charged and keeps
						// its stored payment date, while its flag is still recomputed below.
						if (!UtileriaDeDatos.isEquals(senGastoPropioPagado, Constantes.PP_SENIAL_FACTURA_PAGADO)) {
							logger.debug(NOM_COD_FUNCION
									+ "Gastos propios no pagados... senGastoPropioPagado: {}",
									senGastoPropioPagado);
							// Same cap as for third-party expenses. Example: billed 20, paid 0 and
							// balance 100 apply 20, leaving a balance of 80 and a row paid amount
							// of 20.
							monto = valorGastoPropioFaturado.subtract(valorGastoPropioPagado).abs();
							if (!UtileriaDeDatos.isEquals(monto, BigDecimal.ZERO)) {
								logger.debug(NOM_COD_FUNCION + "Monto diferente de cero... Monto: {}", monto);
								if (UtileriaDeDatos.isGreater(monto, pcp.getSaldoTercerosDiaHoy())) {
									monto = pcp.getSaldoTercerosDiaHoy();
									senGastoPropioPagado = Constantes.PP_ESTADO_GASTO_PARCIAL;
								}
								valorGastoPropioFacturadoNotaPP = valorGastoPropioFacturadoNotaPP.add(monto);
								valorGastoPropioPagado = valorGastoPropioPagado.add(monto);
								valorGastoPropioPendiente = valorGastoPropioPendiente.add(monto);
								gasto.put("valorGastoPagado", valorGastoPropioPagado);
								pcp.setSaldoTercerosDiaHoy(pcp.getSaldoTercerosDiaHoy().subtract(monto));
								if (UtileriaDeDatos.isEquals(numFacturaInicialAfectada, new Integer(0))) {
									numFacturaInicialAfectada =numFactura;
								}
								numFacturaFinalAfectada = facturaAPagar.getInteger("numFactura");
								if(UtileriaDeDatos.isEquals(fechaInicialAfectaVencido, new Integer(0))) {
								fechaInicialAfectaVencido=datos.obtenerInteger("fechaPago");
								}
								fechaFinalAfectaVencido=datos.obtenerInteger("fechaPago");
							}
							fechaPagoGastoPropio = datos.obtenerInteger("fechaPago");
							if(UtileriaDeDatos.isGreater(valorGastoPropioPagado,BigDecimal.ZERO)) {
							fechaPagoFactura=datos.obtenerInteger("fechaPago");
							valorGastoPagado = valorGastoPagado.add(valorGastoPropioPagado);
							}
						}
						// The written flag depends only on equality: paid when paid equals billed,
						// partial otherwise. A row billed 20 with 0 paid is therefore written as
						// partial, and the partial value set at the cap is simply confirmed.
						if(UtileriaDeDatos.isEquals(valorGastoPropioPagado,valorGastoPropioFaturado)) {
						senGastoPropioPagado= Constantes.PP_SENIAL_FACTURA_PAGADO;
						}else {
							senGastoPropioPagado= Constantes.PP_ESTADO_GASTO_PARCIAL;
						}

						Object[] paramsPPMFA_GP = { senGastoPropioPagado, fechaPagoGastoPropio, valorGastoPropioPagado,
								fechaPagoFactura, facturaAPagar.getLong("glbDtime") };
						logger.debug(
								NOM_COD_FUNCION + "Ejecutando sentencia UPDATE LINC SFBDB PPMGP, parametros: "
										+ Arrays.toString(paramsPPMFA_GP));
						ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPMFA_GP), paramsPPMFA_GP,
								"UPDATE_LINC_SFBDB_PPMFA_GP");
						break;

					case 3:
						logger.debug(NOM_COD_FUNCION + "Pagando mora...");
						fechaPagoFactura=new Integer(0);
						// Mora has no already-paid check. Every row is evaluated, and a row that
						// owes nothing passes through with monto 0.
						senPagoInteresMora = facturaAPagar.getInteger("senPagoInteresMora");
						Integer fechaPagoMora = facturaAPagar.getInteger("fechaPagoMora");
						valorInteresMoratorioFacturado = facturaAPagar
								.getBigDecimal("valorInteresMoraFacturado");
						valorInteresMoraPagado = facturaAPagar
								.getBigDecimal("valorInteresMoraPagado");
						valorMoraPagada=facturaAPagar.getBigDecimal("valorInteresMoraPagado");
						logger.debug(NOM_COD_FUNCION + "Mora no pagada... senPagoInteresMora: {}",
								senPagoInteresMora);
						// Example: billed 30, paid 10 and balance 5 give 20, capped to 5. Paid
						// becomes 15, the flag becomes partial, the balance drops to 0 and the
						// loop stops after this row.
						monto = valorInteresMoratorioFacturado.subtract(valorInteresMoraPagado).abs();
					
						if (!UtileriaDeDatos.isEquals(monto, BigDecimal.ZERO)) {
							
							if (UtileriaDeDatos.isGreater(monto, pcp.getSaldoTercerosDiaHoy())) {
								monto = pcp.getSaldoTercerosDiaHoy();
							}
							valorMora = valorMora.add(monto);
							pcp.setSaldoTercerosDiaHoy(pcp.getSaldoTercerosDiaHoy().subtract(monto));
							if (UtileriaDeDatos.isEquals(numFacturaInicialAfectada, new Integer(0))) {
								numFacturaInicialAfectada = facturaAPagar.getInteger("numFactura");
							}
							numFacturaFinalAfectada = facturaAPagar.getInteger("numFactura");
							if(UtileriaDeDatos.isEquals(fechaInicialAfectaVencido, new Integer(0))) {
							 fechaInicialAfectaVencido=datos.obtenerInteger("fechaPago");
							}
							fechaFinalAfectaVencido=datos.obtenerInteger("fechaPago");
							
						}
						fechaPagoMora = datos.obtenerInteger("fechaPago");
						// valorMoraAfectado is a running total over all rows. Once any earlier row
						// has received mora, later rows also get PFE_ESTAD set to the payment
						// date, even if nothing was paid on them.
						valorMoraAfectado = valorMoraAfectado.add(monto);
						valorMoraPagada = valorMoraPagada.add(monto);
						if(UtileriaDeDatos.isGreater(valorMoraAfectado,BigDecimal.ZERO)) {
							fechaPagoFactura=datos.obtenerInteger("fechaPago");
						}
						// The flag defaults to partial and becomes paid only when paid equals
						// billed. For example, a row billed 0 with 0 paid is written as paid.
						senPagoInteresMora=Constantes.PP_ESTADO_FACTURA_PARCIAL;
						if(UtileriaDeDatos.isEquals(valorInteresMoratorioFacturado, valorMoraPagada)) {
						senPagoInteresMora=Constantes.PP_SENIAL_FACTURA_PAGADO;
						}
						if(!UtileriaDeDatos.isEquals(valorInteresMoratorioFacturado, valorMoraPagada) && !(UtileriaDeDatos.isEquals(valorMoraPagada, BigDecimal.ZERO))) {
							senPagoInteresMora=Constantes.PP_ESTADO_FACTURA_PARCIAL;
						}
						
						Object[] paramsPPMFA_MO = { senPagoInteresMora, fechaPagoMora, valorMoraPagada,
								fechaPagoFactura, facturaAPagar.getLong("glbDtime") };
						logger.debug(
								NOM_COD_FUNCION + "Ejecutando sentencia UPDATE LINC SFBDB PPMFA_MO, parametros: "
										+ Arrays.toString(paramsPPMFA_MO));
						ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPMFA_MO), paramsPPMFA_MO,
								"UPDATE_LINC_SFBDB_PPMFA_MO");
						break;

					case 4:
						logger.debug(NOM_COD_FUNCION + "Pagando interes compensatorio...");
						fechaPagoFactura=new Integer(0);
						senPagoInteresCompensatorio = facturaAPagar.getInteger("senPagoInteresCompensatorio");
						Integer fechaPagoInteresCompensatorio = facturaAPagar
								.getInteger("fechaPagoInteresCompensatorio");
						valorInteresCompensatorioPagado = facturaAPagar
								.getBigDecimal("valorInteresCompenPagado");
						valorInteresCompensatorioFacturado = facturaAPagar
								.getBigDecimal("valorInteresCompenFacturado");
						logger.debug(NOM_COD_FUNCION + "Interes compensatorio no pagado...");
						// Same capping as for mora. Example: billed 12, paid 0 and balance 50
						// apply 12, leaving a balance of 38.
						monto = valorInteresCompensatorioFacturado.subtract(valorInteresCompensatorioPagado)
								.abs();
						if (!UtileriaDeDatos.isEquals(monto, BigDecimal.ZERO)) {
							if (UtileriaDeDatos.isGreater(monto, pcp.getSaldoTercerosDiaHoy())) {
								monto = pcp.getSaldoTercerosDiaHoy();
							}
							valorInteresCompensatorioPendiente = valorInteresCompensatorioPendiente
									.add(monto);
							valorInteresCompensatorioPagado = valorInteresCompensatorioPagado.add(monto);
							pcp.setSaldoTercerosDiaHoy(pcp.getSaldoTercerosDiaHoy().subtract(monto));
							if (UtileriaDeDatos.isEquals(numFacturaInicialAfectada, new Integer(0))) {
								numFacturaInicialAfectada = facturaAPagar.getInteger("numFactura");
							}
							numFacturaFinalAfectada = facturaAPagar.getInteger("numFactura");
							if(UtileriaDeDatos.isEquals(fechaInicialAfectaVencido, new Integer(0))) {
							fechaInicialAfectaVencido=datos.obtenerInteger("fechaPago");
							}
							fechaFinalAfectaVencido=datos.obtenerInteger("fechaPago");
						}
						// monto is 0 when nothing was owed, so this adds only what was applied on
						// this row.
						valorInteresCompensatorioFacturadoNotaPP = valorInteresCompensatorioFacturadoNotaPP.add(monto);
						fechaPagoInteresCompensatorio=datos.obtenerInteger("fechaPago");
						// Here PFE_ESTAD depends on the row's own paid total, unlike rubro 3,
						// which uses the running total across rows.
						if (UtileriaDeDatos.isGreater(valorInteresCompensatorioPagado, BigDecimal.ZERO)) {
						fechaPagoFactura=datos.obtenerInteger("fechaPago");
						}
						// Partial by default and paid on equality, so a row billed and paid 0
						// counts as paid.
						senPagoInteresCompensatorio=Constantes.PP_ESTADO_FACTURA_PARCIAL;
						if(UtileriaDeDatos.isEquals(valorInteresCompensatorioPagado,valorInteresCompensatorioFacturado)) {
						senPagoInteresCompensatorio=Constantes.PP_SENIAL_FACTURA_PAGADO;
						}
						if(!UtileriaDeDatos.isEquals(valorInteresCompensatorioPagado,valorInteresCompensatorioFacturado)) {
							if(!(UtileriaDeDatos.isEquals(valorInteresCompensatorioPagado, BigDecimal.ZERO))) {
						senPagoInteresCompensatorio=Constantes.PP_ESTADO_FACTURA_PARCIAL;
							}
						}
						// datos keeps only the flag of the last row processed in this rubro,
						// because each row overwrites it.
						datos.agregarDato("senPagoInteresCompensatorio", senPagoInteresCompensatorio);
						Object[] paramsPPMFA_IC = { senPagoInteresCompensatorio, fechaPagoInteresCompensatorio,
								valorInteresCompensatorioPagado, fechaPagoFactura,
								facturaAPagar.getLong("glbDtime") };
						logger.debug(
								NOM_COD_FUNCION + "Ejecutando sentencia UPDATE LINC SFBDB PPMFA_IC, parametros: "
										+ Arrays.toString(paramsPPMFA_IC));
						ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPMFA_IC), paramsPPMFA_IC,
								"UPDATE_LINC_SFBDB_PPMFA_IC");
						break;

					case 5:
						logger.debug(NOM_COD_FUNCION + "Pagando interes normal...");
						fechaPagoFactura = new Integer(0);
						 senPagoInteresNormal = facturaAPagar.getInteger("senPagoInteresNormal");
						fechaPagoInteres = facturaAPagar.getInteger("fechaPagoInteres");
						valorInteresNormalPagado = facturaAPagar.getBigDecimal("valorInteresNormalPagado");
						valorInteresNormalFacturado = facturaAPagar
								.getBigDecimal("valorInteresNormalFacturado");
						logger.debug(NOM_COD_FUNCION + "Interes normal no pagado...");
						// Example: billed 100, paid 0 and balance 60 give 100, capped to 60. Paid
						// becomes 60 and the flag partial; the vencido dates stay untouched, but
						// the invoice range is still updated.
						monto = valorInteresNormalFacturado.subtract(valorInteresNormalPagado).abs();
						// Starts as paid and turns partial only when the balance caps the payment.
						// The vencido date window therefore moves only when a row's interest was
						// covered without capping.
						senPagoInteresNormal=Constantes.PP_SENIAL_FACTURA_PAGADO;
						if (!UtileriaDeDatos.isEquals(monto, BigDecimal.ZERO)) {
							if (UtileriaDeDatos.isGreater(monto, pcp.getSaldoTercerosDiaHoy())) {
								monto = pcp.getSaldoTercerosDiaHoy();
								senPagoInteresNormal = Constantes.PP_ESTADO_FACTURA_PARCIAL;
							}
							valorInteresNormalPagado = valorInteresNormalPagado.add(monto);
							pcp.setSaldoTercerosDiaHoy(pcp.getSaldoTercerosDiaHoy().subtract(monto));
							valorInteresNormalPendiente = valorInteresNormalPendiente.add(monto);
							valorInteresVencidoAfectadoNotaPP = valorInteresVencidoAfectadoNotaPP.add(monto);
							if(UtileriaDeDatos.isEquals(senPagoInteresNormal,Constantes.PP_SENIAL_FACTURA_PAGADO)) {
							if(UtileriaDeDatos.isEquals(fechaInicialAfectaVencido, new Integer(0))) {
							 fechaInicialAfectaVencido=datos.obtenerInteger("fechaPago");
							}
							 fechaFinalAfectaVencido=datos.obtenerInteger("fechaPago");
							}
							if (UtileriaDeDatos.isEquals(numFacturaInicialAfectada, new Integer(0))) {
								numFacturaInicialAfectada = facturaAPagar.getInteger("numFactura");
							}
							numFacturaFinalAfectada =facturaAPagar.getInteger("numFactura");
						}
						fechaPagoInteres = datos.obtenerInteger("fechaPago");
						if(UtileriaDeDatos.isGreater(valorInteresNormalPagado,BigDecimal.ZERO)) {
						fechaPagoFactura=datos.obtenerInteger("fechaPago");
						}
						// Recomputed from the amounts: paid on equality, and partial when
						// something but not all has been paid. A row with 0 billed and 0 paid
						// stays paid.
						if(UtileriaDeDatos.isEquals(valorInteresNormalPagado, facturaAPagar.getBigDecimal("valorInteresNormalFacturado"))) {
							senPagoInteresNormal=Constantes.PP_SENIAL_FACTURA_PAGADO;
						}
						if(!UtileriaDeDatos.isEquals(valorInteresNormalPagado, facturaAPagar.getBigDecimal("valorInteresNormalFacturado")) && !(UtileriaDeDatos.isEquals(valorInteresNormalPagado, BigDecimal.ZERO))) {
							senPagoInteresNormal=Constantes.PP_ESTADO_FACTURA_PARCIAL;
						}
						Object[] paramsPPMFA_IN = { senPagoInteresNormal, fechaPagoInteres, valorInteresNormalPagado,
								fechaPagoFactura, facturaAPagar.getLong("glbDtime") };
						logger.debug(
								NOM_COD_FUNCION + "Ejecutando sentencia UPDATE LINC SFBDB PPMFA_IN, parametros: "
										+ Arrays.toString(paramsPPMFA_IN));
						ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPMFA_IN), paramsPPMFA_IN,
								"UPDATE_LINC_SFBDB_PPMFA_IN");
						break;

					case 6:
						logger.debug(NOM_COD_FUNCION + "Pagando capital...");
						// The flags are read fresh from the row, so case 6 writes back the values
						// the earlier passes stored, unless the full-payment test below forces
						// them all to paid.
						Integer codEstadoFactura = facturaAPagar.getInteger("codEstadoFactura");
						 Integer fechaEstadoFactura = facturaAPagar.getInteger("fechaEstadoFactura");
						BigDecimal valorCapitalPagado = facturaAPagar.getBigDecimal("valorCapitalPagado");
						
						senPagoInteresNormal = facturaAPagar.getInteger("senPagoInteresNormal");
						senGastoPropioPagado = facturaAPagar.getInteger("senGastoPropioPagado");
						senGastoAjenoPagado = facturaAPagar.getInteger("senGastoAjenoPagado");
						senPagoInteresMora = facturaAPagar.getInteger("senPagoInteresMora");
						senPagoInteresCompensatorio = facturaAPagar.getInteger("senPagoInteresCompensatorio");
						// Example: capital 500, paid 100 and balance 150 give 400, capped to 150,
						// so paid capital becomes 250. The overdue balance also drops by 150 when
						// the payment date is later than the invoice's due date.
						monto = facturaAPagar.getBigDecimal("valorCapital")
								.subtract(facturaAPagar.getBigDecimal("valorCapitalPagado")).abs();
						if(!UtileriaDeDatos.isEquals(monto, BigDecimal.ZERO)) {
							if (UtileriaDeDatos.isGreater(monto, pcp.getSaldoTercerosDiaHoy())) {
								monto = pcp.getSaldoTercerosDiaHoy();
							}
							valorCapitalPendiente = valorCapitalPendiente.add(monto);
							valorCapitalPagado = valorCapitalPagado.add(monto);
							pcp.setSaldoTercerosDiaHoy(pcp.getSaldoTercerosDiaHoy().subtract(monto));
							valorCapitalAfectado = valorCapitalAfectado.add(monto);
							// Both values are compared as integers, and saldoVencido is reduced
							// only for capital of invoices whose due date comes before the payment
							// date.
							if(UtileriaDeDatos.isGreater(datos.obtenerInteger("fechaPago"),facturaAPagar.getInteger("fechaVencimientoFactura"))) {
							pcp.setSaldoVencido(pcp.getSaldoVencido().subtract(monto));
							}
							if (UtileriaDeDatos.isEquals(numFacturaInicialAfectada, new Integer(0))) {
								numFacturaInicialAfectada = facturaAPagar.getInteger("numFactura");
							}
							numFacturaFinalAfectada = facturaAPagar.getInteger("numFactura");
							// Both anticipo dates are filled only while still 0, so the final one
							// keeps the first value set rather than following later payments.
							// Within one call, both come from the same fechaPago.
							if(UtileriaDeDatos.isEquals(fechaInicialAfectaAnticipo, new Integer(0))) {
							fechaInicialAfectaAnticipo=datos.obtenerInteger("fechaPago");
							}
							if(UtileriaDeDatos.isEquals(fechaFinalAfectaAnticipo, new Integer(0))) {
							 fechaFinalAfectaAnticipo=datos.obtenerInteger("fechaPago");
							}
						}
						
						
						// Set for every row that reaches case 6, even when no capital was applied
						// to it.
						fechaEstadoFactura = datos.obtenerInteger("fechaPago");
						codEstadoFactura = Constantes.PP_ESTADO_FACTURA_PARCIAL;
						deleteFactura = Constantes.NO;
						// The full-payment test takes capital as just paid and the gasto and
						// interest values from this row, as the earlier rubro passes left it. Only
						// when all six pairs match is the row marked paid, every flag forced to
						// paid and deleteFactura set to SI.
						if (UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorCapital"), valorCapitalPagado)
								&& UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoAjenoFacturado"),
										facturaAPagar.getBigDecimal("valorGastoAjenoPagado"))
								&& UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoPropioFacturado"),
										facturaAPagar.getBigDecimal("valorGastoPropioPagado"))
								&& UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresMoraFacturado"),
										facturaAPagar.getBigDecimal("valorInteresMoraPagado"))
								&& UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresNormalFacturado"),
										facturaAPagar.getBigDecimal("valorInteresNormalPagado"))
								&& UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresCompenFacturado"),
										facturaAPagar.getBigDecimal("valorInteresCompenPagado"))) {
							senPagoInteresCompensatorio = Constantes.PP_SENIAL_FACTURA_PAGADO;
							senPagoInteresMora = Constantes.PP_SENIAL_FACTURA_PAGADO;
							senGastoPropioPagado = Constantes.PP_SENIAL_FACTURA_PAGADO;
							senGastoAjenoPagado = Constantes.PP_SENIAL_FACTURA_PAGADO;
							senPagoInteresNormal = Constantes.PP_SENIAL_FACTURA_PAGADO;
							codEstadoFactura = Constantes.PP_ESTADO_FACTURA_PAGADO;
							deleteFactura = Constantes.SI;
							
						}
						Object[] paramsPPMFA_PC = { codEstadoFactura, valorCapitalPagado, fechaEstadoFactura,
								senPagoInteresNormal, senGastoPropioPagado, senGastoAjenoPagado,
								senPagoInteresCompensatorio, senPagoInteresMora, facturaAPagar.getLong("glbDtime") };
						logger.debug(
								NOM_COD_FUNCION + "Ejecutando sentencia UPDATE LINC SFBDB PPMFA_PC, parametros: "
										+ Arrays.toString(paramsPPMFA_PC));
						ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPMFA_PC), paramsPPMFA_PC,
								"UPDATE_LINC_SFBDB_PPMFA_PC");
						// Deletes the invoice's P_PPMFA01 row right after it is marked paid, keyed
						// by the same GLB_DTIME used for the update.
						if (UtileriaDeDatos.isEquals(deleteFactura, Constantes.SI)) {
							
							Object[] paramsP_PPMFA01 = { facturaAPagar.getLong("glbDtime") };
							jdbcTemplate.queryForObject(query(SELECT_PPMFA01), Integer.class,
									paramsP_PPMFA01);
							logger.debug(
									NOM_COD_FUNCION + "Ejecutando sentencia DELETE LINC SFBDB PPMFA01, parametros: "
											+ Arrays.toString(paramsPPMFA_PC));
							ejecutarSentencia(query(DELETEP_PPMFA01), paramsP_PPMFA01,
									"DELETE_PPMAFA01");
							
						}
						break;
					}
					// Checked after every row of every rubro. When the balance is used up, the
					// inner loop stops, the remaining rows keep their stored values for this
					// rubro, and the outer loop is left through the check just after it.
					if (UtileriaDeDatos.isGreaterOrEquals(BigDecimal.ZERO, pcp.getSaldoTercerosDiaHoy())) {
						logger.debug(NOM_COD_FUNCION
								+ "Seteando bandera salirCiclo = TRUE, SaldoTercerosDiaHoy = {}",
								pcp.getSaldoTercerosDiaHoy());
						salirCiclo = Boolean.TRUE;
						break;
					}
					// Only rows processed without exhausting the balance advance pcp's invoice
					// number, so the row that used up the balance is not recorded here.
					pcp.setNumFactura(facturaAPagar.getInteger("numFactura"));
				}
				if (salirCiclo) {
					break;
				}
				logger.debug(NOM_COD_FUNCION + "Fin del recorrido de todas las facturas a pagar...");
				// After rubro 6 the counter reaches 7, and the test at the top of the loop ends
				// it.
				contadorRubro++;
				logger.debug(NOM_COD_FUNCION + "Valor contadorRubro: {}", contadorRubro);
			}
			logger.debug(NOM_COD_FUNCION + "Recuperando datos factura a pagar...");
			// Second sweep over the open invoices, re-read after all payments. It recomputes the
			// five flags purely from the stored amounts and sets state 2 on rows found fully
			// settled.
			List<Map<String, Object>> datosFacturaAPagar = recuperarDatosFacturaAPagar(pcp);
			for (Map<String, Object> map : datosFacturaAPagar) {
				logger.debug(NOM_COD_FUNCION + "iniciando ciclo for para datosFacturaAPagar...");
				AdaptadorDeMapa facturaAPagar = UtileriaDeDatos.adaptarMapa(map);
				 // Reset for each row, so the mora and compensatory flags are written as 0 when
				 // none of the branches below applies, and the expense flags start from the row's own.
				 senPagoInteresMora = 0;
				 senPagoInteresCompensatorio = 0;
				 senGastoPropioPagado = facturaAPagar.getInteger("senGastoPropioPagado");
				 senGastoAjenoPagado = facturaAPagar.getInteger("senGastoAjenoPagado");
				// All six billed and paid pairs being equal means nothing is owed. The state is
				// changed here, and the flags by the update at the end of this iteration.
				if (UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorCapital"),
						facturaAPagar.getBigDecimal("valorCapitalPagado"))
						&& (UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoAjenoPagado"),
								facturaAPagar.getBigDecimal("valorGastoAjenoFacturado")))
						&& (UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresCompenPagado"),
								facturaAPagar.getBigDecimal("valorInteresCompenFacturado")))
						&& (UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoPropioPagado"),
								facturaAPagar.getBigDecimal("valorGastoPropioFacturado")))
						&& (UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresMoraPagado"),
								facturaAPagar.getBigDecimal("valorInteresMoraFacturado")))
						&& (UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresNormalPagado"),
								facturaAPagar.getBigDecimal("valorInteresNormalFacturado")))) {
					Object[] paramsPPMFA = { facturaAPagar.getLong("glbDTime") };
					logger.debug(
							NOM_COD_FUNCION + "Ejecutando sentencia UPDATE LINC SFBDB PPMFA_PA, parametros: "
									+ Arrays.toString(paramsPPMFA));
					ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPMFA_PA), paramsPPMFA,
							"UPDATE_LINC_SFBDB_PPMFA_PA");
				}
				// Mora flag rules: capital not fully paid with some mora paid gives partial;
				// capital not fully paid with no mora paid gives unpaid; capital paid with mora
				// fully paid gives paid. Capital paid with mora still owed matches none of these,
				// so 0 is written.
				if (!UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorCapital"),
						facturaAPagar.getBigDecimal("valorCapitalPagado"))
						&& UtileriaDeDatos.isGreater(facturaAPagar.getBigDecimal("valorInteresMoraPagado"),
								BigDecimal.ZERO)) {
					senPagoInteresMora = Constantes.PP_ESTADO_FACTURA_PARCIAL;
				} else if (!UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorCapital"),
						facturaAPagar.getBigDecimal("valorCapitalPagado"))
						&& UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresMoraPagado"),
								BigDecimal.ZERO)) {
					senPagoInteresMora = Constantes.PP_ESTADO_FACTURA_IMPAGA;
				} else if (UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorCapital"),
						facturaAPagar.getBigDecimal("valorCapitalPagado"))
						&& UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresMoraPagado"),
								facturaAPagar.getBigDecimal("valorInteresMoraFacturado"))) {
					senPagoInteresMora = Constantes.PP_ESTADO_FACTURA_PAGADA;
				}

				// The compensatory flag follows the same three-way rule as mora, also keyed on
				// whether capital is fully paid, and is 0 when none applies.
				if (!UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorCapital"),
						facturaAPagar.getBigDecimal("valorCapitalPagado"))
						&& UtileriaDeDatos.isGreater(facturaAPagar.getBigDecimal("valorInteresCompenPagado"),
								BigDecimal.ZERO)) {
					senPagoInteresCompensatorio = Constantes.PP_ESTADO_FACTURA_PARCIAL;
				} else if (!UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorCapital"),
						facturaAPagar.getBigDecimal("valorCapitalPagado"))
						&& UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresCompenPagado"),
								BigDecimal.ZERO)) {
					senPagoInteresCompensatorio = Constantes.PP_ESTADO_FACTURA_IMPAGA;
				} else if (UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorCapital"),
						facturaAPagar.getBigDecimal("valorCapitalPagado"))
						&& UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresCompenPagado"),
								facturaAPagar.getBigDecimal("valorInteresCompenFacturado"))) {
					senPagoInteresCompensatorio = Constantes.PP_ESTADO_FACTURA_PAGADA;
				}

				// Because of the else-if, the third-party flag is updated only when own expenses
				// are not settled. Otherwise both keep the row's own values.
				if (UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoPropioPagado"),
						facturaAPagar.getBigDecimal("valorGastoPropioFacturado"))) {
					senGastoPropioPagado = Constantes.PP_ESTADO_FACTURA_PAGADA;
				} else if (UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoAjenoPagado"),
						facturaAPagar.getBigDecimal("valorGastoAjenoFacturado"))) {
					senGastoAjenoPagado = Constantes.PP_ESTADO_FACTURA_PAGADA;
				}

				// Normal interest is judged only on its own amounts: equal means paid, above zero
				// means partial, and anything else means unpaid, so one of the three is always
				// assigned.
				if (UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresNormalPagado"),
						facturaAPagar.getBigDecimal("valorInteresNormalFacturado"))) {
					senPagoInteresNormal = Constantes.PP_ESTADO_FACTURA_PAGADA;
				} else if (UtileriaDeDatos.isGreater(facturaAPagar.getBigDecimal("valorInteresNormalPagado"),BigDecimal.ZERO)) {
					senPagoInteresNormal = Constantes.PP_ESTADO_FACTURA_PARCIAL;
				}else {
					senPagoInteresNormal = Constantes.PP_ESTADO_FACTURA_IMPAGA;
				}
				// The order matches the SET list of UPDATE_LINC_SFBDB_PPMFA_PA1: mora,
				// compensatory, own expenses, third-party expenses and normal interest, followed
				// by GLB_DTIME.
				Object[] paramsPPMFA1 = { senPagoInteresMora, senPagoInteresCompensatorio, senGastoPropioPagado,
						senGastoAjenoPagado, senPagoInteresNormal, facturaAPagar.getLong("glbDTime") };
				logger.debug(
						NOM_COD_FUNCION + "Ejecutando sentencia UPDATE LINC SFBDB PPMFA_PA, parametros: "
								+ Arrays.toString(paramsPPMFA1));
				ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPMFA_PA1), paramsPPMFA1,
						"UPDATE_LINC_SFBDB_PPMFA_PA1");
			}
				
			// Sum of the own and third-party expense amounts applied in this call. It is handed to
			// actualizarPPRGF to be spread over the expense records once the invoice flags have
			// been written.
			valorGastoTotal=new BigDecimal(0);	
			valorGastoTotal=valorGastoTotal.add(valorGastoAjenoFacturadoNotaPP).add(valorGastoPropioFacturadoNotaPP);
			actualizarPPRGF(pcp,datos,valorGastoTotal);
			logger.debug(NOM_COD_FUNCION + "Recuperando datos factura a pagar...");
			logger.debug(NOM_COD_FUNCION + "Calcular el saldo total del mes...");
			Integer diaActual =new Integer(0);
			Integer numDias =new Integer(0);
			Integer mesActual =new Integer(0);
			Integer anioActual =new Integer(0);
			String anioActualStr="";
			// Day, month and year come from the JVM clock through Calendar.getInstance(), not from
			// fechaPago or fechaSistema in datos.
			Calendar cal = Calendar.getInstance();
			//obtencion datos fecha actual
	        diaActual = cal.get(Calendar.DAY_OF_MONTH);
	        mesActual = cal.get(Calendar.MONTH) + 1;
	        anioActual = cal.get(Calendar.YEAR);
	        //obtencion ultimos 2 digitos del anio actual
	        anioActualStr = Integer.toString(anioActual);
	        Integer anioActualLength = anioActualStr.length();
	        anioActualStr = anioActualStr.substring(anioActualLength - 2);
	        logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia SELECT LINC SFBDB DAMCS, parametros: anioActual: {}, mesActual: {}", Integer.parseInt(anioActualStr),mesActual);
			// queryForObject throws EmptyResultDataAccessException when the month has no row. The
			// catch further down does not cover this call, so the exception leaves the method.
			BigDecimal numDiasBd=jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_DAMCS), BigDecimal.class, Integer.parseInt(anioActualStr),mesActual);
			numDias = numDiasBd.intValue();
			// Days left in the month after today. Example: a 30-day month on day 12 gives 18.
			Integer numeroDias = numDias - diaActual;
			Object[] paramsPPMFA = { pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(),
					Constantes.PP_ESTADO_FACTURA_IMPAGA, Constantes.PP_ESTADO_FACTURA_PARCIAL,
					Constantes.PP_COD_MOTIVO_EMISION_NORMAL, Constantes.PP_COD_MOTIVO_EMISION_ULT_CUOTA,
					Constantes.PP_COD_MOTIVO_EMISION_ABONO_EXTRA };
			try {
				logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia SELECT LINC SFBDB PPMFA, parametros: {}",
						Arrays.toString(paramsPPMFA));
				// When no open invoice matches, the empty result is caught and pcp keeps its
				// previous interest due date and unpaid invoice number.
				Map<String, Object> datosActPcp = jdbcTemplate.queryForMap(query(SELEC_LINC_SFBDB_PPMFA),
						paramsPPMFA);
				AdaptadorDeMapa datosPcp = UtileriaDeDatos.adaptarMapa(datosActPcp);
				pcp.setFechaVencimientoInteres(datosPcp.getInteger("fechaVencimientoInteres"));
				pcp.setNumFacturaImpagada(datosPcp.getInteger("numFacturaImpagada"));
			} catch (EmptyResultDataAccessException e) {

			}

			BigDecimal saldoTotalMes = pcp.getSaldoTotalMes();
			BigDecimal numeroDiasBd = UtileriaDeDatos.roundedBigDecimal(numeroDias);
			// Lowers the month's total balance by the capital paid times the days remaining.
			// Example: 200 of capital with 18 days left subtracts 3600.
			pcp.setSaldoTotalMes(saldoTotalMes.subtract(valorCapitalPendiente.multiply(numeroDiasBd)));
			// Default for the unpaid due date, replaced by the loop below whenever a joined
			// invoice has an accepted emission motive.
			pcp.setFechaVencimientoImpago(pcp.getFechaProximoVencimientoFactura());

			logger.debug(NOM_COD_FUNCION + "Recuperando datos factura a pagar...");
			List<Map<String, Object>> datosFacturaAPagar2 = recuperarDatosFacturaAPagar1(pcp);
			for (Map<String, Object> map : datosFacturaAPagar2) {
				logger.debug(NOM_COD_FUNCION + "iniciando ciclo for para datosFacturaAPagar...");
				AdaptadorDeMapa facturaAPagar = UtileriaDeDatos.adaptarMapa(map);
				// Rows arrive by due date descending, so the last matching row, the one with the
				// earliest due date, is the one left in pcp.
				if (UtileriaDeDatos.isEquals(facturaAPagar.getInteger("tipoFactura"), Constantes.PP_COD_MOTIVO_EMISION_NORMAL)
						|| UtileriaDeDatos.isEquals(facturaAPagar.getInteger("tipoFactura"), Constantes.PP_COD_MOTIVO_EMISION_ULT_CUOTA)
						|| UtileriaDeDatos.isEquals(facturaAPagar.getInteger("tipoFactura"), Constantes.PP_COD_MOTIVO_EMISION_ABONO_EXTRA)) {
					pcp.setFechaVencimientoImpago(facturaAPagar.getInteger("fechaVencimientoFactura"));
					pcp.setNumFacturaImpagada(facturaAPagar.getInteger("numeroFactura"));
				}
			}
			// Mora and compensatory interest are added to both today's and the cumulative totals.
			// Normal interest goes to today's total and to the total up to the last payment.
			// Capital goes to today's total and lowers the real balance.
			pcp.setInteresMoraPagadoHoy(pcp.getInteresMoraPagadoHoy().add(valorMora));
			pcp.setSumInteresCompensaPagadoHoy(pcp.getSumInteresCompensaPagadoHoy().add(valorInteresCompensatorioPendiente));
		    pcp.setSumInteresPagadoHoy(pcp.getSumInteresPagadoHoy().add(valorInteresNormalPendiente));
			pcp.setSumCapitalPagadoHoy(pcp.getSumCapitalPagadoHoy().add(valorCapitalPendiente));
			pcp.setInteresMoraPagado(pcp.getInteresMoraPagado().add(valorMora));
			pcp.setSumInteresCompensaPagado(pcp.getSumInteresCompensaPagado().add(valorInteresCompensatorioPendiente));
			pcp.setSaldoReal(pcp.getSaldoReal().subtract(valorCapitalPendiente));
		    pcp.setSumInteresPagadoHastaUltimo(pcp.getSumInteresPagadoHastaUltimo().add(valorInteresNormalPendiente));

			// Revisando si se puede cambiar fecha ultimo pago

			fechaUltimoPago = new Integer(0);
			// Re-reads the invoices whose state date equals the payment date, which includes rows
			// written above with that date, and marks as partial any that still owe something in
			// any rubro.
			List<Map<String, Object>> datosFacturaAPagar3 = recuperarDatosFacturaAPagar3(datos, pcp);
			for (Map<String, Object> map : datosFacturaAPagar3) {
				AdaptadorDeMapa facturaAPagar = UtileriaDeDatos.adaptarMapa(map);
				if (!UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorCapital"),
						facturaAPagar.getBigDecimal("valorCapitalPagado"))
						|| !(UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoAjenoPagado"),
								facturaAPagar.getBigDecimal("valorGastoAjenoFacturado")))
						|| !(UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresCompenPagado"),
								facturaAPagar.getBigDecimal("valorInteresCompenFacturado")))
						|| !(UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoPropioPagado"),
								facturaAPagar.getBigDecimal("valorGastoPropioFacturado")))
						|| !(UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresMoraPagado"),
								facturaAPagar.getBigDecimal("valorInteresMoraFacturado")))
						|| !(UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresNormalPagado"),
								facturaAPagar.getBigDecimal("valorInteresNormalFacturado")))) {
					Object[] paramsP_PPMFA01 = { Constantes.PP_ESTADO_FACTURA_PARCIAL,
							facturaAPagar.getLong("glbDtime") };
					logger.debug(NOM_COD_FUNCION
							+ "Ejecutando sentencia UPDATE ESTADL LINC SFBDB PPMFA, parametros: "
							+ Arrays.toString(paramsP_PPMFA01));
					ejecutarSentencia(query(UPDATE_ESTADO_PPMFA), paramsP_PPMFA01,
							"UPDATE_ESTADO_PPMFA");
				}
				if(!UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresCompenPagado"), facturaAPagar.getBigDecimal("valorInteresCompenFacturado"))
						 && UtileriaDeDatos.isGreater(facturaAPagar.getBigDecimal("valorInteresCompenPagado"),BigDecimal.ZERO))
				{
					senPagoInteresCompensatorio=Constantes.PP_ESTADO_FACTURA_PARCIAL;
				}
				else if((!UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresCompenPagado"), facturaAPagar.getBigDecimal("valorInteresCompenFacturado")))
						&& UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresCompenPagado"),BigDecimal.ZERO)){
					senPagoInteresCompensatorio=Constantes.PP_ESTADO_FACTURA_IMPAGA;	
				}
				if((!UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresMoraPagado"), facturaAPagar.getBigDecimal("valorInteresMoraFacturado")))
						 && UtileriaDeDatos.isGreater(facturaAPagar.getBigDecimal("valorInteresMoraPagado"),BigDecimal.ZERO)){
							senPagoInteresMora=Constantes.PP_ESTADO_FACTURA_PARCIAL;
				}
				else if((!UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresMoraPagado"), facturaAPagar.getBigDecimal("valorInteresMoraFacturado")))
						&& UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresMoraPagado"),BigDecimal.ZERO)){
				senPagoInteresMora=Constantes.PP_ESTADO_FACTURA_IMPAGA;
				}
				if((!UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresNormalPagado"), facturaAPagar.getBigDecimal("valorInteresNormalFacturado")))
						 && UtileriaDeDatos.isGreater(facturaAPagar.getBigDecimal("valorInteresNormalPagado"),BigDecimal.ZERO)){
							senPagoInteresNormal=Constantes.PP_ESTADO_FACTURA_PARCIAL;
				}
				else if((!UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresNormalPagado"), facturaAPagar.getBigDecimal("valorInteresNormalFacturado")))
						&& UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorInteresNormalPagado"),BigDecimal.ZERO)){
				senPagoInteresNormal=Constantes.PP_ESTADO_FACTURA_IMPAGA;
				}
				if((!UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoPropioPagado"), facturaAPagar.getBigDecimal("valorGastoPropioFacturado")))
						 && UtileriaDeDatos.isGreater(facturaAPagar.getBigDecimal("valorGastoPropioPagado"),BigDecimal.ZERO)){
							senGastoPropioPagado=Constantes.PP_ESTADO_FACTURA_PARCIAL;
				}
				else if((!UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoPropioPagado"), facturaAPagar.getBigDecimal("valorGastoPropioFacturado")))
						&& UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoPropioPagado"),BigDecimal.ZERO)){
				senGastoPropioPagado=Constantes.PP_ESTADO_FACTURA_IMPAGA;
				}
				else if(UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoPropioPagado"), facturaAPagar.getBigDecimal("valorGastoPropioFacturado"))){
					senGastoPropioPagado=Constantes.PP_ESTADO_FACTURA_PAGADA;
				}
				
				if((!UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoAjenoPagado"), facturaAPagar.getBigDecimal("valorGastoAjenoFacturado")))
						 && UtileriaDeDatos.isGreater(facturaAPagar.getBigDecimal("valorGastoAjenoPagado"),BigDecimal.ZERO)){
							senGastoAjenoPagado=Constantes.PP_ESTADO_FACTURA_PARCIAL;
							continue;
				}
				else if((!UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoAjenoPagado"), facturaAPagar.getBigDecimal("valorGastoAjenoFacturado")))
						&& UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoAjenoPagado"),BigDecimal.ZERO)){
				senGastoAjenoPagado=Constantes.PP_ESTADO_FACTURA_IMPAGA;
				continue;
				}
				else if(UtileriaDeDatos.isEquals(facturaAPagar.getBigDecimal("valorGastoAjenoPagado"), facturaAPagar.getBigDecimal("valorGastoAjenoFacturado"))){
					senGastoAjenoPagado=Constantes.PP_ESTADO_FACTURA_PAGADA;
				}
			}
			// The last-payment date moves to the payment date when any rubro total changed or the
			// third-party balance differs from its value before the payment. Otherwise the
			// response carries 0 and datos receives no fechaUltimoPago.
			if (!UtileriaDeDatos.isEquals(valorCapitalAfectado, BigDecimal.ZERO)
					|| !UtileriaDeDatos.isEquals(valorInteresVencidoAfectadoNotaPP, BigDecimal.ZERO)
					|| !UtileriaDeDatos.isEquals(valorMoraAfectado, BigDecimal.ZERO)
					|| !UtileriaDeDatos.isEquals(valorInteresCompensatorioFacturadoNotaPP, BigDecimal.ZERO)
					|| !UtileriaDeDatos.isEquals(valorGastoAjenoFacturadoNotaPP, BigDecimal.ZERO)
					|| !UtileriaDeDatos.isEquals(valorGastoPropioFacturadoNotaPP, BigDecimal.ZERO)
					|| !UtileriaDeDatos.isEquals(pcp.getSaldoTercerosDiaHoy(),
							datos.obtenerBigDecimal("saldoTercerosValorAnterior"))) {
				logger.debug(
						NOM_COD_FUNCION + "Cambiando fecha ultimo pago ya que pago algun rubro...");
				fechaUltimoPago = datos.obtenerInteger("fechaPago");
				datos.agregarDato("fechaUltimoPago", fechaUltimoPago);
			}
			// verifica si existe cuenta linea credito y si se le amortizo Capital
			if (!UtileriaDeDatos.isEquals(pcp.getNumCuentaLineaCredito(), new Integer(0))
					&& !UtileriaDeDatos.isEquals(valorCapitalPendiente, BigDecimal.ZERO)) {
				logger.debug(NOM_COD_FUNCION
						+ "Se amortizo capital, devolviendo a linea de credito asociada...");
				datos.agregarDato("aumentaCapitalUtilizado", Constantes.NO);
				datos.agregarDato("valorCapitalPendiente", valorCapitalPendiente);
				actualizarMontoLC = new FSActualizarMontoLineaCredito(jdbcTemplate,this.dbLink);
				actualizarMontoLC.actualizarMontoLineaCredito(datos);
			}
			// Both state placeholders get the same paid value. Each fully settled row then has its
			// P_PPMFA01 row deleted, which can repeat a deletion already done in case 6.
			List<Map<String, Object>> datosFacturaABorrar = recuperarDatosFacturaABorrar(pcp);
			for (Map<String, Object> map : datosFacturaABorrar) {
				logger.debug(NOM_COD_FUNCION + "iniciando ciclo for para datosFacturaAPagar...");
				AdaptadorDeMapa facturaABorrar = UtileriaDeDatos.adaptarMapa(map);
				if (UtileriaDeDatos.isEquals(facturaABorrar.getBigDecimal("valorCapital"),
						facturaABorrar.getBigDecimal("valorCapitalPagado"))
						&& (UtileriaDeDatos.isEquals(facturaABorrar.getBigDecimal("valorGastoAjenoPagado"),
								facturaABorrar.getBigDecimal("valorGastoAjenoFacturado")))
						&& (UtileriaDeDatos.isEquals(facturaABorrar.getBigDecimal("valorInteresCompenPagado"),
								facturaABorrar.getBigDecimal("valorInteresCompenFacturado")))
						&& (UtileriaDeDatos.isEquals(facturaABorrar.getBigDecimal("valorGastoPropioPagado"),
								facturaABorrar.getBigDecimal("valorGastoPropioFacturado")))
						&& (UtileriaDeDatos.isEquals(facturaABorrar.getBigDecimal("valorInteresMoraPagado"),
								facturaABorrar.getBigDecimal("valorInteresMoraFacturado")))
						&& (UtileriaDeDatos.isEquals(facturaABorrar.getBigDecimal("valorInteresNormalPagado"),
								facturaABorrar.getBigDecimal("valorInteresNormalFacturado")))) {
					Object[] paramsP_PPMFA01 = { facturaABorrar.getLong("glbDtime") };
					logger.debug(
							NOM_COD_FUNCION + "Ejecutando sentencia DELETE LINC SFBDB PPMFA01, parametros: "
									+ Arrays.toString(paramsP_PPMFA01));
					ejecutarSentencia(query(DELETEP_PPMFA01), paramsP_PPMFA01,
							"DELETE_PPMAFA01");
				}
			}
			// The range and window values are returned both in the response and in datos, so later
			// steps that read datos see this payment's values; the life insurance amount is always
			// zero.
			RealizarPagoFacturaRespuesta respuesta=new RealizarPagoFacturaRespuesta();
			        datos.agregarDato("pcp", pcp);
			        respuesta.setFechaUltimoPago(fechaUltimoPago);
					respuesta.setFechaInicialAfectaAnticipo(fechaInicialAfectaAnticipo);
					respuesta.setFechaFinalAfectaAnticipo(fechaFinalAfectaAnticipo);
					respuesta.setFechaInicialAfectaVencido(fechaInicialAfectaVencido);
					respuesta.setFechaFinalAfectaVencido(fechaFinalAfectaVencido);
					respuesta.setNumFacturaFinalAfectada(numFacturaFinalAfectada);
					respuesta.setNumFacturaInicialAfectada(numFacturaInicialAfectada);
					respuesta.setValorCapitalAfectado(valorCapitalAfectado);
					respuesta.setValorMoraAfectado(valorMoraAfectado);
					respuesta.setValorGastoAjenoFacturadoNotaPP(valorGastoAjenoFacturadoNotaPP);
					respuesta.setValorInteresCompensatorioFacturadoNotaPP(valorInteresCompensatorioFacturadoNotaPP);
					respuesta.setValorGastoPropioFacturadoNotaPP(valorGastoPropioFacturadoNotaPP);
					respuesta.setValorInteresVencidoAfectadoNotaPP(valorInteresVencidoAfectadoNotaPP);
					respuesta.setValorSeguroDaniosNotaPP(valorSeguroDaniosNotaPP);
					respuesta.setValorSeguroVidaNotaPP(BigDecimal.ZERO);
					respuesta.setSaldoTercerosValorAnterior(datos.obtenerBigDecimal("saldoTercerosValorAnterior"));
					datos.agregarDato("fechaInicialAfectaAnticipo", fechaInicialAfectaAnticipo);
					datos.agregarDato("fechaFinalAfectaAnticipo", fechaFinalAfectaAnticipo);
					datos.agregarDato("fechaInicialAfectaVencido", fechaInicialAfectaVencido);
					datos.agregarDato("fechaFinalAfectaVencido", fechaFinalAfectaVencido);
					datos.agregarDato("numFacturaFinalAfectada", numFacturaFinalAfectada);
					datos.agregarDato("numFacturaInicialAfectada", numFacturaInicialAfectada);
			return respuesta;

		} catch (TipoDatoException | ParseException e1) {
			logger.error("Parámetros incompletos para registro de transacción");
			throw new ServicioException(21719, "'Revisar RealizarPagoFactura en SVC-COMUNES: Parámetros incompletos para registro de transacción");
		} 
	}

	/**
	 * actualiza los PPRGF, PPRGP y PPMGF
	 * 
	 * @param pcp      bean completo
	 * @param datos    datos de la operacion
	 * @param valorGastoPagado valor de gastos pagados a distribuir
	 * @throws TipoDatoException
	 */
	private void actualizarPPRGF(CuentaPrestamo pcp, DatosOperacion datos, BigDecimal valorGastoPagado) throws ServicioException, TipoDatoException, ParseException {
		
		// Spends valorGastoPagado over the account's expense records in invoice-number order, each
		// record taking at most what it still owes, and writes the result to PPRGF, PPRGP and
		// PPMGF for every record it pays.
		List<Map<String, Object>> gastosRelacionados = recuperaGasRelFacturados(pcp);
		BigDecimal diferencia = BigDecimal.ZERO;
		BigDecimal valorGastoTotal = BigDecimal.ZERO;
		BigDecimal valorGastoPagadoT = BigDecimal.ZERO;
		Integer estado = 0;
		Integer estadoFacturado = 0;
		Integer fechaActualizacion = 0;
		Integer fechaTotal = 0;
		Integer fechaInicio = 0;
		Integer fechaFinal = 0;
		Integer  numDocumentoTran= datos.obtenerInteger("numDocumentoTran");
		// fechaSistema from datos is converted through fecha6ToDate and tofecha8yyyyMMdd. The
		// result becomes the update date and, when a record reaches a paid or partial state, the
		// full-payment date.
		Date fecha =UtileriaDeDatos.fecha6ToDate(datos.obtenerInteger("fechaSistema"));
		Integer fechaSistema = UtileriaDeDatos.tofecha8yyyyMMdd(fecha);

		
		for (Map<String, Object> map : gastosRelacionados) {
			AdaptadorDeMapa gasto = UtileriaDeDatos.adaptarMapa(map);
			fechaInicio = gasto.getInteger("PFEINIAPL");
			fechaFinal = gasto.getInteger("PFEFINAPL");
			// The whole loop body, the three updates included, sits inside this test, so records
			// after the amount runs out are not touched at all.
			if (UtileriaDeDatos.isGreater(valorGastoPagado, BigDecimal.ZERO)) {
			valorGastoTotal = gasto.getBigDecimal("PVA_GASTO");
			valorGastoPagadoT = gasto.getBigDecimal("valorPagado");
			
			// The remaining payment exceeds what is still owed on this row (total minus already
			// paid), so only that part is taken. Example: remaining 150, PVA_GASTO 100 and valorPagado
			// 40 give diferencia 60, leave 90 to distribute and set valorGastoPagadoT to 100, so
			// estado becomes 3 and estadoFacturado 2.
			if (UtileriaDeDatos.isGreater(valorGastoPagado, valorGastoTotal.subtract(valorGastoPagadoT))) {
				diferencia = valorGastoTotal.subtract(valorGastoPagadoT);
				valorGastoPagado = valorGastoPagado.subtract(diferencia);
				valorGastoPagadoT = valorGastoPagadoT.add(diferencia);
				if (UtileriaDeDatos.isEquals(valorGastoTotal, valorGastoPagadoT)) {
					estado = 3;
					fechaTotal = fechaSistema;
					estadoFacturado = 2;
				} else if (UtileriaDeDatos.isGreater(valorGastoPagadoT, BigDecimal.ZERO)
						&& !UtileriaDeDatos.isEquals(valorGastoTotal, valorGastoPagadoT)) {
					estado = 2;
					fechaTotal = fechaSistema;
					estadoFacturado = 7;
				} else {
					estado = 2;
					estadoFacturado = 1;
					fechaTotal = 0;
				}
				
			} else if (!UtileriaDeDatos.isGreater(valorGastoPagado, valorGastoTotal.subtract(valorGastoPagadoT))) {
				valorGastoPagadoT = valorGastoPagadoT.add(valorGastoPagado);
				diferencia = valorGastoTotal.subtract(valorGastoPagadoT);
				if (UtileriaDeDatos.isEquals(valorGastoTotal, valorGastoPagadoT)) {
					estado = 3;
					fechaTotal = fechaSistema;
					estadoFacturado = 2;
				} else if (UtileriaDeDatos.isGreater(diferencia, BigDecimal.ZERO)
						&& !UtileriaDeDatos.isEquals(valorGastoTotal, diferencia)) {
					estado = 2;
					fechaTotal = fechaSistema;
					estadoFacturado = 7;
				} else {
					estado = 2;
					estadoFacturado = 1;
					fechaTotal = 0;
				}
				valorGastoPagado = BigDecimal.ZERO;
			}
			// The updates below use the values just computed: PPRGF by GLB_DTIME, then PPRGP by
			// account, window and expense code, then PPMGF by account, invoice, code and expense
			// value.
			fechaActualizacion = fechaSistema;
			Object[] paramsPPRGF = { valorGastoPagadoT, fechaActualizacion, fechaTotal, estado,
					gasto.getLong("GLB_DTIME") };
			logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia UPDATE_LINC_SFBDB_PPRGFP, parametros: "
					+ Arrays.toString(paramsPPRGF));
			ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPRGF), paramsPPRGF,"UPDATE_LINC_SFBDB_PPRGFP");
			// PPRGP receives only the state and numDocumentoTran, with no amounts.
			Object[] paramsPPRGP = {  estado,numDocumentoTran,
					pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(),
					 fechaInicio, fechaFinal, gasto.getInteger("PCO_GASTO")};
			
			logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia UPDATE_LINC_SFBDB_PPRGFP, parametros: "
					+ Arrays.toString(paramsPPRGP));
			ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPRGP3), paramsPPRGP,
					"UPDATE_LINC_SFBDB_PPRGP3");
			
		
	    // PPMGF gets estadoFacturado rather than estado, with the parameters in the order of the
	    // SET and WHERE lists.
	    Object[] paramsPPMGF = { fechaActualizacion, fechaTotal, valorGastoPagadoT, estadoFacturado, pcp.getCodOficina(), 
	    		pcp.getCodProducto(), pcp.getNumCuenta(), gasto.getInteger("PNU_FACTU"), gasto.getInteger("PCO_GASTO"), gasto.getBigDecimal("PVA_GASTO")  };
		logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia UPDATE_LINC_SFBDB_PPRGFP, parametros: "
				+ Arrays.toString(paramsPPMGF));
		ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPMGF2), paramsPPMGF, "UPDATE_LINC_SFBDB_PPMGF2");
		}
		}
	}
		/**
		 * Recupera los gastos relacionados facturados de PPRGF
		 * 
		 * @param pcp
		 * @return Mapa de la consulta
		 */
	private List<Map<String, Object>> recuperaGasRelFacturados(CuentaPrestamo pcp) {
			// Binds the three account keys. The rows come back ordered by invoice number, the
			// order actualizarPPRGF depends on.
			Object[] paramsPPRGP = { pcp.getCodOficina(),
					pcp.getCodProducto(), pcp.getNumCuenta() };
			logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia SELECT LINC SFBDB PPRGP, parametros: "
					+ Arrays.toString(paramsPPRGP));
			List<Map<String, Object>> gastosRelacionadosPP = jdbcTemplate
					.queryForList(query(SELECT_LINC_SFBDB_PPRGP3), paramsPPRGP);
			return gastosRelacionadosPP;
		}

	/**
	 * Recupera datos factura a pagar de PPMFA
	 * @param pcp
	 * @return Mapa de la consulta 
	 */
	private List<Map<String, Object>> recuperarDatosFacturaAPagar(CuentaPrestamo pcp) {
		// Open invoices (unpaid or partial), oldest GLB_DTIME first. Called at the start of every
		// rubro pass and once more for the flag recomputation.
		Object[] paramsPPMFA = { pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(),
				Constantes.PP_ESTADO_FACTURA_IMPAGA, Constantes.PP_ESTADO_FACTURA_PARCIAL };
		logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia SELECT LINC SFBDB PPMFA, parametros: "
				+ Arrays.toString(paramsPPMFA));
		List<Map<String, Object>> datosFacturasAPagar = jdbcTemplate.queryForList(query(SELECT_LINC_SFBDB_PPMFA),
				paramsPPMFA);
		return datosFacturasAPagar;
	}

	/**
	 * Recupera datos factura a pagar de SFBDB P_PPMFA01 y PPMFA
	 * @param pcp
	 * @return Mapa de la consulta 
	 */
	private List<Map<String, Object>> recuperarDatosFacturaAPagar1(CuentaPrestamo pcp) {
		// Only the account keys are bound, because the state filter is fixed in the SQL.
		Object[] paramsPPMFA = { pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta() };
		logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia SELECT LINC SFBDB PPMFA, parametros: "
				+ Arrays.toString(paramsPPMFA));
		List<Map<String, Object>> datosFacturasAPagar = jdbcTemplate.queryForList(query(SELECT_LINC_SFBDB_PPMFA01),
				paramsPPMFA);
		return datosFacturasAPagar;
	}

	/**
	 * Recupera datos factura a pagar de PPMFA
	 * @param datos
	 * @param pcp
	 * @return Mapa de la consulta 
	 * @throws TipoDatoException
	 */
	private List<Map<String, Object>> recuperarDatosFacturaAPagar3(DatosOperacion datos, CuentaPrestamo pcp)
			throws TipoDatoException {
		// Binds the payment date against PFE_ESTAD together with three states, so only invoices
		// whose state date was set to the payment date are returned.
		Object[] paramsPPMFA = { pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(),
				datos.obtenerInteger("fechaPago"), Constantes.PP_ESTADO_FACTURA_PAGADA,
				Constantes.PP_ESTADO_FACTURA_PARCIAL, Constantes.PP_ESTADO_FACTURA_IMPAGA };
		logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia SELECT LINC SFBDB PPMFA, parametros: "
				+ Arrays.toString(paramsPPMFA));
		List<Map<String, Object>> datosFacturasAPagar = jdbcTemplate.queryForList(query(SELECT_LINC_SFBDB_PPMFA03),
				paramsPPMFA);
		return datosFacturasAPagar;
	}

	/**
	 * Recupera datos factura a pagar de PPMFA
	 * @param pcp
	 * @return Mapa de la consulta 
	 */
	private List<Map<String, Object>> recuperarDatosFacturaABorrar(CuentaPrestamo pcp) {
		// The same paid state fills both placeholders of the two-state query.
		Object[] paramsPPMFA = { pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(),
				Constantes.PP_ESTADO_FACTURA_PAGADA, Constantes.PP_ESTADO_FACTURA_PAGADA };
		logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia SELECT LINC SFBDB PPMFA, parametros: "
				+ Arrays.toString(paramsPPMFA));
		List<Map<String, Object>> datosFacturasAPagar = jdbcTemplate.queryForList(query(SELECT_LINC_SFBDB_PPMFA),
				paramsPPMFA);
		return datosFacturasAPagar;
	}
}
