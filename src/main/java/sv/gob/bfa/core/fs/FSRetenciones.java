/*
 * Registers the retention of a deposited cheque against a destination account in legacy tables
 * reached over a database link. The public retenciones method reads and validates its inputs from
 * DatosOperacion and resolves the destination product through crearProducto. It then checks the
 * bank, the cheque, the plaza and the plaza-to-plaza retention rows, and calls
 * validacionOperacionInternacional when an international operation number is given. Finally it
 * inserts an administrative record in SFBDB_DAALA and the retained cheque in SFBDB_EEMCH, and
 * marks the international operation row as processed when one was validated. The helpers share
 * state only through DatosOperacion: crearProducto stores "pd", the international check reads it
 * back and stores "glbDtimeOIMOI", and retenciones reads that key, so the calls must run in that
 * order.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.Certificado;
import sv.gob.bfa.core.model.CuentaAhorro;
import sv.gob.bfa.core.model.CuentaCorriente;
import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.model.Producto;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;

/**
 * Clase de funcion de soporte para el registro de transacciones de retencion de valor de cheque
 */
public class FSRetenciones extends FSBase {
    
    /**
     *String para identificar logs de esta clase. 
     */
    private static final String COD_FS =                                        "FSR: ";
    
    /**
     * Consultas de datos a tablas del sistema legado que seran utilizada en
     * los procedimientos.
     */
    
    private static final String SELECT_LINC_SFBDB_DAMBA = 
                "SELECT COUNT(*) FROM LINC.SFBDB_DAMBA@DBLINK@ "
                + "WHERE DCO_BANCO = ?";
    
    /**
     * Counts retained cheques with the same bank, cheque number and cheque account. retenciones
     * rejects the cheque with 20176 when the count is above zero, so a given bank, number and
     * account combination can be retained only once.
     */
    private static final String SELECT_LINC_SFBDB_EEMCH = 
                "SELECT COUNT(*) FROM LINC.SFBDB_EEMCH@DBLINK@ "
                + "WHERE DCO_BANCO = ? AND ENUCHEQUE = ? AND ECO_CUENT = ?";
    
    /**
     * Counts rows for the cheque's plaza code. A count of zero makes retenciones throw 20182.
     */
    private static final String SELECT_LINC_SFBDB_EEMPL = 
                "SELECT COUNT(*)  FROM LINC.SFBDB_EEMPL@DBLINK@ "
                + "WHERE ECO_PLAZA = ?";
    
    /**
     * Resolves the plaza of the transacting office. That plaza is the first key of the
     * retention-days lookup below and is also stored as ECOPLADEP in the retained cheque.
     */
    private static final String SELECT_LINC_SFBDB_DAMOF = 
                        "SELECT ECO_PLAZA as codPlazaOficinaTran FROM LINC.SFBDB_DAMOF@DBLINK@ "
                        + "WHERE DCO_OFICI = ?";
    
    /**
     * Reads the retention days for the pair (office plaza, cheque plaza). When no row exists,
     * queryForObject raises EmptyResultDataAccessException, which retenciones maps to 20355;
     * otherwise the value is written to ECNDIARET.
     */
    private static final String SELECT_LINC_SFBDB_EERPL = 
            "SELECT ECNDIARET as diasRetencion FROM LINC.SFBDB_EERPL@DBLINK@ "
            + "WHERE ECOPLADEP = ? AND ECOPLACHE = ?";
    
    /**
     * Lists 14 columns with 14 placeholders, so paramsDAALA in retenciones must keep exactly this
     * column order.
     */
    private static final String INSERT_LINC_SFBDB_DAALA = 
            "INSERT INTO LINC.SFBDB_DAALA@DBLINK@( "
            + "GLB_DTIME, "
            + "ACO_ACCIO, "
            + "ACO_ISPEC, "
            + "ACO_OFICI, "
            + "ACO_USUAR, "
            + "AFE_INSTA, "
            + "AFE_SISTE, "
            + "AHO_INSTA, "
            + "ANO_CAMPO, "
            + "ACO_TERMI, "
            + "AVA_CAMPO, "
            + "AVA_LLAVE, "
            + "ACOMENSIS, "
            + "ACOTIPMEN) "
            + "VALUES ( "
            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    
    /**
     * Lists 27 columns with 27 placeholders. paramsInsertEEMCH is positional and must stay aligned
     * with this list whenever a column is added or reordered.
     */
    private static final String INSERT_LINC_SFBDB_EEMCH = 
            "INSERT INTO LINC.SFBDB_EEMCH@DBLINK@( "
            + "GLB_DTIME, "
            + "ACO_CONCE, "
            + "ECO_CUENT, "
            + "ECOPLACHE, "
            + "DCO_BANCO, "
            + "ENUCHEQUE, "
            + "EVACHEQUE, "
            + "ACU_PRODU, "
            + "ACU_OFICI, "
            + "ACUNUMCUE, "
            + "ACUDIGVER, "
            + "ECOPLADEP, "
            + "ESE_CHEREL, "
            + "DCO_OFICI, "
            + "EDI_DEPOS, "
            + "ECNDIATRA, "
            + "ECO_ESTAD, "
            + "ECNDIARET, "
            + "ESEACUCHE, "
            + "ECOUSUINC, "
            + "EFEINCLUS, "
            + "ONUOPEINT, "
            + "ECOUSUMOD, "
            + "EFEMODIFI, "
            + "EHO_LIBER, "
            + "ENU_FACTU, "
            + "EVA_COMIS) "
            + "VALUES ( "
            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    
    /**
     * Selects the operation row by its GLB_DTIME, which is the value
     * validacionOperacionInternacional captured into "glbDtimeOIMOI". The bind order is the four
     * SET values followed by that key.
     */
    private static final String UPDATE_LINC_SFBDB_OIMOI = 
                            "UPDATE LINC.SFBDB_OIMOI@DBLINK@ "
                            + "SET OCO_ESTAD = ?, OCOUSUPRO = ?, OFE_PROCE = ?, OHO_PROCE = ? "
                            + "WHERE GLB_DTIME = ?";
    
    /**
     * The column aliases are the keys later read through AdaptadorDeMapa. queryForMap expects
     * exactly one row per operation number; only the empty case is caught and turned into 20019.
     */
    private static final String SELECT_LINC_SFBDB_OIMOI = 
            "SELECT OCOTIPOPE as codTipoOperacion,"
            + "    OCOTIPSER as codTipoServicio,"
            + " OSEREGBOR as senRegistroBorrado,"
            + " OCOBCOEXT as codBancoDestino,"
            + " ACU_OFICI as codOficinaDestino,"
            + " ACU_PRODU as codProductoDestino,"
            + " ACUNUMCUE as numCuentaDestino,"
            + " OCO_ESTAD as estadoRegistro,"
            + " OVA_APLIC as valorAplicacion,"
            + " GLB_DTIME as glbDtimeOIMOI "
            + "FROM LINC.SFBDB_OIMOI@DBLINK@ "
            + "WHERE ONUOPEINT = ?";
    
    /**
     * SUM over an aggregate always returns one row, and NVL turns the no-match case into 0. The
     * result is therefore a number even for an operation with no cheques yet.
     */
    private static final String SELECT_SUM_LINC_SFBDB_EEMCH = "SELECT NVL(SUM(EVACHEQUE), 0) as totChequesExt "
                                                                + "FROM LINC.SFBDB_EEMCH@DBLINK@ "
                                                                + "WHERE ONUOPEINT = ? AND ECO_ESTAD = ?";
       
    /**
     * Llamadas a metodos de sequence mediante funciones.
     */
    
    public static final String GENERATE_GLBDTIME_DAALA = "SELECT MADMIN.GENERATE_GLBDTIME_DIF as glbDtimeDAALA "
            + "FROM DUAL";
    /**
     * Both id generators run against DUAL directly, without query(), so they carry no link token.
     * Each call returns its own value, so the DAALA and EEMCH rows get separate GLB_DTIME ids.
     */
    public static final String GENERATE_GLBDTIME_EEMCH = "SELECT MADMIN.GENERATE_GLBDTIME_DIF as glbDtimeEEMCH "
            + "FROM DUAL";
                   
    /**
     * Metodo constructor
     * @param jdbcTemplate objeto para acceso a datos
     * @param dbLink enlace de la base de datos
     */
    public FSRetenciones(JdbcTemplate jdbcTemplate, String dbLink) {
        // FSBase keeps jdbcTemplate and dbLink. crearProducto passes both on to the per-product
        // lookup helpers it creates.
        super(jdbcTemplate, dbLink);
    }
    
    /**
     * Procedimiento de retencion de cheques: valida los datos, registra la transaccion administrativa y el cheque retenido.
     * @param  datos Objeto de respuesta del servicio.
     * @throws ServicioException cuando se produce un error en la ejecucion.
     */
    public void retenciones(DatosOperacion datos) throws ServicioException{        
        logger.debug("Iniciando ejecucion de funcion de soporte Retenciones...");
        // Only ParseException and TipoDatoException raised while reading data, including inside
        // crearProducto, are turned into 21734. Every ServicioException from the validations and
        // lookups propagates unchanged.
        try{
        //Recuperando parametros de entrada
        String cuentaDestino = datos.obtenerString("cuentaDestino");
        Integer numCheque = datos.obtenerInteger("numCheque");
        BigDecimal valorCheque = datos.obtenerBigDecimal("valorCheque");
        String cuentaCheque = datos.obtenerString("cuentaCheque");
        Integer codBancoCheque = datos.obtenerInteger("codBancoCheque");
        Integer codPlazaCheque = datos.obtenerInteger("codPlazaCheque");
        Integer numOperInternacional = datos.obtenerInteger("numOperInternacional");
        String codCajero = datos.obtenerString("codCajero");
        Integer numCaja = datos.obtenerInteger("numCaja");
        Integer codTerminal = datos.obtenerInteger("codTerminal");
        Integer codOFicinaTran = datos.obtenerInteger("codOficinaTran");
        String codCompania = datos.obtenerString("codCompania");
        Integer fechaSistema = datos.obtenerInteger("fechaSistema");
        Integer fechaRelativa = datos.obtenerInteger("fechaRelativa");
        Integer fechaReal = datos.obtenerInteger("fechaReal");
        Integer horaSistema = datos.obtenerInteger("horaSistema");
        logger.debug("Iniciando validacion de parametros de entrada, funcion soporte Retenciones...");
        //Validando parametros de entrada
        //cuentaDestino*: no vacio, 13 digitos, numérico
        UtileriaDeParametros.validarParametro(cuentaDestino, COD_FS + "cuentaDestino", UtileriaDeParametros.TipoValidacion.CADENA_VACIA);
        // The 13-character numeric check also guarantees that crearProducto can take the first
        // character and parse it as a digit.
        UtileriaDeParametros.validarParametro(cuentaDestino, COD_FS + "cuentaDestino", UtileriaDeParametros.TipoValidacion.LONGITUD_CADENA, 13);
        UtileriaDeParametros.validarParametro(cuentaDestino, COD_FS + "cuentaDestino", UtileriaDeParametros.TipoValidacion.CADENA_NUMERICA);
        //numCheque*: mayor a 0
        UtileriaDeParametros.validarParametro(numCheque, COD_FS + "numCheque", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
        //valorCheque*: mayor a 0
        UtileriaDeParametros.validarParametro(valorCheque, COD_FS + "valorCheque", UtileriaDeParametros.TipoValidacion.BIGDECIMAL_MAYOR_CERO);
        //cuentaCheque: no vacio, numerico
        UtileriaDeParametros.validarParametro(cuentaCheque, COD_FS + "cuentaCheque", UtileriaDeParametros.TipoValidacion.CADENA_VACIA);
        // cuentaCheque stays a String and is bound as such in both the duplicate check and the
        // insert, so the two compare the same text.
        UtileriaDeParametros.validarParametro(cuentaCheque, COD_FS + "cuentaCheque", UtileriaDeParametros.TipoValidacion.CADENA_NUMERICA);
        //codBancoCheque: mayor a 0
        UtileriaDeParametros.validarParametro(codBancoCheque, COD_FS + "codBancoCheque", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
        //codPlazaCheque: mayor a 0
        UtileriaDeParametros.validarParametro(codPlazaCheque, COD_FS + "codPlazaCheque", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
        //codCajero*: no vacio
        UtileriaDeParametros.validarParametro(codCajero, COD_FS + "codCajero", UtileriaDeParametros.TipoValidacion.CADENA_VACIA);
        //numCaja*: mayor a 0
        UtileriaDeParametros.validarParametro(numCaja, COD_FS + "numCaja", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
        //codTerminal*: mayor a 0
        UtileriaDeParametros.validarParametro(codTerminal, COD_FS + "codTerminal", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
        //codCompania: no vacio
        UtileriaDeParametros.validarParametro(codCompania, COD_FS + "codCompania", UtileriaDeParametros.TipoValidacion.CADENA_VACIA);
        //fechaSistema*: mayor a 0
        UtileriaDeParametros.validarParametro(fechaSistema, COD_FS + "fechaSistema", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
        //fechaRelativa*: mayor a 0
        UtileriaDeParametros.validarParametro(fechaRelativa, COD_FS + "fechaRelativa", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
        //fechaReal*: mayor a 0
        UtileriaDeParametros.validarParametro(fechaReal, COD_FS + "fechaReal", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
        //horaSistema*: mayor a 0
        UtileriaDeParametros.validarParametro(horaSistema, COD_FS + "horaSistema", UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
        //numOperInternacional: mayor a 0 si codPlazaCheque es la plaza de operaciones internacionales, 0 si no lo es
        if ((UtileriaDeDatos.isEquals(codPlazaCheque, Constantes.OI_CODPLAZA_OPERINT) && !UtileriaDeDatos.isGreaterThanZero(numOperInternacional))
                || (!UtileriaDeDatos.isEquals(codPlazaCheque, Constantes.OI_CODPLAZA_OPERINT) && !UtileriaDeDatos.isEquals(numOperInternacional, 0))) {
            // The rule works both ways. With the international plaza, numOperInternacional must be
            // above 0. With any other plaza, a value of 5 fails here and only exactly 0 passes.
            throw new ServicioException(21010, "Parametro {} no valido", COD_FS + "numOperInternacional");
        }
        //Ejecucion. Validaciones
        //Creando objeto producto
        logger.debug("Creando objeto producto...");
        // Runs before any database check. It rejects an unknown or inactive destination product
        // and leaves "pd" in datos for the international validation.
        Producto pd = crearProducto(datos);
        //COD_BANCO: existencia de código = debe existir
        try {
            logger.debug("Recuperando existeBanco -> Ejecutando sentencia SELECT LINC SFBDB DAMBA, codBancoCheque: " + codBancoCheque);
            // A count of 0 means the bank code is unknown and leads to 20019.
            Integer existeBanco = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_DAMBA), Integer.class, codBancoCheque);
            if (!UtileriaDeDatos.isGreaterThanZero(existeBanco)) {
                throw new ServicioException(20019, "No existe {} ", "CODIGO DE BANCO");
            }
        } catch (EmptyResultDataAccessException erdae) {
            logger.error("No existe codigo de banco...");
            throw new ServicioException(20019, "No existe {} ", "CODIGO DE BANCO");
        }		
        // The order matches the placeholders DCO_BANCO, ENUCHEQUE, ECO_CUENT in
        // SELECT_LINC_SFBDB_EEMCH.
        Object [] paramsEEMCH = {codBancoCheque, numCheque, cuentaCheque};		
        //Existencia del cheque (banco, numero, cuenta) en cheques retenidos. No debe existir.
        Integer existeCheque = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_EEMCH), Integer.class, paramsEEMCH);
        if (UtileriaDeDatos.isGreaterThanZero(existeCheque)) {
            logger.error("Cheque ya retenido.");
            throw new ServicioException(20176, "Estado de cheque incorrecto para operacion");
        }
        //Existencia de codigo de plaza del cheque. Debe existir.
        try {
            // Same count pattern as the bank check; zero rows for the plaza code leads to 20182.
            Integer plazaCheque = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_EEMPL), Integer.class, codPlazaCheque);
            if (!UtileriaDeDatos.isGreaterThanZero(plazaCheque)) {
                logger.error("Plaza del cheque incorrecta.");			
                throw new ServicioException(20182, "Plaza del cheque incorrecta.");
            }
        } catch(EmptyResultDataAccessException erdae) {
            logger.error("Plaza del cheque incorrecta.");			
            throw new ServicioException(20182, "Plaza del cheque incorrecta.");
        }
        Integer codPlazaOficinaTran = null;
        Integer diasRetencion = null;
        try {
            logger.debug("Validando retencion entre plazas -> codOficinaTran: {}", codOFicinaTran.toString());
            // A missing office row or a missing plaza pair both raise
            // EmptyResultDataAccessException and end with the same 20355 error.
            codPlazaOficinaTran = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_DAMOF), Integer.class, codOFicinaTran);
            logger.debug("Recuperando diasRetencion -> Ejecutando setencia SELECT LINC SFBDB EERPL, parametros: codPlazaOficinaTran: {}, codPlazaCheque: {}",
                    codPlazaOficinaTran.toString(), codPlazaCheque.toString());
            diasRetencion = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_EERPL), Integer.class, codPlazaOficinaTran, codPlazaCheque);
        } catch (EmptyResultDataAccessException e) {
            logger.error("Retencion entre plazas inexistente");
            throw new ServicioException(20355, "Retencion entre plazas inexistente");
        }
        //Validacion para operacion internacional
        if (UtileriaDeDatos.isGreaterThanZero(numOperInternacional)) {
            // Given the 21010 check above, this branch runs only when the cheque plaza is the
            // international plaza.
            validacionOperacionInternacional(datos);
        }
        //Operaciones
        //Registro de transaccion administrativa
        logger.debug("Registro de transacción administrativa, se inserta un registro en la tabla SFBDB_DAALA");
        // Taken from the sequence function just before the insert and bound as GLB_DTIME.
        Long glbDtimeDAALA = jdbcTemplate.queryForObject(GENERATE_GLBDTIME_DAALA, Long.class);
        // Joins the two numbers as text with no separator or padding. For example, bank 12 and
        // cheque 3456 give "123456".
        String llaveAccesoPerfil = "" + codBancoCheque + numCheque; //llaveAccesoPerfil = codigo de banco + numero de cheque
        // Positional values for the 14 DAALA columns. The inline comments name the target column
        // of each value.
        Object[] paramsDAALA = {
                glbDtimeDAALA,
                "EVE", //ACO_ACCIO = "EVE"
                "EE003", //ACO_ISPEC = "EE003"
                codOFicinaTran, //ACO_OFICI
                codCajero, //ACO_USUAR
                fechaReal, //AFE_INSTA
                fechaSistema, //AFE_SISTE
                horaSistema, //AHO_INSTA
                " ", //ANO_CAMPO = " "
                codTerminal, //ACO_TERMI
                new Integer(0), //AVA_CAMPO = 0
                llaveAccesoPerfil, //AVA_LLAVE
                new Integer(0), //ACOMENSIS = 0
                " " //ACOTIPMEN = " "
        };
        logger.debug("Ejecutando sentencia INSERT LINC SFBDB DAALA, parametros: {}", Arrays.toString(paramsDAALA));
        // The third argument is the statement label passed to the FSBase helper together with the
        // statement and its bind values.
        ejecutarSentencia(query(INSERT_LINC_SFBDB_DAALA), paramsDAALA, "INSERT_LINC_SFBDB_DAALA");				
        //Registro en EEMCH
        Long glbDtimeEEMCH = jdbcTemplate.queryForObject(GENERATE_GLBDTIME_EEMCH, Long.class);				
        // Product columns come from the product resolved by crearProducto. ECOPLADEP takes the
        // office plaza found above, and ONUOPEINT is 0 for domestic cheques. The SUM query
        // therefore counts only cheques tied to the same international operation.
        Object[] paramsInsertEEMCH = {
                        glbDtimeEEMCH, 
                        pd.getCodConcepto(), //ACO_CONCE
                        cuentaCheque, //ECO_CUENT
                        codPlazaCheque, //ECOPLACHE
                        codBancoCheque, //DCO_BANCO
                        numCheque, //ENUCHEQUE
                        valorCheque, //EVACHEQUE
                        pd.getCodProducto(), //ACU_PRODU
                        pd.getCodOficina(), //ACU_OFICI
                        pd.getNumCuenta(), //ACUNUMCUE
                        pd.getDigitoVerificador(), //ACUDIGVER
                        codPlazaOficinaTran, //ECOPLADEP
                        Constantes.NO, //ESE_CHEREL
                        codOFicinaTran, //DCO_OFICI
                        fechaRelativa, //EDI_DEPOS
                        new Integer(1), //ECNDIATRA = 1
                        new Integer(3), //ECO_ESTAD = 3
                        diasRetencion, //ECNDIARET
                        Constantes.NO, //ESEACUCHE
                        codCajero, //ECOUSUINC
                        fechaSistema, //EFEINCLUS
                        numOperInternacional, //ONUOPEINT
                        " ", //ECOUSUMOD = " "
                        new Integer(0), //EFEMODIFI = 0
                        new Integer(0), //EHO_LIBER = 0
                        new Integer(0), //ENU_FACTU = 0
                        new Integer(0)}; //EVA_COMIS = 0
        logger.debug("Ejecutando sentencia INSERT LINC SFBDB EEMCH, parametros: {}", Arrays.toString(paramsInsertEEMCH));
        ejecutarSentencia(query(INSERT_LINC_SFBDB_EEMCH), paramsInsertEEMCH, "INSERT_LINC_SFBDB_EEMCH");
        // Converted for every call, but used only to build the processing date of the
        // international update below.
        Date fechaSistemaDate = UtileriaDeDatos.fecha6ToDate(fechaSistema);
        //Si hay operacion internacional, se marca su registro como procesado ("PRO")
        if (!UtileriaDeDatos.isNull(datos.obtenerValor("glbDtimeOIMOI"))) {
                // Re-encodes the system date as an eight-digit yyyyMMdd integer for OFE_PROCE.
                Integer fechaAMD = UtileriaDeDatos.tofecha8yyyyMMdd(fechaSistemaDate);
                // After this update, a later call with the same operation number fails in
                // validacionOperacionInternacional with 20016.
                Object[] paramsOIMOI = {"PRO", codCajero, fechaAMD, horaSistema, datos.obtenerLong("glbDtimeOIMOI")};
                logger.debug("Ejecutando sentencia UPDATE LINC SFBDB OIMOI, parametros: {}", Arrays.toString(paramsOIMOI));
                ejecutarSentencia(query(UPDATE_LINC_SFBDB_OIMOI), paramsOIMOI, "UPDATE_LINC_SFBDB_OIMOI");
        }
        } catch(ParseException | TipoDatoException e) {
            // The cause is logged with its stack trace, and the caller receives only the generic
            // 21734 error.
            logger.error("Error inesperado al recuperar parametros de entrada: {}", e.getMessage(), e);
            throw new ServicioException(21734, "Error al recuperar parametros de entrada.");
        }
    }
    
    /**
     * Metodo para creacion de producto a partir de numero de cuenta.
     * @param datos Objeto de respuesta del servicio
     * @return Producto Objeto de clase Producto con los datos del producto
     * @throws TipoDatoException
     * @throws ServicioException  
     */
    private Producto crearProducto(DatosOperacion datos) throws TipoDatoException, ServicioException{
        // cuentaDestino has already been validated in retenciones as 13 numeric characters, so the
        // first character is a single digit from 0 to 9.
        logger.debug("Creando producto a partir de cuenta: {}", datos.obtenerString("cuentaDestino"));
        String cuentaDestino = datos.obtenerString("cuentaDestino");
        Integer tipoProducto = Integer.parseInt(cuentaDestino.substring(0,1));
        Producto pd = null;
        boolean productoActivo = false;
        
        // Each branch builds its own lookup helper with the shared jdbcTemplate and dbLink and
        // casts the result to that product's model type to read its state.
        if(UtileriaDeDatos.isEquals(tipoProducto, Constantes.CONCEPTO_CC)){
            //Es una cuenta de tipo corriente
            logger.debug("Creando producto cuenta corriente...");
            FSRecuperarDatosCuentaCorriente fs = new FSRecuperarDatosCuentaCorriente(jdbcTemplate, dbLink);
            pd = fs.recuperarDatosCuentaCorriente(cuentaDestino);
            
            CuentaCorriente cc = (CuentaCorriente)pd;
            // A current account counts as active only when its state equals CC_ESTADO_ACTIVO.
            productoActivo = (UtileriaDeDatos.isEquals(cc.getCodEstado(), Constantes.CC_ESTADO_ACTIVO)); 
           
        }else if(UtileriaDeDatos.isEquals(tipoProducto, Constantes.CONCEPTO_AH)){
            
                logger.debug("Creando producto cuenta ahorro...");
                FSRecuperarDatosCuentaAhorro fs = new FSRecuperarDatosCuentaAhorro(jdbcTemplate, dbLink);
                pd = fs.recuperarDatosCuentaAhorro(cuentaDestino);
                
                CuentaAhorro ca = (CuentaAhorro)pd;
                // A savings account counts as active only when its state equals AH_ESTADO_ACTIVA.
                productoActivo = (UtileriaDeDatos.isEquals(ca.getCodEstado(), Constantes.AH_ESTADO_ACTIVA)); 
                
        }else if(UtileriaDeDatos.isEquals(tipoProducto, Constantes.CONCEPTO_CD)){
                
                logger.debug("Creando producto cuenta certificado...");
                FSRecuperarDatosCuentaCertificado fs = new FSRecuperarDatosCuentaCertificado(jdbcTemplate, dbLink);
                pd = fs.recuperarDatosCuentaCertificado(cuentaDestino);
                // Certificates count as active here. Instead, the certificate's own state must be
                // retained or deposited, or the operation fails with 20425.
                productoActivo = Boolean.TRUE; 
                
                Certificado cd = (Certificado)pd;
                
                if(!UtileriaDeDatos.isEquals(cd.getCodEstadoCertificado(), Constantes.CD_ESTADO_RETENIDO) && !UtileriaDeDatos.isEquals(cd.getCodEstadoCertificado(), Constantes.CD_ESTADO_DEPOSITADO)){
                     throw new ServicioException(20425, "ESTADO DEL DEPOSITO INCORRECTO PARA OPERACION");
                }
     
        }else if(UtileriaDeDatos.isEquals(tipoProducto, Constantes.CONCEPTO_PP)){
                
                logger.debug("Creando producto prestamo...");
                FSRecuperarDatosCuentaPrestamo fs = new FSRecuperarDatosCuentaPrestamo(jdbcTemplate, dbLink);
                // No state is read for loans, so productoActivo stays false; the check below
                // explicitly exempts this product type.
                pd = fs.recuperarDatosCuentaPrestamo(cuentaDestino);
                CuentaPrestamo prestamo = (CuentaPrestamo)pd;
        }else{
            logger.error("Numero de cuenta incorrecto...");
            // Any leading digit that matches none of the four product concepts ends here with
            // 21001.
            throw new ServicioException(21001, "Numero de cuenta incorrecto.");
        }
        
       // For example, a savings account whose state differs from AH_ESTADO_ACTIVA fails here with
       // 20009, while a loan passes whatever its state is.
       if(!productoActivo && !UtileriaDeDatos.isEquals(tipoProducto, Constantes.CONCEPTO_PP)){
            logger.error("Estado de producto no valido...");
            throw new ServicioException(20009, "Estado de Producto no Valido");
        }
        
        //agregando producto a datos
        datos.agregarDato("pd",pd);
        // The product has already been stored under "pd" before the return, because
        // validacionOperacionInternacional reads it back from datos instead of receiving it as a
        // parameter.
        return pd;
        
    }
    
    /**
     * Realiza las validaciones en caso de ser una operacion internacional.
     * @param datos Objeto de respuesta del servicio
     * @throws TipoDatoException
     * @throws ServicioException 
     */
    private void validacionOperacionInternacional(DatosOperacion datos) throws TipoDatoException, ServicioException {
        
            // Reads its inputs back from datos, so it relies on retenciones having validated them
            // and on crearProducto having stored "pd".
            Integer numOperInternacional = datos.obtenerInteger("numOperInternacional");
            Map<String, Object> queryForMap = null;
            
            try{
                logger.debug("Ejecutando sentencia SELECT LINC SFBDB OIMOI, parametros: numOperInternacional: {}", numOperInternacional);
                // A second row for the same number raises a different Spring exception, which is
                // not caught here.
                queryForMap = jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_OIMOI), numOperInternacional);
            }catch(EmptyResultDataAccessException e){
                logger.error("No existe numero de Operacion Internacional.");
                throw new ServicioException(20019, "No existe {} ", " NUMERO DE OPERACION INTERNACIONAL" );
            }
            AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(queryForMap);
            
            String codTipoOperacion = adaptador.getString("codTipoOperacion");
            Integer codTipoServicio = adaptador.getInteger("codTipoServicio");
            
            // Both conditions are required: the operation type must be "R" and the service type
            // must be OI_DOCVALOR; failing either gives 20108.
            if(!UtileriaDeDatos.isEquals(codTipoOperacion, "R") || !UtileriaDeDatos.isEquals(codTipoServicio, Constantes.OI_DOCVALOR)){
                logger.error("Tipo de Operación Inválida Internacional.");
                throw new ServicioException(20108, "Tipo de Operacion Invalida {} ", " INTERNACIONAL");
            }
            
            String estadoRegistro = adaptador.getString("estadoRegistro");
            
            // "PRO" is the state that retenciones writes after registering a cheque, so an
            // operation already marked this way stops here.
            if(UtileriaDeDatos.isEquals(estadoRegistro, "PRO")){
               logger.error("Operacion ya fue procesada.");
               throw new ServicioException(20016, "ESTADO INCORRECTO {} ", " OPERACIONES INTERNACIONALES YA FUE PROCESADA");
            }
            
            Integer senRegistroBorrado = adaptador.getInteger("senRegistroBorrado");
            
            // A row counts as deleted when its deletion flag equals Constantes.SI or its state is
            // "ANU"; either case gives 20108.
            if(UtileriaDeDatos.isEquals(senRegistroBorrado, Constantes.SI) || UtileriaDeDatos.isEquals(estadoRegistro, "ANU")){
                logger.error("Tipo de Operacion Invalida Ya fue eliminada.");
                throw new ServicioException(20108, "Tipo de Operacion Invalida {} ", "YA FUE ELIMINADA");
        
            }
            
            Integer codBancoCheque = datos.obtenerInteger("codBancoCheque");
            Integer codBancoChequeReg = adaptador.getInteger("codBancoDestino");
            
            // The cheque's bank must be the destination bank recorded on the international
            // operation.
            if(!UtileriaDeDatos.isEquals(codBancoCheque, codBancoChequeReg)){
                logger.error("No existe codigo de Banco en Operaciones Internacionales.");
                throw new ServicioException(20002, "No existe codigo de Banco en Operaciones Internacionales.");
            }
            
            // Available only because crearProducto stored it before this method runs.
            Producto pd = datos.obtenerObjeto("pd", Producto.class);
            
            Integer codOficinaDestino = adaptador.getInteger("codOficinaDestino");
            Integer codProductoDestino = adaptador.getInteger("codProductoDestino");
            Integer numCuentaDestino = adaptador.getInteger("numCuentaDestino");
            
            // The office, product and account number of the destination account must all match the
            // operation. The check digit is not compared.
            if(!UtileriaDeDatos.isEquals(pd.getCodOficina(), codOficinaDestino) ||
                    !UtileriaDeDatos.isEquals(pd.getCodProducto(), codProductoDestino) ||
                    !UtileriaDeDatos.isEquals(pd.getNumCuenta(), numCuentaDestino)){
                logger.error("Cuenta no corresponde Operaciones Internacionales.");
                throw new ServicioException(20359, "Cuenta no corresponde Operaciones Internacionales.");
            }
            
            BigDecimal totChequesExt = BigDecimal.ZERO;
            try{
                logger.debug("Ejecutando sentencia SELECT SUM LINC SFBDB EEMCH...");
                // Adds up the cheques already retained against this operation whose state equals
                // CH_RETENCION_HOY. Thanks to NVL the result is 0 when there are none.
                totChequesExt = jdbcTemplate.queryForObject(query(SELECT_SUM_LINC_SFBDB_EEMCH), BigDecimal.class, numOperInternacional, Constantes.CH_RETENCION_HOY);
            }catch(EmptyResultDataAccessException erdae){
                logger.debug("No se recupero valor: totChequesExt...");
                totChequesExt = BigDecimal.ZERO;
            }
            
            BigDecimal valorAplicacion = adaptador.getBigDecimal("valorAplicacion");
            
            BigDecimal valorCheque = BigDecimal.ZERO;
            try{
               // Parsed again from datos; a parse failure here is reported with its own 21734
               // message.
               valorCheque = datos.obtenerBigDecimal("valorCheque");
            }catch(ParseException e){
                  logger.error("Error inesperado al recuperar parametro: valorCheque, en funcion de retenciones {}", e.getMessage(), e);
                  throw new ServicioException(21734, "Error inesperado al recuperar parametro: valorCheque, en funcion de retenciones");
            }
            
            // Example: valorAplicacion is 1000 and 700 is already retained; a new cheque of 400
            // gives 1100, which is greater than 1000 and is rejected with 20509.
            if(UtileriaDeDatos.isGreater(valorCheque.add(totChequesExt), valorAplicacion)){
                logger.error("Retencion no procede. Valor de cheque excede Monto Oper. Internac.");
                throw new ServicioException(20509, "Retencion no procede. Valor de cheque excede Monto Oper. Internac.");
            }
            
            Long glbDtimeOIMOI = adaptador.getLong("glbDtimeOIMOI");
            logger.debug("valor de glbDtimeOIMOI recuperado: " + glbDtimeOIMOI);
            // The presence of this key is what makes retenciones run the OIMOI update after both
            // inserts.
            datos.agregarDato("glbDtimeOIMOI",glbDtimeOIMOI);
            
    }
    
}
