/*
 * Checked exception with the standard constructors; Servicio wraps it into ServicioException in
 * two helpers.
 */
package sv.gob.bfa.core.svc;

public class TipoDatoException extends Exception {
	private static final long serialVersionUID = 1L;

	public TipoDatoException() {
	}
	
	public TipoDatoException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public TipoDatoException(String message) {
		super(message);
	}
	
	public TipoDatoException(Throwable cause) {
		super(cause);
	}
	
}
