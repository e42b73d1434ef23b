/*
 * Checks the compliance, insurance, loan-state and credit-line operations of the service against
 * the database. Each test seeds LINC tables with the inherited sql helper and builds a
 * DatosOperacion bag of inputs. It then calls one servicio method and checks the keys written back
 * into the bag, the rows read back through jdbc, or the code of the ServicioException that was
 * thrown. The oi, filaOIACT, totales and assertTotales helpers share one international-operation
 * setup, so successive calls in a test pile onto the same OIACT row.
 */
package sv.gob.bfa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;

/**
 * Compliance (UIF form, international operation totals and limits), insurance, loan state and
 * credit line jobs, run through Servicio on the stand-in.
 */
public class CumplimientoSegurosTest extends BaseDePrueba {

	/**
	 * Pairs the arguments in order as key, value, key, value, so datos("a", 1, "b", 2) adds a=1
	 * and then b=2. The array must have an even length with a String at each even index, or the
	 * cast or the i + 1 index fails.
	 */
	private static DatosOperacion datos(Object... llavesYValores) {
		DatosOperacion d = new DatosOperacion();
		for (int i = 0; i < llavesYValores.length; i += 2) {
			d.agregarDato((String) llavesYValores[i], llavesYValores[i + 1]);
		}
		return d;
	}

	/**
	 * Passes only if the call throws ServicioException with exactly this code; no exception, or
	 * another exception type, fails the test.
	 */
	private static void falla(int codigo, ThrowingRunnable llamada) {
		assertEquals(codigo, assertThrows(ServicioException.class, llamada).getCodigo());
	}

	// ---- validarRegistroUIF: limits 10000.00 for cash (003) and cheques (004)

	private DatosOperacion uif(int numTransLavado, String llaveMonto) {
		// Both PARAMETROS rows hold 1000000, which the section heading gives as 10000.00, so the
		// 12000.00 amount built below is over the limit for both cash and cheques.
		sql("INSERT INTO LINC.SFBDB_BSMTG (ACO_TABLA, ACO_CODIG, ANO_CORTA) VALUES ('PARAMETROS', '003', '1000000'),"
				+ " ('PARAMETROS', '004', '1000000')");
		// The amount goes under whichever key the caller passes, so one helper serves the cash and
		// cheque cases; numTransLavado 0 is what the failing test uses.
		return datos("numTransLavado", numTransLavado, "tipDocumentoPersona", 11,
				"numDocumentoPersona", "012345678", "nombrePersona", "JUAN PEREZ",
				llaveMonto, new BigDecimal("12000.00"));
	}

	@Test
	public void validarRegistroUIF_montoSobreElLimiteConFormularioDevuelveSusDatos() throws Exception {
		DatosOperacion d = uif(55, "valorEfectivo");
		// SCOREGPRE 55 matches numTransLavado, and SCOTIPDOC 11 and SNU_DOCUM match the person's
		// document, so the service finds this form; its GLB_DTIME 900001 is the value returned as
		// glbDtimeAAARP.
		sql("INSERT INTO LINC.SFBDB_AAARP (GLB_DTIME, SCOREGPRE, SCO_ESTAD, SCOTIPDOC, SNU_DOCUM)"
				+ " VALUES (900001, 55, 1, 11, '012345678')");
		servicio.validarRegistroUIF(d);
		// The key holds a Long, so the expected value needs the L suffix; an Integer 900001 would
		// not equal it.
		assertEquals(900001L, d.obtenerValor("glbDtimeAAARP"));
		assertEquals(0, d.obtenerValor("rpCodTerminalReg"));
		assertEquals("012345678", d.obtenerValor("rpNumDocumentoIden"));
		assertEquals(11, d.obtenerValor("rpTipDocumentoIden"));
	}

	/** The cheque amount is read under "valorCheque", the key the other jobs use. */
	@Test
	public void validarRegistroUIF_montoSobreElLimiteSinFormulario20589() {
		// The same 12000.00 with no form must fail under either key, which shows both the cash
		// path and the cheque path read their amount.
		falla(20589, () -> servicio.validarRegistroUIF(uif(0, "valorEfectivo")));
		falla(20589, () -> servicio.validarRegistroUIF(uif(0, "valorCheque")));
	}

	// ---- acumularSaldoOI / validarLimitesOI: service 1, May 2024

	private DatosOperacion oi(int tipoDocumento, String documento, int dia, String valor, Integer senReversa) {
		// Every movement is for service type 1 in May 2024; only the document, the day, the amount
		// and the reversal flag vary.
		DatosOperacion d = datos("codTipoServicio", 1, "valorMovimiento", new BigDecimal(valor),
				"codTipoDocumentoLocal", tipoDocumento, "numDocumentoLocal", documento,
				"anioTran", 2024, "mesTran", 5, "diaTran", dia);
		// The limit checks pass null, so the key is absent rather than set to null.
		if (senReversa != null) {
			d.agregarDato("senReversa", senReversa);
		}
		return d;
	}

	/** DUI 012345678 has 2 movements for 300.00 this month, one of 100.00 on the 7th. */
	private void filaOIACT() {
		sql("INSERT INTO LINC.SFBDB_OIACT (GLB_DTIME, OCOTIPSER, OCOTIPIDE, ONU_DOCUM, ONUANOCTL, ONUMESCTL,"
				+ " SCO_IDENT, OCO_PERSO, OCNACUMES, OMOACUMES, OCNTRAD07, OMOTRAD07)"
				+ " VALUES (1, 1, 11, '012345678', 2024, 5, '0001234', ' ', 2, 300.00, 1, 100.00)");
	}

	private Map<String, Object> totales(String documento, int dia) {
		// Day columns carry two-digit suffixes: day 7 reads OCNTRAD07 and OMOTRAD07, aliased CN
		// and MO, and day 31 reads OCNTRAD31.
		String dd = String.format("%02d", dia);
		return jdbc.queryForMap("SELECT GLB_DTIME, SCO_IDENT, OCO_PERSO, OCNACUMES, OMOACUMES, OCNTRAD" + dd
				+ " AS CN, OMOTRAD" + dd + " AS MO FROM LINC.SFBDB_OIACT WHERE ONU_DOCUM = ?", documento);
	}

	private static void assertTotales(Map<String, Object> fila, int mes, String montoMes, int dia, String montoDia) {
		// Counts go through Number.intValue whatever numeric type the driver returns. Amounts are
		// compared with BigDecimal.equals, so the scale must match as well ("300.00" does not
		// equal "300.0").
		assertEquals(mes, ((Number) fila.get("OCNACUMES")).intValue());
		assertEquals(new BigDecimal(montoMes), fila.get("OMOACUMES"));
		assertEquals(dia, ((Number) fila.get("CN")).intValue());
		assertEquals(new BigDecimal(montoDia), fila.get("MO"));
	}

	@Test
	public void acumularSaldoOI_sumaAlMesYAlDiaYLaReversaLoQuita() throws Exception {
		filaOIACT();
		// Flag 2 adds the movement. The month goes from 2 movements / 300.00 to 3 / 500.00, and
		// day 7 from 1 / 100.00 to 2 / 300.00.
		DatosOperacion d = oi(11, "012345678", 7, "200.00", 2);
		servicio.acumularSaldoOI(d);
		assertTotales(totales("012345678", 7), 3, "500.00", 2, "300.00");
		// codCliente is taken from the existing row's SCO_IDENT.
		assertEquals("0001234", d.obtenerValor("codCliente"));
		// Flag 1 takes the movement away. The month goes from 3 / 500.00 to 2 / 450.00, and day 7
		// from 2 / 300.00 to 1 / 250.00.
		servicio.acumularSaldoOI(oi(11, "012345678", 7, "50.00", 1));
		assertTotales(totales("012345678", 7), 2, "450.00", 1, "250.00");
		// Any other flag value, here 3, is rejected with 21010 and leaves the totals as they were.
		falla(21010, () -> servicio.acumularSaldoOI(oi(11, "012345678", 7, "50.00", 3)));
	}

	@Test
	public void acumularSaldoOI_primerMovimientoDelMesCreaLaFilaDelClienteDUI() throws Exception {
		// The DUI 9876543 with check digit 2, written with its leading zero, is the nine-digit
		// document 098765432 used below with type 11.
		sql("INSERT INTO LINC.SFBDB_BSMCL (SCO_IDENT, SNU_DUI, ACUDIGDUI) VALUES ('0005555', 9876543, 2)");
		DatosOperacion d = oi(11, "098765432", 3, "75.00", 2);
		servicio.acumularSaldoOI(d);
		Map<String, Object> fila = totales("098765432", 3);
		assertTotales(fila, 1, "75.00", 1, "75.00");
		assertEquals("0005555", fila.get("SCO_IDENT"));
		// The service creates GLB_DTIME for the new row and also returns it under glbDtime;
		// reading it back from the table ties the two together.
		assertEquals(((Number) fila.get("GLB_DTIME")).longValue(), d.obtenerValor("glbDtime"));
		assertEquals("0005555", d.obtenerValor("codCliente"));
	}

	/** The 14-digit NIT (2+2+6+3+1) is cut into its parts and stored as the document number. */
	@Test
	public void acumularSaldoOI_primerMovimientoDeUnNIT() throws Exception {
		// The NIT 06140101901011 splits into 06 / 14 / 010190 / 101 / 1. These match SCODEPNIT 6,
		// SCOMUNNIT 14, SFE_NIT 10190, SNUCORNIT 101 and ACU_DIGTR 1 once leading zeros are
		// dropped.
		sql("INSERT INTO LINC.SFBDB_BSMCL (SCO_IDENT, SCODEPNIT, SCOMUNNIT, SFE_NIT, SNUCORNIT, ACU_DIGTR)"
				+ " VALUES ('0007777', 6, 14, 10190, 101, 1)");
		DatosOperacion d = oi(10, "06140101901011", 9, "40.00", 2);
		servicio.acumularSaldoOI(d);
		assertTotales(totales("06140101901011", 9), 1, "40.00", 1, "40.00");
		assertEquals("0007777", d.obtenerValor("codCliente"));
	}

	/** A passport found among the persons (OIMPE): its number is text, read back as text. */
	@Test
	public void acumularSaldoOI_primerMovimientoDeUnPasaporte() throws Exception {
		// No BSMCL row exists here, so the person is found by type 3 and OCODOCGEN; day 31 also
		// covers the last day column.
		sql("INSERT INTO LINC.SFBDB_OIMPE (OCO_PERSO, OCOTIPIDE, OCODOCGEN) VALUES ('P0042', 3, 'A1234567')");
		servicio.acumularSaldoOI(oi(3, "A1234567", 31, "10.00", 2));
		Map<String, Object> fila = totales("A1234567", 31);
		assertTotales(fila, 1, "10.00", 1, "10.00");
		assertEquals("P0042", fila.get("OCO_PERSO"));
	}

	@Test
	public void validarLimitesOI_dentroDelLimitePasaYUnDiaSobreElLimite20026() throws Exception {
		filaOIACT();
		// With 200.00, day 7 reaches 300.00 and the month 500.00, under both 1000.00 and 5000.00.
		// With 950.00, day 7 reaches 1050.00, over 1000.00, while the month stays under 5000.00.
		sql("INSERT INTO LINC.SFBDB_OIMTS VALUES (1, 'TRANSFERENCIAS')",
				"INSERT INTO LINC.SFBDB_OIMLT VALUES (1, 10, 5000.00, 1000.00)");
		servicio.validarLimitesOI(oi(11, "012345678", 7, "200.00", null));
		falla(20026, () -> servicio.validarLimitesOI(oi(11, "012345678", 7, "950.00", null)));
	}

	/** A client with no row for the month was never limited. */
	@Test
	public void validarLimitesOI_primerMovimientoDelMesSobreElLimite20026() {
		sql("INSERT INTO LINC.SFBDB_OIMTS VALUES (1, 'TRANSFERENCIAS')",
				"INSERT INTO LINC.SFBDB_OIMLT VALUES (1, 10, 3000.00, 1200.00)");
		// There is no OIACT row for this document, yet 5000.00 alone is over both 3000.00 and
		// 1200.00.
		falla(20026, () -> servicio.validarLimitesOI(oi(11, "098765432", 3, "5000.00", null)));
	}

	// ---- insurance

	@Test
	public void calcularPlazoSeguro_plazoDesdeLaLiquidacionTopadoAlMaximo() throws Exception {
		// The term runs from PFE_LIQUI, 10 May 2024. To PFE_PAGAR, 15 Nov, that is 189 days, which
		// is capped to PPATS's 180. Ten May plus 180 days is 6 Nov 2024 (21 + 30 + 31 + 31 + 30 +
		// 31 + 6).
		sql("INSERT INTO LINC.SFBDB_PPMPR (PCU_OFICI, PCU_PRODU, PCUNUMCUE, PFE_LIQUI, PFE_PAGAR)"
				+ " VALUES (1, 30, 12345, 20240510, 20241115)",
				"INSERT INTO LINC.SFBDB_PPASO VALUES (777, 1, 30, 12345, 0, 20240515, 20241115)",
				"INSERT INTO LINC.SFBDB_PPATS VALUES (5, 0, 1, 1.25, 150.00, 180)");
		DatosOperacion d = datos("codProducto", 30, "codOficina", 1, "numCuenta", 12345, "codTipoSeguro", 5,
				"codFondoContribEspecial", 0, "fechaSistemaAMD", 20240515, "fechaSistema", 150524);
		servicio.calcularPlazoSeguro(d);
		assertEquals(180, d.obtenerValor("diasPlazo"));
		assertEquals(20241106, d.obtenerValor("fechaVencimientoAMD"));
	}

	@Test
	public void recuperarParametrosTipoSeguro_tipo5YUnTipoInactivo20016() throws Exception {
		// The fund-7 row differs only in its third column, 2 instead of 1; asking for fund 7 gives
		// 20016.
		sql("INSERT INTO LINC.SFBDB_PPATS VALUES (5, 0, 1, 1.25, 150.00, 365)",
				"INSERT INTO LINC.SFBDB_PPATS VALUES (5, 7, 2, 1.25, 150.00, 365)");
		DatosOperacion d = datos("codTipoSeguro", 5, "codFondoContribEspecial", 0);
		servicio.recuperarParametrosTipoSeguro(d);
		// Compared with equals, so the stored scales 1.25 and 150.00 must come back unchanged.
		assertEquals(new BigDecimal("1.25"), d.obtenerValor("tasaPrimaTipoSeguro"));
		assertEquals(new BigDecimal("150.00"), d.obtenerValor("montoLimiteSubsidio"));
		assertEquals(365, d.obtenerValor("plazoMaximoDias"));
		falla(20016, () -> servicio.recuperarParametrosTipoSeguro(
				datos("codTipoSeguro", 5, "codFondoContribEspecial", 7)));
	}

	@Test
	public void validaLimiteEdadSeguro_44AniosPasaYNacidoEn1940_20690() throws Exception {
		// With fechaReferencia 0 from edad(), this row's date, 15 May 2024, is the reference, so a
		// birth date of 15 May 1980 gives exactly 44 years.
		sql("INSERT INTO LINC.SFBDB_AAAZO (DCO_ZONA, AFEPROHOY) VALUES (1, 150524)");
		servicio.validaLimiteEdadSeguro(edad(15051980));
		// 1011940 is 1 Jan 1940 written without its leading zero, which makes the person 84 on the
		// reference date.
		falla(20690, () -> servicio.validaLimiteEdadSeguro(edad(1011940)));
	}

	/** The age went by day of the year: one day off past February when one year is leap. */
	@Test
	public void validaLimiteEdadSeguro_aniosCumplidosPorMesYDia() throws Exception {
		// Born 21 Aug 1960 and checked on 21 Aug 2025 is 65 full years on the birthday itself,
		// meeting the minimum of 65. Born 19 Aug 1959 and checked on 18 Aug 2024 is still 64, one
		// day short of 65, within the maximum of 64.
		DatosOperacion d = edad(21081960);
		d.agregarDato("fechaReferencia", 20250821);
		d.agregarDato("edadMinimaSeguro", 65);
		servicio.validaLimiteEdadSeguro(d);
		d = edad(19081959);
		d.agregarDato("fechaReferencia", 20240818);
		d.agregarDato("edadMaximaSeguro2", 64);
		servicio.validaLimiteEdadSeguro(d);
	}

	private static DatosOperacion edad(int fechaNacimiento) {
		// Every limit and the reference date start at 0; each test overwrites the keys it
		// exercises.
		return datos("fechaNacimiento", fechaNacimiento, "fechaReferencia", 0, "edadMinimaSeguro", 0,
				"edadMaximaSeguro1", 0, "edadMaximaSeguro2", 0, "montoAsegurado", new BigDecimal("10000.00"));
	}

	// ---- loan state and credit line

	/** The state may come as text: "A" is a renewal under negotiation. Block code 2 is a blocked loan. */
	@Test
	public void validarEstadoPrestamos_activoPasaYCadaEstadoSuCodigo() throws Exception {
		// State 1 with block 1 passes. States 4, 5, 9 and "A" each give their own code, and block
		// 2 gives 20650 even on an active loan.
		servicio.validarEstadoPrestamos(datos("codEstadoPrestamo", 1, "codBloqueo", 1));
		falla(20064, () -> servicio.validarEstadoPrestamos(datos("codEstadoPrestamo", 4, "codBloqueo", 1)));
		falla(20080, () -> servicio.validarEstadoPrestamos(datos("codEstadoPrestamo", 5, "codBloqueo", 1)));
		falla(20082, () -> servicio.validarEstadoPrestamos(datos("codEstadoPrestamo", 9, "codBloqueo", 1)));
		falla(20081, () -> servicio.validarEstadoPrestamos(datos("codEstadoPrestamo", "A", "codBloqueo", 1)));
		falla(20650, () -> servicio.validarEstadoPrestamos(datos("codEstadoPrestamo", 1, "codBloqueo", 2)));
	}

	@Test
	public void actualizarMontoLineaCredito_bajaConElPagoYSubeConLaReversa() throws Exception {
		// Line GLB_DTIME 4444 is office 1, product 40, account 555, with 1000.00 used; the three
		// setters below point the loan at it.
		sql("INSERT INTO LINC.SFBDB_LCMLC VALUES (4444, 1, 40, 555, 1000.00)");
		CuentaPrestamo pcp = new CuentaPrestamo("0300010123451");
		pcp.setCodOficinaLineaCredito(1);
		pcp.setCodProductoLineaCredito(40);
		pcp.setNumCuentaLineaCredito(555);
		// Flag 2 lowers the used amount, 1000.00 − 250.00 = 750.00; flag 1 then raises it, 750.00
		// + 100.00 = 850.00.
		servicio.actualizarMontoLineaCredito(datos("pcp", pcp, "aumentaCapitalUtilizado", 2,
				"valorCapitalPendiente", new BigDecimal("250.00")));
		assertEquals(new BigDecimal("750.00"), utilizado());
		servicio.actualizarMontoLineaCredito(datos("pcp", pcp, "aumentaCapitalUtilizado", 1,
				"valorCapitalPendiente", new BigDecimal("100.00")));
		assertEquals(new BigDecimal("850.00"), utilizado());
	}

	private BigDecimal utilizado() {
		return jdbc.queryForObject("SELECT LVA_UTILI FROM LINC.SFBDB_LCMLC WHERE GLB_DTIME = 4444", BigDecimal.class);
	}
}
