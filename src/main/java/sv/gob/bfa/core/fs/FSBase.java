package sv.gob.bfa.core.fs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.DeclaracionQuery;
import sv.gob.bfa.core.svc.ServicioException;

/**
 * Base class to all FSClass 'Data Management Functions'
 * (type: FS)
 */
public abstract class FSBase {

    /**
     * Marker in the SQL constants that query() replaces with the configured database link.
     */
    private static final String DB_LINK_TOKEN = "@DBLINK@";

    /**
     * Logger for livecycle tracking
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Database access layer
     */
    protected JdbcTemplate jdbcTemplate;

    /**
     * Database link value that replaces the link token in queries
     */
    protected String dbLink;

    /**
     * Public FSBase Constructor
     *
     * @param jdbcTemplate
     *            template Class used for database activity query/execution
     * @param dbLink
     *            string value that replaces the database link token in queries
     */
    public FSBase(JdbcTemplate jdbcTemplate, String dbLink) {
        super();
        this.jdbcTemplate = jdbcTemplate;
        this.dbLink = dbLink;
    }

    /**
     * Checks that the account number starts with the product type code
     *
     * @param numeroCuenta
     * @param codigoTipoProducto
     * @return true or false
     */
    protected boolean validarTipoProducto(String numeroCuenta, Integer codigoTipoProducto) {
        assert numeroCuenta != null :
                "Validar tipo producto no acepta parametros null : numeroCuenta";
        assert codigoTipoProducto != null :
                "Validar tipo producto no acepta parametros null : codigoTipoProducto";
        // Only the first character is compared, so a code of 10 or more never matches. An empty
        // numeroCuenta throws StringIndexOutOfBoundsException. The asserts only run when
        // assertions are enabled.
        return Integer.toString(codigoTipoProducto).equals(numeroCuenta.substring(0, 1));
    }

    /**
     * Replaces the database link token in a query with the configured link
     * 
     * @param sql
     *            Query string
     * @return query with the database link resolved
     */
    protected String query(String sql) {
        // Every occurrence of the token is replaced. replaceAll reads dbLink as a regex
        // replacement, so a '$' or '\' in it would be treated as a group reference or escape.
        return sql.replaceAll(FSBase.DB_LINK_TOKEN, dbLink);
    }

    /**
     * Function to execute database queries like INSERT, DELETE, UPDATE
     * 
     * @param sql
     *            String format
     * @param params
     *            Params needed to query
     */
    public void ejecutarSentencia(String sql, Object[] params) {
        DeclaracionQuery sentencia = new DeclaracionQuery(sql, params);
        // DataAccessException is not caught here and reaches the caller unchanged.
        this.jdbcTemplate.update(sentencia.getSql(), sentencia.getParams(), sentencia.getJdbcTypes());
    }

    /**
     * Function to execute database queries like INSERT, DELETE, UPDATE and
     * print query stack to error
     * 
     * Exception error is CATCHED w/sentence's errors printed for a better track
     * 
     * @param sql
     *            String format
     * @param params
     *            Params needed to query
     * @param label
     *            constant String to identify the sentence
     * @throws ServicioException
     *             if the sentence generate error
     */
    public void ejecutarSentencia(String sql, Object[] params, String label) throws ServicioException {
        // The failing statement is logged, then the error is rethrown as ServicioException 20865.
        DeclaracionQuery sentencia = new DeclaracionQuery(sql, params, label);
        try {
            this.jdbcTemplate.update(sentencia.getSql(), sentencia.getParams(), sentencia.getJdbcTypes());
        } catch (DataAccessException dae) {
            logger.error("Error al ejecutar sentencias SQL -> " + dae.getMessage(), dae);
            if (sentencia != null) {
                logger.error("Error en Sentencia: {} ", sentencia);
            }
            throw new ServicioException(20865,
                    "Error en Base de Datos.");
        }
    }

    /**
     * Function to build a SQL declaration, and set to a 'DatoOperacion' object
     * 
     * @param sql
     *            sentence declaration
     * @param params
     *            values needed to binding with the sentence to execute
     * @param label
     *            Constant String to identify this SQL sentence
     * @param datos
     */
    protected void crearDeclaracionQuery(String sql, Object[] params, String label, DatosOperacion datos) {
        // The statement is not executed here; it is only added to datos.
        datos.agregarDeclaracionQuery(new DeclaracionQuery(sql, params, label));
    }

}
