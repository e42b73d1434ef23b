/*
 * Loads a time deposit certificate from its account number. The product's concept code is read
 * first, then the certificate row is fetched by product, office and number. Its check digit is
 * compared with the one carried by the number, and on a match every aliased column is copied onto
 * the Certificado by reflection. Lookup misses and mapping failures become ServicioException
 * codes, with 21723 used for both a bad product format and a failed copy.
 */
package sv.gob.bfa.core.fs;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.Certificado;
import sv.gob.bfa.core.model.FormatoProductoException;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;

public class FSRecuperarDatosCuentaCertificado extends FSBase{
	
	private static final String SELECT_COD_CONCEPTO = "SELECT ACO_CONCE as codConcepto"
			+ "  FROM LINC.SFBDB_AAMPR@DBLINK@"
			+ " WHERE ACO_PRODU = ?";
	

	/**
	 * Placeholders run product, office, number, unlike the savings query, and the arguments passed
	 * to queryForMap follow the same order. The aliases are the map keys populateObject uses to
	 * fill the certificate.
	 */
	private static final String SELECT_LINC_SFBDB_FFMDE =
			"SELECT GLB_DTIME AS glbDtime," + 
			"		SCO_IDENT AS codCliente, " + 
			"      ACO_COMPA AS codCompania, " + 
			"      FCU_PRODU AS codProducto, " + 
			"      FCU_OFICI AS codOficina, " + 
			"      FCUNUMCUE AS numCuenta, " + 
			"      FCUDIGVER AS digitoVerificador, " + 
			"      FCO_ESTDE AS codEstadoCertificado, " + 
			"      FCU_MONED AS codMoneda, " + 
			"      FVA_INTER AS valorIntereses, " + 
			"      FVA_DEPOS AS valorDeposito, " + 
			"      FTA_INTOR AS tasaInteresOriginal, " + 
			"      FCORESRET AS codRestriccionRetiro, " + 
			"      FCOCIRRET AS codRestriccionCircularidadRet, " + 
			"      FFE_VENCI AS fechaVenceCertificado, " + 
			"      FCO_MOTIV AS codMotivoBloqueo, " + 
			"      FFE_PAGO  AS fechaCancelaCertificado, " + 
			"      FFE_CAPIT AS fechaAperturaCertificado, " + 
			"      FCN_CUPEN AS cantidadCuponesPendientePago, " + 
			"      FSE_RENOV AS senRenovacion, " + 
			"      FSE_MULTI AS senAperturaMultiple, " + 
			"      FCN_IMPRE AS cantidadVecesImpreso, " + 
			"      FCOCAUEST AS  codrestriccioncertificado, " + 
			"      FVA_PAGO AS valorInteresesPagados" + 
			"	FROM LINC.SFBDB_FFMDE@DBLINK@" + 
			"	WHERE" + 
			"	FCU_PRODU = ?" + 
			"		AND FCU_OFICI = ?" + 
			"		AND FCUNUMCUE = ?";

	public FSRecuperarDatosCuentaCertificado(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}

    Logger logger = LoggerFactory.getLogger(FSRecuperarDatosCuentaCertificado.class);

	/**
	 * Two nested try blocks keep the two misses apart. The inner catch turns an absent product
	 * into code 20418, and that ServicioException is not caught by the outer handlers. Only an
	 * empty certificate query therefore reaches the outer catch, as code 20061.
	 */
	public Certificado recuperarDatosCuentaCertificado(String numCuentaCertificado) throws ServicioException {
		Certificado ce = null;

		try {
			ce = new Certificado(numCuentaCertificado);

			try {
                logger.debug("Ejecutando sentencia SELECT COD CONCEPTO, parametros: codProducto: {}",ce.getCodProducto());
				Integer conceptoCertificado = jdbcTemplate.queryForObject(query(SELECT_COD_CONCEPTO), Integer.class, ce.getCodProducto());
				ce.setCodConcepto(conceptoCertificado);
			} catch (EmptyResultDataAccessException erdae) {
                logger.error("No existe el producto");
				throw new ServicioException(20418, "No existe el producto");
			}
			
			logger.debug("Ejecutando sentencia SELECT LINC SFBDB FFMDE, parametros: codProducto: {} codOficina: {} numCuenta: {}", ce.getCodProducto(),ce.getCodOficina(),ce.getNumCuenta());
			Map<String, Object> queryForMap = jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_FFMDE), ce.getCodProducto(),ce.getCodOficina(),ce.getNumCuenta());
			
			// The check digit is read as an Integer through the map adapter, rather than by
			// parsing its text.
			AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(queryForMap);
			Integer digitoVerificador = adaptador.getInteger("digitoVerificador");

			// A mismatched digit stops with code 20363, and nothing from the row is copied onto
			// the certificate.
			if(!UtileriaDeDatos.isEquals(ce.getDigitoVerificador(), digitoVerificador))
				throw new ServicioException(20363, "Digito verificador erroneo");
			else {
				try {
					logger.debug("Llenado de objeto cuenta ahorro con datos recuperados: {}", queryForMap.toString());
					UtileriaDeDatos.populateObject(ce, queryForMap);
				}catch(IllegalAccessException | InvocationTargetException e) {
					logger.error("Error al tratar de asignar valores de la consulta en objeto Certificado " + e.getMessage(), e);
					throw new ServicioException(21723, "Revisar RecuperarDatosCuentaCertificado en SVC-COMUNES: Error al crear objeto Certificado" + e.getMessage());
				}
			}
			
		} catch (EmptyResultDataAccessException erdae) {
			// Reached when the certificate query returns no row; this path throws without logging.
			throw new ServicioException(20061, "Cuenta no existe.");
		} catch (FormatoProductoException fpe) {
            logger.error("Error al crear formato de tipo de Producto para Cuenta Certificado. " + fpe.getMessage(), fpe);
        	throw new ServicioException(21723, "Revisar RecuperarDatosCuentaCertificado en SVC-COMUNES: Error al crear formato de tipo de Producto para Cuenta Certificado.");
        }

		return ce;
	}
}
