/*
 * Records one transaction described by a DatosOperacion. It checks the required fields, fills in
 * fallbacks for the optional ones, and obtains a glbDtime value through FSAuxiliares. It then
 * inserts one row into SFBDB_AAATR and, when the senReversa flag equals Constantes.NO, further
 * rows into the SFBDB_P_AAATR tables. The DatosOperacion is the only state carried between these
 * steps: the fallback calls write into it, and each insert builds its parameter array by reading
 * it again. The steps must run in this order, because later checks and every insert read keys that
 * earlier steps require or add.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;
import sv.gob.bfa.core.util.UtileriaDeParametros.TipoValidacion;

/**
 * Relies on FSBase for the jdbcTemplate and dbLink fields and for the query and ejecutarSentencia
 * helpers used below. The class itself holds only constant SQL text and a logger, so an instance
 * keeps no per-transaction state between calls.
 */
public class FSRegistrarTransaccionAAATR extends FSBase {

	/**
     * Nombre constante para control de errores en el log
     */
    private static final String NOM_COD_FUNC = "FSRTAAATR: ";
    
    /**
     * Query INSERT_SFBDB_AAATR
     */
    private static final String INSERT_SFBDB_AAATR = " INSERT INTO LINC.SFBDB_AAATR@DBLINK@( "
                                                                + "GLB_DTIME, ACO_CAUSA, ACO_CONCE, ACU_OFICI, ACU_PRODU, ACUNUMCUE, DCO_OFICI, "
                                                                + "DCO_TERMI, TFETRAREL, THO_TRANS, TNU_TRANS, TNUDOCTRA, ACO_COMPA, "
                                                                + "ACU_MONED, ACUDIGVER, ANU_CAJA, CVAMONIVA, DCO_TRANS, "
                                                                + "DCO_USUAR, DCODEBCRE, FNUSECCUP, GVAIMPVEN, SCO_CLIEN, "
                                                                + "TDIAPLANT, TFE_REAL, TFE_TRANS, TNU_REVER, TSA_ANTER, "
                                                                + "TSE_AJATR, TSE_AUTOR, TSE_REVER, TSE_SUPER, TSE_TRANS, "
                                                                + "TSEDIAANT, TSEIMPREP, TSEPOSTEO, TVA_ANTER, TVA_COMPR, "
                                                                + "TVA_MOVIM, TVA_VALOR, TVA_VENTA, TNUDOCTR2, TVACHEAJE, "
                                                                + "TVACHEEXT, TVACHEPRO, ADE_TRANS, ACOBANXFR, "
                                                                + "ACOCUETXR, ACOPAITXR, ASE_ACRM, SCO_IDENT, AVA_IMPUE, "
                                                                + "TCOTIPIDE, TNU_IDENT, TNUDOCREF, ACOSUBCAU"
                                                                + ")VALUES "
                                                                + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Query INSERT_SFBDB_P_AAATR
     */
    private static final String INSERT_SFBDB_P_AAATR = "INSERT INTO LINC.SFBDB_P_AAATR@DBLINK@ ( "
    														+ "TFETRAREL, DCO_OFICI, DCO_TERMI, TNU_TRANS, GLB_DTIME "
    														+ ") VALUES "
    														+ "(?,?,?,?,?)";    
    
    /**
     * Query INSERT_SFBDB_P_AAATR01
     */
    private static final String INSERT_SFBDB_P_AAATR01 = "INSERT INTO LINC.SFBDB_P_AAATR01@DBLINK@ ( "
    														+ "ACO_CONCE, ACU_OFICI, ACU_PRODU, ACUNUMCUE, TFETRAREL, "
    														+ "THO_TRANS, TNU_TRANS, GLB_DTIME "
    														+ ") VALUES "
    														+ "(?,?,?,?,?,?,?,?)";    
    /**
     * Query INSERT_SFBDB_P_AAATR03
     */
    private static final String INSERT_SFBDB_P_AAATR03 = "INSERT INTO LINC.SFBDB_P_AAATR03@DBLINK@ ( "
    														+ "TFETRAREL, ACO_CONCE, ACU_OFICI, ACU_PRODU, ACUNUMCUE, "
    														+ "TNUDOCTRA, ACO_CAUSA, GLB_DTIME "
    														+ ") VALUES "
    														+ "(?,?,?,?,?,?,?,?)";    
    /**
     * Query INSERT_SFBDB_P_AAATR04
     */
    private static final String INSERT_SFBDB_P_AAATR04 = "INSERT INTO LINC.SFBDB_P_AAATR04@DBLINK@ ( "
    														+ "TFETRAREL, ACO_CONCE, DCO_OFICI, ACU_PRODU, GLB_DTIME "
    														+ ") VALUES "
    														+ "(?,?,?,?,?)";    
    /**
     * Query INSERT_SFBDB_P_AAATR07
     */
    private static final String INSERT_SFBDB_P_AAATR07 = "INSERT INTO LINC.SFBDB_P_AAATR07@DBLINK@ ( "
    														+ "ACO_CONCE, ACU_OFICI, ACU_PRODU, ACUNUMCUE, "
    														+ "ACO_CAUSA, TSE_REVER, GLB_DTIME "
    														+ ") VALUES "
    														+ "(?,?,?,?,?,?,?)";    
    /**
     * Query INSERT_SFBDB_P_AAATR12
     */
    private static final String INSERT_SFBDB_P_AAATR12 = "INSERT INTO LINC.SFBDB_P_AAATR12@DBLINK@ ( "
    														+ "SCO_IDENT, TFETRAREL, ACU_OFICI, ACU_MONED, ACUNUMCUE, "
    														+ "TNU_TRANS, GLB_DTIME "
    														+ ") VALUES "
    														+ "(?,?,?,?,?,?,?)";    
    
    /**
     * Passes both arguments to FSBase unchanged. registrarTransaccion later hands the same
     * jdbcTemplate and dbLink to a new FSAuxiliares, so the glbDtime lookup and the inserts use
     * the same template and link value.
     */
    public FSRegistrarTransaccionAAATR(JdbcTemplate jdbcTemplate, String dbLink) {
        super(jdbcTemplate, dbLink);
    }

    /**
     * This is an instance field rather than a static one, so each object holds its own reference
     * to the logger named after this class. It is used only for debug output of parameters and
     * errors.
     */
    Logger logger = LoggerFactory.getLogger(FSRegistrarTransaccionAAATR.class);

    /**
     * Metodo para realizar el registro de transaccion en AAATR
     * @param datos Objeto con datos de la transaccion
     * @throws ServicioException 
     */
    @SuppressWarnings("null")
	public void registrarTransaccion(DatosOperacion datos) throws ServicioException {
        
    	// Runs before any validation, so it logs the raw input map. A null datos fails here with a
    	// NullPointerException rather than a ServicioException.
    	logger.debug("===== Parametros recibidos ===== " +  datos.getDatos().toString());
    	
        //Validando parametros Input        
        try {
        	// First pass: every field here is required and has no fallback. Any TipoDatoException
        	// or ParseException from these reads or checks becomes ServicioException 21732, so the
        	// caller learns only that a required field was missing or invalid, while the detail
        	// goes to the debug log.
        	logger.debug("Validaciones de parametros mandatorios");
        	UtileriaDeParametros.validarParametro(datos.obtenerInteger("codCausal"), NOM_COD_FUNC + "codCausal", TipoValidacion.ENTERO_MAYOR_CERO);
        	UtileriaDeParametros.validarParametro(datos.obtenerInteger("codConcepto"), NOM_COD_FUNC + "codConcepto", TipoValidacion.ENTERO_MAYOR_CERO);
        	UtileriaDeParametros.validarParametro(datos.obtenerInteger("codOficinaTran"), NOM_COD_FUNC + "codOficinaTran", TipoValidacion.ENTERO_MAYOR_CERO);
        	UtileriaDeParametros.validarParametro(datos.obtenerInteger("codTerminal"), NOM_COD_FUNC + "codTerminal", TipoValidacion.ENTERO_MAYOR_CERO);
        	UtileriaDeParametros.validarParametro(datos.obtenerInteger("fechaRelativa"), NOM_COD_FUNC + "fechaRelativa", TipoValidacion.ENTERO_MAYOR_CERO);
        	UtileriaDeParametros.validarParametro(datos.obtenerInteger("horaTran"), NOM_COD_FUNC + "horaTran", TipoValidacion.ENTERO_MAYOR_CERO);
        	UtileriaDeParametros.validarParametro(datos.obtenerInteger("numTran"), NOM_COD_FUNC + "numTran", TipoValidacion.ENTERO_MAYOR_CERO);
        	// Unlike the other required numeric fields, numDocumentoTran accepts zero.
        	UtileriaDeParametros.validarParametro(datos.obtenerInteger("numDocumentoTran"), NOM_COD_FUNC + "numDocumentoTran", TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
        	// codCompania is checked with CADENA_VACIA instead of a numeric rule, as is codCajero
        	// below.
        	UtileriaDeParametros.validarParametro(datos.obtenerString("codCompania"), NOM_COD_FUNC + "codCompania", TipoValidacion.CADENA_VACIA);
        	UtileriaDeParametros.validarParametro(datos.obtenerInteger("numCaja"), NOM_COD_FUNC + "numCaja", TipoValidacion.ENTERO_MAYOR_CERO);
        	UtileriaDeParametros.validarParametro(datos.obtenerInteger("codTran"), NOM_COD_FUNC + "codTran", TipoValidacion.ENTERO_MAYOR_CERO);
        	UtileriaDeParametros.validarParametro(datos.obtenerString("codCajero"), NOM_COD_FUNC + "codCajero", TipoValidacion.CADENA_VACIA);
        	// codDebCre must be one of the two listed constants, Constantes.DEBITO or
        	// Constantes.CREDITO. Any other integer is rejected.
        	UtileriaDeParametros.validarParametro(datos.obtenerInteger("codDebCre"), NOM_COD_FUNC + "codDebCre", TipoValidacion.ENTERO_VALOR_EN, new Integer[] { Constantes.DEBITO, Constantes.CREDITO });
        	// fechaSistema has to be checked in this pass, because the second pass reads it as the
        	// fallback for fechaTran.
        	UtileriaDeParametros.validarParametro(datos.obtenerInteger("fechaSistema"), NOM_COD_FUNC + "fechaSistema", TipoValidacion.ENTERO_MAYOR_CERO);
        	// valorMovimiento may be zero but must not be negative. It is the only required
        	// BigDecimal.
        	UtileriaDeParametros.validarParametro(datos.obtenerBigDecimal("valorMovimiento"), NOM_COD_FUNC + "valorMovimiento", TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
        } catch (TipoDatoException | ParseException e) {
        	logger.debug("Error en validacion de parametros. {}", e);
        	// Uses the same code and fixed message as the second pass, so a caller cannot tell
        	// which pass failed.
        	throw new ServicioException(21732, "Parametros incompletos para registro de Transaccion");
		}

        //Obteniendo valor de parametros opcionales
        logger.debug("Validacion de parametros mandatorios pero que pueden tomar un valor por defecto");
        // Second pass: each call receives datos itself, the key and a fallback value, which the
        // log line above describes as the value a key may take by default. The inserts below read
        // all of these keys from datos.
        try {
        	UtileriaDeParametros.validarParametro(datos, "codOficina", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
        	UtileriaDeParametros.validarParametro(datos, "codProducto", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
        	UtileriaDeParametros.validarParametro(datos, "numCuenta", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
        	UtileriaDeParametros.validarParametro(datos, "digitoVerificador", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
        	// codMoneda has 2 as its fallback and, unlike its neighbours, must be greater than
        	// zero rather than merely non-negative.
        	UtileriaDeParametros.validarParametro(datos, "codMoneda", 2, TipoValidacion.ENTERO_MAYOR_CERO);
        	UtileriaDeParametros.validarParametro(datos, "montoIVA", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
        	UtileriaDeParametros.validarParametro(datos, "numSecuenciaCupon", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
        	UtileriaDeParametros.validarParametro(datos, "valorImpuestoVenta", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
        	UtileriaDeParametros.validarParametro(datos, "codSectorEconomico", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
        	UtileriaDeParametros.validarParametro(datos, "numDiasAtras", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
        	// The fallback for fechaTran is read from fechaSistema. This only works because the
        	// first pass has already required fechaSistema to be a positive integer.
        	UtileriaDeParametros.validarParametro(datos, "fechaTran", datos.obtenerInteger("fechaSistema"), TipoValidacion.ENTERO_MAYOR_CERO);
        	UtileriaDeParametros.validarParametro(datos, "numReversa", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
        	// saldoAnterior uses TipoValidacion.DEFAULT instead of the non-negative BigDecimal
        	// check applied to the other amounts, as does numDocumentoTran2 for its integer.
        	UtileriaDeParametros.validarParametro(datos, "saldoAnterior", BigDecimal.ZERO, TipoValidacion.DEFAULT);
        	// The sen flags go through validarEnteroRango, each with two integers and a fallback.
        	// senAJATR, senWANG and senPosteo take 0 as their first integer while the others take
        	// 1, and senPosteo alone takes 3 as its second.
        	UtileriaDeParametros.validarEnteroRango(datos, "senAJATR", 0, 2, 0);
        	UtileriaDeParametros.validarEnteroRango(datos, "senAutorizacion", 1, 2, Constantes.NO);
        	// senReversa later decides which extra tables are written: the SFBDB_P_AAATR rows are
        	// inserted only when it equals Constantes.NO.
        	UtileriaDeParametros.validarEnteroRango(datos, "senReversa", 1, 2, Constantes.NO);
        	UtileriaDeParametros.validarEnteroRango(datos, "senSupervisor", 1, 2, Constantes.NO);
        	// senWANG's fallback is 2, where the other flags in this group use 0 or Constantes.NO.
        	UtileriaDeParametros.validarEnteroRango(datos, "senWANG", 0, 2, 2);
        	UtileriaDeParametros.validarEnteroRango(datos, "senDiaAnterior", 1, 2, Constantes.NO);
        	UtileriaDeParametros.validarEnteroRango(datos, "senImpCaja", 1, 2, Constantes.NO);
        	UtileriaDeParametros.validarEnteroRango(datos, "senPosteo", 0, 3, 0);
        	UtileriaDeParametros.validarParametro(datos, "valorCompra", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
        	UtileriaDeParametros.validarParametro(datos, "valorCheque", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
        	UtileriaDeParametros.validarParametro(datos, "valorVenta", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
        	UtileriaDeParametros.validarParametro(datos, "numDocumentoTran2", 0, TipoValidacion.DEFAULT);
        	UtileriaDeParametros.validarParametro(datos, "valorChequesAjenos", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
        	UtileriaDeParametros.validarParametro(datos, "valorChequesExt", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
        	UtileriaDeParametros.validarParametro(datos, "valorChequesPropios", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
        	// Text fields fall back to a single space rather than an empty string. The same single
        	// space is used for numDocumentoCliente below.
        	UtileriaDeParametros.validarParametro(datos, "descripcionTran", " ", TipoValidacion.CADENA_VACIA);
        	UtileriaDeParametros.validarParametro(datos, "codBancoTransf", " ", TipoValidacion.CADENA_VACIA);
        	UtileriaDeParametros.validarParametro(datos, "numCuentaTransf", " ", TipoValidacion.CADENA_VACIA);
        	UtileriaDeParametros.validarParametro(datos, "codPaisTransf", " ", TipoValidacion.CADENA_VACIA);
        	// senACRM falls back to Constantes.NO but is checked with ENTERO_MAYOR_CERO through
        	// validarParametro, not with validarEnteroRango like the other flags.
        	UtileriaDeParametros.validarParametro(datos, "senACRM", Constantes.NO, TipoValidacion.ENTERO_MAYOR_CERO);
        	UtileriaDeParametros.validarParametro(datos, "codCliente", " ", TipoValidacion.CADENA_VACIA);
        	UtileriaDeParametros.validarParametro(datos, "valorImpuesto", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
        	// Must come before the branch below, which reads tipDocumentoCliente and compares it
        	// with zero.
        	UtileriaDeParametros.validarParametro(datos, "tipDocumentoCliente", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
		
        	// valorAnterior is filled in by hand instead of through validarParametro, so no sign
        	// check applies. A value already present is kept as is, and only one that
        	// UtileriaDeDatos.isNull reports as null becomes zero.
        	if(UtileriaDeDatos.isNull(datos.obtenerValor("valorAnterior"))) {
        		datos.agregarDato("valorAnterior", BigDecimal.ZERO);
        	}

        	// Only a positive document type makes numDocumentoCliente required. With type 0 any
        	// supplied number is replaced: for example, tipDocumentoCliente 0 with
        	// numDocumentoCliente "0123" ends up inserting " ".
        	if(UtileriaDeDatos.isGreaterThanZero(datos.obtenerInteger("tipDocumentoCliente"))) {
                UtileriaDeParametros.validarCadenaVacia("numDocumentoCliente", datos);
        	} else {
        		datos.agregarDato("numDocumentoCliente", " ");
        	}

        	// numDocumentoImp and codSubCausal supply the last two values of the main insert.
        	UtileriaDeParametros.validarParametro(datos, "numDocumentoImp", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
        	UtileriaDeParametros.validarParametro(datos, "codSubCausal", 0, TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
        } catch (TipoDatoException | ParseException e) {
        	// Unlike the first pass, this keeps the cause's message in the log text, but the
        	// exception still carries the fixed text and code 21732.
        	logger.debug("Error en validacion de parametros que permiten valores por defecto: " + e.getMessage(), e);
        	throw new ServicioException(21732, "Parametros incompletos para registro de Transaccion");        	
		}

        logger.debug("Obteniendo valor de gldbDtime");
        // A new FSAuxiliares is built on each call from the inherited jdbcTemplate and dbLink.
        // Every insert below reads glbDtime from datos, so this call has to leave that key set. It
        // sits outside any try block, so whatever it throws propagates unchanged.
        FSAuxiliares fsAux = new FSAuxiliares(jdbcTemplate, dbLink);
        fsAux.obtenerGlbDtime(datos);

        try {
            // By this point numDocumentoCliente has either been checked by validarCadenaVacia or
            // been set to a single space.
            String numDoc = datos.obtenerString("numDocumentoCliente");
            // Removes every hyphen before storage, so "01234567-8" is inserted as "012345678". A
            // value that is only a space passes through unchanged.
            numDoc = numDoc.replace("-", "");

            // Values bind by position to the 56 columns of INSERT_SFBDB_AAATR, so this array must
            // keep exactly that length and order. For example, the 23rd value, codSectorEconomico,
            // fills SCO_CLIEN; the 25th, fechaSistema, fills TFE_REAL; and the 51st, codCliente,
            // fills SCO_IDENT. Adding a column means editing the column list, the placeholder list
            // and this array together.
            Object[] paramsTR = { datos.obtenerLong("glbDtime"), 
            							  datos.obtenerInteger("codCausal"),
            							  datos.obtenerInteger("codConcepto"), 
            							  datos.obtenerInteger("codOficina"), 
            							  datos.obtenerInteger("codProducto"), 
            							  datos.obtenerInteger("numCuenta"),
            							  datos.obtenerInteger("codOficinaTran"), 
            							  datos.obtenerInteger("codTerminal"), 
            							  datos.obtenerInteger("fechaRelativa"), 
            							  datos.obtenerInteger("horaTran"), 
            							  datos.obtenerInteger("numTran"),
            							  datos.obtenerInteger("numDocumentoTran"), 
            							  datos.obtenerString("codCompania"), 
            							  datos.obtenerInteger("codMoneda"), 
            							  datos.obtenerInteger("digitoVerificador"), 
            							  datos.obtenerInteger("numCaja"), 
            							  datos.obtenerBigDecimal("montoIVA"),
            							  datos.obtenerInteger("codTran"), 
            							  datos.obtenerString("codCajero"), 
            							  datos.obtenerInteger("codDebCre"), 
            							  datos.obtenerInteger("numSecuenciaCupon"), 
            							  datos.obtenerBigDecimal("valorImpuestoVenta"), 
            							  datos.obtenerInteger("codSectorEconomico"),
            							  datos.obtenerInteger("numDiasAtras"),
            							  datos.obtenerInteger("fechaSistema"),
            							  datos.obtenerInteger("fechaTran"),
            							  datos.obtenerInteger("numReversa"),
            							  datos.obtenerBigDecimal("saldoAnterior"),
            							  datos.obtenerInteger("senAJATR"),
            							  datos.obtenerInteger("senAutorizacion"),
            							  datos.obtenerInteger("senReversa"),
            							  datos.obtenerInteger("senSupervisor"), 
            							  datos.obtenerInteger("senWANG"),
            							  datos.obtenerInteger("senDiaAnterior"),
            							  datos.obtenerInteger("senImpCaja"),
            							  datos.obtenerInteger("senPosteo"),
            							  datos.obtenerBigDecimal("valorAnterior"),
            							  datos.obtenerBigDecimal("valorCompra"),
            							  datos.obtenerBigDecimal("valorMovimiento"),
            							  datos.obtenerBigDecimal("valorCheque"),
            							  datos.obtenerBigDecimal("valorVenta"),
            							  datos.obtenerInteger("numDocumentoTran2"),
            							  datos.obtenerBigDecimal("valorChequesAjenos"),
            							  datos.obtenerBigDecimal("valorChequesExt"),
            							  datos.obtenerBigDecimal("valorChequesPropios"),
            							  datos.obtenerString("descripcionTran"),
            							  datos.obtenerString("codBancoTransf"),
            							  datos.obtenerString("numCuentaTransf"),
            							  datos.obtenerString("codPaisTransf"),
            							  datos.obtenerInteger("senACRM"),
            							  datos.obtenerString("codCliente"),
            							  datos.obtenerBigDecimal("valorImpuesto"),
            							  datos.obtenerInteger("tipDocumentoCliente"),
            							  numDoc,
            							  datos.obtenerInteger("numDocumentoImp"),
            							  datos.obtenerInteger("codSubCausal") };

            logger.debug("Ejecutando sentencias de INSERT en tanque de transacciones, parametros: {}", Arrays.toString(paramsTR));
            // The main row is written for every transaction, reversal or not. The statements after
            // it depend on senReversa and codConcepto.
            ejecutarSentencia(query(INSERT_SFBDB_AAATR), paramsTR, "INSERT_SFBDB_AAATR");

            // A transaction with senReversa equal to Constantes.NO also gets one row in each of
            // five SFBDB_P_AAATR tables, all carrying the same glbDtime as the main row.
            if (UtileriaDeDatos.isEquals(datos.obtenerInteger("senReversa"), Constantes.NO)) {
            	// The order follows INSERT_SFBDB_P_AAATR: TFETRAREL, DCO_OFICI, DCO_TERMI,
            	// TNU_TRANS, GLB_DTIME.
            	Object[] paramsPTR = { datos.obtenerInteger("fechaRelativa"),
            								  datos.obtenerInteger("codOficinaTran"), 
            								  datos.obtenerInteger("codTerminal"), 
            								  datos.obtenerInteger("numTran"), 
            								  datos.obtenerLong("glbDtime") };                                                     
            	logger.debug("Ejecutando sentencia INSERT SFBDB P AAATR, parametros: {}", Arrays.toString(paramsPTR));                	
            	ejecutarSentencia(query(INSERT_SFBDB_P_AAATR), paramsPTR, "INSERT_SFBDB_P_AAATR");

            	// codOficina, not codOficinaTran, goes into ACU_OFICI here, the same pairing as in
            	// the main row.
            	Object[] paramsPTR01 = {  datos.obtenerInteger("codConcepto"),
            								 datos.obtenerInteger("codOficina"), 
            								 datos.obtenerInteger("codProducto"), 
            								 datos.obtenerInteger("numCuenta"),
            								 datos.obtenerInteger("fechaRelativa"), 
            								 datos.obtenerInteger("horaTran"), 
            								 datos.obtenerInteger("numTran"), 
            								 datos.obtenerLong("glbDtime") };
            	logger.debug("Ejecutando sentencia INSERT SFBDB P AAATR01, parametros: {}", Arrays.toString(paramsPTR01));
            	ejecutarSentencia(query(INSERT_SFBDB_P_AAATR01), paramsPTR01, "INSERT_SFBDB_P_AAATR01");

            	// DCO_OFICI receives codOficinaTran while ACU_PRODU receives codProducto, matching
            	// how the main row fills those two columns.
            	Object[] paramsPTR04 = { datos.obtenerInteger("fechaRelativa"), 
            							 datos.obtenerInteger("codConcepto"), 
            							 datos.obtenerInteger("codOficinaTran"), 
            							 datos.obtenerInteger("codProducto"), 
            							 datos.obtenerLong("glbDtime") };
            	logger.debug("Ejecutando sentencia INSERT SFBDB P AAATR04, parametros: {}", Arrays.toString(paramsPTR04));                	
            	ejecutarSentencia(query(INSERT_SFBDB_P_AAATR04), paramsPTR04, "INSERT_SFBDB_P_AAATR04");
            
            	// TSE_REVER receives senReversa, which inside this block always equals
            	// Constantes.NO.
            	Object[] paramsPTR07 = { datos.obtenerInteger("codConcepto"), 
            							 datos.obtenerInteger("codOficina"), 
            							 datos.obtenerInteger("codProducto"), 
            							 datos.obtenerInteger("numCuenta"),
            							 datos.obtenerInteger("codCausal"),
            							 datos.obtenerInteger("senReversa"),
            							 datos.obtenerLong("glbDtime") };
            	logger.debug("Ejecutando sentencia INSERT SFBDB P AAATR07, parametros: {}", Arrays.toString(paramsPTR07));                	
            	ejecutarSentencia(query(INSERT_SFBDB_P_AAATR07), paramsPTR07, "INSERT_SFBDB_P_AAATR07");
            
            	// codCliente goes into SCO_IDENT, the same column it fills in the main row, and
            	// codMoneda goes into ACU_MONED.
            	Object[] paramsPTR12 = { datos.obtenerString("codCliente"),
            							 datos.obtenerInteger("fechaRelativa"), 
            							 datos.obtenerInteger("codOficina"), 
            							 datos.obtenerInteger("codMoneda"), 
            							 datos.obtenerInteger("numCuenta"), 
            							 datos.obtenerInteger("numTran"), 
            							 datos.obtenerLong("glbDtime") };
            	logger.debug("Ejecutando sentencia INSERT SFBDB P AAATR12, parametros: {}", Arrays.toString(paramsPTR12));                	
            	ejecutarSentencia(query(INSERT_SFBDB_P_AAATR12), paramsPTR12, "INSERT_SFBDB_P_AAATR12");
            }

            // Kept separate from the block above: SFBDB_P_AAATR03 is written only when the
            // transaction has senReversa equal to Constantes.NO and a codConcepto equal to
            // Constantes.CONCEPTO_AH. It is inserted after the other tables.
            if (   UtileriaDeDatos.isEquals(datos.obtenerInteger("senReversa"), Constantes.NO)
            	 &&UtileriaDeDatos.isEquals(datos.obtenerInteger("codConcepto"), Constantes.CONCEPTO_AH)) {
            	// The order follows INSERT_SFBDB_P_AAATR03, with numDocumentoTran going into
            	// TNUDOCTRA and codCausal into ACO_CAUSA.
            	Object[] paramsTR03 = { datos.obtenerInteger("fechaRelativa"),
            			 				  datos.obtenerInteger("codConcepto"),
            			 				  datos.obtenerInteger("codOficina"),
            			 				  datos.obtenerInteger("codProducto"),
            			 				  datos.obtenerInteger("numCuenta"),
            			 				  datos.obtenerInteger("numDocumentoTran"),
            			 				  datos.obtenerInteger("codCausal"),
            			 				  datos.obtenerLong("glbDtime")};
            	logger.debug("Ejecutando sentencia INSERT SFBDB P AAATR03, parametros: {}", Arrays.toString(paramsTR03));                	
                ejecutarSentencia(query(INSERT_SFBDB_P_AAATR03), paramsTR03, "INSERT_SFBDB_P_AAATR03");
            }

        }
        catch(TipoDatoException | ParseException e) {
        	logger.debug("Error inesperado: " + e.getMessage(), e);
        	// Here the cause's message is appended to the exception text, unlike the two
        	// validation passes, which use a fixed text with the same code 21732.
        	throw new ServicioException(21732, "Error inesperado: " + e.getMessage());
        }
    }
    
}
