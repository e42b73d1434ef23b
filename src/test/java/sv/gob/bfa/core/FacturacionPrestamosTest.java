/*
 * Drives loan billing through the service on one in-memory loan passed under "pcp": generating an
 * advance-payment invoice from an irregular plan, paying open invoices from the funds in
 * saldoTercerosDiaHoy, and cancelling the invoices of a payment date. Tests seed the master
 * (PPMPR), plan (PPAPI), expense rules (PPRGP), invoices (PPMFA with their pending index
 * P_PPMFA01) and expense lines (PPRGF). Each test then checks both the rows written and the fields
 * changed on the same CuentaPrestamo object, since the service updates that object in place and
 * the assertions read it after the call.
 */
package sv.gob.bfa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;
import java.util.Calendar;

import org.junit.Test;

import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.model.RealizarPagoFacturaRespuesta;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;

/**
 * Loan billing through Servicio on loan 200-001-000001 as a caller hands it in: the advance invoice
 * of an irregular plan (instalments of 100.00 due 15 Feb, 16 Mar and 15 Apr 2024), its payment and
 * its cancellation.
 */
public class FacturacionPrestamosTest extends BaseDePrueba {

	/**
	 * Office, product and account, spliced straight into INSERT value lists; they match PCU_OFICI,
	 * PCU_PRODU and PCUNUMCUE of master row 500.
	 */
	private static final String CUENTA = "1, 200, 1";

	/**
	 * Built from a string, the value keeps its scale: m("100.00") has scale 2 and equals only
	 * values of the same scale.
	 */
	static BigDecimal m(String valor) {
		return new BigDecimal(valor);
	}

	/** The loan after its January instalment: 300.00 left, 7.50 interest accrued, due 15 Jan 2024. */
	static CuentaPrestamo prestamo() throws Exception {
		// glbDtime 500 is the GLB_DTIME that planYGasto and facturarPeriodoDe126Dias give the
		// master row.
		CuentaPrestamo p = new CuentaPrestamo("2000010000011");
		p.setGlbDtime(m("500"));
		p.setCodTipoCuota(3);
		p.setSenDias(1);
		p.setCodMoneda(1);
		p.setNumRenovacion(0);
		// With 3 invoices issued, the next invoice is number 4, the number the tests expect.
		p.setNumFactura(3);
		p.setNumFacturaImpagada(0);
		p.setCantidadCuotasAnticipadas(0);
		p.setSenPrimerPeriodo(1);
		p.setPeriodoPagoInteres(31);
		p.setCantidadDiasProximoVencimiento(30);
		p.setCantDiasDesplazaVencHabiles(0);
		p.setFechaVencimientoInteres(20240115);
		p.setFechaVencimientoInteresFactura(20240115);
		p.setFechaVencimientoPrestamo(20240415);
		p.setFechaVencimientoCapital(20240115);
		p.setFechaProximoVencimientoFactura(20240215);
		p.setFechaVencimientoImpago(20240115);
		p.setFechaProximaFacturacion(20240215);
		p.setFechaAcumulacionDevengo(20240101);
		p.setValorCuota(m("100.00"));
		p.setSaldoTeorico(m("300.00"));
		p.setSaldoUltimaFacturacion(m("400.00"));
		p.setSaldoTercerosDiaHoy(m("120.00"));
		p.setSumInteresDevengadoNoFacturado(m("7.50"));
		p.setSumInteresDevengadoMes(m("7.50"));
		// The rate belongs to the 31-day period set below it; billing rescales it to the length of
		// the next period.
		p.setTasaInteresNormal(m("0.031"));
		p.setTasaInteresCompensatorio(BigDecimal.ZERO);
		p.setTasaInteresMora(BigDecimal.ZERO);
		p.setTasaAnualInteresNormal(m("12.00"));
		p.setTasaAnualInteresCompensatorio(m("2.00"));
		p.setTasaAnualMora(m("5.00"));
		p.setSaldoReal(m("1000.00"));
		p.setSaldoVencido(m("100.00"));
		p.setSaldoTotalMes(m("30000.00"));
		p.setNumCuentaLineaCredito(0);
		// Looks up each setter by name, so every name must match a public set<Name>(BigDecimal) or
		// getMethod throws and the test fails. Starting the paid sums at zero lets assertions such
		// as SumCapitalPagadoHoy 130.00 read exactly what one payment added.
		for (String campo : new String[] { "InteresMoraPagadoHoy", "InteresMoraPagado", "SumInteresCompensaPagadoHoy",
				"SumInteresCompensaPagado", "SumInteresPagadoHoy", "SumCapitalPagadoHoy", "SumInteresPagadoHastaUltimo" }) {
			CuentaPrestamo.class.getMethod("set" + campo, BigDecimal.class).invoke(p, BigDecimal.ZERO);
		}
		return p;
	}

	/**
	 * Puts the loan under "pcp" first, then adds the alternating key/value pairs; the array needs
	 * an even length with a String at each even index.
	 */
	static DatosOperacion datos(CuentaPrestamo pcp, Object... llavesYValores) {
		DatosOperacion datos = new DatosOperacion();
		datos.agregarDato("pcp", pcp);
		for (int i = 0; i < llavesYValores.length; i += 2) {
			datos.agregarDato((String) llavesYValores[i], llavesYValores[i + 1]);
		}
		return datos;
	}

	/** The loan master row, the irregular plan and one own expense (code 91) of the loan. */
	private void planYGasto(long primerGlb, String valorGasto, String sumGastoFacturado, int devengable) {
		// Each plan row gets GLB_DTIME primerGlb + i: with 7001, that is 7001, 7002 and 7003 for
		// 15 Feb, 16 Mar and 15 Apr. Each row is 100.00 with a final 0 that the tests later read
		// as PNU_FACTU.
		sql("INSERT INTO LINC.SFBDB_PPMPR (GLB_DTIME, PCU_OFICI, PCU_PRODU, PCUNUMCUE) VALUES (500, " + CUENTA + ")");
		int[] fechas = { 20240215, 20240316, 20240415 };
		for (int i = 0; i < fechas.length; i++) {
			sql("INSERT INTO LINC.SFBDB_PPAPI VALUES (" + (primerGlb + i) + ", " + CUENTA + ", 0, " + fechas[i]
					+ ", 1, 1, 100.00, 0)");
		}
		// One expense rule, code 91, state 1, valid through 2024, built from the arguments. The
		// tests pass (value 0, accrued 2.00, flag 1) for an expense billed from its accrued sum,
		// and (5.00, 0.00, flag 2) for a fixed 5.00 billed with each instalment.
		sql("INSERT INTO LINC.SFBDB_PPRGP (GLB_DTIME, PCU_OFICI, PCU_PRODU, PCUNUMCUE, PCO_GASTO, PCO_ESTAD, PFEINIAPL,"
				+ " PFEFINAPL, PSUGASFAC, PVA_GASTO, PSE_DEVEN, PBA_GASTO, PSE_AJENO, PPO_GASTO, PSECOBANT) VALUES (900, "
				+ CUENTA + ", 91, 1, 20240101, 20241231, " + sumGastoFacturado + ", " + valorGasto + ", " + devengable
				+ ", 0, 2, 0, 2)");
	}

	/**
	 * queryForObject needs exactly one row and throws on none or several, so each single-value
	 * assertion also checks the row count.
	 */
	private Object valor(String sql) {
		return jdbc.queryForObject(sql, Object.class);
	}

	/**
	 * Seeds the plan from 7001 with 2.00 accrued on expense 91, then bills ahead; the service
	 * method is called by its declared name, generarFacturaPagoAdelatado.
	 */
	private void facturarAdelantado(CuentaPrestamo pcp, DatosOperacion datos) throws ServicioException {
		planYGasto(7001, "0", "2.00", 1);
		servicio.generarFacturaPagoAdelatado(datos);
	}

	@Test
	public void facturaAdelantadaDeUnaCuotaDelPlan() throws Exception {
		CuentaPrestamo pcp = prestamo();
		// interesPendientePago equals the 7.50 accrued on the loan; fechaPago 10 Jan 2024 becomes
		// both the invoice date and the due date.
		DatosOperacion datos = datos(pcp, "interesPendientePago", m("7.50"), "fechaPago", 20240110);

		facturarAdelantado(pcp, datos);

		// 120.00 covers the February instalment: 100.00 capital, 7.50 interest and the 2.00 expense
		// accrued on code 91; March (100.00) no longer fits in the 10.50 left.
		assertEquals(1L, ((Number) valor("SELECT COUNT(*) FROM LINC.SFBDB_PPMFA")).longValue());
		// Invoice 4, motive 7, dated and due 20240110, state 1, with 100.00 capital, 7.50 interest
		// and 2.00 own expense.
		assertEquals("4 7 20240110 20240110 1 100.00 7.50 2.00", valor("SELECT PNU_FACTU||' '||PCOMOTEMI||' '||"
				+ "PFE_FACTU||' '||PFE_VENCI||' '||PCO_ESTAD||' '||PVA_CAPIT||' '||PVA_INTER||' '||PVAGASPRO"
				+ " FROM LINC.SFBDB_PPMFA"));
		// The shift is the 30 days to the next due date, not 99.
		assertEquals("4 1 30 200.00 7.50", valor("SELECT PNU_FACTU||' '||PCNCUOADE||' '||PDIDESVEN||' '||PSA_TEORI||' '||"
				+ "PSUINTFAC FROM LINC.SFBDB_PPAFA"));
		// The expense rows carry the number of the invoice they are billed on.
		assertEquals("91 4 2.00", valor("SELECT PCO_GASTO||' '||PNU_FACTU||' '||PVA_GASTO FROM LINC.SFBDB_PPMGF"));
		// The 2.00 accrued on the rule has moved onto invoice 4, so PSUGASFAC drops to zero;
		// compareTo ignores the scale.
		assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) valor("SELECT PSUGASFAC FROM LINC.SFBDB_PPRGP")));
		// The February instalment is marked state 1 with invoice 4, while March keeps invoice 0
		// and stays unbilled.
		assertEquals("1 4", valor("SELECT PCO_ESTAD||' '||PNU_FACTU FROM LINC.SFBDB_PPAPI WHERE PFE_VENCI = 20240215"));
		assertEquals(m("0"), valor("SELECT PNU_FACTU FROM LINC.SFBDB_PPAPI WHERE PFE_VENCI = 20240316"));
		// The next period (16 Mar to 15 Apr) is 30 days: the 31-day rate 0.031 becomes 0.030.
		assertEquals("2 30 1", valor("SELECT PSEPRIPER||' '||PPEPAGINT||' '||PCNCUOADE FROM LINC.SFBDB_PPMPR"));
		assertEquals(0, m("0.03").compareTo((BigDecimal) valor("SELECT PTA_INTER FROM LINC.SFBDB_PPMPR")));

		// The loan object mirrors the rows. Invoices go from 3 to 4 and one is unpaid. The
		// theoretical balance is 300.00 − 100.00 = 200.00, the funds 120.00 − 109.50 = 10.50, and
		// the pending interest is consumed.
		assertEquals(4, (int) pcp.getNumFactura());
		assertEquals(1, (int) pcp.getNumFacturaImpagada());
		assertEquals(m("200.00"), pcp.getSaldoTeorico());
		assertEquals(m("10.50"), pcp.getSaldoTercerosDiaHoy());
		assertEquals(30, (int) pcp.getPeriodoPagoInteres());
		// Compared with equals against BigDecimal.ZERO, so the value must be zero with scale 0.
		assertEquals(BigDecimal.ZERO, datos.obtenerBigDecimal("interesPendientePago"));
	}

	@Test
	public void facturaAdelantadaDeDosCuotasConLlavesGrandes() throws Exception {
		// GLB_DTIME values as large as the bank's (above 2^31).
		sql("ALTER SEQUENCE MADMIN.GLBDTIME_SEQ RESTART WITH 30000000000");
		// Keys above 2^31 (30000007001 > 2147483647) break any lookup that narrows a key to int;
		// the expense here is a fixed 5.00 per instalment.
		planYGasto(30000007001L, "5.00", "0.00", 2);
		CuentaPrestamo pcp = prestamo();
		// 230.00 is enough for February (112.50) and March (105.00) but not April.
		pcp.setSaldoTercerosDiaHoy(m("230.00"));
		DatosOperacion datos = datos(pcp, "interesPendientePago", m("7.50"), "fechaPago", 20240110);

		servicio.generarFacturaPagoAdelatado(datos);

		// Feb (100 + 7.50 + 5) and Mar (100 + 5) fit in 230.00; the fixed 5.00 expense adds up on
		// the one PPMGF row of invoice 4.
		assertEquals("4 2 200.00 10.00", valor("SELECT PNU_FACTU||' '||PCNCUOADE||' '||(SELECT PVA_CAPIT FROM"
				+ " LINC.SFBDB_PPMFA)||' '||(SELECT PVAGASPRO FROM LINC.SFBDB_PPMFA) FROM LINC.SFBDB_PPAFA"));
		// Both 5.00 charges land on one PPMGF row of 10.00 instead of two rows.
		assertEquals("1 10.00", valor("SELECT COUNT(*)||' '||SUM(PVA_GASTO) FROM LINC.SFBDB_PPMGF"));
		// Ordered by due date: February and March carry invoice 4, April stays 0.
		assertEquals("4 4 0", valor("SELECT LISTAGG(PNU_FACTU, ' ') WITHIN GROUP (ORDER BY PFE_VENCI)"
				+ " FROM LINC.SFBDB_PPAPI"));
		// 230.00 − 112.50 − 105.00 = 12.50 left.
		assertEquals(m("12.50"), pcp.getSaldoTercerosDiaHoy());
	}

	/** Bills February of a plan whose next instalment is 126 days later (15 Feb to 20 Jun 2024). */
	private CuentaPrestamo facturarPeriodoDe126Dias(int senDias, int periodo) throws Exception {
		// The 2024 dates are 126 days apart: 14 days left in February, then 31 + 30 + 31 days,
		// then 20 in June.
		sql("INSERT INTO LINC.SFBDB_PPMPR (GLB_DTIME, PCU_OFICI, PCU_PRODU, PCUNUMCUE) VALUES (500, " + CUENTA + ")",
				"INSERT INTO LINC.SFBDB_PPAPI VALUES (7001, " + CUENTA + ", 0, 20240215, 1, 1, 100.00, 0)",
				"INSERT INTO LINC.SFBDB_PPAPI VALUES (7002, " + CUENTA + ", 0, 20240620, 1, 1, 100.00, 0)");
		CuentaPrestamo pcp = prestamo();
		// (1, 31) bills by days with a 31-day period; (2, 1) bills by months with a one-month
		// period.
		pcp.setSenDias(senDias);
		pcp.setPeriodoPagoInteres(periodo);
		servicio.generarFacturaPagoAdelatado(datos(pcp, "interesPendientePago", m("7.50"), "fechaPago", 20240110));
		return pcp;
	}

	@Test
	public void tasaSeReescalaPorLos126DiasExactos() throws Exception {
		// 0.031 for 31 days is 0.031 x 126 / 31 = 0.126 for 126 days (not 0.13, as for 130 days).
		assertEquals(0, m("0.126").compareTo(facturarPeriodoDe126Dias(1, 31).getTasaInteresNormal()));
	}

	@Test
	public void prestamoEnMesesGuardaElPeriodoEnMeses() throws Exception {
		// 126 days are 4 whole months: the period is saved as 4, not 126.
		facturarPeriodoDe126Dias(2, 1);
		// From 15 Feb to 20 Jun is 4 whole months (to 15 Jun) plus 5 days, stored as 4.
		assertEquals(m("4"), valor("SELECT PPEPAGINT FROM LINC.SFBDB_PPMPR"));
	}

	@Test
	public void ultimaCuotaCancelaElGasto() throws Exception {
		planYGasto(7001, "0", "2.00", 1);
		CuentaPrestamo pcp = prestamo();
		// A balance of 100.00 with interest due 16 Mar leaves April as the only instalment to
		// bill.
		pcp.setSaldoTeorico(m("100.00"));
		pcp.setFechaVencimientoInteres(20240316);
		servicio.generarFacturaPagoAdelatado(datos(pcp, "interesPendientePago", m("7.50"), "fechaPago", 20240110));
		// April is the last instalment: the expense is billed once more and cancelled (state 3).
		assertEquals(m("3"), valor("SELECT PCO_ESTAD FROM LINC.SFBDB_PPRGP"));
	}

	@Test
	public void facturaAdelantadaSinInteresPendienteEs21714() throws Exception {
		// No table is seeded; the missing interesPendientePago key alone triggers 21714.
		assertEquals(21714, assertThrows(ServicioException.class,
				() -> servicio.generarFacturaPagoAdelatado(datos(prestamo(), "fechaPago", 20240110))).getCodigo());
	}

	/** An unpaid invoice (PCO_ESTAD 1, flags 1) still pending in P_PPMFA01. */
	private void factura(long glb, int numero, int motivo, int vence, String capital, String interes,
			String gastoPropio) {
		// The invoice and due dates are both vence, the next due date is 0, and every pay date and
		// paid amount starts at 0.
		sql("INSERT INTO LINC.SFBDB_PPMFA (GLB_DTIME, PCU_OFICI, PCU_PRODU, PCUNUMCUE, PCUDIGVER, PNU_FACTU, PCOMOTEMI,"
				+ " PFE_FACTU, PFE_VENCI, PFEPRXVEN, PCO_ESTAD, PSEPAGINT, PSEPAGEXT, PSEPAGPRO, PSEPAGVEN, PSEPAGMOR,"
				+ " PFE_ESTAD, PFEPAGINT, PFEPAGEXT, PFEPAGPRO, PFEPAGVEN, PFEPAGMOR, PVA_CAPIT, PVA_INTER, PVAGASEXT,"
				+ " PVAGASPRO, PVAINTEXT, PVA_MORA, PVAPAGCAP, PVAPAGEXT, PVAPAGINT, PVAPAGMOR, PVAPAGPRO, PVAPAGVEN)"
				+ " VALUES (" + glb + ", " + CUENTA + ", 1, " + numero + ", " + motivo + ", " + vence + ", " + vence + ", 0, 1, 1, 1,"
				+ " 1, 1, 1, 0, 0, 0, 0, 0, 0, " + capital + ", " + interes + ", 0, " + gastoPropio + ", 0, 0, 0, 0,"
				+ " 0, 0, 0, 0)");
		// The same key and due date in P_PPMFA01 list the invoice as pending for the payment.
		sql("INSERT INTO LINC.SFBDB_P_PPMFA01 VALUES (" + glb + ", " + CUENTA + ", " + numero + ", " + vence + ")");
	}

	private DatosOperacion datosPago(CuentaPrestamo pcp) {
		// The DAMCS row is keyed on the real current date, so it matches whenever the test runs.
		// Calendar.MONTH counts from 0, hence the + 1; a run in Feb 2025 inserts 25, 2 and 28
		// days.
		Calendar hoy = Calendar.getInstance();
		sql("INSERT INTO LINC.SFBDB_DAMCS (DFE_ANO, DFE_MES, DNUDIAMES) VALUES (" + hoy.get(Calendar.YEAR) % 100 + ", "
				+ (hoy.get(Calendar.MONTH) + 1) + ", " + hoy.getActualMaximum(Calendar.DAY_OF_MONTH) + ")");
		// The range and anticipation keys start at 0 and come back filled in the response.
		// saldoTercerosValorAnterior records the funds before the payment; fechaSistema 150124 is
		// the day-month-year form of the payment date.
		return datos(pcp, "numFacturaInicialAfectada", 0, "numFacturaFinalAfectada", 0, "fechaInicialAfectaAnticipo", 0,
				"fechaFinalAfectaAnticipo", 0, "fechaInicialAfectaVencido", 0, "fechaFinalAfectaVencido", 0,
				"fechaPago", 20240115, "saldoTercerosValorAnterior", pcp.getSaldoTercerosDiaHoy(),
				"numDocumentoTran", 12345, "fechaSistema", 150124);
	}

	@Test
	public void pagoCompletoDeUnaFacturaYParcialDeOtra() throws Exception {
		// Two invoices of 100.00 capital and 10.00 interest, due 10 Jan and 10 Feb, paid from
		// 150.00.
		factura(1001, 1, 1, 20240110, "100.00", "10.00", "0");
		factura(1002, 2, 1, 20240210, "100.00", "10.00", "0");
		CuentaPrestamo pcp = prestamo();
		pcp.setSaldoTercerosDiaHoy(m("150.00"));

		RealizarPagoFacturaRespuesta r = servicio.realizarPagoFactura(datosPago(pcp));

		// Interest of both (20.00) goes first, then capital: 100.00 of invoice 1 and 30.00 of 2.
		assertEquals("2 100.00 10.00 20240115", valor("SELECT PCO_ESTAD||' '||PVAPAGCAP||' '||PVAPAGINT||' '||PFE_ESTAD"
				+ " FROM LINC.SFBDB_PPMFA WHERE PNU_FACTU = 1"));
		assertEquals("7 30.00 10.00 20240115", valor("SELECT PCO_ESTAD||' '||PVAPAGCAP||' '||PVAPAGINT||' '||PFE_ESTAD"
				+ " FROM LINC.SFBDB_PPMFA WHERE PNU_FACTU = 2"));
		// Only invoice 2 is still in the pending index.
		assertEquals(m("2"), valor("SELECT PNU_FACTU FROM LINC.SFBDB_P_PPMFA01"));
		assertEquals(m("130.00"), r.getValorCapitalAfectado());
		assertEquals(m("20.00"), r.getValorInteresVencidoAfectadoNotaPP());
		assertEquals(1, (int) r.getNumFacturaInicialAfectada());
		assertEquals(2, (int) r.getNumFacturaFinalAfectada());
		assertEquals(20240115, (int) r.getFechaUltimoPago());
		assertEquals(20240115, (int) r.getFechaInicialAfectaAnticipo());
		assertEquals(m("150.00"), r.getSaldoTercerosValorAnterior());
		assertEquals(m("0.00"), pcp.getSaldoTercerosDiaHoy());
		// The real balance is 1000.00 − 130.00 = 870.00.
		assertEquals(m("870.00"), pcp.getSaldoReal());
		// Only invoice 1 was overdue on 15 Jan.
		assertEquals(m("0.00"), pcp.getSaldoVencido());
		assertEquals(m("130.00"), pcp.getSumCapitalPagadoHoy());
		// The earliest unpaid due date moves to invoice 2's 10 Feb.
		assertEquals(20240210, (int) pcp.getFechaVencimientoImpago());
	}

	@Test
	public void pagoParcialDeGastosPropiosSeRepartePorGasto() throws Exception {
		// Own expenses 5.00 on invoice 1 and 3.00 + 4.00 on invoice 2; 6.00 pays 5.00 and 1.00.
		factura(1001, 1, 1, 20240110, "100.00", "10.00", "5.00");
		factura(1002, 2, 1, 20240210, "100.00", "10.00", "7.00");
		String gasto = "INSERT INTO LINC.SFBDB_PPRGF (GLB_DTIME, PCU_OFICI, PCU_PRODU, PCUNUMCUE, PCUDIGVER, PCO_GASTO,"
				+ " PCO_ESTAD, PNU_FACTU, PFEINIAPL, PFEFINAPL, PFEPAGGAS, PFEPAGGAT, PSE_AJENO, PVA_GASTO) VALUES (";
		sql(gasto + "2001, " + CUENTA + ", 1, 91, 1, 1, 20240101, 20241231, 0, 0, 2, 5.00)",
				gasto + "2002, " + CUENTA + ", 1, 91, 1, 2, 20240101, 20241231, 0, 0, 2, 3.00)",
				gasto + "2003, " + CUENTA + ", 1, 92, 1, 2, 20240101, 20241231, 0, 0, 2, 4.00)");
		CuentaPrestamo pcp = prestamo();
		pcp.setSaldoTercerosDiaHoy(m("6.00"));

		RealizarPagoFacturaRespuesta r = servicio.realizarPagoFactura(datosPago(pcp));

		assertEquals(m("6.00"), r.getValorGastoPropioFacturadoNotaPP());
		// The whole 6.00 goes to own expenses, none to capital.
		assertEquals(BigDecimal.ZERO, r.getValorCapitalAfectado());
		// Invoice 1's expense is fully paid (5.00, flag 2) and invoice 2's only in part (1.00 of
		// 7.00, flag 7). Both invoices stay in state 7 because capital and interest are still
		// owed.
		assertEquals("7 5.00 2", valor("SELECT PCO_ESTAD||' '||PVAPAGPRO||' '||PSEPAGPRO FROM LINC.SFBDB_PPMFA"
				+ " WHERE PNU_FACTU = 1"));
		assertEquals("7 1.00 7", valor("SELECT PCO_ESTAD||' '||PVAPAGPRO||' '||PSEPAGPRO FROM LINC.SFBDB_PPMFA"
				+ " WHERE PNU_FACTU = 2"));
		// The 6.00 is used up as it is applied: 5.00 pays the first expense, 1.00 part of the
		// second, nothing is left for the third.
		assertEquals("5.00 3 1.00 2", valor("SELECT LISTAGG(PVAPAGGAS||' '||PCO_ESTAD, ' ') WITHIN GROUP (ORDER BY"
				+ " GLB_DTIME) FROM LINC.SFBDB_PPRGF WHERE PVAPAGGAS IS NOT NULL"));
		// The untouched third line keeps a NULL paid amount, which is why the query above filters
		// on IS NOT NULL.
		assertNull(valor("SELECT PVAPAGGAS FROM LINC.SFBDB_PPRGF WHERE GLB_DTIME = 2003"));
	}

	@Test
	public void gastoPropioYaAbonadoSePagaPorLoQueSeDebe() throws Exception {
		// 9.50 of own expense pays the 7.00 still owed of 12.00 (5.00 paid before) and 2.50 of the next.
		factura(1001, 1, 1, 20240110, "100.00", "10.00", "9.50");
		String gasto = "INSERT INTO LINC.SFBDB_PPRGF (GLB_DTIME, PCU_OFICI, PCU_PRODU, PCUNUMCUE, PCUDIGVER, PCO_GASTO,"
				+ " PCO_ESTAD, PNU_FACTU, PFEINIAPL, PFEFINAPL, PFEPAGGAS, PFEPAGGAT, PSE_AJENO, PVA_GASTO, PVAPAGGAS) VALUES (";
		sql(gasto + "2001, " + CUENTA + ", 1, 91, 2, 1, 20240101, 20241231, 20231215, 0, 2, 12.00, 5.00)",
				gasto + "2002, " + CUENTA + ", 1, 92, 1, 2, 20240101, 20241231, 0, 0, 2, 2.50, 0)");
		CuentaPrestamo pcp = prestamo();
		pcp.setSaldoTercerosDiaHoy(m("9.50"));

		servicio.realizarPagoFactura(datosPago(pcp));

		assertEquals("12.00 3 2.50 3", valor("SELECT LISTAGG(PVAPAGGAS||' '||PCO_ESTAD, ' ') WITHIN GROUP (ORDER BY"
				+ " GLB_DTIME) FROM LINC.SFBDB_PPRGF"));
	}

	@Test
	public void facturaConGastoPropioPendienteNoSeCierraConLosValoresDeOtra() throws Exception {
		// Invoice 1's own-expense flag reads paid, yet none of its 5.00 is; invoice 2 owes no
		// expense. Both capitals are paid, but invoice 1 stays open, still pending in P_PPMFA01.
		factura(1001, 1, 1, 20240110, "100.00", "10.00", "5.00");
		factura(1002, 2, 1, 20240210, "100.00", "10.00", "0");
		// Only invoice 1's own-expense flag is forced to 2.
		sql("UPDATE LINC.SFBDB_PPMFA SET PSEPAGPRO = 2 WHERE GLB_DTIME = 1001");
		CuentaPrestamo pcp = prestamo();
		pcp.setSaldoTercerosDiaHoy(m("300.00"));

		servicio.realizarPagoFactura(datosPago(pcp));

		// State 7, flag 7 again, and still one pending row for invoice 1.
		assertEquals("7 7 1", valor("SELECT PCO_ESTAD||' '||PSEPAGPRO||' '||(SELECT COUNT(*) FROM LINC.SFBDB_P_PPMFA01"
				+ " WHERE PNU_FACTU = 1) FROM LINC.SFBDB_PPMFA WHERE PNU_FACTU = 1"));
		// Invoice 1 stays unpaid, so the earliest unpaid due date remains 10 Jan.
		assertEquals(20240110, (int) pcp.getFechaVencimientoImpago());
	}

	@Test
	public void pagoSinRangoDeFacturasEs21719() throws Exception {
		DatosOperacion datos = datosPago(prestamo());
		// Removing this one key is the only difference from a valid payment call.
		datos.getDatos().remove("numFacturaInicialAfectada");
		assertEquals(21719, assertThrows(ServicioException.class, () -> servicio.realizarPagoFactura(datos)).getCodigo());
	}

	@Test
	public void anularLasFacturasAdelantadaYDeAbonoExtraDevuelveElPrestamo() throws Exception {
		CuentaPrestamo pcp = prestamo();
		DatosOperacion datos = datos(pcp, "interesPendientePago", m("7.50"), "fechaPago", 20240110);
		// Bills invoice 4 (motive 7) on 10 Jan; the extra payment below is invoice 5 on the same
		// date.
		facturarAdelantado(pcp, datos);
		// An extra payment of the same day: 50.00 capital and 5.00 interest (invoice motive 4).
		factura(1005, 5, 4, 20240110, "50.00", "5.00", "0");

		// Cancels the invoices dated fechaPago, 10 Jan.
		servicio.anularFactura(datos);

		// Both invoice tables end empty: the rows are removed, not left in another state.
		assertEquals("0 0", valor("SELECT (SELECT COUNT(*) FROM LINC.SFBDB_PPMFA)||' '||"
				+ "(SELECT COUNT(*) FROM LINC.SFBDB_PPAFA) FROM DUAL"));
		// 200.00 after billing, plus the 100.00 February capital, plus the 50.00 extra payment,
		// gives 350.00.
		assertEquals(m("350.00"), pcp.getSaldoTeorico());
		// 7.50 of the advance invoice and 5.00 of the extra payment, each counted once.
		assertEquals(m("12.50"), pcp.getSumInteresDevengadoNoFacturado());
		assertEquals(0, (int) pcp.getNumFacturaImpagada());
		assertEquals(20240115, (int) pcp.getFechaVencimientoImpago());
		// These keys hold the advance-billing values: one instalment advanced and capital due 15
		// Jan.
		assertEquals(1, (int) datos.obtenerInteger("cantidadCuotasAdelantadasPPAFA"));
		assertEquals(20240115, (int) datos.obtenerInteger("fechaVencimientoCapitalPPAFA"));
	}

	@Test
	public void anularDosAbonosExtraBajaElContadorEnDos() throws Exception {
		// Two extra payments, invoices 2 and 3, both motive 4 and dated 10 Jan.
		factura(1002, 2, 4, 20240110, "50.00", "5.00", "0");
		factura(1003, 3, 4, 20240110, "20.00", "2.00", "0");
		CuentaPrestamo pcp = prestamo();
		servicio.anularFactura(datos(pcp, "fechaPago", 20240110));
		// Cancelling two invoices takes the count from 3 to 1.
		assertEquals(1, (int) pcp.getNumFactura());
	}

	@Test
	public void anularSinFechaDePagoEs21706() throws Exception {
		// No fechaPago key, so the cancellation is rejected with 21706 before any table is read.
		assertEquals(21706, assertThrows(ServicioException.class, () -> servicio.anularFactura(datos(prestamo()))).getCodigo());
	}
}
