/*
 * Reads one voucher row, matched by type, terminal office, product and number from the operation
 * data, into a Comprobante. It then checks the voucher's state against the reversal flag. For a
 * normal operation the voucher must not be active or reversed. For a reversal it must be active
 * and belong to the requesting cashier. Errors are 20555 for no row, 21426 for a wrong state,
 * 20091 for a different cashier and 21721 when the cashier codes cannot be compared.
 */
package sv.gob.bfa.core.fs;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.Comprobante;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.UtileriaDeDatos;

/**
 * Funcion de Soporte para recuperar datos de Comprobante
 */
public class FSRecuperarDatosComprobante extends FSBase {

    /**
     * Sentencia para recuperar comprobantes
     */
    private static final String SFBDB_FFACO_DATOS_COMPROBANTE =
    	"	  SELECT    LPAD(FCU_PRODU, 3, '0') || '-' ||     "
    		+ "LPAD(fcu_ofici, 3, '0') || '-' ||     "
    		+ "LPAD(fcunumcue, 6, '0') || '-' ||  fcudigver AS   cuentaComprobante, "
    		+ "	  fco_tipco AS tipoComprobante, "
    		+ "	  fcoofiter AS codOficinaTerminal, "
    		+ "	  fnu_compr AS numComprobante,"
    		+ "	  fcoestcom AS codEstadoComprobante,"
    		+ "	  fcu_produ AS codProductoComprobante,"
    		+ "	  fcu_ofici AS codOficinaComprobante,"
    		+ "	  fcunumcue AS numCuentaComprobante, "
    		+ "	  fcudigver AS digitoVerificadorComprobante, "
    		+ "	  fvaeferec AS valorEfectivoRecibido,"
    		+ "	  fvaotrval AS valorChequesRecibido, "
    		+ "	  fva_depos AS valorMovimientoComprobante,"
    		+ "	  fco_cajer AS codCajeroComprobante,"
    		+ "	  fvadevmes AS valorInteresDevengadoMes,"
    		+ "	  fpotascan AS porcentajeTasaCancelacion,"
    		+ "	  fco_tipca AS codTipoCancelacion,"
    		+ "	  fnuseccup AS cuponInicial,"
    		+ "	  fnucupfin AS cuponFinal"
    		+ "	  FROM linc.sfbdb_ffaco@DBLINK@ "
    		+ "	  WHERE fco_tipco = ? "
    		+ "	  AND   fcoofiter = ? "
    		+ "	  AND fcu_produ   = ? "
    		+ "	  AND fnu_compr   = ? ";

    Logger logger = LoggerFactory.getLogger(FSRecuperarDatosComprobante.class);

    /**
     * Constructor
     * @param jdbcTemplate instancia de template para la acceso a la base de datos. Si se envia un
     *                     valor nulo se genera una excepción del tipo NullPointerException en
     *                     caso de las consultas SQL sean ejecutadas dentro de la funcion
     * @param dbLink cadena que identifica el enlace a la base de datos.
     */
    public FSRecuperarDatosComprobante(JdbcTemplate jdbcTemplate, String dbLink) {
        super(jdbcTemplate, dbLink);
    }

    /**
     * Recuperar los datos del comprobante.
     *
     * @param datos datos de la operacion
     * @return Datos Comprobante
     */
    public Comprobante recuperarDatosComprobante(DatosOperacion datos) throws ServicioException {
        Comprobante comprobante = null;
        
		try {
	        // Order must match the placeholders: type, terminal office, product (taken from
	        // codProductoAux), then voucher number.
	        Object paramsFFACO_RECUPERAR_DATOS_COMPROBANTE[] = new Object[]{
	                datos.obtenerValor("codTipoComprobante"),
	                datos.obtenerValor("codOficinaTran"),
	                datos.obtenerValor("codProductoAux"),
	                datos.obtenerValor("numDocumentoTran"),
	        };  

	        logger.debug("Ejecutando sentencia SELECT LINC SFBDB FFACO, parametros: " + Arrays.toString(paramsFFACO_RECUPERAR_DATOS_COMPROBANTE));

        	// BeanPropertyRowMapper maps each column alias to the Comprobante property of the same
        	// name. queryForObject expects exactly one row, and only the no-row case is caught
        	// below.
        	comprobante =
        		jdbcTemplate.queryForObject(query(SFBDB_FFACO_DATOS_COMPROBANTE),
        				paramsFFACO_RECUPERAR_DATOS_COMPROBANTE,
                    	new BeanPropertyRowMapper<Comprobante>(Comprobante.class));

        	  // The map is built only to log the loaded values, and it is built even when debug
        	  // logging is off.
        	  ObjectMapper mapper = new ObjectMapper();
        	  Map<String, Object> mapComprobante = mapper.convertValue(comprobante, Map.class);

	          logger.debug("Llenado de objeto comprobante con datos recuperados: {}", mapComprobante.toString());
	    } catch (EmptyResultDataAccessException e) {
            logger.info("Error inesperado:"+ e.getMessage(), e);
    	    throw new ServicioException(20555, "N\u00famero de comprobante no existe");
	    }

        // These values must be a String and an Integer, or the casts fail.
        String codCajero = (String) datos.obtenerValor("codCajero");
        Integer senReversa = (Integer) datos.obtenerValor("senReversa");

        // Validación del estado del comprobante
        if (UtileriaDeDatos.isEquals(senReversa, Constantes.NO)) {
            // Without the reversal flag, any state other than active or reversed is accepted.
            if (UtileriaDeDatos.isEquals(comprobante.getCodEstadoComprobante(), Constantes.CD_COMPROBANTE_ESTADO_ACTIVO) ||
                    UtileriaDeDatos.isEquals(comprobante.getCodEstadoComprobante(), Constantes.CD_COMPROBANTE_ESTADO_REVERSADO)) {
                throw new ServicioException(
                        21426, "Estado del comprobante es incorrecto para operaci\u00f3n");
            }
        } else {
            // A reversal requires the voucher to be active.
            if (!UtileriaDeDatos.isEquals(comprobante.getCodEstadoComprobante(), Constantes.CD_COMPROBANTE_ESTADO_ACTIVO) ||
                    UtileriaDeDatos.isEquals(comprobante.getCodEstadoComprobante(), Constantes.CD_COMPROBANTE_ESTADO_REVERSADO)) {
                throw new ServicioException(21426, "Estado del comprobante es incorrecto para operaci\u00f3n");
            }

            try {
                // Only the cashier who made the voucher may reverse it; a TipoDatoException from
                // the comparison is rethrown as 21721.
                if (!UtileriaDeDatos.isEquals(comprobante.getCodCajeroComprobante(), codCajero)) {
                    throw new ServicioException(20091, "Codigo de Cajero no es el mismo que realizo la operacion");
                }
            } catch (TipoDatoException e) {
                throw new ServicioException(21721,
                        "Revisar RecuperarDatosComprobante en SVC-COMUNES: comparando c\u00f3digos de cajero...");
            }
        }

        // Returned only after the row was found and every state check passed.
        return comprobante;
    }

}
