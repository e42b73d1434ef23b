package sv.gob.bfa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;

import sv.gob.bfa.core.model.Cliente;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;

/**
 * Credits to savings and checking accounts, the reversal of a savings credit and the savings
 * account checks. Savings account 201-001-000123-5 holds 100.00; checking account
 * 101-001-000456-7 holds 500.00.
 */
public class AhorroCorrienteTest extends BaseDePrueba {

	/** The savings account (estado 1 active, libreta 1 passbook) and the rows its credit reads. */
	private void cuentaAhorro(int estado, int libreta) {
		sql("INSERT INTO LINC.SFBDB_AAMCA (ACO_CANAL, ASE_HABIL) VALUES ('VEN', 1)",
				"INSERT INTO LINC.SFBDB_AAMPR (ACO_PRODU, ACO_CONCE) VALUES (201, 2)",
				"INSERT INTO LINC.SFBDB_AARPC VALUES (201, 'VEN', 1, 1, 1, 1, 1)",
				"INSERT INTO LINC.SFBDB_AHMAH (HCU_OFICI, HCU_PRODU, HCUNUMCUE, HCUDIGVER, HCOESTCUE, HCOLIBARA,"
						+ " HSATOTHOY, HSAEFEHOY, HCNLINHOY, HCNSINPOS) VALUES (1, 201, 123, 5, " + estado + ", "
						+ libreta + ", 100, 100, 10, 0)",
				"INSERT INTO LINC.SFBDB_AAMTM (DCO_ISPEC, ACO_CAUSA, ASE_IMPRE) VALUES ('AH202', 23, 1)",
				"INSERT INTO LINC.SFBDB_AAMTC VALUES (14, 1, 201, 41)");
	}

	/** Puts each key / value pair into datos. */
	private static DatosOperacion poner(DatosOperacion d, Object... pares) {
		for (int i = 0; i < pares.length; i += 2) {
			d.agregarDato((String) pares[i], pares[i + 1]);
		}
		return d;
	}

	/** A window credit of 25.00 (causal 23, transaction 202) as a caller sends it. */
	private static DatosOperacion credito(int numDocumentoTran, int numTran) {
		return poner(new DatosOperacion(), "codProductoCta", 201, "codOficinaCta", 1, "numCuentaAux", 123, "digitoVerificadorCta", 5,
				"valorMovimiento", new BigDecimal("25.00"), "fechaSistema", 150124, "horaSistema", 10302500,
				"codOficinaTran", 1, "codCausal", 23, "codPantalla", "AH202", "codTerminal", 10,
				"fechaRelativa", 24485, "codCompania", "BFA", "numCaja", 1, "codCajero", "CAJ01",
				"senSupervisor", 2, "codTran", 202, "codMoneda", 2, "cliente", new Cliente(),
				"numDocumentoTran", numDocumentoTran, "numTran", numTran);
	}

	private Map<String, Object> fila(String sql) {
		return jdbc.queryForMap(sql);
	}

	private int cuenta(String tabla) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM LINC." + tabla, Integer.class);
	}

	@Test
	public void acreditarCuentaAhorro() throws Exception {
		cuentaAhorro(1, 1);
		DatosOperacion datos = credito(0, 5);
		servicio.acreditarCuentaAhorro(datos);

		assertEquals("{HSATOTHOY=125.00, HSAEFEHOY=125.00, HFEULTTRA=150124, HCNLINHOY=11, HCNSINPOS=1}",
				fila("SELECT HSATOTHOY, HSAEFEHOY, HFEULTTRA, HCNLINHOY, HCNSINPOS FROM LINC.SFBDB_AHMAH").toString());
		assertEquals(42, (int) jdbc.queryForObject("SELECT ANU_FOLIO FROM LINC.SFBDB_AAMTC", Integer.class));
		assertEquals("{ACO_CONCE=2, TNUDOCTRA=42, DCODEBCRE=2, TSEPOSTEO=2, TSE_REVER=2, TNU_TRANS=5, TVA_MOVIM=25.00}",
				fila("SELECT ACO_CONCE, TNUDOCTRA, DCODEBCRE, TSEPOSTEO, TSE_REVER, TNU_TRANS, TVA_MOVIM"
						+ " FROM LINC.SFBDB_AAATR").toString());
		for (String perfil : new String[] { "", "01", "03", "04", "07", "12" }) {
			assertEquals(perfil, 1, cuenta("SFBDB_P_AAATR" + perfil));
		}
		assertEquals("{TNUDOCTRA=42, TFE_TRANS=150124, ASE_IMPRE=1, DCODEBCRE=2, TVA_MOVIM=25.00, DCO_OFICI=1,"
				+ " HFE_RELAT=24485}", fila("SELECT TNUDOCTRA, TFE_TRANS, ASE_IMPRE, DCODEBCRE, TVA_MOVIM, DCO_OFICI,"
						+ " HFE_RELAT FROM LINC.SFBDB_AHANB").toString());
		assertEquals(42, (int) datos.obtenerInteger("numCorrelativo"));
		assertEquals(0, (int) datos.obtenerInteger("numDocumentoTran"));
	}

	/** The first credit of an office and product opens the notes folio at 1 and hands it back. */
	@Test
	public void acreditarCuentaAhorroPrimerFolio() throws Exception {
		cuentaAhorro(1, 1);
		sql("DELETE FROM LINC.SFBDB_AAMTC");
		DatosOperacion datos = credito(0, 5);
		servicio.acreditarCuentaAhorro(datos);
		assertEquals(1, (int) datos.obtenerInteger("numCorrelativo"));
	}

	@Test
	public void acreditarCuentaAhorroRechazaMontoCeroYCuentaCerrada() {
		cuentaAhorro(4, 1);
		DatosOperacion cero = poner(credito(0, 5), "valorMovimiento", BigDecimal.ZERO);
		assertEquals(21010, assertThrows(ServicioException.class, () -> servicio.acreditarCuentaAhorro(cero)).getCodigo());
		assertEquals(20056, assertThrows(ServicioException.class,
				() -> servicio.acreditarCuentaAhorro(credito(0, 5))).getCodigo());
	}

	/** Credits 25.00, then reverses it with the folio 42 the credit took and its own numTran 6. */
	private void acreditarYReversar(int libreta) throws Exception {
		cuentaAhorro(1, libreta);
		servicio.acreditarCuentaAhorro(credito(0, 5));
		long glb = jdbc.queryForObject("SELECT GLB_DTIME FROM LINC.SFBDB_AAATR", Long.class);

		servicio.reversaAcreditarCuentaAhorro(credito(42, 6));

		assertEquals(1, (int) jdbc.queryForObject("SELECT TSE_REVER FROM LINC.SFBDB_AAATR", Integer.class));
		assertEquals("{HSATOTHOY=100.00, HSAEFEHOY=100.00, HCNLINHOY=10, HCNSINPOS=0}",
				fila("SELECT HSATOTHOY, HSAEFEHOY, HCNLINHOY, HCNSINPOS FROM LINC.SFBDB_AHMAH").toString());
		assertEquals(0, cuenta("SFBDB_AHANB"));
		for (String perfil : new String[] { "", "01", "03", "04", "07", "12" }) {
			assertEquals(perfil, 0, cuenta("SFBDB_P_AAATR" + perfil));
		}
		assertEquals("{TFETRAREL=24485, DCO_OFICI=1, DCO_TERMI=10, TNU_TRANS=6, GLB_DTIME=" + glb + "}",
				fila("SELECT TFETRAREL, DCO_OFICI, DCO_TERMI, TNU_TRANS, GLB_DTIME FROM LINC.SFBDB_P_AAATR02").toString());
	}

	@Test
	public void reversaAcreditarCuentaAhorroConLibreta() throws Exception {
		acreditarYReversar(1);
	}

	/** Without passbook the credit left no unposted count, and the reversal writes it back as read. */
	@Test
	public void reversaAcreditarCuentaAhorroSinLibreta() throws Exception {
		acreditarYReversar(2);
	}

	/** Credits 25.00 on an account of that passbook use, runs the statements, then reverses it. */
	private void reversarTras(int libreta, String... sentencias) throws Exception {
		cuentaAhorro(1, libreta);
		servicio.acreditarCuentaAhorro(credito(0, 5));
		sql(sentencias);
		servicio.reversaAcreditarCuentaAhorro(credito(42, 6));
	}

	private String saldo() {
		return fila("SELECT HSATOTHOY FROM LINC.SFBDB_AHMAH").toString();
	}

	/** The reversal is checked as a reversed credit: the maximum of 125.00 does not refuse it. */
	@Test
	public void reversaAcreditarCuentaAhorroEnSaldoMaximo() throws Exception {
		reversarTras(1, "UPDATE LINC.SFBDB_AAMPR SET ASAMAXCUE = 125");
		assertEquals("{HSATOTHOY=100.00}", saldo());
	}

	/** A posted credit on an account of passbook use 3 is reversed as one without passbook. */
	@Test
	public void reversaAcreditarCuentaAhorroPosteadaUsoTres() throws Exception {
		reversarTras(3, "UPDATE LINC.SFBDB_AAATR SET TSEPOSTEO = 1");
		assertEquals("{HSATOTHOY=100.00}", saldo());
	}

	/** A posted passbook credit is offset by a debit that takes the channel's first number. */
	@Test
	public void reversaPosteadaTomaElNumeroDelCanal() throws Exception {
		reversarTras(1, "UPDATE LINC.SFBDB_AAATR SET TSEPOSTEO = 1");
		assertEquals(1, (int) jdbc.queryForObject("SELECT TNU_TRANS FROM LINC.SFBDB_AAATR WHERE DCODEBCRE = 1",
				Integer.class));
	}

	/**
	 * Credit and reversal made at office 2: the debit's notes line takes folio 43, the next after the
	 * credit's 42, and both history rows keep office 2.
	 */
	@Test
	public void reversaPosteadaAvanzaElFolio() throws Exception {
		cuentaAhorro(1, 1);
		servicio.acreditarCuentaAhorro(poner(credito(0, 5), "codOficinaTran", 2));
		sql("UPDATE LINC.SFBDB_AAATR SET TSEPOSTEO = 1");
		servicio.reversaAcreditarCuentaAhorro(poner(credito(42, 6), "codOficinaTran", 2));
		assertEquals("[{TNUDOCTRA=42, DCO_OFICI=2}, {TNUDOCTRA=43, DCO_OFICI=2}]",
				jdbc.queryForList("SELECT TNUDOCTRA, DCO_OFICI FROM LINC.SFBDB_AHANB ORDER BY 1").toString());
		assertEquals(43, (int) jdbc.queryForObject("SELECT ANU_FOLIO FROM LINC.SFBDB_AAMTC", Integer.class));
	}

	@Test
	public void validarParametrosCuentaAhorro() throws Exception {
		cuentaAhorro(1, 1);
		DatosOperacion datos = poner(new DatosOperacion(), "senCaja", 2, "senReversa", 2, "senValidacionSaldos", 1,
				"codProducto", 201, "codOficina", 1, "numCuenta", 123, "digitoVerificador", 5, "codDebCre", 2,
				"codPantalla", "AH202", "valorMovimiento", new BigDecimal("25.00"));
		servicio.validarParametrosCuentaAhorro(datos);

		// 100.00 + 25.00 passes a maximum of 125.00 and not one of 110.00.
		sql("UPDATE LINC.SFBDB_AAMPR SET ASAMAXCUE = 125");
		servicio.validarParametrosCuentaAhorro(datos);
		sql("UPDATE LINC.SFBDB_AAMPR SET ASAMAXCUE = 110");
		assertEquals(20018, assertThrows(ServicioException.class,
				() -> servicio.validarParametrosCuentaAhorro(datos)).getCodigo());
	}

	/** With a maximum of 110.00 on 100.00, a reversed 25.00 debit is refused and a reversed credit is not. */
	@Test
	public void validarParametrosCuentaAhorroReversaContraMaximo() throws Exception {
		cuentaAhorro(1, 1);
		sql("UPDATE LINC.SFBDB_AAMPR SET ASAMAXCUE = 110");
		DatosOperacion datos = poner(new DatosOperacion(), "senCaja", 2, "senReversa", 1, "senValidacionSaldos", 1,
				"codProducto", 201, "codOficina", 1, "numCuenta", 123, "digitoVerificador", 5, "codDebCre", 2,
				"codPantalla", "AH202", "valorMovimiento", new BigDecimal("25.00"));
		servicio.validarParametrosCuentaAhorro(datos);
		datos.agregarDato("codDebCre", 1);
		assertEquals(20018, assertThrows(ServicioException.class,
				() -> servicio.validarParametrosCuentaAhorro(datos)).getCodigo());
	}

	/** numTran comes from the window channel's correlative; codTran 202 from DXMTR 'AC202'. */
	@Test
	public void acreditarCuentaCorriente() throws Exception {
		sql("INSERT INTO LINC.SFBDB_ACMCC (CCU_OFICI, CCU_PRODU, CCUNUMCUE, CCUDIGVER, CCOESTCUE, CSATOTHOY,"
						+ " CSAEFEHOY, CCNLINHOY) VALUES (1, 101, 456, 7, 1, 500, 500, 10)",
				"INSERT INTO LINC.SFBDB_DXMTR (DCO_TRANS, DCO_ISPEC) VALUES (202, 'AC202')",
				"INSERT INTO LINC.SFBDB_AAMTM (DCO_ISPEC, ACO_CAUSA) VALUES ('AC202', 249)");
		DatosOperacion datos = poner(credito(1, 0), "codProductoCta", 101, "numCuentaAux", 456,
				"digitoVerificadorCta", 7, "codCausal", 13, "codPantalla", "AC202", "numDocumentoANB", 77,
				"valorMovimiento", new BigDecimal("25.50"));
		datos.getDatos().remove("numTran");
		servicio.acreditarCuentaCorriente(datos);

		assertEquals("{CSATOTHOY=525.50, CSAEFEHOY=525.50, CFEULTTRA=150124, CCNLINHOY=9}",
				fila("SELECT CSATOTHOY, CSAEFEHOY, CFEULTTRA, CCNLINHOY FROM LINC.SFBDB_ACMCC").toString());
		assertEquals("{ACO_CONCE=1, DCO_TRANS=202, TNUDOCTRA=77, DCODEBCRE=2, TNU_TRANS=1, TVA_MOVIM=25.50}",
				fila("SELECT ACO_CONCE, DCO_TRANS, TNUDOCTRA, DCODEBCRE, TNU_TRANS, TVA_MOVIM"
						+ " FROM LINC.SFBDB_AAATR").toString());
		assertEquals(1, cuenta("SFBDB_P_AAATR"));
		assertEquals("{TNUDOCTRA=77, DCO_TRANS=202, ACO_CAUSA=13, CCUNUMCUE=456, TVA_MOVIM=25.50}",
				fila("SELECT TNUDOCTRA, DCO_TRANS, ACO_CAUSA, CCUNUMCUE, TVA_MOVIM FROM LINC.SFBDB_ACANB").toString());
		assertEquals(1, (int) datos.obtenerInteger("numDocumentoTran"));
	}
}
