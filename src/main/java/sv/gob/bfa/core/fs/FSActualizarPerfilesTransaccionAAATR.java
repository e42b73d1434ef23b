/*
 * Rebuilds the profile records of one transaction, identified by its GLB_DTIME key. Five
 * transaction inputs are read from the operation data, and each must be positive before any
 * statement runs. Rows with that key are then deleted from six profile tables, AAATR, 01, 03, 04,
 * 07 and 12. Finally one row is inserted into AAATR02 with the relative date, office, terminal,
 * transaction number and key. A TipoDatoException from reading the inputs is turned into a
 * ServicioException with code 21703.
 */
package sv.gob.bfa.core.fs;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.UtileriaDeParametros;
import sv.gob.bfa.core.util.UtileriaDeParametros.TipoValidacion;

public class FSActualizarPerfilesTransaccionAAATR extends FSBase {


	public FSActualizarPerfilesTransaccionAAATR(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}
	
	/**
	 * This instance field hides the logger inherited from FSBase, so this class logs under its own
	 * class name.
	 */
	Logger logger = LoggerFactory.getLogger(FSActualizarPerfilesTransaccionAAATR.class);

	private static final String COD_FS = "FSAPTA: ";
	
	/**
	 * Each DELETE removes every row carrying the transaction key, so running it again for the same
	 * key deletes nothing more.
	 */
	private static final String DELETE_LINC_SFBDB_P_AAATR 
	= "DELETE FROM LINC.SFBDB_P_AAATR@DBLINK@ "
			+ "WHERE GLB_DTIME = ?";

	private static final String DELETE_LINC_SFBDB_P_AAATR01 
	= "DELETE FROM LINC.SFBDB_P_AAATR01@DBLINK@ "
			+ "WHERE GLB_DTIME = ?";

	private static final String DELETE_LINC_SFBDB_P_AAATR03 
	= "DELETE FROM LINC.SFBDB_P_AAATR03@DBLINK@ "
			+ "WHERE GLB_DTIME = ?";

	private static final String DELETE_LINC_SFBDB_P_AAATR04 
	= "DELETE FROM LINC.SFBDB_P_AAATR04@DBLINK@ "
			+ "WHERE GLB_DTIME = ?";

	private static final String DELETE_LINC_SFBDB_P_AAATR07 
	= "DELETE FROM LINC.SFBDB_P_AAATR07@DBLINK@ "
			+ "WHERE GLB_DTIME = ?";

	private static final String DELETE_LINC_SFBDB_P_AAATR12 
	= "DELETE FROM LINC.SFBDB_P_AAATR12@DBLINK@ "
			+ "WHERE GLB_DTIME = ?";
	
	/**
	 * The column order here must match the order of paramsPAAATR02, where TFETRAREL takes
	 * fechaRelativa and GLB_DTIME comes last.
	 */
	private static final String INSERT_LINC_SFBDB_P_AAATR02 
	= "INSERT INTO LINC.SFBDB_P_AAATR02@DBLINK@ ("
			+ " TFETRAREL, DCO_OFICI, DCO_TERMI, TNU_TRANS, GLB_DTIME)"
			+ " VALUES ( ?, ?, ?, ?, ?)";
	
	public void actualizarPerfilesTransaccionAAATR(final DatosOperacion datos) throws ServicioException {

		try {
			logger.debug("Recuperando valores iniciales");
			// Recuperando valores iniciales del contexto
			Long glbDtime = datos.obtenerLong("glbDtime");
			Integer codOficinaTran = datos.obtenerInteger("codOficinaTran");
			Integer codTerminalTran = datos.obtenerInteger("codTerminalTran");
			Integer fechaRelativa = datos.obtenerInteger("fechaRelativa");
			Integer numTran = datos.obtenerInteger("numTran");

			logger.debug("Validando valores iniciales");
			// Validando valores iniciales del contexto
			UtileriaDeParametros.validarParametro(glbDtime, COD_FS + "glbDtime", TipoValidacion.LONG_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codOficinaTran, COD_FS + "codOficinaTran",
					TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codTerminalTran, COD_FS + "codTerminalTran",
					TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(fechaRelativa, COD_FS + "fechaRelativa",
					TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(numTran, COD_FS + "numTran", TipoValidacion.ENTERO_MAYOR_CERO);

			// This single-element parameter array is shared by all six DELETE statements.
			Object[] glbDtimeA = { glbDtime };

			// Built once, before the deletes, in the positional order of the INSERT's column list.
			Object[] paramsPAAATR02 = { fechaRelativa, codOficinaTran, codTerminalTran, numTran, glbDtime };

			logger.debug("Eliminando registros de las tablas perfiles");

			logger.debug("Ejecutando sentencia {}", "DELETE_LINC_SFBDB_P_AAATR");
			// The deletes run first, so the AAATR02 insert below is the only profile row written
			// for this key.
			ejecutarSentencia(query(DELETE_LINC_SFBDB_P_AAATR), glbDtimeA, "DELETE_LINC_SFBDB_P_AAATR");

			logger.debug("Ejecutando sentencia {}", "DELETE_LINC_SFBDB_P_AAATR01");
			ejecutarSentencia(query(DELETE_LINC_SFBDB_P_AAATR01), glbDtimeA, "DELETE_LINC_SFBDB_P_AAATR01");

			logger.debug("Ejecutando sentencia {}", "DELETE_LINC_SFBDB_P_AAATR03");
			ejecutarSentencia(query(DELETE_LINC_SFBDB_P_AAATR03), glbDtimeA, "DELETE_LINC_SFBDB_P_AAATR03");

			logger.debug("Ejecutando sentencia {}", "DELETE_LINC_SFBDB_P_AAATR04");
			ejecutarSentencia(query(DELETE_LINC_SFBDB_P_AAATR04), glbDtimeA, "DELETE_LINC_SFBDB_P_AAATR04");
			
			logger.debug("Ejecutando sentencia {}", "DELETE_LINC_SFBDB_P_AAATR07");
			ejecutarSentencia(query(DELETE_LINC_SFBDB_P_AAATR07), glbDtimeA, "DELETE_LINC_SFBDB_P_AAATR07");
			
			logger.debug("Ejecutando sentencia {}", "DELETE_LINC_SFBDB_P_AAATR12");
			ejecutarSentencia(query(DELETE_LINC_SFBDB_P_AAATR12), glbDtimeA, "DELETE_LINC_SFBDB_P_AAATR12");

			logger.debug("Insertando registros de las tabla perfil PAAATR02");
			logger.debug("Ejecutando sentencia {}", "INSERT_LINC_SFBDB_P_AAATR02");
			logger.debug("Parametros: {}", Arrays.toString(paramsPAAATR02));
			// The insert comes after all six deletes.
			ejecutarSentencia(query(INSERT_LINC_SFBDB_P_AAATR02), paramsPAAATR02, "INSERT_LINC_SFBDB_P_AAATR02");

		} catch (TipoDatoException e) {
			// Only TipoDatoException is caught, and it is rethrown with a fixed message pointing
			// to this routine.
			logger.error("Error actualizando perfiles de transaccion: {} ", e.getMessage(), e);
			throw new ServicioException(21703,
					"Revisar ActualizarPerfilesTransaccionAAATR en SVC-COMUNES");
		}

	}

}
