/*
 * Computes the overdue balances and interest totals of the loan account stored under "pcp" in
 * datos, using datos as the shared bag for inputs, intermediate dates and results. It first asks
 * FSObtenerFechaSistema for the next business day after fechaSistema and uses it to decide which
 * unpaid capital counts as overdue. It then sums the balances of unpaid and partial invoices,
 * resolves the last payment date (falling back to the account's own field), and finally walks
 * every invoice in number order to total compensatory and default interest and count paid
 * invoices. The updated pcp and the totals are written back into datos.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;

public class FSCalcularVariablesVencimiento extends FSBase {
	
	/**
	 * Prefix for this function's debug messages.
	 */
	private static final String NOM_COD_FUNCION = "Funcion Interna PP210: Calcular variables vencimiento: ";

	public FSCalcularVariablesVencimiento(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}

	/**
	 * Reads "pcp" and "fechaSistema" from datos and writes saldoMoraVencido,
	 * saldoCompensatorioVencido, saldoInteresNormalVencido, fechaUltimoPago, cantidadCuotasPagadas
	 * and the modified pcp back into it.
	 */
	public void calcularVariablesVencimiento(DatosOperacion datos) throws ServicioException {
		logger.debug(NOM_COD_FUNCION + "Iniciando ejecucion...");
		logger.debug("Definición de variables internas");
		
		CuentaPrestamo pcp = null;
		
		BigDecimal saldoMoraVencido = BigDecimal.ZERO;
		Integer cantidadCuotasPagadas = 0;
		Integer fechaProximaHabil = 0;
		BigDecimal saldoInteresNormalVencido = BigDecimal.ZERO;
		BigDecimal saldoCompensatorioVencido = BigDecimal.ZERO;
		
		Integer fechaUltimoPago = 0;
		FSObtenerFechaSistema fs = null;
		Integer fechaHabil = 0;
		Date fecha8 = null;
		
		AdaptadorDeMapa adaptador = null;

		try {
			// The account object is changed in place and stored again under the same key at the
			// end.
			pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
			
			// Inicializar variables internas
				pcp.setSumInteresCompensaDevengado(BigDecimal.ZERO);
				pcp.setSumInteresCompensaPagado(BigDecimal.ZERO);
				pcp.setSumInteresMoraDevengado(BigDecimal.ZERO);
				pcp.setInteresMoraPagado(BigDecimal.ZERO);
				// These fields are reset because the invoice loops below add to their current
				// values; without the reset a second call on the same pcp would count every
				// invoice twice.
				pcp.setSaldoVencido(BigDecimal.ZERO);
							
			// Obtener la fecha del sistema
				Integer fechaPago= datos.obtenerInteger("fechaSistema");
			
			// Definir fecha de la próxima operación hábil
			logger.debug("Definiendo fecha próxima hábil");
				// fechaInicio and diasHabiles are the inputs siguienteFechaHabil reads, so they
				// must be set before the call; it leaves its result under "fechaHabil".
				datos.agregarDato("fechaInicio", fechaPago);
				datos.agregarDato("diasHabiles", 1);
				
				fs = new FSObtenerFechaSistema(jdbcTemplate,dbLink);
				fs.siguienteFechaHabil(datos);
					
				fechaHabil = datos.obtenerInteger("fechaHabil");
				
				// The business date goes through a Date so it can be compared with
				// fechaVencimientoFactura in the form returned by tofecha8yyyyMMdd.
				fecha8= UtileriaDeDatos.fecha6ToDate(fechaHabil);
				fechaProximaHabil = UtileriaDeDatos.tofecha8yyyyMMdd(fecha8);
				
			// Realizar cálculos de variables vencidas
				logger.debug("Calculo de variables vencidas");

				Integer senPrimeraVez = Constantes.SI; //Indicador de primera vez y no haya factura desde que un crédito se colocó en mora.

				List<Map<String, Object>> listadoFacturasSinPagar = recuperaFacturasSinPagar(pcp);

				// With no unpaid or partial invoices the three balances stay at zero and
				// saldoVencido keeps its reset value.
				for(Map<String,Object> map : listadoFacturasSinPagar) {
					adaptador  = UtileriaDeDatos.adaptarMapa(map);
					
					BigDecimal valorInteresNormalFacturado = adaptador.getBigDecimal("valorInteresNormalFacturado");
					BigDecimal valorInteresNormalPagado = adaptador.getBigDecimal("valorInteresNormalPagado");
					// saldo vencido por interés normal
					saldoInteresNormalVencido = saldoInteresNormalVencido.add(valorInteresNormalFacturado).subtract(valorInteresNormalPagado);
					// saldo vencido por interés compensatorio
					saldoCompensatorioVencido = saldoCompensatorioVencido.add(adaptador.getBigDecimal("valorInteresCompenFacturado"));
					saldoCompensatorioVencido = saldoCompensatorioVencido.subtract(adaptador.getBigDecimal("valorInteresCompenPagado"));
					// saldo vencido por interés moratorio
					saldoMoraVencido = saldoMoraVencido.add(adaptador.getBigDecimal("valorInteresMoraFacturado"));
					saldoMoraVencido = saldoMoraVencido.subtract(adaptador.getBigDecimal("valorInteresMoraPagado"));
					
					// Capital counts as overdue only when isGreater reports the next business day
					// as greater than the invoice due date; an invoice with capital 100 and 40
					// paid then adds 60 to saldoVencido.
					if(UtileriaDeDatos.isGreater(fechaProximaHabil , adaptador.getInteger("fechaVencimientoFactura"))){
						pcp.setSaldoVencido(pcp.getSaldoVencido().add(adaptador.getBigDecimal("valorCapital").subtract(adaptador.getBigDecimal("valorCapitalPagado"))));
					}
					
					if(UtileriaDeDatos.isEquals(adaptador.getInteger("senPagoInteresMoratorio") , Constantes.SI)
					&& UtileriaDeDatos.isEquals(senPrimeraVez , Constantes.SI)){
						senPrimeraVez = Constantes.NO;
					}
				}
				
				datos.agregarDato("saldoMoraVencido", saldoMoraVencido);
				datos.agregarDato("saldoCompensatorioVencido", saldoCompensatorioVencido);
				datos.agregarDato("saldoInteresNormalVencido", saldoInteresNormalVencido);
				
			// Recuperar la fecha del último pago
				logger.debug("Obteniendo fecha de último pago");				
					// The five values fill the placeholders of SELECT_FEC_ULT_PAGO in order,
					// restricting it to invoices in the paid or partial state.
					Object[] paramsPPMFA1 = new Object[]{pcp.getCodOficina(), pcp.getCodProducto(),pcp.getNumCuenta(),
							Constantes.PP_ESTADO_FACTURA_PAGADO,Constantes.PP_ESTADO_FACTURA_PARCIAL}; 
					logger.debug(NOM_COD_FUNCION + "Ejecutando sentencia " 
							+ "SELECT FEC ULT PAGO" + ", parametros: {}", Arrays.toString(paramsPPMFA1));
					// A max() query returns exactly one row, so queryForObject gets a single
					// value, which is null when no invoice matches.
					fechaUltimoPago= jdbcTemplate.queryForObject(query(SELECT_FEC_ULT_PAGO), Integer.class, paramsPPMFA1);
					logger.debug(NOM_COD_FUNCION + "fechaUltimoPago valor: {}", fechaUltimoPago);
				
					// Only a non-null, positive date is stored, so zero or null leaves the key
					// unset for the fallback below.
					if (!UtileriaDeDatos.isNull(fechaUltimoPago) && UtileriaDeDatos.isGreater(fechaUltimoPago, new Integer(0))){
						datos.agregarDato("fechaUltimoPago", fechaUltimoPago);
					}
				
				// Sin pagos registrados en facturas se toma la fecha de último pago de la cuenta
				if(UtileriaDeDatos.isNull(datos.obtenerObjeto("fechaUltimoPago",Object.class))) {
					datos.agregarDato("fechaUltimoPago", pcp.getFechaUltimoPago());
					fechaUltimoPago = pcp.getFechaUltimoPago();
				}
				
			// Ciclo principal	
			logger.debug(" Calculando intereses");
			
			// Obtenemos la suma de las facturas del prestamo
			List<Map<String, Object>> listadoFacturas = recuperaTodasFacturas(pcp);
			
			// Unlike the first loop, this one covers every invoice whatever its state.
			for(Map<String,Object> factura: listadoFacturas) {
				adaptador = UtileriaDeDatos.adaptarMapa(factura);
				pcp.setSumInteresCompensaDevengado(pcp.getSumInteresCompensaDevengado().add(adaptador.getBigDecimal("valorInteresCompenFacturado")));
				// Rows come by invoice number, so pcp ends with the latest numFactura.
				pcp.setNumFactura(adaptador.getInteger("numFactura"));
				// valorMora is the same PVA_MORA column that the unpaid query calls
				// valorInteresMoraFacturado.
				pcp.setSumInteresMoraDevengado(pcp.getSumInteresMoraDevengado().add(adaptador.getBigDecimal("valorMora")));     				
				pcp.setSumInteresCompensaPagado(pcp.getSumInteresCompensaPagado().add(adaptador.getBigDecimal("valorInteresCompenPagado")));
				pcp.setInteresMoraPagado(pcp.getInteresMoraPagado().add(adaptador.getBigDecimal("valorInteresMoraPagado")));
				
				
				// Each paid invoice counts as a paid installment.
				if(UtileriaDeDatos.isEquals(adaptador.getInteger("estadoFactura"), Constantes.PP_ESTADO_FACTURA_PAGADA)){
					cantidadCuotasPagadas = cantidadCuotasPagadas + 1;
				}

			}
								
			// retornar datos
			datos.agregarDato("cantidadCuotasPagadas", cantidadCuotasPagadas);
			datos.agregarDato("pcp", pcp);

		} catch (TipoDatoException | ParseException e) {
			logger.error("Error inesperado: Parámetros incompletos para registro de transacción " + e.getMessage(), e);
			throw new ServicioException(21712,
					"Error inesperado: Parámetros incompletos para registro de transacción");
		} 
	} // PP 210
	
	// Facturas impagas o parciales de la cuenta
	private static final String SELECT_FACT_SIN_PAGAR = "select PSEPAGMOR AS senPagoInteresMora,"
			+ "	PVA_INTER AS valorInteresNormalFacturado,"
			+ "	PVAPAGINT AS valorInteresNormalPagado,"
			+ "	PVAINTEXT AS valorInteresCompenFacturado,"
			+ "	PVAPAGVEN AS valorInteresCompenPagado,"
			+ "	PVA_MORA AS valorInteresMoraFacturado,"
			+ "	PVAPAGMOR AS valorInteresMoraPagado,"
			+ "	PFE_VENCI AS fechaVencimientoFactura,"
			+ "	PVA_CAPIT AS valorCapital,"
			+ "	PVAPAGCAP AS valorCapitalPagado,"
			+ "	PSEPAGMOR AS senPagoInteresMoratorio"
			+ "	from linc.sfbdb_ppmfa@DBLINK@"
			+ "	where pcu_ofici = ?"
			+ "	and pcu_produ = ?"
			+ "	and pcunumcue = ?"
			+ "	and (pco_estad = ?"
			+ "	or pco_estad = ?)";
	
	/**
	 * Runs SELECT_FACT_SIN_PAGAR through query(...) with the account key and the unpaid and
	 * partial states; the rows come in no defined order.
	 */
	private List<Map<String, Object>> recuperaFacturasSinPagar(CuentaPrestamo pcp) {		 
				
		Object[] paramsPPMFA = new Object[]{pcp.getCodOficina(), pcp.getCodProducto(),pcp.getNumCuenta(),
				Constantes.PP_ESTADO_FACTURA_IMPAGA,Constantes.PP_ESTADO_FACTURA_PARCIAL};
        
		logger.debug("Estableciendo consultas para recuperar listado de factura");
			
		List<Map<String, Object>> facturasSinPagas = jdbcTemplate.queryForList(query(SELECT_FACT_SIN_PAGAR), paramsPPMFA);
		 
		return facturasSinPagas;
	}
		
	// Todas las facturas de la cuenta
	private static final String SELECT_FACTURAS = "select PNU_FACTU AS numFactura, " +
			"	PVAINTEXT AS valorInteresCompenFacturado, " +
			"	PVAPAGVEN AS valorInteresCompenPagado,"
			+ "	PVAPAGINT AS valorInteresNormalPagado,"
			+ "	PVAPAGMOR AS valorInteresMoraPagado,"
			+ "	PVA_MORA AS valorMora,   PCO_ESTAD AS estadoFactura"
			+ "	from linc.sfbdb_ppmfa@DBLINK@"
			+ "	where pcu_ofici = ?"
			+ "	and pcu_produ = ?"
			+ "	and pcunumcue = ?"
			+ "	order by PNU_FACTU";

	/**
	 * Returns all invoices for the account by invoice number, with no filter on state.
	 */
	private List<Map<String, Object>> recuperaTodasFacturas(CuentaPrestamo pcp) {
		
		// The three values fill the office, product and account placeholders of SELECT_FACTURAS.
		Object[] paramsPPMFA = new Object[]{pcp.getCodOficina(), pcp.getCodProducto(),pcp.getNumCuenta()}; 	
		logger.debug("Estableciendo consultas para recuperar listado de factura");
				
		List<Map<String, Object>> facturas = jdbcTemplate.queryForList(query(SELECT_FACTURAS), paramsPPMFA);
			
		return facturas;
	}

	/**
	 * Returns the latest pfe_estad among the account's invoices whose state matches either of the
	 * two state parameters.
	 */
	private static final String SELECT_FEC_ULT_PAGO = "select max(pfe_estad) AS fechaUltimoPago"
			+ "				from linc.sfbdb_ppmfa@DBLINK@"
			+ "				where pcu_ofici = ?"
			+ "				and pcu_produ = ?"
			+ "				and pcunumcue = ?"
			+ "				and ( pco_estad = ?"
			+ "				or pco_estad = ?)";
}
