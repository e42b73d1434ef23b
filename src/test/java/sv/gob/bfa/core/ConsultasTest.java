/*
 * Checks Servicio's lookups for a client, each account product, a certificate and a voucher. Each
 * test inserts rows, calls one lookup (accounts by a 13-character string of product, three-digit
 * office, six-digit number and check digit), and compares getters with the inserted values.
 * sinDato then names exactly the properties left null; since fila has filled every column, that
 * list shows which properties the lookup leaves unset. Refusals are checked only by
 * ServicioException code.
 */
package sv.gob.bfa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import sv.gob.bfa.core.model.Certificado;
import sv.gob.bfa.core.model.Cliente;
import sv.gob.bfa.core.model.Comprobante;
import sv.gob.bfa.core.model.CuentaAhorro;
import sv.gob.bfa.core.model.CuentaCorriente;
import sv.gob.bfa.core.model.CuentaGerencia;
import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;

/**
 * The lookups: client, accounts and voucher. Each row is inserted with every column set, so a
 * property that comes back null is one whose column never arrives in the object.
 */
public class ConsultasTest extends BaseDePrueba {

	/** Inserts a row and sets each column still NULL to 1 (numbers) or 'X' (text). */
	private void fila(String tabla, String columnas, String valores) {
		// The INSERT runs first, so the NULL filling below only touches columns this insert and
		// earlier ones left empty.
		sql("INSERT INTO LINC." + tabla + " (" + columnas + ") VALUES (" + valores + ")");
		// Lists the table's columns from H2's INFORMATION_SCHEMA; tabla must be the bare
		// upper-case name, as the schema LINC is fixed here.
		for (Map<String, Object> c : jdbc.queryForList("SELECT COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE TABLE_SCHEMA = 'LINC' AND TABLE_NAME = ?", tabla)) {
			String col = (String) c.get("COLUMN_NAME");
			// DATA_TYPE values that start with CHAR, such as CHARACTER VARYING, get 'X'; every
			// other type gets 1.
			String valor = c.get("DATA_TYPE").toString().startsWith("CHAR") ? "'X'" : "1";
			// The UPDATE has no row filter besides IS NULL, so every row in the table with that
			// column empty is filled, not only the one just inserted.
			sql("UPDATE LINC." + tabla + " SET " + col + " = " + valor + " WHERE " + col + " IS NULL");
		}
	}

	/** Client C001 (a man with DUI and NIT) and the catalogue rows its lookup reads. */
	private void cliente() {
		// SNU_DUI 1234567 and ACUDIGDUI 8 become "01234567-8"; SCODEPNIT 6, SCOMUNNIT 14, SFE_NIT
		// 10190, SNUCORNIT 1 and ACU_DIGTR 5 become "0614-010190-001-5".
		fila("SFBDB_BSMCL", "SCO_IDENT, SNO_CLIEN2, SNONOMPRI, SNONOMSEG, SNONOMTER, SNOAPEPRI, SNOAPESEG, SCO_SEXO,"
				+ " SCOSECECO, SNU_DUI, ACUDIGDUI, SCODEPNIT, SCOMUNNIT, SFE_NIT, SNUCORNIT, ACU_DIGTR, SCOPAISDOC,"
				+ " SCOZONDOC, SCO_NACIO",
				"'C001', 'PEREZ LOPEZ JUAN ANTONIO', 'JUAN', 'ANTONIO', 'JOSE', 'PEREZ', 'LOPEZ', 1, 100, 1234567, 8,"
				+ " 6, 14, 10190, 1, 5, 9300, 1, 9300");
		// Rows are inserted by position, so the values follow the four columns of SFBDB_BSMTG in
		// their declared order.
		sql("INSERT INTO LINC.SFBDB_BSMTG VALUES ('DOC-VIGFIN', '11', 'DUI', 'DOCUMENTO UNICO')",
				"INSERT INTO LINC.SFBDB_BSMTG VALUES ('GENTILICIO', '9300', 'SALVADORENO', 'SALVADORENA')",
				"INSERT INTO LINC.SFBDB_BSMTG VALUES ('PAIS-09300', '00001', 'SS', 'SAN SALVADOR')");
	}

	private void producto(int producto, int concepto) {
		sql("INSERT INTO LINC.SFBDB_AAMPR (ACO_PRODU, ACO_CONCE) VALUES (" + producto + ", " + concepto + ")");
	}

	/** C001 holds the account (relation type 1). */
	private void titular(int producto, int numero) {
		// The values follow BSRCC's column order: client, relation type, office 1, product and
		// account number.
		sql("INSERT INTO LINC.SFBDB_BSRCC VALUES ('C001', 1, 1, " + producto + ", " + numero + ")");
	}

	/** Asserts that exactly the named properties of the object are null. */
	private static void sinDato(Object objeto, String... nulos) throws Exception {
		List<String> vacios = new ArrayList<>();
		// Stopping at Object.class keeps getClass out; a property is listed only if it has a
		// getter and that getter returns null.
		for (PropertyDescriptor p : Introspector.getBeanInfo(objeto.getClass(), Object.class).getPropertyDescriptors()) {
			if (p.getReadMethod() != null && p.getReadMethod().invoke(objeto) == null) {
				vacios.add(p.getName());
			}
		}
		// The comparison is order-sensitive, so a test that names two nulls must list them in the
		// order getPropertyDescriptors reports them.
		assertEquals(Arrays.asList(nulos), vacios);
	}

	@Test
	public void clienteConDuiNacionalidadYLugarDeExpedicion() throws Exception {
		cliente();

		Cliente c = servicio.recuperarDatosCliente("C001");

		// SCO_SEXO 1 gives "M"; the married-woman test shows 2 giving "F".
		assertEquals("M", c.getCodGenero());
		// The three first-name columns are joined with single spaces: JUAN, ANTONIO and JOSE.
		assertEquals("JUAN ANTONIO JOSE", c.getNombresCliente());
		assertEquals("PEREZ LOPEZ", c.getApellidoModificadoCliente());
		assertEquals("PEREZ LOPEZ JUAN ANTONIO", c.getNombreModificadoCliente());
		assertEquals("01234567-8", c.getNumDocumentoCliente());
		// The document type is 11, matching the DOC-VIGFIN row whose name "DUI" is returned next.
		assertEquals(Integer.valueOf(11), c.getTipDocumentoCliente());
		assertEquals("DUI", c.getNombreDocumentoCliente());
		assertEquals("0614-010190-001-5", c.getNitCliente());
		// SCO_NACIO 9300 selects the GENTILICIO row; the 9300 in SCOPAISDOC picks the PAIS-09300
		// row for the place of issue.
		assertEquals("SALVADORENO", c.getNacionalidadCliente());
		assertEquals("SAN SALVADOR", c.getLugarExpedicion());
		assertEquals("C001", c.getCodCliente());
		assertEquals(Integer.valueOf(100), c.getCodSectorEconomicoCliente());
		sinDato(c);
	}

	@Test
	public void unaMujerCasadaLlevaDeYSuApellidoDeCasada() throws Exception {
		cliente();
		fila("SFBDB_BSMCL", "SCO_IDENT, SNONOMPRI, SNONOMSEG, SNONOMTER, SNOAPEPRI, SNOAPESEG, SCO_SEXO, SCOAPECAS,"
				+ " SCOESTCIV, SNOCASADA, SNU_DUI, SCO_NACIO",
				"'C002', 'ANA', 'MARIA', ' ', 'LOPEZ', 'GOMEZ', 2, 1, 2, 'MARTINEZ', 7654321, 9300");

		Cliente c = servicio.recuperarDatosCliente("C002");

		assertEquals("F", c.getCodGenero());
		// With SCOAPECAS 1, SCOESTCIV 2 and SNOCASADA MARTINEZ, the surname becomes "DE " plus the
		// married name; the blank third name is left out of "ANA MARIA DE MARTINEZ".
		assertEquals("DE MARTINEZ", c.getApellidoModificadoCliente());
		assertEquals("ANA MARIA DE MARTINEZ", c.getNombreModificadoCliente());
	}

	@Test
	public void unCodigoDeClienteEnBlancoODesconocido() {
		cliente();
		// A blank client code is refused with 21010 and an unknown one with 20267.
		assertEquals(21010, assertThrows(ServicioException.class, () -> servicio.recuperarDatosCliente(" ")).getCodigo());
		assertEquals(20267, assertThrows(ServicioException.class, () -> servicio.recuperarDatosCliente("C999")).getCodigo());
	}

	@Test
	public void cuentaCorrienteConSaldosEstadoYCliente() throws Exception {
		cliente();
		producto(101, 1);
		titular(101, 1);
		fila("SFBDB_ACMCC", "CCU_PRODU, CCU_OFICI, CCUNUMCUE, CCUDIGVER, SCO_IDENT, CCOESTCUE, CSATOTHOY, CSAEFEHOY",
				"101, 1, 1, 7, 'C001', 1, 500.00, 450.00");

		// The string breaks down to product 101, office 001, number 000001 and check digit 7, the
		// values fila inserted.
		CuentaCorriente cc = servicio.recuperarDatosCuentaCorriente("1010010000017");

		assertEquals(new BigDecimal("500.00"), cc.getSaldoTotalHoy());
		assertEquals(new BigDecimal("450.00"), cc.getSaldoEfectivoHoy());
		assertEquals(Integer.valueOf(1), cc.getCodEstado());
		assertEquals(Integer.valueOf(1), cc.getCodConcepto());
		assertEquals("PEREZ LOPEZ JUAN ANTONIO", cc.getNombreCliente());
		assertEquals(Integer.valueOf(100), cc.getCodSectorEconomicoCliente());
		sinDato(cc);

		// Product 201 has no AAMPR row in this test and is refused with 21363.
		assertEquals(21363, assertThrows(ServicioException.class,
				() -> servicio.recuperarDatosCuentaCorriente("2010010000017")).getCodigo());
		// It differs only in the last digit from the stored CCUDIGVER 7, and is refused with
		// 20363.
		assertEquals(20363, assertThrows(ServicioException.class,
				() -> servicio.recuperarDatosCuentaCorriente("1010010000018")).getCodigo());
		// The message names the function to look at.
		ServicioException e = assertThrows(ServicioException.class,
				() -> servicio.recuperarDatosCuentaCorriente("101001000001"));
		// A 12-character account number is refused with 21724.
		assertEquals(21724, e.getCodigo());
		assertTrue(e.getDescripcion().startsWith("Revisar RecuperarDatosCuentaCorriente "));
	}

	@Test
	public void cuentaAhorroConSaldosLibretaNombreYCliente() throws Exception {
		cliente();
		producto(201, 2);
		fila("SFBDB_AHMAH", "HCU_PRODU, HCU_OFICI, HCUNUMCUE, HCUDIGVER, SCO_IDENT, HCOLIBARA, HSATOTHOY, HNO_CUENT,"
				+ " HNO_CUENT2", "201, 1, 2, 5, 'C001', 1, 250.00, 'AHORRO ', 'JUAN'");

		CuentaAhorro ah = servicio.recuperarDatosCuentaAhorro("2010010000025");

		assertEquals(new BigDecimal("250.00"), ah.getSaldoTotalHoy());
		assertEquals(Integer.valueOf(1), ah.getCodUsoLibreta());
		// HNO_CUENT keeps its trailing space, so 'AHORRO ' and 'JUAN' join to "AHORRO JUAN".
		assertEquals("AHORRO JUAN", ah.getNomCuenta());
		assertEquals("PEREZ LOPEZ JUAN ANTONIO", ah.getNombreCliente());
		sinDato(ah);

		// Account number 9 has no AHMAH row, which gives 20061.
		assertEquals(20061, assertThrows(ServicioException.class,
				() -> servicio.recuperarDatosCuentaAhorro("2010010000093")).getCodigo());
	}

	@Test
	public void cuentaGerenciaConChequesYTotalesDelMes() throws Exception {
		producto(501, 5);
		fila("SFBDB_GGMCG", "GCU_OFICI, GCU_PRODU, GCUNUMCUE, GCUDIGVER, GCHPREMES, GSATOTHOY, GTOCHEMES, GMOTOTDSI",
				"1, 501, 3, 9, 4, 1000.00, 300.00, 50.00");

		CuentaGerencia cg = servicio.recuperarDatosCuentaGerencia("5010010000039");

		assertEquals(Integer.valueOf(4), cg.getCanChequesMes());
		assertEquals(new BigDecimal("1000.00"), cg.getSaldoTotalHoy());
		assertEquals(new BigDecimal("300.00"), cg.getValorChequesMes());
		// valorChequesDia is filled from GMOTOTDSI.
		assertEquals(new BigDecimal("50.00"), cg.getValorChequesDia());
		assertEquals(Integer.valueOf(5), cg.getCodConcepto());
		sinDato(cg);

		assertEquals(21725, assertThrows(ServicioException.class,
				() -> servicio.recuperarDatosCuentaGerencia("501001000003")).getCodigo());
	}

	@Test
	public void prestamoConSaldosTasasYCliente() throws Exception {
		cliente();
		producto(601, 6);
		titular(601, 4);
		fila("SFBDB_PPMPR", "PCU_OFICI, PCU_PRODU, PCUNUMCUE, PCUDIGVER, SCO_IDENT, PSA_REAL, PTA_INTER, PTA_MORA",
				"1, 601, 4, 6, 'C001', 900.00, 12.5, 3.25");

		CuentaPrestamo pp = servicio.recuperarDatosCuentaPrestamo("6010010000046");

		assertEquals(new BigDecimal("900.00"), pp.getSaldoReal());
		// compareTo ignores scale, so 12.5 matches whatever scale the PTA_INTER column returns.
		assertEquals(0, new BigDecimal("12.5").compareTo(pp.getTasaInteresNormal()));
		assertEquals(0, new BigDecimal("3.25").compareTo(pp.getTasaInteresMora()));
		assertEquals("PEREZ LOPEZ JUAN ANTONIO", pp.getNombreCliente());
		assertEquals(Integer.valueOf(100), pp.getCodSectorEconomicoCliente());
		// codEstado is the loan's codEstadoPrestamo; senialHonrado is not read here (senHonrado is).
		sinDato(pp, "codEstado", "senialHonrado");

		// Unknown loan number 9 gives the same code, 20061, as the savings lookup.
		assertEquals(20061, assertThrows(ServicioException.class,
				() -> servicio.recuperarDatosCuentaPrestamo("6010010000096")).getCodigo());
	}

	@Test
	public void certificadoConDepositoTasaYFechas() throws Exception {
		producto(301, 3);
		fila("SFBDB_FFMDE", "FCU_PRODU, FCU_OFICI, FCUNUMCUE, FCUDIGVER, FVA_DEPOS, FTA_INTOR, FFE_CAPIT, FFE_VENCI",
				"301, 1, 5, 2, 1000.00, 4.75, 10124, 10125");

		Certificado ce = servicio.recuperarDatosCuentaCertificado("3010010000052");

		assertEquals(new BigDecimal("1000.00"), ce.getValorDeposito());
		assertEquals(0, new BigDecimal("4.75").compareTo(ce.getTasaInteresOriginal()));
		// The dates come back as the raw integers stored in FFE_CAPIT and FFE_VENCI, without
		// conversion.
		assertEquals(Integer.valueOf(10124), ce.getFechaAperturaCertificado());
		assertEquals(Integer.valueOf(10125), ce.getFechaVenceCertificado());
		// codEstado is the certificate's codEstadoCertificado.
		sinDato(ce, "codEstado");

		// A letter in the number part is refused with 21723.
		assertEquals(21723, assertThrows(ServicioException.class,
				() -> servicio.recuperarDatosCuentaCertificado("30100100000A2")).getCodigo());
	}

	@Test
	public void comprobanteParaUsoNormalYParaReversaDelMismoCajero() throws Exception {
		fila("SFBDB_FFACO", "FCO_TIPCO, FCOOFITER, FCU_PRODU, FNU_COMPR, FCU_OFICI, FCUNUMCUE, FCUDIGVER, FCOESTCOM,"
				+ " FVA_DEPOS, FCO_CAJER", "15, 1, 301, 1001, 1, 5, 2, 0, 1000.00, 'CAJ01'");
		DatosOperacion datos = new DatosOperacion();
		datos.agregarDato("codTipoComprobante", 15);
		datos.agregarDato("codOficinaTran", 1);
		datos.agregarDato("codProductoAux", 301);
		datos.agregarDato("numDocumentoTran", 1001);
		datos.agregarDato("codCajero", "CAJ01");
		datos.agregarDato("senReversa", 2);

		Comprobante normal = servicio.recuperarDatosComprobante(datos);

		// Product 301, office 1, number 5 and digit 2 are formatted as "301-001-000005-2".
		assertEquals("301-001-000005-2", normal.getCuentaComprobante());
		assertEquals(new BigDecimal("1000.00"), normal.getValorMovimientoComprobante());
		sinDato(normal);

		sql("UPDATE LINC.SFBDB_FFACO SET FCOESTCOM = 1");
		datos.agregarDato("senReversa", 1);
		// With senReversa 1 the lookup still finds the voucher after FCOESTCOM is set to 1, and
		// returns that state.
		assertEquals(Integer.valueOf(1), servicio.recuperarDatosComprobante(datos).getCodEstadoComprobante());

		datos.agregarDato("codCajero", "CAJ02");
		// The voucher was issued by CAJ01, so a reversal lookup from CAJ02 is refused with 20091.
		assertEquals(20091, assertThrows(ServicioException.class, () -> servicio.recuperarDatosComprobante(datos)).getCodigo());
	}
}
