/*
 * Checked exception that carries a numeric code, a description that also serves as the message,
 * and optional string arguments; Servicio.manejarMensajeExcepcionServicio rebuilds it with
 * looked-up text while keeping all three.
 */
package sv.gob.bfa.core.svc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ServicioException extends Exception {
 
	private static final long serialVersionUID = 1L;
	private int codigo;
	private String descripcion;
	
	private Collection<String> argumentos;
	
	/**
	 * Copies args into a new list, so later changes to the caller's collection do not reach this
	 * exception; args must be non-null, since addAll rejects null.
	 */
	public ServicioException(Throwable cause, int codigo, String descripcion, Collection<String> args) {
		super(descripcion, cause);
		this.codigo = codigo;
		this.descripcion = descripcion;
		this.argumentos= new ArrayList<String>();
		this.argumentos.addAll(args);
	}
        
    public ServicioException(Throwable cause, int codigo, String descripcion, String... args) {
        super(descripcion, cause);
        this.codigo = codigo;
        this.descripcion = descripcion;
        this.argumentos= new ArrayList<String>();
        this.argumentos.addAll(Arrays.asList(args));
    }
	
    public ServicioException(int codigo, String descripcion, String... args) {
        super(descripcion);
        this.codigo = codigo;
        this.descripcion = descripcion;
        this.argumentos= new ArrayList<String>();
        this.argumentos.addAll(Arrays.asList(args));
    }
    
	/**
	 * Leaves argumentos null, unlike the other three constructors, which always create a list.
	 */
	public ServicioException(int codigo, String descripcion) {
		super(descripcion);
		this.codigo = codigo;
		this.descripcion = descripcion;
	}
	
	public int getCodigo() {
		return codigo;
	}
	
	public String getDescripcion() {
		return descripcion;
	}
	
	/**
	 * Checks for null first because the two-argument constructor never sets the list.
	 */
	public boolean contieneArgumentos(){
		return this.argumentos != null && !this.argumentos.isEmpty();
	}

	public Collection<String> getArgumentos() {
		return argumentos;
	}
	
	
	
}
