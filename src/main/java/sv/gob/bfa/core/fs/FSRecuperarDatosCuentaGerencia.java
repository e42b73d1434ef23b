/*
 * Loads a manager's check account the same way: validate the number against the manager-account
 * product type, read the product's concept code, then read the account row, compare its check
 * digit and copy the row into a CuentaGerencia. recuperarDatosCuentaGerencia runs these steps in
 * order and turns a bad product format into code 21725.
 */
package sv.gob.bfa.core.fs;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.CuentaGerencia;
import sv.gob.bfa.core.model.FormatoProductoException;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.util.UtileriaDeDatos;

public class FSRecuperarDatosCuentaGerencia extends FSBase {

	public FSRecuperarDatosCuentaGerencia(JdbcTemplate jdbcTemplate, String dblink) {
		super(jdbcTemplate, dblink);
	}
	
	/**
	 * Placeholders are bound in the order office, product, account number. This differs from the
	 * checking-account query, so the arguments below follow this order. The aliases become the map
	 * keys handed to populateObject.
	 */
	private static final String SELECT_SFBDB_GGMCG =
				"SELECT GCUDIGVER as digitoVerificador,"
						+ "\tGCOESTCUE as codEstado,"
						+ "\tGCHPREMES as canChequesMes,"
						+ "\tGSATOTHOY as saldoTotalHoy,"
						+ "\tGTOCHEMES as valorChequesMes,"
						+ "\tGMOTOTDSI as valorChequesDia,"
						+ "\tGCU_MONED as codMoneda"
				+ "\tFROM LINC.SFBDB_GGMCG@DBLINK@"
				+ "\tWHERE GCU_OFICI = ?"
				+ "\tAND GCU_PRODU = ?"
				+ "\tAND GCUNUMCUE = ?";
	
	/**
	 * queryForObject reads the single column's value whatever its label, so the codConcepto alias
	 * does not affect the result.
	 */
	private static final String SELECT_SFBDB_AAMPR = 
			"SELECT ACO_CONCE as codConcepto" +
				"\tFROM LINC.SFBDB_AAMPR@DBLINK@" +
				"\tWHERE ACO_PRODU = ?";
	
	public CuentaGerencia recuperarDatosCuentaGerencia(String numCuentaGerencia) throws ServicioException {
		CuentaGerencia cg;
		try {
			cg = new CuentaGerencia(numCuentaGerencia);
			logger.debug("Validando numero cuenta para tipo de producto");
			if(!validarTipoProducto(numCuentaGerencia, Constantes.CONCEPTO_CG)) {
				throw new ServicioException(21363, "Numero de cuenta no v\u00e1lido para el tipo de producto.");
			}
			logger.debug("Recuperando concepto de cuenta");
			recuperarConcepto(cg);
			logger.debug("Recuperando datos de cuentas de gerencia");
			datosCuentaGerencia(cg);
		} catch (FormatoProductoException e) {
			logger.error("Error inesperado: Formato de producto no valido " + e.getMessage(), e);
			throw new ServicioException(21725, "Revisar RecuperarDatosCuentaGerencia en SVC-COMUNES: Error en Formato de producto no valido");
		}
		return cg;
	}

	

	private void recuperarConcepto(CuentaGerencia cg) throws ServicioException {
		try {
			logger.debug("codProducto. "+cg.getCodProducto());
			
			// Zero rows raise EmptyResultDataAccessException, which is reported as 20418.
			Integer codConcepto = jdbcTemplate.queryForObject(query(SELECT_SFBDB_AAMPR), Integer.class
					, new Object[] {cg.getCodProducto()});
			cg.setCodConcepto(codConcepto);
		}
		catch(EmptyResultDataAccessException e) {
			logger.error("No existe el producto: Codigo de producto: " + cg.getCodProducto());
			throw new ServicioException(20418, "No existe el producto.");
		}
	}
	
	private void datosCuentaGerencia(CuentaGerencia cg) throws ServicioException {
		try {
			Map<String, Object> cgMap =  jdbcTemplate.queryForMap(query(SELECT_SFBDB_GGMCG),
					new Object[] {cg.getCodOficina(),cg.getCodProducto(),cg.getNumCuenta()});
			
			// This check sits inside the try, but the ServicioException it throws is not one of
			// the caught types. It therefore leaves the method unchanged with 20363, and nothing
			// is copied.
			Integer digitoRecuperado = Integer.parseInt(cgMap.get("digitoVerificador").toString());
			
			if(!UtileriaDeDatos.isEquals(digitoRecuperado, cg.getDigitoVerificador())) {
				throw new ServicioException(20363, "D\u00edgito verificador err\u00f3neo");
			}
			
			logger.debug("Llenado de objeto cuenta de gerencia con datos recuperados: {}", cgMap.toString());
			UtileriaDeDatos.populateObject(cg, cgMap);
		}catch(EmptyResultDataAccessException e) {
			logger.error("Cuenta no existe");
			throw new ServicioException(20061, "Cuenta no existe");
		}catch (IllegalAccessException | InvocationTargetException e) {
			logger.error("Error al crear objeto Cuenta Gerencia : " + e.getMessage(), e);
			throw new ServicioException(21725, "Revisar RecuperarDatosCuentaGerencia en SVC-COMUNES: Error al crear objeto CuentaGerencia" + e.getMessage());
		}
	}
	
	/**
	 * Rejects the account with code 20057 unless its codEstado equals Constantes.CG_ESTADO_ACTIVO.
	 */
	@Deprecated
	private void validacionesCuentaGerencia(CuentaGerencia cg) throws ServicioException {
		Integer estadoRecuperado = cg.getCodEstado();
		
		if(!UtileriaDeDatos.isEquals(estadoRecuperado, Constantes.CG_ESTADO_ACTIVO)) {
			throw new ServicioException(20057, "Cuenta cancelada o Inactiva");
		}
	}
}
