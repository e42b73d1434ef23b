/*
 * Records an extraordinary payment on a loan account as a new unpaid invoice row in
 * LINC.SFBDB_PPMFA. It takes pcp, fechaPago, interesPendientePago, valorCapital and
 * sumInteresDevengadoNoFacturadoAux from datos, and bumps the invoice and unpaid-invoice counters.
 * It then fetches a fresh glb_dtime key from a database function and inserts the row with that
 * key. Afterwards the capital comes off the theoretical balance, the interest comes off both
 * accrued-not-invoiced sums, and the values are written back into datos. Any missing or mistyped
 * input ends in code 21707.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;

import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.UtileriaDeDatos;

public class FSAplicarAbonoExtra extends FSBase {
	
	/**
	 * Prefix added to every log line from this class.
	 */
	private static final String NOM_COD_FUNCION = "Funcion Interna PP210: Aplicar abono extra: ";

	/*
	INSERT INTO LINC.SFBDB_PPMFA@DBLINK@(
	glb_dtime,
	PCL_ADMIN,
	PCOMOTEMI,
	PCU_MONED,
	PCU_OFICI,
	PCU_PRODU,
	PCUDIGVER,
	PCUNUMCUE,
	PFE_FACTU,
	PFE_VENCI,
	PFEPRXVEN,
	PTAANOMOR,
	PTAANOINT,
	PTAANOEXT,
	PFE_ESTAD,
	PFEPAGEXT,
	PFEPAGINT,
	PFEPAGVEN,
	PFEPAGMOR,
	PFEPAGPRO,
	PNU_FACTU,
	PNUFINFAC,
	PNUINIFAC,
	PCO_ESTAD,
	PSEPAGEXT,
	PSEPAGVEN,
	PSEPAGINT,
	PSEPAGMOR,
	PSEPAGPRO,
	PVA_CAPIT,
	PVA_INTER,
	PVAINTEXT,
	PVA_MORA,
	PVAGASEXT,
	PVAGASPRO,
	PFEULTCAP,
	PNUACTRES,
	PVAEXTCAP,
	PVAMORCAP,
	PVAPAGCAP,
	PVAPAGEXT,
	PVAPAGINT,
	PVAPAGMOR,
	PVAPAGPRO,
	PVAPAGVEN)
	Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,
	?, ?, ?, ?, ?, ?, ?, ?, ?, ?,
	?, ?, ?, ?, ?, ?, ?, ?, ?, ?,
	?, ?, ?, ?, ?, ?, ?, ?, ?, ?,
	?, ?, ?, ?, ?)
	*/
	private static final String INSERT_LINC_SFBDB_PPMFA = "INSERT INTO LINC.SFBDB_PPMFA@DBLINK@("
			+ "      glb_dtime,"
			+ " PCL_ADMIN,"
			+ " PCOMOTEMI,"
			+ " PCU_MONED,"
			+ "PCU_OFICI,"
			+ " PCU_PRODU,"
			+ " PCUDIGVER,"
			+ " PCUNUMCUE,"
			+ "PFE_FACTU,"
			+ " PFE_VENCI,"
			+ " PFEPRXVEN,"
			+ "PTAANOMOR,"
			+ " PTAANOINT,"
			+ " PTAANOEXT,"
			+ " PFE_ESTAD,"
			+ "PFEPAGEXT,"
			+ " PFEPAGINT,"
			+ " PFEPAGVEN,"
			+ " PFEPAGMOR,"
			+ "PFEPAGPRO,"
			+ " PNU_FACTU,"
			+ " PNUFINFAC,"
			+ " PNUINIFAC,"
			+ "PCO_ESTAD,"
			+ " PSEPAGEXT,"
			+ " PSEPAGVEN,"
			+ " PSEPAGINT,"
			+ "PSEPAGMOR,"
			+ " PSEPAGPRO,"
			+ " PVA_CAPIT,"
			+ " PVA_INTER,"
			+ "PVAINTEXT, "
			+ " PVA_MORA,"
			+ " PVAGASEXT,"
			+ " PVAGASPRO,"
			+ "PFEULTCAP,"
			+ " PNUACTRES,"
			+ " PVAEXTCAP,"
			+ " PVAMORCAP,"
			+ "PVAPAGCAP,"
			+ " PVAPAGEXT,"
			+ " PVAPAGINT,"
			+ " PVAPAGMOR,"
			+ "PVAPAGPRO,"
			+ " PVAPAGVEN)"
			+ " Values (?,"
			+ " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
			+ " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
			+ " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
			+ " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
			+ " ?, ?, ?, ?)";

	
	/**
	 * Runs against DUAL through a database function and returns the key for the new row. It
	 * contains no link token, so it is used without query().
	 */
	private static final String SELECT_MADMIN_GENERATE_GLBDTIME_DIF = "SELECT MADMIN.GENERATE_GLBDTIME_DIF AS GLBDTIME FROM DUAL";


	public FSAplicarAbonoExtra(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}
	
	/**
	 * Needs "pcp", "fechaPago", "interesPendientePago", "valorCapital" and
	 * "sumInteresDevengadoNoFacturadoAux" in datos beforehand.
	 */
	public void aplicarAbonoExtra(DatosOperacion datos) throws ServicioException {
		logger.debug(NOM_COD_FUNCION + "Iniciando ejecucion de funcion interna...");
		try {
			CuentaPrestamo pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
			Integer fechaPago = datos.obtenerInteger("fechaPago");
			BigDecimal interesPendientePago = datos.obtenerBigDecimal("interesPendientePago");
			BigDecimal valorCapital = datos.obtenerBigDecimal("valorCapital");
			BigDecimal sumInteresDevengadoNoFacturadoAux = datos.obtenerBigDecimal("sumInteresDevengadoNoFacturadoAux");
			// Incremented before the insert, so the new row carries the next number. Example: 4
			// becomes 5, and PNU_FACTU is 5.
			pcp.setNumFactura(pcp.getNumFactura() + 1);
			pcp.setNumFacturaImpagada(pcp.getNumFacturaImpagada() + 1);
			// A fresh glb_dtime gives the new row its own key; rows in this table are later
			// deleted by that value.
			Long glbDtimePPMFA = jdbcTemplate.queryForObject(SELECT_MADMIN_GENERATE_GLBDTIME_DIF, Long.class);
			// The 45 values follow the column list in order: fechaPago fills both PFE_FACTU and
			// PFE_VENCI, valorCapital goes to PVA_CAPIT, the pending interest to PVA_INTER,
			// PCO_ESTAD and the five PSEPAG flags are set to unpaid, PNUACTRES gets a blank, and
			// every date or amount already paid starts at zero.
			Object[] paramsPPMFA = {
					glbDtimePPMFA, 			// 1
					Constantes.PP_ESTADO_FACTURA_VIGENTE, 			// 2
					Constantes.PP_ESTADO_FACTURA_ABONO_EXTRAORDINARIO, 			// 3
					pcp.getCodMoneda(), 				// 4
					pcp.getCodOficina(),				// 5
					pcp.getCodProducto(), 			// 6
					pcp.getDigitoVerificador(), 				// 7
					pcp.getNumCuenta(), 				// 8
					fechaPago, 				// 9
					fechaPago, 				// 10
					pcp.getFechaVencimientoInteres(), 				// 11
					pcp.getTasaAnualMora(), 	// 12
					pcp.getTasaAnualInteresNormal(), 				// 13
					pcp.getTasaAnualInteresCompensatorio(),			// 14
					new Integer(0), 				// 15
					new Integer(0), 				// 16
					new Integer(0), 				// 17
					new Integer(0), 				// 18
					new Integer(0), 				// 19
					new Integer(0), 				// 20
					pcp.getNumFactura(), 			// 21
					new Integer(0), 				// 22
					new Integer(0), 				// 23
					Constantes.PP_ESTADO_FACTURA_IMPAGA, 				// 24
					Constantes.PP_SENIAL_IMPAGA, 	// 25
					Constantes.PP_SENIAL_IMPAGA, 	// 26
					Constantes.PP_SENIAL_IMPAGA, 	// 27
					Constantes.PP_SENIAL_IMPAGA, 	// 28
					Constantes.PP_SENIAL_IMPAGA, 	// 29
					valorCapital, 	// 30
					interesPendientePago, 	// 31
					new Integer(0), 				// 32
					new Integer(0), 				// 33
					new Integer(0), 				// 34
					new Integer(0), 				// 35
					new Integer(0), 				// 36
					" " , 							// 37
					new Integer(0),					// 38 VALOR DE LA EXTENCION DEL CAPITAL
					new Integer(0),					// 39 Valor de la mora pagada al capital
					new Integer(0),					// 40 Valor del pago al total del capital
					new Integer(0),					// 41 Valor del pago de la extension
					new Integer(0),					// 42 Valor del pago al total del interes
					new Integer(0),					// 43 Valor del pago al total de la mora
					new Integer(0),					// 44 Valor del pago de los gastos administrativos
					new Integer(0)					// 45 Valor del vencido
			};
			logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia INSERT LINC SFBDB PPMFA, parametros: {}",
					Arrays.toString(paramsPPMFA));
			// The labelled overload logs the statement and wraps a DataAccessException into
			// ServicioException 20865.
			this.ejecutarSentencia(query(INSERT_LINC_SFBDB_PPMFA), paramsPPMFA, "INSERT_LINC_SFBDB_PPMFA");
			// Example: an aux of 30 with 12 of pending interest becomes 18.
			sumInteresDevengadoNoFacturadoAux = sumInteresDevengadoNoFacturadoAux.subtract(interesPendientePago);
			// Accrual now counts from the payment date, because interest up to that date has been
			// invoiced in the new row.
			pcp.setFechaAcumulacionDevengo(fechaPago);
			// Example: a saldoTeorico of 1000 minus 200 of capital leaves 800.
			pcp.setSaldoTeorico(pcp.getSaldoTeorico().subtract(valorCapital));
			// Only moves the unpaid-due date earlier, never later, so a new invoice due sooner
			// becomes the oldest unpaid one.
			if (UtileriaDeDatos.isGreater(pcp.getFechaVencimientoImpago(), fechaPago)) {
				pcp.setFechaVencimientoImpago(fechaPago);
			}
			datos.agregarDato("pcp", pcp); // sale
			datos.agregarDato("fechaPago", fechaPago); // sale
			datos.agregarDato("interesPendientePago", interesPendientePago); // sale
			datos.agregarDato("valorCapital", valorCapital); // sale
			// pcp's own accrued-not-invoiced sum drops by the same interest that was taken from
			// the aux value.
			pcp.setSumInteresDevengadoNoFacturado(pcp.getSumInteresDevengadoNoFacturado().subtract(interesPendientePago));
			logger.debug(NOM_COD_FUNCION + "Retornando parametro de respuesta: sumInteresDevengadoNoFacturadoAux: {}",
					sumInteresDevengadoNoFacturadoAux);
			datos.agregarDato("sumInteresDevengadoNoFacturadoAux", sumInteresDevengadoNoFacturadoAux); // sale
		} catch (TipoDatoException | ParseException e) {
			logger.error("Error inesperado: Parámetros incompletos para registro de transacción " + e.getMessage(), e);
			throw new ServicioException(21707, "Error inesperado: Parámetros incompletos para registro de transacción");
		}
	}

}
