/*
 * Records one banking transaction and keeps a running per-group, per-client, per-relative-date
 * summary of it. registrarTransaccionBSATR reads and validates the values carried in a
 * DatosOperacion, gets glbDtime through FSAuxiliares, and inserts one row into SFBDB_BSATR. It
 * then looks up the matching SFBDB_BSATA row by SCO_GRUPO, SCO_IDENT and TFETRAREL. If the row
 * exists, it adds the movement to either the credit or the debit counters and rewrites that side
 * together with the combined totals. If no row is found, it inserts a new one seeded from this
 * single movement.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.text.ParseException;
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

public class FSRegistrarTransaccionBSATR extends FSBase {
	/**
	 * Prefix added to each parameter name passed to the mandatory-parameter checks, so the
	 * validation messages show which function raised them.
	 */
	private static final String NOM_COD_FUNC = "FSRTBSATR: ";
	
	/**
	 * Thirty-two columns and thirty-two placeholders; paramsTR in registrarTransaccionBSATR must
	 * bind values in exactly this column order, because binding is positional.
	 */
	private static final String INSERT_SFBDB_BSATR =
			"INSERT INTO LINC.SFBDB_BSATR@DBLINK@"
			+ "(GLB_DTIME, DCO_OFICI, DCO_TERMI,"
			+ "SCO_GRUPO, SCO_IDENT, TFETRAREL,"
			+ "TNU_TRANS, ACO_CAUSA, ACO_CONCE,"
			+ "ACU_OFICI, ACU_PRODU, ACUDIGVER,"
			+ "ACUNUMCUE, DCO_TRANS, DCODEBCRE,"
			+ "TFE_MOVIM, THO_TRANS, TNUDOCTRA,"
			+ "TSE_REVER, TVA_EFECT, TVA_MOVIM,"
			+ "TVA_VALOR, TVACHEAJE, TVACHEEXT,"
			+ "TVACHEPRO, DVX_OFIAD, AVA_IMPUE,"
			+ "TCOMOTEXE, TNUDOCREF, TSAACUANT,"
			+ "TVASUJIMP, ACOSUBCAU)"
			+ "VALUES("
			+ "?, ?, ?,"
			+ "?, ?, ?,"
			+ "?, ?, ?,"
			+ "?, ?, ?,"
			+ "?, ?, ?,"
			+ "?, ?, ?,"
			+ "?, ?, ?,"
			+ "?, ?, ?,"
			+ "?, ?, ?,"
			+ "?, ?, ?,"
			+ "?, ?)";
	
	/**
	 * Reads the credit and debit counters and amounts for one summary row; the aliases are the
	 * keys that AdaptadorDeMapa is asked for after the query.
	 */
	private static final String SELECT_SFBDB_BSATA =
			"	SELECT TCNCRETOT AS cantidadCreditoTotal,"+
			"	TCNCREEFE AS cantidadCreditoEfectivo,"+
			"	TCNCREVAL AS cantidadCreditoValores,"+
			"	TVACRETOT AS montoCreditoTotal,"+
			"	TVACREEFE AS montoCreditoEfectivo,"+
			"	TVACREVAL AS montoCreditoValores,"+
			"	TCNDEBTOT AS cantidadDebitoTotal,"+
			"	TCNDEBEFE AS cantidadDebitoEfectivo,"+
			"	TCNDEBVAL AS cantidadDebitoValores,"+
			"	TVADEBTOT AS montoDebitoTotal,"+
			"	TVADEBEFE AS montoDebitoEfectivo,"+
			"	TVADEBVAL AS montoDebitoValores "+
			"	FROM LINC.SFBDB_BSATA@DBLINK@"+
			"	WHERE SCO_GRUPO = ?"+
			"	AND SCO_IDENT = ?"+
			"	AND TFETRAREL = ?";
	
	/**
	 * Rewrites only the credit-side columns plus the six combined TRA totals, so the debit columns
	 * already stored are left untouched; the first twelve parameters follow the SET order and the
	 * last three identify the row.
	 */
	private static final String UPDATE_SFBDB_BSATA_CREDITO =
			"UPDATE LINC.SFBDB_BSATA@DBLINK@"+
			"	SET TCNCRETOT = ?,"+
			"	TCNCREEFE = ?,"+
			"	TCNCREVAL = ?,"+
			"	TVACRETOT = ?,"+
			"	TVACREEFE = ?,"+
			"	TVACREVAL = ?,"+
			"	TCNTRATOT = ?,"+
			"	TCNTRAEFE = ?,"+
			"	TCNTRAVAL = ?,"+
			"	TVATRATOT = ?,"+
			"	TVATRAEFE = ?,"+
			"	TVATRAVAL = ?"+
			"	WHERE SCO_GRUPO = ?"+
			"	AND SCO_IDENT = ?"+
			"	AND TFETRAREL = ?";
	
	/**
	 * Mirror of the credit update for the debit-side columns, with the same twelve-then-three
	 * parameter layout.
	 */
	private static final String UPDATE_SFBDB_BSATA_DEBITO =
			"UPDATE LINC.SFBDB_BSATA@DBLINK@"+
			"	SET TCNDEBTOT = ?,"+
			"	TCNDEBEFE = ?,"+
			"	TCNDEBVAL = ?,"+
			"	TVADEBTOT = ?,"+
			"	TVADEBEFE = ?,"+
			"	TVADEBVAL = ?,"+
			"	TCNTRATOT = ?,"+
			"	TCNTRAEFE = ?,"+
			"	TCNTRAVAL = ?,"+
			"	TVATRATOT = ?,"+
			"	TVATRAEFE = ?,"+
			"	TVATRAVAL = ?"+
			"	WHERE SCO_GRUPO = ?"+
			"	AND SCO_IDENT = ?"+
			"	AND TFETRAREL = ?";
	
	/**
	 * Column order here is not grouped by meaning (for example TVACRETOT comes before TCNCREEFE),
	 * so paramsBSATA has to follow this list value for value.
	 */
	private static final String INSERT_SFBDB_BSATA =
			"INSERT INTO LINC.SFBDB_BSATA@DBLINK@ "
			+ "(GLB_DTIME, SCO_GRUPO, SCO_IDENT,"
			+ "TFETRAREL, TVACRETOT, TCNCREEFE,"
			+ "TCNCRETOT, TCNCREVAL, TCNDEBEFE,"
			+ "TCNDEBTOT, TCNDEBVAL, TFE_MOVIM,"
			+ "TVACREEFE, TVACREVAL, TVADEBEFE,"
			+ "TVADEBTOT, TVADEBVAL, TCNTRAEFE,"
			+ "TCNTRATOT, TCNTRAVAL, TVATRAEFE,"
			+ "TVATRATOT, TVATRAVAL)"
			+ "VALUES ("
			+ "?, ?, ?,"
			+ "?, ?, ?,"
			+ "?, ?, ?,"
			+ "?, ?, ?,"
			+ "?, ?, ?,"
			+ "?, ?, ?,"
			+ "?, ?, ?,"
			+ "?, ?)";
	
    /*
     * ****************************************
     * METODOS
     * ****************************************
     */
	public FSRegistrarTransaccionBSATR(JdbcTemplate jdbcTemplate,
			String dbLink) {
		super(jdbcTemplate, dbLink);
	}

	/**
	 * Order of work: mandatory parameters, then defaulted parameters, then glbDtime, then the
	 * SFBDB_BSATR insert, then the SFBDB_BSATA update or insert; a ServicioException from the
	 * first two stages stops the method before anything is written.
	 */
	public void registrarTransaccionBSATR(DatosOperacion datos)
			throws ServicioException {
		logger.debug("Iniciando funcion soporte actualizar transaccion BSATR...");
		
		// Mandatory values, declared outside the try so they stay in scope for the inserts after
		// validation.
		Integer codOficinaTran = null;
		Integer codTerminal = null;
		String codCliente = null;
		Integer fechaRelativa = null;
		Integer numTran = null;
		Integer codCausal = null;
		Integer codConcepto = null;
		Integer codOficina = null;
		Integer numCuenta = null;
		Integer codTran = null;
		Integer codDebCre = null;
		Integer fechaSistema = null;
		Integer horaSistema = null;
		Integer numDocumentoTran = null;
		BigDecimal valorMovimiento = null;
		Integer codOficinaAdmin = null;
		
		try{
			logger.debug("Recuperacion de parametros...");
			codOficinaTran = datos.obtenerInteger("codOficinaTran");
			codTerminal = datos.obtenerInteger("codTerminal");
			codCliente = datos.obtenerString("codCliente");
			fechaRelativa = datos.obtenerInteger("fechaRelativa");
			numTran = datos.obtenerInteger("numTran");
			codCausal = datos.obtenerInteger("codCausal");
			codConcepto = datos.obtenerInteger("codConcepto");
			codOficina = datos.obtenerInteger("codOficina");
			numCuenta = datos.obtenerInteger("numCuenta");
			codTran = datos.obtenerInteger("codTran");
			codDebCre = datos.obtenerInteger("codDebCre");
			fechaSistema = datos.obtenerInteger("fechaSistema");
			horaSistema = datos.obtenerInteger("horaSistema");
			numDocumentoTran = datos.obtenerInteger("numDocumentoTran");
			valorMovimiento = datos.obtenerBigDecimal("valorMovimiento");
			codOficinaAdmin = datos.obtenerInteger("codOficinaAdmin");
			
			logger.debug("Validaciones de parametros mandatorios");
			// Each check is given the NOM_COD_FUNC-prefixed name; any TipoDatoException or
			// ParseException raised while reading or checking these values ends in the catch below
			// as error 21010.
			UtileriaDeParametros.validarParametro(codOficinaTran, NOM_COD_FUNC + "codOficinaTran", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codTerminal, NOM_COD_FUNC + "codTerminal", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codCliente, NOM_COD_FUNC + "codCliente", TipoValidacion.CADENA_VACIA);
			UtileriaDeParametros.validarParametro(fechaRelativa, NOM_COD_FUNC + "fechaRelativa", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(numTran, NOM_COD_FUNC + "numTran", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codCausal, NOM_COD_FUNC + "codCausal", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codConcepto, NOM_COD_FUNC + "codConcepto", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codOficina, NOM_COD_FUNC + "codOficina", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(numCuenta, NOM_COD_FUNC + "numCuenta", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codTran, NOM_COD_FUNC + "codTran", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codDebCre, NOM_COD_FUNC + "codDebCre", TipoValidacion.ENTERO_MAYOR_CERO);
			// Second check on codDebCre restricts it to DEBITO or CREDITO; the later summary logic
			// relies on this to pick one of its two branches.
			UtileriaDeParametros.validarParametro(codDebCre, NOM_COD_FUNC + "codDebCre", TipoValidacion.ENTERO_VALOR_EN, new Integer[]{Constantes.DEBITO, Constantes.CREDITO});
			UtileriaDeParametros.validarParametro(fechaSistema, NOM_COD_FUNC + "fechaSistema", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(horaSistema, NOM_COD_FUNC + "horaSistema", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(numDocumentoTran, NOM_COD_FUNC + "numDocumentoTran", TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(valorMovimiento, NOM_COD_FUNC + "valorMovimiento", TipoValidacion.BIGDECIMAL_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(codOficinaAdmin, NOM_COD_FUNC + "codOficinaAdmin", TipoValidacion.ENTERO_MAYOR_CERO);
		
		} 
		catch (TipoDatoException | ParseException e) {
			// Both the read failures and the validation failures end up as the same
			// ServicioException 21010, so the caller cannot tell which parameter failed from the
			// code alone.
			logger.debug("Error en validacion de parametros. {}" , e);
			throw new ServicioException(21010,
					"Parametros incompletos para registro de Transaccion");
		}
		
		// Values that may be absent from datos; they are read after the defaulting checks below,
		// which take a default of zero for each name.
		Integer codGrupo = null;
		Integer codProducto = null;
		Integer digitoVerificador = null;
		BigDecimal valorEfectivo = null;
		BigDecimal valorCheque = null;
		BigDecimal valorChequesAjenos = null;
		BigDecimal valorChequesExt = null;
		BigDecimal valorChequesPropios = null;
		BigDecimal valorImpuesto = null;
		Integer codMontoExcento = null;
		Integer numDocumentoImp = null;
		BigDecimal saldoAnterior = null;
		BigDecimal valorSujetoImp = null;
		Integer codSubCausal = null;
		
		logger.debug("Validacion de parametros mandatorios pero que pueden tomar un valor por defecto");
		try{
			// This overload receives datos, the parameter name and a zero default, and the values
			// are then read back from datos with obtenerInteger and obtenerBigDecimal, so these
			// checks have to run before the reads below.
			UtileriaDeParametros.validarParametro(datos, "codGrupo", new Integer(0), TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "codProducto", new Integer(0), TipoValidacion.ENTERO_MAYOR_CERO);
			UtileriaDeParametros.validarParametro(datos, "digitoVerificador", new Integer(0), TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "valorEfectivo", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "valorCheque", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "valorChequesAjenos", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "valorChequesExt", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "valorChequesPropios", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "valorImpuesto", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "codMontoExcento", new Integer(0), TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "numDocumentoImp", new Integer(0), TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "saldoAnterior", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "valorSujetoImp", BigDecimal.ZERO, TipoValidacion.BIGDECIMAL_MAYOR_IGUAL_CERO);
			UtileriaDeParametros.validarParametro(datos, "codSubCausal", new Integer(0), TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
			
			codGrupo = datos.obtenerInteger("codGrupo");
			codProducto = datos.obtenerInteger("codProducto");
			digitoVerificador = datos.obtenerInteger("digitoVerificador");
			valorEfectivo = datos.obtenerBigDecimal("valorEfectivo");
			valorCheque = datos.obtenerBigDecimal("valorCheque");
			valorChequesAjenos = datos.obtenerBigDecimal("valorChequesAjenos");
			valorChequesExt = datos.obtenerBigDecimal("valorChequesExt");
			valorChequesPropios = datos.obtenerBigDecimal("valorChequesPropios");
			valorImpuesto = datos.obtenerBigDecimal("valorImpuesto");
			codMontoExcento = datos.obtenerInteger("codMontoExcento");
			numDocumentoImp = datos.obtenerInteger("numDocumentoImp");
			saldoAnterior = datos.obtenerBigDecimal("saldoAnterior");
			valorSujetoImp = datos.obtenerBigDecimal("valorSujetoImp");
			codSubCausal = datos.obtenerInteger("codSubCausal");
			
		} 
		catch (TipoDatoException | ParseException e) {
			// Failures in this second stage are reported as error 21733, which keeps them apart
			// from the 21010 raised for the mandatory values.
			logger.error("Error inesperado: Parámetros incompletos para registro de transacción " + e.getMessage(), e);
			throw new ServicioException(21733,
					"Error inesperado: Parámetros incompletos para registro de transacción");
		}
		
		logger.debug("Obteniendo valor de gldbDtime");
		// obtenerGlbDtime is given datos, and the two inserts later read "glbDtime" back from
		// datos, so this call has to come before either of them.
		FSAuxiliares fsAux = new FSAuxiliares(jdbcTemplate, dbLink);
		fsAux.obtenerGlbDtime(datos);
		
		// Stores the not-reversed flag in datos; the SFBDB_BSATR insert binds Constantes.NO for
		// TSE_REVER directly and does not read this entry.
		datos.agregarDato("senReversa", Constantes.NO);
		
		//Parametros para registro SFBDB_BSATR
		Object[] paramsTR = {datos.obtenerValor("glbDtime"), codOficinaTran, 
				codTerminal, codGrupo,
				codCliente, fechaRelativa,
				numTran, codCausal,
				codConcepto, codOficina,
				codProducto, digitoVerificador,
				numCuenta, codTran,
				codDebCre, fechaSistema,
				horaSistema, numDocumentoTran,
				Constantes.NO, valorEfectivo,
				valorMovimiento, valorCheque,
				valorChequesAjenos, valorChequesExt,
				valorChequesPropios, codOficinaAdmin,
				valorImpuesto, codMontoExcento,
				numDocumentoImp, saldoAnterior,
				valorSujetoImp, codSubCausal
		};
		
		logger.debug("Ejecutando sentencias de INSERT en tabla SFBDB_BSATR");
		// The detail row is written before the summary is touched, so an exception in the summary
		// step comes after this insert has already been issued.
		ejecutarSentencia(query(INSERT_SFBDB_BSATR), paramsTR, "INSERT_SFBDB_BSATR");
		
		
		logger.debug("declaración de variables intermedias para tabla SFBDB_BSATA");
		
		// Every counter and amount starts at zero; in the insert path the side that does not match
		// codDebCre keeps these zeros, so a first credit stores zero debit values and the other
		// way round.
		Integer cantidadCreditoTotal = new Integer(0);
		Integer cantidadCreditoEfectivo = new Integer(0);
		Integer cantidadCreditoValores = new Integer(0);
		BigDecimal montoCreditoTotal = BigDecimal.ZERO;
		BigDecimal montoCreditoEfectivo = BigDecimal.ZERO;
		BigDecimal montoCreditoValores =  BigDecimal.ZERO;
		Integer cantidadDebitoTotal = new Integer(0);
		Integer cantidadDebitoEfectivo = new Integer(0);
		Integer cantidadDebitoValores = new Integer(0);
		BigDecimal montoDebitoTotal =  BigDecimal.ZERO;
		BigDecimal montoDebitoEfectivo = BigDecimal.ZERO;
		BigDecimal montoDebitoValores =  BigDecimal.ZERO;
		
		// Combined totals are always recomputed as credit plus debit, never read from the table,
		// so whatever TRA values were stored before are replaced.
		Integer cantidadTranTotal = new Integer(0);
		Integer cantidadTranEfectivo = new Integer(0);
		Integer cantidadTranValores = new Integer(0);
		BigDecimal montoTranTotal =BigDecimal.ZERO;
		BigDecimal montoTranEfectivo = BigDecimal.ZERO;
		BigDecimal montoTranValores =BigDecimal.ZERO;
		
		logger.debug("Recuperano los registros existentes de la tabla SFBDB_BSATA ");
		Map<String,Object> mapBSATA = null;
		
		try{
			
			// queryForMap expects exactly one row: when none matches it throws
			// EmptyResultDataAccessException, which sends control to the insert path in the catch
			// block. Any other data access exception, including one for more than one matching
			// row, is not caught here.
			mapBSATA = jdbcTemplate.queryForMap(
					query(SELECT_SFBDB_BSATA)
					, new Object[] {
						codGrupo,
						codCliente,
						fechaRelativa
					}
			);
			
			// A map returned by queryForMap is normally non-empty, so this guard is the branch
			// that leads to the update path.
			if(!UtileriaDeDatos.mapIsEmptyOrNull(mapBSATA)){
				logger.debug("Si existen registros en la tabla SFBDB_BSATA");
				AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(mapBSATA);
				
				// Loads both sides from the existing row; several credit fields are read more than
				// once, and each repeated read yields the same stored value.
				cantidadCreditoTotal =adaptador.getInteger("cantidadCreditoTotal");
				montoCreditoTotal = adaptador.getBigDecimal("montoCreditoTotal");
				cantidadCreditoEfectivo =adaptador.getInteger("cantidadCreditoEfectivo");
				montoCreditoEfectivo=adaptador.getBigDecimal("montoCreditoEfectivo");
				cantidadCreditoValores = adaptador.getInteger("cantidadCreditoValores");
				montoCreditoValores = adaptador.getBigDecimal("montoCreditoValores");
				cantidadCreditoTotal =adaptador.getInteger("cantidadCreditoTotal");
				cantidadDebitoTotal=adaptador.getInteger("cantidadDebitoTotal");
				
				cantidadCreditoEfectivo=adaptador.getInteger("cantidadCreditoEfectivo");
				cantidadDebitoEfectivo=adaptador.getInteger("cantidadDebitoEfectivo");
				cantidadCreditoValores=adaptador.getInteger("cantidadCreditoValores");
				cantidadDebitoValores=adaptador.getInteger("cantidadDebitoValores");
				
				montoCreditoTotal=adaptador.getBigDecimal("montoCreditoTotal");
				montoDebitoTotal=adaptador.getBigDecimal("montoDebitoTotal");
				montoCreditoEfectivo=adaptador.getBigDecimal("montoCreditoEfectivo");
				montoDebitoEfectivo=adaptador.getBigDecimal("montoDebitoEfectivo");
				montoCreditoValores=adaptador.getBigDecimal("montoCreditoValores");
				montoDebitoValores=adaptador.getBigDecimal("montoDebitoValores");
				
				// Credit path. Example: stored credit 3 movements / 150.00, debit 2 / 40.00, and a
				// new credit of 25.00 with valorEfectivo 25.00 and valorCheque 0. The result is
				// credit 4 / 175.00, cash credit count +1, valores unchanged, and totals 6
				// movements / 215.00.
				if(UtileriaDeDatos.isEquals(codDebCre, Constantes.CREDITO)){
						logger.debug("Si la operación es de tipo CREDITO");
						cantidadCreditoTotal = cantidadCreditoTotal + 1;
						montoCreditoTotal = montoCreditoTotal.add(valorMovimiento);
				
						// Cash and cheque are counted on their own, so a movement that has both
						// adds one to each count; the efectivo and valores counts can therefore
						// add up to more than the total count.
						if(UtileriaDeDatos.isGreater(valorEfectivo,BigDecimal.ZERO)){
							cantidadCreditoEfectivo = cantidadCreditoEfectivo + 1;
							montoCreditoEfectivo = montoCreditoEfectivo.add(valorEfectivo);
						}
						if(UtileriaDeDatos.isGreater(valorCheque,BigDecimal.ZERO)){
							cantidadCreditoValores = cantidadCreditoValores + 1;
							montoCreditoValores = montoCreditoValores.add(valorCheque);
						}
						logger.debug("Se realiza la totalización de las variables relacionadas con CREDITO y DEBITO");
						// montoTran* start at zero and are filled only here, so each ends up as
						// exactly the stored credit amount plus the debit amount for that
						// category.
						cantidadTranTotal = cantidadCreditoTotal + cantidadDebitoTotal;
						cantidadTranEfectivo = cantidadCreditoEfectivo + cantidadDebitoEfectivo;
						cantidadTranValores= cantidadCreditoValores+ cantidadDebitoValores;
						montoTranTotal = montoTranTotal.add(montoCreditoTotal);
						montoTranTotal = montoTranTotal.add(montoDebitoTotal);
						montoTranEfectivo = montoTranEfectivo.add(montoCreditoEfectivo);
						montoTranEfectivo = montoTranEfectivo.add(montoDebitoEfectivo);
						montoTranValores = montoTranValores.add(montoCreditoValores);
						montoTranValores = montoTranValores.add(montoDebitoValores);
						
						Object paramsSFBDB_BSATA[] = new Object[]{
								cantidadCreditoTotal,
								cantidadCreditoEfectivo, 
								cantidadCreditoValores,
								montoCreditoTotal, 
								montoCreditoEfectivo,
								montoCreditoValores, 
								
								cantidadTranTotal, 
								cantidadTranEfectivo, 
								cantidadTranValores,
								montoTranTotal, 
								montoTranEfectivo, 
								montoTranValores,
								
								codGrupo, 
								codCliente, 
								fechaRelativa
						}; 
						
						logger.debug("Se actualizan los valores calculados en la SFBDB_BSATA");
						// paramsSFBDB_BSATA holds six credit values, six combined totals, then
						// codGrupo, codCliente and fechaRelativa, which matches the SET and WHERE
						// placeholders of UPDATE_SFBDB_BSATA_CREDITO.
						ejecutarSentencia(query(UPDATE_SFBDB_BSATA_CREDITO), paramsSFBDB_BSATA, "UPDATE_SFBDB_BSATA_CREDITO");
					
						logger.debug("Fin de bloque transacción de tipo CREDITO");
				}
				// Debit path, the same arithmetic applied to the debit counters; the credit values
				// loaded above are used only to build the combined totals.
				if(UtileriaDeDatos.isEquals(codDebCre, Constantes.DEBITO)){
					cantidadDebitoTotal = cantidadDebitoTotal + 1;
					montoDebitoTotal = montoDebitoTotal.add(valorMovimiento);
			
					if(UtileriaDeDatos.isGreater(valorEfectivo,BigDecimal.ZERO)){
						cantidadDebitoEfectivo = cantidadDebitoEfectivo + 1;
						montoDebitoEfectivo = montoDebitoEfectivo.add(valorEfectivo);
					}
					if(UtileriaDeDatos.isGreater(valorCheque,BigDecimal.ZERO)){
						cantidadDebitoValores = cantidadDebitoValores + 1;
						montoDebitoValores = montoDebitoValores.add(valorCheque);
					}
					logger.debug("Se realiza la totalización de las variables relacionadas con CREDITO y DEBITO.");
					// Totals use the debit values just incremented plus the unchanged credit
					// values read from the row.
					cantidadTranTotal = cantidadCreditoTotal + cantidadDebitoTotal;
					cantidadTranEfectivo = cantidadCreditoEfectivo + cantidadDebitoEfectivo;
					cantidadTranValores= cantidadCreditoValores+ cantidadDebitoValores;
					montoTranTotal = montoTranTotal.add(montoCreditoTotal);
					montoTranTotal = montoTranTotal.add(montoDebitoTotal);
					montoTranEfectivo = montoTranEfectivo.add(montoCreditoEfectivo);
					montoTranEfectivo = montoTranEfectivo.add(montoDebitoEfectivo);
					montoTranValores = montoTranValores.add(montoCreditoValores);
					montoTranValores = montoTranValores.add(montoDebitoValores);
						
					Object paramsSFBDB_BSATA[] = new Object[]{	
							cantidadDebitoTotal, 
							cantidadDebitoEfectivo, 
							cantidadDebitoValores,
							montoDebitoTotal, 
							montoDebitoEfectivo,
							montoDebitoValores,
							
							cantidadTranTotal, 
							cantidadTranEfectivo, 
							cantidadTranValores,
							montoTranTotal, 
							montoTranEfectivo, 
							montoTranValores,
							
							codGrupo, 
							codCliente, 
							fechaRelativa
					}; 
					
					logger.debug("Se actualizan los valores calculados en la SFBDB_BSATA");
					// The parameter layout matches UPDATE_SFBDB_BSATA_DEBITO, with the debit
					// values in place of the credit ones.
					ejecutarSentencia(query(UPDATE_SFBDB_BSATA_DEBITO), paramsSFBDB_BSATA ,"UPDATE_SFBDB_BSATA_DEBITO");
					
					logger.debug("Fin de bloque transacción de tipo DEBITO");
				}
			}
			
		}catch(EmptyResultDataAccessException Ignored){
			
				// No summary row exists yet, so the counters are set to 1 instead of incremented
				// and each amount is the zero start plus this movement. Example: a first debit of
				// 80.00 with valorCheque 80.00 gives debit 1 / 80.00, valores 1 / 80.00, and zero
				// on the credit side.
				if(UtileriaDeDatos.isEquals(codDebCre, Constantes.CREDITO)){
					cantidadCreditoTotal = 1;
					montoCreditoTotal = montoCreditoTotal.add(valorMovimiento);
			
					if(UtileriaDeDatos.isGreater(valorEfectivo,BigDecimal.ZERO)){
						cantidadCreditoEfectivo = 1;
						montoCreditoEfectivo = montoCreditoEfectivo.add(valorEfectivo);
					}
					if(UtileriaDeDatos.isGreater(valorCheque,BigDecimal.ZERO)){
						cantidadCreditoValores = 1;
						montoCreditoValores = montoCreditoValores.add(valorCheque);
					}
					logger.debug("Fin de operacion tipo CREDITO");
				}
				
				if(UtileriaDeDatos.isEquals(codDebCre, Constantes.DEBITO)){
					cantidadDebitoTotal = 1;
					montoDebitoTotal = montoDebitoTotal.add(valorMovimiento);
			
					if(UtileriaDeDatos.isGreater(valorEfectivo,BigDecimal.ZERO)){
						cantidadDebitoEfectivo = 1;
						montoDebitoEfectivo = montoDebitoEfectivo.add(valorEfectivo);
					}
					if(UtileriaDeDatos.isGreater(valorCheque,BigDecimal.ZERO)){
						cantidadDebitoValores = 1;
						montoDebitoValores = montoDebitoValores.add(valorCheque);
					}
					logger.debug("Fin de operacion tipo DEBITO");
				}
					
					logger.debug(" totalización de las variables relacionadas con CREDITO y DEBITO");
					// The totals are computed after both branches, so they include the single
					// movement together with the zeros left on the other side.
					cantidadTranTotal = cantidadCreditoTotal + cantidadDebitoTotal;
					cantidadTranEfectivo = cantidadCreditoEfectivo + cantidadDebitoEfectivo;
					cantidadTranValores= cantidadCreditoValores+ cantidadDebitoValores;
					montoTranTotal = montoTranTotal.add(montoCreditoTotal);
					montoTranTotal = montoTranTotal.add(montoDebitoTotal);
					montoTranEfectivo = montoTranEfectivo.add(montoCreditoEfectivo);
					montoTranEfectivo = montoTranEfectivo.add(montoDebitoEfectivo);
					montoTranValores = montoTranValores.add(montoCreditoValores);
					montoTranValores = montoTranValores.add(montoDebitoValores);
					
					// Values are listed in the column order of INSERT_SFBDB_BSATA, with
					// fechaSistema placed at the TFE_MOVIM position between the debit counts and
					// the credit cash amount.
					Object[] paramsBSATA = new Object[]{	
							//insert into BSATA
							datos.obtenerValor("glbDtime"),codGrupo,
							codCliente,fechaRelativa,
							
							montoCreditoTotal,cantidadCreditoEfectivo,
							cantidadCreditoTotal, cantidadCreditoValores,
							
							cantidadDebitoEfectivo, cantidadDebitoTotal,
							cantidadDebitoValores, fechaSistema,
							
							montoCreditoEfectivo,montoCreditoValores,
							montoDebitoEfectivo,montoDebitoTotal,
							montoDebitoValores, 
							
							cantidadTranEfectivo, cantidadTranTotal, 
							cantidadTranValores, montoTranEfectivo,
							montoTranTotal,montoTranValores
						}; 
					
					logger.debug("Ejecutando sentencias de INSERT en tabla INSERT_SFBDB_BSATA");
					// The new summary row takes the same glbDtime value that was bound for the
					// SFBDB_BSATR insert above.
					ejecutarSentencia(query(INSERT_SFBDB_BSATA), paramsBSATA , "INSERT_SFBDB_BSATA");
					logger.debug("Fin de funcion");
			
		}
	}

}
