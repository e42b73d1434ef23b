package sv.gob.bfa.core.model;

/**
 * Checked exception for an account number that is not 13 digits; thrown by Producto's constructor
 * and procesarCuenta. Every constructor only delegates to Exception.
 */
public class FormatoProductoException extends Exception {

	private static final long serialVersionUID = 1L;

	public FormatoProductoException() {
		super();
	}

	public FormatoProductoException(String message, Throwable cause) {
		super(message, cause);
	}

	public FormatoProductoException(String message) {
		super(message);
	}

	public FormatoProductoException(Throwable cause) {
		super(cause);
	}

}
