/*
 * Tests servicio.retenciones, which records a deposited cheque as retained in EEMCH against its
 * destination account and logs an EVE event in DAALA, and reversaRetenciones, which removes it.
 * The retention days come from EERPL, using the plaza of the deposit office and the plaza of the
 * cheque. With an international operation number, the OIMOI row is marked processed, and the
 * reversal restores it. Results are compared as Map/List toString, so the SELECT column order and
 * how values print are part of each expectation.
 */
package sv.gob.bfa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import sv.gob.bfa.core.model.CuentaAhorro;
import sv.gob.bfa.core.model.CuentaCorriente;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;

/**
 * Retention of a deposited cheque and its reversal. Client C001 holds savings account
 * 201-001-123456-5 and checking account 101-001-123456-7; office 1 is in plaza 1; cheques of bank
 * 3 from plaza 1 are retained 2 days, from plaza 5 (international operations) 3 days.
 */
public class RetencionesTest extends BaseDePrueba {

	/**
	 * Savings account made of product 201, office 001, account 123456 and check digit 5.
	 */
	private static final String AHORRO = "2010011234565";

	@Before
	public void cuentasYPlazas() {
		// Runs before each test. Product 201 has concept 2 (savings) and 101 concept 1 (checking),
		// both accounts are in state 1, and office 1 sits in plaza 1. The EERPL rows give 2 days
		// for plaza pair 1→1 and 3 days for 1→5.
		sql("INSERT INTO LINC.SFBDB_AAMPR (ACO_PRODU, ACO_CONCE) VALUES (201, 2)",
				"INSERT INTO LINC.SFBDB_AAMPR (ACO_PRODU, ACO_CONCE) VALUES (101, 1)",
				"INSERT INTO LINC.SFBDB_AHMAH (HCU_OFICI, HCU_PRODU, HCUNUMCUE, HCUDIGVER, HCOESTCUE, SCO_IDENT)"
						+ " VALUES (1, 201, 123456, 5, 1, 'C001')",
				"INSERT INTO LINC.SFBDB_ACMCC (CCU_OFICI, CCU_PRODU, CCUNUMCUE, CCUDIGVER, CCOESTCUE, SCO_IDENT)"
						+ " VALUES (1, 101, 123456, 7, 1, 'C001')",
				"INSERT INTO LINC.SFBDB_BSMCL (SCO_IDENT, SNO_CLIEN2, SCOSECECO) VALUES ('C001', 'JUAN PEREZ', 1)",
				"INSERT INTO LINC.SFBDB_BSRCC (SCO_IDENT, SCOTIRECC, ACU_OFICI, ACU_PRODU, ACUNUMCUE)"
						+ " VALUES ('C001', 1, 1, 101, 123456)",
				"INSERT INTO LINC.SFBDB_DAMBA (DCO_BANCO) VALUES (3)",
				"INSERT INTO LINC.SFBDB_EEMPL (ECO_PLAZA) VALUES (1)",
				"INSERT INTO LINC.SFBDB_EEMPL (ECO_PLAZA) VALUES (5)",
				"INSERT INTO LINC.SFBDB_DAMOF (DCO_OFICI, ECO_PLAZA) VALUES (1, 1)",
				"INSERT INTO LINC.SFBDB_EERPL VALUES (1, 1, 2)",
				"INSERT INTO LINC.SFBDB_EERPL VALUES (1, 5, 3)");
	}

	/** Cheque 1001 of bank 3 for 150.00, deposited by cashier CAJ01 at office 1 on 15/01/24. */
	private static DatosOperacion cheque(String cuentaDestino, int plaza, int operacion) {
		// Only the destination account, the cheque plaza and the operation number vary; every
		// other input is fixed so the stored row can be compared exactly.
		DatosOperacion d = new DatosOperacion();
		Object[] pares = { "cuentaDestino", cuentaDestino, "numCheque", 1001, "valorCheque", new BigDecimal("150.00"),
				"cuentaCheque", "0012345678", "codBancoCheque", 3, "codPlazaCheque", plaza,
				"numOperInternacional", operacion, "codCajero", "CAJ01", "numCaja", 1, "codTerminal", 10,
				"codOficinaTran", 1, "codCompania", "BFA", "fechaSistema", 150124, "fechaRelativa", 24485,
				"fechaReal", 150124, "horaSistema", 10302500 };
		for (int i = 0; i < pares.length; i += 2) {
			d.agregarDato((String) pares[i], pares[i + 1]);
		}
		return d;
	}

	private String eemch() {
		// The single-row read fails if EEMCH holds zero or several rows. The map keeps the SELECT
		// column order, which the string comparisons depend on.
		return jdbc.queryForMap("SELECT ACO_CONCE, ACU_PRODU, ACU_OFICI, ACUNUMCUE, ACUDIGVER, ECOPLADEP, ECOPLACHE,"
				+ " EDI_DEPOS, ECO_ESTAD, ECNDIARET, ONUOPEINT, EVACHEQUE FROM LINC.SFBDB_EEMCH").toString();
	}

	private int cheques() {
		return jdbc.queryForObject("SELECT COUNT(*) FROM LINC.SFBDB_EEMCH", Integer.class);
	}

	private String daala() {
		return jdbc.queryForList("SELECT ACO_ACCIO, ACO_ISPEC, AVA_LLAVE FROM LINC.SFBDB_DAALA ORDER BY GLB_DTIME")
				.toString();
	}

	@Test
	public void retenciones() throws Exception {
		DatosOperacion ahorro = cheque(AHORRO, 1, 0);
		servicio.retenciones(ahorro);
		// EDI_DEPOS holds the relative date 24485 and ECNDIARET the 2 days of the plaza 1→1 rule.
		// ECO_ESTAD is 3, and the amount keeps its 2 decimals.
		assertEquals("{ACO_CONCE=2, ACU_PRODU=201, ACU_OFICI=1, ACUNUMCUE=123456, ACUDIGVER=5, ECOPLADEP=1,"
				+ " ECOPLACHE=1, EDI_DEPOS=24485, ECO_ESTAD=3, ECNDIARET=2, ONUOPEINT=0, EVACHEQUE=150.00}", eemch());
		assertEquals("[{ACO_ACCIO=EVE, ACO_ISPEC=EE003, AVA_LLAVE=31001}]", daala());
		// The service leaves the destination account object under "pd": concept 2 gives
		// CuentaAhorro, and concept 1 below gives CuentaCorriente.
		assertTrue(ahorro.obtenerValor("pd") instanceof CuentaAhorro);

		// The first row is cleared so eemch() finds only the checking-account row.
		sql("DELETE FROM LINC.SFBDB_EEMCH");
		DatosOperacion corriente = cheque("1010011234567", 1, 0);
		servicio.retenciones(corriente);
		assertEquals("{ACO_CONCE=1, ACU_PRODU=101, ACU_OFICI=1, ACUNUMCUE=123456, ACUDIGVER=7, ECOPLADEP=1,"
				+ " ECOPLACHE=1, EDI_DEPOS=24485, ECO_ESTAD=3, ECNDIARET=2, ONUOPEINT=0, EVACHEQUE=150.00}", eemch());
		assertTrue(corriente.obtenerValor("pd") instanceof CuentaCorriente);
	}

	/** Certificate 401-001-123456-3 takes the cheque while retained (2) and not once cancelled (6). */
	@Test
	public void retencionesEnCertificadoSegunSuEstado() throws Exception {
		// The certificate's FFMDE row starts in state 2, which accepts the cheque. After the
		// update to 6 the same deposit fails with 20425.
		sql("INSERT INTO LINC.SFBDB_AAMPR (ACO_PRODU, ACO_CONCE) VALUES (401, 4)",
				"INSERT INTO LINC.SFBDB_FFMDE (FCU_PRODU, FCU_OFICI, FCUNUMCUE, FCUDIGVER, FCO_ESTDE)"
						+ " VALUES (401, 1, 123456, 3, 2)");
		servicio.retenciones(cheque("4010011234563", 1, 0));
		assertTrue(eemch().startsWith("{ACO_CONCE=4, ACU_PRODU=401, ACU_OFICI=1, ACUNUMCUE=123456, ACUDIGVER=3"));

		sql("UPDATE LINC.SFBDB_FFMDE SET FCO_ESTDE = 6");
		DatosOperacion cancelado = cheque("4010011234563", 1, 0);
		cancelado.agregarDato("estadoCDP", 3);
		assertEquals(20425, assertThrows(ServicioException.class, () -> servicio.retenciones(cancelado)).getCodigo());
	}

	@Test
	public void retencionesRechazaCuentaDeDoceDigitos() {
		// A 12-digit account is rejected with 21010 before anything is written to EEMCH.
		assertEquals(21010, assertThrows(ServicioException.class,
				() -> servicio.retenciones(cheque("201001123456", 1, 0))).getCodigo());
		assertEquals(0, cheques());
	}

	/** The same cheque (bank, number, account) is not retained twice. */
	@Test
	public void retencionesRechazaChequeYaRetenido() throws Exception {
		servicio.retenciones(cheque(AHORRO, 1, 0));
		// Retaining the same cheque again fails with 20176 and adds no row or event.
		assertEquals(20176, assertThrows(ServicioException.class,
				() -> servicio.retenciones(cheque(AHORRO, 1, 0))).getCodigo());
		assertEquals(1, cheques());
		assertEquals("[{ACO_ACCIO=EVE, ACO_ISPEC=EE003, AVA_LLAVE=31001}]", daala());
	}

	/** Operation 7 (type R, documents of value, bank 3, to the savings account) for 150.00. */
	@Test
	public void retencionYReversaConOperacionInternacional() throws Exception {
		// Operation 7 starts in state ING. A retention with cheque plaza 5 marks it PRO with the
		// cashier, the date as 20240115 and the system time, and it retains the cheque for the 3
		// days of the plaza 1→5 rule.
		sql("INSERT INTO LINC.SFBDB_OIMOI (ONUOPEINT, GLB_DTIME, OCOTIPOPE, OCOTIPSER, OSEREGBOR, OCOBCOEXT,"
				+ " ACU_OFICI, ACU_PRODU, ACUNUMCUE, OCO_ESTAD, OVA_APLIC, DCO_OFICI)"
				+ " VALUES (7, 500, 'R', 2, 2, 3, 1, 201, 123456, 'ING', 150, 1)");
		String oimoi = "SELECT OCO_ESTAD, OCOUSUPRO, OFE_PROCE, OHO_PROCE FROM LINC.SFBDB_OIMOI";

		servicio.retenciones(cheque(AHORRO, 5, 7));
		assertEquals("{OCO_ESTAD=PRO, OCOUSUPRO=CAJ01, OFE_PROCE=20240115, OHO_PROCE=10302500}",
				jdbc.queryForMap(oimoi).toString());
		assertTrue(eemch().contains("ECOPLACHE=5, EDI_DEPOS=24485, ECO_ESTAD=3, ECNDIARET=3, ONUOPEINT=7"));

		// The reversal puts the operation back to ING with a blank user and zero date and time,
		// and deletes the cheque.
		servicio.reversaRetenciones(cheque(AHORRO, 5, 7));
		assertEquals("{OCO_ESTAD=ING, OCOUSUPRO= , OFE_PROCE=0, OHO_PROCE=0}", jdbc.queryForMap(oimoi).toString());
		assertEquals(0, cheques());
	}

	@Test
	public void reversaRetenciones() throws Exception {
		servicio.retenciones(cheque(AHORRO, 1, 0));
		DatosOperacion otroValor = cheque(AHORRO, 1, 0);
		otroValor.agregarDato("valorCheque", new BigDecimal("151.00"));
		// A reversal whose amount differs from the retained 150.00 fails with 20212. The matching
		// reversal then logs a BOR event after the EVE and deletes the cheque.
		assertEquals(20212, assertThrows(ServicioException.class, () -> servicio.reversaRetenciones(otroValor)).getCodigo());

		servicio.reversaRetenciones(cheque(AHORRO, 1, 0));
		assertEquals("[{ACO_ACCIO=EVE, ACO_ISPEC=EE003, AVA_LLAVE=31001}, {ACO_ACCIO=BOR, ACO_ISPEC=EE003,"
				+ " AVA_LLAVE=31001}]", daala());
		assertEquals(0, cheques());
	}
}
