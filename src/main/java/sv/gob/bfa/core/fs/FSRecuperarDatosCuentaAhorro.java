/*
 * Loads a savings account from its account number in steps, and any step can stop the whole
 * lookup. The number is checked against the savings product type and the product's concept code is
 * read. The account row is then fetched, its check digit is compared with the one in the number,
 * and its columns are copied onto the CuentaAhorro. The client id from that row drives a second
 * query, whose columns are copied onto the same object. Database misses and mapping errors become
 * a ServicioException, each with its own code.
 */
package sv.gob.bfa.core.fs;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.CuentaAhorro;
import sv.gob.bfa.core.model.FormatoProductoException;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.util.UtileriaDeDatos;

public class FSRecuperarDatosCuentaAhorro extends FSBase {
	
	/**
	 * Single-column lookup of the concept code by product; queryForObject reads it as an Integer
	 * and fails when the product matches no row.
	 */
	private static final String SELECT_LINC_SFBDB_AAMPR = 
			"SELECT ACO_CONCE as concepto" + 
			"	FROM LINC.SFBDB_AAMPR@DBLINK@" + 
			"	WHERE ACO_PRODU = ?";
	
	/**
	 * Column aliases become the keys of the map from queryForMap that populateObject receives, so
	 * renaming an alias changes which value reaches the account. nomCuenta joins the two name
	 * columns with the SQL || operator. Placeholders run office, product, account number, matching
	 * the argument order in datosCuentaAhorro.
	 */
	private static final String SELECT_SFBDB_AHMAH = 
			"SELECT GLB_DTIME as glbDtime, " + 
			"       HCOESTCUE as codEstado, " + 
			"        HCOLIBARA as codUsoLibreta, " + 
			"       SCO_IDENT as codCliente, " + 
			"       HCOTIPCUE as codTipoCuenta, " + 
			"       HCORESRET as codRestriccionRetiro, " + 
			"       HCOCIRRET as codCircularidadRetiro, " + 
			"       HCORESDEP as codRestriccionDeposito, " + 
			"       HSA_PROTE as saldoProtegido, " + 
			"       HCU_PRODU as codProducto, " + 
			"       HCU_OFICI as codOficina, " + 
			"       HCUNUMCUE as numCuenta, " + 
			"      HCUDIGVER as digitoVerificador, " + 
			"      HNO_CUENT || HNO_CUENT2 as nomCuenta, " + 
			"      HSAULTPOS as saldoUltimoPosteo, " + 
			"      HMOATMDSI as monAtmDiaSiguiente, " + 
			"      HMOEFEDSI as monEfectivoDiaSiguiente, " + 
			"      HMOTOTDSI as monTotalDiaSiguiente, " + 
			"      HSAATMHOY as monAtmDiaHoy, " + 
			"       HSACHEHOY as saldoChequeDiaHoy, " + 
			"      HSACHEDSI as saldoChequeDiaSiguiente, " + 
			"      HCNLINHOY as canLineasEstCtaHoy,"+
			"		HCNLINDSI as canLineasEstCtaDiaSiguiente, " + 
			"      HCNSINPOS as canMovimientosSinPostear, " + 
			"      HSAEFEHOY as saldoEfectivoHoy, " + 
			"      HSATOTHOY as saldoTotalHoy, " + 
			"      HCU_MONED as codMoneda, " + 
			"      ACOUSUINC as codUsuarioIncluye, " + 
			"      HFEAPECUE as fechaApertura, " + 
			"      HFEULTTRA as fechaUltimaTran,"+
			"		HCN_TRANS as canTransaccionesMes, " + 
			"		HNULIBRET as numLibretaCuenta,"+ 
			"		HFEULTPOS as fechaUltimoPosteo,"+ 
			"		HNULINPOS as numLineaPosteada, "+ 
			"		HSAFLOH1 as saldoFlotante,"+ 
			"		HCORESDEB as restriccionNotasDebito,"+ 
			"		HCORESCRE as restriccionNotasCredito,"+ 
			"		HFEPXDAHP as fechaProxDepAhProgramado,"+ 
			"		HFEULDAHP as fechaUltDepAhProgramado,"+ 
			"		HMOCUMAHP as montoDepAhProgramado,"+ 
			"		HCNCANDEP as cantDepCancelados, "+ 
			"		HCOOFILIB AS codOficinaLibreta  "+
			"		FROM LINC.SFBDB_AHMAH@DBLINK@ " + 
			" WHERE HCU_OFICI =  ? " + 
			"   AND HCU_PRODU =  ? " + 
			"   AND HCUNUMCUE =  ? ";
	
	/**
	 * Client lookup by client id; its two aliases are copied onto the account after the account
	 * columns.
	 */
	private static final String SELECT_BSMCL = 
			"SELECT SNO_CLIEN2 as nombreCliente,"+ 
			"	SCOSECECO  as codSectorEconomicoCliente "+ 
			"	FROM LINC.SFBDB_BSMCL@DBLINK@ " + 
			"	WHERE SCO_IDENT = ?";
	
	
	public FSRecuperarDatosCuentaAhorro(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}

	Logger logger = LoggerFactory.getLogger(FSRecuperarDatosCuentaAhorro.class);
	
	/**
	 * Returns a fully loaded account or throws. A FormatoProductoException raised anywhere in the
	 * try block maps to code 21722, while a ServicioException from the steps passes through with
	 * its own code.
	 */
	public CuentaAhorro recuperarDatosCuentaAhorro(String numeroCuenta) throws ServicioException {
		CuentaAhorro ah = null;
		try {
			ah = new CuentaAhorro(numeroCuenta);
			
			logger.debug("Validando numero cuenta para tipo de producto");
			// Runs before any query, so a number of another product type fails with code 21363
			// without touching the account tables.
			if(!validarTipoProducto(numeroCuenta, Constantes.CONCEPTO_AH))
				throw new ServicioException(21363, "Numero de cuenta no valido para tipo de producto");
			
			logger.debug("Recuperando concepto de cuenta");
			recuperarConcepto(ah);
			logger.debug("Recuperando datos de cuentas de ahorro");
			datosCuentaAhorro(ah);
		} catch (FormatoProductoException e) {
			logger.error("Error inesperado: Formato de producto no valido " + e.getMessage(), e);
			throw new ServicioException(21722, "Revisar RecuperarDatosCuentaAhorro en SVC-COMUNES: Formato de producto no valido");
		}
		return ah;
	}

	/**
	 * Zero rows for the product become code 20418, and the concept is stored only after a
	 * successful read.
	 */
	private void recuperarConcepto(CuentaAhorro ah) throws ServicioException {
		Integer codConcepto = null;
		try {
			logger.debug("Ejecutando sentencia SELECT LINC SFBDB AAMPR, parametros: CodProducto :{} ", ah.getCodProducto());
			codConcepto = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_AAMPR), Integer.class, ah.getCodProducto());
		} catch(EmptyResultDataAccessException e) {
			logger.error("No existe el producto: Codigo de producto: " + ah.getCodProducto());
			throw new ServicioException(20418, "No existe el producto.");
		}
		
		ah.setCodConcepto(codConcepto);
	}
	
	private void datosCuentaAhorro(CuentaAhorro ah) throws ServicioException {
		Map<String, Object> ahDatos = null;
		try {
			logger.debug("Ejecutando sentencia SELECT SFBDB AHMAH, parametros: CodOficina :{}, CodProducto :{}, NumCuenta :{}", ah.getCodOficina(), ah.getCodProducto(), ah.getNumCuenta());
			// Zero rows means no account matches the office, product and number combination,
			// reported as code 20061.
			ahDatos = jdbcTemplate.queryForMap(query(SELECT_SFBDB_AHMAH), ah.getCodOficina(), ah.getCodProducto(), ah.getNumCuenta());
		} catch(EmptyResultDataAccessException e) {
			logger.error("Error al recuperar los datos de la cuenta : " + ah.getCuenta());
			throw new ServicioException(20061, "Cuenta no existe");
		}
		
		// The map from queryForMap matches keys without regard to case, so the alias is found
		// whatever case the driver reports. The value is converted through its text, so a stored 7
		// becomes the Integer 7 before the comparison.
		Integer digitoVerificador = Integer.parseInt(ahDatos.get("digitoVerificador").toString());
		// A mismatch stops with code 20363 before any column is copied onto the object.
		if(!UtileriaDeDatos.isEquals(ah.getDigitoVerificador(),digitoVerificador))
			throw new ServicioException(20363, "Digito verificador erroneo");
		
		try {
			logger.debug("Llenado de objeto cuenta ahorro con datos recuperados: {}",ahDatos.toString());
			UtileriaDeDatos.populateObject(ah,ahDatos);
		} catch(IllegalAccessException | InvocationTargetException e) {
			logger.error("Error al tratar de asignar valores de la consulta en objeto CuentaAhorro " + e.getMessage(), e);
			throw new ServicioException(21722, "Revisar RecuperarDatosCuentaAhorro en SVC-COMUNES: Error al crear objeto CuentaAhorro" + e.getMessage());
		}
		
		//Recupera los datos del cliente
		Map<String, Object> clDatos = null;
		try {
			logger.debug("Ejecutando sentencia SELECT BSMCL, parametro: CodCliente :{} ", ah.getCodCliente());
			// Must follow the first populateObject call, because the client id it reads comes from
			// the codCliente column of the account row; a missing client gives code 20267.
			clDatos = jdbcTemplate.queryForMap(query(SELECT_BSMCL), ah.getCodCliente());
		} catch(EmptyResultDataAccessException e) {
			logger.error("Error al recuperar los datos del cliente asociado a la cuenta : " + ah.getCuenta());
			throw new ServicioException(20267, "Cliente no existe");
		}
		
		//Llena los campos de cuenta ahorro con los datos del cliente
		try {
			logger.debug("Llenando los campos de cuenta ahorro, datos: {}", clDatos.toString());
			// Copying onto the same object means the returned account carries both account and
			// client fields; a reflection failure here also maps to 21722.
			UtileriaDeDatos.populateObject(ah, clDatos);
		} catch(IllegalAccessException | InvocationTargetException e) {
			logger.error("Error al tratar de asignar valores de Cliente de la consulta en objeto CuentaAhorro " + e.getMessage(), e);
			throw new ServicioException(21722, "Revisar RecuperarDatosCuentaAhorro en SVC-COMUNES: Error al crear objeto CuentaAhorro" + e.getMessage());
		}
	}
}
