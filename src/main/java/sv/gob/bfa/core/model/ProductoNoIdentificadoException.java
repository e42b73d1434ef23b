/*
 * Checked exception, so callers must catch or declare it; its four constructors pass a message, a
 * cause, both or neither straight to Exception.
 */
package sv.gob.bfa.core.model;

public class ProductoNoIdentificadoException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductoNoIdentificadoException() {
		super();
	}

	public ProductoNoIdentificadoException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProductoNoIdentificadoException(String message) {
		super(message);
	}

	public ProductoNoIdentificadoException(Throwable cause) {
		super(cause);
	}

}
