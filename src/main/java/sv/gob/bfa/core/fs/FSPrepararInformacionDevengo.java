/*
 * Computes the accrual day counts and month lengths a loan's interest accrual needs, for a payment
 * date taken with the loan's last accrual date. It reads the loan object "pcp" and the integer
 * "fechaPago" from the request data and builds a due date in the reference month. It looks up the
 * previous month's closing day in the calendar table and sets that due date between the two dates.
 * It then splits the accrued days around the due date and the previous month's end into four
 * counts. It writes those counts and two day-basis values back into the same request data.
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

public class FSPrepararInformacionDevengo extends FSBase {
	/**
	 * Prefix placed on the info log line so the entries of this routine can be told apart.
	 */
	private static final String NOM_COD_FUNC = "FSPID: ";
	
	private static final String SELECT_SFBDB_DAMCS = "SELECT DNUDIAMES as numDias FROM LINC.SFBDB_DAMCS@DBLINK@ WHERE DFE_ANO = ? AND DFE_MES = ?";
	
	public FSPrepararInformacionDevengo(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}

	/**Funcion de soporte para preparar la informacion para calcular el devengo
	 * @param datos Peticion con informacion de parametros requeridos.
	 * @exception ServicioException Ocurre cuando se produce un error inesperado
	 */
	public void prepararInformacionDevengo(DatosOperacion datos) throws ServicioException {
		// Requires "pcp" and "fechaPago" in datos, with fechaPago and the loan's dates as
		// eight-digit yyyyMMdd integers, because every date part below is cut out by fixed
		// substring positions.
		logger.info(NOM_COD_FUNC + "Iniciando funcion de soporte preparar informacion devengo");
		logger.debug("Declaracion de variables");
		
		String fechaAux = "0";
		String fechaPagoAnterior = "0";
		String fechaPagoAnteriorAux = "0";
		
		Integer diaPago = 0;
		Integer mesPago = 0;
		Integer anioPago = 0;
		Integer diaVencimientoInteres = 0;
		Integer fechaPago = 0;
		
		String mesPagoAux = "0";
		String anioPagoAux = "0";
		
		String fechaVencimientoAux = "0";
		
		// diaMe1 and diaMe2 stay 1 unless the loan's senDias flag is NO, in which case each
		// becomes 30.
		Integer diaMe1 = 1;
		Integer diaMe2 = 1;
		
		// The four counts stay zero whenever the accrual date equals the payment date, because
		// every block that fills them needs the two dates to differ.
		Integer dias11 = 0;
		Integer dias12 = 0;
		Integer dias21 = 0;
		Integer dias22 = 0;
		
		CuentaPrestamo pcp = null;
		
		try {
			pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
			
			fechaPago = datos.obtenerInteger("fechaPago");

			logger.debug("Simular vencimiento de interés en el mes del pago");
			// Only the day of the interest due date is kept; for 20240315 the cuts give day 15,
			// month 3 and year 2024.
			diaVencimientoInteres = Integer.parseInt(pcp.getFechaVencimientoInteres().toString().substring(6,8));
			diaPago = Integer.parseInt(fechaPago.toString().substring(6,8));
			mesPago = Integer.parseInt(fechaPago.toString().substring(4,6));
			anioPago = Integer.parseInt(fechaPago.toString().substring(0,4));
			fechaPagoAnterior = fechaPago.toString();
			
			fechaAux = fechaPago.toString();
			fechaPagoAnteriorAux = fechaPago.toString();

			logger.debug("Compara las fechas de acumulación de devengo y fecha de pago");
			// When the accrual date is on or after the payment date, the reference month follows
			// the accrual date instead.
			if (UtileriaDeDatos.isGreaterOrEquals(pcp.getFechaAcumulacionDevengo(), fechaPago)) {
				fechaPagoAnterior = pcp.getFechaAcumulacionDevengo().toString();
				fechaPagoAnteriorAux = pcp.getFechaAcumulacionDevengo().toString();
				
				fechaAux = fechaPagoAnterior;
				diaPago = Integer.parseInt(fechaPagoAnterior.substring(6, 8));
				mesPago = Integer.parseInt(fechaPagoAnterior.substring(4, 6));
				anioPago = Integer.parseInt(fechaPagoAnterior.substring(0, 4));

				// The payment date's month is used again when the due day falls later than the
				// accrual day; accrual 20240320, payment 20240310 and due day 25 give back March
				// from the payment date.
				if (UtileriaDeDatos.isGreater(diaVencimientoInteres, diaPago)) {
					fechaAux = fechaPago.toString();
					diaPago = Integer.parseInt(fechaPago.toString().substring(6, 8));
					mesPago = Integer.parseInt(fechaPago.toString().substring(4, 6));
					anioPago = Integer.parseInt(fechaPago.toString().substring(0, 4));
				}
			}

			diaPago = diaVencimientoInteres;
			mesPagoAux = fechaAux.substring(4, 6);
			anioPagoAux = fechaAux.substring(0, 4);
			// Due date simulated in the reference month. For example, reference 20240315 with due
			// day 5 gives 20240305; a due day past the month's end gives its last day (20240430).
			fechaVencimientoAux = UtileriaDeDatos.tofecha8yyyyMMdd(UtileriaDeDatos.configDiaMes(
					UtileriaDeDatos.fecha8ToDateyyyyMMdd(Integer.parseInt(anioPagoAux+mesPagoAux+"01")), diaVencimientoInteres)).toString();

			logger.debug("Calcula dias del mes actual");
			diaMe2 = 1;
			// With senDias set to NO, diaMe2 becomes 30.
			if (UtileriaDeDatos.isEquals(pcp.getSenDias(), Constantes.NO)) {
				fechaAux = fechaPagoAnterior;
				mesPagoAux = fechaAux.substring(4, 6);
				anioPagoAux = fechaAux.substring(0, 4);

				diaMe2 = 30;
			}

			logger.debug("Fecha fin de mes anterior y días del mes anterior");
			diaMe1 = 1;
			// The month steps back by one and wraps across the year, so a reference in January
			// 2024 gives month 12 of 2023.
			mesPago--;
			if (UtileriaDeDatos.isEquals(mesPago, new Integer(0))) {
				mesPago = 12;
				anioPago--;
			}

			// La tabla de calendarizacion guarda el anio con dos digitos
			Integer anioAuxQuery = anioPago % 100;
			
			// Spring's queryForObject throws when no row matches, and that runtime exception is
			// not in this method's catch list.
			Integer numDias = jdbcTemplate.queryForObject(query(SELECT_SFBDB_DAMCS), Integer.class, anioAuxQuery, mesPago);

			// Built by joining strings; year 2023, month 12 and a table value of 31 give 20231231.
			fechaPagoAnteriorAux = anioPago.toString() + StringUtils.leftPad(mesPago.toString(), 2, '0') + numDias.toString();

			if (UtileriaDeDatos.isEquals(pcp.getSenDias(), Constantes.NO)) {
				diaMe1 = 30;
			}

			logger.debug("Ajusta fecha de vencimiento auxiliar");
			// When the payment is later, the due date is held between the accrual date and the
			// payment date: it becomes the payment date if the previous month's end already
			// reaches it, and it becomes the accrual date if it falls before that date.
			if (UtileriaDeDatos.isGreater(fechaPago, pcp.getFechaAcumulacionDevengo())) {
				if (UtileriaDeDatos.isGreaterOrEquals(Integer.parseInt(fechaPagoAnteriorAux), fechaPago)) {
					fechaVencimientoAux = fechaPago.toString();
				}
				if (UtileriaDeDatos.isGreater(pcp.getFechaAcumulacionDevengo(), Integer.parseInt(fechaVencimientoAux))) {
					fechaVencimientoAux = pcp.getFechaAcumulacionDevengo().toString();
				}
			}

			// Mirror of the block above for an accrual date later than the payment, so the due
			// date again lies between the two dates.
			if (UtileriaDeDatos.isGreater(pcp.getFechaAcumulacionDevengo(), fechaPago)) {
				if (UtileriaDeDatos.isGreaterOrEquals(Integer.parseInt(fechaPagoAnteriorAux), pcp.getFechaAcumulacionDevengo())) {
					fechaVencimientoAux = pcp.getFechaAcumulacionDevengo().toString();
				}
				if (UtileriaDeDatos.isGreater(fechaPago, Integer.parseInt(fechaVencimientoAux))) {
					fechaVencimientoAux = fechaPago.toString();
				}
			}

			logger.debug("Calcula días de devengo antes y después de vencimiento auxiliar");
			// dias11 spans accrual date to due date and dias22 spans due date to payment. For
			// accrual 20240220, payment 20240310 and due date 20240305, both spans are measured.
			// Each span is skipped when its two ends are the same date.
			if (UtileriaDeDatos.isGreater(fechaPago, pcp.getFechaAcumulacionDevengo())) {
				if (!UtileriaDeDatos.isEquals(pcp.getFechaAcumulacionDevengo(), Integer.parseInt(fechaVencimientoAux))) {
					Integer fechaInicialCalculoInteres = pcp.getFechaAcumulacionDevengo();
					Integer fechaFinalCalculoInteres = Integer.parseInt(fechaVencimientoAux);

					Date fechaIni = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaInicialCalculoInteres);
					Date fechaFin = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaFinalCalculoInteres);
					
					dias11 = UtileriaDeDatos.diferenciaDiasFechas(fechaIni, fechaFin);
				}
				if (!UtileriaDeDatos.isEquals(fechaPago, Integer.parseInt(fechaVencimientoAux))) {
					Integer fechaInicialCalculoInteres = Integer.parseInt(fechaVencimientoAux);
					Integer fechaFinalCalculoInteres = fechaPago;

					Date fechaIni = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaInicialCalculoInteres);
					Date fechaFin = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaFinalCalculoInteres);
					
					dias22 = UtileriaDeDatos.diferenciaDiasFechas(fechaIni, fechaFin);
				}
			}

			// Same two spans as the block above, measured between the same ends when the accrual
			// date is the later one.
			if (UtileriaDeDatos.isGreater(pcp.getFechaAcumulacionDevengo(), fechaPago)) {
				if (!UtileriaDeDatos.isEquals(pcp.getFechaAcumulacionDevengo(), Integer.parseInt(fechaVencimientoAux))) {
					Integer fechaInicialCalculoInteres = pcp.getFechaAcumulacionDevengo();
					Integer fechaFinalCalculoInteres = Integer.parseInt(fechaVencimientoAux);
					
					Date fechaIni = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaInicialCalculoInteres);
					Date fechaFin = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaFinalCalculoInteres);
					
					dias11 = UtileriaDeDatos.diferenciaDiasFechas(fechaIni, fechaFin);
				}
				if (!UtileriaDeDatos.isEquals(fechaPago, Integer.parseInt(fechaVencimientoAux))) {
					Integer fechaInicialCalculoInteres = Integer.parseInt(fechaVencimientoAux);
					Integer fechaFinalCalculoInteres = fechaPago;
					
					Date fechaIni = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaInicialCalculoInteres);
					Date fechaFin = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaFinalCalculoInteres);
					
					dias22 = UtileriaDeDatos.diferenciaDiasFechas(fechaIni, fechaFin);
				}
			}

			logger.debug("Calcula dias de diferentes ponderaciones y contabilizaciones");
			// When both dates are on or after the previous month's end, every day counts in the
			// current month. Accrual 20240301 and payment 20240310 against an end of 20240229 move
			// all of dias11 into dias12.
			if (UtileriaDeDatos.isGreaterOrEquals(pcp.getFechaAcumulacionDevengo(), Integer.parseInt(fechaPagoAnteriorAux))
				  && UtileriaDeDatos.isGreaterOrEquals(fechaPago, Integer.parseInt(fechaPagoAnteriorAux))) {

				dias12 = dias11;
				dias11 = 0;
			} 
			else if (UtileriaDeDatos.isEquals(fechaPagoAnteriorAux, fechaVencimientoAux)) {
				// The first payment period is not split here: the step at the end adds its
				// second-month counts to the first-month ones.
				if (!UtileriaDeDatos.isEquals(pcp.getSenPrimerPeriodo(), Constantes.SI)) {
					// Flag that decides whether part of dias11 is moved; it is set by either of
					// the two tests below.
					Integer senPeriodo = Constantes.NO;

					// Forward case: a positive dias11 with the previous month's end lying between
					// the accrual date and the due date.
					if (UtileriaDeDatos.isGreaterThanZero(dias11) &&
							UtileriaDeDatos.isGreaterOrEquals(Integer.parseInt(fechaPagoAnteriorAux), pcp.getFechaAcumulacionDevengo()) &&
							UtileriaDeDatos.isGreaterOrEquals(Integer.parseInt(fechaVencimientoAux), Integer.parseInt(fechaPagoAnteriorAux))) {
						senPeriodo = Constantes.SI;
					}
					
					// Backward case: a negative dias11 with the previous month's end lying between
					// the payment date and the due date.
					if (UtileriaDeDatos.isGreater(new Integer(0), dias11) && 
							UtileriaDeDatos.isGreaterOrEquals(Integer.parseInt(fechaPagoAnteriorAux), fechaPago) &&
							UtileriaDeDatos.isGreaterOrEquals(Integer.parseInt(fechaVencimientoAux), Integer.parseInt(fechaPagoAnteriorAux))) {
						senPeriodo = Constantes.SI;
					}
					
					if (UtileriaDeDatos.isEquals(senPeriodo, Constantes.SI)) {
						Integer fechaInicialCalculoInteres = Integer.parseInt(fechaPagoAnteriorAux);
						Integer fechaFinalCalculoInteres = Integer.parseInt(fechaVencimientoAux);

						Date fechaIni = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaInicialCalculoInteres);
						Date fechaFin = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaFinalCalculoInteres);
						
						// The days between the previous month's end and the due date come off
						// dias11 and become dias12, so their sum is kept.
						dias11 = dias11 - Math.abs(UtileriaDeDatos.diferenciaDiasFechas(fechaIni, fechaFin));
						dias12 = Math.abs(UtileriaDeDatos.diferenciaDiasFechas(fechaIni, fechaFin));
					}

					senPeriodo = Constantes.NO;
					// Same pair of tests for dias22, with the previous month's end on or after the
					// due date and placed against the payment date or the accrual date.
					if (UtileriaDeDatos.isGreaterThanZero(dias22) && 
							UtileriaDeDatos.isGreaterOrEquals(Integer.parseInt(fechaPagoAnteriorAux), Integer.parseInt(fechaVencimientoAux)) &&
							UtileriaDeDatos.isGreaterOrEquals(fechaPago, Integer.parseInt(fechaPagoAnteriorAux))) {
						senPeriodo = Constantes.SI;
					}
					if (UtileriaDeDatos.isGreater(new Integer(0), dias22) &&
							UtileriaDeDatos.isGreaterOrEquals(Integer.parseInt(fechaPagoAnteriorAux), Integer.parseInt(fechaVencimientoAux)) &&
							UtileriaDeDatos.isGreaterOrEquals(pcp.getFechaAcumulacionDevengo(), Integer.parseInt(fechaPagoAnteriorAux))) {
						senPeriodo = Constantes.SI;
					}
					if (UtileriaDeDatos.isEquals(senPeriodo, Constantes.SI)) {
						Integer fechaInicialCalculoInteres = Integer.parseInt(fechaVencimientoAux);
						Integer fechaFinalCalculoInteres = Integer.parseInt(fechaPagoAnteriorAux);

						Date fechaIni = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaInicialCalculoInteres);
						Date fechaFin = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaFinalCalculoInteres);

						// The part of dias22 between the due date and the end of the previous
						// month moves to dias21.
						dias21 = Math.abs(UtileriaDeDatos.diferenciaDiasFechas(fechaIni, fechaFin));
						// Subtracting keeps dias21 plus dias22 equal to the span measured earlier.
						dias22 = dias22 - dias21;
					}
				}
			}

			logger.debug("El segundo mes no corre cuando es el primer periodo de pago");
			// The second-month counts join the first-month ones, so no day is lost.
			if (UtileriaDeDatos.isEquals(pcp.getSenPrimerPeriodo(), Constantes.SI)) {
				dias11 = dias11 + dias21;
				dias12 = dias12 + dias22;
				dias21 = 0;
				dias22 = 0;
			}
			
			// The outputs are written only when every step above succeeds; the next steps read
			// them back under these keys.
			datos.agregarDato("diaMe1", diaMe1);
			datos.agregarDato("diaMe2", diaMe2);
			datos.agregarDato("dias11", dias11);
			datos.agregarDato("dias12", dias12);
			datos.agregarDato("dias21", dias21);
			datos.agregarDato("dias22", dias22);
		} catch (TipoDatoException | ParseException e) {
			// Only data-type and date-parsing failures become ServicioException 21718; a
			// NumberFormatException from parseInt or a failed query passes through unwrapped.
			logger.error("Error inesperado: Parámetros incompletos para registro de transacción "+e.getMessage(), e);
			throw new ServicioException(21718, 
					"Revisar PrepararInformacionDevengo en SVC-COMUNES: Parámetros incompletos para registro de transacción");
		}
		
	}
}
