/*
 * Looks up the premium rate, subsidy limit and maximum term in days for an insurance type and
 * special contribution fund, and writes them back into the shared DatosOperacion. Inputs are read
 * and validated first. The table is queried only when the insurance type equals
 * Constantes.PS_TIPO_SEGURO_PRODUCE; for any other type the three outputs are stored as zero. A
 * missing parameter row or an inactive state stops the call with a ServicioException, and failures
 * reading inputs become code 21727.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;

public class FSRecuperarParametrosTipoSeguro extends FSBase {

    /**
     * Prefix added to log messages and to the parameter names passed to validation, so errors can
     * be traced to this function.
     */
    private static final String COD_FS = "RPTS: ";
    
    /**
     * One row is expected per insurance type and fund code; a fund code of 0 is looked up as its
     * own key.
     */
    private static final String SELECT_SFBDB_PPATS = 
    		"SELECT PCO_ESTAD AS estadoTipoSeguro, PTA_PRIMA AS tasaPrimaTipoSeguro, " +
    		"PMOLIMSUB AS montoLimiteSubsidio, PPLMAXDIA AS plazoMaximoDias " + 
    		"FROM LINC.SFBDB_PPATS@DBLINK@ " +
    		"WHERE PCOTIPSEG = ? AND PCOCONESP = ?";

    public FSRecuperarParametrosTipoSeguro(JdbcTemplate jdbcTemplate, 
			                       String dbLink) {
		super(jdbcTemplate, dbLink);
	}

    /**
     * Reads codTipoSeguro and codFondoContribEspecial from datos. On a normal return it always
     * adds the three output keys, so later steps can read them without checking that they exist.
     */
    public void recuperarParametrosTipoSeguro(DatosOperacion datos) throws ServicioException {
        try {
        	Integer codTipoSeguro = 
                    datos.obtenerInteger("codTipoSeguro");
        	Integer codFondoContribEspecial = 
                    datos.obtenerInteger("codFondoContribEspecial");
        	// These defaults are returned unchanged when no lookup runs; for example, an insurance
        	// type other than the produce type yields rate 0, limit 0 and 0 days.
        	BigDecimal tasaPrimaTipoSeguro = BigDecimal.ZERO;
        	BigDecimal montoLimiteSubsidio = BigDecimal.ZERO;
        	Integer plazoMaximoDias = new Integer(0);
        	
            // The insurance type must be a positive integer and the fund code zero or greater,
            // which matches the two branches below.
            UtileriaDeParametros.validarParametro(codTipoSeguro, 
                                                  COD_FS+"codTipoSeguro", 
                                                  UtileriaDeParametros.
                                                      TipoValidacion.
                                                      ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(codFondoContribEspecial, 
                                                  COD_FS+"codFondoContribEspecial", 
                                                  UtileriaDeParametros.
                                                      TipoValidacion.
                                                      ENTERO_MAYOR_IGUAL_CERO);
            
            // The two inner checks exclude each other, so at most one query runs; they differ only
            // in the fund value bound to the second placeholder.
            if(UtileriaDeDatos.isEquals(codTipoSeguro, Constantes.PS_TIPO_SEGURO_PRODUCE)) {                      
            	
            	if(UtileriaDeDatos.isGreaterThanZero(codFondoContribEspecial)) {
            		try {
            			Object[] paramsPPATS = new Object[]{codTipoSeguro, codFondoContribEspecial};
        				Map<String, Object> queryForMap = 
        						jdbcTemplate.queryForMap(query(SELECT_SFBDB_PPATS), paramsPPATS);
            			AdaptadorDeMapa adaptador = 
                            		UtileriaDeDatos.adaptarMapa(queryForMap);

            			// A row whose state differs from PS_ESTADO_ACTIVO_SEGURO is rejected with
            			// code 20016 before any of its values are used.
            			if(!UtileriaDeDatos.isEquals(adaptador.getInteger("estadoTipoSeguro"), 
        						Constantes.PS_ESTADO_ACTIVO_SEGURO)) {
        					logger.error(COD_FS+"Estado incorrecto, tipo de seguro inactivo");
        	                throw new ServicioException(20016, 
        	                    "Estado Incorrecto {} ", new String[] {"TIPO DE SEGURO INACTIVO"});
        				}
                		
                		tasaPrimaTipoSeguro = adaptador.getBigDecimal("tasaPrimaTipoSeguro");
                		montoLimiteSubsidio = adaptador.getBigDecimal("montoLimiteSubsidio");
                		plazoMaximoDias = adaptador.getInteger("plazoMaximoDias");
            		} catch(EmptyResultDataAccessException erdae) {
            			// No row for this type and fund gives code 20019.
            			logger.error(COD_FS+"NO EXISTE PARAMETROS PARA ESTE TIPO DE SEGURO");
                		throw new ServicioException(20019, 
                    		"No existe {}", new String[] {"CPARAMETROS PARA ESTE TIPO DE SEGURO"});
            		}
            	}
            	// The same lookup, with the fund bound as 0.
            	if(UtileriaDeDatos.isEquals(codFondoContribEspecial, new Integer(0))) {
            		try {
            			Object[] paramsPPATS = new Object[]{codTipoSeguro, new Integer(0)};
        				Map<String, Object> queryForMap = 
        						jdbcTemplate.queryForMap(query(SELECT_SFBDB_PPATS), paramsPPATS);
            			AdaptadorDeMapa adaptador = 
                            		UtileriaDeDatos.adaptarMapa(queryForMap);

            			if(!UtileriaDeDatos.isEquals(adaptador.getInteger("estadoTipoSeguro"), 
        						Constantes.PS_ESTADO_ACTIVO_SEGURO)) {
        					logger.error(COD_FS+"Estado incorrecto, tipo de seguro inactivo");
        	                throw new ServicioException(20016, 
        	                    "Estado Incorrecto {} ", new String[] {"TIPO DE SEGURO INACTIVO"});
        				}
                		
                		tasaPrimaTipoSeguro = adaptador.getBigDecimal("tasaPrimaTipoSeguro");
                		montoLimiteSubsidio = adaptador.getBigDecimal("montoLimiteSubsidio");
                		plazoMaximoDias = adaptador.getInteger("plazoMaximoDias");
            		} catch(EmptyResultDataAccessException erdae) {
            			logger.error(COD_FS+"NO EXISTE PARAMETROS PARA ESTE TIPO DE SEGURO");
                		throw new ServicioException(20019, 
                    		"No existe {}", new String[] {"CPARAMETROS PARA ESTE TIPO DE SEGURO"});
            		}
            	}
            	
            }
            
            // Written even when the values are zero, so the keys are present for later steps.
            datos.agregarDato("tasaPrimaTipoSeguro", tasaPrimaTipoSeguro);
            datos.agregarDato("montoLimiteSubsidio", montoLimiteSubsidio);
            datos.agregarDato("plazoMaximoDias", plazoMaximoDias);
            
            return;
        } catch (TipoDatoException tde) {
            // A TipoDatoException raised while reading the inputs is rethrown as ServicioException
            // code 21727.
            logger.error("Error Parámetros incompletos para registro de transacción "+tde.getMessage(), tde);
            throw new ServicioException (21727, "Revisar RecuperarParametrosTipoSeguro en SVC-COMUNES: Error en Parámetros incompletos para funcion de soporte");
        }
    }

}
