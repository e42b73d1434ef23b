/*
 * Tests the services that write transaction records. registrarTransaccionAAATR writes the main
 * AAATR row and its P_AAATR profile rows. registrarTransaccionBSATR writes a BSATR row and adds it
 * into the client's BSATA totals, and actualizarTransaccionBSATA takes a reversed transaction back
 * out. actualizarPerfilesTransaccionAAATR replaces the profiles with a P_AAATR02 row. Loan events
 * and loan notes are written, or deleted on reversal, and FSRegistrarLogCambiosSFB numbers
 * change-log rows. Builder helpers supply complete inputs. Each test reads rows back through jdbc,
 * keyed by the glbDtime the service writes into its input.
 */
package sv.gob.bfa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import sv.gob.bfa.core.fs.FSRegistrarLogCambiosSFB;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;

/**
 * Transaction records: AAATR and its profiles, BSATR/BSATA, loan events and notes, change log.
 */
public class RegistrosTransaccionTest extends BaseDePrueba {

	/**
	 * The six profile tables that get one row per regular AAATR write. P_AAATR02 is not among
	 * them; only actualizarPerfilesTransaccionAAATR writes it here.
	 */
	private static final String[] PERFILES = { "P_AAATR", "P_AAATR01", "P_AAATR03", "P_AAATR04", "P_AAATR07", "P_AAATR12" };

	/** Builds datos from key/value pairs. */
	private static DatosOperacion datos(Object... pares) {
		DatosOperacion datos = new DatosOperacion();
		for (int i = 0; i < pares.length; i += 2) {
			datos.agregarDato((String) pares[i], pares[i + 1]);
		}
		return datos;
	}

	/**
	 * The table name is appended to the LINC.SFBDB_ prefix and only constant names are passed,
	 * while glbDtime is bound as a parameter.
	 */
	private int filas(String tabla, Object glbDtime) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM LINC.SFBDB_" + tabla + " WHERE GLB_DTIME = ?", Integer.class, glbDtime);
	}

	/**
	 * Every field AAATR needs is filled. Only codConcepto varies: the tests show concept 2 gets a
	 * P_AAATR03 row and concept 1 does not.
	 */
	private DatosOperacion aaatr(int codConcepto) {
		return datos("codCausal", 511, "codConcepto", codConcepto, "codOficinaTran", 2, "codTerminal", 101,
				"fechaRelativa", 24564, "horaTran", 10153012, "numTran", 57, "numDocumentoTran", 77, "codCompania", "BFA",
				"numCaja", 1, "codTran", 511, "codCajero", "CAJ01", "codDebCre", 1, "fechaSistema", 171224,
				"valorMovimiento", new BigDecimal("25.00"), "codOficina", 3, "codProducto", 601, "numCuenta", 1234,
				"codCliente", "12345", "tipDocumentoCliente", 1, "numDocumentoCliente", "01234567-8");
	}

	/**
	 * valorMovimiento is cash plus cheque, so bsatr(2, "0", "10.00") is a 10.00 credit made
	 * entirely of cheque value.
	 */
	private DatosOperacion bsatr(int codDebCre, String efectivo, String cheque) {
		return datos("codOficinaTran", 2, "codTerminal", 101, "codCliente", "12345", "fechaRelativa", 24564,
				"numTran", 57, "codCausal", 511, "codConcepto", 1, "codOficina", 2, "numCuenta", 1234, "codTran", 511,
				"codDebCre", codDebCre, "fechaSistema", 171224, "horaSistema", 10153012, "numDocumentoTran", 77,
				"valorMovimiento", new BigDecimal(efectivo).add(new BigDecimal(cheque)), "codOficinaAdmin", 2,
				"codProducto", 1, "digitoVerificador", 5, "valorEfectivo", new BigDecimal(efectivo),
				"valorCheque", new BigDecimal(cheque));
	}

	/**
	 * Every bsatr input shares group 0, client 12345 and relative date 24564, so all of them
	 * accumulate into this one BSATA row. queryForMap throws if there are zero rows or more than
	 * one.
	 */
	private Map<String, Object> bsata() {
		return jdbc.queryForMap("SELECT * FROM LINC.SFBDB_BSATA WHERE SCO_GRUPO = 0 AND SCO_IDENT = '12345' AND TFETRAREL = 24564");
	}

	/**
	 * lado is DEB, CRE or TRA. The three counts and three amounts are compared as one list, so a
	 * failure shows all six values side by side.
	 */
	private static void totales(Map<String, Object> fila, String lado, int cantidad, int efectivo, int valores,
			String monto, String montoEfectivo, String montoValores) {
		assertEquals(Arrays.asList(cantidad, efectivo, valores, new BigDecimal(monto), new BigDecimal(montoEfectivo),
				new BigDecimal(montoValores)),
				Arrays.asList(((Number) fila.get("TCN" + lado + "TOT")).intValue(), ((Number) fila.get("TCN" + lado + "EFE")).intValue(),
						((Number) fila.get("TCN" + lado + "VAL")).intValue(), monto(fila, "TVA" + lado + "TOT"),
						monto(fila, "TVA" + lado + "EFE"), monto(fila, "TVA" + lado + "VAL")));
	}

	private static BigDecimal monto(Map<String, Object> fila, String columna) {
		// BigDecimal.equals depends on scale, so the column is set to 2 decimals before comparing.
		// A value with more non-zero decimals would throw ArithmeticException here.
		return ((BigDecimal) fila.get(columna)).setScale(2);
	}

	@Test
	public void registrarTransaccionAAATREscribeLaTransaccionYSusPerfiles() throws Exception {
		DatosOperacion datos = aaatr(2);
		// numDiasAtras is expected back in TDIAPLANT.
		datos.agregarDato("numDiasAtras", 1);
		servicio.registrarTransaccionAAATR(datos);

		// The service writes glbDtime into the input as a Long, and that value keys every row it
		// wrote.
		Object glbDtime = datos.obtenerValor("glbDtime");
		assertTrue(glbDtime instanceof Long);
		Map<String, Object> fila = jdbc.queryForMap("SELECT * FROM LINC.SFBDB_AAATR WHERE GLB_DTIME = ?", glbDtime);
		// With no senReversa given, TSE_REVER is 2. The document number is stored without its
		// hyphen, ACU_MONED is 2, and ADE_TRANS is a single blank.
		assertEquals(Arrays.asList(511, 2, 3, 601, 1234, 2, 101, 57, 171224, 171224, 2, 2, "012345678", "12345", " "),
				Arrays.asList(((Number) fila.get("ACO_CAUSA")).intValue(), ((Number) fila.get("ACO_CONCE")).intValue(),
						((Number) fila.get("ACU_OFICI")).intValue(), ((Number) fila.get("ACU_PRODU")).intValue(),
						((Number) fila.get("ACUNUMCUE")).intValue(), ((Number) fila.get("DCO_OFICI")).intValue(),
						((Number) fila.get("DCO_TERMI")).intValue(), ((Number) fila.get("TNU_TRANS")).intValue(),
						((Number) fila.get("TFE_REAL")).intValue(), ((Number) fila.get("TFE_TRANS")).intValue(),
						((Number) fila.get("TSE_REVER")).intValue(), ((Number) fila.get("ACU_MONED")).intValue(),
						fila.get("TNU_IDENT"), fila.get("SCO_IDENT"), fila.get("ADE_TRANS")));
		assertEquals(new BigDecimal("25.00"), fila.get("TVA_MOVIM"));
		assertEquals(1, ((Number) fila.get("TDIAPLANT")).intValue());
		// Each of the six profiles must have exactly one row for this glbDtime.
		for (String perfil : PERFILES) {
			assertEquals(perfil, 1, filas(perfil, glbDtime));
		}
		// These queries have no WHERE clause, so they rely on each table holding only the one row
		// written above.
		assertEquals("12345", jdbc.queryForObject("SELECT SCO_IDENT FROM LINC.SFBDB_P_AAATR12", String.class));
		assertEquals(2, jdbc.queryForObject("SELECT DCO_OFICI FROM LINC.SFBDB_P_AAATR04", Integer.class).intValue());
	}

	@Test
	public void registrarTransaccionAAATRSinPerfilesEnReversaNiAAATR03FueraDeAhorro() throws Exception {
		DatosOperacion reversa = aaatr(2);
		reversa.agregarDato("senReversa", 1);
		// A reversal (senReversa 1) writes no profile rows. A second, non-reversed call with
		// concept 1 writes P_AAATR12 but not P_AAATR03.
		servicio.registrarTransaccionAAATR(reversa);
		DatosOperacion corriente = aaatr(1);
		servicio.registrarTransaccionAAATR(corriente);

		assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM LINC.SFBDB_AAATR", Integer.class).intValue());
		for (String perfil : PERFILES) {
			assertEquals(perfil, 0, filas(perfil, reversa.obtenerValor("glbDtime")));
		}
		assertEquals(1, filas("P_AAATR12", corriente.obtenerValor("glbDtime")));
		assertEquals(0, filas("P_AAATR03", corriente.obtenerValor("glbDtime")));
	}

	@Test
	public void registrarTransaccionAAATRSinNumTranDa21732() throws Exception {
		final DatosOperacion datos = aaatr(1);
		// The key is removed through the underlying map. The call must fail with 21732 and leave
		// AAATR empty.
		datos.getDatos().remove("numTran");
		assertEquals(21732, assertThrows(ServicioException.class, () -> servicio.registrarTransaccionAAATR(datos)).getCodigo());
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM LINC.SFBDB_AAATR", Integer.class).intValue());
	}

	@Test
	public void registrarTransaccionBSATRCreaYLuegoSumaLosTotales() throws Exception {
		DatosOperacion debito = bsatr(1, "25.00", "0");
		// Only this first call supplies valorSujetoImp, which is stored in TVASUJIMP.
		debito.agregarDato("valorSujetoImp", new BigDecimal("25.00"));
		servicio.registrarTransaccionBSATR(debito);
		Map<String, Object> fila = jdbc.queryForMap("SELECT * FROM LINC.SFBDB_BSATR WHERE GLB_DTIME = ?", debito.obtenerValor("glbDtime"));
		// The list holds the transaction number 57, TSE_REVER 2 for a non-reversal, DCODEBCRE 1
		// for a debit, and check digit 5.
		assertEquals(Arrays.asList(57, 2, 1, 5), Arrays.asList(((Number) fila.get("TNU_TRANS")).intValue(),
				((Number) fila.get("TSE_REVER")).intValue(), ((Number) fila.get("DCODEBCRE")).intValue(),
				((Number) fila.get("ACUDIGVER")).intValue()));
		assertEquals(new BigDecimal("25.00"), fila.get("TVASUJIMP"));
		// The first write creates the totals row: one cash debit of 25.00 and a credit side that
		// is all zero.
		totales(bsata(), "DEB", 1, 1, 0, "25.00", "25.00", "0.00");
		totales(bsata(), "CRE", 0, 0, 0, "0.00", "0.00", "0.00");

		// A 10.00 cheque credit and a 5.00 cash debit follow. Debits become 2 operations of 30.00
		// in cash, credits 1 of 10.00 in value. TRA adds both sides: 3 operations, 2 cash and 1
		// value, totalling 40.00.
		servicio.registrarTransaccionBSATR(bsatr(2, "0", "10.00"));
		servicio.registrarTransaccionBSATR(bsatr(1, "5.00", "0"));

		Map<String, Object> totales = bsata();
		totales(totales, "DEB", 2, 2, 0, "30.00", "30.00", "0.00");
		totales(totales, "CRE", 1, 0, 1, "10.00", "0.00", "10.00");
		totales(totales, "TRA", 3, 2, 1, "40.00", "30.00", "10.00");
		assertEquals(3, jdbc.queryForObject("SELECT COUNT(*) FROM LINC.SFBDB_BSATR", Integer.class).intValue());
	}

	@Test
	public void registrarTransaccionBSATRConClienteEnBlancoDa21010() throws Exception {
		final DatosOperacion datos = bsatr(1, "25.00", "0");
		// A blank client code is rejected with 21010.
		datos.agregarDato("codCliente", " ");
		assertEquals(21010, assertThrows(ServicioException.class, () -> servicio.registrarTransaccionBSATR(datos)).getCodigo());
	}

	@Test
	public void actualizarPerfilesTransaccionAAATRBorraLosPerfilesYEscribeP_AAATR02() throws Exception {
		DatosOperacion original = aaatr(2);
		servicio.registrarTransaccionAAATR(original);
		Object glbDtime = original.obtenerValor("glbDtime");

		// The update takes the terminal under codTerminalTran and the new number 58. It deletes
		// all six profile rows for the glbDtime and writes one P_AAATR02 row.
		servicio.actualizarPerfilesTransaccionAAATR(datos("glbDtime", glbDtime, "codOficinaTran", 2,
				"codTerminalTran", 101, "fechaRelativa", 24564, "numTran", 58));

		for (String perfil : PERFILES) {
			assertEquals(perfil, 0, filas(perfil, glbDtime));
		}
		// The RowMapper returns an Integer[], which Arrays.asList spreads into four elements so it
		// can equal the expected list.
		assertEquals(Arrays.asList(24564, 2, 101, 58), Arrays.asList(jdbc.queryForObject(
				"SELECT TFETRAREL, DCO_OFICI, DCO_TERMI, TNU_TRANS FROM LINC.SFBDB_P_AAATR02 WHERE GLB_DTIME = ?",
				(r, i) -> new Integer[] { r.getInt(1), r.getInt(2), r.getInt(3), r.getInt(4) }, glbDtime)));
	}

	@Test
	public void actualizarTransaccionBSATAQuitaLaTransaccionReversadaDeLosTotales() throws Exception {
		servicio.registrarTransaccionBSATR(bsatr(1, "25.00", "0"));
		servicio.registrarTransaccionBSATR(bsatr(2, "0", "10.00"));

		// The reversal repeats the 25.00 debit, with numReversa 57 and codGrupo 0 to identify it.
		// The debit side drops to zero and TRA keeps only the 10.00 cheque credit.
		DatosOperacion reversa = bsatr(1, "25.00", "0");
		reversa.agregarDato("numReversa", 57);
		reversa.agregarDato("codGrupo", 0);
		servicio.actualizarTransaccionBSATA(reversa);

		Map<String, Object> totales = bsata();
		totales(totales, "DEB", 0, 0, 0, "0.00", "0.00", "0.00");
		totales(totales, "CRE", 1, 0, 1, "10.00", "0.00", "10.00");
		totales(totales, "TRA", 1, 0, 1, "10.00", "0.00", "10.00");
	}

	/**
	 * The 13-digit loan account 6010020012345 is stored split into product 601, office 2, account
	 * 1234 and check digit 5. senReversa 2 records the event, and 1 deletes it.
	 */
	private DatosOperacion evento(int senReversa) {
		return datos("cuentaPrestamo", "6010020012345", "fechaSistema", 171224, "horaSistema", 10153012,
				"senReversa", senReversa, "fechaReversa", 171224, "codCausal", 247, "codPantalla", "PP210",
				"codCajero", "CAJ01", "codDestinoFondos", 0, "codOrigenFondos", 0, "codAccion", "M", "codMoneda", 2,
				"numResolucion", " ", "numActaResolucion", " ", "tasaAnualInteresAnticipado", BigDecimal.ZERO,
				"tasaAnualInteresCompensatorio", BigDecimal.ZERO, "tasaAnualInteresMoratorio", new BigDecimal("12.125"),
				"tasaAnualInteresVencido", BigDecimal.ZERO, "codUsuarioActual", " ", "codUsuarioAnterior", " ",
				"codModificacion", 0, "valorModificacion", " ");
	}

	@Test
	public void registrarEventosPrestamoEscribeElEventoYLoBorraEnLaReversa() throws Exception {
		DatosOperacion datos = evento(2);
		servicio.registrarEventosPrestamo(datos);
		List<Map<String, Object>> filas = jdbc.queryForList("SELECT * FROM LINC.SFBDB_PPMTP");
		assertEquals(1, filas.size());
		Map<String, Object> fila = filas.get(0);
		// GLB_DTIME is read as a long so it equals the Long the service put in datos.
		assertEquals(datos.obtenerValor("glbDtime"), ((Number) fila.get("GLB_DTIME")).longValue());
		// stripTrailingZeros makes the 12.125 rate comparison independent of the column's scale.
		assertEquals(Arrays.asList(601, 2, 1234, 5, 171224, 247, "PP210", new BigDecimal("12.125")),
				Arrays.asList(((Number) fila.get("PCU_PRODU")).intValue(), ((Number) fila.get("PCU_OFICI")).intValue(),
						((Number) fila.get("PCUNUMCUE")).intValue(), ((Number) fila.get("PCUDIGVER")).intValue(),
						((Number) fila.get("PFE_EVENT")).intValue(), ((Number) fila.get("ACO_CAUSA")).intValue(),
						fila.get("DCO_ISPEC"), ((BigDecimal) fila.get("PTAANOMOR")).stripTrailingZeros()));

		// The reversal call uses the same account and date and leaves PPMTP empty.
		servicio.registrarEventosPrestamo(evento(1));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM LINC.SFBDB_PPMTP", Integer.class).intValue());
	}

	@Test
	public void registrarEventosPrestamoDaSuValorPorDefectoALaLlaveQueFalta() throws Exception {
		DatosOperacion datos = evento(2);
		// With codPantalla missing, the event is still written and DCO_ISPEC gets a single blank.
		datos.getDatos().remove("codPantalla");
		servicio.registrarEventosPrestamo(datos);
		assertEquals(" ", jdbc.queryForObject("SELECT DCO_ISPEC FROM LINC.SFBDB_PPMTP", String.class));
	}

	/**
	 * The related account 1010030054321 is expected split into product 101, office 3, account 5432
	 * and check digit 1.
	 */
	private DatosOperacion nota(int senReversa) {
		DatosOperacion datos = datos("cuentaPrestamo", "6010020012345", "cuentaRelacionada", "1010030054321",
				"fechaSistemaAMD", 20241217, "horaSistema", 10153012, "codCausal", 247, "codPantalla", "PP210",
				"codConcepto", 6, "codMoneda", 2, "codOficinaTran", 2, "senReversa", senReversa,
				"valorMovimiento", new BigDecimal("100.00"));
		// Every remaining integer key is set to 0 and every amount to BigDecimal.ZERO, so each
		// value the note writer reads is present.
		for (String llave : new String[] { "codSubCausal", "codMonedaTran", "codEstadoRegistro", "fechaInicialAfectaAnticipo",
				"fechaFinalAfectaAnticipo", "fechaInicialAfectaVencido", "fechaFinalAfectaVencido", "fechaVencimientoImpago",
				"numFacturaInicialAfectada", "numFacturaFinalAfectada", "numDocumentoTran" }) {
			datos.agregarDato(llave, 0);
		}
		for (String llave : new String[] { "saldoTerceroAntesTran", "saldoTerceroDespuesTran", "tasaAnualInteresAnticipado",
				"tasaAnualInteresCompensatorio", "tasaAnualInteresMoratorio", "tasaAnualInteresVencido",
				"valorInteresAnticipado", "valorCapitalAfectado", "valorMoraAfectado", "valorGastosAjenosFacturados",
				"valorGastosPropiosFacturados", "valorInteresCompensatorioFacturados", "valorInteresVencidoAfectado",
				"valorSeguroDanios", "valorOtrosSeguros", "valorSeguroVida" }) {
			datos.agregarDato(llave, BigDecimal.ZERO);
		}
		return datos;
	}

	@Test
	public void registrarNotasPrestamoEscribeLaNotaYLaBorraEnLaReversa() throws Exception {
		DatosOperacion datos = nota(2);
		servicio.registrarNotasPrestamo(datos);
		Map<String, Object> fila = jdbc.queryForMap("SELECT * FROM LINC.SFBDB_PPANB WHERE GLB_DTIME = ?", datos.obtenerValor("glbDtime"));
		assertEquals(Arrays.asList(601, 2, 1234, 5, 101, 3, 5432, 1, 20241217, 6),
				Arrays.asList(((Number) fila.get("PCU_PRODU")).intValue(), ((Number) fila.get("PCU_OFICI")).intValue(),
						((Number) fila.get("PCUNUMCUE")).intValue(), ((Number) fila.get("PCUDIGVER")).intValue(),
						((Number) fila.get("ACU_PRODU")).intValue(), ((Number) fila.get("ACU_OFICI")).intValue(),
						((Number) fila.get("ACUNUMCUE")).intValue(), ((Number) fila.get("ACUDIGVER")).intValue(),
						((Number) fila.get("PFE_EVENT")).intValue(), ((Number) fila.get("ACO_CONCE")).intValue()));
		// The transaction amount is stored as PVA_TRANS with the 2-decimal scale it was given.
		assertEquals(new BigDecimal("100.00"), fila.get("PVA_TRANS"));

		// A reversal note for the same loan removes the row written above, leaving PPMTP... PPANB
		// empty.
		servicio.registrarNotasPrestamo(nota(1));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM LINC.SFBDB_PPANB", Integer.class).intValue());
	}

	/**
	 * Fixed defaults come first. The extra pairs are added after them, which lets a test replace
	 * codAccion as well as add keys such as tipReg. The written DAALG row is then read back by the
	 * glbDtimeDAALG the writer stores in datos.
	 */
	private Map<String, Object> log(Object... extra) throws Exception {
		DatosOperacion datos = datos("codPantalla", "AATTR", "codAccion", "MOD", "fechaSistemaAMD", 20241217,
				"fechaRelativa", 24564, "ispec", "AATTR", "fechaSistema", 171224, "codOficinaTran", 2,
				"horaSistema", 10153012, "codCajero", "CAJ01", "numCaja", 1, "codOficina", 2, "codTerminal", 101);
		for (int i = 0; i < extra.length; i += 2) {
			datos.agregarDato((String) extra[i], extra[i + 1]);
		}
		new FSRegistrarLogCambiosSFB(jdbc, "").registroLogCambiosSfb(datos);
		return jdbc.queryForMap("SELECT * FROM LINC.SFBDB_DAALG WHERE GLB_DTIME = ?", datos.obtenerValor("glbDtimeDAALG"));
	}

	@Test
	public void registroLogCambiosSfbNumeraCadaRegistroDelDiaConElSiguienteCorrelativo() throws Exception {
		Map<String, Object> primero = log();
		// Without tipReg the row gets type 'T'. The terminal is "wu001" and the channel "SFB".
		// DCOTRAORI takes the ispec, and the catalog and parameter columns stay null.
		assertEquals(Arrays.asList("MOD", "T", "wu001", "SFB", "AATTR", null, null, null),
				Arrays.asList(primero.get("ACO_ACCIO"), primero.get("ACOTIPREG"), primero.get("ACOTERMIN"),
						primero.get("ACO_CANAL"), primero.get("DCOTRAORI"), primero.get("ACO_CATAG"),
						primero.get("ANO_CATAG"), primero.get("ADEPARBUS")));
		// The arguments run left to right, so three successive writes get sequence numbers 1, 2
		// and 3. The AAMCD counter for type 4, office 2, product 0 and 20241217 is left at 4, the
		// next number to hand out.
		assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(((Number) primero.get("ANUSECACC")).intValue(),
				((Number) log().get("ANUSECACC")).intValue(), ((Number) log().get("ANUSECACC")).intValue()));
		assertEquals(4, jdbc.queryForObject("SELECT ANUCORDIA FROM LINC.SFBDB_AAMCD WHERE ACOTIPCOR = 4 AND ACO_OFICI = 2"
				+ " AND ACO_PRODU = 0 AND AFE_CORRE = 20241217", Integer.class).intValue());
	}

	@Test
	public void registroLogCambiosSfbConAccionDesconocidaGuardaERRYLaRazon() throws Exception {
		// An unknown action is stored as "ERR", and the reason, quoting the action, goes into
		// ADEPARBUS.
		Map<String, Object> fila = log("codAccion", "XYZ");
		assertEquals("ERR", fila.get("ACO_ACCIO"));
		assertTrue((String) fila.get("ADEPARBUS"), ((String) fila.get("ADEPARBUS")).contains("ACCION INCORRECTA: 'XYZ'"));
	}

	@Test
	public void registroLogCambiosSfbGuardaElCodigoDeCatalogoEnACOYElNombreEnANO() throws Exception {
		// An empty params string leaves ADEPARBUS null when the row is valid.
		Map<String, Object> fila = log("tipReg", "A", "nomCat", "MONEDAS", "codCat", "USD", "params", "");
		assertEquals(Arrays.asList("MOD", "A", "USD", "MONEDAS"), Arrays.asList(fila.get("ACO_ACCIO"),
				fila.get("ACOTIPREG"), fila.get("ACO_CATAG"), fila.get("ANO_CATAG")));
		assertNull(fila.get("ADEPARBUS"));
	}

	@Test
	public void registroLogCambiosSfbAplicaLasReglasDeLosRegistrosANX9() throws Exception {
		// For type X, non-empty params with action MOD become "ERR", with the stored text keeping
		// its trailing space. Type 9 without codCat also becomes "ERR". The same params are
		// accepted under action "CON".
		Map<String, Object> conParams = log("tipReg", "X", "nomCat", "MONEDAS", "codCat", "USD", "params", "COD=1");
		assertEquals("ERR", conParams.get("ACO_ACCIO"));
		assertEquals("GD-AA-PARAMS DEBE ESTAR VACIA PARA ACCIONES ADI,BOR,MOD ", conParams.get("ADEPARBUS"));

		Map<String, Object> sinCatalogo = log("tipReg", "9", "nomCat", "MONEDAS");
		assertEquals("ERR", sinCatalogo.get("ACO_ACCIO"));
		assertTrue(((String) sinCatalogo.get("ADEPARBUS")).startsWith("REGISTRO ES 9 Y NOMBRE CATALOGO"));

		Map<String, Object> consulta = log("tipReg", "N", "nomCat", "MONEDAS", "codCat", "USD", "params", "COD=1",
				"codAccion", "CON");
		assertEquals("CON", consulta.get("ACO_ACCIO"));
	}
}
