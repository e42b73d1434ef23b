package sv.gob.bfa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;
import java.util.StringJoiner;

import org.junit.Before;
import org.junit.Test;

import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;

/**
 * Loan due dates and interest accrual, each through Servicio on loan 101-001-000123 as a caller hands
 * it in. Amounts are checked by hand: 1000.00 at 12 over 12 periods is 10.00 a 30-day month, so 19
 * days accrue 6.33.
 */
public class VencimientosDevengoTest extends BaseDePrueba {

	@Before
	public void calendarioDeMarzo2024() {
		// 1 March 2024 is a Friday; 16-17 are a weekend.
		sql("INSERT INTO LINC.SFBDB_DAMCS VALUES (24, 3, 'HNNHHHHHNNHHHHHNNHHHHHNNHHHHHNN', 'HNNHHHHHNNHHHHHNNHHHHHNNHHHHHNN', 31)");
	}

	@Test
	public void variablesVencimientoSumanLasFacturasAbiertas() throws Exception {
		factura(1001, 1, 2, 20240210, 20240205, "100, 100, 10, 10, 0, 0");
		factura(1002, 2, 7, 20240301, 20240305, "100, 40, 10, 0, 2, 3");
		factura(1003, 3, 1, 0, 20240405, "100, 0, 10, 0, 0, 0");
		CuentaPrestamo pcp = prestamo();
		DatosOperacion datos = datos(pcp, "fechaSistema", 150324);

		servicio.calcularVariablesVencimiento(datos);

		assertEquals(180324, (int) datos.obtenerInteger("fechaHabil"));
		assertEquals(m("20.00"), datos.obtenerBigDecimal("saldoInteresNormalVencido"));
		assertEquals(m("2.00"), datos.obtenerBigDecimal("saldoCompensatorioVencido"));
		assertEquals(m("3.00"), datos.obtenerBigDecimal("saldoMoraVencido"));
		assertEquals(20240301, (int) datos.obtenerInteger("fechaUltimoPago"));
		// Invoice 1, the only one paid, counts as a paid instalment.
		assertEquals(1, (int) datos.obtenerInteger("cantidadCuotasPagadas"));
		// Only invoice 2 is due before the next business day (18 March): 100.00 - 40.00.
		assertEquals(m("60.00"), pcp.getSaldoVencido());
		assertEquals(m("3.00"), pcp.getSumInteresMoraDevengado());
		assertEquals(m("2.00"), pcp.getSumInteresCompensaDevengado());
	}

	@Test
	public void vencimientoPeriodoPagoRetrocedeAlDiaHabilAnterior() throws Exception {
		// Counted in months: 16 February + 1 month is Saturday 16 March, moved back to Friday 15.
		CuentaPrestamo pcp = prestamo();
		DatosOperacion datos = datos(pcp, "fechaVencimientoInteresAMD", 20240216, "periodoPagoInteres", 1);
		servicio.calcularVencimientoPeriodoPago(datos);
		assertEquals(20240315, (int) datos.obtenerInteger("fechaVencimientoPeriodoPago"));
		assertEquals(0, (int) pcp.getCantDiasDesplazaVencHabiles());

		// Counted in days: 1 March + 15 days is the same Saturday; the shift back is kept on the loan.
		pcp = prestamo();
		pcp.setSenDias(1);
		datos = datos(pcp, "fechaVencimientoInteresAMD", 20240301, "periodoPagoInteres", 15);
		servicio.calcularVencimientoPeriodoPago(datos);
		assertEquals(20240315, (int) datos.obtenerInteger("fechaVencimientoPeriodoPago"));
		assertEquals(-1, (int) pcp.getCantDiasDesplazaVencHabiles());
	}

	@Test
	public void vencimientoPeriodoPagoNoRetrocedeMasQueElPeriodo() throws Exception {
		// Friday 15 March + 1 day is Saturday 16: moving back 1 day would undo the whole period.
		CuentaPrestamo pcp = prestamo();
		pcp.setSenDias(1);
		DatosOperacion datos = datos(pcp, "fechaVencimientoInteresAMD", 20240315, "periodoPagoInteres", 1);
		servicio.calcularVencimientoPeriodoPago(datos);
		assertEquals(20240316, (int) datos.obtenerInteger("fechaVencimientoPeriodoPago"));
	}

	@Test
	public void informacionDevengoDeUnPrestamoQueVenceEl5() throws Exception {
		DatosOperacion datos = datos(prestamo(), "fechaPago", 20240420);

		servicio.prepararInformacionDevengo(datos);

		// From the accrual date 1 April to the due day 5 April, then to the payment on 20 April.
		assertDias(datos, 30, 30, 0, 4, 0, 15);

		// In the first payment period the 5th is no due date: all 19 days count before it.
		CuentaPrestamo pcp = prestamo();
		pcp.setSenPrimerPeriodo(1);
		datos = datos(pcp, "fechaPago", 20240420);
		servicio.prepararInformacionDevengo(datos);
		assertDias(datos, 30, 30, 0, 19, 0, 0);
	}

	@Test
	public void informacionDevengoDeUnPrestamoQueVenceEl31EnUnMesDe30Dias() throws Exception {
		CuentaPrestamo pcp = prestamo();
		pcp.setFechaVencimientoInteres(20240131);
		DatosOperacion datos = datos(pcp, "fechaPago", 20240420);

		servicio.prepararInformacionDevengo(datos);

		// The due day 31 falls on 30 April: 29 days from 1 April, less the 10 after the payment.
		assertDias(datos, 30, 30, 0, 29, 0, -10);
	}

	@Test
	public void diferenciaDevengoAcumulaInteresNormalMoraYCompensatorioDeLaCuenta() throws Exception {
		CuentaPrestamo pcp = prestamo();
		// A loan with an extension date: its mora is also added to the extended mora.
		pcp.setFechaProxFacturacionProrroga(20240505);
		DatosOperacion datos = datos(pcp, "fechaPago", 20240420, "fechaSistema", 220424);
		servicio.prepararInformacionDevengo(datos);

		servicio.calcularDiferenciaDevengo(datos);

		// 19 days on 1000.00: normal at 12 is 6.33, mora at 24 is 12.67, compensatory at 6 is 3.17.
		assertEquals(m("6.33"), pcp.getSumInteresDevengadoMes());
		assertEquals(m("12.67"), pcp.getSumInteresMoraDevengado());
		assertEquals(m("12.67"), pcp.getSumMoraProrrogada());
		assertEquals(m("3.17"), pcp.getSumInteresCompensaDevengado());
		assertEquals(m("22.17"), pcp.getSumInteresDevengadoNoFacturado());
		assertEquals(m("0.00"), pcp.getSumAjusteInteres());
		assertEquals(20240420, (int) pcp.getFechaAcumulacionDevengo());
		// The day counts are prepared again from the new accrual date: nothing is left to accrue.
		assertDias(datos, 30, 30, 0, 0, 0, 0);
	}

	@Test
	public void diferenciaDevengoDevuelveLoDevengadoConUnPagoAnterior() throws Exception {
		// Accrued to 20 April, 6.33 so far; a payment dated 1 April takes those 19 days back.
		CuentaPrestamo pcp = prestamo();
		pcp.setFechaAcumulacionDevengo(20240420);
		pcp.setSumInteresDevengadoMes(m("6.33"));
		DatosOperacion datos = datos(pcp, "fechaPago", 20240401, "fechaSistema", 10424);
		servicio.prepararInformacionDevengo(datos);

		servicio.calcularDiferenciaDevengo(datos);

		assertEquals(m("0.00"), pcp.getSumInteresDevengadoMes());
	}

	@Test
	public void diferenciaDevengoRecalculaMoraYCompensatorioDeLaFacturaVencida() throws Exception {
		// The invoice not yet due is stored first: the due one after it is still recalculated.
		factura(1002, 4, 1, 0, 20240505, "100, 0, 10, 0, 2, 3");
		factura(1001, 3, 1, 0, 20240405, "100, 0, 10, 0, 2, 3");
		CuentaPrestamo pcp = prestamo();
		pcp.setCodBaseCobroInteresNormal(5);
		pcp.setCodBaseCalculoMora(1);
		pcp.setCodBaseCobroCompensatorio(1);

		servicio.calcularDiferenciaDevengo(datos(pcp, "fechaPago", 20240420, "fechaSistema", 220424,
				"diaMe1", 30, "diaMe2", 30, "dias11", 0, "dias12", 4, "dias21", 0, "dias22", 15));

		// 19 days on the invoice's 100.00 of capital: mora at 24 adds 1.27 to 3.00, compensatory at
		// 6 adds 0.32 to 2.00.
		assertEquals("4.27 2.32 24.00 6.00", fila("PPMFA", "PVA_MORA, PVAINTEXT, PTAANOMOR, PTAANOEXT", 1001));
		// Invoice 4 is not due yet: it is left as it was.
		assertEquals("3.00 2.00", fila("PPMFA", "PVA_MORA, PVAINTEXT", 1002));
		assertEquals(m("1.27"), pcp.getSumInteresMoraDevengado());
		assertEquals(m("0.32"), pcp.getSumInteresCompensaDevengado());
	}

	@Test
	public void diferenciaDevengoAcumulaElGastoDevengable() throws Exception {
		// An accruable expense of 12 on the theoretical balance (base 3), 1.00 accrued and 2.00 not billed.
		sql("INSERT INTO LINC.SFBDB_PPRGP (PCU_OFICI, PCU_PRODU, PCUNUMCUE, PCO_ESTAD, PFEINIAPL, PNUAPLGAS, GLB_DTIME,"
				+ " PSUGASAJD, PSUGASDEV, PSUGASFAC, PBA_GASTO, PPO_GASTO, PVA_GASTO, PSE_DEVEN, PSE_AJENO)"
				+ " VALUES (1, 101, 123, 1, 20240101, 2, 2001, 0, 1.00, 2.00, 3, 12, 0, 1, 2)");
		CuentaPrestamo pcp = prestamo();
		pcp.setCodBaseCalculoMora(5);
		pcp.setCodBaseCobroCompensatorio(5);
		DatosOperacion datos = datos(pcp, "fechaPago", 20240420, "fechaSistema", 220424);
		servicio.prepararInformacionDevengo(datos);

		servicio.calcularDiferenciaDevengo(datos);

		// 19 days of 1000.00 at 12 accrue 6.33 on the expense.
		assertEquals("7.33 0.00 8.33", fila("PPRGP", "PSUGASDEV, PSUGASAJD, PSUGASFAC", 2001));
		assertEquals(m("0"), pcp.getSumAjusteDevengInteresCompensa());
		// The loan keeps its own normal interest (6.33 accrued in the same 19 days) and rate.
		assertEquals(m("6.33"), pcp.getSumInteresDevengadoMes());
		assertEquals(m("6.33"), pcp.getSumInteresDevengadoNoFacturado());
		assertEquals(m("12.00"), pcp.getTasaInteresNormal());
	}

	@Test
	public void faltaUnDatoDeEntrada() throws Exception {
		assertEquals(21712, assertThrows(ServicioException.class,
				() -> servicio.calcularVariablesVencimiento(datos(prestamo()))).getCodigo());
		assertEquals(21713, assertThrows(ServicioException.class,
				() -> servicio.calcularVencimientoPeriodoPago(datos(prestamo(), "fechaVencimientoInteresAMD", 20240216))).getCodigo());
		assertEquals(21718, assertThrows(ServicioException.class,
				() -> servicio.prepararInformacionDevengo(datos(prestamo()))).getCodigo());
		assertEquals(21710, assertThrows(ServicioException.class,
				() -> servicio.calcularDiferenciaDevengo(datos(prestamo(), "fechaPago", 20240420, "fechaSistema", 220424))).getCodigo());
		assertEquals(21010, assertThrows(ServicioException.class,
				() -> servicio.calcularDiferenciaDevengo(datos(prestamo(), "fechaPago", 20240420, "fechaSistema", 0))).getCodigo());
	}

	/** Loan 101-001-000123 on the 30-day convention, due on the 5th, accrued to 1 April 2024. */
	private CuentaPrestamo prestamo() throws Exception {
		CuentaPrestamo pcp = new CuentaPrestamo("1010010001231");
		pcp.setSenDias(2);
		pcp.setSenPrimerPeriodo(2);
		pcp.setCantDiasDesplazaVencHabiles(0);
		pcp.setFechaVencimientoPrestamo(20251231);
		pcp.setFechaVencimientoInteres(20240305);
		pcp.setFechaAcumulacionDevengo(20240401);
		pcp.setFechaProxFacturacionProrroga(0);
		pcp.setPeriodoPagoInteres(12);
		pcp.setSaldoTeorico(m("1000.00"));
		pcp.setCodBaseCobroInteresNormal(3);
		pcp.setCodBaseCalculoMora(3);
		pcp.setCodBaseCobroCompensatorio(3);
		pcp.setTasaInteresNormal(m("12.00"));
		pcp.setTasaInteresMora(m("24.00"));
		pcp.setTasaInteresCompensatorio(m("6.00"));
		pcp.setTasaAnualMora(m("24.00"));
		pcp.setTasaAnualInteresCompensatorio(m("6.00"));
		pcp.setSumAjusteInteres(BigDecimal.ZERO);
		pcp.setSumInteresDevengadoMes(BigDecimal.ZERO);
		pcp.setSumInteresDevengadoNoFacturado(BigDecimal.ZERO);
		pcp.setSumAjusteDevengoInteresMora(BigDecimal.ZERO);
		pcp.setSumInteresMoraDevengado(BigDecimal.ZERO);
		pcp.setSumMoraProrrogada(BigDecimal.ZERO);
		pcp.setSumAjusteDevengInteresCompensa(BigDecimal.ZERO);
		pcp.setSumInteresCompensaDevengado(BigDecimal.ZERO);
		return pcp;
	}

	private static DatosOperacion datos(CuentaPrestamo pcp, Object... llavesYValores) {
		DatosOperacion datos = new DatosOperacion();
		datos.agregarDato("pcp", pcp);
		for (int i = 0; i < llavesYValores.length; i += 2) {
			datos.agregarDato((String) llavesYValores[i], llavesYValores[i + 1]);
		}
		return datos;
	}

	/** An invoice of the loan; montos: capital, capital paid, interest, interest paid, compensatory, mora. */
	private void factura(int glbDtime, int numero, int estado, int fechaEstado, int vencimiento, String montos) {
		sql("INSERT INTO LINC.SFBDB_PPMFA (PCU_OFICI, PCU_PRODU, PCUNUMCUE, GLB_DTIME, PNU_FACTU, PCO_ESTAD, PFE_ESTAD,"
				+ " PFE_VENCI, PVA_CAPIT, PVAPAGCAP, PVA_INTER, PVAPAGINT, PVAINTEXT, PVA_MORA, PSEPAGMOR) VALUES (1, 101, 123, "
				+ glbDtime + ", " + numero + ", " + estado + ", " + fechaEstado + ", " + vencimiento + ", " + montos + ", 2)");
	}

	/** The amounts in columnas of the row of LINC.SFBDB_tabla, each with two decimals. */
	private String fila(String tabla, String columnas, int glbDtime) {
		StringJoiner valores = new StringJoiner(" ");
		for (Object valor : jdbc.queryForMap("SELECT " + columnas + " FROM LINC.SFBDB_" + tabla + " WHERE GLB_DTIME = ?",
				glbDtime).values()) {
			valores.add(((BigDecimal) valor).setScale(2).toPlainString());
		}
		return valores.toString();
	}

	private static void assertDias(DatosOperacion datos, int... esperados) throws Exception {
		String[] llaves = { "diaMe1", "diaMe2", "dias11", "dias12", "dias21", "dias22" };
		for (int i = 0; i < llaves.length; i++) {
			assertEquals(llaves[i], esperados[i], (int) datos.obtenerInteger(llaves[i]));
		}
	}

	private static BigDecimal m(String valor) {
		return new BigDecimal(valor);
	}
}
