/*
 * Tests, through the shared servicio and jdbc objects, the business-day search over a calendar
 * stored in SFBDB_DAMCS, reading the system date, the terminal security lookups, glbDtime
 * generation, running a bound SQL statement and building service messages. Each test seeds the
 * rows it needs with sql(...) or jdbc. It then fills a DatosOperacion with key/value pairs and
 * calls one servicio method. Finally it asserts on the values the service wrote back into that
 * DatosOperacion, on rows read through jdbc, or on the code of the ServicioException thrown. Dates
 * go in and out as integers in day-month-year order, so 300324 is 30 March 2024 and 10424 is 1
 * April.
 */
package sv.gob.bfa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;

import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;
import sv.gob.bfa.core.util.UtileriaDeParametros.TipoValidacion;

/**
 * Dates, terminal security, glbDtime, ejecutarSentencia and service messages, through Servicio.
 * Calendar March-May 2024, loaded before each test: 'H' business day, 'N' weekend, 'F' holiday
 * (1 May).
 */
public class FechasSeguridadTest extends BaseDePrueba {

	/**
	 * Lets fechaHabil take servicio::siguienteFechaHabil or servicio::anteriorFechaHabil as a
	 * method reference, since both accept a DatosOperacion and may throw ServicioException.
	 */
	private interface Llamada {
		void ejecutar(DatosOperacion datos) throws ServicioException;
	}

	/**
	 * Runs before every test in this class, so each test sees the same three-month calendar.
	 */
	@Before
	public void calendario() {
		// Each string has one character per day, with index 0 as day 1. March opens with 'H' then
		// 'NN' for the weekend of the 2nd and 3rd. May opens with 'F' for the 1 May holiday.
		String[] meses = {"HNNHHHHHNNHHHHHNNHHHHHNNHHHHHNN", "HHHHHNNHHHHHNNHHHHHNNHHHHHNNHH",
				"FHHNNHHHHHNNHHHHHNNHHHHHNNHHHHH"};
		for (int i = 0; i < meses.length; i++) {
			// Month i + 3 gives months 3, 4 and 5 of year 24. The same pattern is stored in both
			// DVEDIAMES and DVEDIARET, and DNUDIAMES takes the string length: 31, 30 and 31.
			jdbc.update("INSERT INTO LINC.SFBDB_DAMCS (DFE_ANO,DFE_MES,DVEDIAMES,DVEDIARET,DNUDIAMES) VALUES (24,?,?,?,?)",
					i + 3, meses[i], meses[i], meses[i].length());
		}
	}

	/** Cashier CAJ01 of company BFA, office 1, transaction 1234 on screen AH202 with causal 10/1. */
	private DatosOperacion terminal(Object... claveValor) {
		// Seeds 5 March 2024 as the system date, plus every master row the terminal check reads.
		// Product 101 belongs to company BFA with 10 accounts, and product 777 to company XXX with
		// 3. Screen AH202 has causal 10 and subcausal 1.
		sql("INSERT INTO LINC.SFBDB_AAAZO (AFEPROHOY) VALUES (50324)",
			"INSERT INTO LINC.SFBDB_DXMUS (DCO_USUAR,DNO_USUAR) VALUES ('CAJ01','JUAN PEREZ')",
			"INSERT INTO LINC.SFBDB_DXRUC (DCO_USUAR,ACO_COMPA) VALUES ('CAJ01','BFA')",
			"INSERT INTO LINC.SFBDB_AAMCO (ACO_COMPA,ANO_COMPA) VALUES ('BFA','BANCO DE FOMENTO AGROPECUARIO')",
			"INSERT INTO LINC.SFBDB_AAMPR (ACO_PRODU,ACO_COMPA,ANUCUEPRO,FSE_VISTA) VALUES (101,'BFA',10,1)",
			"INSERT INTO LINC.SFBDB_AAMPR (ACO_PRODU,ACO_COMPA,ANUCUEPRO,FSE_VISTA) VALUES (777,'XXX',3,1)",
			"INSERT INTO LINC.SFBDB_DAMOF (DCO_OFICI,DNO_OFICI) VALUES (1,'OFICINA CENTRAL')",
			"INSERT INTO LINC.SFBDB_DXMTR (DCO_TRANS,DCO_ISPEC) VALUES (1234,'AH202')",
			"INSERT INTO LINC.SFBDB_AAMTM (DCO_ISPEC,ACO_CAUSA) VALUES ('AH202',10)",
			"INSERT INTO LINC.SFBDB_AAMSM (DCO_ISPEC,ACO_CAUSA,ACOSUBCAU) VALUES ('AH202',10,1)");
		// The pairs from claveValor go in first; office 1 and transaction 1234 then match the
		// DAMOF and DXMTR rows seeded above.
		DatosOperacion datos = datos(claveValor);
		datos.agregarDato("codOficinaTran", 1);
		datos.agregarDato("codTran", 1234);
		return datos;
	}

	private static DatosOperacion datos(Object... claveValor) {
		DatosOperacion datos = new DatosOperacion();
		// Even indexes are keys and odd indexes are values. An odd-length array throws
		// ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
		for (int i = 0; i < claveValor.length; i += 2) {
			datos.agregarDato((String) claveValor[i], claveValor[i + 1]);
		}
		return datos;
	}

	/**
	 * Both search directions read fechaInicio and diasHabiles and write fechaHabil into the same
	 * DatosOperacion, which is returned unconverted.
	 */
	private static Object fechaHabil(Llamada llamada, int fechaInicio, int diasHabiles) throws ServicioException {
		DatosOperacion datos = datos("fechaInicio", fechaInicio, "diasHabiles", diasHabiles);
		llamada.ejecutar(datos);
		return datos.obtenerValor("fechaHabil");
	}

	@Test
	public void obtenerFechaSistemaDaElSiguienteDiaHabil() throws Exception {
		// No AAAZO row exists yet, so reading the system date fails with 21003.
		assertEquals(21003, assertThrows(ServicioException.class,
				() -> servicio.obtenerFechaSistema(new DatosOperacion())).getCodigo());
		// Saturday 30 March: the next business day is Monday 1 April.
		sql("INSERT INTO LINC.SFBDB_AAAZO (AFEPROHOY) VALUES (300324)");
		DatosOperacion datos = new DatosOperacion();
		servicio.obtenerFechaSistema(datos);
		assertEquals(10424, datos.obtenerValor("fechaSistema"));
		assertEquals(24562, datos.obtenerValor("fechaRelativa"));
		// fechaReal comes from the real clock, so it is compared with today's date rather than
		// with the stored date.
		assertEquals(UtileriaDeDatos.toFecha6(new Date()), datos.obtenerValor("fechaReal"));
		assertNotNull(datos.obtenerInteger("horaSistema"));
	}

	@Test(timeout = 10000)
	public void siguienteFechaHabilCuentaElPrimerDiaDelMes() throws Exception {
		// Friday 15 March plus 5 business days counts the 18th through the 22nd and skips the
		// weekend of the 16th and 17th, giving 220324. The timeout stops a search that never ends.
		assertEquals(220324, fechaHabil(servicio::siguienteFechaHabil, 150324, 5));
		// 30-31 March are weekend; Monday 1 April is the first business day after Friday 29 March.
		assertEquals(10424, fechaHabil(servicio::siguienteFechaHabil, 290324, 1));
		// 1 May is a holiday: two business days after 30 April are 2 and 3 May.
		assertEquals(30524, fechaHabil(servicio::siguienteFechaHabil, 300424, 2));
		// Without fechaInicio the search fails with 21715 instead of starting from an unset date.
		assertEquals(21715, assertThrows(ServicioException.class,
				() -> servicio.siguienteFechaHabil(datos("diasHabiles", 1))).getCodigo());
	}

	@Test(timeout = 10000)
	public void anteriorFechaHabilCruzaAlMesAnterior() throws Exception {
		// Stepping back 3 business days from 12 March counts the 11th, then skips the 9th and 10th
		// (weekend), then counts the 8th and the 7th.
		assertEquals(70324, fechaHabil(servicio::anteriorFechaHabil, 120324, 3));
		// 1 May is a holiday, so the business day before 2 May is 30 April.
		assertEquals(300424, fechaHabil(servicio::anteriorFechaHabil, 20524, 1));
		// From the 1st of a month: used to loop forever.
		assertEquals(290324, fechaHabil(servicio::anteriorFechaHabil, 10424, 1));
		// From a day that is not a business day (Saturday 30 March, holiday 1 May) the start is not counted.
		assertEquals(290324, fechaHabil(servicio::anteriorFechaHabil, 300324, 1));
		// April 30 is marked 'H' in the April string, so one business day back from the May 1
		// holiday lands on it.
		assertEquals(300424, fechaHabil(servicio::anteriorFechaHabil, 10524, 1));
		assertEquals(21715, assertThrows(ServicioException.class,
				() -> servicio.anteriorFechaHabil(datos("diasHabiles", 1))).getCodigo());
	}

	@Test
	public void montoConMedioCentavoRedondeaHaciaArriba() throws Exception {
		// validarRegistroUIF with a cash limit of 5000.00: 4999.995 rounds to 5000.00 and needs a form.
		sql("INSERT INTO LINC.SFBDB_BSMTG (ACO_TABLA, ACO_CODIG, ANO_CORTA) VALUES ('PARAMETROS', '003', '500000'),"
				+ " ('PARAMETROS', '004', '500000')");
		// Both PARAMETROS rows hold 500000, which the test treats as 5000.00. The cash amount
		// 4999.995 rounded half-up reaches that limit, so the call throws 20589.
		assertEquals(20589, assertThrows(ServicioException.class, () -> servicio.validarRegistroUIF(datos("numTransLavado", 0,
				"tipDocumentoPersona", 11, "numDocumentoPersona", "012345678", "nombrePersona", "JUAN PEREZ",
				"valorEfectivo", "4999.995"))).getCodigo());
		// Rounding to cents: two decimal places, and the factor is exactly 0.95 (10.10 x 0.95 = 9.595).
		assertEquals(new BigDecimal("123.45"), UtileriaDeDatos.roundedBigDecimal(123.45));
		// An integer string still comes back with scale 2, so it equals new BigDecimal("1234.00").
		assertEquals(new BigDecimal("1234.00"), UtileriaDeDatos.roundedBigDecimal("1234"));
		// 10.10 × 0.95 = 9.595, which HALF_UP turns into 9.60. That only holds if PP_FACTOR is
		// exactly 0.95; a binary approximation just below 0.95 would give 9.59.
		assertEquals(new BigDecimal("9.60"), new BigDecimal("10.10").multiply(Constantes.PP_FACTOR).setScale(2, RoundingMode.HALF_UP));
	}

	@Test
	public void validacionesDeFormatoYValoresPermitidos() throws Exception {
		// Letters in the month, an embedded space and letters where the month should be are all
		// rejected, while "0324" passes as MMAA.
		assertFalse(UtileriaDeDatos.validarFormatoFecha("AB24", "MMAA"));
		assertFalse(UtileriaDeDatos.validarFormatoFecha("05 324", "DDMMAA"));
		assertFalse(UtileriaDeDatos.validarFormatoFecha("2024MA", "AAAAMM"));
		assertTrue(UtileriaDeDatos.validarFormatoFecha("0324", "MMAA"));
		// Value 2 is in the allowed set {1, 2}, so no exception is thrown; 3 is outside it and
		// gives 21010.
		UtileriaDeParametros.validarParametro(2, "codDebCre", TipoValidacion.ENTERO_VALOR_EN, 1, 2);
		assertEquals(21010, assertThrows(ServicioException.class, () -> UtileriaDeParametros.validarParametro(3, "codDebCre",
				TipoValidacion.ENTERO_VALOR_EN, 1, 2)).getCodigo());
	}

	@Test(timeout = 30000)
	public void fechasYMontosEnVariosHilos() throws Exception {
		// Four tasks run at once, one per date. Each does 5000 round trips of a date through
		// fecha6ToDate/toFecha6 and of an amount through formatBigDecimal. A task returns false on
		// the first mismatch, so interfering concurrent calls show up as a failed assertion.
		ExecutorService hilos = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> resultados = new ArrayList<>();
		// Each thread converts its own date and amount back and forth.
		for (int fecha : new int[] {110324, 220324, 50324, 281224}) {
			// The amount follows the date, e.g. 110324 gives 110324.25, so each thread checks
			// different values.
			BigDecimal monto = new BigDecimal(fecha + ".25");
			resultados.add(hilos.submit(() -> {
				for (int i = 0; i < 5000; i++) {
					if (!UtileriaDeDatos.toFecha6(UtileriaDeDatos.fecha6ToDate(fecha)).equals(fecha)
							|| UtileriaDeDatos.formatBigDecimal(monto.toString()).compareTo(monto) != 0) {
						return false;
					}
				}
				return true;
			}));
		}
		// shutdown lets the submitted tasks finish. get() blocks for each result and rethrows a
		// task failure as ExecutionException.
		hilos.shutdown();
		for (Future<Boolean> resultado : resultados) {
			assertTrue(resultado.get());
		}
	}

	@Test
	public void recuperarUltimoDiaHabilMes() throws Exception {
		DatosOperacion datos = datos("fechaSistema", 50324);
		servicio.recuperarUltimoDiaHabilMes(datos);
		// From 5 March the last business day of the month is Friday 29 March, since the 30th and
		// 31st are 'N'. The result is returned in year-month-day form.
		assertEquals(20240329, datos.obtenerValor("fechaUltimaHabilMes"));
		// Without fechaSistema the call fails with 21728.
		assertEquals(21728, assertThrows(ServicioException.class,
				() -> servicio.recuperarUltimoDiaHabilMes(new DatosOperacion())).getCodigo());
	}

	@Test
	public void seguridadTerminalesFinancieros() throws Exception {
		DatosOperacion datos = terminal("codCajero", "CAJ01", "codProducto", 101, "codCausal", 10, "codSubcausal", 1);
		servicio.seguridadTerminalesFinancieros(datos);
		assertEquals("JUAN PEREZ", datos.obtenerValor("nomCajero"));
		assertEquals("OFICINA CENTRAL", datos.obtenerValor("nomOficinaTran"));
		assertEquals("AH202", datos.obtenerValor("codPantalla"));
		assertEquals("BFA", datos.obtenerValor("codCompania"));
		assertEquals("BANCO DE FOMENTO AGROPECUARIO", datos.obtenerValor("nomCompania"));
		// The account count and the 1 in senInversionVista come from the AAMPR row for product 101
		// (ANUCUEPRO and FSE_VISTA).
		assertEquals(10, datos.obtenerValor("cantidadCuentas"));
		assertEquals(1, datos.obtenerValor("senInversionVista"));
		assertEquals(50324, datos.obtenerValor("fechaSistema"));
		assertEquals(24535, datos.obtenerValor("fechaRelativa"));
	}

	@Test
	public void seguridadTerminalesFinancierosRechazaCajero() throws Exception {
		// A blank cashier code is rejected with 21010. The second call reuses the rows seeded by
		// the first, and since CAJ99 has no DXMUS row it gets 21091.
		assertEquals(21010, assertThrows(ServicioException.class,
				() -> servicio.seguridadTerminalesFinancieros(terminal("codCajero", " "))).getCodigo());
		assertEquals(21091, assertThrows(ServicioException.class, () -> servicio.seguridadTerminalesFinancieros(
				datos("codCajero", "CAJ99", "codOficinaTran", 1, "codTran", 1234))).getCodigo());
	}

	@Test
	public void seguridadProductoDeCompaniaSinMaestroDaSusCuentas() throws Exception {
		// Product 777 is registered under company XXX, which has no AAMCO row. The result still
		// reports the cashier's company BFA, together with the product's own 3 accounts.
		DatosOperacion datos = terminal("codCajero", "CAJ01", "codProducto", 777);
		servicio.seguridadTerminalesFinancieros(datos);
		assertEquals("BFA", datos.obtenerValor("codCompania"));
		assertEquals(3, datos.obtenerValor("cantidadCuentas"));
		assertEquals(1, datos.obtenerValor("senInversionVista"));
	}

	@Test
	public void obtenerGlbDtimeCrece() throws Exception {
		// Both calls write into the same DatosOperacion; the second value must be strictly greater
		// than the first.
		DatosOperacion datos = new DatosOperacion();
		servicio.obtenerGlbDtime(datos);
		Long primero = (Long) datos.obtenerValor("glbDtime");
		servicio.obtenerGlbDtime(datos);
		assertTrue((Long) datos.obtenerValor("glbDtime") > primero);
	}

	@Test
	public void ejecutarSentenciaEnlazaPorTipo() throws Exception {
		// The Timestamp is bound as a parameter and formatted by TO_CHAR in the database, so the
		// stored time shows the time part survived binding.
		servicio.ejecutarSentencia("INSERT INTO CAJAS.RESPUESTA (CODIGO,MENSAJE) VALUES (?, TO_CHAR(?, 'HH24:MI:SS'))",
				new Object[] {7, Timestamp.valueOf("2024-03-05 10:11:12")});
		assertEquals("10:11:12", jdbc.queryForObject("SELECT MENSAJE FROM CAJAS.RESPUESTA WHERE CODIGO = 7", String.class));
		// A statement against a table that does not exist is reported as ServicioException 20865.
		assertEquals(20865, assertThrows(ServicioException.class,
				() -> servicio.ejecutarSentencia("UPDATE LINC.SFBDB_NO_EXISTE SET X = ?", new Object[] {1})).getCodigo());
	}

	@Test
	public void manejarMensajeExcepcionServicio() throws Exception {
		// The stored text for code 20019 has two {} placeholders, which are filled in order with
		// the exception's arguments in place of its own message. Code 1 has no stored text, so the
		// message becomes "N/D".
		sql("INSERT INTO CAJAS.RESPUESTA (CODIGO,MENSAJE) VALUES (20019,'No existe {} en {}')");
		ServicioException copia = servicio.manejarMensajeExcepcionServicio(
				new ServicioException(20019, "No existe {}", "CALENDARIO", "DAMCS"));
		assertEquals(20019, copia.getCodigo());
		assertEquals("No existe CALENDARIO en DAMCS", copia.getMessage());
		assertEquals(Arrays.asList("CALENDARIO", "DAMCS"), copia.getArgumentos());
		assertEquals("N/D", servicio.manejarMensajeExcepcionServicio(new ServicioException(1, "x")).getMessage());
	}
}
