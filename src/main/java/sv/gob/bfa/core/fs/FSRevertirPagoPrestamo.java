/*
 * Reverses a loan payment recorded on fechaPago. The account, that date and the amount to reverse
 * come from the DatosOperacion, and the changed account is written back into it. The amount is
 * first taken out of the day's third-party balance. What remains is spread over the account's
 * invoices whose state date is fechaPago, in descending GLB_DTIME order, and the latest PP210 bank
 * note of that date caps each component. For each visited invoice the capital, normal interest,
 * own and third-party expenses, compensatory interest and late interest paid that day are undone,
 * the invoice row is rewritten and its key goes into a work table. Account totals are then
 * lowered, any remainder returns to the third-party balance, reversed expenses are rolled back and
 * reversed capital goes to the credit line update.
 */
package sv.gob.bfa.core.fs;

import static sv.gob.bfa.core.util.UtileriaDeDatos.isEquals;
import static sv.gob.bfa.core.util.UtileriaDeDatos.isGreater;
import static sv.gob.bfa.core.util.UtileriaDeDatos.isGreaterOrEquals;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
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

/**
 * Declares no instance fields of its own; each call works only on the DatosOperacion it receives
 * and on the JdbcTemplate and link name handed to FSBase.
 */
public class FSRevertirPagoPrestamo extends FSBase {
	
	public FSRevertirPagoPrestamo(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}

	/**
	 * Works on the CuentaPrestamo read from datos and puts it back under pcp at the end. The
	 * invoice loop, the account totals, the expense rollback and the credit line step must run in
	 * this order, since the later steps use the sums built in the loop. A wrong type in datos ends
	 * the call with ServicioException 21740.
	 */
	public void revertirPagoPrestamo(DatosOperacion datos)  throws ServicioException 
	{
		try
		{
		CuentaPrestamo pcp;
		Integer fechaPago = null;
		BigDecimal valorReversa = BigDecimal.ZERO;
		// The ...NotaPP values are caps taken from the latest bank note. Each reversal on an
		// invoice lowers the matching cap, so later invoices can only take what earlier ones left.
		// All stay zero when no note is found.
		BigDecimal valorInteresVencidoNotaPP = BigDecimal.ZERO;
		BigDecimal valorMoraAfectadaNotaPP = BigDecimal.ZERO;
		BigDecimal valorGastoPropioFacturadoNotaPP = BigDecimal.ZERO;
		BigDecimal valorGastoAjenoFacturadoNotaPP = BigDecimal.ZERO;
		BigDecimal valorGastPropioFacturadoNotaPP = BigDecimal.ZERO;
		BigDecimal valorGastAjenoFacturadoNotaPP = BigDecimal.ZERO;
		BigDecimal valorInteresCompensatorioFacturadoNotaPP = BigDecimal.ZERO;
		BigDecimal valorCapitalReversaNotaPP = BigDecimal.ZERO;
		BigDecimal sumInteresVencido = BigDecimal.ZERO;
		BigDecimal sumInteresCompensatorioAux = BigDecimal.ZERO;
		Integer senPagoInteresMoratorio = 0;
		Integer senPagoInteresCompensatorio = 0;
		Integer senPagoGastoAjeno = 0;
		Integer senPagoGastoPropio = 0;
		Integer senPagoInteresNormal = 0;
		Integer codEstadoFactura = 0;
		Integer fechaPagoMora = 0;
		Integer fechaPagoInteresCompensatorio = 0;
		Integer fechaPagoGastoAjeno = 0;
		Integer fechaPagoGastoPropio = 0;
		Integer fechaPagoInteres = 0;
		Integer fechaEstado = 0;
		Integer numFacturaGastoPropio = 0;
		Integer numFacturaGastoAjeno = 0;
		Integer senGastos = Constantes.NO;
		// Running totals of own and third-party expense amounts reversed across all invoices;
		// actualizarGastos receives them once senGastos turns SI.
		BigDecimal montoGastoAjenoReversado = BigDecimal.ZERO;
		BigDecimal montoGastoPropioReversado = BigDecimal.ZERO;
		// Account-wide totals built in the loop and applied after it: late interest here, capital
		// in valorCapitalAux, normal interest in valorInteresPagadoAgregado, compensatory interest
		// in sumInteresCompensatorioAux.
		BigDecimal valorInteresMoraPagadoAux = BigDecimal.ZERO;
		BigDecimal valorInteresMoraPagado = BigDecimal.ZERO;
		BigDecimal valorInteresCompensatorio = BigDecimal.ZERO;
		BigDecimal valorGastoAjenoPagado = BigDecimal.ZERO;
		BigDecimal valorGastoPropioPagado = BigDecimal.ZERO;
		BigDecimal valorInteresPagado = BigDecimal.ZERO;
		BigDecimal valorCapitalPagado = BigDecimal.ZERO;
		BigDecimal valorInteresCompensatorioFacturado = BigDecimal.ZERO;
		BigDecimal valorInteresMoraFacturado = BigDecimal.ZERO;
		BigDecimal valorCapitalAux = BigDecimal.ZERO;
		BigDecimal valorInteresPagadoAgregado = BigDecimal.ZERO;
		List<Map<String,Object>> numFacturaGastoList = new ArrayList<>();
		Map<String,Object> gasto = new HashMap<>();
		
		try
		{
			// A type or parse failure on any of these three reads ends the reversal before pcp or
			// any table is changed.
			pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
			fechaPago = datos.obtenerInteger("fechaPago");
			valorReversa = datos.obtenerBigDecimal("valorReversa");
		} 
		catch (TipoDatoException | ParseException e) 
		{
			logger.error("Error recuperando objeto Cuenta Corriente:", e.getMessage(), e);
			throw new ServicioException(21740, "Error recuperando objeto Cuenta Corriente.");
		}
		
		logger.debug("Establecer el valor de reversa");
		// The day's third-party balance absorbs the reversal first, and only when it is above
		// zero. If it cannot cover the whole amount, valorReversa becomes the shortfall and the
		// balance is left at zero. With a balance of 30 and a reversal of 100, the balance would
		// be -70, so 70 remains to reverse and the balance is set to 0. If the balance does cover
		// it, nothing remains to reverse on the invoices.
		if (isGreater(pcp.getSaldoTercerosDiaHoy(), BigDecimal.ZERO))
		{
			pcp.setSaldoTercerosDiaHoy(pcp.getSaldoTercerosDiaHoy().subtract(valorReversa));
			valorReversa = BigDecimal.ZERO;
			if (isGreater(BigDecimal.ZERO, pcp.getSaldoTercerosDiaHoy()))
			{
				valorReversa = pcp.getSaldoTercerosDiaHoy().multiply(new BigDecimal(-1));
				pcp.setSaldoTercerosDiaHoy(BigDecimal.ZERO);
			}
		}
		
		BigDecimal saldoTotalAux = BigDecimal.ZERO;
		Integer ultimoNumeroFactura = 0;
		Integer fechaVencimientoFactura = 0;
		
		 
		Object[] paramsPPMFA1 = { 
				pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta()};
		
		// The highest invoice number and due date of the account bound the invoice query below.
		Map<String,Object> PPMFA_Map1 = jdbcTemplate.queryForMap(query(
				 "select max(pnu_factu) AS ultimoNumeroFactura, " 
				+"\tmax (pfe_venci) AS fechaVencimientoFactura "
				+"\tfrom linc.sfbdb_ppmfa@DBLINK@"
				+"\twhere pcu_ofici = ?"
				+"\tand pcu_produ = ?"
				+"\tand pcunumcue = ?"),	
				paramsPPMFA1);
		// The adapter is reassigned for the note row and then for each invoice row, so inside the
		// loop it always reads the invoice being worked on.
		AdaptadorDeMapa adaptadorMapa = UtileriaDeDatos.adaptarMapa(PPMFA_Map1);
		ultimoNumeroFactura = adaptadorMapa.getInteger("ultimoNumeroFactura");
		fechaVencimientoFactura = adaptadorMapa.getInteger("fechaVencimientoFactura");
		
		logger.debug("Estableciendo valores para nota bancaria");
		// Recuperación de nota bancaria: Nota bancaria para registrar locucion reversada
		List<Map<String,Object>> listadoNotasPP;
		// With no note for fechaPago every cap stays zero and no component block below runs. Each
		// visited invoice is still rewritten, and the whole remaining valorReversa goes back
		// against the third-party balance after the loop.
		listadoNotasPP = recuperaNotasPP(datos);
		Map<String,Object> map;
		Iterator iterator = listadoNotasPP.iterator();
		// Solo se considera la nota bancaria más reciente
		if (iterator.hasNext())
		{
			map = (Map<String,Object>) iterator.next();
			adaptadorMapa = UtileriaDeDatos.adaptarMapa(map);
			valorCapitalReversaNotaPP = adaptadorMapa.getBigDecimal("valCapitalReversaNotaPP");
			valorInteresVencidoNotaPP = adaptadorMapa.getBigDecimal("valInteresVencidoNotaPP");
			valorInteresCompensatorioFacturadoNotaPP = adaptadorMapa.getBigDecimal("valInteresCompeFacturadoNotaPP");
			valorMoraAfectadaNotaPP = adaptadorMapa.getBigDecimal("valMoraAfectadaNotaPP");
			valorGastoPropioFacturadoNotaPP = adaptadorMapa.getBigDecimal("valGastoPropioFacturadoNotaPP");
			valorGastoAjenoFacturadoNotaPP = adaptadorMapa.getBigDecimal("valGastoAjenoFacturadoNotaPP");
			valorGastPropioFacturadoNotaPP = adaptadorMapa.getBigDecimal("valGastoPropioFacturadoNotaPP");
			valorGastAjenoFacturadoNotaPP = adaptadorMapa.getBigDecimal("valGastoAjenoFacturadoNotaPP");
		}
		logger.debug("Obtiene total aplicado en el préstamo");
		saldoTotalAux = saldoTotalAux.add(valorCapitalReversaNotaPP);
		saldoTotalAux = saldoTotalAux.add(valorInteresVencidoNotaPP);
		saldoTotalAux = saldoTotalAux.add(valorMoraAfectadaNotaPP);
		saldoTotalAux = saldoTotalAux.add(valorGastoPropioFacturadoNotaPP);
		saldoTotalAux = saldoTotalAux.add(valorGastoAjenoFacturadoNotaPP);
		saldoTotalAux = saldoTotalAux.add(valorInteresCompensatorioFacturadoNotaPP);
			
		logger.debug(" Aplicando validaciones respecto a total aplicado y monto de reversion");
		
		List< Map<String,Object> > listaFactPagadas;
		
		logger.debug("Recorre las facturas para revertir los valores");
		// The two maxima bound the query; fechaPago is read again from datos inside the helper.
		listaFactPagadas = recuperaFacturasPagadas( pcp,  ultimoNumeroFactura, fechaVencimientoFactura, datos);            	 	
		 
		for(Map<String,Object> listaFactPagadasMap:listaFactPagadas)
		{    
				// Checked before each invoice, so the invoice that uses up the amount is still
				// fully updated. Later rows, or all of them when the third-party balance took the
				// whole reversal, are left as they are.
				if(!isGreater(valorReversa, BigDecimal.ZERO)){
					break;
				}
				// All fields are copied out of this row before the component blocks. The blocks
				// change only these local copies, and the copies, not the row, are what the
				// invoice update writes.
				adaptadorMapa = UtileriaDeDatos.adaptarMapa(listaFactPagadasMap);
				// Si el último pago es distinto a la fecha de la última transacción PP no debe considerarse
				// Las facturas no visitadas deben irse sin modificación
				if (isGreater(fechaPago, adaptadorMapa.getInteger("fechaEstadoFactura")) && !isEquals(adaptadorMapa.getInteger("fechaEstadoFactura"), new Integer(0))
						&& !isEquals(adaptadorMapa.getInteger("codEstadoFactura"), Constantes.PP_ESTADO_FACTURA_ANULADO))
				{
					// The break ends the walk, so no later row is looked at even if its state date
					// matches fechaPago.
					break;
				}
				// Rows in any other state are left as they are and add nothing to saldoTotalMes.
				if (isEquals(adaptadorMapa.getInteger("codEstadoFactura"),  Constantes.PP_ESTADO_FACTURA_PAGADA)
						|| isEquals(adaptadorMapa.getInteger("codEstadoFactura"),  Constantes.PP_ESTADO_FACTURA_PARCIAL)
						|| isEquals(adaptadorMapa.getInteger("codEstadoFactura"), Constantes.PP_ESTADO_FACTURA_IMPAGA))
				{
				
					logger.debug("Estableciendo valores");
					senPagoInteresMoratorio = adaptadorMapa.getInteger("senPagoInteresMoratorio");
					senPagoInteresCompensatorio = adaptadorMapa.getInteger("senPagoInteresCompensatorio");
					senPagoGastoAjeno = adaptadorMapa.getInteger("senPagoGastoAjeno");
					senPagoGastoPropio = adaptadorMapa.getInteger("senPagoGastoPropio");
					senPagoInteresNormal = adaptadorMapa.getInteger("senPagoInteresNormal");
					codEstadoFactura = adaptadorMapa.getInteger("codEstadoFactura");
					fechaPagoMora = adaptadorMapa.getInteger("fechaPagoMora");
					fechaPagoInteresCompensatorio = adaptadorMapa.getInteger("fechaPagoInteresCompensatorio");
					fechaPagoGastoAjeno = adaptadorMapa.getInteger("fechaPagoGastoAjeno");
					fechaPagoGastoPropio = adaptadorMapa.getInteger("fechaPagoGastoPropio");
					fechaPagoInteres = adaptadorMapa.getInteger("fechaPagoInteres");
					fechaEstado = adaptadorMapa.getInteger("fechaEstado");
					valorInteresMoraPagado = adaptadorMapa.getBigDecimal("valorInteresMoratorioPagado");
					valorInteresCompensatorio = adaptadorMapa.getBigDecimal("valorInteresCompenPagado");
					valorGastoAjenoPagado = adaptadorMapa.getBigDecimal("valorGastoAjenoPagado");
					valorGastoPropioPagado = adaptadorMapa.getBigDecimal("valorGastoPropioPagado");
					valorInteresPagado = adaptadorMapa.getBigDecimal("valorInteresNormalPagado");
					valorCapitalPagado = adaptadorMapa.getBigDecimal("valorCapitalPagado");
					valorInteresCompensatorioFacturado = adaptadorMapa.getBigDecimal("valorInteresCompenFacturado");
					valorInteresMoraFacturado = adaptadorMapa.getBigDecimal("valorInteresMoraFacturado");
							 
					logger.debug("Reversa capital pagado");
                    BigDecimal montoCapitalAux = BigDecimal.ZERO;
                    // Capital is reversed only if this invoice's state date is fechaPago and the
                    // note still has capital left. By default all paid capital goes back, the
                    // invoice turns unpaid and its state date becomes 0. The cap below changes
                    // that when paid capital is more than the note has left.
                    if (isEquals(fechaPago, fechaEstado) && isGreaterOrEquals(valorCapitalPagado,BigDecimal.ZERO) && isGreater(valorCapitalReversaNotaPP, BigDecimal.ZERO))
                          {
                          montoCapitalAux = valorCapitalPagado;
                          codEstadoFactura = Constantes.PP_ESTADO_FACTURA_IMPAGA;
                          // Both signals get the partial value here. The zero checks after the
                          // component blocks turn them to unpaid when nothing of that charge stays
                          // paid.
                          senPagoInteresMoratorio = Constantes.PP_ESTADO_FACTURA_PARCIAL;
                          senPagoInteresCompensatorio = Constantes.PP_ESTADO_FACTURA_PARCIAL;
                          fechaEstado = 0;
                           
                          // Example: 150 paid and 100 left on the note: 100 is reversed, 50 stays
                          // paid, the note cap drops to 0 and the invoice keeps its state date as
                          // partial. With 80 paid, all 80 go back and 20 remain for the next rows.
                          if (isGreater(montoCapitalAux, valorCapitalReversaNotaPP))
                                {  
                                fechaEstado = adaptadorMapa.getInteger("fechaEstado");
                                codEstadoFactura = Constantes.PP_ESTADO_FACTURA_PARCIAL;
                                montoCapitalAux = valorCapitalReversaNotaPP;
                                }
                          // The reversed amount lowers valorReversa, the invoice's paid capital
                          // and the note cap alike, and adds to the capital total used after the
                          // loop.
                          valorCapitalAux = valorCapitalAux.add( montoCapitalAux );
                          valorReversa = valorReversa.subtract( montoCapitalAux );
                          valorCapitalPagado = valorCapitalPagado.subtract( montoCapitalAux );
                          valorCapitalReversaNotaPP= valorCapitalReversaNotaPP.subtract( montoCapitalAux );
                           
                          // codEstadoFactura is always IMPAGA or PARCIAL at this point, so the
                          // test below comes down to montoCapitalAux being above zero.
                          logger.debug("Actualiza saldo teórico y capital vencido");
                          // This uses the invoice's own due date. Reversed capital counts as overdue
                          // only when fechaPago is after that date.
                          if (isGreater(montoCapitalAux, BigDecimal.ZERO) && (isEquals(codEstadoFactura, Constantes.PP_ESTADO_FACTURA_IMPAGA) || isEquals(codEstadoFactura, Constantes.PP_ESTADO_FACTURA_PARCIAL)))
                                {
                                // Each invoice that gives back capital overwrites this due date,
                                // so the last such row visited decides what the account keeps.
                                pcp.setFechaVencimientoImpago(adaptadorMapa.getInteger("fechaVencimientoFactura"));
                                if (isGreater(fechaPago, adaptadorMapa.getInteger("fechaVencimientoFactura")))
                                      {  
                                       pcp.setSaldoVencido(montoCapitalAux.add(pcp.getSaldoVencido()));
                                      }
                                }
                          }
                    logger.debug("Reversa interes pagado");
                    BigDecimal montoInteresPagadoAux = BigDecimal.ZERO;
                    // Normal interest follows the same pattern. All interest paid on fechaPago
                    // goes back, capped by the note's overdue-interest amount. A capped invoice
                    // keeps its payment date and is marked partial. Example: 40 paid and 25 left
                    // gives 25 reversed and 15 still paid.
                    if (isEquals(fechaPagoInteres, fechaPago) && isGreaterOrEquals(valorInteresPagado,BigDecimal.ZERO) && isGreater(valorInteresVencidoNotaPP,BigDecimal.ZERO))
                          {  
                          montoInteresPagadoAux = valorInteresPagado;
                          fechaPagoInteres = 0;
                          senPagoInteresNormal = Constantes.PP_ESTADO_FACTURA_IMPAGA;
                           
                          if (isGreater(montoInteresPagadoAux, valorInteresVencidoNotaPP))
                                { 
                                 fechaPagoInteres = adaptadorMapa.getInteger("fechaPagoInteres");
                                 senPagoInteresNormal = Constantes.PP_ESTADO_FACTURA_PARCIAL;
                                 montoInteresPagadoAux = valorInteresVencidoNotaPP;
                                 }
                          valorReversa = valorReversa.subtract( montoInteresPagadoAux );
                          valorInteresPagado = valorInteresPagado.subtract( montoInteresPagadoAux );
                          // Collected for the day's and the to-date interest totals of the account
                          // after the loop.
                          valorInteresPagadoAgregado = valorInteresPagadoAgregado.add(montoInteresPagadoAux);
                          
                          
                          valorInteresVencidoNotaPP = valorInteresVencidoNotaPP.subtract( montoInteresPagadoAux );
                          sumInteresVencido = sumInteresVencido.add( montoInteresPagadoAux );
                          }
                         
                    logger.debug("Reversa gastos propios pagados");
                    BigDecimal montoGastoPropioPagadoAux = BigDecimal.ZERO;
                    // Own expenses follow the same pattern, capped by the note's own-expense
                    // amount. Any amount above zero reversed here sets senGastos, so
                    // actualizarGastos runs.
                    if (isEquals(fechaPagoGastoPropio, fechaPago) && isGreaterOrEquals(valorGastoPropioPagado,BigDecimal.ZERO) && isGreater(valorGastoPropioFacturadoNotaPP,BigDecimal.ZERO))
                          {  
                          montoGastoPropioPagadoAux = valorGastoPropioPagado;
                          fechaPagoGastoPropio = 0;
                          senPagoGastoPropio = Constantes.PP_ESTADO_FACTURA_IMPAGA;
                           
                          if (isGreater(montoGastoPropioPagadoAux, valorGastoPropioFacturadoNotaPP))
                                { 
                                fechaPagoGastoPropio = adaptadorMapa.getInteger("fechaPagoGastoPropio");
                                senPagoGastoPropio = Constantes.PP_ESTADO_FACTURA_PARCIAL;
                                montoGastoPropioPagadoAux = valorGastoPropioFacturadoNotaPP;
                                }
                          valorReversa = valorReversa.subtract( montoGastoPropioPagadoAux );
                          valorGastoPropioPagado = valorGastoPropioPagado.subtract( montoGastoPropioPagadoAux );
                          valorGastoPropioFacturadoNotaPP = valorGastoPropioFacturadoNotaPP.subtract( montoGastoPropioPagadoAux );
                          // Verificar si revertir gasto
                          if (isGreater(montoGastoPropioPagadoAux, BigDecimal.ZERO ))
                          {
                    	  senGastos = Constantes.SI;
                			numFacturaGastoPropio = adaptadorMapa.getInteger("numFactura");
                			// The running total across invoices, not this invoice's amount alone,
                			// is what actualizarGastos receives.
                			montoGastoPropioReversado = montoGastoPropioReversado.add(montoGastoPropioPagadoAux);
                			gasto.put("numFacturaGasto", numFacturaGastoPropio);
                			gasto.put("valorGastoPagado", montoGastoPropioReversado);
                			numFacturaGastoList.add(gasto);
                          } 
                          }
                         

                     logger.debug("Reversa gastos ajenos pagados");
                     BigDecimal montoGastoAjenoPagadoAux = BigDecimal.ZERO;
                     // Third-party expenses follow the same pattern, capped by the note's
                     // third-party expense amount. They also set senGastos.
                     if (isEquals(fechaPagoGastoAjeno, fechaPago) && isGreaterOrEquals(valorGastoAjenoPagado, BigDecimal.ZERO) && isGreater(valorGastoAjenoFacturadoNotaPP, BigDecimal.ZERO))
                           {
                            montoGastoAjenoPagadoAux = valorGastoAjenoPagado;
                            fechaPagoGastoAjeno = 0;
                            senPagoGastoAjeno = Constantes.PP_ESTADO_FACTURA_IMPAGA;
                           
                            if (isGreater(montoGastoAjenoPagadoAux, valorGastoAjenoFacturadoNotaPP))
                                {
                                 fechaPagoGastoAjeno = adaptadorMapa.getInteger("fechaPagoGastoAjeno");
                                 senPagoGastoAjeno = Constantes.PP_ESTADO_FACTURA_PARCIAL;
                                 montoGastoAjenoPagadoAux = valorGastoAjenoFacturadoNotaPP;	 
                                 }
                            valorReversa = valorReversa.subtract( montoGastoAjenoPagadoAux );
                            valorGastoAjenoPagado = valorGastoAjenoPagado.subtract( montoGastoAjenoPagadoAux );
                            valorGastoAjenoFacturadoNotaPP = valorGastoAjenoFacturadoNotaPP.subtract( montoGastoAjenoPagadoAux );
                            // Verificar si revertir gasto
                            if (isGreater(montoGastoAjenoPagadoAux, BigDecimal.ZERO ))
                            {
                           	 senGastos = Constantes.SI;
                           	 numFacturaGastoAjeno = adaptadorMapa.getInteger("numFactura");
                           	 // Added to the total that actualizarGastos pools with the own-expense
                           	 // total.
                           	 montoGastoAjenoReversado = montoGastoAjenoReversado.add(montoGastoAjenoPagadoAux);
                           	 gasto.put("numFacturaGasto", numFacturaGastoAjeno);
                           	 gasto.put("valorGastoPagado", montoGastoAjenoReversado);
                            }
                           }
                          
                                            
                 logger.debug("Reversa interes compensatorio pagado");
                 BigDecimal montoInteresCompensatorioPagadoAux = BigDecimal.ZERO;
                 // Compensatory interest follows the same pattern, capped by the note's
                 // compensatory amount. The reversed part is summed for the account's compensatory
                 // totals.
                 if (isEquals(fechaPagoInteresCompensatorio, fechaPago) && isGreaterOrEquals(valorInteresCompensatorio, BigDecimal.ZERO ) && isGreater(valorInteresCompensatorioFacturadoNotaPP, BigDecimal.ZERO))
                       {  
                        montoInteresCompensatorioPagadoAux = valorInteresCompensatorio;
                        fechaPagoInteresCompensatorio = 0;
                        senPagoInteresCompensatorio = Constantes.PP_ESTADO_FACTURA_IMPAGA;
                           
                        if (isGreater(montoInteresCompensatorioPagadoAux, valorInteresCompensatorioFacturadoNotaPP))
                            {
                             fechaPagoInteresCompensatorio = adaptadorMapa.getInteger("fechaPagoInteresCompensatorio");
                             senPagoInteresCompensatorio = Constantes.PP_ESTADO_FACTURA_PARCIAL;
                             montoInteresCompensatorioPagadoAux = valorInteresCompensatorioFacturadoNotaPP;
                             }
                       sumInteresCompensatorioAux = sumInteresCompensatorioAux.add( montoInteresCompensatorioPagadoAux );
                       valorReversa = valorReversa.subtract( montoInteresCompensatorioPagadoAux );
                       valorInteresCompensatorio = valorInteresCompensatorio.subtract( montoInteresCompensatorioPagadoAux );
                       valorInteresCompensatorioFacturadoNotaPP = valorInteresCompensatorioFacturadoNotaPP.subtract( montoInteresCompensatorioPagadoAux );
                       }
                                                                   
                 logger.debug("Reversa mora");
                 BigDecimal montoInteresMoraPagadoAux = BigDecimal.ZERO;
                 // Late interest follows the same pattern, capped by the note's late-charge
                 // amount. Example: 12 paid and 5 left gives 5 reversed, 7 still paid and a
                 // partial signal.
                 if (isEquals(fechaPagoMora, fechaPago) && isGreaterOrEquals(valorInteresMoraPagado, BigDecimal.ZERO) && isGreater(valorMoraAfectadaNotaPP, BigDecimal.ZERO ))
                       {  
                        montoInteresMoraPagadoAux = valorInteresMoraPagado;
                        fechaPagoMora = 0;
                        senPagoInteresMoratorio = Constantes.PP_ESTADO_FACTURA_IMPAGA;
                                    
                        if (isGreater( montoInteresMoraPagadoAux, valorMoraAfectadaNotaPP))
                              {
                               fechaPagoMora = adaptadorMapa.getInteger("fechaPagoMora");
                               senPagoInteresMoratorio = Constantes.PP_ESTADO_FACTURA_PARCIAL;
                               montoInteresMoraPagadoAux = valorMoraAfectadaNotaPP;
                              }
                        valorInteresMoraPagadoAux = valorInteresMoraPagadoAux.add( montoInteresMoraPagadoAux );
                        valorReversa = valorReversa.subtract( montoInteresMoraPagadoAux );
                        valorInteresMoraPagado = valorInteresMoraPagado.subtract( montoInteresMoraPagadoAux );
                        valorMoraAfectadaNotaPP = valorMoraAfectadaNotaPP.subtract( montoInteresMoraPagadoAux );
                       }
                                      
                 logger.debug("Estableciendo valores de señales");
                 // A charge with nothing left paid is marked unpaid, whatever the block above set.
                 // One with some still paid keeps its signal, either partial from a capped
                 // reversal or the value read from the row.
                 if (isEquals(valorInteresMoraPagado, BigDecimal.ZERO))
                      senPagoInteresMoratorio = Constantes.PP_ESTADO_FACTURA_IMPAGA;
                                      
                 if (isEquals(valorInteresCompensatorio, BigDecimal.ZERO ))
                      senPagoInteresCompensatorio = Constantes.PP_ESTADO_FACTURA_IMPAGA;
                                      
                 if (isEquals(valorInteresPagado, BigDecimal.ZERO))
                     senPagoInteresNormal = Constantes.PP_ESTADO_FACTURA_IMPAGA;
                                            
                 if (isEquals(valorGastoPropioPagado, BigDecimal.ZERO ))
                     senPagoGastoPropio = Constantes.PP_ESTADO_FACTURA_IMPAGA;
                                  
                 if (isEquals(valorGastoAjenoPagado, BigDecimal.ZERO))
                     senPagoGastoAjeno = Constantes.PP_ESTADO_FACTURA_IMPAGA;
                                      
                 logger.debug("Estableciendo estado de la factura");
                 // Unless all five signals are paid, the invoice state is recomputed from capital
                 // alone: partial if any capital stays paid, unpaid otherwise. This replaces the
                 // state set in the capital step. With all five paid, that state or the stored one
                 // stays.
                 if (!(isEquals(senPagoInteresNormal, Constantes.PP_ESTADO_FACTURA_PAGADA) && isEquals(senPagoGastoPropio, Constantes.PP_ESTADO_FACTURA_PAGADA) && isEquals(senPagoGastoAjeno, Constantes.PP_ESTADO_FACTURA_PAGADA) && isEquals(senPagoInteresCompensatorio, Constantes.PP_ESTADO_FACTURA_PAGADA) && isEquals(senPagoInteresMoratorio, Constantes.PP_ESTADO_FACTURA_PAGADA)))
                      {
                       codEstadoFactura = Constantes.PP_ESTADO_FACTURA_IMPAGA;
                       if (isGreater(valorCapitalPagado, BigDecimal.ZERO ))
                             codEstadoFactura = Constantes.PP_ESTADO_FACTURA_PARCIAL;
                                    
                       // The invoice is looked up in the work table by its GLB_DTIME, the same key
                       // the invoice update uses.
                       Object[] paramsCont = {  adaptadorMapa.getLong("glbdtimeppmfa") };
                       logger.debug("Ejecutando sentencia "+"CANTIDAD_SFBDB_P_PPMFA01"+", parametros: "+Arrays.toString(paramsCont));
                       Long cantidadPPMFA01 = (jdbcTemplate.queryForObject(                             		
                                   query(CANTIDAD_SFBDB_P_PPMFA01), 
                                   Long.class,
                                   paramsCont));
                          		// Inserta en la temporal solo si la factura aún no existe en ella
                          		if (cantidadPPMFA01==0)
                                     	{
                                         // Office, product, account, invoice number, due date and
                                         // GLB_DTIME are copied from the invoice row in the column
                                         // order of INSERT_SFBDB_P_PPMFA01.
                                         Object[] paramsPPMFA01 = {
                                         		adaptadorMapa.getInteger("codigoOficina"), 
                                         		adaptadorMapa.getInteger("codigoProducto"), 
                                         		adaptadorMapa.getInteger("numeroCuenta"), 
                                         		adaptadorMapa.getInteger("numFactura"), 
                                         		adaptadorMapa.getInteger("fechaVencimientoFactura"),
                                         		adaptadorMapa.getLong("glbdtimeppmfa") };		
                                         logger.debug("Ejecutando sentencia INSERT LINC SFBDB PPMFA"+", parametros: "+Arrays.toString(paramsPPMFA01));                         
                                         ejecutarSentencia(query(INSERT_SFBDB_P_PPMFA01),paramsPPMFA01,"INSERT_SFBDB__P_PPMFA01");
                                     	}
                     	 }                   

                 logger.debug("Actualización del maestro de facturas");
                 // Positions follow the SET list of UPDATE_SFBDB_PPMFA, with the row's GLB_DTIME
                 // last. The billed compensatory and late amounts are written back as they were
                 // read.
                 Object[] paramsPPMFA = {
                		codEstadoFactura, 
                		senPagoInteresNormal, 
                		senPagoGastoPropio, 
                		senPagoGastoAjeno, 
                		senPagoInteresCompensatorio, 
                		senPagoInteresMoratorio, 
                		fechaEstado, 
                		fechaPagoInteres, 
                		fechaPagoGastoPropio, 
                		fechaPagoGastoAjeno, 
                		fechaPagoInteresCompensatorio, 
                		fechaPagoMora, 
                		valorInteresCompensatorioFacturado, 
                		valorInteresMoraFacturado, 
                		valorInteresCompensatorio, 
                		valorInteresMoraPagado, 
                		valorGastoPropioPagado, 
                		valorGastoAjenoPagado, 
                		valorInteresPagado, 
                		valorCapitalPagado, 
                		adaptadorMapa.getLong("glbdtimeppmfa")};	
                		
                		logger.debug("Ejecutando sentencia UPDATE LINC SFBDB PPMFA"+", parametros: "+Arrays.toString(paramsPPMFA));
                		ejecutarSentencia(query(UPDATE_SFBDB_PPMFA),paramsPPMFA,"UPDATE_SFBDB_PPMFA");            

                 logger.debug("Calculando el saldo total del mes");
                 // Today's date comes from the system clock in the default time zone, not from
                 // fechaPago, and is read again for every visited invoice.
                 Calendar cal = Calendar.getInstance();
                 Integer diaActual = cal.get(Calendar.DAY_OF_MONTH);
                 Integer mesActual = cal.get(Calendar.MONTH) + 1;
                 Integer anioActual = cal.get(Calendar.YEAR);
                 // Año con dos dígitos
                 String anioActualStr = Integer.toString(anioActual.intValue());
                 // Only the last two characters of the year are kept; that string is what DAMCS is
                 // searched by.
                 anioActualStr = anioActualStr.substring(anioActualStr.length() - 2);
                 logger.debug("Ejecutando sentencia SELECT LINC SFBDB DAMCS, parametros: anioActual: {}, mesActual: {}",
                		 anioActualStr, mesActual);
                 // queryForObject needs exactly one DAMCS row for the year and month. None or
                 // several makes Spring throw a runtime exception that the catch blocks here do
                 // not handle.
                 BigDecimal numDiasBd = jdbcTemplate.queryForObject(query(SELECT_SFBDB_DAMCS),
                		 BigDecimal.class, new Object[] {anioActualStr, mesActual});
                 // Days left in the month after today: a 30-day month on day 12 gives 18. On the
                 // last day it is 0, so reversed capital then adds nothing to saldoTotalMes.
                 Integer numeroDias = numDiasBd.intValue() - diaActual.intValue();
                 BigDecimal numeroDiasBd = UtileriaDeDatos.roundedBigDecimal(numeroDias.intValue());
                 BigDecimal saldoTotalMes = pcp.getSaldoTotalMes();
                 // The monthly balance gets back the capital reversed on this invoice times the
                 // days left, as the payment took it off. 100 over 18 days adds 1800 to
                 // saldoTotalMes. This runs once for each visited invoice.
                 pcp.setSaldoTotalMes(saldoTotalMes.add(montoCapitalAux.multiply(numeroDiasBd)));
                }
		}
			
		logger.debug("Registra reversión de pago de gastos");
		
		logger.debug("Actualiza campos que van a la cartera");
		// After the loop the account counters drop by what was reversed. Late and compensatory
		// interest come off both the day's and the overall paid totals, and capital comes off the
		// day's total.
		pcp.setInteresMoraPagadoHoy(pcp.getInteresMoraPagadoHoy().subtract(valorInteresMoraPagadoAux));
		pcp.setSumInteresCompensaPagadoHoy(pcp.getSumInteresCompensaPagadoHoy().subtract(sumInteresCompensatorioAux));
		pcp.setSumCapitalPagadoHoy(pcp.getSumCapitalPagadoHoy().subtract(valorCapitalAux));
		pcp.setInteresMoraPagado(pcp.getInteresMoraPagado().subtract(valorInteresMoraPagadoAux));
		pcp.setSumInteresCompensaPagado(pcp.getSumInteresCompensaPagado().subtract(sumInteresCompensatorioAux));
		// Capital that is no longer paid is owed again, so the real balance rises by the same
		// total.
		pcp.setSaldoReal(pcp.getSaldoReal().add(valorCapitalAux));
		// Normal interest reversed comes off both the day's and the to-date interest totals.
		pcp.setSumInteresPagadoHoy(pcp.getSumInteresPagadoHoy().subtract(valorInteresPagadoAgregado));
		pcp.setSumInteresPagadoHastaUltimo(pcp.getSumInteresPagadoHastaUltimo().subtract(valorInteresPagadoAgregado));
		logger.debug("Ajustando en terceros lo que no pudo revertirse en facturas o la parte pagado del último rubro reversado");
		// valorReversa is positive when the invoices could not absorb all of it. It is negative
		// when a component reversed more than was left, since each block subtracts its full
		// amount. Negating and adding moves that difference into the third-party balance: 20 left
		// lowers it by 20, and -30 left raises it by 30.
		if( !isEquals(valorReversa,BigDecimal.ZERO) )
		{
			valorReversa = valorReversa.multiply(new BigDecimal(-1));
			pcp.setSaldoTercerosDiaHoy(pcp.getSaldoTercerosDiaHoy().add(valorReversa));
			valorReversa = BigDecimal.ZERO;
		}
		
		//Actualiza gastos facturados pagados adelantados
		if (isEquals(senGastos, Constantes.SI))
			actualizarGastos(datos, pcp, montoGastoPropioReversado, montoGastoAjenoReversado);
		
        logger.debug("Actualizando el monto de la línea de crédito del cliente");
        
        // Runs only for an account tied to a credit line and only when capital was reversed. The
        // flag and the reversed capital are placed in datos before FSActualizarMontoLineaCredito
        // is called with it.
        if ( (!isEquals(pcp.getNumCuentaLineaCredito(), new Integer(0))) &&
             (!isEquals(valorCapitalAux, BigDecimal.ZERO))) {
                datos.agregarDato ("aumentaCapitalUtilizado", Constantes.SI);
                datos.agregarDato ("valorCapitalPendiente",  valorCapitalAux);
                FSActualizarMontoLineaCredito actMontoLC = new FSActualizarMontoLineaCredito(jdbcTemplate, dbLink);
                actMontoLC.actualizarMontoLineaCredito(datos);
        	}
        
		// The changed account is put back under pcp, so anything reading pcp from datos after this
		// call sees the new balances.
		datos.agregarDato ("pcp",  pcp);
		}
		catch (TipoDatoException e)
		{
			// Catches type errors from reads made after the first block, such as fechaPago read
			// again inside recuperaFacturasPagadas.
			logger.error("Error recuperando objeto Cuenta Prestamo:", e.getMessage(), e);
			throw new ServicioException(21740, "Error recuperando objeto Cuenta Prestamo.");
		}
	}

	/**
	 * Undoes expense payments made on fechaPago by what the invoice loop reversed of each expense,
	 * and runs only when that is some. If no expense record of the account is joined to an
	 * invoice with PCOMOTEMI 4, the billed expenses are rolled back row by row. Otherwise the
	 * matching records are deleted and their PPRGP rows get state 1.
	 */
	private void actualizarGastos(DatosOperacion datos, CuentaPrestamo pcp,
			BigDecimal valorGastosPropios, BigDecimal valorGastosAjenos) throws TipoDatoException, ServicioException 
	{
		List< Map<String,Object> > gastoFacturados;
        // Expense rows of the account whose paid date PFEPAGGAS equals fechaPago, in the order the
        // query returns them.
        gastoFacturados = recuperaGastosFacturados(datos, pcp);
		// Own and third-party amounts are pooled into one total that the rows below use up.
		BigDecimal valorGastoTotalPagado = valorGastosPropios.add(valorGastosAjenos);
		BigDecimal valorGasto = BigDecimal.ZERO;
		BigDecimal valorGastoPagadoFacturado = BigDecimal.ZERO;
		Integer estado = 0;
		Integer estadoFacturado = 0;
		
		Object[] paramsFactu = {pcp.getCodProducto(), 
				pcp.getCodOficina(), pcp.getNumCuenta()};	
		// Counts expense records of the account joined to type-4 invoices on any date. fechaPago
		// is not part of this test, so one such record sends the whole rollback into the delete
		// branch.
		Integer numfacturas = ( jdbcTemplate.queryForObject(
				query("select count(*) cantidad FROM LINC.SFBDB_PPMGF@DBLINK@ a, linc.sfbdb_ppmfa@DBLINK@ b " +
						" WHERE a.PCU_PRODU = ? " +
						" AND a.PCU_OFICI = ? "+
						" AND a.PCUNUMCUE = ? "+
						" and b.PCOMOTEMI = 4 "+ 
						" and a.pcu_produ = b.pcu_produ " +
						" and a.pcu_ofici = b.pcu_ofici " +
						" and a.pcunumcue = b.pcunumcue " +
						" and a.pnu_factu = b.pnu_factu "),
				Integer.class,
	             paramsFactu
		 ));
       // With no match, each expense row is reset one by one against the pooled total.
       if (isEquals(numfacturas, Integer.valueOf(0))) 
        {  
    	   
    	   for (Map<String,Object> map:gastoFacturados)
	   	   {
    		   AdaptadorDeMapa gasto = UtileriaDeDatos.adaptarMapa(map);           	 
    		   valorGasto = gasto.getBigDecimal("PVA_GASTO");
			// PVA_GASTO is the charge and PVAPAGGAS what is paid on it; only the paid part comes
			// off the pooled total.
			valorGastoPagadoFacturado = gasto.getBigDecimal("PVAPAGGAS");
			// Example: 50 to reverse and a charge of 40 with 40 paid. The total falls to 10 and
			// the row keeps nothing paid. The branch for a larger total does the same.
			if (isEquals(valorGastoTotalPagado, valorGasto))
			{
				valorGastoTotalPagado = valorGastoTotalPagado.subtract(valorGastoPagadoFacturado);
				valorGastoPagadoFacturado = BigDecimal.ZERO;
				estado = 2;
				estadoFacturado = 1;
			}
			else if (isGreater(valorGastoTotalPagado, valorGasto))
			{
				valorGastoTotalPagado = valorGastoTotalPagado.subtract(valorGastoPagadoFacturado);
				valorGastoPagadoFacturado = BigDecimal.ZERO;
				estado = 2;
				estadoFacturado = 1;
			}
			else if (!isGreater(valorGastoTotalPagado, valorGasto) )
			{
				// Example: 15 left to reverse and a charge of 40 with 25 paid gives -10, so 10
				// stays paid and nothing is left. Later rows with a charge above zero then meet a
				// zero total and keep their paid amount.
				valorGastoTotalPagado = valorGastoTotalPagado.subtract(valorGastoPagadoFacturado);
				// A reversal below what was paid leaves paid - reversal paid and nothing to reverse;
				// one at least what was paid leaves nothing paid and the rest to reverse.
				valorGastoPagadoFacturado = valorGastoTotalPagado.negate().max(BigDecimal.ZERO);
				valorGastoTotalPagado = valorGastoTotalPagado.max(BigDecimal.ZERO);
				estado = 2;
				estadoFacturado = 1;
			}
			 // In every branch the row gets both payment dates set to 0 and state 2, found by its
			 // GLB_DTIME; the amount written is what stays paid.
			 Object[] paramsPPRGFUpdate = { 0, 0, valorGastoPagadoFacturado, estado, gasto.getLong("glbDtimePPMGF")};	
			 logger.debug("Ejecutando sentencia "+"UPDATE_LINC_SFBDB_PPRGFP2"+", parametros: {}", Arrays.toString(paramsPPRGFUpdate));
			 ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPRGFP2) ,paramsPPRGFUpdate);
			 
			 	// The PPRGP row of this expense and application window gets state 2.
			 	Object[] paramsPPRGP = { 2, 
		       			pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(), gasto.getInteger("PFEINIAPL"),gasto.getInteger("PFEFINAPL"), gasto.getInteger("PCO_GASTO")};	
			logger.debug("Ejecutando sentencia "+"UPDATE_LINC_SFBDB_PPRGFP"+", parametros: "+Arrays.toString(paramsPPRGP));
			ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPRGP3), paramsPPRGP,"UPDATE_LINC_SFBDB_PPRGP3");        		
			
				// The invoice expense record is found by account, invoice number and expense, with
				// both payment dates reset to 0.
				Object[] paramsPPMGF = { 0, 0, valorGastoPagadoFacturado, estadoFacturado, 
			   		pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(), gasto.getInteger("PNU_FACTU"), gasto.getInteger("PCO_GASTO")};	
			   	logger.debug("Ejecutando sentencia "+"UPDATE_LINC_SFBDB_PPRGFP"+", parametros: "+Arrays.toString(paramsPPMGF));
			   	ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPMGF2), paramsPPMGF,"UPDATE_LINC_SFBDB_PPMGF2");       		
    	   } 
	   	}	 
        
       else 
       {
    	   List< Map<String,Object> > gastosAbonoExtra;	
        	// Type-4 invoice expense records paid on fechaPago. The pooled amounts play no part in
        	// this branch.
        	gastosAbonoExtra = recuperaGastosFacturados2(datos, pcp);

		/*
		 * delete pagos anticipados.
		 */		
    	for (Map<String,Object> map:gastosAbonoExtra) 
 	   	{
    		AdaptadorDeMapa gasto = UtileriaDeDatos.adaptarMapa(map);           
 			// The PPRGP row of each such expense gets state 1. The delete then matches on invoice
 			// number alone, so it removes every expense record of that invoice.
 			Object[] paramsPPRGP = { 1,    	    					
			   		pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(), gasto.getInteger("PFEINIAPL"),gasto.getInteger("PFEFINAPL"), gasto.getInteger("PCO_GASTO")};	
			   Object[] paramsPPMGF = {       	    					
		    		pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(), gasto.getInteger("PNU_FACTU")};	
		     logger.debug("Ejecutando sentencia "+"UPDATE_LINC_SFBDB_PPRGFP"+", parametros: "+Arrays.toString(paramsPPRGP));
		     ejecutarSentencia(query(UPDATE_LINC_SFBDB_PPRGP3), paramsPPRGP,"UPDATE_LINC_SFBDB_PPRGP3");  
 		     ejecutarSentencia(query(DELETE_LINC_SFBDB_PPMGF2), paramsPPMGF,"DELETE_LINC_SFBDB_PPMGF2");       		
 	   	}	
    	
       }
}

	/**
	 * Returns the account's invoices in the paid, partial or unpaid state whose state date is
	 * fechaPago, in descending GLB_DTIME order. An empty list means no invoice is touched.
	 */
	private List< Map<String, Object> >recuperaFacturasPagadas(CuentaPrestamo pcp, Integer ultimoNumeroFactura, 
			Integer fechaVencimientoFactura, DatosOperacion datos) throws TipoDatoException 
	{
		 // Parameter order follows SELECT_SFBDB_PPMFA_FACT_PAGADA: account key, the two maxima,
		 // the three states, then fechaPago for pfe_estad. Both maxima come from the account's own
		 // rows, so they exclude no invoice whose number and due date are set.
		 Object[] paramsPPMFA = { 
				 pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(), ultimoNumeroFactura, 
				 fechaVencimientoFactura, Constantes.PP_ESTADO_FACTURA_PAGADA, Constantes.PP_ESTADO_FACTURA_PARCIAL,
				 Constantes.PP_ESTADO_FACTURA_IMPAGA, datos.obtenerInteger("fechaPago")};
		logger.debug("Estableciendo consultas para recuperar facturas pagadas");
		List< Map<String,Object> > facturasPagadas = jdbcTemplate.queryForList(
        		query(SELECT_SFBDB_PPMFA_FACT_PAGADA),
        		paramsPPMFA);
		return facturasPagadas;
	}
	
	// Recupera nota bancaria para registrar locucion reversada
	private List<Map<String,Object>> recuperaNotasPP(DatosOperacion datos) throws ServicioException 
	{
		// Reads pcp and fechaPago again from datos. The query returns every matching note, newest
		// GLB_DTIME first, and the caller uses only the first.
		CuentaPrestamo pcp;
		Integer fechaPago;
		try 
		{
			pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
			fechaPago = datos.obtenerInteger("fechaPago");
		} catch (TipoDatoException e) {
			logger.error("Error recuperando objeto Cuenta Corriente:", e.getMessage(), e);
			throw new ServicioException(21740, "Error recuperando objeto Cuenta Corriente.");
		}

		 // The account key, fechaPago as the event date, a fixed upper bound for pho_trans, the
		 // PP210 code and the loan causal are passed in the order of SELECT_SFBDB_PPANB.
		 Object[] paramsPPANB = { 
				 pcp.getCodOficina(), pcp.getCodProducto(), pcp.getNumCuenta(), fechaPago, new Integer (99999999), "PP210", 
				 Constantes.PP_CAUSAL_PRESTAMO};

		logger.debug("Recuperación de notas bancarias");
		List<Map<String,Object>> notasBancarias = jdbcTemplate.queryForList(
	    		query(SELECT_SFBDB_PPANB), paramsPPANB);
		
		return notasBancarias;	
	}

	private List< Map<String,Object> > recuperaGastosFacturados(DatosOperacion datos, CuentaPrestamo pcp) throws TipoDatoException
	{
		// Product comes before office here, matching the column order of SELECT_SFBDB_PPRGF rather
		// than that of the invoice queries.
		Object[] paramsPPMGF = { 
				pcp.getCodProducto(), 
				pcp.getCodOficina(), pcp.getNumCuenta(), datos.obtenerInteger("fechaPago")};			
		
		logger.debug("Recuperacion gastos facturados");
		List< Map<String,Object> >  gastoFacturados = jdbcTemplate.queryForList(
	    		query(SELECT_SFBDB_PPRGF),paramsPPMGF);	
		
		return gastoFacturados;	
		
	}

	private List< Map<String,Object> > recuperaGastosFacturados2(DatosOperacion datos, CuentaPrestamo pcp) throws TipoDatoException
	{
		// Uses the same filter as recuperaGastosFacturados, but the query joins type-4 invoices
		// and returns only invoice number, application window and expense code.
		Object[] paramsPPMGF = { 
				pcp.getCodProducto(), 
				pcp.getCodOficina(), pcp.getNumCuenta(), datos.obtenerInteger("fechaPago")};			
		
		logger.debug("Recuperacion gastos facturados");
		List< Map<String,Object> >  gastoFacturados = jdbcTemplate.queryForList(
	    		query(SELECT_factura_ABONO_EXTRA),paramsPPMGF);	
		
		return gastoFacturados;	
		
	}	
	
	private static final String SELECT_LINC_SFBDB_PPRGP_COVID = 
			"SELECT "	 
			+"GLB_DTIME AS glbDTimePPRGP,"	
			+"\t\tPCO_GASTO AS codGasto,"	
			+"\t\tPCO_ESTAD AS codEstadoGasto,"	
			+"\t\tPFEFINAPL AS fechaFinalAplicacion,"	
			+"\t\tPFEINIAPL AS fechaInicialAplicacion,"	
			+"\t\tPSUGASFAC AS valorGastoFacturado,"	
			+"\t\tPVA_GASTO AS valorGasto,"	
			+"\t\tPSE_DEVEN AS senDevengable,"	
			+"\t\tPBA_GASTO AS codBaseCobroGasto,"	
			+"\t\tPSE_AJENO AS senGastoAjeno,"	
			+"\t\tPSUPAGHOY AS valorGastoPagadoHoy,"	
			+"\t\tPSUPAGMES AS valorGastoPagadoMes,"	
			+"\t\tPSUPAGMAN AS valorGastoPagadoMesAnterior,"	
			+"\t\tPSUPAGCRE AS valorGastoPagado,"	
			+"\t\tPPO_GASTO AS porcentajeGasto "	
			+"\tFROM LINC.SFBDB_PPRGP@DBLINK@"
			+"\tWHERE"
			+"\tPCU_OFICI = ?"	
			+"\t\tAND PCU_PRODU = ?"	
			+"\t\tAND PCUNUMCUE = ?"	
			+"\t\tAND PCO_ESTAD = 3       AND PCO_GASTO IN (191,192)" ;	
	
	private static final String UPDATE_LINC_SFBDB_PPRGP_GC = "UPDATE LINC.SFBDB_PPRGP@DBLINK@ SET PCO_ESTAD = ? WHERE GLB_DTIME = ?";
	
	/**
	 * pfe_estad is read twice: as fechaEstadoFactura for the loop's stop test and as fechaEstado
	 * for the capital step. GLB_DTIME is the key used by the invoice update and the work table.
	 */
	private static final String SELECT_SFBDB_PPMFA_FACT_PAGADA ="select pfe_estad as fechaEstadoFactura, "
    		+"  PCU_OFICI as codigoOficina, "
    		+"  PCU_PRODU as codigoProducto, "
    		+"  PCUNUMCUE as numeroCuenta,"	
    		+"\tpsepagmor as senPagoInteresMoratorio,"	
    		+"\tpsepagven as senPagoInteresCompensatorio,"	
    		+"\tpsepagext as senPagoGastoAjeno,"	
    		+"\tpsepagpro as senPagoGastoPropio,"	
    		+"\tpsepagint as senPagoInteresNormal,"	
    		+"\tpco_estad as codEstadoFactura,"	
    		+"\tpfepagmor as fechaPagoMora,"	
    		+"\tpfepagven as fechaPagoInteresCompensatorio,"	
    		+"\tpfepagext as fechaPagoGastoAjeno,"	
    		+"\tpfepagpro as fechaPagoGastoPropio,"	
    		+"\tpfepagint as fechaPagoInteres,"	
    		+"\tpfe_estad as fechaEstado,"	
    		+"\tpvapagmor as valorInteresMoratorioPagado,"	
    		+"\tpvapagven as valorInteresCompenPagado, "
    		+"\tpvapagext as valorGastoAjenoPagado,"	
    		+"\tpvapagpro as valorGastoPropioPagado,"	
    		+"\tpvapagint as valorInteresNormalPagado,"	
    		+"\tpvapagcap as valorCapitalPagado,"	
    		+"\tpvaintext as valorInteresCompenFacturado,"	
    		+"\tpva_mora as valorInteresMoraFacturado,"	
    		+"\tpva_capit as valorCapital,"	
    		+"\tpfe_venci as fechaVencimientoFactura,"	
    		+"\tPNU_FACTU AS numFactura,"	
    		+"\tGLB_DTIME AS glbdtimeppmfa"	
    		+"\tfrom linc.sfbdb_ppmfa@DBLINK@"	
    		+"\twhere pcu_ofici = ?"	
    		+"\tand pcu_produ = ?"	
    		+"\tand pcunumcue = ?"	
    		+"\tand pnu_factu <= ?"	
    		+"\tand pfe_venci <= ?"	
    		+"\tand pco_estad in (?,?,?) "
    		+"\tand pfe_estad = ?"	
    		+"\tORDER BY GLB_DTIME DESC";
			 
    /**
     * Returns the note's capital, overdue interest, compensatory, late and expense amounts under
     * the names the loop reads.
     */
    private static final String SELECT_SFBDB_PPANB = 
    		"Select pva_capit AS valCapitalReversaNotaPP, " 
    		+"\t\tpvaintven AS valInteresVencidoNotaPP, " 
    		+"\t\tpvaintext AS valInteresCompeFacturadoNotaPP, " 
    		+"\t\tpva_mora  AS valMoraAfectadaNotaPP, " 
    		+"\t\tpvagaspro AS valGastoPropioFacturadoNotaPP, " 
    		+"\t\tpvagasext AS valGastoAjenoFacturadoNotaPP        "
    		+"\tfrom linc.sfbdb_ppanb@DBLINK@"
    		+"\twhere"
    		+"\tpcu_ofici = ?"
    		+"\t\tand pcu_produ = ?"
    		+"\t\tand pcunumcue = ?"
    		+"\t\tand pfe_event = ?"
    		+"\t\tand pho_trans <= ?"
    		+"\t\tand dco_ispec = ?"
    		+"\t\tand aco_causa = ?"
    		+"\t\torder by glb_dtime desc";
    
    private static final String SELECT_SFBDB_PPRGP = 
    		"select * from(select psupaghoy as gastosPagadosHoy," +
    		"\t\tpsupagcre as gastosPagados," +
    		"\t\tpsurevmes as totalReversadoHoyMes," +
    		"\t\tpsurevman as totalReversadoHoyMesAnterior," +
    		"\t\tpse_ajeno as senGastoAjeno," +
    		"\t\tglb_dtime as glbDtimePPRGP," +
    		"\t\tpco_gasto as codGasto" +
    		"\tfrom linc.sfbdb_pprgp@DBLINK@" +
    		"\twhere" +
    		"\tpcu_ofici = ?" +
    		"\t\tand pcu_produ = ?" +
    		"\t\tand pcunumcue = ?" +
    		"\t\tand pco_gasto in (91,92,94) " +
    		"      and pco_Estad = 3 order by glb_dtime desc) where rownum =1";
    
    
    
    /**
     * Matches the account's row of one expense with the given application start and end, and
     * resets PNUCOMPRO to 0.
     */
    private static final String UPDATE_LINC_SFBDB_PPRGP3=" update linc.sfbdb_pprgp@DBLINK@ set  PCO_ESTAD  =?,  PNUCOMPRO = 0 where PCU_OFICI = ? AND PCU_PRODU = ? AND PCUNUMCUE = ? AND PFEINIAPL = ? AND PFEFINAPL=? AND PCO_GASTO = ?";

    /**
     * Sets both payment dates, the paid amount and the paid signal of one expense of one invoice
     * of the account.
     */
    private static final String UPDATE_LINC_SFBDB_PPMGF2="UPDATE LINC.SFBDB_PPMGF@DBLINK@ SET  PFEPAGGAS  = ?, PFEPAGGAT  = ?, PVAPAGGAS  =?, PSEPAGGAS = ? WHERE PCU_OFICI = ? AND PCU_PRODU = ? AND PCUNUMCUE=?  and pnu_factu = ?  and pco_gasto = ?";
    /**
     * Matches on account and invoice number only, so it removes every expense record of that
     * invoice.
     */
    private static final String DELETE_LINC_SFBDB_PPMGF2="DELETE LINC.SFBDB_PPMGF@DBLINK@ WHERE PCU_OFICI = ?  AND PCU_PRODU = ?  AND PCUNUMCUE=?  and pnu_factu = ?";
    
    /**
     * glbDtimePPMGF carries the GLB_DTIME of the PPRGF row and keys its update. PVA_GASTO and
     * PVAPAGGAS drive the rollback amounts.
     */
    private static final String SELECT_SFBDB_PPRGF = "select b.glb_dtime AS glbDtimePPMGF,b.PCU_PRODU,b.PCU_OFICI,b.PCUNUMCUE,b.PCUDIGVER,  b.PCO_GASTO,b.PFEPAGGAT, b.PVA_GASTO, b.PVAPAGGAS,  b.PFEPAGGAS,b.PFEINIAPL, b.PFEFINAPL,b.pnu_factu from linc.sfbdb_pprgf@DBLINK@ b  where   b.pcu_produ = ?  and b.pcu_ofici = ?  and b.pcunumcue = ?  and b.PFEPAGGAS = ? ";
    
    private static final String SELECT_VERIFICACION_ABONO_EXTRA="select count(*) cantidad FROM LINC.SFBDB_PPMGF@DBLINK@ a, "
    															+"linc.sfbdb_ppmfa@DBLINK@ b " 
    															+" WHERE a.PCU_PRODU = ? " 
    															+" AND a.PCU_OFICI = ? "
    															+" AND a.PCUNUMCUE = ? "
    															+" and b.PCOMOTEMI = 4 "
    															+" and a.pcu_produ = b.pcu_produ "
    															+" and a.pcu_ofici = b.pcu_ofici "
    															+" and a.pcunumcue = b.pcunumcue "
    															+" and a.pnu_factu = b.pnu_factu ";
    
    /**
     * The same join as the count in actualizarGastos, narrowed to expenses whose paid date is
     * fechaPago.
     */
    private static final String SELECT_factura_ABONO_EXTRA=
    		"select a.pnu_Factu ,a.pfeiniapl,a.pfefinapl, a.pco_Gasto  FROM LINC.SFBDB_PPRGF@DBLINK@ a, linc.sfbdb_ppmfa@DBLINK@ b" 
			+" WHERE a.PCU_PRODU = ? " 
			+" AND a.PCU_OFICI = ? "
			+" AND a.PCUNUMCUE = ? "
			+" and b.PCOMOTEMI = 4 "
			+" and pfepaggas = ? "
			+" and a.pcu_produ = b.pcu_produ "
			+" and a.pcu_ofici = b.pcu_ofici "
			+" and a.pcunumcue = b.pcunumcue "
			+" and a.pnu_factu = b.pnu_factu ";
    
    private static final String SELECT_SFBDB_PPMFA = 
    		"select max(pnu_factu) AS ultimoNumeroFactura, " +
    		"\tmax (pfe_venci) AS fechaVencimientoFactura " +
    		"\tfrom linc.sfbdb_ppmfa@DBLINK@" +
    		"\twhere pcu_ofici = ?" +
    		"\tand pcu_produ = ?" +
    		"\tand pcunumcue = ?";
    
    /**
     * Updates one invoice row by GLB_DTIME; the parameter array built in the loop must keep this
     * column order.
     */
    private static final String UPDATE_SFBDB_PPMFA = 
    		"update linc.sfbdb_ppmfa@DBLINK@" +
    		"\tset  pco_estad = ?," +
    		"   psepagint = ?," +
    		"   psepagpro = ?," +
    		"   psepagext = ?," +
    		"   psepagven = ?," +
    		"   psepagmor = ?," +
    		"   pfe_estad = ?," +
    		"   pfepagint = ?," +
    		"   pfepagpro = ?," +
    		"   pfepagext = ?," +
    		"   pfepagven = ?," +
    		"   pfepagmor = ?," +
    		"   pvaintext = ?," +
    		"   pva_mora  = ?," +
    		"   pvapagven = ?," +
    		"   pvapagmor = ?," +
    		"   pvapagpro = ?," +
    		"   pvapagext = ?," +
    		"   pvapagint = ?," +
    		"   pvapagcap = ?    " +
    		"\twhere glb_dtime = ?";
    
    /**
     * Looks up the days of a month by two-digit year string and month number.
     */
    private static final String SELECT_SFBDB_DAMCS = 
    		"SELECT DNUDIAMES as numDias" +
    		"\tFROM LINC.SFBDB_DAMCS@DBLINK@" +
    		"\tWHERE DFE_ANO = ?" +
    		"\tAND DFE_MES = ? ";
    
    private static final String UPDATE_SFBDB_PPMGF = 
    		"update linc.sfbdb_ppmgf@DBLINK@" +
    		"\tset pvapaggas = ?," +
    		"\tpsepaggas = ?, " +
    		" pfepaggat =0 " +
    		"\twhere glb_dtime = ?";
    
    private static final String UPDATE_SFBDB_PPRGP = 
    		"update linc.sfbdb_pprgp@DBLINK@" +
    		"\tset psupaghoy = ?," +
    		"\tpsupagcre = ?," +
    		"\tpsurevmes = ?," +
    		"\tpsurevman = ?," +
    		"\tPCO_ESTAD = ?" +
    		"\twhere glb_dtime = ?";
    
    /**
     * Work-table row holding the invoice key, its due date and its GLB_DTIME.
     */
    private static final String INSERT_SFBDB_P_PPMFA01 ="INSERT INTO linc.SFBDB_P_PPMFA01@DBLINK@" +
    		" (PCU_OFICI,PCU_PRODU,PCUNUMCUE,PNU_FACTU,PFE_VENCI,GLB_DTIME) values (?,?,?,?,?,?)";
    

	
	/**
	 * Resets the PPRGF payment dates and paid value and sets its state, matched by GLB_DTIME.
	 */
	private static final String UPDATE_LINC_SFBDB_PPRGFP2=" update linc.sfbdb_pprgf@DBLINK@ set  PFEPAGGAS  = ?, PFEPAGGAT  = ?, PVAPAGGAS  =?, pco_estad =? where glb_dtime = ?";
	/**
	 * Serves as a presence check before inserting an invoice into the work table.
	 */
	private static final String CANTIDAD_SFBDB_P_PPMFA01="SELECT COUNT(*) CANTIDAD  FROM LINC.SFBDB_P_PPMFA01@DBLINK@ WHERE GLB_DTIME=?";
    
}
