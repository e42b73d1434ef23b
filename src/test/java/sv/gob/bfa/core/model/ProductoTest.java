/*
 * Checks that CuentaCorriente splits and masks a valid 13-digit number and rejects malformed input
 * with a message naming it.
 */
package sv.gob.bfa.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ProductoTest {

	@Test
	public void unNumeroDeTreceDigitosSeSeparaEnSusPartesYSeEnmascara() throws FormatoProductoException {
		// The 13 digits split 3+3+6+1 into 101, 002, 000123 and 7, so leading zeros drop in the
		// Integer parts, and the mask keeps the last four.
		CuentaCorriente cuenta = new CuentaCorriente("1010020001237");

		assertEquals(Integer.valueOf(101), cuenta.getCodProducto());
		assertEquals(Integer.valueOf(2), cuenta.getCodOficina());
		assertEquals(Integer.valueOf(123), cuenta.getNumCuenta());
		assertEquals(Integer.valueOf(7), cuenta.getDigitoVerificador());
		assertEquals("***-***-***1237", cuenta.getCuentaEnmascarada());
		assertEquals("1010020001237", cuenta.getCuenta());
	}

	@Test
	public void otroLargoOUnaLetraNoSonUnaCuenta() {
		for (String malo : new String[] { "101002000123", "10100200012345", "10100200012A7", null }) {
			try {
				new CuentaCorriente(malo);
				// fail throws AssertionError, which the catch does not intercept, and a null input
				// appears as "null" in the expected message.
				fail("aceptó " + malo);
			} catch (FormatoProductoException e) {
				assertEquals("Formato de Producto no valido : " + malo, e.getMessage());
			}
		}
	}
}
