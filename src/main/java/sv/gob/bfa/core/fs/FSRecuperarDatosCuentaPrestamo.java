/*
 * Loads a loan account into a CuentaPrestamo built from the account number by running three
 * queries in a fixed order. The first reads the product's concept code. The second reads the loan
 * row for office, product, account number and check digit, checks that digit again, and copies the
 * row onto the object. The third reads the client name and economic sector, and it needs the
 * client code filled in by the second step. Each empty result becomes a ServicioException with its
 * own code, and format or reflective copy failures become code 21726.
 */
package sv.gob.bfa.core.fs;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.model.FormatoProductoException;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;

public class FSRecuperarDatosCuentaPrestamo extends FSBase {
	
	private static final String SELECT_LINC_SFBDB_AAMPR =
	        "SELECT ACO_CONCE as codConcepto FROM LINC.SFBDB_AAMPR@DBLINK@ WHERE ACO_PRODU = ?";
	
	/**
	 * The column aliases become the keys of the map later given to populateObject. PFEVENINT feeds
	 * both fechaVencimientoInteres and fechaVencimientoInteresFactura, and PNU_FACTU feeds both
	 * numeroFacturaVigente and numFactura. A null PSEPREHON comes back as senHonrado 2 through
	 * nvl.
	 */
	private static final String SELECT_LINC_SFBDB_PPMPR =
			"SELECT PCL_ADMIN as codEstadoPrestamo, SCO_IDENT as codCliente, PCU_MONED as codMoneda, " +
			"PNU_RENOV as numRenovacion, PPEPAGINT as periodoPagoInteres, PSEEXPDIA as senDias, " +
			"PSEPRIPER as senPrimerPeriodo, PFEACUDEV as fechaAcumulacionDevengo, " +
			"PFEVENINT as fechaVencimientoInteresFactura, PFEULTPAG as fechaUltimoPago, " +
			"PFEVENINT as fechaVencimientoInteres, PDIPRXVEN as cantidadDiasProximoVencimiento, " +
			"PFE_VENCI as fechaProximoVencimientoFactura, PFE_PAGAR as fechaVencimientoPrestamo, " +
			"PDIDESVEN as cantDiasDesplazaVencHabiles, PNU_FACTU as numeroFacturaVigente, " +
			"PSA_REAL as saldoReal, PSA_TEORI as saldoTeorico, PSA_VENCI as saldoVencido, " +
			"PSATERHOY as saldoTercerosDiaHoy, PSATERDSI as saldoTercerosDiaSiguiente, " +
			"PCN_PAGOS as cantidadFacturasEmitidasNormal, PCNCUOPAG as cantidadCuotasPagadas, " +
			"PCOTIPCUO as codTipoCuota, PVA_CUOTA as valorCuota, PNUFACIMP as numFacturaImpagada, " +
			"PFEVENIMP as fechaVencimientoImpago, PFEPRXPRO as fechaProxFacturacionProrroga, " +
			"PSUMORPRO as sumMoraProrrogada, PBA_INTER as codBaseCobroInteresNormal, " +
			"PTA_INTER as tasaInteresNormal, PTAANOINT as tasaAnualInteresNormal, " +
			"PSUINTPHO as sumInteresPagadoHoy, PSUINTPME as sumInteresPagadoMes, " +
			"PSUINTPAN as sumInteresPagadoMesAnterior, PSUINTPCR as sumInteresPagadoHastaUltimo, " +
			"PSUINTRME as sumInteresReversadoMes, PSUINTRAN as sumInteresReversadoMesAnterior, " +
			"PSUINTDEV as sumInteresDevengadoMes, PSUINTAJD as sumAjusteInteres, " +
			"PSUINTFAC as sumInteresDevengadoNoFacturado, PSUINTCON as montoInteresCondonado, " +
			"PSUINTCCR as totalInteresCondonado, PBA_MORA as codBaseCalculoMora, " +
			"PTA_MORA as tasaInteresMora, PTAANOMOR as tasaAnualMora, " +
			"PSUMORPHO as interesMoraPagadoHoy, PSUMORPME as sumInteresMoraPagadoMes, " +
			"PSUMORPAN as sumInteresMoraPagadoMesAnt, PSUMORPCR as interesMoraPagado, " +
			"PSUMORRME as sumInteresMoraReversadoMes, PSUMORRAN as sumInteresMoraReversadoMesAnt, " +
            "PSUMORDEV as sumInteresMoraDevengado, PSUMORAJD as sumAjusteDevengoInteresMora, " +
            "PSUMORCON as interesMoraCondonado, PSUMORCCR as totalInteresMoraCondonado, " +
            "PSUCAPPHO as sumCapitalPagadoHoy, PSUCAPPME as sumCapitalPagadoMes, " +
            "PSUCAPPAN as sumCapitalPagadoMesAnterior, PSUCAPRME as sumCapitalReversadoMes, " +
            "PSUCAPRAN as sumCapitalReversadoMesAnterior, " +
            "PBAINTEXT as codBaseCobroCompensatorio, PTAINTEXT as tasaInteresCompensatorio, " +
            "PTAANOEXT as tasaAnualInteresCompensatorio, PSUEXTPHO as sumInteresCompensaPagadoHoy, " +
            "PSUEXTPME as sumInteresCompensaPagadoMes, PSUEXTPAN as sumInteresCompensaPagadoMesAnt, " +
            "PSUEXTPCR as sumInteresCompensaPagado, PSUEXTRME as sumInteresCompensaReversadoMes, " +
            "PSUEXTRAN as sumInteresCompensaReversMesAnt, PSUEXTCON as sumInteresCompensaCondonadoHoy, " +
            "PSUEXTCCR as totalInteresCompensaCondonado, PSUEXTDEV as sumInteresCompensaDevengado, " +
            "PSUEXTAJD as sumAjusteDevengInteresCompensa, LCU_PRODU as codProductoLineaCredito, " +
            "LCU_OFICI as codOficinaLineaCredito, LCUNUMCUE as numCuentaLineaCredito, " +
            "LCUDIGVER as codDigVerificadorLineaCredito, PSATOTMES as saldoTotalMes, " +
            "PFEPRXFAC as fechaProximaFacturacion, GLB_DTIME as glbDtime, PFE_LIQUI as fechaDesembolso, " +
            "PNU_FACTU as numFactura, PCO_DESTI as codDestino, ACO_COMPA as codCompania, " +
            "PCNCUOADE as cantidadCuotasAnticipadas, PMOCREDIT as montoCredito, " +
            "PPL_CREDI as numCuotasPago, PPEPAGCAP as periodoPagoCapital, PSAULTFAC as saldoUltimaFacturacion, "+
            " PCUDIGVER as digitoVerificador, PDI_GRACI as numDiasGracia, " +
            "PFEVENCAP as fechaVencimientoCapital, ACO_USUAR as tecnicoCuenta, " +
            "PNU_CARPE as numeroCarpetaCliente, PCOESTBLQ as codBloqueo, " +
            "PDIPAGFAC as diaPagoFactura, PSEINTANT as senIntAnt, PVX_OFIAD as ofiAdministrativa, " +
            "PFEVENIMPI as fechaVenImpInteres , PFEVENIMPK as fechaVenImpCapital, PCN_TRANS as cantidadTransaccion, " +
            "PFEULTCIE   " +
            "fechaUltimoCierre, nvl(PSEPREHON,2) as senHonrado " +
			"FROM LINC.SFBDB_PPMPR@DBLINK@ WHERE PCU_OFICI = ? AND PCU_PRODU = ? AND PCUNUMCUE = ? AND PCUDIGVER = ? ";
	
	/**
	 * Joins the client master to the client-account relation, so a row comes back only when this
	 * client is linked to this exact office, product and account under the given relation type.
	 */
	private static final String SELECT_DATOS_CLIENTE =
			"SELECT SNO_CLIEN2 as nombreCliente, "+
		      "      SCOSECECO  as codSectorEconomicoCliente "+
		      "FROM LINC.SFBDB_BSMCL@DBLINK@ BSMCL, "+
		      "     LINC.SFBDB_BSRCC@DBLINK@ BSRCC "+
		      "WHERE BSMCL.SCO_IDENT = ? "+
		      "  AND BSMCL.SCO_IDENT = BSRCC.SCO_IDENT "+
		      "  AND BSRCC.SCOTIRECC = ? "+
		      "  AND BSRCC.ACU_OFICI = ? "+
		      "  AND BSRCC.ACU_PRODU = ? "+
		      "  AND BSRCC.ACUNUMCUE = ?";
	

	/**
	 * jdbcTemplate, logger and query(...) used below are inherited, so both arguments are handed
	 * straight to FSBase.
	 */
	public FSRecuperarDatosCuentaPrestamo(JdbcTemplate jdbcTemplate, 
	                                      String dbLink) {
		super(jdbcTemplate, dbLink);
	}
	
	/**
	 * Returns a fully loaded account or throws ServicioException. Every failure leaves by
	 * exception before the return, so a partly filled object is never handed back.
	 */
	public CuentaPrestamo recuperarDatosCuentaPrestamo(String numCuentaPrestamo)
		throws ServicioException {
		try {
			logger.debug("Creando objeto cuenta prestamo...");
			// The office, product, account number and check digit used as parameters by all three
			// queries come from this object's getters.
			CuentaPrestamo pcp =
				new CuentaPrestamo(numCuentaPrestamo);
			
			try {
				logger.debug("Ejecutando sentencia SELECT LINC SFBDB AAMPR, parametros: codProducto: {}",
				             pcp.getCodProducto());
				// queryForObject throws EmptyResultDataAccessException when no product row
				// matches, which becomes code 20418 below; more than one row raises a different
				// Spring exception that is not caught here.
				Integer codConcepto =
	    				jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_AAMPR), Integer.class, pcp.getCodProducto());
				pcp.setCodConcepto(codConcepto);
			} catch(EmptyResultDataAccessException erdae) {
				logger.error("No existe el producto, codProducto: " + pcp.getCodProducto());
				throw new ServicioException(20418, "No existe el producto");
			}
			
			try {
				logger.debug("Ejecutando sentencia SELECT LINC SFBDB AAMPR, " +
				             "parametros: codOficina: {}, codProducto: {}, numCuenta: {}",
				             pcp.getCodOficina(), pcp.getCodProducto(),
				             pcp.getNumCuenta());
				// A single row is expected; no row becomes code 20061 in the catch below.
				Map<String, Object> queryForMap =
    				jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_PPMPR), pcp.getCodOficina(), pcp.getCodProducto(),
    				                         pcp.getNumCuenta(), pcp.getDigitoVerificador());
				
				AdaptadorDeMapa adaptador =
    				UtileriaDeDatos.adaptarMapa(queryForMap);
				// The check digit read back is compared with the account's own digit before
				// anything is copied, so a mismatch (code 20363) stops the call with no loan data
				// on pcp.
				if(!UtileriaDeDatos.isEquals(pcp.getDigitoVerificador(), adaptador.getInteger("digitoVerificador"))) {
    				logger.error("Digito verificador erroneo. Digito de la cuenta: {}. Digito recuperado: {}", 
    				             pcp.getDigitoVerificador(), adaptador.getInteger("digitoVerificador"));
    				throw new ServicioException(20363, "Digito verificador erroneo.");
    			}
				
				logger.debug("Ingresando datos recuperados en objeto cuenta prestamo.");
				// Must run before the client query, because that query takes codCliente from the
				// values copied here.
				UtileriaDeDatos.populateObject(pcp, queryForMap);				
			} catch (EmptyResultDataAccessException erdae) {
				logger.error("Cuenta prestamo no existe");
				throw new ServicioException(20061, "Cuenta prestamo no existe");
			}
			
			try{
				// The order follows the placeholders: client code, relation type fixed at 1,
				// office, product and account number.
				Object[] paramsDATOSCLIENTE = 
					new Object[] {pcp.getCodCliente(), 1, pcp.getCodOficina(),
					              pcp.getCodProducto(), pcp.getNumCuenta()};
				logger.debug("Ejecutando sentencia SELECT DATOS CLIENTE, parametros: "+
						Arrays.toString(paramsDATOSCLIENTE));
				Map<String, Object> datosCliente =
					jdbcTemplate.queryForMap(query(SELECT_DATOS_CLIENTE), paramsDATOSCLIENTE);
				// Adds the client name and economic sector to the object already filled from the
				// loan row.
				UtileriaDeDatos.populateObject(pcp, datosCliente);
			} catch (EmptyResultDataAccessException erdae) {
				logger.error("Cliente no existe, codCliente: {}", pcp.getCodCliente());
				throw new ServicioException(20267, "Cliente no existe");
			}
			
			return pcp;
			
		} catch (FormatoProductoException fpe) {
            // FormatoProductoException and the reflective exceptions from populateObject all end
            // as code 21726, with a message naming this function.
            logger.error("Error inesperado: Formato de producto no valido "+fpe.getMessage(), fpe);
            throw new ServicioException (21726, "Revisar RecuperarDatosCuentaPrestamo en SVC-COMUNES: Error en Formato de producto no valido");
		} catch (IllegalAccessException iae) {
			logger.error("Error al agregar datos al objeto cuenta prestamo, "+iae.getMessage(), iae);
			throw new ServicioException (21726, "Revisar RecuperarDatosCuentaPrestamo en SVC-COMUNES: Error al agregar datos al objeto cuenta prestamo.");
		} catch (InvocationTargetException ite) {
			logger.error("Error al agregar datos al objeto cuenta prestamo, "+ite.getMessage(), ite);
			throw new ServicioException (21726, "Revisar RecuperarDatosCuentaPrestamo: Error al agregar datos al objeto cuenta prestamo.");
		}
	}
}
