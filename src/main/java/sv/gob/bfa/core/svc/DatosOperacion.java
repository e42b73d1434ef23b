/*
 * Collects the data of one operation in a name-keyed map, plus an ordered list of SQL statements
 * waiting to run. Values are added one at a time, from another map, or from an object's properties
 * converted by Jackson. The typed getters read values back through the case-insensitive lookup in
 * obtenerValor and report conversion failures as TipoDatoException. llenarObjeto copies the whole
 * map onto a bean's properties. Statements queue as DeclaracionQuery objects in insertion order
 * until limpiarSentencias empties the list.
 */
package sv.gob.bfa.core.svc;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sv.gob.bfa.core.util.UtileriaDeDatos;

public class DatosOperacion {

	private Map<String, Object> datos;
	/**
	 * LinkedList keeps statements in the order they were added, so callers that walk getSentencias
	 * see them in that order.
	 */
	private LinkedList<DeclaracionQuery> sentencias;
	
	Logger logger = LoggerFactory.getLogger(DatosOperacion.class);

	public DatosOperacion() {
		this.datos = new HashMap<String, Object>();
		this.sentencias = new LinkedList<DeclaracionQuery>();
	}

	public void agregarDato(String llave, Object valor) {
		this.datos.put(llave, valor);
	}
	
	public Integer obtenerInteger(String llave) throws TipoDatoException{
		Object object = this.obtenerValor(llave);
		if(UtileriaDeDatos.isBigDecimalAssignable(object)){
			// intValue drops any fraction, so a stored 12.7 comes back as 12.
			return ((BigDecimal)object).intValue();
		}else if(UtileriaDeDatos.isIntegerAssignable(object)){
			return (Integer)object;
		}else{
			throw new TipoDatoException("No es posible recuperar como Integer. LLave utilizada: "+llave);
		}
	}
	
	public String obtenerString(String llave) throws TipoDatoException{
		Object object = this.obtenerValor(llave);
		if(UtileriaDeDatos.isString(object)){
			return (String)object;
		}else{
			throw new TipoDatoException("No es posible recuperar como String. Llave utilizada: "+llave);
		}
	}
	
	public BigDecimal obtenerBigDecimal(String llave) throws TipoDatoException, ParseException{
		Object object = this.obtenerValor(llave);
		return UtileriaDeDatos.objectToBigDecimal(object);
	}
	
	public Long obtenerLong(String llave) throws TipoDatoException{
		Object object = this.obtenerValor(llave);
		try{
			 // Any exception from the conversion is logged and replaced by TipoDatoException, and
			 // the key is not part of the message.
			 return UtileriaDeDatos.objectToLong(object);
		}catch(Exception e){
			logger.error("No es posible recuperar como Long.", e);
			throw new TipoDatoException("No es posible recuperar como Long");
		}
	}
	

	
	public <T> T obtenerObjeto(String llave, Class<T> reqClazzObj) throws TipoDatoException{
		Object object = this.obtenerValor(llave);
		try{
			// Class.cast returns null for a null value, so a missing key yields null here instead
			// of an exception; only a type mismatch is wrapped.
			return reqClazzObj.cast(object);
		}catch(Exception e){
			logger.error("NO es posible recuperar Objeto.",e);
			throw new TipoDatoException("No es posible recuperar Objeto");
		}
	}
	
	public Object llenarObjeto(Object object) throws TipoDatoException{
		try{
			// The assert runs only when the JVM has assertions enabled.
			assert object != null : "No es posible completar datos de objeto null : ";
			// BeanUtils.populate sets each bean property whose name matches a map key, converting
			// values to the property type where it can.
			BeanUtils.populate(object, this.datos);
			return object;
		}catch(Exception e){
			logger.error("Error tratando de completar datos del objeto : "+object.getClass().getName()+" : "+e.getMessage(), e );
			throw new TipoDatoException("Error inesperado completando datos de objeto : "+object.getClass().getName());
		}
	}
	
	public void agregarPropiedadesDeObjeto(Object obj){
		ObjectMapper oMapper = new ObjectMapper();
		Map<String, Object> map = oMapper.convertValue(obj, Map.class);
		// putAll overwrites entries with exactly the same key, but keys that differ only in case
		// end up side by side.
		this.agregarDatos(map);
	}

	public void agregarDatos(Map<String, Object> otrosDatos) {
		this.datos.putAll(otrosDatos);
	}

	public void agregarDeclaracionQuery(String sql, Object... params) {
		this.agregarDeclaracionQuery(new DeclaracionQuery(sql, params));
	}
	
	public void agregarDeclaracionQuery(DeclaracionQuery declaracion) {
		this.sentencias.add(declaracion);
	}

	public Map<String, Object> getDatos() {
		// Returns the live map, so changes made by the caller are seen by every later lookup on
		// this instance.
		return datos;
	}
	
	// Busca la llave sin distinguir mayusculas de minusculas
	public Object obtenerValor(String key){
		Object objeto = null;
		for(Map.Entry<String, Object> entry: this.datos.entrySet()){
			if(key.toLowerCase().equals(entry.getKey().toLowerCase())){
				// When several keys match ignoring case, an exact match wins, then the
				// all-uppercase key, else the value of the last matching entry visited.
				objeto = this.datos.get(key);
				if(objeto == null){
					objeto = this.datos.get(key.toUpperCase());
				}
				if(objeto == null){
					objeto = entry.getValue();
				}
			}
		}
		return objeto;
	}

	public LinkedList<DeclaracionQuery> getSentencias() {
		// Returns the live list, so callers can add to it or reorder it directly.
		return sentencias;
	}

	
	public void limpiarSentencias(){
		this.sentencias.clear();
	}

}
