/*
 * Loads a checking account from its account number in three steps over JdbcTemplate: check that
 * the number fits the checking-account product type, read the product's concept code, then read
 * the account row and its client's row and copy both into one CuentaCorriente.
 * recuperarDatosCuentaCorriente drives the private steps in that order, and each step reads fields
 * the earlier ones set. A missing row, a wrong check digit or a bad product format all end as a
 * ServicioException with a numeric code.
 */
package sv.gob.bfa.core.fs;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.CuentaCorriente;
import sv.gob.bfa.core.model.FormatoProductoException;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.util.UtileriaDeDatos;

public class FSRecuperarDatosCuentaCorriente extends FSBase {

	public FSRecuperarDatosCuentaCorriente(JdbcTemplate jdbcTemplate, String dblink) {
		super(jdbcTemplate, dblink);
	}	
	Logger logger = LoggerFactory.getLogger(FSRecuperarDatosCuentaCorriente.class);
	private static final String SELECT_LINC_SFBDB_AAMPR = 
			"SELECT ACO_CONCE as concepto" +
				"\tFROM LINC.SFBDB_AAMPR@DBLINK@" +
				"\tWHERE ACO_PRODU = ?";
    /**
     * Each column alias, such as saldoTotalHoy or codCliente, becomes a key of the map that
     * queryForMap returns, and that map goes to populateObject. Renaming an alias therefore
     * changes where the value lands. Placeholders are bound in the order product, office, account
     * number.
     */
    private static final String SELECT_SFBDB_ACMCC =
    		"SELECT  GLB_DTIME as glbDtime, CCUDIGVER as digitoVerificador, CCORESDEP as codRestriccionDeposito, CCORESRET as codRestriccionRetiro, "
    		+ "CFEAPECUE as fechaApertura, CFEULTTRA as fechaUltimaTran, CSECTACRE as senCuentaCre, CSATOTHOY as saldoTotalHoy, CCU_MONED as codMoneda, "
    		+ "CSAEFEHOY as saldoEfectivoHoy, CMOEFEDSI as saldoEfectivoDiaSig, CSAMINDIA as saldoMinimoDia, CCNLINHOY as lineasImpresionHoy, "
    		+ "CSACHEHOY as saldoChequesHoy, CCN_TRANS as transaccionesMes, CCNRETMES as retirosMes, CFECUPSOB as fechaExpiracionCupSob, "
    		+ "CSA_PROTE as saldoProtegido, CVACUPSOB as valorCupoSobregiro, SCO_IDENT as codCliente, CCOESTCUE as codEstado, "
    		+ "CVAINTSOB as devengoInteresesSobregiro, CCHPREMES as chequesPresentadosMes, CCHSOBMES as chequesSobregiroMes, "
    		+ "CFEULTRET as fechaUltimoRetiro, CSAEFESEM as efectivoSemana, CCHSINMES as chequesSinFondoMes, "
    		+ "CCNLINDSI as lineasImpresionDiaSig, DCO_MERCA as codAreaMercadeo, CCORESDEB as restriccionNotasDebito, "
    		+ "CCORESCRE as restriccionNotasCredito, CSAFLOH1 as saldoFlotante, CINCAUACT as interesCausado, "
    		+ "CCOCIRRET as restriccionCircularidadRetiro, CFEAUTSOB as fechaAutorizacionSobregiro, CNO_CUENT as nomCuenta "
    		+ "FROM LINC.SFBDB_ACMCC@DBLINK@ WHERE CCU_PRODU = ? AND CCU_OFICI = ? AND CCUNUMCUE = ?";
    
    /**
     * The join returns the client only when it is linked to this exact office, product and account
     * with the given SCOTIRECC value.
     */
    private static final String SELECT_BSMCL =
    		"SELECT SNO_CLIEN2 as nombreCliente,"
            	+ "\tSCOSECECO  as codSectorEconomicoCliente"
            	+ "\tFROM LINC.SFBDB_BSMCL@DBLINK@ BSMCL,"
            	+ "\tLINC.SFBDB_BSRCC@DBLINK@ BSRCC"
            	+ "\tWHERE BSMCL.SCO_IDENT = ?"
            	+ "\tAND BSMCL.SCO_IDENT = BSRCC.SCO_IDENT"
            	+ "\tAND BSRCC.SCOTIRECC = ?"
            	+ "\tAND BSRCC.ACU_OFICI = ?"
            	+ "\tAND BSRCC.ACU_PRODU = ?"
            	+ "\tAND BSRCC.ACUNUMCUE = ?";
	
	/**
	 * Metodo principal de FSRecuperarDatosCuentaCorriente, este metodo busca en la base de datos
	 * los datos de la cuenta corriente y de su cliente a partir del numero de cuenta.
	 * 
	 * @param numeroCuenta numero de la cuenta corriente
	 * @return cuenta corriente con los datos recuperados
	 * @throws ServicioException
	 */
	public CuentaCorriente recuperarDatosCuentaCorriente(String numeroCuenta) throws ServicioException {
		CuentaCorriente cc;
		try {
			// The account object is built first because every later step reads its product,
			// office, account number or check digit.
			cc = new CuentaCorriente(numeroCuenta);
			logger.debug("Validando numero cuenta para tipo de producto");
			if(!validarTipoProducto(numeroCuenta, Constantes.CONCEPTO_CC)) {
				throw new ServicioException(21363, "Numero de cuenta no valido para tipo de producto");
			}
			logger.debug("Recuperando concepto de cuenta");
			recuperarConcepto(cc);
			logger.debug("Recuperando datos de la cuenta corriente");
			datosCuentaCorriente(cc);
		} catch (FormatoProductoException e) {
			logger.error("Error inesperado: Formato de producto no valido " + e.getMessage(), e);
			throw new ServicioException(21724, "Revisar RecuperarDatosCuentaCorriente en SVC-COMUNES: Error Formato de producto no valido");
		}
		return cc;
	}
	
	private void recuperarConcepto(CuentaCorriente cc) throws ServicioException {
		try {
			// queryForObject expects one row. Zero rows raise EmptyResultDataAccessException,
			// which is mapped to 20418 below. More than one row raises another exception that is
			// not caught here.
			Integer codConcepto = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_AAMPR),
					 							Integer.class, new Object[]{cc.getCodProducto()});		
			cc.setCodConcepto(codConcepto);
		} catch(EmptyResultDataAccessException e) {
			logger.error("No existe el producto: Codigo de producto: " + cc.getCodProducto());
			throw new ServicioException(20418, "No existe el producto.");
		}
	}
	
	private void datosCuentaCorriente(CuentaCorriente cc) throws ServicioException {
		Map<String, Object> ccDatos =  null;
		Map<String, Object> clDatos =  null;
		Integer digitoVerificador;
		try {
			ccDatos =  jdbcTemplate.queryForMap(query(SELECT_SFBDB_ACMCC)
										,cc.getCodProducto()
										,cc.getCodOficina()
										,cc.getNumCuenta()
									);
		} catch(EmptyResultDataAccessException e) {
			logger.error("Error al recuperar los datos de la cuenta : " + cc.getCuenta());
			throw new ServicioException(20061, "Cuenta no existe");
		}
		
		// The digit is parsed from the column's string form, so a numeric 7 becomes "7" and then 7
		// before it is compared with the digit taken from the account number. A mismatch stops
		// with 20363 before any field is copied.
		digitoVerificador = Integer.parseInt(ccDatos.get("digitoVerificador").toString());
		
		if(!UtileriaDeDatos.isEquals(cc.getDigitoVerificador(), digitoVerificador)) {
			throw new ServicioException(20363, "Digito verificador erroneo");
		}
	
		try {
			logger.debug("Llenado de objeto cuenta corriente con datos recuperados: {}", ccDatos.toString());
			UtileriaDeDatos.populateObject(cc, ccDatos);
		}catch (IllegalAccessException | InvocationTargetException e) {
			logger.error("Error al tratar de asignar valores de la consulta en objeto CuentaCorriente " + e.getMessage(), e);
			throw new ServicioException(21724, "Revisar RecuperarDatosCuentaCorriente en SVC-COMUNES: Error al crear objeto CuentaCorriente" + e.getMessage());
		}
		
		try {
			// This query reads cc.getCodCliente(), so it runs only after the account row has been
			// copied in, since that row returns SCO_IDENT as codCliente. The values follow the
			// placeholders in order: client, SCOTIRECC fixed at 1, office, product, account.
			Object[] paramsBSMCL = {cc.getCodCliente(), new Integer(1), cc.getCodOficina(), cc.getCodProducto(), cc.getNumCuenta()};
			clDatos =  jdbcTemplate.queryForMap(query(SELECT_BSMCL), paramsBSMCL);
		}catch(EmptyResultDataAccessException e) {
			logger.error("Error al recuperar los datos del cliente asociado a la cuenta : " + cc.getCuenta());
			throw new ServicioException(20267, "Cliente no existe");
		}
		
		try {
			logger.debug("Llenado de objeto cuenta corriente con datos recuperados: {}", clDatos.toString());
			UtileriaDeDatos.populateObject(cc, clDatos);
		}catch (IllegalAccessException | InvocationTargetException e) {
			logger.error("Error al tratar de asignar valores de Cliente de la consulta en objeto CuentaCorriente " + e.getMessage(), e);
			throw new ServicioException(21724, "Revisar RecuperarDatosCuentaCorriente en SVC-COMUNES: Error al crear objeto CuentaCorriente" + e.getMessage());
		}
		
	}

}
