/*
 * Checks parameter values against a chosen rule and throws when a value fails. Two families work
 * side by side. The first receives the value itself and throws ServicioException with an error
 * code (21010 unless given) and a message template that gets the parameter name. The second reads
 * the value by key from a DatosOperacion, stores a default when nothing is there, and otherwise
 * hands it to a per-rule helper that throws TipoDatoException. A final helper collects the values
 * of a list of keys into an array.
 */
package sv.gob.bfa.core.util;

import static sv.gob.bfa.core.util.UtileriaDeDatos.*;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;

/**
 * Utileria para simplificar el proceso de validación de parametros.
 */
public class UtileriaDeParametros {

	/**
	 * Rules selectable in both validarParametro families; each family handles its own subset, and
	 * a rule it does not handle passes without any check beyond that family's null or default
	 * handling.
	 */
	public enum TipoValidacion {
		ENTERO_MAYOR_CERO, 
		ENTERO_MAYOR_IGUAL_CERO, 
		ENTERO_IGUAL_CERO, 
		ENTERO_DIFERENTE_CERO, 
		ENTERO_VALOR_EN,
		LONG_MAYOR_CERO, 
		LONGITUD_CADENA, 
		CADENA_NUMERICA, 
		CADENA_VACIA, 
		VALIDAR_CADENAS,
		BIGDECIMAL_MAYOR_CERO,
		BIGDECIMAL_MAYOR_IGUAL_CERO,
		BIGDECIMAL_IGUAL_CERO,
		BIGDECIMAL_VALOR_EN,
		OBJETO_NULO,
		ENTERO_MAYOR_IGUAL,
		DEFAULT
	};

	public static void validarParametro(Object parametro,
			String nombreParametro, TipoValidacion tipoValidacion)
			throws ServicioException {

		// The bare null becomes the varargs array itself, so valoresCerrado is null here and
		// ENTERO_VALOR_EN, LONGITUD_CADENA or ENTERO_MAYOR_IGUAL always end in error 20001 through
		// this overload.
		validarParametro(parametro, nombreParametro, tipoValidacion,
				Integer.valueOf(21010), "Parametro {} no valido", null);
	}

	public static void validarParametro(Object parametro,
			String nombreParametro, TipoValidacion tipoValidacion, Object... valoresCerrado)
			throws ServicioException {

		validarParametro(parametro, nombreParametro, tipoValidacion,
				Integer.valueOf(21010), "Parametro {} no valido", valoresCerrado);
	}

	public static void validarParametro(Object parametro,
			String nombreParametro, TipoValidacion tipoValidacion,
			Integer codError, String msjError,Object ... valoresCerrado) throws ServicioException {

		// Null is rejected before the rule is looked at, so every rule, including those without a
		// case below, fails on a null value with codError.
		if (parametro == null) {
			throw new ServicioException(codError, msjError,
					new String[] { nombreParametro });
		}

		switch (tipoValidacion) {
		case ENTERO_MAYOR_CERO:
			// The cast assumes the caller passed an Integer; any other type raises
			// ClassCastException instead of ServicioException, and the same holds for the other
			// casts in this switch.
			if (!isGreaterThanZero((Integer) parametro)) {
				throw new ServicioException(codError, msjError,
						new String[] { nombreParametro });
			}
			break;
		case ENTERO_MAYOR_IGUAL_CERO:
			if (!isGreaterOrEquals((Integer) parametro, new Integer(0))) {
				throw new ServicioException(codError, msjError,
						new String[] { nombreParametro });
			}
			break;
		case ENTERO_DIFERENTE_CERO:
			if (isEquals((Integer) parametro, new Integer(0))) {
				throw new ServicioException(codError, msjError,
						new String[] { nombreParametro });
			}
			break;
		case ENTERO_VALOR_EN:	
			// A missing or empty list of allowed values is a caller error, reported with the fixed
			// code 20001 rather than codError.
			if(valoresCerrado == null || valoresCerrado.length == 0){	
				throw new ServicioException(20001, "No es posible validar el valor de parametro : "
						+ nombreParametro+".  No existen valores definidos.");
			}
			
			// The allowed values are copied into an Integer array, so a non-Integer entry raises
			// ArrayStoreException; with allowed values 1, 2 and 3, a parameter of 4 throws
			// codError.
			if(noEstaIncluidoEn((Integer) parametro, Arrays.copyOf(valoresCerrado, valoresCerrado.length, Integer[].class))){
				throw new ServicioException(codError, msjError,
						new String[] { nombreParametro });
			}
			
			break;
		case LONG_MAYOR_CERO:
			if (!isGreaterThanZero((Long) parametro)) {
				throw new ServicioException(codError, msjError,
						new String[] { nombreParametro });
			}
			break;
		case CADENA_NUMERICA:
			if (!isNumericString((String) parametro)) {
				throw new ServicioException(codError, msjError,
						new String[] { nombreParametro });
			}
			break;
		case CADENA_VACIA:
			if (isBlank((String) parametro)) {
				throw new ServicioException(codError, msjError,
						new String[] { nombreParametro });
			}
			break;
		case LONGITUD_CADENA:			
			if(valoresCerrado == null || valoresCerrado.length == 0){	
				throw new ServicioException(20001, "No es posible validar el valor de parametro : "
						+ nombreParametro+".  No se ha definido longitud de cadena.");				
			}
			
			// Only the first extra value is used as the length; further values are ignored.
			if (!isStringOfLength((String) parametro, (Integer) (valoresCerrado[0] ))) {
				throw new ServicioException(codError, msjError,
						new String[] { nombreParametro });
			}
			break;	
			
		case BIGDECIMAL_MAYOR_CERO:
			if (!isGreater((BigDecimal) parametro, BigDecimal.ZERO)) {
				throw new ServicioException(codError, msjError,
						new String[] { nombreParametro });
			}
			break;	
			
		case BIGDECIMAL_MAYOR_IGUAL_CERO:
			if (!isGreaterOrEquals((BigDecimal) parametro, BigDecimal.ZERO)) {
				throw new ServicioException(codError, msjError,
						new String[] { nombreParametro });
			}
			break;	
		
		case OBJETO_NULO:
			
			if(isNull(parametro)){								
				throw new ServicioException(codError, msjError,
						new String[] { nombreParametro });				
			}			
			
			break;	
			
		case ENTERO_MAYOR_IGUAL:
			
			if(valoresCerrado == null || valoresCerrado.length == 0){								
				throw new ServicioException(20001, "No es posible validar el valor de parametro : "
						+ nombreParametro+".  No se ha definido longitud de cadena.");									
			}
			
			// The first extra value is the inclusive minimum: with a minimum of 5, the value 5
			// passes and 4 throws codError.
			if(!isGreaterOrEquals((Integer) parametro, (Integer)valoresCerrado[0])){							
				throw new ServicioException(codError, msjError,
						new String[] { nombreParametro });								
			}			
			
			break;
			
		// ENTERO_IGUAL_CERO, VALIDAR_CADENAS, BIGDECIMAL_IGUAL_CERO, BIGDECIMAL_VALOR_EN and
		// DEFAULT reach here, so only the null check applies to them.
		default:
			break;
		}
	}

	/*
	 * Metodos usados en proceso de registro de transacciones
	 */
	
	public static void validarParametro(DatosOperacion datos, String key, Object valDef, TipoValidacion tipoValidacion) 
			throws TipoDatoException, ParseException	
	{
		
		// An absent value is replaced by valDef and the rule is skipped, so the stored default is
		// never validated.
		if(isNull(datos.obtenerValor(key))){
			datos.agregarDato(key, valDef);			
		}
		else{					
			switch (tipoValidacion) {
			case ENTERO_MAYOR_CERO:
				validarEnterosMayorCero(key, datos);
				break;
			case ENTERO_MAYOR_IGUAL_CERO:
				validarEnterosMayorIgualCero(key, datos);
				break;
			case CADENA_VACIA:
				validarCadenaVacia(key, datos);
				break;
			case BIGDECIMAL_MAYOR_CERO:
				validarBigDecMayorCero(key, datos);
				break;
			case BIGDECIMAL_MAYOR_IGUAL_CERO:
				validarBigDecMayorIgualCero(key, datos);
				break;
			case ENTERO_IGUAL_CERO:
				validarEnterosIgualCero(key, datos);		
				break;
			case VALIDAR_CADENAS:
				// This rule accepts only a value equal to a single space.
				validarCadenas(key, datos, " ");
				break;	
			case BIGDECIMAL_IGUAL_CERO:
				validarBigDecIgualCero(key, datos);
				break;	
			default:
				break;
			}
		}
	}
	
	public static void validarEnterosMayorCero(String key, DatosOperacion datos) 
			throws TipoDatoException	
	{
		if(!isGreaterThanZero(datos.obtenerInteger(key))){
			throw new TipoDatoException("Parametros incompletos para registro de Transaccion. Parametro: "+key+"no valido.");	
		}
	}
	
	public static void validarEnterosMayorIgualCero(String key, DatosOperacion datos) 
			throws TipoDatoException	
	{
		// Comparing with -1 gives greater-or-equal zero for integers: 0 passes and -1 throws.
		if(!isGreater(datos.obtenerInteger(key), Integer.valueOf(-1))){
			throw new TipoDatoException("Parametros incompletos para registro de Transaccion. Parametro: "+key+"no valido.");	
		}
	}	
	
	public static void validarEnterosIgualCero(String key, DatosOperacion datos) 
			throws TipoDatoException	
	{
		if(!isEquals(datos.obtenerInteger(key), Integer.valueOf(0))){
			throw new TipoDatoException("Parametros incompletos para registro de Transaccion. Parametro: "+key+"no valido.");	
		}
	}
	
	public static void validarCadenaVacia(String key, DatosOperacion datos) 
			throws TipoDatoException	
	{
		if(isEmpty(datos.obtenerString(key))){
			throw new TipoDatoException("Parametros incompletos para registro de Transaccion. Parametro: "+key+"no valido.");	
		}
	}
	
	public static void validarCadenas(String key, DatosOperacion datos, String valorEsperado) 
			throws TipoDatoException	
	{		
		if(!isEquals(datos.obtenerString(key), valorEsperado)){
			throw new TipoDatoException("Parametros incompletos para registro de Transaccion. Parametro: "+key+"no valido.");	
		}
	}
	
	public static void validarBigDecMayorCero(String key, DatosOperacion datos) 
			throws TipoDatoException, ParseException	
	{
		// obtenerBigDecimal is declared to throw ParseException, so a value that cannot be read as
		// a decimal propagates that exception rather than TipoDatoException.
		if(!isGreater(datos.obtenerBigDecimal(key), BigDecimal.ZERO)){
			throw new TipoDatoException("Parametros incompletos para registro de Transaccion. Parametro: "+key+"no valido.");	
		}
	}	
	
	public static void validarBigDecMayorIgualCero(String key, DatosOperacion datos) 
			throws TipoDatoException, ParseException	
	{
		if(!isGreaterOrEquals(datos.obtenerBigDecimal(key), BigDecimal.ZERO)){
			throw new TipoDatoException("Parametros incompletos para registro de Transaccion. Parametro: "+key+"no valido.");	
		}
	}	
	
	public static void validarBigDecIgualCero(String key, DatosOperacion datos) 
			throws TipoDatoException, ParseException	
	{
		if(!isEquals(datos.obtenerBigDecimal(key), BigDecimal.ZERO)){
			throw new TipoDatoException("Parametros incompletos para registro de Transaccion. Parametro: "+key+"no valido.");	
		}
	}	
	
	/**
	 * Valida que el entero de la llave este dentro del rango indicado;
	 * si no existe valor, se asigna el valor por defecto.
	 */
	public static void validarEnteroRango(
			DatosOperacion datos, String key, Integer ranIni, Integer ranFin, Integer valDef) 
			throws TipoDatoException	
	{
		// As in the keyed validarParametro, an absent value gets valDef without checking it
		// against the range.
		if(isNull(datos.obtenerValor(key))){
			datos.agregarDato(key, valDef);			
		}
		else{			
			// Both bounds are inclusive: with ranIni 1 and ranFin 5, the values 1 and 5 pass while
			// 0 and 6 throw.
			if(!isGreaterOrEquals(datos.obtenerInteger(key), ranIni) || 
					isGreater(datos.obtenerInteger(key), ranFin)){
				throw new TipoDatoException("Parametros incompletos para registro de Transaccion. Parametro: "+key+"no valido.");	
			}
		}		
	}	

	/**
	 * Builds an array parallel to llaves, one slot per key in the same order, so duplicate keys
	 * repeat their value and an empty list yields an empty array.
	 */
	public static Object [] obtenerParametros(DatosOperacion datos, List<String> llaves){
		
		Object [] parametros = new Object [llaves.size()];
		
		for(int i=0; i < llaves.size(); i++){
			// Each slot holds whatever obtenerValor returns for its key, with no validation or
			// default applied.
			parametros[i] = datos.obtenerValor(llaves.get(i));
		}	
		
		return parametros;
	}
	
}
