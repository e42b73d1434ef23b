/*
 * Reverses one transaction's effect on its daily accumulator row in LINC's SFBDB_BSATA table. The
 * public method reads and validates the required inputs from DatosOperacion, then fills the
 * optional ones with defaults. It counts matching rows in SFBDB_BSATR, and only when that count is
 * above zero does it continue. It then reads the stored credit and debit counters and amounts for
 * the group, client and relative date, subtracts this transaction, recomputes the combined totals
 * and writes all eighteen columns back. Both statements pass through the inherited query method
 * with their @DBLINK@ marker, and the update runs through ejecutarSentencia from FSBase.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;
import sv.gob.bfa.core.util.UtileriaDeParametros.TipoValidacion;

/** 
 * Eliminar (reversar) la transaccion de la tabla BSATA 
 * en LINC.
 *
 */
public class FSActualizarTransaccionBSATA extends FSBase{
	/**
	 * Prefixed to every parameter name handed to validarParametro in this class.
	 */
	private static final String NOM_COD_FUNC = "FSAT: ";
	
	/**
	 * Counts SFBDB_BSATR rows that match the account, the relative date, the transaction office
	 * and terminal, the document and the amount. A result above zero is the only condition that
	 * lets the BSATA update run. The TNU_TRANS placeholder receives numReversa and DCO_TRANS
	 * receives codTran.
	 */
	private static final String SELECT_LINC_SFBDB_BSATR = "SELECT COUNT(GLB_DTIME) AS contadorBSATR"
														 + " FROM LINC.SFBDB_BSATR@DBLINK@"
														 + " WHERE ACU_OFICI = ?"
														 + "   AND ACU_PRODU = ?"
														 + "   AND ACUNUMCUE = ?"
														 + "   AND ACUDIGVER = ?"
														 + "   AND TFETRAREL = ?"
														 + "   AND DCO_OFICI = ?"
														 + "   AND DCO_TERMI = ?"
														 + "   AND TNU_TRANS = ?"
														 + "   AND DCO_TRANS = ?"
														 + "   AND TNUDOCTRA = ?"
														 + "   AND TVA_MOVIM = ?";
	
	/**
	 * Reads the twelve credit and debit counters and amounts of one group, client and relative
	 * date. The aliases are the keys later passed to getInteger and getBigDecimal, so renaming an
	 * alias here breaks the matching read below.
	 */
	private static final String SELECT_LINC_SFBDB_BSATA = "SELECT TCNCRETOT AS cantidadCreditoTotal,"
														  + "      TCNCREEFE AS cantidadCreditoEfectivo,"
														  + "  TCNCREVAL AS cantidadCreditoValores,"
														  + "  TVACRETOT AS montoCreditoTotal,"
														  + "  TVACREEFE AS montoCreditoEfectivo,"
														  + "  TVACREVAL AS montoCreditoValores,"
														  + "  TCNDEBTOT AS cantidadDebitoTotal,"
														  + "  TCNDEBEFE AS cantidadDebitoEfectivo,"
														  + "  TCNDEBVAL AS cantidadDebitoValores,"
														  + "  TVADEBTOT AS montoDebitoTotal,"
														  + "  TVADEBEFE AS montoDebitoEfectivo,"
														  + "  TVADEBVAL AS montoDebitoValores"
														  + " FROM LINC.SFBDB_BSATA@DBLINK@"
														  + " WHERE SCO_GRUPO = ?"
														  + "   AND SCO_IDENT = ?"
														  + "   AND TFETRAREL = ?";
	

	
	/**
	 * Twenty-one placeholders: twelve credit and debit values, then the six combined TRA totals,
	 * then the three WHERE keys. All must stay in the same order as paramsUPDATESFBDBBSATA.
	 */
	private static final String UPDATE_LINC_SFBDB_BSATA = "UPDATE LINC.SFBDB_BSATA@DBLINK@"
														  + " SET TCNCRETOT = ?,"
														  + "  TCNCREEFE = ?,"
														  + "  TCNCREVAL = ?,"
														  + "  TVACRETOT = ?,"
														  + "  TVACREEFE = ?,"
														  + "  TVACREVAL = ?,"
														  + "  TCNDEBTOT = ?,"
														  + "  TCNDEBEFE = ?,"
														  + "  TCNDEBVAL = ?,"
														  + "  TVADEBTOT = ?,"
														  + "  TVADEBEFE = ?,"
														  + "  TVADEBVAL = ?,"
														  + "  TCNTRATOT = ?,"
														  + "  TCNTRAEFE = ?,"
														  + "  TCNTRAVAL = ?,"
														  + "  TVATRATOT = ?,"
														  + "  TVATRAEFE = ?,"
														  + "  TVATRAVAL = ?"
														  + " WHERE SCO_GRUPO = ? "
														  + " AND SCO_IDENT = ? "
														  + " AND TFETRAREL = ?";
	
	/**
	 * Hands the template and link name to FSBase, which supplies the jdbcTemplate, query and
	 * ejecutarSentencia used below.
	 */
	public FSActualizarTransaccionBSATA(JdbcTemplate jdbcTemplate,String dbLink) {
		super(jdbcTemplate,dbLink);
	}
	
	/**
	 * A TipoDatoException or ParseException while reading inputs becomes ServicioException 21704.
	 * If the BSATR count is not above zero, or no BSATA row exists for the keys, the method
	 * returns without writing anything.
	 */
	public void actualizarTransaccionBSATA(DatosOperacion datos) throws ServicioException{
		logger.debug("Iniciando funcion soporte actualizar transaccion BSATA...");
		Integer codTran = null;
		Integer codOficinaTran = null;
		Integer codTerminal = null;
		Integer codGrupo = null;
		String codCliente = null;
		Integer fechaRelativa = null;
		Integer numReversa  = null;
		Integer codOficina  = null;
		Integer codDebCre  = null;
		Integer numDocumentoTran = null;
		BigDecimal valorMovimiento = null;
		
		
		try {
			//Recuperacion de parametros obligatorios
			//y validacion contra tipos de datos
			logger.debug("Recuperacion de parametros...");
			// The eleven required inputs are read first; only type and parse failures from these
			// reads reach the catch below.
			codTran = datos.obtenerInteger("codTran");
			codOficinaTran = datos.obtenerInteger("codOficinaTran");
			codTerminal = datos.obtenerInteger("codTerminal");
			codGrupo = datos.obtenerInteger("codGrupo");
			codCliente = datos.obtenerString("codCliente");
			fechaRelativa = datos.obtenerInteger("fechaRelativa");
			numReversa = datos.obtenerInteger("numReversa");
			codOficina = datos.obtenerInteger("codOficina");
			codDebCre = datos.obtenerInteger("codDebCre");
			numDocumentoTran = datos.obtenerInteger("numDocumentoTran");
			valorMovimiento = datos.obtenerBigDecimal("valorMovimiento");
			
			//Validaciones parametros obligatorios
			logger.debug("Validaciones parametros obligatorios...");
			UtileriaDeParametros.validarParametro(codTran,NOM_COD_FUNC+"codTran",TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codOficinaTran,NOM_COD_FUNC+"codOficinaTran",TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codTerminal,NOM_COD_FUNC+"codTerminal",TipoValidacion.ENTERO_MAYOR_CERO);
			// codGrupo is the one required integer that may be zero; the rest must be strictly
			// positive.
			UtileriaDeParametros.validarParametro(codGrupo,NOM_COD_FUNC+"codGrupo",TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
			// codCliente is checked twice, first for emptiness and then for containing only
			// digits, before it is used as a string key of the BSATA row.
			UtileriaDeParametros.validarParametro(codCliente,NOM_COD_FUNC+"codCliente",TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(codCliente,NOM_COD_FUNC+"codCliente",TipoValidacion.CADENA_NUMERICA);
			UtileriaDeParametros.validarParametro(fechaRelativa,NOM_COD_FUNC+"fechaRelativa",TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(numReversa,NOM_COD_FUNC+"numReversa",TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codOficina,NOM_COD_FUNC+"codOficina",TipoValidacion.ENTERO_MAYOR_CERO);
			// Only DEBITO and CREDITO are listed as allowed values, matching the two subtraction
			// branches further down.
			UtileriaDeParametros.validarParametro(codDebCre,NOM_COD_FUNC+"codDebCre",TipoValidacion.ENTERO_VALOR_EN,new Integer[]{Constantes.DEBITO,Constantes.CREDITO});
			UtileriaDeParametros.validarParametro(numDocumentoTran,NOM_COD_FUNC+"numDocumentoTran",TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(valorMovimiento,NOM_COD_FUNC+"valorMovimiento",TipoValidacion.BIGDECIMAL_MAYOR_CERO);
			

			
		} catch (TipoDatoException | ParseException e) {
			logger.error("Funcion soporte actualizar transaccion BSATA: error inesperado al obtener paramemtros de entrada: "+e.getMessage(), e);
			throw new ServicioException(21704, "Revisar ActualizarTransaccionBSATA en SVC-COMUNES - Parametros de entrada");
		}
		
		
		logger.debug("Funcion soporte actualizar transaccion BSATA: validacion de parametros que toman valor por defecto...");
		Integer codProducto = null;
		Integer digitoVerificador = null;
		Integer numCuenta = null;
		BigDecimal valorEfectivo = null;
		BigDecimal valorCheque = null;
		
		//leer los parametros con los valores por defecto
		try{
			
			// Each call receives the DatosOperacion itself plus a zero default, and the values are
			// read from datos only after these calls, so the reads must stay below them.
			UtileriaDeParametros.validarParametro(datos, "codProducto", new Integer(0),TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(datos, "digitoVerificador", new Integer(0),TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "numCuenta", new Integer(0),TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(datos, "valorEfectivo", BigDecimal.ZERO,TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "valorCheque", BigDecimal.ZERO,TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
			
			
			codProducto =  datos.obtenerInteger("codProducto");
			digitoVerificador =  datos.obtenerInteger("digitoVerificador");
			numCuenta =  datos.obtenerInteger("numCuenta");
			valorEfectivo =  datos.obtenerBigDecimal("valorEfectivo");
			valorCheque = datos.obtenerBigDecimal("valorCheque");

		}catch(TipoDatoException | ParseException e){
			logger.error("Funcion soporte actualizar transaccion BSATA: error inesperado en validacion de parametros que toman valor por defecto...");
			throw new ServicioException(21704, "Parametros incompletos para registro de Transaccion.");
		}
		
		
		//Declaracion de variables intermedias
		logger.debug("Declaracion de variables intermedias...");
		// Start at zero and stay unused unless the reversal branch runs, where each is overwritten
		// from the stored row.
		Integer cantidadCreditoTotal = new Integer(0);
		Integer cantidadCreditoEfectivo = new Integer(0);
		Integer cantidadCreditoValores = new Integer(0);
		BigDecimal montoCreditoTotal = BigDecimal.ZERO;
		BigDecimal montoCreditoEfectivo = BigDecimal.ZERO;
		BigDecimal montoCreditoValores = BigDecimal.ZERO;
		Integer cantidadDebitoTotal = new Integer(0);
		Integer cantidadDebitoEfectivo = new Integer(0);
		Integer cantidadDebitoValores = new Integer(0);
		BigDecimal montoDebitoTotal = BigDecimal.ZERO;
		BigDecimal montoDebitoEfectivo = BigDecimal.ZERO;
		BigDecimal montoDebitoValores = BigDecimal.ZERO;
		Integer cantidadTranTotal = new Integer(0);
		Integer cantidadTranEfectivo = new Integer(0);
		Integer cantidadTranValores = new Integer(0);
		BigDecimal montoTranTotal = BigDecimal.ZERO;
		BigDecimal montoTranEfectivo = BigDecimal.ZERO;
		BigDecimal montoTranValores = BigDecimal.ZERO;
		Integer contadorBSATR = null;
		
		Object[] paramsSFBDBBSATR;
		
		
		// The order must match the placeholders of SELECT_LINC_SFBDB_BSATR: office, product,
		// account, check digit, relative date, transaction office, terminal, numReversa, codTran,
		// document, amount. Swapping two entries silently changes which rows are counted.
		paramsSFBDBBSATR = new Object[] {codOficina,codProducto,numCuenta,digitoVerificador,fechaRelativa,codOficinaTran,codTerminal,numReversa,codTran,numDocumentoTran,valorMovimiento };
		// The COUNT query returns one row; an EmptyResultDataAccessException is swallowed and
		// leaves contadorBSATR null.
		try {
			
			logger.debug("Ejecutando sentencia SELECT LINC SFBDB BSATR, parametros: {}",Arrays.toString(paramsSFBDBBSATR));
			contadorBSATR = jdbcTemplate.queryForObject(this.query(SELECT_LINC_SFBDB_BSATR),Integer.class,paramsSFBDBBSATR);
		}catch(EmptyResultDataAccessException ex) {}
		
		
		try {
			// Reversal proceeds only when the transaction was found in BSATR, which keeps a
			// reversal from being subtracted for a transaction that was never recorded.
			if(UtileriaDeDatos.isGreaterThanZero(contadorBSATR)) {
				logger.debug("Procediendo a realizar la reversa...");
				Object[] paramsSFBDBBSATA;
				// Group, client and relative date identify the BSATA row; the same three values
				// close the UPDATE parameter list.
				paramsSFBDBBSATA = new Object[] {codGrupo,codCliente,fechaRelativa};
				// Spring's queryForMap throws EmptyResultDataAccessException when no row matches;
				// the outer catch swallows it, so the method ends quietly without updating.
				Map<String,Object> mapBSATA = jdbcTemplate.queryForMap(this.query(SELECT_LINC_SFBDB_BSATA), paramsSFBDBBSATA);
				logger.debug("Datos recuperados: {}",mapBSATA.toString());
				// The adapter is read with the SQL aliases as keys; every counter and amount is
				// replaced by the stored value before any subtraction.
				AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(mapBSATA);
				cantidadCreditoTotal = adaptador.getInteger("cantidadCreditoTotal");
				cantidadCreditoEfectivo = adaptador.getInteger("cantidadCreditoEfectivo");
				cantidadCreditoValores = adaptador.getInteger("cantidadCreditoValores");
				montoCreditoTotal = adaptador.getBigDecimal("montoCreditoTotal");
				montoCreditoEfectivo = adaptador.getBigDecimal("montoCreditoEfectivo");
				montoCreditoValores = adaptador.getBigDecimal("montoCreditoValores");
				cantidadDebitoTotal = adaptador.getInteger("cantidadDebitoTotal");
				cantidadDebitoEfectivo = adaptador.getInteger("cantidadDebitoEfectivo");
				cantidadDebitoValores = adaptador.getInteger("cantidadDebitoValores");
				montoDebitoTotal = adaptador.getBigDecimal("montoDebitoTotal");
				montoDebitoEfectivo = adaptador.getBigDecimal("montoDebitoEfectivo");
				montoDebitoValores = adaptador.getBigDecimal("montoDebitoValores");
				
				//Descontar la transaccion reversada
				if(UtileriaDeDatos.isEquals(codDebCre, Constantes.CREDITO)) {
					logger.debug("Transaccion tipo CREDITO...");
				    cantidadCreditoTotal = cantidadCreditoTotal - 1;
				    montoCreditoTotal = montoCreditoTotal.subtract(valorMovimiento);
				    // The total is always decremented. The cash and check sub-counters drop only
				    // for a part above zero, so a mixed payment lowers both and a pure cash
				    // payment leaves the check counters as stored.
				    if(UtileriaDeDatos.isGreater(valorEfectivo, BigDecimal.ZERO)) {
				    	cantidadCreditoEfectivo = cantidadCreditoEfectivo - 1;
				    	montoCreditoEfectivo = montoCreditoEfectivo.subtract(valorEfectivo);
				    }
				    if(UtileriaDeDatos.isGreater(valorCheque, BigDecimal.ZERO)) {
				    	cantidadCreditoValores = cantidadCreditoValores - 1;
				    	montoCreditoValores = montoCreditoValores.subtract(valorCheque);
				    }
				}
				
				// Mirrors the credit branch on the debit columns. Because codDebCre is compared
				// with each constant separately, a value equal to neither changes no counters,
				// although the row is still rewritten.
				if(UtileriaDeDatos.isEquals(codDebCre, Constantes.DEBITO)) {
					logger.debug("Transaccion tipo DEBITO...");
				    cantidadDebitoTotal = cantidadDebitoTotal - 1;
				    montoDebitoTotal = montoDebitoTotal.subtract(valorMovimiento);
				    if(UtileriaDeDatos.isGreater(valorEfectivo, BigDecimal.ZERO)) {
				    	cantidadDebitoEfectivo = cantidadDebitoEfectivo - 1;
				    	montoDebitoEfectivo = montoDebitoEfectivo.subtract(valorEfectivo);
				    }
				    if(UtileriaDeDatos.isGreater(valorCheque, BigDecimal.ZERO)) {
				    	cantidadDebitoValores = cantidadDebitoValores - 1;
				    	montoDebitoValores = montoDebitoValores.subtract(valorCheque);
				    }
				}
				
				
				// The combined TRA columns are rebuilt from the adjusted credit and debit values
				// rather than read back, so they always equal credit plus debit after the update.
				// Example: 4 credits and 7 debits give cantidadTranTotal 11.
				cantidadTranTotal = cantidadCreditoTotal + cantidadDebitoTotal;
				cantidadTranEfectivo = cantidadCreditoEfectivo + cantidadDebitoEfectivo;
				cantidadTranValores = cantidadCreditoValores + cantidadDebitoValores;
				montoTranTotal = montoCreditoTotal.add(montoDebitoTotal);
				montoTranEfectivo = montoCreditoEfectivo.add(montoDebitoEfectivo);
				montoTranValores = montoCreditoValores.add(montoDebitoValores);
				// The first eighteen entries are the SET values in column order and the last three
				// are the WHERE keys; a swap would write values into the wrong columns.
				Object[] paramsUPDATESFBDBBSATA = new Object[] {cantidadCreditoTotal,cantidadCreditoEfectivo,cantidadCreditoValores,montoCreditoTotal,montoCreditoEfectivo,montoCreditoValores,cantidadDebitoTotal,cantidadDebitoEfectivo,cantidadDebitoValores,montoDebitoTotal,montoDebitoEfectivo,montoDebitoValores,cantidadTranTotal,cantidadTranEfectivo,cantidadTranValores,montoTranTotal,montoTranEfectivo,montoTranValores,codGrupo,codCliente,fechaRelativa};
				logger.debug("Ejecutando sentencia UPDATE LINC SFBDB BSATA, parametros: {}",Arrays.toString(paramsUPDATESFBDBBSATA));
				// The label string is passed alongside the SQL text and parameters so
				// ejecutarSentencia receives the statement's name.
				this.ejecutarSentencia(this.query(UPDATE_LINC_SFBDB_BSATA), paramsUPDATESFBDBBSATA, "UPDATE_LINC_SFBDB_BSATA");	
			}			
			
		}catch(EmptyResultDataAccessException ex) {}
		
	}

}
