/*
 * Static helpers for converting dates between Date and integer forms (ddMMyy, ddMMyyyy, yyyyMMdd),
 * validating date text, comparing and rounding numbers to two decimals, turning loosely typed
 * values into BigDecimal or Long, and filling bean fields from a map. Fixed date patterns live in
 * per-thread strict formatters, so an integer that does not name a real day fails to parse. The
 * integer-date parsers share one rule: a value one digit short gets a leading zero back, and a
 * longer value raises TipoDatoException. The validators, comparisons and leap-year checks are
 * built on those parsers.
 */
package sv.gob.bfa.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;

import sv.gob.bfa.core.svc.TipoDatoException;

public class UtileriaDeDatos {

	/**
	 * Scale used by the rounding helpers, formatBigDecimal and the BigDecimal isEquals: two
	 * decimal places, rounded HALF_UP.
	 */
	public static final int DEFAULT_DECIMAL_SCALE = 2;
	public static final RoundingMode DEFAULT_ROUNDING_MODE = RoundingMode.HALF_UP;
	public static final MathContext DEFAULT_MATH_CONTEXT = new MathContext(DEFAULT_DECIMAL_SCALE, DEFAULT_ROUNDING_MODE); 

	// One formatter per thread: SimpleDateFormat and DecimalFormat are not safe between threads.
	private static ThreadLocal<SimpleDateFormat> SDF_FECHA6 = formatoEstricto("ddMMyy");
	private static ThreadLocal<SimpleDateFormat> SDF_FECHA8 = formatoEstricto("ddMMyyyy");
	private static ThreadLocal<SimpleDateFormat> SDF_FECHA8YYYY_MM_DD = formatoEstricto("yyyyMMdd");
	/**
	 * Shared by all threads and re-patterned on each call, which is why parseDate is synchronized.
	 */
	private static SimpleDateFormat DEFAULT_SDF = new SimpleDateFormat();
	private static ThreadLocal<SimpleDateFormat> SDF_HORA = formatoEstricto("HHmmss");
	private static ThreadLocal<DecimalFormat> DECIMAL_FORMAT = ThreadLocal.withInitial(() -> new DecimalFormat("#,##0.00"));

	static {
		DEFAULT_SDF.setLenient(false);
	}

	/**
	 * Each thread builds its own formatter on first get. setLenient(false) makes a day such as
	 * 300224 fail instead of rolling into March.
	 */
	private static ThreadLocal<SimpleDateFormat> formatoEstricto(String patron) {
		return ThreadLocal.withInitial(() -> {
			SimpleDateFormat formato = new SimpleDateFormat(patron);
			formato.setLenient(false);
			return formato;
		});
	}

	//---------------------------------------------------------------------------------------------------
	// F E C H A S
	//---------------------------------------------------------------------------------------------------
	public static Integer toFecha6(Date dateToFormat) {
		assert dateToFormat != null : "Fecha recibida es null";

		// Converting to Integer drops a leading zero: 5 March 2024 formats as "050324" and returns
		// 50324. The parsers below pad it back.
		String strFecha6 = SDF_FECHA6.get().format(dateToFormat);
		return Integer.parseInt(strFecha6);
	}

	public static Integer toFecha8(Date dateToFormat) {
		assert dateToFormat != null : "Fecha recibida es null";

		String strFecha8 = SDF_FECHA8.get().format(dateToFormat);
		return Integer.parseInt(strFecha8);
	}

	public static Integer tofecha8yyyyMMdd(Date dateToFormat) {
		assert dateToFormat != null : "Fecha recibida es null";

		// For example, 5 March 2024 gives 20240305.
		String strFecha8 = SDF_FECHA8YYYY_MM_DD.get().format(dateToFormat);
		return Integer.parseInt(strFecha8);
	}

	/**
	 * FECHA 8  yyyyMMdd
	 */
	public static Date fecha8ToDateyyyyMMdd(Integer fecha8yyyyMMdd) throws ParseException, TipoDatoException {

		assert fecha8yyyyMMdd != null : "Fecha en formato 8 es null";

		String strFec = fecha8yyyyMMdd.toString();
		if (strFec.length() > 8) {
			throw new TipoDatoException("Longitud de fecha no valida.");
		}

		// A seven-digit value is padded to eight with a leading zero. Shorter values go to the
		// parser unpadded.
		if (strFec.length() == 7) {
			strFec = StringUtils.leftPad(strFec, 8, '0');
		}

		return SDF_FECHA8YYYY_MM_DD.get().parse(strFec);
	}

	/**
	 * FECHA 6 ddMMyy
	 */
	public static Date fecha6ToDate(Integer fechaFormato6) throws ParseException, TipoDatoException {

		assert fechaFormato6 != null : "Fecha en formato 6 es null";

		String strFec = fechaFormato6.toString();
		if (strFec.length() > 6) {
			throw new TipoDatoException("Longitud de fecha no valida");
		}

		// For example, 10524 becomes "010524", read as 1 May 24. SimpleDateFormat places the
		// two-digit year within 80 years before and 20 after the formatter's creation.
		if (strFec.length() == 5) {
			strFec = StringUtils.leftPad(strFec, 6, '0');
		}

		return SDF_FECHA6.get().parse(strFec);
	}

	/**
	 * FECHA 8 ddMMyyyy
	 */
	public static Date fecha8ToDate(Integer fechaFormato8) throws ParseException, TipoDatoException {

		assert fechaFormato8 != null : "Fecha en formato 8 es null";

		String strFec = fechaFormato8.toString();

		if (strFec.length() > 8) {
			throw new TipoDatoException("Longitud de fecha no valida");
		}

		// For example, 1052024 becomes "01052024", which is 1 May 2024.
		if (strFec.length() == 7) {
			strFec = StringUtils.leftPad(strFec, 8, '0');
		}

		return SDF_FECHA8.get().parse(strFec.toString());
	}

	public static Boolean validarFormatoFecha(String parametro, String formato) {

		// Text that is not numeric, or an unknown formato, gives FALSE.
		switch (formato) {

			case "MMAA":
				try {
					// Day 01 is put in front, so "0524" becomes "010524". The int round trip drops
					// that zero, and fecha6ToDate pads it back.
					parametro = "01" + parametro;
					fecha6ToDate(Integer.parseInt(parametro));
					return Boolean.TRUE;
				} catch (TipoDatoException | ParseException | NumberFormatException e) {
					return Boolean.FALSE;
				}

			case "DDMMAA":
				try {
					fecha6ToDate(Integer.parseInt(parametro));
					return Boolean.TRUE;
				} catch (TipoDatoException | ParseException | NumberFormatException e) {
					return Boolean.FALSE;
				}

			case "AAMMDD":
				try {
					// A new formatter is built on each call, so nothing is shared between threads.
					// It parses the text itself, so "240230" fails as 30 February.
					SimpleDateFormat SDF_FECHA_YMD = new SimpleDateFormat("yyMMdd");
					SDF_FECHA_YMD.setLenient(false);
					SDF_FECHA_YMD.parse(parametro);
					return Boolean.TRUE;
				} catch (ParseException e) {
					return Boolean.FALSE;
				}

			case "MMAAAA":
				try {
					SimpleDateFormat SDF_FECHA_DMA = new SimpleDateFormat("ddMMyyyy");
					SDF_FECHA_DMA.setLenient(false);
					// Day 01 is put in front, e.g. "052024" becomes "01052024".
					SDF_FECHA_DMA.parse("01" + parametro);
					return Boolean.TRUE;
				} catch (ParseException e) {
					return Boolean.FALSE;
				}

			case "AAAAMM":
				try {
					// Day 01 is appended, e.g. "202405" becomes 20240501.
					fecha8ToDateyyyyMMdd(Integer.parseInt(parametro + "01"));
					return Boolean.TRUE;
				} catch (TipoDatoException | ParseException | NumberFormatException e) {
					return Boolean.FALSE;
				}

			default:
				return Boolean.FALSE;
		}
	}

	/**
	 * Sincronizado porque el SimpleDateFormat compartido no es seguro entre hilos.
	 */
	public static synchronized Date parseDate(String dateStr, String pattern) throws ParseException {

		// The current pattern is saved so the shared formatter is left with it after this call.
		String defaultPattern = DEFAULT_SDF.toPattern();
		DEFAULT_SDF.applyPattern(pattern);
		Date retDate = DEFAULT_SDF.parse(dateStr);
		DEFAULT_SDF.applyPattern(defaultPattern);

		return retDate;
	}

	// ********************************************************************************************************************
	// Sumar fecha dias
	// ********************************************************************************************************************
	public static Date fechaSumDias(Date fecha, Integer cantDias) throws ParseException, TipoDatoException {
		Calendar cal = Calendar.getInstance();
		cal.setTime(fecha);
		// Calendar.add carries over into months and years, and a negative count goes back.
		cal.add(Calendar.DATE, cantDias);
		return cal.getTime();
	}

	// ********************************************************************************************************************
	// Sumar fecha meses
	// ********************************************************************************************************************
	public static Date fechaSumMeses(Date fecha, Integer cantMeses) throws ParseException, TipoDatoException {
		Calendar cal = Calendar.getInstance();
		cal.setTime(fecha);
		// If the day does not exist in the target month, Calendar.add moves to that month's last
		// day: 31 January plus one month gives 28 or 29 February.
		cal.add(Calendar.MONTH, cantMeses);
		return cal.getTime();
	}

	//---------------------------------------------------------------------------------------------------
	// V A L I D A C I O N E S
	//---------------------------------------------------------------------------------------------------
	public static boolean isIntegerAssignable(Object obj) {

		if (obj == null) {
			return Boolean.FALSE;
		}

		if (obj instanceof Long) {
			return Boolean.FALSE;
		}

		String objAsString = obj.toString();
		try {
			Integer.parseInt(objAsString);
			return Boolean.TRUE;
		} catch (Exception e) {
			return Boolean.FALSE;
		}
	}

	public static boolean isBigDecimalAssignable(Object obj) {

		if (obj == null) {
			return Boolean.FALSE;
		}

		// Integer and Long are refused. Anything else passes if its text is a BigDecimal literal,
		// such as "1.5" or a Double's text.
		if (obj instanceof Long) {
			return Boolean.FALSE;
		} else if (obj instanceof Integer) {
			return Boolean.FALSE;
		}

		String objAsString = obj.toString();
		try {
			new BigDecimal(objAsString);
			return Boolean.TRUE;
		} catch (Exception e) {
			return Boolean.FALSE;
		}
	}

	public static boolean isString(Object obj) {
		return obj != null && obj instanceof String;
	}

	public static boolean isNotEmpty(String str) {

		if (str == null) {
			return Boolean.FALSE;
		}

		return !isEmpty(str);
	}

	public static boolean isEmpty(String str) {

		if (str == null) {
			return Boolean.TRUE;
		}

		return str.isEmpty();
	}

	public static boolean isBlank(String str) {
		if (!isEmpty(str)) {
			// Non-empty text counts as blank only if every character is whitespace: "  " gives
			// true, " a" gives false.
			return str.matches("\\s+");
		} else {
			return true;
		}
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static boolean isEquals(String str1, String str2) throws TipoDatoException {
		if (str1 == null || str2 == null) {
			// Null on either side raises TipoDatoException instead of giving false.
			throw new TipoDatoException();
		} else {
			return str1.equals(str2);
		}
	}

	public static boolean isGreaterThanZero(Integer val) {
		return val > 0;
	}

	public static boolean isEquals(Integer val1, Integer val2) {
		return val1.equals(val2);
	}

	public static boolean isGreaterThanZero(Long val) {
		return val > 0;
	}

	public static boolean isGreaterOrEquals(Integer first, Integer second) {
		return first >= second;
	}

	public static boolean in(Integer valor, Integer ini, Integer fin) {

		// Both ends are inclusive: in(5, 1, 5) is true and in(6, 1, 5) is false.
		if (isGreaterOrEquals(valor, ini) && !isGreater(valor, fin)) {
			return true;
		} else {
			return false;
		}

	}

	public static boolean isGreaterOrEquals(Long first, Integer second) {
		return first >= second;
	}

	public static boolean isGreater(BigDecimal first, BigDecimal second) {
		if (first.compareTo(second) > 0) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

	public static boolean isEquals(BigDecimal first, BigDecimal second) {

		assert first != null : "Valor a comparar BigDecimal no valido";
		assert second != null : "Valor a comparar BigDecimal no valido";

		// Se setean los valores de los campos a comparar para que con la otra parte no se tengan problemas de precision
		BigDecimal firstValue = first.setScale(DEFAULT_DECIMAL_SCALE, RoundingMode.HALF_UP);
		BigDecimal secondValue = second.setScale(DEFAULT_DECIMAL_SCALE, RoundingMode.HALF_UP);

		// After rounding, 1.004 and 1.00 compare equal, while 1.005 becomes 1.01 and does not
		// equal 1.00.
		if (firstValue.compareTo(secondValue) == 0) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

	public static boolean isGreaterOrEquals(BigDecimal first, BigDecimal second) {

		if (first.compareTo(second) >= 0) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

	public static boolean isGreater(Integer first, Integer second) {
		if (first.compareTo(second) > 0) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

	/**
	 * Utilizada para saber si un valor dado ocurre antes del otro.
	 */
	public static boolean isBefore(Date first, Date second) {
		return first.before(second);
	}

	/**
	 * Utilizada para saber si un valor dado (fecha ddMMyy) ocurre antes del otro.
	 */
	public static boolean isBefore(Integer fecha6First, Integer fecha6Second) throws ParseException, TipoDatoException {

		// Both values are read as ddMMyy, so a malformed one raises ParseException or
		// TipoDatoException instead of giving false.
		Date firstAsDate = fecha6ToDate(fecha6First);
		Date secondAsDate = fecha6ToDate(fecha6Second);

		return isBefore(firstAsDate, secondAsDate);
	}

	public static boolean isFecha6(Integer possibleFecha6) {
		try {
			// Any Exception gives false, including the one a null argument causes when assertions
			// are off.
			fecha6ToDate(possibleFecha6);
			return Boolean.TRUE;
		} catch (Exception ignored) {
			return Boolean.FALSE;
		}
	}

	public static boolean isFecha8(Integer possibleFecha8) {
		try {
			// Only the two checked exceptions map to false; anything else reaches the caller.
			fecha8ToDate(possibleFecha8);
			return Boolean.TRUE;
		} catch (ParseException | TipoDatoException ignored) {
			return Boolean.FALSE;
		}
	}

	public static BigDecimal formatBigDecimal(String currencyString) throws ParseException {
		// Separators come from the default locale, and grouping is accepted, so "1,234.5" gives
		// 1234.50 under an English locale. The value is taken by the double's shortest decimal
		// text, so "10.005" stays 10.005 before the scale-2 HALF_UP rounding and gives 10.01.
		Number parseNumber = DECIMAL_FORMAT.get().parse(currencyString);
		BigDecimal theValueUnscaled = BigDecimal.valueOf(parseNumber.doubleValue());
		return theValueUnscaled.setScale(DEFAULT_DECIMAL_SCALE, DEFAULT_ROUNDING_MODE);
	}

	public static boolean isNumericString(String str) {
		assert isNotEmpty(str) : "Cadena vacia";
		// Only digits are accepted: a sign, a decimal point or a space gives false, so "-5" is not
		// numeric.
		return str.matches("[0-9]+");
	}

	public static boolean isStringOfLength(String str, int len) {
		assert str != null : "Cadena null";
		return str.length() == len;
	}

	public static String dateTime(Date date) throws TipoDatoException {

		if (date == null) {
			throw new TipoDatoException("Error al obtener la hora en formato HHmmss");
		}

		// Gives the time of day as six digits: 09:05:07 becomes "090507".
		return SDF_HORA.get().format(date);
	}

	/**
	 * Convierte cualquier objecto (durante el paso de los datos de un sistema a otro el campo pudo o no cambiar de tipo) a BigDecimal para efectos de calculo.
	 * 
	 * @param object
	 *            el objecto o campo
	 * @return el BigDecimal del objecto, nunca y por ningun motivo debe devolver null
	 * @throws TipoDatoException
	 * @throws ParseException
	 */
	public static BigDecimal objectToBigDecimal(Object object) throws TipoDatoException, ParseException {

		if (object == null) {
			throw new TipoDatoException();
		}

		// A BigDecimal is returned without rescaling, while a String or a Double goes through
		// formatBigDecimal and comes back with scale 2. An Integer, a Long or any other type
		// raises TipoDatoException.
		if (object instanceof BigDecimal) {
			return (BigDecimal) object;
		}

		if (isString(object)) {
			return formatBigDecimal(object.toString());
		}

		if (object instanceof Double) {
			return formatBigDecimal(object.toString());
		}

		throw new TipoDatoException();
	}

	public static Long objectToLong(Object object) throws TipoDatoException {

		if (object == null) {
			throw new TipoDatoException();
		}

		if (isLong(object)) {
			return (Long) object;
		}

		// Only a Long or a string of digits is accepted, so "-5" or "" raise TipoDatoException.
		// Digits beyond the long range make Long.valueOf throw NumberFormatException.
		if (isString(object) && isNumericString((String) object)) {
			return Long.valueOf((String) object);
		}

		throw new TipoDatoException();
	}

	public static Boolean isLong(Object object) {
		return object instanceof Long;
	}

	public static Boolean mapIsEmptyOrNull(Map<String, Object> mapa) {

		if (mapa == null || mapa.isEmpty()) {
			return Boolean.TRUE;
		}

		return Boolean.FALSE;
	}

	public static <T> Boolean listIsEmptyOrNull(List<T> lista) {

		if (lista == null || lista.isEmpty()) {
			return Boolean.TRUE;
		}

		return Boolean.FALSE;
	}

	public static Boolean isNull(Object object) {
		return object == null;
	}

	public static Object populateObject(Object objeto, Map<String, Object> datos) throws IllegalAccessException, InvocationTargetException {

		Class<? extends Object> cls = objeto.getClass();
		List<Field> campos = new LinkedList<Field>();
		campos.addAll(Arrays.asList(cls.getDeclaredFields()));
		// Only the class's own fields and its direct superclass's fields are scanned.
		campos.addAll(Arrays.asList(cls.getSuperclass().getDeclaredFields()));

		for (Field field : campos) {

			field.setAccessible(true);

			for (Map.Entry<String, Object> entry : datos.entrySet()) {

				// Keys match field names ignoring case, but the property is set under the field's
				// own name. So key "NOMBRE" fills field nombre through BeanUtils, which converts
				// the value to the property's type. If two keys differ only in case, both are
				// applied and the later one in the map's iteration order remains.
				if (field.getName().toLowerCase().equals(entry.getKey().toLowerCase())) {
					BeanUtils.setProperty(objeto, field.getName(), entry.getValue());
				}

			}
		}

		return objeto;
	}

	public static AdaptadorDeMapa adaptarMapa(Map<String, Object> map) {
		return new AdaptadorDeMapa(map);
	}

	public static boolean lessThan(BigDecimal num1, BigDecimal num2) {
		if (num1.compareTo(num2) < 0) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	public static boolean lessThan(Integer num1, Integer num2) {
		if (num1.compareTo(num2) < 0) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

	public static BigDecimal roundingBigDecimal(BigDecimal bd) {
		return bd.setScale(DEFAULT_DECIMAL_SCALE, DEFAULT_ROUNDING_MODE);
	}

	public static BigDecimal roundedBigDecimal(double value) {
		// BigDecimal.valueOf uses the double's shortest text, so 2.675 stays 2.675 and rounds to
		// 2.68.
		return BigDecimal.valueOf(value).setScale(DEFAULT_DECIMAL_SCALE, DEFAULT_ROUNDING_MODE);
	}

	public static BigDecimal roundedBigDecimal(int value) {
		// This overload keeps scale 0, unlike the others: 5 gives 5, not 5.00.
		return new BigDecimal(value);
	}

	public static BigDecimal roundedBigDecimal(String value) {
		// Text that is not a decimal literal throws NumberFormatException. "1.255" gives 1.26.
		return new BigDecimal(value).setScale(DEFAULT_DECIMAL_SCALE, DEFAULT_ROUNDING_MODE);
	}
	
	public static Integer diferenciaDiasFechas(Date fecha1 , Date fecha2){
		Calendar c1 = Calendar.getInstance();
		c1.setTime(fecha1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(fecha2);
		
		// Argument order sets the sign: a later fecha2 gives a positive count.
		Long delta =  c2.getTimeInMillis() - c1.getTimeInMillis() ;
		
		// Partial days round toward positive infinity: 36 hours gives 2, and minus 36 hours gives
		// -1.
		return (int)Math.ceil(delta/(1000 * 60 * 60 * 24.0));
	}
	
	
	public static int obtenerAniosEntreFechas(Date fechaMenor, Date fechaMayor) {
        Calendar fechaMenorCal = GregorianCalendar.getInstance();
        Calendar fechaMayorCal = GregorianCalendar.getInstance();
        fechaMenorCal.setTime(fechaMenor);
        fechaMayorCal.setTime(fechaMayor);

        // Whole years: a year counts once fechaMenor's month and day are reached.
        int anios = fechaMayorCal.get(Calendar.YEAR) - fechaMenorCal.get(Calendar.YEAR);
        // Month (counted from 0) and day are packed as month*100+day so they compare as one
        // number. From 15 March 2000 to 14 March 2010, 214 is less than 215, so 10 drops to 9.
        if (fechaMayorCal.get(Calendar.MONTH) * 100 + fechaMayorCal.get(Calendar.DAY_OF_MONTH)
                < fechaMenorCal.get(Calendar.MONTH) * 100 + fechaMenorCal.get(Calendar.DAY_OF_MONTH)) {
            anios--;
        }
        return anios;
    }

	public static boolean estaIncluidoEn(Integer valor, Integer[] valores) {
		// A null array gives false instead of throwing.
		if (valores != null) {
			for (Integer v : valores) {
				if (v.equals(valor)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean noEstaIncluidoEn(Integer valor, Integer[] valores) {
		return !estaIncluidoEn(valor, valores);
	}

	public static String obtenerStackTrace(Throwable ex) {
		String stackTrace = null;
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The full trace, with its causes, is written out before the cut below.
		ex.printStackTrace(pw);
		stackTrace = sw.toString();
		// se corta a 2000 caracteres como maximo
		if(stackTrace.length()>2000){
			stackTrace=stackTrace.substring(0,2000);
		}
		
		return stackTrace;
		
	}
	
	/**
	 * Same check as isFecha6, but only the two checked exceptions map to false.
	 */
	public static Boolean validarFechaDMA(Integer fecha) {
		try {
			fecha6ToDate(fecha);
			return Boolean.TRUE;
		} catch (ParseException e) {
			return Boolean.FALSE;
		} catch (TipoDatoException e) {
			return Boolean.FALSE;
		}
	}
	
	public static Boolean validarFechaAMD(Integer fecha) {
		try {
			fecha8ToDateyyyyMMdd(fecha);
			return Boolean.TRUE;
		} catch (ParseException e) {
			return Boolean.FALSE;
		} catch (TipoDatoException e) {
			return Boolean.FALSE;
		}
	}
	
	public static Boolean anioEsBisiestoDMA(Integer fecha) throws ParseException, TipoDatoException {
		// SimpleDateFormat's century rule turns the two-digit year into a full year before the
		// leap test.
		Date fechaD = fecha6ToDate(fecha);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fechaD);
		Integer anio = calendar.get(Calendar.YEAR);
		
		return anioEsBisiesto(anio);
	}
	
	public static Boolean anioEsBisiestoAMD(Integer fecha) throws ParseException, TipoDatoException {
		Date fechaD = fecha8ToDateyyyyMMdd(fecha);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fechaD);
		Integer anio = calendar.get(Calendar.YEAR);
		
		return anioEsBisiesto(anio);
	}
	
	public static Boolean anioEsBisiesto(Integer anio)
	{
		GregorianCalendar calendar = new GregorianCalendar();
		// GregorianCalendar's rule applies: 2000 is leap and 1900 is not.
		if (calendar.isLeapYear(anio)) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	
	public static Date restarDiasAFecha(Date fecha, Integer cantDias) {
	
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fecha);
		// A negative cantDias moves the date forward.
		calendar.add(Calendar.DAY_OF_YEAR, -cantDias);
		return calendar.getTime();
		
	}
	
	public static Date configDiaMes (Date fecha, Integer dia) {

		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(fecha);
		// A day past the month's end is clamped: dia 31 on a date in February 2023 gives 28
		// February. The time of day is kept.
		Integer maxDia = cal.getActualMaximum(Calendar.DATE);
		if(isGreater(dia,maxDia)) {
			cal.set(Calendar.DATE, maxDia);
		}else {
			cal.set(Calendar.DATE, dia);
		}
		return cal.getTime();
	}
	
	public static  String formatoSentencia(String sentencia,String token,String valor) {
		// token is a regular expression; valor is inserted as plain text. Only the first match is
		// replaced.
		return sentencia.replaceFirst(token, Matcher.quoteReplacement(valor));
	}
		
}
