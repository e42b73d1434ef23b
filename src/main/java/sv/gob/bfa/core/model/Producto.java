package sv.gob.bfa.core.model;

import sv.gob.bfa.core.util.UtileriaDeDatos;

/**
 * Abstract base: every instance comes from a constructor that throws unless the account passes the
 * checks in procesarCuenta.
 */
public abstract class Producto {

	/**
	 * cuenta de producto del cliente:
	 * CUENTA (String): 13 digitos que identifican el producto del cliente
	 * A) PRODUCTO (integer): 3 digitos que identifican el tipo de producto
	 * B) OFICINA (integer): 3 digitos que identifican el codigo de la oficina
	 * C) CORRELATIVO (integer): 6 digitos que identifican la secuencia de la
	 * cuenta D) DV (integer): 1 digito verificador
	 * 
	 */

	private String cuenta;

	private Integer codProducto;

	private Integer codOficina;

	private Integer numCuenta;

	private Integer digitoVerificador;

	private String cuentaEnmascarada;
	
	/**
	 * Unlike the fields above, codConcepto, codEstado and codMoneda are not derived from cuenta
	 * and stay null until set.
	 */
	private Integer codConcepto;
	
	private Integer codEstado;
	
	private Integer codMoneda;
	
	/**
	 * Constructor
	 * @param cuenta cuenta de 13 digitos del producto
	 */
	public Producto(String cuenta) throws FormatoProductoException{
		this.cuenta=cuenta;
		procesarCuenta(cuenta);
	}

	/**
	 * Accepts only a non-empty, numeric, 13-character value. On rejection nothing is changed
	 * before the throw. On success it overwrites the parts and the mask but leaves the cuenta
	 * field untouched.
	 */
	public void procesarCuenta(String cuenta) throws FormatoProductoException{
		if ((!UtileriaDeDatos.isEmpty(cuenta)) && 
			( UtileriaDeDatos.isNumericString(cuenta)) &&
			( UtileriaDeDatos.isStringOfLength(cuenta, 13))){
		
			// Fixed slices 0-3, 3-6, 6-12 and 12-13 depend on the 13-character check above.
			String strCodProducto=cuenta.substring(0, 3);
			String strCodOficina=cuenta.substring(3, 6);
			String strNumCuenta=cuenta.substring(6,12);
			String strDigVerificador=cuenta.substring(12,13);
			
			/**
			 * Update Producto attributes
			 */
			this.setCodProducto(Integer.parseInt(strCodProducto));
			// parseInt drops leading zeros ("004" becomes 4), so parts must be zero-padded back to
			// 3, 3, 6 and 1 digits to rebuild the account.
			this.setCodOficina(Integer.parseInt(strCodOficina));
			this.setNumCuenta(Integer.parseInt(strNumCuenta));
			this.setDigitoVerificador(Integer.parseInt(strDigVerificador));
			
			//Enmascarar cuenta
			char[] ctaChars = cuenta.toCharArray(); 
			StringBuilder ctaEnmascarada=new StringBuilder();
			// Keeps only indices 9 to 12, the last three correlativo digits plus the check digit.
			// For example, 1234567890123 becomes ***-***-***0123, which is 15 characters.
			ctaEnmascarada.append("***-***-***");
			for (int i=9; i < ctaChars.length; i++) {
				ctaEnmascarada.append(ctaChars[i]);
			}	
			setCuentaEnmascarada(ctaEnmascarada.toString());		
		} else {
			// The message includes the rejected input as given; a null input shows as "null".
			throw new FormatoProductoException("Formato de Producto no valido : "+cuenta);
		}

	}

	public String getCuenta() {
		return cuenta;
	}

	public void setCuenta(String cuenta) {
		this.cuenta = cuenta;
	}

	public Integer getCodProducto() {
		return codProducto;
	}

	public void setCodProducto(Integer codProducto) {
		this.codProducto = codProducto;
	}

	public Integer getCodOficina() {
		return codOficina;
	}

	public void setCodOficina(Integer codOficina) {
		this.codOficina = codOficina;
	}

	public Integer getNumCuenta() {
		return numCuenta;
	}

	public void setNumCuenta(Integer numCuenta) {
		this.numCuenta = numCuenta;
	}

	public Integer getDigitoVerificador() {
		return digitoVerificador;
	}

	public void setDigitoVerificador(Integer digitoVerificador) {
		this.digitoVerificador = digitoVerificador;
	}

	public String getCuentaEnmascarada() {
		return cuentaEnmascarada;
	}

	public void setCuentaEnmascarada(String cuentaEnmascarada) {
		this.cuentaEnmascarada = cuentaEnmascarada;
	}

	public Integer getCodConcepto() {
		return codConcepto;
	}

	public void setCodConcepto(Integer codConcepto) {
		this.codConcepto = codConcepto;
	}

	public Integer getCodEstado() {
		return codEstado;
	}

	public void setCodEstado(Integer codEstado) {
		this.codEstado = codEstado;
	}

	public Integer getCodMoneda() {
		return codMoneda;
	}

	public void setCodMoneda(Integer codMoneda) {
		this.codMoneda = codMoneda;
	}
	

}
