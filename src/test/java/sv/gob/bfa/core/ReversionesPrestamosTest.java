/*
 * Tests that drive the loan service's extra payment, advance-payment reversal and payment
 * reversal, then check both the in-memory loan account and the LINC tables the service writes.
 * Most tests seed rows with the sql helper and build the account and the DatosOperacion key map
 * with helpers imported from FacturacionPrestamosTest. Each then calls one servicio method and
 * reads results back through valor as one space-joined string. The seeding helpers stack:
 * gastoDelDia calls pagoDelDia, which calls factura, and later steps adjust earlier rows with
 * UPDATEs. Table queries carry no WHERE clause, so each relies on the table holding just the rows
 * the test inserted.
 */
package sv.gob.bfa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static sv.gob.bfa.core.FacturacionPrestamosTest.datos;
import static sv.gob.bfa.core.FacturacionPrestamosTest.m;
import static sv.gob.bfa.core.FacturacionPrestamosTest.prestamo;

import java.math.BigDecimal;
import java.util.Calendar;

import org.junit.Test;

import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;

/**
 * Loan reversals and extra payment through Servicio on loan 200-001-000001 (the loan of
 * FacturacionPrestamosTest) as a caller hands it in.
 */
public class ReversionesPrestamosTest extends BaseDePrueba {

	/**
	 * Office, product and account number, spliced into INSERTs whose columns come in that order;
	 * tables with another column order, such as PPAFA and PPMGF in facturaAdelantada, spell the
	 * values out.
	 */
	private static final String CUENTA = "1, 200, 1";

	/**
	 * Returns the single value the query yields; the tests join several columns with || so one
	 * string comparison checks a whole row.
	 */
	private Object valor(String sql) {
		return jdbc.queryForObject(sql, Object.class);
	}

	@Test
	public void abonoExtraFacturaElPagoConLasTasasDelPrestamo() throws Exception {
		CuentaPrestamo pcp = prestamo();
		DatosOperacion datos = datos(pcp, "fechaPago", 20240110, "interesPendientePago", m("5.00"),
				"valorCapital", m("100.00"), "sumInteresDevengadoNoFacturadoAux", m("7.50"));

		// The 7.50 accrued but not billed is handed in under the Aux key; with 5.00 billed as
		// interest on the new invoice, 7.50 - 5.00 leaves the 2.50 checked on both the account and
		// that key.
		servicio.aplicarAbonoExtra(datos);

		// Invoice 4 gets both its invoice date and due date from the payment date 20240110, and
		// carries the 100.00 of capital and the 5.00 of pending interest.
		assertEquals("4 4 1 20240110 20240110 20240115 100.00 5.00", valor("SELECT PNU_FACTU||' '||PCOMOTEMI||' '||"
				+ "PCO_ESTAD||' '||PFE_FACTU||' '||PFE_VENCI||' '||PFEPRXVEN||' '||PVA_CAPIT||' '||PVA_INTER"
				+ " FROM LINC.SFBDB_PPMFA"));
		// The annual normal, compensatory and mora rates of the loan: 12, 2 and 5.
		assertEquals("12.00 2.00 5.00", valor("SELECT PTAANOINT||' '||PTAANOEXT||' '||PTAANOMOR"
				+ " FROM LINC.SFBDB_PPMFA"));
		assertEquals(4, (int) pcp.getNumFactura());
		assertEquals(1, (int) pcp.getNumFacturaImpagada());
		assertEquals(m("200.00"), pcp.getSaldoTeorico());
		assertEquals(m("2.50"), pcp.getSumInteresDevengadoNoFacturado());
		// Both the unpaid due date and the accrual date move to the payment date.
		assertEquals(20240110, (int) pcp.getFechaVencimientoImpago());
		assertEquals(20240110, (int) pcp.getFechaAcumulacionDevengo());
		assertEquals(m("2.50"), datos.obtenerBigDecimal("sumInteresDevengadoNoFacturadoAux"));
	}

	/** An invoice of the loan with the amounts billed and paid, the flags and the dates given. */
	private void factura(long glb, int numero, int motivo, int estado, int vence, int fechaEstado, String capital,
			String capitalPagado, String interes, String interesPagado, int sen, int fechaPagoInteres) {
		// The one date vence fills both invoice and due dates, the next due date is fixed at
		// 20240316, the single sen flag fills all five payment flags, and expense, compensatory
		// and mora amounts stay zero. Amounts arrive as strings and go in unquoted, as numeric
		// literals.
		sql("INSERT INTO LINC.SFBDB_PPMFA (GLB_DTIME, PCU_OFICI, PCU_PRODU, PCUNUMCUE, PCUDIGVER, PNU_FACTU, PCOMOTEMI,"
				+ " PFE_FACTU, PFE_VENCI, PFEPRXVEN, PCO_ESTAD, PSEPAGINT, PSEPAGEXT, PSEPAGPRO, PSEPAGVEN, PSEPAGMOR,"
				+ " PFE_ESTAD, PFEPAGINT, PFEPAGEXT, PFEPAGPRO, PFEPAGVEN, PFEPAGMOR, PVA_CAPIT, PVAPAGCAP, PVA_INTER,"
				+ " PVAPAGINT, PVAGASEXT, PVAGASPRO, PVAINTEXT, PVA_MORA, PVAPAGEXT, PVAPAGMOR, PVAPAGPRO, PVAPAGVEN)"
				+ " VALUES (" + glb + ", " + CUENTA + ", 1, " + numero + ", " + motivo + ", " + vence + ", " + vence
				+ ", 20240316, " + estado + ", " + sen + ", " + sen + ", " + sen + ", " + sen + ", " + sen + ", "
				+ fechaEstado + ", " + fechaPagoInteres + ", 0, 0, 0, 0, " + capital + ", " + capitalPagado + ", "
				+ interes + ", " + interesPagado + ", 0, 0, 0, 0, 0, 0, 0, 0)");
	}

	/** Advance invoice 4 of 10 Jan with its PPAFA row, and expenses 91 and 92 billed on it. */
	private void facturaAdelantada() {
		// Invoice 4, motive 7, state 1, due 10 Jan with 100.00 of capital and 7.50 of interest,
		// nothing paid.
		factura(2004, 4, 7, 1, 20240110, 0, "100.00", "0", "7.50", "0", 1, 0);
		// This row holds the values the reversal test expects back: unpaid due date 20240115,
		// accrual date 20240101, 7.50 accrued, due date 20240215 and one advanced instalment.
		sql("INSERT INTO LINC.SFBDB_PPAFA (GLB_DTIME, PCU_PRODU, PCU_OFICI, PCUNUMCUE, PNU_FACTU, PDIDESVEN, PFEVENIMP,"
				+ " PFEACUDEV, PSUINTDEV, PFEVENCAP, PFE_VENCI, PFEPRXFAC, PTA_INTER, PCNCUOADE) VALUES (3004, 200, 1,"
				+ " 1, 4, 0, 20240115, 20240101, 7.50, 20240115, 20240215, 20240215, 0.031, 1)");
		// GLB_DTIME keys are offset per table, 5091/5092 and 991/992, so each inserted row is
		// distinct.
		for (int gasto = 91; gasto <= 92; gasto++) {
			String facturado = gasto == 91 ? "2.00" : "1.00";
			sql("INSERT INTO LINC.SFBDB_PPMGF (GLB_DTIME, PCU_PRODU, PCU_MONED, PCU_OFICI, PCUNUMCUE, PCUDIGVER,"
					+ " PCO_GASTO, PNU_FACTU, PSEPAGGAS, PVA_GASTO, PFEPAGGAS, PFEPAGGAT, PVAPAGGAS) VALUES (" + (5000 + gasto)
					+ ", 200, 1, 1, 1, 1, " + gasto + ", 4, 1, " + facturado + ", 0, 0, 0)");
			// The rule rows start with 0 and 4.00 billed, so each expense's restored sum can be
			// told apart.
			sql("INSERT INTO LINC.SFBDB_PPRGP (GLB_DTIME, PCU_OFICI, PCU_PRODU, PCUNUMCUE, PCO_GASTO, PCO_ESTAD,"
					+ " PFEINIAPL, PFEFINAPL, PSUGASFAC, PSECOBANT) VALUES (" + (900 + gasto) + ", " + CUENTA + ", " + gasto
					+ ", 1, 20240101, 20241231, " + (gasto == 91 ? "0" : "4.00") + ", 2)");
		}
	}

	/**
	 * The account as it stands after the advance billing: counter at 4, one unpaid invoice,
	 * theoretical balance already down to 200.00 and no interest left unbilled.
	 */
	private CuentaPrestamo prestamoFacturadoPorAdelantado() throws Exception {
		CuentaPrestamo pcp = prestamo();
		pcp.setNumFactura(4);
		pcp.setNumFacturaImpagada(1);
		pcp.setSaldoTeorico(m("200.00"));
		pcp.setSumInteresDevengadoNoFacturado(BigDecimal.ZERO);
		return pcp;
	}

	@Test
	public void revertirPagoAdelantadoQuitaLaFacturaYSusGastos() throws Exception {
		facturaAdelantada();
		CuentaPrestamo pcp = prestamoFacturadoPorAdelantado();
		// The due date is invoice 4's 20240110; the V key starts at zero and is expected to
		// receive the restored accrued interest.
		DatosOperacion datos = datos(pcp, "fechaVencimientoFactura", 20240110, "sumInteresDevengadoNoFacturadoV",
				BigDecimal.ZERO);

		servicio.revertirPagoAdelantado(datos);

		// The invoice, its PPAFA row and both billed expenses are all gone.
		assertEquals("0 0 0", valor("SELECT (SELECT COUNT(*) FROM LINC.SFBDB_PPMFA)||' '||(SELECT COUNT(*) FROM"
				+ " LINC.SFBDB_PPAFA)||' '||(SELECT COUNT(*) FROM LINC.SFBDB_PPMGF) FROM DUAL"));
		// Each expense gets back what was billed of it: 0 + 2.00 and 4.00 + 1.00.
		assertEquals("2.00 5.00", valor("SELECT LISTAGG(PSUGASFAC, ' ') WITHIN GROUP (ORDER BY PCO_GASTO)"
				+ " FROM LINC.SFBDB_PPRGP"));
		// 200.00 plus the 100.00 of capital on the removed invoice.
		assertEquals(m("300.00"), pcp.getSaldoTeorico());
		assertEquals(m("7.50"), pcp.getSumInteresDevengadoNoFacturado());
		assertEquals(0, (int) pcp.getNumFacturaImpagada());
		// These dates and the 7.50 come from the PPAFA row that facturaAdelantada inserted.
		assertEquals(20240115, (int) pcp.getFechaVencimientoImpago());
		assertEquals(20240101, (int) pcp.getFechaAcumulacionDevengo());
		assertEquals(m("7.50"), datos.obtenerBigDecimal("sumInteresDevengadoNoFacturadoV"));
		// Output keys carrying PPAFA's instalment count and due date.
		assertEquals(1, (int) datos.obtenerInteger("cantidadCuotasAdelantadasPPAFA"));
		assertEquals(20240215, (int) datos.obtenerInteger("fechaVencimientoPPAFA"));
	}

	@Test
	public void revertirPagoAdelantadoSinFilaPPAFADejaLosCamposEnCero() throws Exception {
		facturaAdelantada();
		// Only the PPAFA row goes; the invoice and its expenses stay.
		sql("DELETE FROM LINC.SFBDB_PPAFA");
		CuentaPrestamo pcp = prestamoFacturadoPorAdelantado();
		DatosOperacion datos = datos(pcp, "fechaVencimientoFactura", 20240110, "sumInteresDevengadoNoFacturadoV",
				BigDecimal.ZERO);

		servicio.revertirPagoAdelantado(datos);

		// Nothing to restore: the account keeps its own fields and the PPAFA keys are zero.
		assertEquals(Integer.valueOf(20240115), pcp.getFechaVencimientoImpago());
		assertEquals(Integer.valueOf(0), datos.obtenerInteger("fechaVencimientoPPAFA"));
		assertEquals(BigDecimal.ZERO, datos.obtenerBigDecimal("tasaInteresNormalPPAFA"));
	}

	@Test
	public void revertirPagoAdelantadoSinFechaDeVencimientoOInteresDevengadoEs21739() throws Exception {
		// Each call lacks one of the two keys, fechaVencimientoFactura or
		// sumInteresDevengadoNoFacturadoV, and both yield code 21739.
		assertEquals(21739, assertThrows(ServicioException.class,
				() -> servicio.revertirPagoAdelantado(datos(prestamo(), "sumInteresDevengadoNoFacturadoV", BigDecimal.ZERO))).getCodigo());
		assertEquals(21739, assertThrows(ServicioException.class,
				() -> servicio.revertirPagoAdelantado(datos(prestamo(), "fechaVencimientoFactura", 20240110))).getCodigo());
	}

	/**
	 * Invoice 5, due 5 Jan, paid in full on 15 Jan (100.00 capital, 10.00 interest) as its PP210 note
	 * says.
	 */
	private DatosOperacion pagoDelDia(CuentaPrestamo pcp, String valorReversa) {
		// Invoice 5 as paid: state 2, status and interest-paid dates 20240115, payment flags 2.
		factura(1005, 5, 1, 2, 20240105, 20240115, "100.00", "100.00", "10.00", "10.00", 2, 20240115);
		// Movement of 20240115 at time 120000, code PP210, cause 43, recording 100.00 of capital
		// and 10.00 of interest.
		sql("INSERT INTO LINC.SFBDB_PPANB (GLB_DTIME, PCU_OFICI, PCU_PRODU, PCUNUMCUE, PFE_EVENT, PHO_TRANS, DCO_ISPEC,"
				+ " ACO_CAUSA, PVA_CAPIT, PVAINTVEN, PVAINTEXT, PVA_MORA, PVAGASPRO, PVAGASEXT) VALUES (4001, " + CUENTA
				+ ", 20240115, 120000, 'PP210', 43, 100.00, 10.00, 0, 0, 0, 0)");
		// The calendar row comes from the clock so it matches the month the test runs in:
		// Calendar.MONTH counts from 0, hence the + 1, and the year keeps two digits, 2024 giving
		// 24. DNUDIAMES gets the month's length, which one test overwrites.
		Calendar hoy = Calendar.getInstance();
		sql("INSERT INTO LINC.SFBDB_DAMCS (DFE_ANO, DFE_MES, DNUDIAMES) VALUES (" + hoy.get(Calendar.YEAR) % 100 + ", "
				+ (hoy.get(Calendar.MONTH) + 1) + ", " + hoy.getActualMaximum(Calendar.DAY_OF_MONTH) + ")");
		// The account after the payment: real balance 900.00, nothing overdue, 100.00 capital and
		// 10.00 interest paid today.
		pcp.setSaldoReal(m("900.00"));
		pcp.setSaldoVencido(BigDecimal.ZERO);
		pcp.setSumCapitalPagadoHoy(m("100.00"));
		pcp.setSumInteresPagadoHoy(m("10.00"));
		return datos(pcp, "fechaPago", 20240115, "valorReversa", m(valorReversa));
	}

	@Test
	public void revertirPagoPrestamoDevuelveLaFacturaYElSaldo() throws Exception {
		// The payment was 140.00: 110.00 went to invoice 5 and 30.00 stayed as third-party balance.
		CuentaPrestamo pcp = prestamo();
		pcp.setSaldoTercerosDiaHoy(m("30.00"));

		// The 140.00 takes the 30.00 third-party balance to zero and undoes invoice 5's 100.00
		// capital and 10.00 interest.
		servicio.revertirPagoPrestamo(pagoDelDia(pcp, "140.00"));

		// Invoice 5 back to state 1: paid amounts and both dates zeroed, interest flag back to 1.
		assertEquals("1 0.00 0.00 0 1 0", valor("SELECT PCO_ESTAD||' '||PVAPAGCAP||' '||PVAPAGINT||' '||PFE_ESTAD||' '||"
				+ "PSEPAGINT||' '||PFEPAGINT FROM LINC.SFBDB_PPMFA"));
		// A row for invoice 5, keeping its due date and GLB_DTIME 1005, is written to P_PPMFA01.
		assertEquals("5 20240105 1005", valor("SELECT PNU_FACTU||' '||PFE_VENCI||' '||GLB_DTIME FROM"
				+ " LINC.SFBDB_P_PPMFA01"));
		assertEquals(BigDecimal.ZERO, pcp.getSaldoTercerosDiaHoy());
		// 900.00 plus the 100.00 of capital returned.
		assertEquals(m("1000.00"), pcp.getSaldoReal());
		assertEquals(m("0.00"), pcp.getSumCapitalPagadoHoy());
		assertEquals(m("0.00"), pcp.getSumInteresPagadoHoy());
		// Invoice 5 was due before the payment, so its capital is overdue again.
		assertEquals(m("100.00"), pcp.getSaldoVencido());
		assertEquals(20240105, (int) pcp.getFechaVencimientoImpago());
	}

	@Test
	public void revertirPagoQueCubreElSaldoDeTercerosNoTocaLasFacturas() throws Exception {
		// 150.00 of third-party balance covers a reversal of 110.00 by itself.
		CuentaPrestamo pcp = prestamo();
		pcp.setSaldoTercerosDiaHoy(m("150.00"));

		servicio.revertirPagoPrestamo(pagoDelDia(pcp, "110.00"));

		// 150.00 less the 110.00 reversed.
		assertEquals(m("40.00"), pcp.getSaldoTercerosDiaHoy());
		// Invoice and account stay as the payment left them.
		assertEquals("2 100.00 10.00", valor("SELECT PCO_ESTAD||' '||PVAPAGCAP||' '||PVAPAGINT FROM LINC.SFBDB_PPMFA"));
		assertEquals(m("900.00"), pcp.getSaldoReal());
		assertEquals(m("100.00"), pcp.getSumCapitalPagadoHoy());
	}

	@Test
	public void revertirPagoPrestamoVenceElCapitalConLaFechaDeSuFactura() throws Exception {
		CuentaPrestamo pcp = prestamo();
		pcp.setSaldoTercerosDiaHoy(BigDecimal.ZERO);
		DatosOperacion datos = pagoDelDia(pcp, "110.00");
		// Invoice 6, due 5 Feb and unpaid, is the account's latest; invoice 5 was due 5 Jan.
		factura(1006, 6, 1, 1, 20240205, 0, "100.00", "0", "10.00", "0", 1, 0);

		servicio.revertirPagoPrestamo(datos);

		// Only invoice 5's capital becomes overdue, and the unpaid due date takes its 20240105,
		// not invoice 6's 20240205.
		assertEquals(m("100.00"), pcp.getSaldoVencido());
		assertEquals(20240105, (int) pcp.getFechaVencimientoImpago());
	}

	@Test
	public void revertirPagoPrestamoDevuelveAlSaldoDelMesElCapitalReversado() throws Exception {
		CuentaPrestamo pcp = prestamo();
		pcp.setSaldoTercerosDiaHoy(BigDecimal.ZERO);
		DatosOperacion datos = pagoDelDia(pcp, "110.00");
		// Setting the month's days to today plus 14 leaves 14 days remaining whatever the date of
		// the run.
		sql("UPDATE LINC.SFBDB_DAMCS SET DNUDIAMES = " + (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 14));

		servicio.revertirPagoPrestamo(datos);

		// 30000.00 plus the 100.00 reversed times the 14 days left in the month.
		assertEquals(m("31400.00"), pcp.getSaldoTotalMes());
	}

	/** As pagoDelDia, with own expense 91 of invoice 5: 6.00 paid, 2.00 of it by this payment. */
	private DatosOperacion gastoDelDia(CuentaPrestamo pcp, String valorReversa) {
		DatosOperacion datos = pagoDelDia(pcp, valorReversa);
		// The invoice shows 6.00 of own expenses paid on 15 Jan, and the movement records 2.00 of
		// them as part of this payment.
		sql("UPDATE LINC.SFBDB_PPMFA SET PFEPAGPRO = 20240115, PVAPAGPRO = 6.00",
				"UPDATE LINC.SFBDB_PPANB SET PVAGASPRO = 2.00");
		// The same expense 91 row, billed and paid 6.00 on invoice 5, goes into both tables with
		// GLB_DTIME 7001.
		for (String tabla : new String[] { "PPRGF", "PPMGF" }) {
			sql("INSERT INTO LINC.SFBDB_" + tabla + " (GLB_DTIME, PCU_OFICI, PCU_PRODU, PCUNUMCUE, PCO_GASTO, PNU_FACTU,"
					+ " PVA_GASTO, PVAPAGGAS, PFEPAGGAS, PFEPAGGAT) VALUES (7001, " + CUENTA + ", 91, 5, 6.00, 6.00,"
					+ " 20240115, 20240115)");
		}
		return datos;
	}

	@Test
	public void revertirPagoQueCubreElSaldoDeTercerosNoTocaLosGastos() throws Exception {
		CuentaPrestamo pcp = prestamo();
		pcp.setSaldoTercerosDiaHoy(m("150.00"));

		// 112.00 is the payment's 100.00 capital, 10.00 interest and 2.00 expense, all within the
		// 150.00 third-party balance.
		servicio.revertirPagoPrestamo(gastoDelDia(pcp, "112.00"));

		// The expense detail keeps its 6.00 paid and its pay date.
		assertEquals("6.00 20240115", valor("SELECT PVAPAGGAS||' '||PFEPAGGAS FROM LINC.SFBDB_PPRGF"));
	}

	@Test
	public void revertirParteDeUnGastoDejaPagadoElResto() throws Exception {
		CuentaPrestamo pcp = prestamo();
		pcp.setSaldoTercerosDiaHoy(BigDecimal.ZERO);

		// With no third-party balance the 2.00 of expense comes off the expense rows.
		servicio.revertirPagoPrestamo(gastoDelDia(pcp, "112.00"));

		// 6.00 paid less the 2.00 reversed, on the expense detail and on the invoice's expense.
		assertEquals("4.00 4.00", valor("SELECT (SELECT PVAPAGGAS FROM LINC.SFBDB_PPRGF)||' '||"
				+ "(SELECT PVAPAGGAS FROM LINC.SFBDB_PPMGF) FROM DUAL"));
	}

	@Test
	public void revertirUnGastoNoTocaLosOtrosGastosDeLaFactura() throws Exception {
		CuentaPrestamo pcp = prestamo();
		pcp.setSaldoTercerosDiaHoy(BigDecimal.ZERO);
		DatosOperacion datos = gastoDelDia(pcp, "112.00");
		// Expense 92 of the same invoice and period, paid in full on 10 Jan.
		sql("UPDATE LINC.SFBDB_PPRGF SET PFEINIAPL = 20240101, PFEFINAPL = 20241231",
				"INSERT INTO LINC.SFBDB_PPMGF (GLB_DTIME, PCU_OFICI, PCU_PRODU, PCUNUMCUE, PCO_GASTO, PNU_FACTU, PVA_GASTO,"
						+ " PVAPAGGAS, PFEPAGGAS, PFEPAGGAT, PSEPAGGAS) VALUES (7002, " + CUENTA + ", 92, 5, 3.00, 3.00, 20240110,"
						+ " 20240110, 2)",
				"INSERT INTO LINC.SFBDB_PPRGP (GLB_DTIME, PCU_OFICI, PCU_PRODU, PCUNUMCUE, PCO_GASTO, PCO_ESTAD, PFEINIAPL,"
						+ " PFEFINAPL) VALUES (991, " + CUENTA + ", 91, 1, 20240101, 20241231), (992, " + CUENTA
						+ ", 92, 1, 20240101, 20241231)");

		servicio.revertirPagoPrestamo(datos);

		// Expense 92, paid earlier, keeps its amount, date and flag.
		assertEquals("3.00 20240110 2", valor("SELECT PVAPAGGAS||' '||PFEPAGGAS||' '||PSEPAGGAS FROM LINC.SFBDB_PPMGF"
				+ " WHERE PCO_GASTO = 92"));
		// Of the two expense rules only 91's state changes, from 1 to 2.
		assertEquals("2 1", valor("SELECT LISTAGG(PCO_ESTAD, ' ') WITHIN GROUP (ORDER BY PCO_GASTO) FROM LINC.SFBDB_PPRGP"));
	}

	@Test
	public void revertirGastosEnPartePagadosDevuelveLoPagadoDeCadaUno() throws Exception {
		CuentaPrestamo pcp = prestamo();
		pcp.setSaldoTercerosDiaHoy(BigDecimal.ZERO);
		DatosOperacion datos = gastoDelDia(pcp, "116.00");
		// 6.00 of expenses paid today on three rows billed 6.00, 8.00 and 8.00: 2.00, 1.00 and 3.00.
		sql("UPDATE LINC.SFBDB_PPANB SET PVAGASPRO = 6.00", "UPDATE LINC.SFBDB_PPRGF SET PVAPAGGAS = 2.00",
				"INSERT INTO LINC.SFBDB_PPRGF (GLB_DTIME, PCU_OFICI, PCU_PRODU, PCUNUMCUE, PCO_GASTO, PNU_FACTU, PVA_GASTO,"
						+ " PVAPAGGAS, PFEPAGGAS, PFEPAGGAT) VALUES (7002, " + CUENTA + ", 92, 5, 8.00, 1.00, 20240115, 20240115),"
						+ " (7003, " + CUENTA + ", 94, 5, 8.00, 3.00, 20240115, 20240115)");

		servicio.revertirPagoPrestamo(datos);

		// Ordered by GLB_DTIME 7001 to 7003, each detail row gives back all it had paid today,
		// 2.00 + 1.00 + 3.00 = 6.00; FM990.00 prints every value with two decimals.
		assertEquals("0.00 0.00 0.00", valor("SELECT LISTAGG(TO_CHAR(PVAPAGGAS, 'FM990.00'), ' ') WITHIN GROUP (ORDER BY GLB_DTIME)"
				+ " FROM LINC.SFBDB_PPRGF"));
	}

	@Test
	public void revertirPagoPrestamoSinValorEs21740() throws Exception {
		DatosOperacion datos = pagoDelDia(prestamo(), "0");
		// Built with 0 and then removed, so the check is on an absent reversal amount rather than
		// a zero one.
		datos.getDatos().remove("valorReversa");
		assertEquals(21740, assertThrows(ServicioException.class, () -> servicio.revertirPagoPrestamo(datos)).getCodigo());
	}
}
