/*
 * Runs the cheque payment and reversal jobs of Servicio on a fresh H2 database per test. Private
 * builders insert a checking or manager's account, fill the DatosOperacion keys a teller would
 * send, run one job, and then read the touched rows back as space-joined strings compared with
 * exact text. A reversal's input is built from the DatosOperacion of an earlier payment, so each
 * reversal test must run the payment first and relies on it writing numTran and valorMovimiento
 * into that object. Refusals are checked only by their ServicioException code.
 */
package sv.gob.bfa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.stream.Collectors;

import org.junit.Test;

import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;

/**
 * pagosCheques, reversaPagoCheques, pagosChequesGerencia and reversaPagosChequesGerencia through
 * Servicio on the stand-in.
 */
public class ChequesTest extends BaseDePrueba {

	/**
	 * Product 101, office 001, number 000123 and check digit 1, matching the CCU_PRODU, CCU_OFICI,
	 * CCUNUMCUE and CCUDIGVER values cuentaCorriente inserts.
	 */
	private static final String CUENTA = "1010010001231";
	private static final String GERENCIA = "5010010004561";
	private static final String DESCRIPCION = "COD.ID: 1 DUI: 01234567-8 NOMBRE TERCERO: JUAN PEREZ";
	/**
	 * Nine numeric columns that saldosYContadores reads in this order; a reversal test compares
	 * the joined text before the payment and after the reversal.
	 */
	private static final String SALDOS_Y_CONTADORES = "SELECT CSAEFEHOY, CSATOTHOY, CSA_PROTE, CSAEFESEM,"
			+ " CCHPREMES, CCHSOBMES, CCN_TRANS, CCNLINHOY, CCNLINDSI FROM LINC.SFBDB_ACMCC";
	/**
	 * Both account builders run this; the MERGE keyed on ACO_CODIG lets a test that builds both
	 * accounts run it twice without a duplicate row. The 'DUI' text is what appears after "DUI:"
	 * in DESCRIPCION.
	 */
	private static final String TIPO_DOCUMENTO =
			"MERGE INTO LINC.SFBDB_BSMTG (ACO_TABLA, ACO_CODIG, ANO_LARGA) KEY (ACO_CODIG) VALUES ('DOC-IDENTI', '01', 'DUI')";
	/**
	 * Count of cheques presented, monthly cheque total and today's balance of the manager's
	 * account, joined into one string.
	 */
	private static final String TOTALES_GERENCIA =
			"SELECT GCHPREMES || ' ' || GTOCHEMES || ' ' || GSATOTHOY FROM LINC.SFBDB_GGMCG";

	/** Checking account 101-001-000123-1; its cheques 1001 to 1010 are usable, 1005 is certified. */
	private void cuentaCorriente(String saldo, String cupo) {
		// The saldo argument goes into three balance columns (CSAEFEHOY, CSATOTHOY, CSAMINDIA) and
		// cupo into CVACUPSOB, so "50" with "500" gives a low balance with an overdraft allowance.
		// CVEESTCHE holds one character per cheque from 1001 to 1010, so the fifth character
		// belongs to 1005 and the fourth to 1004.
		sql("INSERT INTO LINC.SFBDB_AAMPR (ACO_PRODU, ACO_CONCE, ASECONCHE) VALUES (101, 1, 1)",
				"INSERT INTO LINC.SFBDB_ACMCC (GLB_DTIME, CCU_PRODU, CCU_OFICI, CCUNUMCUE, CCUDIGVER, CCOESTCUE,"
						+ " CCORESRET, CCU_MONED, SCO_IDENT, CSAEFEHOY, CSATOTHOY, CSAMINDIA, CVACUPSOB, CCNLINHOY,"
						+ " CCNLINDSI, CCN_TRANS, CCHPREMES, CCHSOBMES) VALUES (5001, 101, 1, 123, 1, 1, 1, 1, '100200', "
						+ saldo + ", " + saldo + ", " + saldo + ", " + cupo + ", 3, 0, 0, 0, 0)",
				"INSERT INTO LINC.SFBDB_BSMCL (SCO_IDENT, SNO_CLIEN2, SCOSECECO) VALUES ('100200', 'CLIENTE', 2)",
				"INSERT INTO LINC.SFBDB_BSRCC (SCO_IDENT, SCOTIRECC, ACU_OFICI, ACU_PRODU, ACUNUMCUE)"
						+ " VALUES ('100200', 1, 1, 101, 123)",
				"INSERT INTO LINC.SFBDB_ACACH (GLB_DTIME, CCU_PRODU, CCU_OFICI, CCUNUMCUE, CNUPRICHE, CNUULTCHE,"
						+ " CVEESTCHE) VALUES (6001, 101, 1, 123, 1001, 1010, '2222322222')",
				"INSERT INTO LINC.SFBDB_ACMCH (CCU_OFICI, CCU_PRODU, CCUNUMCUE, CNUPRICHE, CNUULTCHE, CFEULTPAG)"
						+ " VALUES (1, 101, 123, 1001, 1010, 0)",
				TIPO_DOCUMENTO,
				"INSERT INTO LINC.SFBDB_DAMOF (DCO_OFICI, DVX_OFIAD) VALUES (1, 1)");
	}

	/** Manager's account 501-001-000456-1 with 5000.00; cheque 7 for 250.00 sold and printed. */
	private void cuentaGerencia() {
		// Product 501 maps to concept 5, which the payment later writes to ACO_CONCE; cheque 7 is
		// in book range 1 to 100 with GCOESTCHE 3 and value 250.
		sql("INSERT INTO LINC.SFBDB_AAMPR (ACO_PRODU, ACO_CONCE) VALUES (501, 5)",
				"INSERT INTO LINC.SFBDB_GGMCG (GCU_OFICI, GCU_PRODU, GCUNUMCUE, GCUDIGVER, GCOESTCUE, GCHPREMES,"
						+ " GSATOTHOY, GCU_MONED) VALUES (1, 501, 456, 1, 1, 0, 5000, 1)",
				"INSERT INTO LINC.SFBDB_GGMCH (GCU_OFICI, GCU_PRODU, GCUNUMCUE, GNUPRICHE, GNUULTCHE, GCOESTLIB,"
						+ " GCNCHEPAG) VALUES (1, 501, 456, 1, 100, 2, 0)",
				"INSERT INTO LINC.SFBDB_GGMCQ (GCU_OFICI, GCU_PRODU, GCUNUMCUE, GNU_CHEQU, GCOESTCHE, GSE_IMPRE,"
						+ " GVA_CHEQU, GFEEMICHE) VALUES (1, 501, 456, 7, 3, 'S', 250, 150124)",
				TIPO_DOCUMENTO);
	}

	/** The keys every one of these jobs reads, as a teller's service sets them. */
	private DatosOperacion datos(int codTran, int codCausal, String cuenta, int numCheque, String valor) {
		DatosOperacion d = new DatosOperacion();
		d.agregarDato("codTran", codTran);
		d.agregarDato("codCausal", codCausal);
		d.agregarDato("cuentaCheque", cuenta);
		d.agregarDato("numCheque", numCheque);
		// Built from a String so the scale is exact: "100.00" keeps two decimals, which the AAATR
		// and balance columns then show.
		d.agregarDato("valorCheque", new BigDecimal(valor));
		d.agregarDato("codCajero", "CAJ01");
		d.agregarDato("numCaja", 1);
		d.agregarDato("codTerminal", 10);
		d.agregarDato("codOficinaTran", 1);
		d.agregarDato("nomOficina", "CENTRAL");
		// 150124 is the value the jobs write as payment date into CFEULTRET, CFEULTPAG, CFE_PAGO
		// and GFEPAGCHE, as the asserts below expect.
		d.agregarDato("fechaSistema", 150124);
		d.agregarDato("fechaRelativa", 8000);
		d.agregarDato("fechaReal", 20240115);
		d.agregarDato("horaSistema", 103000);
		return d;
	}

	/** A payment's keys: those above plus the screen, the presenter and the company. */
	private DatosOperacion pago(int codTran, int codCausal, String cuenta, int numCheque, String valor) {
		// Reversals use datos alone; only payments add these screen, authorisation and presenter
		// keys.
		DatosOperacion d = datos(codTran, codCausal, cuenta, numCheque, valor);
		d.agregarDato("codPantalla", "AC511");
		d.agregarDato("autMaxDiasCheque", 2);
		d.agregarDato("numAutorizacion", 0);
		d.agregarDato("tipDocumentoPersona", 1);
		d.agregarDato("numDocumentoPersona", "01234567-8");
		d.agregarDato("nombrePersona", "JUAN PEREZ");
		d.agregarDato("codCompania", "1");
		return d;
	}

	/** A checking-account cheque payment, with the supervisor flag that pagosCheques requires. */
	private DatosOperacion pagoCorriente(int codTran, int codCausal, int numCheque, String valor) {
		DatosOperacion d = pago(codTran, codCausal, CUENTA, numCheque, valor);
		d.agregarDato("senSupervisor", 2);
		return d;
	}

	/**
	 * Builds reversal input from a completed payment, copying codTran, causal, account and cheque,
	 * plus numTran, which the payment set.
	 */
	private DatosOperacion reversa(DatosOperacion pago) {
		// The amount comes from valorMovimiento, which the payment writes, not from the
		// valorCheque that was sent; a DatosOperacion that was never paid has no such key and
		// toString throws.
		DatosOperacion d = datos((Integer) pago.obtenerValor("codTran"), (Integer) pago.obtenerValor("codCausal"),
				(String) pago.obtenerValor("cuentaCheque"), (Integer) pago.obtenerValor("numCheque"),
				pago.obtenerValor("valorMovimiento").toString());
		d.agregarDato("numTran", pago.obtenerValor("numTran"));
		return d;
	}

	/** The account's balances and counters, each number without trailing zeros. */
	private String saldosYContadores() {
		// Every one of the nine columns must come back as a non-null BigDecimal, or the cast or
		// stripTrailingZeros fails; 1000.00 becomes "1000" and 0.00 becomes "0", so scale
		// differences do not affect the comparison.
		return jdbc.queryForMap(SALDOS_Y_CONTADORES).values().stream()
				.map(v -> ((BigDecimal) v).stripTrailingZeros().toPlainString()).collect(Collectors.joining(" "));
	}

	/**
	 * queryForObject expects exactly one row with one column, so each query below reads a table
	 * that holds a single row or filters to one.
	 */
	private String valor(String consulta) {
		return jdbc.queryForObject(consulta, String.class);
	}

	/** The description ran the document number into "NOMBRE TERCERO". */
	@Test
	public void pagosChequesPagaUnChequeRegular() throws Exception {
		cuentaCorriente("1000", "0");
		DatosOperacion sinTran = pagoCorriente(0, 511, 1004, "100.00");
		// codTran 0 is refused with code 21010 before anything is written, so the next payment on
		// the same account still gets transaction number 1.
		assertEquals(21010, assertThrows(ServicioException.class, () -> servicio.pagosCheques(sinTran)).getCodigo());

		DatosOperacion d = pagoCorriente(511, 511, 1004, "100.00");
		servicio.pagosCheques(d);

		assertEquals(1, d.obtenerValor("numTran"));
		// After the payment, marcaCheque is 5 and the fourth state character (cheque 1004) turns
		// from 2 to 5.
		assertEquals(5, d.obtenerValor("marcaCheque"));
		assertEquals("2225322222", valor("SELECT CVEESTCHE FROM LINC.SFBDB_ACACH"));
		// Paying 100.00 out of 1000 leaves 900.00 in the total, cash and daily minimum balances,
		// puts 100.00 in CSAEFESEM, counts one presented cheque and one transaction, sets
		// CCNLINDSI to 1, leaves CCNLINHOY at 3 and stores fechaSistema in CFEULTRET.
		assertEquals("900.00 900.00 900.00 100.00 1 0 1 1 3 150124", valor("SELECT CSATOTHOY || ' ' || CSAEFEHOY"
				+ " || ' ' || CSAMINDIA || ' ' || CSAEFESEM || ' ' || CCHPREMES || ' ' || CCHSOBMES || ' ' || CCN_TRANS"
				+ " || ' ' || CCNLINDSI || ' ' || CCNLINHOY || ' ' || CFEULTRET FROM LINC.SFBDB_ACMCC"));
		assertEquals("150124", valor("SELECT CFEULTPAG FROM LINC.SFBDB_ACMCH"));
		assertEquals("511 101 123 1 1004 100.00 2", valor("SELECT ACO_CAUSA || ' ' || ACU_PRODU || ' ' || ACUNUMCUE"
				+ " || ' ' || TNU_TRANS || ' ' || TNUDOCTRA || ' ' || TVA_MOVIM || ' ' || TSE_REVER FROM LINC.SFBDB_AAATR"));
		// The payment builds the AAATR description from the DUI type name and the presenter's
		// document and name keys set in pago.
		assertEquals(DESCRIPCION, valor("SELECT ADE_TRANS FROM LINC.SFBDB_AAATR"));
		assertEquals("1", valor("SELECT COUNT(*) FROM LINC.SFBDB_BSATR WHERE TNU_TRANS = 1"));
		// One debit for 100.00 is totalled in BSATA; the reversal test expects both figures back
		// at zero.
		assertEquals("1 100.00", valor("SELECT TCNDEBTOT || ' ' || TVADEBTOT FROM LINC.SFBDB_BSATA"));
	}

	/** Known gap: an overdrawing cheque was counted twice as presented, never as overdraft. */
	@Test
	public void pagosChequesCuentaElChequeQueSobregiraEnLosDeSobregiro() throws Exception {
		cuentaCorriente("50", "500");
		DatosOperacion d = pagoCorriente(511, 511, 1004, "100.00");
		servicio.pagosCheques(d);

		// A balance of 50 and an allowance of 500 let a 100.00 cheque through, leaving -50.00; the
		// cheque is counted once as presented and once in CCHSOBMES.
		assertEquals("-50.00 1 1", valor("SELECT CSATOTHOY || ' ' || CCHPREMES || ' ' || CCHSOBMES FROM LINC.SFBDB_ACMCC"));
	}

	/**
	 * Known gaps: the reversal named the link @XCAJA and added 1 to the presented cheques; it also
	 * took off today's print line (CCNLINHOY) that the payment never added, and handed back a null
	 * saldoAnterior instead of the one it computed.
	 */
	@Test
	public void reversaPagoChequesDejaLaCuentaComoAntesDelPago() throws Exception {
		cuentaCorriente("1000", "0");
		// Taken before the payment so the reversal can be checked against every balance and
		// counter at once.
		String antes = saldosYContadores();
		DatosOperacion pago = pagoCorriente(511, 511, 1004, "100.00");
		servicio.pagosCheques(pago);

		DatosOperacion reversa = reversa(pago);
		servicio.reversaPagoCheques(reversa);

		// saldoAnterior is the total balance before the reversal, 1000.00 once the 100.00 is back.
		assertEquals(new BigDecimal("1000.00"), reversa.obtenerValor("saldoAnterior"));
		assertEquals(antes, saldosYContadores());
		assertEquals("2222322222", valor("SELECT CVEESTCHE FROM LINC.SFBDB_ACACH"));
		assertEquals("1", valor("SELECT TSE_REVER FROM LINC.SFBDB_AAATR"));
		// After the reversal, P_AAATR02 holds one row for transaction 1 and P_AAATR holds none.
		assertEquals("1 0", valor("SELECT (SELECT COUNT(*) FROM LINC.SFBDB_P_AAATR02 WHERE TNU_TRANS = 1) || ' ' ||"
				+ " (SELECT COUNT(*) FROM LINC.SFBDB_P_AAATR) FROM DUAL"));
		assertEquals("0 0.00", valor("SELECT TCNDEBTOT || ' ' || TVADEBTOT FROM LINC.SFBDB_BSATA"));
		// Reversing the same payment a second time is refused with code 20176.
		assertEquals(20176, assertThrows(ServicioException.class, () -> servicio.reversaPagoCheques(reversa(pago))).getCodigo());
	}

	/** A certified cheque (ACACC) and a cheque with a reserve block (ACABL), paid and reversed. */
	@Test
	public void chequeCertificadoYChequeBloqueadoSePaganYSeReversan() throws Exception {
		cuentaCorriente("1000", "0");
		// CSA_PROTE 100 matches the 100 blocked on cheque 1006 in ACABL, whose pending row in
		// P_ACABL shares GLB_DTIME 7001; ACACC certifies cheque 1005 for 300.
		sql("UPDATE LINC.SFBDB_ACMCC SET CSA_PROTE = 100",
				"INSERT INTO LINC.SFBDB_ACACC (CCU_OFICI, CCU_PRODU, CCUNUMCUE, CNUCHECER, CVACERTIF, CFECERTIF,"
						+ " CFE_PAGO) VALUES (1, 101, 123, 1005, 300, 100124, 0)",
				"INSERT INTO LINC.SFBDB_ACABL (GLB_DTIME, CCU_OFICI, CCU_PRODU, CCUNUMCUE, ACO_BLOQU, CCOESTBLO,"
						+ " TNUDOCTRA, TVA_MOVIM) VALUES (7001, 1, 101, 123, 7, 1, 1006, 100)",
				"INSERT INTO LINC.SFBDB_P_ACABL (GLB_DTIME, CCU_PRODU, CCU_OFICI, CCUNUMCUE, TNUDOCTRA)"
						+ " VALUES (7001, 101, 1, 123, 1006)");
		DatosOperacion certificado = pagoCorriente(511, 510, 1005, "300.00");
		DatosOperacion bloqueado = pagoCorriente(511, 511, 1006, "100.00");
		servicio.pagosCheques(certificado);
		servicio.pagosCheques(bloqueado);

		// The certified cheque, paid with causal 510, gets marcaCheque 4, and its state character
		// becomes 4 while 1006's becomes 5.
		assertEquals(4, certificado.obtenerValor("marcaCheque"));
		assertEquals("2222452222", valor("SELECT CVEESTCHE FROM LINC.SFBDB_ACACH"));
		assertEquals("150124", valor("SELECT CFE_PAGO FROM LINC.SFBDB_ACACC"));
		// The certified cheque's AAATR row is written with product 0 rather than 101.
		assertEquals("0", valor("SELECT ACU_PRODU FROM LINC.SFBDB_AAATR WHERE TNUDOCTRA = 1005"));
		// Paying 1006 sets its block to state 2 with modifier AC400 and deletes the P_ACABL row.
		assertEquals("2 AC400", valor("SELECT CCOESTBLO || ' ' || ACOUSUMOD FROM LINC.SFBDB_ACABL"));
		assertEquals("0", valor("SELECT COUNT(*) FROM LINC.SFBDB_P_ACABL"));
		// Only the blocked 100.00 comes off the total balance (1000 to 900) and CSA_PROTE drops
		// from 100 to 0; the certified 300 does not reduce the balance.
		assertEquals("900.00 0.00", valor("SELECT CSATOTHOY || ' ' || CSA_PROTE FROM LINC.SFBDB_ACMCC"));

		servicio.reversaPagoCheques(reversa(certificado));
		servicio.reversaPagoCheques(reversa(bloqueado));

		assertEquals("2222322222", valor("SELECT CVEESTCHE FROM LINC.SFBDB_ACACH"));
		assertEquals("0", valor("SELECT CFE_PAGO FROM LINC.SFBDB_ACACC"));
		// The reversal puts the block back to state 1, prefixes "rever" to the modifier and
		// reinserts the P_ACABL row with the same GLB_DTIME.
		assertEquals("1 reverAC400", valor("SELECT CCOESTBLO || ' ' || ACOUSUMOD FROM LINC.SFBDB_ACABL"));
		assertEquals("1", valor("SELECT COUNT(*) FROM LINC.SFBDB_P_ACABL WHERE GLB_DTIME = 7001"));
		assertEquals("1000.00 100.00 0", valor("SELECT CSATOTHOY || ' ' || CSA_PROTE || ' ' || CCHPREMES FROM LINC.SFBDB_ACMCC"));
	}

	/** A cheque other than its block skipped the funds check and the difference to CSA_PROTE. */
	@Test
	public void chequeDistintoDeSuBloqueoRevisaFondosYLaReversaDevuelveElProtegido() throws Exception {
		cuentaCorriente("1000", "0");
		sql("UPDATE LINC.SFBDB_ACMCC SET CSA_PROTE = 500",
				"INSERT INTO LINC.SFBDB_ACABL (GLB_DTIME, CCU_OFICI, CCU_PRODU, CCUNUMCUE, ACO_BLOQU, CCOESTBLO,"
						+ " TNUDOCTRA, TVA_MOVIM) VALUES (7001, 1, 101, 123, 7, 1, 1006, 400)");
		DatosOperacion grande = pagoCorriente(511, 511, 1006, "2000.00");
		// With 500 protected and only 400 blocked on cheque 1006, a 2000.00 cheque on 1000 of
		// balance is refused with code 20273.
		assertEquals(20273, assertThrows(ServicioException.class, () -> servicio.pagosCheques(grande)).getCodigo());

		DatosOperacion pago = pagoCorriente(511, 511, 1006, "350.00");
		servicio.pagosCheques(pago);
		servicio.reversaPagoCheques(reversa(pago));

		// After paying 350.00 and reversing it, both the total balance and CSA_PROTE are back at
		// their starting 1000.00 and 500.00.
		assertEquals("1000.00 500.00", valor("SELECT CSATOTHOY || ' ' || CSA_PROTE FROM LINC.SFBDB_ACMCC"));
	}

	/** codTerminal was never checked (numCaja was, twice): the cheque got paid before AAATR refused it. */
	@Test
	public void codTerminalCeroSeRechazaAntesDeEscribir() throws Exception {
		cuentaCorriente("1000", "0");
		cuentaGerencia();
		DatosOperacion corriente = pagoCorriente(511, 511, 1004, "100.00");
		corriente.agregarDato("codTerminal", 0);
		ServicioException e = assertThrows(ServicioException.class, () -> servicio.pagosCheques(corriente));
		assertEquals(21010, e.getCodigo());
		// The exception's argumentos name the rejected key as "FSPC: codTerminal".
		assertTrue(e.getArgumentos().toString(), e.getArgumentos().contains("FSPC: codTerminal"));

		DatosOperacion gerencia = pago(601, 602, GERENCIA, 7, "250.00");
		gerencia.agregarDato("codTerminal", 0);
		assertEquals(21010, assertThrows(ServicioException.class, () -> servicio.pagosChequesGerencia(gerencia)).getCodigo());
		// The refused manager's payment leaves cheque 7 in state 3.
		assertEquals("3", valor("SELECT GCOESTCHE FROM LINC.SFBDB_GGMCQ"));
		DatosOperacion reversa = datos(601, 602, GERENCIA, 7, "250.00");
		reversa.agregarDato("numTran", 1);
		reversa.agregarDato("codTerminal", 0);
		// A reversal with terminal 0 is refused with the same code even though no payment was ever
		// made.
		assertEquals(21010, assertThrows(ServicioException.class,
				() -> servicio.reversaPagosChequesGerencia(reversa)).getCodigo());
	}

	/** senSupervisor left out, as the job allows; the document name step was never run. */
	@Test
	public void pagosChequesGerenciaPagaElCheque() throws Exception {
		cuentaGerencia();
		DatosOperacion d = pago(601, 602, GERENCIA, 7, "250.00");
		servicio.pagosChequesGerencia(d);

		assertEquals(1, d.obtenerValor("numTran"));
		// The cheque moves from state 3 to 4 and stores the payment date and transaction number 1.
		assertEquals("4 150124 1", valor("SELECT GCOESTCHE || ' ' || GFEPAGCHE || ' ' || GNUM_TRA FROM LINC.SFBDB_GGMCQ"));
		assertEquals("1", valor("SELECT GCNCHEPAG FROM LINC.SFBDB_GGMCH"));
		// GCHPREMES goes from 0 to 1, GTOCHEMES becomes 250.00 and the balance falls from 5000 to
		// 4750.00.
		assertEquals("1 250.00 4750.00", valor(TOTALES_GERENCIA));
		// TSE_SUPER is 2 although pago never sets senSupervisor.
		assertEquals("5 501 456 1 2", valor("SELECT ACO_CONCE || ' ' || ACU_PRODU || ' ' || ACUNUMCUE || ' ' || TNU_TRANS"
				+ " || ' ' || TSE_SUPER FROM LINC.SFBDB_AAATR"));
		assertEquals(DESCRIPCION, valor("SELECT ADE_TRANS FROM LINC.SFBDB_AAATR"));
	}

	/** The causal was overwritten with codTran before AAATR. */
	@Test
	public void pagosChequesGerenciaRegistraLaCausalRecibida() throws Exception {
		cuentaGerencia();
		servicio.pagosChequesGerencia(pago(620, 621, GERENCIA, 7, "250.00"));

		// With codTran 620 and causal 621, both AAATR and P_AAATR07 hold 621.
		assertEquals("621 621", valor("SELECT (SELECT ACO_CAUSA FROM LINC.SFBDB_AAATR) || ' ' ||"
				+ " (SELECT ACO_CAUSA FROM LINC.SFBDB_P_AAATR07) FROM DUAL"));
	}

	@Test
	public void reversaPagosChequesGerenciaDevuelveElChequeYLosTotales() throws Exception {
		cuentaGerencia();
		DatosOperacion pago = pago(601, 602, GERENCIA, 7, "250.00");
		servicio.pagosChequesGerencia(pago);

		servicio.reversaPagosChequesGerencia(reversa(pago));

		// The cheque is back in state 3 with payment date 0, and the totals return to 0, 0.00 and
		// 5000.00.
		assertEquals("3 0", valor("SELECT GCOESTCHE || ' ' || GFEPAGCHE FROM LINC.SFBDB_GGMCQ"));
		assertEquals("0", valor("SELECT GCNCHEPAG FROM LINC.SFBDB_GGMCH"));
		assertEquals("0 0.00 5000.00", valor(TOTALES_GERENCIA));
		assertEquals("1", valor("SELECT TSE_REVER FROM LINC.SFBDB_AAATR"));
		assertEquals("1", valor("SELECT COUNT(*) FROM LINC.SFBDB_P_AAATR02"));
		// A second reversal of the manager's payment is refused with code 20177, a different code
		// from the checking-account case.
		assertEquals(20177, assertThrows(ServicioException.class,
				() -> servicio.reversaPagosChequesGerencia(reversa(pago))).getCodigo());
	}
}
