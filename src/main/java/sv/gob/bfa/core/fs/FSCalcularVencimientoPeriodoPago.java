/*
 * Computes the due date of a loan's next payment period from the current interest due date, adding
 * days or months depending on the account's senDias flag. When the calendar status of the
 * resulting day is anything other than "H", the date can be pulled back to the previous business
 * day. All data moves through the shared DatosOperacion: inputs are read from it, the inner
 * helpers BuscarDatosDias and CalcularFecha read and write their own keys in it, and results are
 * written back. The result is capped at the loan maturity date, and a day difference is stored in
 * the account as the shift to apply on the next call.
 */
package sv.gob.bfa.core.fs;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.UtileriaDeDatos;

/**
 * Servicio para Calcular vencimiento periodo pago
 * 
 *         [IN]  pcp
 *         [IN]  fechaVencimientoInteresAMD
 *         [IN]  periodoPagoInteres
 *         [OUT] fechaVencimientoPeriodoPago
 */
public class FSCalcularVencimientoPeriodoPago extends FSBase{

	
	private static final String NOM_COD_FUNCION = "Funcion Interna PP210: Calcular vencimiento periodo pago: ";

	/** Constructor para el objeto.
	 * @param jdbcTemplate Objeto de spring jdbc.
	 * @param dbLink Código de DBLINK hacia el host.
	 */
	public FSCalcularVencimientoPeriodoPago(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}

	/** Calcula la fecha de vencimiento del periodo de pago.
	 * @param datos, Objeto que contiene todos los datos reconocidos por el servicio.
	 * @throws ServicioException
	 */
	public void calcularVencimientoPeriodoPago(DatosOperacion datos) throws ServicioException{
		
		logger.debug(NOM_COD_FUNCION + "Iniciando ejecucion...");
		// Only TipoDatoException and ParseException are turned into ServicioException 21713;
		// runtime exceptions, such as those from the JDBC query, propagate unchanged.
		try {
		
			/* Variables de entrada */
			CuentaPrestamo pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
			// Dates are integers in yyyyMMdd form, so numeric order matches calendar order and
			// isGreater can compare them directly.
			Integer fechaVencimientoInteresAMD = datos.obtenerInteger("fechaVencimientoInteresAMD");
			Integer periodoPagoInteres = datos.obtenerInteger("periodoPagoInteres");
			//-----------------------------------------------------------------
			/* Variables De salida */
			Integer fechaVencimientoPeriodoPago = new Integer(0);
			//-----------------------------------------------------------------
			
			/* Variables para esta funcion */
			String estadoDia = "";
			Integer fechaInicialAMD = new Integer(0);
			Integer fechaFinalAMD = new Integer(0);
			Integer fechaInicialAMDAux = new Integer(0);
			//-----------------------------------------------------------------
			
			logger.debug(NOM_COD_FUNCION + "Convierte a fecha formato 6...");
			// Applies the shift saved by the previous call before the period is added, so a shift
			// of 2 and a period of 30 days move the date 32 days in total.
			if (!UtileriaDeDatos.isEquals(pcp.getCantDiasDesplazaVencHabiles(), new Integer(0)) ){
				
				logger.debug(NOM_COD_FUNCION + "Sumando cantDiasDesplazaVencHabiles a la fechaVencimientoInteresAMD...");
				Date fecVenInteresAMD = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaVencimientoInteresAMD);
				Date fecVenInteresAMDCantDias = UtileriaDeDatos.fechaSumDias(fecVenInteresAMD, pcp.getCantDiasDesplazaVencHabiles());
				fechaVencimientoInteresAMD = UtileriaDeDatos.tofecha8yyyyMMdd(fecVenInteresAMDCantDias);
			} 
										
			// If senDias is neither SI nor NO, neither branch runs, and fechaInicialAMDAux keeps 0
			// when it reaches the day-difference step.
			if (UtileriaDeDatos.isEquals(pcp.getSenDias(), Constantes.SI)) {
				
				logger.debug(NOM_COD_FUNCION + "Periodo en dias... senDias: {}", pcp.getSenDias());
				Date fecVenInteresAMD = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaVencimientoInteresAMD);
				Date fecVenInteresAMDCantDias = UtileriaDeDatos.fechaSumDias(fecVenInteresAMD, periodoPagoInteres);
				fechaVencimientoInteresAMD = UtileriaDeDatos.tofecha8yyyyMMdd(fecVenInteresAMDCantDias);
				fechaInicialAMDAux = fechaVencimientoInteresAMD;	
				pcp.setCantDiasDesplazaVencHabiles(new Integer(0));
			
				BuscarDatosDias buscarDatosDias = new BuscarDatosDias(jdbcTemplate, dbLink);
				
				// Must run before buscarDatosDias, which reads the anio, mes and dia keys this
				// call writes.
				agregarParametrosFIBuscarDatosDia(datos, fechaInicialAMDAux, null);
				
				logger.debug(NOM_COD_FUNCION + "Invocando funcion interna BuscarDatosDias...");
				buscarDatosDias.buscarDatosDias(datos);
				estadoDia = datos.obtenerString("estadoDia");
				logger.debug(NOM_COD_FUNCION + "EstadoDia recuperado: {}", estadoDia);
				// Any status other than "H" triggers the previous-business-day lookup.
				if (!UtileriaDeDatos.isEquals(estadoDia, "H") ){
					
					logger.debug(NOM_COD_FUNCION + "Recuperando anteriorFechaHabil, parametros: fechaInicialAMD: {}", fechaInicialAMD);
					fechaInicialAMD = fechaVencimientoInteresAMD;
					CalcularFecha calcularFecha = new CalcularFecha(jdbcTemplate, dbLink);
					// CalcularFecha reads these two keys. It overwrites "dias" with -1 and leaves
					// fechaInicio, diasHabiles, fechaInicial and fechaFinal in datos.
					datos.agregarDato("fechaInicialAMD", fechaInicialAMD);
					datos.agregarDato("dias", 0);
					calcularFecha.calcularFecha(datos);
					fechaFinalAMD = datos.obtenerInteger("fechaFinal");
					logger.debug(NOM_COD_FUNCION + "AnteriorFechaHabil recuperada: {}", fechaFinalAMD);
					
					Date fechaIni = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaInicialAMD);
					Date fechaFin = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaFinalAMD);
					// Measures how far back the business day lies from the period date, using the
					// argument order of diferenciaDiasFechas.
					Integer difDias = UtileriaDeDatos.diferenciaDiasFechas(fechaFin, fechaIni);
					logger.debug(NOM_COD_FUNCION + "Diferencia de dias entre fechaInicialAMD({}) y fechaFinalAMD({}), difDias: {}", fechaIni, fechaFin, difDias);
					// The earlier business day is taken only when the period exceeds that
					// difference. If the difference comes back as 3, a 1-day period keeps the
					// non-business date, while a 30-day period moves to the business day.
					if( UtileriaDeDatos.isGreater( periodoPagoInteres, difDias ) ){
						fechaVencimientoInteresAMD = fechaFinalAMD; 
					}
					
				} 
			}
			
			if (UtileriaDeDatos.isEquals(pcp.getSenDias(), Constantes.NO)) {
				
				logger.debug(NOM_COD_FUNCION + "Periodo en meses... senDias: {}", pcp.getSenDias());
				Date fecVencimientoInteresAMD = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaVencimientoInteresAMD);
				fecVencimientoInteresAMD = UtileriaDeDatos.fechaSumMeses(fecVencimientoInteresAMD, periodoPagoInteres);
				fechaVencimientoInteresAMD = UtileriaDeDatos.tofecha8yyyyMMdd(fecVencimientoInteresAMD);
				// Here fechaInicialAMDAux starts as the date after adding months. It is replaced
				// by the business day when one is looked up, so the later shift then spans only
				// the maturity cap.
				fechaInicialAMDAux = fechaVencimientoInteresAMD;	
				
				BuscarDatosDias buscarDatosDias = new BuscarDatosDias(jdbcTemplate, dbLink);
				
				agregarParametrosFIBuscarDatosDia(datos, fechaInicialAMDAux, null);
				
				logger.debug(NOM_COD_FUNCION + "Invocando funcion interna BuscarDatosDias...");
				buscarDatosDias.buscarDatosDias(datos);
				estadoDia = datos.obtenerString("estadoDia");
				logger.debug(NOM_COD_FUNCION + "EstadoDia recuperado: {}", estadoDia);
				if (!UtileriaDeDatos.isEquals(estadoDia, "H") ){
										
					logger.debug(NOM_COD_FUNCION + "Recuperando anteriorFechaHabil, parametros: fechaInicialAMD: {}", fechaInicialAMD);
					// Unlike the days branch, the months branch always takes the previous business
					// day, with no comparison against the period.
					fechaInicialAMD = fechaVencimientoInteresAMD;
					
					CalcularFecha calcularFecha = new CalcularFecha(jdbcTemplate, dbLink);
					datos.agregarDato("fechaInicialAMD", fechaInicialAMD);
					datos.agregarDato("dias", 0);
					calcularFecha.calcularFecha(datos);
					fechaFinalAMD = datos.obtenerInteger("fechaFinal");
					fechaInicialAMDAux = datos.obtenerInteger("fechaFinal");
					logger.debug(NOM_COD_FUNCION + "AnteriorFechaHabil recuperada: {}", fechaFinalAMD);
					
					fechaVencimientoInteresAMD = fechaFinalAMD;
					
				} 
			}
			
			// Caps the result at the loan maturity date stored in pcp.
			if (UtileriaDeDatos.isGreater(fechaVencimientoInteresAMD, pcp.getFechaVencimientoPrestamo())) {
				fechaVencimientoInteresAMD = pcp.getFechaVencimientoPrestamo();
			} 
			
			fechaVencimientoPeriodoPago = fechaVencimientoInteresAMD;
			// Sets up the shift calculation. The reference date is the date after adding the
			// period (or the business day in the months branch), and the end date is the final
			// result.
			fechaInicialAMD = fechaInicialAMDAux;
			fechaFinalAMD = fechaVencimientoPeriodoPago;
			
			Date dateFechaInicialAMDDiff = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaInicialAMD);
			Date dateFechaFinalAMDDiff = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaFinalAMD);
			// The new shift is written back into pcp. On the next call it is added to the due date
			// before the period, in the first step of this method.
			pcp.setCantDiasDesplazaVencHabiles(UtileriaDeDatos.diferenciaDiasFechas( dateFechaInicialAMDDiff, dateFechaFinalAMDDiff) );
			logger.debug(NOM_COD_FUNCION + "Nuevo valor de CantDiasDesplazaVencHabiles: {}, fechaInicialAMD: {}, fechaFinalAMD: {}", pcp.getCantDiasDesplazaVencHabiles(), dateFechaInicialAMDDiff, dateFechaFinalAMDDiff);
			
			// pcp has already been changed in place. It is re-added along with the updated
			// interest due date and the unchanged period.
			datos.agregarDato("pcp", pcp);
			datos.agregarDato("fechaVencimientoInteresAMD", fechaVencimientoInteresAMD);
			datos.agregarDato("periodoPagoInteres", periodoPagoInteres);
					
			logger.debug(NOM_COD_FUNCION + "Respuesta: fechaVencimientoPeriodoPago: {}", fechaVencimientoPeriodoPago);
			
			datos.agregarDato("fechaVencimientoPeriodoPago", fechaVencimientoPeriodoPago);
			
		} catch (TipoDatoException | ParseException e) {
			logger.error("Error inesperado: Parámetros incompletos para registro de transacción " + e.getMessage(), e);
			throw new ServicioException(21713, "Error inesperado: Parámetros incompletos para registro de transacción");
		}
		
	}
	
	/**
	 * Splits an 8-digit date into the string keys BuscarDatosDias expects. A non-null dia replaces
	 * the day taken from the date.
	 */
	private void agregarParametrosFIBuscarDatosDia (DatosOperacion datos, Integer fechaVencimientoInteresAMD, Integer dia){
		
		// Padding to 8 digits keeps the fixed substring positions valid for a 7-digit value.
		// Longer values are not truncated.
		String fechaVenIntAMDStr = StringUtils.leftPad(fechaVencimientoInteresAMD.toString(), 8, '0');
		
		datos.agregarDato("anio", fechaVenIntAMDStr.substring(0, 4));
		datos.agregarDato("mes", fechaVenIntAMDStr.substring(4, 6));
			
		if (UtileriaDeDatos.isNull(dia)){
			datos.agregarDato("dia", fechaVenIntAMDStr.substring(6, 8));
		}else{
			datos.agregarDato("dia", dia.toString());
		}
		
	}
	
	
	/**
	 * Finds the business day before a yyyyMMdd date by converting it to the 6-digit format,
	 * delegating to FSObtenerFechaSistema.anteriorFechaHabil, and converting the answer back.
	 */
	public class CalcularFecha extends FSBase{
		
		private static final String NOM_COD_FUNCION = "Funcion Interna PP210: Calcular fecha: ";
		
		public CalcularFecha(JdbcTemplate jdbcTemplate, String dbLink) {
			super(jdbcTemplate, dbLink);
		}

		public void calcularFecha(DatosOperacion datos) throws ServicioException, TipoDatoException, ParseException{
			
			/* Variables de entrada */
			Integer fechaInicialAMD = datos.obtenerInteger("fechaInicialAMD");
			Integer dias = datos.obtenerInteger("dias");
			//-----------------------------------------------------------------
			
			/* Variables para esta funcion */
			logger.debug(NOM_COD_FUNCION + "Iniciando funcion interna... parametros: fechaInicialAMD: {}, dias: {}", fechaInicialAMD, dias);
			Integer fechaInicial = new Integer(0);
			Integer fechaFinal = new Integer(0);
			//-----------------------------------------------------------------
			
			Date fechaInicialyMd;
			fechaInicialyMd = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaInicialAMD);
			// anteriorFechaHabil is given the date in the 6-digit format under fechaInicio,
			// together with diasHabiles set to 0.
			fechaInicial = UtileriaDeDatos.toFecha6(fechaInicialyMd);
			
			dias = dias * (-1);
			
			datos.agregarDato("fechaInicio", fechaInicial);
			datos.agregarDato("diasHabiles", 0);
			
			FSObtenerFechaSistema fs = new FSObtenerFechaSistema(jdbcTemplate, dbLink);
			
			//Se llama a fs de ObtenerFechaSistema anteriorFechaHabil
			//Salida fecha habil
			fs.anteriorFechaHabil(datos);
			
			Integer fechaHabil = datos.obtenerInteger("fechaHabil");
			
			// Whatever was passed in, "dias" in datos holds -1 after this method.
			dias = -1;
						
			datos.agregarDato("dias", dias);
			
			//Formatear fecha 
			fechaInicial = fechaHabil;
			
			// fechaHabil comes back in the 6-digit format. It is published unchanged as
			// fechaInicial and converted to yyyyMMdd as fechaFinal, which is the value the caller
			// reads.
			Date fechaHabilD = UtileriaDeDatos.fecha6ToDate( fechaInicial );
			fechaFinal = UtileriaDeDatos.tofecha8yyyyMMdd(fechaHabilD);
			
			logger.debug(NOM_COD_FUNCION + "Respuesta: fechaInicial: {}, fechaFinal: {}", fechaInicial, fechaFinal);
			
			datos.agregarDato("fechaInicial", fechaInicial);
			datos.agregarDato("fechaFinal", fechaFinal);
			
			
		}
		
	}
	
/**
 * Looks up one character of a month's calendar string to give the status of a single day. The day,
 * month and year are taken from string keys in datos.
 */
public class BuscarDatosDias extends FSBase{
		
	private static final String NOM_COD_FUNCION = "Funcion Interna PP210: Buscar datos dias: ";
	
	/** Constructor para el objeto.
	 * @param jdbcTemplate Objeto de spring jdbc.
	 * @param dbLink Código de DBLINK hacia el host.
	 */
	public BuscarDatosDias(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}
	
	/**
	 * Fetches the per-day status string for one year and month. The SQL passes through the
	 * inherited query method before it runs.
	 */
	private static final String SELECT_LINC_SFBDB_DAMCS = 
			"SELECT DVEDIAMES AS estadoCalendarioCierre"
			+ "\tFROM LINC.SFBDB_DAMCS@DBLINK@"
			+ "\tWHERE"
			+ "\tDFE_ANO = ?"
			+ "\t\tAND DFE_MES = ?";

	public void buscarDatosDias(DatosOperacion datos) throws TipoDatoException{
		
		/* Variables de entrada */
		Integer dia = Integer.valueOf(datos.obtenerString("dia"));
		String mes = datos.obtenerString("mes");
		String anio = datos.obtenerString("anio");
		// Keeps the third and fourth characters of the four-digit year, so DFE_ANO is matched
		// against the last two digits.
		anio = anio.substring(2, 4);
		
		//-----------------------------------------------------------------
		
		/* Variables para esta funcion */
		logger.debug(NOM_COD_FUNCION + "Iniciando funcion interna... parametros: dia: {}, mes:{}, anio: {}", dia, mes, anio);
		String estadoDia = "";
		//-----------------------------------------------------------------
		
		// Cada caracter de DVEDIAMES representa el estado de un dia del mes
		String estadoCalendarioCierre = jdbcTemplate.queryForObject(
				query(SELECT_LINC_SFBDB_DAMCS), String.class, anio, mes);
		// Day 5 gives substring(4, 5), the fifth character. A day beyond the string length throws
		// StringIndexOutOfBoundsException.
		estadoDia = estadoCalendarioCierre.substring(dia - 1, dia);
		
		logger.debug(NOM_COD_FUNCION + "Respuesta: estadoDia: {}", estadoDia);
		datos.agregarDato("estadoDia", estadoDia);
	}
}

}
