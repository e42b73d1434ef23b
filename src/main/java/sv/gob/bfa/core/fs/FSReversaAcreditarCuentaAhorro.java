/*
 * Reverses a credit made earlier to a savings account, working on the DatosOperacion map that the
 * caller passes in and that the helper support functions also receive. The public method reads and
 * validates the request and runs the shared account checks of FSValidarParametrosCuentaAhorro. It
 * then loads the account row, checks a causal entry and finds the original, not yet reversed
 * transaction in AAATR. From there it takes exactly one of two paths. When the original is posted
 * and codUsoLibreta is SI, it gives the original a new causal and books a compensating debit in
 * AAATR, AHANB and the note correlative; otherwise it marks the original reversed and deletes its
 * AHANB row. Both paths lower the balances through actualizarSaldosAhorro, which reads all of its
 * inputs from datos, so those keys must be written before it is called.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.Cliente;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;
import sv.gob.bfa.core.util.UtileriaDeParametros.TipoValidacion;

public class FSReversaAcreditarCuentaAhorro extends FSBase {

  /**
   * Prefix for this class's log lines and error messages, so its entries can be told apart from
   * those of other support functions.
   */
  private static final String COD_FS
  = "FSACA: ";

  /**
   * Reads the account row by office, product and number. The aliases are the keys later read
   * through AdaptadorDeMapa, so renaming one breaks the matching getInteger or getBigDecimal
   * lookup.
   */
  private static final String SELECT_LINC_SFBDB_AHMAH
  = "SELECT HCOLIBARA AS codUsoLibreta,"
  + "		HCOESTCUE AS codEstado,"
  + "		HSATOTHOY AS saldoTotalHoy,"
  + "		HSAEFEHOY AS saldoEfectivoHoy,"
  + "		HCNLINHOY AS cantLineasHoy,"
  + "		HCNSINPOS AS sinPostear"
  + "	FROM LINC.SFBDB_AHMAH@DBLINK@"
  + "	WHERE"
  + "	HCU_OFICI = ?"
  + "		AND HCU_PRODU = ?"
  + "		AND HCUNUMCUE = ?";

	/**
	 * Looks up the print flag for code AH202 and the request causal. The method uses this query as
	 * an existence check, failing with 20019 when no row matches.
	 */
	private static final String SELECT_LINC_SFBDB_AAMTM
	= "SELECT ASE_IMPRE AS senImpresion"
	+ "	FROM LINC.SFBDB_AAMTM@DBLINK@"
	+ "	WHERE"
	+ "	DCO_ISPEC = ?" //AH202
  + "   	AND ACO_CAUSA = ?";

	/**
	 * Writes the new balances back. Parameters go in this order: total, cash, last transaction
	 * date, line count, unposted count, then the three key columns, as built in paramsAHMAH of
	 * actualizarSaldosAhorro.
	 */
	private static final String UPDATE_LINC_SFBDB_AHMAH
  = "UPDATE LINC.SFBDB_AHMAH@DBLINK@"
  + "	SET HSATOTHOY = ?,"
  + "		HSAEFEHOY = ?,"
  + "    	HFEULTTRA = ?,"
  + "    	HCNLINHOY = ?,"
  + "    	HCNSINPOS = ?"
  + "	WHERE"
  + "	HCU_OFICI = ?"
  + " 		AND HCU_PRODU = ?"
  + " 		AND HCUNUMCUE = ?";

  /**
   * Reads the current folio of a correlative type for one office and product; an empty result
   * means the correlative has no row there yet.
   */
  private static final String SELECT_LINC_SFBDB_AAMTC
  = "SELECT "
  + "		1 AS senEncontrado,"
  + "		ANU_FOLIO AS numDocumento"
  + "	FROM LINC.SFBDB_AAMTC@DBLINK@"
  + "	WHERE"
  + "	ACOTIPCOR = ?"
  + "		AND ACO_OFICI = ?" //codOficina
  + "		AND ACO_PRODU = ?"; //codProducto

  /**
   * Creates the correlative row on first use; the method seeds it with folio 1.
   */
  private static final String INSERT_LINC_SFBDB_AAMTC
  = "INSERT INTO LINC.SFBDB_AAMTC@DBLINK@("
  + "		ACOTIPCOR,"
  + "		ACO_OFICI,"
  + "		ACO_PRODU,"
  + "		ANU_FOLIO"
  + "	) VALUES ( "
  + "	?,	?,	?,	?"
  + "	)";

  private static final String SELECT_LINC_SFBDB_AHANB
  = "SELECT 1 AS senEncontrado"
  + "	FROM LINC.SFBDB_AHANB@DBLINK@"
  + "	WHERE"
  + "	HCU_OFICI = ?"
  + "		AND HCU_PRODU = ?"
  + "		AND HCUNUMCUE = ?"
  + "		AND TNUDOCTRA = ?"; //numDocumentoTran

  private static final String SELECT_LINC_SFBDB_AHANB2
  = "SELECT GLB_DTIME as glbDtimeAHANB"
  + "	FROM LINC.SFBDB_AHANB@DBLINK@"
  + "	WHERE"
  + "	HCU_OFICI = ?"
  + "		AND HCU_PRODU = ?"
  + "		AND HCUNUMCUE = ?"
  + "		AND TNUDOCTRA = ?" //numDocumentoTran
  + "       AND TFE_TRANS = ?";


  /**
   * Stores the incremented folio. The SET value is bound first, then the three key columns.
   */
  private static final String UPDATE_LINC_SFBDB_AAMTC
  = "UPDATE LINC.SFBDB_AAMTC@DBLINK@"
  + "	SET ANU_FOLIO = ?"
  + "	WHERE"
  + "	ACOTIPCOR = ?"
  + "		AND ACO_OFICI = ?"
  + "		AND ACO_PRODU = ?";

  /**
   * Asks a database function for the next transaction number of a channel; the method passes VEN.
   */
  private static final String SELECT_MADMIN_FNC_CORREL_CANAL
	  = "SELECT MADMIN.FNC_CORREL_CANAL( ? ) as numTran FROM DUAL";

  /**
   * The column list and the placeholder count must change together with paramsAHANB.
   */
  private static final String INSERT_LINC_SFBDB_AHANB
	  = "INSERT INTO LINC.SFBDB_AHANB@DBLINK@ (GLB_DTIME, ACO_CAUSA, ACOSUBCAU, "
	  + "ASE_IMPRE, DCO_ISPEC, DCO_TRANS, DCODEBCRE, HCU_PRODU, HCU_MONED, HCU_OFICI, "
	  + "HCUNUMCUE, HCUDIGVER, TFE_TRANS, TNUDOCTRA, "
	  + "TSEDIAANT, TVA_MOVIM, DCO_OFICI, HFE_RELAT, ESTADO, HNOOBSER1, HNOOBSER2,HNOOBSER3) "
	  + "VALUES (?, ?, ?, ?, ?,?, ?, ?, ?,?, ?, ?, ?,?, ?, ?, ?,?, ?, ?, ?, ? )";

	/**
	 * Returns a new GLB_DTIME key for the AHANB row inserted on the posted path.
	 */
	private static final String SELECT_MADMIN_GENERATE_GLBDTIME_DIF
	  = "SELECT MADMIN.GENERATE_GLBDTIME_DIF() FROM DUAL";

  /**
   * Finds the original credit by relative date, office, terminal, transaction code, causal,
   * document and amount. It also requires TNU_TRANS above the bound 0 and TSE_REVER not SI, so a
   * credit already marked reversed is not found again. queryForMap needs exactly one row: zero
   * rows become error 20212, while several matches raise a Spring exception that the method does
   * not catch.
   */
  private final String SELECT_LINC_SFBDB_AAATR
	  = "SELECT GLB_DTIME AS glbDtimeAAATR, "
	  + "TSEPOSTEO AS senPosteo, "
	  + " DCO_TRANS AS codTranAAATR, "
	  + "TNUDOCTRA AS tnudoctraAAATR, "
	  + "TSE_SUPER AS senSuperAAATR"
	  + "	FROM LINC.SFBDB_AAATR@DBLINK@"
	  + "	WHERE TFETRAREL = ?" //fecha relativa
	  + "	AND DCO_OFICI = ?" //codOficinaTran
	  + "	AND DCO_TERMI = ?" //codTerminal
	  + "	AND TNU_TRANS > ?"
	  + "	AND DCO_TRANS = ?"
	  + "   AND ACO_CAUSA = ?"
	  + "	AND TNUDOCTRA = ?" //numDocumentoTran
	  + "	AND TVA_MOVIM = ?" //valorMovimiento
	  + "	AND TSE_REVER != ?"; //SI

  /**
   * Marks the original as reversed by its GLB_DTIME key, which also keeps SELECT_LINC_SFBDB_AAATR
   * from matching it again.
   */
  private static final String UPDATE_LINC_SFBDB_AAATR
  	= "UPDATE LINC.SFBDB_AAATR@DBLINK@"
  	+ "	SET TSE_REVER = ?"
  	+ "	WHERE"
  	+ "	GLB_DTIME = ?"; //glbDtimeAAATR



  /**
   * Changes only the causal of the original and leaves TSE_REVER as it was. Since the search also
   * filters on ACO_CAUSA, the same request no longer matches the row unless it carries the new
   * causal.
   */
  private static final String UPDATE_LINC_SFBDB_AAATR2
	= "UPDATE LINC.SFBDB_AAATR@DBLINK@"
	+ "	SET ACO_CAUSA = ?" //codcausal
	+ "	WHERE"
	+ "	GLB_DTIME = ?"; //glbDtimeAAATR

  /**
   * Removes the AHANB row of the original credit, keyed by account, document number and
   * transaction date.
   */
  private static String DELETE_SFBDB_AHANB
  = "DELETE "
  + "	FROM LINC.SFBDB_AHANB@DBLINK@"
  + "	WHERE"
  + "	HCU_OFICI = ?"
  + "		AND HCU_PRODU = ?"
  + "		AND HCUNUMCUE = ?"
  + "		AND TNUDOCTRA = ?"
  + "       AND TFE_TRANS = ?";

  /**
   * FSBase keeps the JdbcTemplate and dbLink, and this class passes them on to each helper support
   * function it creates.
   */
  public FSReversaAcreditarCuentaAhorro(JdbcTemplate jdbcTemplate, String dbLink) {
    super(jdbcTemplate, dbLink);
  }

  /**
   * Request keys are read with their Cta or Aux suffix and written back under short names, which
   * actualizarSaldosAhorro reads. Failures end the method with ServicioException: 21735 for
   * unreadable input, 20061 for a missing account, 20056 for a closed or cancelled one, 20019 for
   * a missing AAMTM row and 20212 when the original credit is not found.
   */
  public void reversaAcreditarCuentaAhorro(DatosOperacion datos) throws ServicioException {
    logger.info(COD_FS + "Iniciando funcion de soporte acreditar cuenta ahorro...");

    Integer codProducto = null;
    Integer codOficina = null;
    Integer numCuenta = null;
    Integer digitoVerificador = null;
    BigDecimal valorMovimiento = null;
    Integer fechaSistema = null;
    Integer horaSistema = null;
    Integer codOficinaTran = null;
    Integer codCausal = null;
    String codPantalla = null;
    Integer codTerminal = null;
    Integer fechaRelativa = null;
    String codCompania = null;
    Integer numCaja = null;
    String codCajero = null;
    Integer senSupervisor = null;
    Integer codTran = null;
    Integer codMoneda = null;
    Cliente cliente = null;
    // Overwritten from the request. It is the document number searched in AAATR and AHANB, and on
    // the posted path it is written back to datos at the end.
    Integer peticionNumDocumentoTran = 0;
  
    logger.debug(COD_FS + "Recuperando valores de parametros de entrada...");
    try {
      codProducto = datos.obtenerInteger("codProductoCta");
      codOficina = datos.obtenerInteger("codOficinaCta");
      numCuenta = datos.obtenerInteger("numCuentaAux");
      digitoVerificador = datos.obtenerInteger("digitoVerificadorCta");
      valorMovimiento = datos.obtenerBigDecimal("valorMovimiento");
      fechaSistema = datos.obtenerInteger("fechaSistema");
      horaSistema = datos.obtenerInteger("horaSistema");
      codOficinaTran = datos.obtenerInteger("codOficinaTran");
      codCausal = datos.obtenerInteger("codCausal");
      codPantalla = datos.obtenerString("codPantalla");
      codTerminal = datos.obtenerInteger("codTerminal");
      fechaRelativa = datos.obtenerInteger("fechaRelativa");
      codCompania = datos.obtenerString("codCompania");
      numCaja = datos.obtenerInteger("numCaja");
      codCajero = datos.obtenerString("codCajero");
      senSupervisor = datos.obtenerInteger("senSupervisor");
      codTran = datos.obtenerInteger("codTran");
      codMoneda = datos.obtenerInteger("codMoneda");
      cliente = datos.obtenerObjeto("cliente", Cliente.class);
      peticionNumDocumentoTran = datos.obtenerInteger("numDocumentoTran");
    } catch (TipoDatoException | ParseException e) {
      logger.error(COD_FS + "Error recuperando parametros de entrada..." + e.getMessage(), e);
      // Type and parse failures of any key share code 21735, so the message does not say which key
      // failed.
      throw new ServicioException(
          21735, COD_FS + "Error inesperado recuperando parametros de entrada...");
    }
  
    logger.debug(COD_FS + "validacion de parametros...");
    // These checks run before FSValidarParametrosCuentaAhorro and before any query of this class.
    UtileriaDeParametros.validarParametro(codProducto, COD_FS + "codProducto", TipoValidacion.ENTERO_MAYOR_CERO);
    UtileriaDeParametros.validarParametro(codOficina, COD_FS + "codOficina", TipoValidacion.ENTERO_MAYOR_CERO);
    UtileriaDeParametros.validarParametro(numCuenta, COD_FS + "numCuenta", TipoValidacion.ENTERO_MAYOR_CERO);
    UtileriaDeParametros.validarParametro(digitoVerificador, COD_FS + "digitoVerificador", TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
    UtileriaDeParametros.validarParametro(valorMovimiento, COD_FS + "valorMovimiento", TipoValidacion.BIGDECIMAL_MAYOR_CERO);
    UtileriaDeParametros.validarParametro(fechaSistema, COD_FS + "fechaSistema", TipoValidacion.ENTERO_MAYOR_CERO);
    UtileriaDeParametros.validarParametro(horaSistema, COD_FS + "horaSistema", TipoValidacion.ENTERO_MAYOR_CERO);
    UtileriaDeParametros.validarParametro(codOficinaTran, COD_FS + "codOficinaTran", TipoValidacion.ENTERO_MAYOR_CERO);
    UtileriaDeParametros.validarParametro(codCausal, COD_FS + "codCausal", TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
    UtileriaDeParametros.validarParametro(codPantalla, COD_FS + "codPantalla", TipoValidacion.CADENA_VACIA);
    UtileriaDeParametros.validarParametro(codTerminal, COD_FS + "codTerminal", TipoValidacion.ENTERO_MAYOR_CERO);
    UtileriaDeParametros.validarParametro(fechaRelativa, COD_FS + "fechaRelativa", TipoValidacion.ENTERO_MAYOR_CERO);
    UtileriaDeParametros.validarParametro(codCompania, COD_FS + "codCompania", TipoValidacion.CADENA_VACIA);
    UtileriaDeParametros.validarParametro(numCaja, COD_FS + "numCaja", TipoValidacion.ENTERO_MAYOR_CERO);
    UtileriaDeParametros.validarParametro(codCajero, COD_FS + "codCajero", TipoValidacion.CADENA_VACIA);
    UtileriaDeParametros.validarParametro(senSupervisor, COD_FS + "senSupervisor", TipoValidacion.ENTERO_MAYOR_CERO);
    UtileriaDeParametros.validarParametro(codTran, COD_FS + "codTran", TipoValidacion.ENTERO_MAYOR_CERO);
    UtileriaDeParametros.validarParametro(cliente, COD_FS + "cliente", TipoValidacion.OBJETO_NULO);

  
    logger.debug(COD_FS + "invocacion de funcion validarParametrosCuentaAhorro...");
  
    FSValidarParametrosCuentaAhorro validarParamsCuentaAhorro = new FSValidarParametrosCuentaAhorro(jdbcTemplate, dbLink);

    // senCaja NO, senReversa SI and senValidacionSaldos SI, with codDebCre CREDITO, describe this
    // operation to the validator. They stay in datos for later steps, though the posted path
    // resets senReversa and codDebCre.
    datos.agregarDato("senCaja", Constantes.NO);
    datos.agregarDato("senReversa", Constantes.SI);
    datos.agregarDato("senValidacionSaldos", Constantes.SI);
    // actualizarSaldosAhorro later reads codOficina, codProducto, numCuenta and valorMovimiento
    // from these keys.
    datos.agregarDato("codProducto", codProducto);
    datos.agregarDato("codOficina", codOficina);
    datos.agregarDato("numCuenta", numCuenta);
    datos.agregarDato("digitoVerificador", digitoVerificador);
    datos.agregarDato("codDebCre", Constantes.CREDITO);
    datos.agregarDato("codPantalla", codPantalla);
    datos.agregarDato("valorMovimiento", valorMovimiento);

    // Runs the shared account checks on the keys just written, so it must stay after them.
    validarParamsCuentaAhorro.validarParametrosCuentaAhorro(datos);

    AdaptadorDeMapa cuenta = null;
    try {
    	Object[] paramsAHMAH = new Object[] { codOficina, codProducto, numCuenta };
      logger.debug(COD_FS + "Ejecutando sentencia SELECT LINC SFBDB AHMAH, parametros: {}"
      , Arrays.toString(paramsAHMAH));

      // queryForMap expects exactly one row; an empty result becomes error 20061.
      Map<String, Object> queryForMap = jdbcTemplate
      		.queryForMap(query(SELECT_LINC_SFBDB_AHMAH),
      		paramsAHMAH);
      cuenta = UtileriaDeDatos.adaptarMapa(queryForMap);
    } catch (EmptyResultDataAccessException e) {
      throw new ServicioException(20061, "Cuenta no existe.");
    }

    Integer codEstado = cuenta.getInteger("codEstado");
    Integer codUsoLibreta = cuenta.getInteger("codUsoLibreta");
    Integer sinPostear = cuenta.getInteger("sinPostear");
    // The balances and line count go into datos rather than locals because actualizarSaldosAhorro
    // reads them from there.
    datos.agregarDato("saldoTotalHoy", cuenta.getBigDecimal("saldoTotalHoy"));
    datos.agregarDato("saldoEfectivoHoy", cuenta.getBigDecimal("saldoEfectivoHoy"));
    datos.agregarDato("cantLineasHoy", cuenta.getInteger("cantLineasHoy"));

    if (UtileriaDeDatos.isEquals(codEstado, Constantes.AH_ESTADO_CANCELADA)
        || UtileriaDeDatos.isEquals(codEstado, Constantes.AH_ESTADO_CERRADA)) {
      throw new ServicioException(20056, "Cuenta cerrada o cancelada.");
    }

    // The query fails with 20019 when the causal has no AAMTM row for AH202, which stops the
    // reversal before the original is searched.
    Integer senImpresion = new Integer(0);
    try {
    	Object[] paramsAAMTM = new Object[] {"AH202", codCausal};
      logger.debug(COD_FS + "Ejecutando sentencia SELECT LINC SFBDB AAMTM, parametros: {}"
      , Arrays.toString(paramsAAMTM));

      senImpresion = jdbcTemplate.queryForObject(
					query(SELECT_LINC_SFBDB_AAMTM), Integer.class
					, paramsAAMTM);
    } catch (EmptyResultDataAccessException erdae) {
      throw new ServicioException(20019, "No existe {} ", new String[] {"REGISTRO EN AAMTM"} );
	}

	// The AAATR row replaces these defaults. The catch below throws, so the defaults never reach
	// the branches.
	Integer senPosteo = new Integer(0);
	Long glbDtimeAAATR = 0L;
	Integer codTranAAATR = new Integer(0);
	Integer tnudoctraAAATR = new Integer(0);
	Integer senSuperAAATR = new Integer(0);

	try {
	  Map<String, Object> queryForMapAAATR = null;
    // new Integer(0) binds TNU_TRANS > 0 and Constantes.SI binds TSE_REVER != SI. The order must
    // follow the placeholders of SELECT_LINC_SFBDB_AAATR.
    Object[] paramsAAATR = new Object[] {fechaRelativa, codOficinaTran,
    				codTerminal, new Integer(0), codTran, codCausal,
            peticionNumDocumentoTran, valorMovimiento, Constantes.SI};

    logger.debug(COD_FS + "Ejecutando sentencia SELECT LINC SFBDB AAATR, parametros: {}"
        , Arrays.toString(paramsAAATR));

    queryForMapAAATR = jdbcTemplate
      		.queryForMap(query(SELECT_LINC_SFBDB_AAATR),
    			paramsAAATR);
    
    AdaptadorDeMapa adaptadorAAATR = new AdaptadorDeMapa(queryForMapAAATR);

    // senPosteo chooses the branch below together with codUsoLibreta; the other values are reused
    // for the compensating debit.
    senPosteo = adaptadorAAATR.getInteger("senPosteo");
    glbDtimeAAATR = adaptadorAAATR.getLong("glbDtimeAAATR");
    codTranAAATR = adaptadorAAATR.getInteger("codTranAAATR");
    tnudoctraAAATR = adaptadorAAATR.getInteger("tnudoctraAAATR");
    senSuperAAATR = adaptadorAAATR.getInteger("senSuperAAATR");
	} catch (EmptyResultDataAccessException erdae){
		// The detail text goes in as a message parameter, and the main message is empty.
		throw new ServicioException(20212, "", new String[] {"FSACA: Error en recuperar glbDtimeAAATR"});
	}
		
		// Runs when the original transaction is not posted or codUsoLibreta is not SI, that is for
		// every credit the next block does not take. The original is marked reversed, the balances
		// are rolled back and its AHANB row is removed.
		if(!UtileriaDeDatos.isEquals(senPosteo, Constantes.SI) || !UtileriaDeDatos.isEquals(codUsoLibreta, Constantes.SI)) {
      
      // Marking TSE_REVER first means a repeated request for the same credit no longer finds it in
      // AAATR.
      Object[] paramsAAATR01 = new Object[] {Constantes.SI, glbDtimeAAATR};
      logger.debug(COD_FS + "Ejecutando sentencia UPDATE LINC SFBDB AAATR, parametros: {}"
          , Arrays.toString(paramsAAATR01));

        ejecutarSentencia(query(UPDATE_LINC_SFBDB_AAATR),
          		paramsAAATR01);

			FSActualizarPerfilesTransaccionAAATR fs = new FSActualizarPerfilesTransaccionAAATR(jdbcTemplate, dbLink);
			


			// The key of the original row is placed in datos as glbDtime just before
			// FSActualizarPerfilesTransaccionAAATR runs.
			datos.agregarDato("glbDtime", glbDtimeAAATR);

      try {
        // On this path codTerminal still holds the request value and is copied under
        // codTerminalTran; a type error here gives 21700.
        datos.agregarDato("codTerminalTran", datos.obtenerInteger("codTerminal"));
      } catch(TipoDatoException tde) {
        logger.error(COD_FS + "Error recuperando codTerminal..." + tde.getMessage(), tde);
        throw new ServicioException(21700, COD_FS + "Error inesperado recuperando codTerminal...");
      }
			fs.actualizarPerfilesTransaccionAAATR(datos);

      // Inside this branch codUsoLibreta is SI only when senPosteo is not SI, so an unposted
      // credit is taken off the count. Example: sinPostear 4 becomes 3; when codUsoLibreta is not
      // SI, it stays 4.
      if (UtileriaDeDatos.isEquals(codUsoLibreta, Constantes.SI)) {
        sinPostear = sinPostear - 1;
      }
      datos.agregarDato("sinPostear", sinPostear);

      // Subtracts the credit amount from both balances and one from the line count, and stores the
      // new sinPostear.
      actualizarSaldosAhorro(datos);

			//ELIMINA AHANB
      Object[] paramsSFBDB_AHANB_DELETE = new Object[] {
          codOficina, codProducto, numCuenta, peticionNumDocumentoTran, fechaSistema
      };
      logger.debug("Ejecutando sentencia DELETE_LINC_SFBDB_AHANB, parametros: "
          + Arrays.toString(paramsSFBDB_AHANB_DELETE));

      // TFE_TRANS is bound to fechaSistema, so only a row dated with the current system date is
      // removed.
      ejecutarSentencia(query(DELETE_SFBDB_AHANB), paramsSFBDB_AHANB_DELETE);
		}

		// This condition is the exact complement of the previous one, so each call runs one branch
		// and never both.
		if(UtileriaDeDatos.isEquals(senPosteo, Constantes.SI) && UtileriaDeDatos.isEquals(codUsoLibreta, Constantes.SI)) {
      Object[] params_AAATR = new Object[] {Constantes.AH_REVERSA_DEPOSITO_ORIGINAL, glbDtimeAAATR};
      logger.debug(COD_FS + "Ejecutando sentencia UPDATE LINC SFBDB AAATR, parametros: {}"
          , Arrays.toString(params_AAATR));

      ejecutarSentencia(query(UPDATE_LINC_SFBDB_AAATR2),
  		  params_AAATR);

      
      // Unlike the other branch, the count grows, since this path adds a new unposted debit; it is
      // capped at 999. Example: 5 becomes 6; 999 becomes 1000 and is cut back to 999.
      sinPostear = sinPostear + 1;
      Integer limSinPostear = new Integer(999);
      if (UtileriaDeDatos.isGreater(sinPostear, limSinPostear)) {
        sinPostear = limSinPostear;
      }

      datos.agregarDato("sinPostear", sinPostear);


      logger.debug(COD_FS + "Ejecutando invocacion de funcion actualizarSaldosAhorro");
      // Runs before the keys below are overwritten, so it still sees the request amount and the
      // account keys set at the start.
      actualizarSaldosAhorro(datos);


      logger.debug(COD_FS + "Ejecutando sentencia SELECT MADMIN FNC CORREL CANAL,"
          + " parametros: {}", "VEN");
      // numTran is the transaction number of the new debit, returned by the function for channel
      // VEN.
      Integer numTran = jdbcTemplate.queryForObject(query(SELECT_MADMIN_FNC_CORREL_CANAL)
      , Integer.class, new Object[] {"VEN"});

      logger.debug(COD_FS + "Valor de numTran recuperado: {}", numTran );

      // Prepares datos for the compensating debit: causal 800, DEBITO, the original's codTran,
      // document number and supervisor flag, and today's date and time.
      datos.agregarDato("codCausal", new Integer(800));
      datos.agregarDato("codConcepto", Constantes.CONCEPTO_AH);
      datos.agregarDato("codOficina", codOficina);
      datos.agregarDato("codProducto", codProducto);
      datos.agregarDato("numCuenta", numCuenta);
      datos.agregarDato("digitoVerificador", digitoVerificador);
      datos.agregarDato("codOficinaTran", codOficinaTran);
      datos.agregarDato("codTerminal", codTerminal);
      datos.agregarDato("fechaRelativa", fechaRelativa);
      datos.agregarDato("horaSistema", horaSistema);
      datos.agregarDato("horaTran", horaSistema);
      datos.agregarDato("numTran", numTran);
      // For now numDocumentoTran holds the original's TNUDOCTRA; the request value is put back
      // after the AHANB insert.
      datos.agregarDato("numDocumentoTran", tnudoctraAAATR);
      datos.agregarDato("codCompania", codCompania);
      datos.agregarDato("codMoneda", codMoneda);
      datos.agregarDato("numCaja", numCaja);
      datos.agregarDato("montoIVA", null);
      datos.agregarDato("codTran", codTranAAATR);
      datos.agregarDato("codCajero", codCajero);
      datos.agregarDato("codDebCre", Constantes.DEBITO);
      datos.agregarDato("numSecuenciaCupon", null);
      datos.agregarDato("valorImpuestoVenta", null);
      datos.agregarDato("codSectorEconomico", cliente.getCodSectorEconomicoCliente());
      datos.agregarDato("numDiasAtras", null);
      datos.agregarDato("fechaSistema", fechaSistema);
      datos.agregarDato("fechaTran", fechaSistema);
      datos.agregarDato("numReversa", new Integer(0));
      datos.agregarDato("numDocumentoReversa", null);
      datos.agregarDato("saldoAnterior", null);
      datos.agregarDato("senAJATR", Constantes.NO);
      datos.agregarDato("senAutorizacion", Constantes.NO);
      // senReversa returns to NO and senPosteo is NO for the new row, so it is recorded as an
      // ordinary, unposted debit.
      datos.agregarDato("senReversa", Constantes.NO);
      datos.agregarDato("senSupervisor", senSuperAAATR);
      datos.agregarDato("senWANG", null);
      datos.agregarDato("senDiaAnterior", Constantes.NO);
      datos.agregarDato("senImpCaja", Constantes.SI);
      datos.agregarDato("senPosteo", Constantes.NO);
      datos.agregarDato("valorAnterior", BigDecimal.ZERO);
      datos.agregarDato("valorCompra", new BigDecimal(1));
      datos.agregarDato("valorMovimiento", valorMovimiento);
      datos.agregarDato("valorCheque", null);
      datos.agregarDato("valorVenta", new BigDecimal(1));
      datos.agregarDato("numDocumentoTran2", null);
      datos.agregarDato("valorChequesAjenos", null);
      datos.agregarDato("valorChequesExt", null);
      datos.agregarDato("valorChequesPropios", null);
      datos.agregarDato("descripcionTran", null);
      datos.agregarDato("codBancoTransf", null);
      datos.agregarDato("numCuentaTransf", "0000000000000");
      datos.agregarDato("codPaisTransf", null);
      datos.agregarDato("senACRM", Constantes.SI);
      datos.agregarDato("codCliente", cliente.getCodCliente());
      datos.agregarDato("valorImpuesto", null);
      datos.agregarDato("tipDocumentoCliente", cliente.getTipDocumentoCliente());
      datos.agregarDato("numDocumentoCliente", cliente.getNumDocumentoCliente());
      datos.agregarDato("numDocumentoImp", null);
      datos.agregarDato("codSubCausal", null);

      FSRegistrarTransaccionAAATR registrarTransaccionAAATR = new FSRegistrarTransaccionAAATR(jdbcTemplate, dbLink);
      logger.debug(COD_FS + "Ejecutando funcion de soporte registrar transaccion AAATR...");
      // Registers the debit from the datos just built. It runs before the note correlative, so
      // this method has not yet set numCorrelativo at this point.
      registrarTransaccionAAATR.registrarTransaccion(datos);


      // numCorrelativo 1 seeds a new AAMTC row. numDocumento stays 0 when the row is missing, and
      // both cases are raised to the next folio below.
      Integer numCorrelativo = new Integer(1);
      Integer numDocumento = new Integer(0);
      try {
        Object[] paramsAAMTC = new Object[] {
            Constantes.CORRELATIVO_NOTAS, codOficina, codProducto
        };
        logger.debug(COD_FS + "Ejecutando sentencia SELECT LINC SFBDB AAMTC, parametros: {}"
            , Arrays.toString(paramsAAMTC));

          Map<String, Object> queryForMap = jdbcTemplate
          		.queryForMap(query(SELECT_LINC_SFBDB_AAMTC),
          				paramsAAMTC);
          AdaptadorDeMapa result = UtileriaDeDatos.adaptarMapa(queryForMap);
          Integer senEncontrado = result.getInteger("senEncontrado");
          numDocumento = result.getInteger("numDocumento");
      } catch (EmptyResultDataAccessException e) {
        // First use for this office and product: the row is created with folio 1, and numDocumento
        // keeps 0.
        Object[] paramsAAMTC = new Object[] {
          Constantes.CORRELATIVO_NOTAS ,
          codOficina ,
          codProducto ,
          numCorrelativo
        };
        logger.debug(COD_FS + "Ejecutando sentencia INSERT LINC SFBDB AAMTC, parametros: {}"
            , Arrays.toString(paramsAAMTC));

        ejecutarSentencia(query(INSERT_LINC_SFBDB_AAMTC),
          paramsAAMTC);
      }

      // Example: a stored folio of 41 gives 42, which is written back and used. A missing row is
      // inserted as 1, numDocumento 0 becomes 1 and the update writes 1 again, so the first note
      // is number 1.
      numDocumento = numDocumento + 1;
      logger.debug(COD_FS + "Valor de numDocumento: {}", numDocumento);
      Object[] paramsAAMTC = new Object[] {numDocumento,
        Constantes.CORRELATIVO_NOTAS, codOficina,
      codProducto};
      logger.debug(COD_FS + "Ejecutando sentencia UPDATE LINC SFBDB AAMTC, parametros: {}"
          , Arrays.toString(paramsAAMTC));

      ejecutarSentencia(query(UPDATE_LINC_SFBDB_AAMTC),
          paramsAAMTC);
      numCorrelativo = numDocumento;

      // numCorrelativo also becomes TNUDOCTRA of the new AHANB row.
      datos.agregarDato("numCorrelativo", numCorrelativo);

      // A fresh key for the new AHANB row, separate from the original's glbDtimeAAATR.
      Long glbDtime = jdbcTemplate.queryForObject(SELECT_MADMIN_GENERATE_GLBDTIME_DIF, Long.class);

      logger.debug(COD_FS + "Valor de glbDtime recuperado: {}", glbDtime);

      // 22 values, in the column order of INSERT_LINC_SFBDB_AHANB. codCausal here is the request
      // value, not the 800 placed in datos. TNUDOCTRA takes numCorrelativo, TFE_TRANS takes
      // fechaSistema and DCO_OFICI the transaction office, as in the credit's row.
      Object[] paramsAHANB = new Object[] { 
        glbDtime, codCausal, new Integer(0), new Integer(2), codPantalla, codTran, Constantes.DEBITO,
        codProducto, codMoneda, codOficina, numCuenta, digitoVerificador, fechaSistema, numCorrelativo,
        Constantes.NO, valorMovimiento, codOficinaTran, fechaRelativa, new Integer(1), "0", "0", "0"
      }; 

      logger.debug(COD_FS + "Ejecutando sentencia INSERT LINC SFBDB AHANB, parametros: {}", Arrays.toString(paramsAHANB));

      // The new AHANB row is a DEBITO with the account and amount of the credit; this path does
      // not delete the original AHANB row.
      ejecutarSentencia(query(INSERT_LINC_SFBDB_AHANB), paramsAHANB);
      // Puts back the request document number that was replaced during the debit setup, so the
      // caller sees the value it sent.
      datos.agregarDato("numDocumentoTran", peticionNumDocumentoTran);
		}

  }


  /**
   * Both branches use this method. It reads the balances, line count, amount, fechaSistema,
   * sinPostear and account keys from datos and writes them to AHMAH. Example: saldoTotalHoy
   * 150.00, saldoEfectivoHoy 120.00, valorMovimiento 50.00 and cantLineasHoy 3 give 100.00, 70.00
   * and 2. The balances are the values loaded at the start and are not written back to datos, so a
   * second call would subtract from the same base again.
   */
  private void actualizarSaldosAhorro(DatosOperacion datos) throws ServicioException {
    try {
      BigDecimal saldoTotalHoy = datos.obtenerBigDecimal("saldoTotalHoy");
      BigDecimal saldoEfectivoHoy = datos.obtenerBigDecimal("saldoEfectivoHoy");
      Integer cantLineasHoy = datos.obtenerInteger("cantLineasHoy");

      BigDecimal valorMovimiento = datos.obtenerBigDecimal("valorMovimiento");

      BigDecimal saldoTotalHoyAux = saldoTotalHoy.subtract(valorMovimiento);
      BigDecimal saldoEfectivoHoyAux = saldoEfectivoHoy.subtract(valorMovimiento);
      Integer cantLineasHoyAux = cantLineasHoy - 1;

      // fechaSistema is written as the last transaction date HFEULTTRA.
      Object[] paramsAHMAH = new Object[] { 
        saldoTotalHoyAux,
        saldoEfectivoHoyAux,
        datos.obtenerInteger("fechaSistema"),
        cantLineasHoyAux,
        datos.obtenerInteger("sinPostear"),
        datos.obtenerInteger("codOficina"),
        datos.obtenerInteger("codProducto"),
        datos.obtenerInteger("numCuenta")
      };

      logger.debug(COD_FS + "Ejecutando sentencia UPDATE LINC SFBDB AHMAH, parametros: {}",
          Arrays.toString(paramsAHMAH));
      ejecutarSentencia(query(UPDATE_LINC_SFBDB_AHMAH),
      paramsAHMAH);
    } catch(TipoDatoException | ParseException tde) {
      logger.error(COD_FS + "Error recuperando parametros en metodo actualizarSaldosAhorro..." + tde.getMessage(), tde);
      // Missing or mistyped keys give 21735, the same code as unreadable request input.
      throw new ServicioException(21735, COD_FS + "Error inesperado recuperando parametros en metodo actualizarSaldosAhorro...");
    }
  }
}
