/*
 * Computes the daily accrual of the loan account held in DatosOperacion under "pcp" and records
 * the differences between billed and accrued amounts. calcularDiferenciaDevengo runs its steps in
 * a fixed order. First come normal interest, then mora and compensatory interest at account level,
 * then those two per overdue invoice when their base is the quota balance, then each active
 * expense. Each step loads its inputs into datos, calls FSCalcularDevengo, and reads
 * montoDevengado and montoAjustado back from datos, so datos is the channel all helpers share.
 * Invoice rows in SFBDB_PPMFA and expense rows in SFBDB_PPRGP are updated by GLB_DTIME, and the
 * updated pcp is passed on to FSPrepararInformacionDevengo.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.CuentaPrestamo;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;

/**
 * Método para calcular el valor de interes mora asociado a una cuota vencida y
 * de interés mora y compensatorio asi como gastos sobre el
 * saldo de préstamo vencido. Permite registros de ajuste por diferencia entre
 * valor facturado y el valor devengado.
 */
public class FSCalcularDiferenciaDevengo extends FSBase {

	/**
	 * Prefijo de identificador funcional.
	 */
	private static final String NOM_COD_FUNC = "FSCDD: ";
	
	/**
	 * Query para recuperar datos de factura.
	 */
	private static final String SELECT_SFBDB_PPMFA = ""
			+ "SELECT GLB_DTIME AS glbDTime,"
			+ "	PVA_CAPIT AS valorCapital,"
			+ "	PVA_INTER AS valorInteresNormalFacturado,"
			+ "	PVAINTEXT AS valorInteresCompensatorioFacturado,"
			+ "	PVA_MORA AS valorInteresMoraFacturado,"
			+ "	PVAGASPRO AS valorGastoPropioFacturado,"
			+ "	PVAGASEXT AS valorGastoAjenoFacturado,"
			+ "	PVAPAGMOR AS valorInteresMoraPagado,"
			+ "	PFE_VENCI AS fechaVencimientoFactura,"
			+ "	PVAPAGCAP AS valorCapitalPagado"
			+ "	FROM LINC.SFBDB_PPMFA@DBLINK@"
			+ "	WHERE PCU_OFICI = ?"
			+ "	AND PCU_PRODU = ?"
			+ "	AND PCUNUMCUE = ?"
			+ "	ORDER BY PFE_VENCI";
	
	/**
	 * Sentencia UPDATE para SFBDB PPMFA.
	 */
	private static final String UPDATE_SFBDB_PPMFA = ""
			+ "UPDATE LINC.SFBDB_PPMFA@DBLINK@"
			+ "	SET PVA_MORA = ?,"
			+ "   PVAINTEXT = ?,"
			+ "   PTAANOMOR = ?,"
			+ "   PTAANOEXT = ?"
			+ "	WHERE GLB_DTIME = ?";

	/**
	 * Query para recuperar devengo de gastos.
	 */
	private static final String SELECT_SFBDB_PPRGP = ""
			+ "Select GLB_DTIME AS glbDTime,"
			+ "	PSUGASAJD AS ajusteDevengoGastos,"
			+ "	PSUGASDEV AS devengoGastos,"
			+ "	PSUGASFAC AS gastosFacturados,"
			+ "	PBA_GASTO AS codBaseCalculoGasto,"
			+ "	PPO_GASTO AS porcentajeGasto,"
			+ "	PVA_GASTO AS valorGasto,"
			+ "	PSE_DEVEN AS senGastoDevengable,"
			+ "	PSE_AJENO AS senGastoAjeno"
			+ "	FROM LINC.SFBDB_PPRGP@DBLINK@"
			+ "	WHERE PCU_OFICI = ?"
			+ "	AND PCU_PRODU = ?"
			+ "	AND PCUNUMCUE = ?"
			+ "	AND PCO_ESTAD = ?"
			+ "	AND PFEINIAPL <= ?"
			+ "	AND PNUAPLGAS != ?";
	
	/**
	 * Sentencia UPDATE para SFBDB PPRGP.
	 */
	private static final String UPDATE_SFBDB_PPRGP = ""
			+ "UPDATE LINC.SFBDB_PPRGP@DBLINK@"
			+ "	SET PSUGASDEV = ?,"
			+ "	PSUGASAJD = ?,"
			+ "	PSUGASFAC = ?"
			+ "	WHERE GLB_DTIME = ?";
	
	/**
	 * Implementación de función de soporte para el cálculo de devengo de
	 * diferencias entre el valor facturado y el valor devengado.
	 *  
	 * @param jdbcTemplate Objeto jdbcTemplate.
	 * @param dbLink Dblink utilizado para la base de datos LINC.
	 */
	public FSCalcularDiferenciaDevengo(JdbcTemplate jdbcTemplate, String dbLink) {
		// FSBase keeps jdbcTemplate and dbLink, and each helper built later in this class gets the
		// same pair through this.jdbcTemplate and this.dbLink.
		super(jdbcTemplate, dbLink);
	}

	/**
	 * Método de lógica de negocios para el cálculo de diferencia de devengo.
	 * 
	 * @param datos Los datos de la operación.
	 * @throws ServicioException
	 */
	public void calcularDiferenciaDevengo(DatosOperacion datos) throws ServicioException {
		// Each later step overwrites the same datos keys before calling a helper, such as
		// codBaseCobroInteres, tasaInteres and montoCuotaCalculada. So each step must set all of
		// them again rather than rely on what an earlier step left there.
		logger.info(NOM_COD_FUNC + "Iniciando funcion de soporte calcular diferencia devengo");
		
		CuentaPrestamo pcp = null;
		Integer fechaPago = 0;
		Integer fechaSistema = 0;
		BigDecimal montoAjustado = BigDecimal.ZERO;
		BigDecimal montoDevengado = BigDecimal.ZERO;
		BigDecimal mora = BigDecimal.ZERO;
		// Starts as the normal-interest rate type. Later steps reassign it to PP_INTERES_MORA or
		// PP_INTERES_VENCIDO, and the expense step passes on the last value assigned here.
		Integer tipoTasaInteres = Constantes.PP_INTERES;
		// montoCapitalPendientePago and montoCuotaCalculada go as zero to the account-level steps.
		// The invoice loop sets them from each invoice, and the expense step sends the values of
		// the last invoice processed, or zero if none was.
		BigDecimal montoCapitalPendientePago = BigDecimal.ZERO;
		BigDecimal valorInteresCompensatorioFacturado = BigDecimal.ZERO;
		BigDecimal sumInteresDevengadoNoFacturadoV = BigDecimal.ZERO;
		BigDecimal montoCuotaCalculada = BigDecimal.ZERO;
		BigDecimal valorMoraCuota = BigDecimal.ZERO;
		BigDecimal montoCapitalAux = BigDecimal.ZERO;
		// A default of 1 applies when diaMe1 or diaMe2 is absent from datos. A supplied value is
		// validated as ENTERO_MAYOR_IGUAL_CERO.
		Integer diaMe1 = 1;
		Integer diaMe2 = 1;
		Integer dias11 = 0;
		Integer dias12 = 0;
		Integer dias21 = 0;
		Integer dias22 = 0;
				
		try{

			// fechaPago and fechaSistema are read here without checks. The blocks below validate
			// them as ENTERO_MAYOR_CERO only when a value is present.
			pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
			fechaPago = datos.obtenerInteger("fechaPago");
			fechaSistema = datos.obtenerInteger("fechaSistema");

			if(!UtileriaDeDatos.isNull(datos.obtenerValor("fechaPago"))){
				UtileriaDeParametros.validarParametro(
				datos.obtenerInteger("fechaPago"),
				"fechaPago",
				UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
				fechaPago = datos.obtenerInteger("fechaPago");
			}

			if(!UtileriaDeDatos.isNull(datos.obtenerValor("fechaSistema"))){
				UtileriaDeParametros.validarParametro(
				datos.obtenerInteger("fechaSistema"),
				"fechaSistema",
				UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_CERO);
				fechaSistema = datos.obtenerInteger("fechaSistema");
			}

			if(!UtileriaDeDatos.isNull(datos.obtenerValor("diaMe1"))){
				UtileriaDeParametros.validarParametro(
				datos.obtenerInteger("diaMe1"),
				"diaMe1",
				UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
				diaMe1 = datos.obtenerInteger("diaMe1");
			}

			if(!UtileriaDeDatos.isNull(datos.obtenerValor("diaMe2"))){
				UtileriaDeParametros.validarParametro(
				datos.obtenerInteger("diaMe2"),
				"diaMe2",
				UtileriaDeParametros.TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
				diaMe2 = datos.obtenerInteger("diaMe2");
			}

			// The four day counts are taken as given, with no default or range check, and go
			// unchanged to every FSCalcularDevengo call.
			dias11 = datos.obtenerInteger("dias11");
			dias12 = datos.obtenerInteger("dias12");
			dias21 = datos.obtenerInteger("dias21");
			dias22 = datos.obtenerInteger("dias22");

			/* calcula el devengo de interes normal */
			datos.agregarDato("codBaseCobroInteres", pcp.getCodBaseCobroInteresNormal());
			// The normal-interest base and rate come from pcp, and FSCalcularDevengo receives them
			// only through datos.
			datos.agregarDato("tipoTasaInteres", tipoTasaInteres);
			datos.agregarDato("tasaInteres", pcp.getTasaInteresNormal());
			datos.agregarDato("diaMe1", diaMe1);
			datos.agregarDato("diaMe2", diaMe2);
			datos.agregarDato("dias11", dias11);
			datos.agregarDato("dias12", dias12);
			datos.agregarDato("dias21", dias21);
			datos.agregarDato("dias22", dias22);
			datos.agregarDato("montoCuotaCalculada", montoCuotaCalculada);
			datos.agregarDato("montoCapitalPendientePago", montoCapitalPendientePago);

			// The compensatory and per-invoice steps reuse this instance, while the mora and
			// expense steps build their own.
			FSCalcularDevengo calcDevengo = new FSCalcularDevengo(this.jdbcTemplate, this.dbLink);			
			calcDevengo.calcularDevengo(datos);
			montoDevengado = datos.obtenerBigDecimal("montoDevengado");
			montoAjustado = datos.obtenerBigDecimal("montoAjustado");

			// The adjustment and the accrual feed separate sums, and both feed the unbilled sum.
			// Example: montoDevengado 12.50, montoAjustado -0.30 and an unbilled sum of 100.00
			// give 112.20.
			pcp.setSumAjusteInteres(montoAjustado.add(pcp.getSumAjusteInteres()));
			pcp.setSumInteresDevengadoMes(montoDevengado.add(pcp.getSumInteresDevengadoMes()));
			pcp.setSumInteresDevengadoNoFacturado(montoDevengado.add(montoAjustado.add(pcp.getSumInteresDevengadoNoFacturado())));
			sumInteresDevengadoNoFacturadoV = pcp.getSumInteresDevengadoNoFacturado();
			
			/* Calcula devengo de mora */
			logger.debug("Calcula devengo de mora");
			// Account-level mora accrual is skipped when mora is based on the quota balance,
			// because the per-invoice step handles that case.
			if(!(UtileriaDeDatos.isEquals(pcp.getCodBaseCalculoMora(),Constantes.PP_SALDO_CAPITAL_CUOTA))) {
				
				tipoTasaInteres = Constantes.PP_INTERES_MORA;

				datos.agregarDato("codBaseCobroInteres", pcp.getCodBaseCalculoMora());
				datos.agregarDato("tipoTasaInteres", tipoTasaInteres);
				datos.agregarDato("tasaInteres", pcp.getTasaInteresMora());
				datos.agregarDato("diaMe1", diaMe1);
				datos.agregarDato("diaMe2", diaMe2);
				datos.agregarDato("dias11", dias11);
				datos.agregarDato("dias12", dias12);
				datos.agregarDato("dias21", dias21);
				datos.agregarDato("dias22", dias22);
				datos.agregarDato("montoCuotaCalculada", montoCuotaCalculada);
				datos.agregarDato("montoCapitalPendientePago", montoCapitalPendientePago);

				FSCalcularDevengo calcDevengo1 = new FSCalcularDevengo(this.jdbcTemplate, this.dbLink);							
				calcDevengo1.calcularDevengo(datos);
				montoDevengado = datos.obtenerBigDecimal("montoDevengado");
				montoAjustado = datos.obtenerBigDecimal("montoAjustado");

				pcp.setSumAjusteDevengoInteresMora(montoAjustado.add(pcp.getSumAjusteDevengoInteresMora()));
				pcp.setSumInteresMoraDevengado(montoDevengado.add(pcp.getSumInteresMoraDevengado()));
				// Mora accrual and adjustment are added to the same unbilled-interest sum that
				// already holds the normal interest added above.
				pcp.setSumInteresDevengadoNoFacturado(montoDevengado.add(montoAjustado.add(pcp.getSumInteresDevengadoNoFacturado())));

				// The extended mora sum is updated only when the loan has an extension date
				// (fechaProxFacturacionProrroga nonzero), as in the per-invoice step.
				if(!(UtileriaDeDatos.isEquals(pcp.getFechaProxFacturacionProrroga(),new Integer(0)))){
					pcp.setSumMoraProrrogada(montoDevengado.add(montoAjustado.add(pcp.getSumMoraProrrogada())));
				}

				mora = pcp.getSumInteresDevengadoNoFacturado();
			}

			/* Calcula devengo de interes compensatorio */
			if(!(UtileriaDeDatos.isEquals(pcp.getCodBaseCobroCompensatorio(),Constantes.PP_SALDO_CAPITAL_CUOTA))) {

				// Follows the same rule as mora: the step is skipped when the compensatory base is
				// the quota balance.
				tipoTasaInteres = Constantes.PP_INTERES_VENCIDO;

				datos.agregarDato("codBaseCobroInteres", pcp.getCodBaseCobroCompensatorio());
				datos.agregarDato("tipoTasaInteres", tipoTasaInteres);
				datos.agregarDato("tasaInteres", pcp.getTasaInteresCompensatorio());
				datos.agregarDato("diaMe1", diaMe1);
				datos.agregarDato("diaMe2", diaMe2);
				datos.agregarDato("dias11", dias11);
				datos.agregarDato("dias12", dias12);
				datos.agregarDato("dias21", dias21);
				datos.agregarDato("dias22", dias22);
				datos.agregarDato("montoCuotaCalculada", montoCuotaCalculada);
				datos.agregarDato("montoCapitalPendientePago", montoCapitalPendientePago);
				
				calcDevengo.calcularDevengo(datos);
				montoDevengado = datos.obtenerBigDecimal("montoDevengado");
				montoAjustado = datos.obtenerBigDecimal("montoAjustado");

				pcp.setSumAjusteDevengInteresCompensa(montoAjustado.add(pcp.getSumAjusteDevengInteresCompensa()));
				pcp.setSumInteresCompensaDevengado(montoDevengado.add(pcp.getSumInteresCompensaDevengado()));
				// Unlike mora, compensatory accrual has no extended-period total.
				pcp.setSumInteresDevengadoNoFacturado(montoDevengado.add(montoAjustado.add(pcp.getSumInteresDevengadoNoFacturado())));
			}

			/* Calcula devengo de mora e interes de prestamo vencido para cada factura vencida */
			logger.debug("Calcula devengo de mora e interés de préstamo vencido para cada factura vencida");
			// Runs only when fechaPago differs from the stored accrual date and mora or compensatory
			// interest is calculated per quota. Those two bases are skipped by the account-level
			// steps above and handled here, one invoice at a time.
			if(!(UtileriaDeDatos.isEquals(fechaPago,pcp.getFechaAcumulacionDevengo())) &&
			(UtileriaDeDatos.isEquals(pcp.getCodBaseCalculoMora(),Constantes.PP_SALDO_CAPITAL_CUOTA) ||
			UtileriaDeDatos.isEquals(pcp.getCodBaseCobroCompensatorio(),Constantes.PP_SALDO_CAPITAL_CUOTA))) {
				
				List<Map<String, Object>> recuperaDatosFacturaList = this.recuperaDatosFactura(pcp);
				AdaptadorDeMapa adaptador = null;
				for(Map<String, Object> map : recuperaDatosFacturaList) {
					adaptador = UtileriaDeDatos.adaptarMapa(map);

					// Invoices come by due date, so the first one due after fechaPago ends the loop.
					if(UtileriaDeDatos.isGreater(adaptador.getInteger("fechaVencimientoFactura"),fechaPago)){
						// The UPDATE is never reached for this invoice or any later one, so they
						// keep their stored mora and compensatory values.
						break;
					}
					// The quota amount is capital plus normal interest plus both billed expenses,
					// e.g. 100 + 20 + 2 + 3 = 125. Billed mora and compensatory interest are left
					// out.
					montoCuotaCalculada = adaptador.getBigDecimal("valorCapital");
					montoCuotaCalculada = montoCuotaCalculada.add(adaptador.getBigDecimal("valorInteresNormalFacturado"));
					valorInteresCompensatorioFacturado = adaptador.getBigDecimal("valorInteresCompensatorioFacturado");
					valorMoraCuota = adaptador.getBigDecimal("valorInteresMoraFacturado");
					montoCuotaCalculada = montoCuotaCalculada.add(adaptador.getBigDecimal("valorGastoAjenoFacturado").add(adaptador.getBigDecimal("valorGastoPropioFacturado")));
					// Pending capital is billed capital less capital paid, e.g. 100 - 40 = 60. A
					// fully paid invoice gives zero.
					montoCapitalPendientePago = adaptador.getBigDecimal("valorCapital");
					montoCapitalPendientePago = montoCapitalPendientePago.subtract(adaptador.getBigDecimal("valorCapitalPagado"));

					// Per-invoice mora runs only when its base is the quota balance, the same case
					// the account-level mora step skipped.
					if(UtileriaDeDatos.isEquals(pcp.getCodBaseCalculoMora(),Constantes.PP_SALDO_CAPITAL_CUOTA)) {

						tipoTasaInteres = Constantes.PP_INTERES_MORA;

						datos.agregarDato("codBaseCobroInteres", pcp.getCodBaseCalculoMora());
						datos.agregarDato("tipoTasaInteres", tipoTasaInteres);
						datos.agregarDato("tasaInteres", pcp.getTasaInteresMora());
						datos.agregarDato("diaMe1", diaMe1);
						datos.agregarDato("diaMe2", diaMe2);
						datos.agregarDato("dias11", dias11);
						datos.agregarDato("dias12", dias12);
						datos.agregarDato("dias21", dias21);
						datos.agregarDato("dias22", dias22);
						datos.agregarDato("montoCuotaCalculada", montoCuotaCalculada);
						datos.agregarDato("montoCapitalPendientePago", montoCapitalPendientePago);
						
						// FSCalcularDevengo runs first on this invoice's quota. Then
						// FSCalcularDevengoRubroPrestamo receives the billed mora as
						// valorRubroCalculado through datos, and montoDevengado, montoAjustado and
						// valorRubroCalculado are read back after both calls.
						calcDevengo.calcularDevengo(datos);
						
						BigDecimal valorRubroCalculado = valorMoraCuota;
						datos.agregarDato("valorRubroCalculado", valorRubroCalculado);

						FSCalcularDevengoRubroPrestamo calcDevengoRubroPrestamo = new FSCalcularDevengoRubroPrestamo(this.jdbcTemplate, this.dbLink);
						calcDevengoRubroPrestamo.calcularDevengoRubroPrestamo(datos);
						
						montoDevengado = datos.obtenerBigDecimal("montoDevengado");
						montoAjustado = datos.obtenerBigDecimal("montoAjustado");
						valorRubroCalculado = datos.obtenerBigDecimal("valorRubroCalculado");

						pcp.setSumAjusteDevengoInteresMora(montoAjustado.add(pcp.getSumAjusteDevengoInteresMora()));
						// Per-invoice mora is not added to the unbilled-interest sum, unlike the
						// account-level mora step.
						pcp.setSumInteresMoraDevengado(montoDevengado.add(pcp.getSumInteresMoraDevengado()));
						
						if(!(UtileriaDeDatos.isEquals(pcp.getFechaProxFacturacionProrroga(), new Integer(0)))) {
							pcp.setSumMoraProrrogada(montoDevengado.add(montoAjustado.add(pcp.getSumMoraProrrogada())));
						}
						// The value returned as valorRubroCalculado replaces the billed mora, and
						// the UPDATE writes it to PVA_MORA.
						valorMoraCuota = datos.obtenerBigDecimal("valorRubroCalculado");
					}

					if(UtileriaDeDatos.isEquals(pcp.getCodBaseCobroCompensatorio(),Constantes.PP_SALDO_CAPITAL_CUOTA)) {

						tipoTasaInteres = Constantes.PP_INTERES_VENCIDO;
						
						datos.agregarDato("codBaseCobroInteres", pcp.getCodBaseCobroCompensatorio());
						datos.agregarDato("tipoTasaInteres", tipoTasaInteres);
						datos.agregarDato("tasaInteres", pcp.getTasaInteresCompensatorio());
						datos.agregarDato("diaMe1", diaMe1);
						datos.agregarDato("diaMe2", diaMe2);
						datos.agregarDato("dias11", dias11);
						datos.agregarDato("dias12", dias12);
						datos.agregarDato("dias21", dias21);
						datos.agregarDato("dias22", dias22);
						datos.agregarDato("montoCuotaCalculada", montoCuotaCalculada);
						datos.agregarDato("montoCapitalPendientePago", montoCapitalPendientePago);
						
						// Same sequence as for mora, with the billed compensatory interest sent as
						// valorRubroCalculado.
						calcDevengo.calcularDevengo(datos);

						BigDecimal valorRubroCalculado = valorInteresCompensatorioFacturado;
						datos.agregarDato("valorRubroCalculado", valorRubroCalculado);

						FSCalcularDevengoRubroPrestamo calcDevengoRubroPrestamo = new FSCalcularDevengoRubroPrestamo(this.jdbcTemplate, this.dbLink);
						calcDevengoRubroPrestamo.calcularDevengoRubroPrestamo(datos);
						montoDevengado = datos.obtenerBigDecimal("montoDevengado");
						montoAjustado = datos.obtenerBigDecimal("montoAjustado");
						valorRubroCalculado = datos.obtenerBigDecimal("valorRubroCalculado");

						pcp.setSumAjusteDevengInteresCompensa(montoAjustado.add(pcp.getSumAjusteDevengInteresCompensa()));
						pcp.setSumInteresCompensaDevengado(montoDevengado.add(pcp.getSumInteresCompensaDevengado()));

						// The UPDATE below writes the returned value to PVAINTEXT. When this block
						// is skipped, the value read from the invoice is written back as it was.
						valorInteresCompensatorioFacturado = valorRubroCalculado;
					}

					// Each processed invoice row is updated by its GLB_DTIME key, with the loan's
					// current annual mora and compensatory rates, whether or not its amounts
					// changed.
					Object[] paramsSFBDBPPMFA = {
						valorMoraCuota,
						valorInteresCompensatorioFacturado,
						pcp.getTasaAnualMora(),
						pcp.getTasaAnualInteresCompensatorio(),
						adaptador.getLong("glbDTime")
					};

					logger.debug("Ejecutando sentencia UPDATE SFBDB PPMFA, parametros: " + Arrays.toString(paramsSFBDBPPMFA));
					ejecutarSentencia(query(UPDATE_SFBDB_PPMFA), paramsSFBDBPPMFA);
				}
			}

			/* calcula devengo de gastos */
			logger.debug("Calcula devengo de gastos");
			
			// recuperaDevengoGastos reads pcp from datos, not from this local variable, so it sees
			// the object stored under "pcp".
			List<Map<String, Object>> recuperaDevengoGastosList = this.recuperaDevengoGastos(datos);
			AdaptadorDeMapa adaptador = null;
			// The loan's own normal-interest sums, base and rate, put back after the expense loop.
			BigDecimal sumAjusteInteres = pcp.getSumAjusteInteres();
			BigDecimal sumInteresDevengadoMes = pcp.getSumInteresDevengadoMes();
			BigDecimal sumInteresDevengadoNoFacturado = pcp.getSumInteresDevengadoNoFacturado();
			Integer codBaseCobroInteresNormal = pcp.getCodBaseCobroInteresNormal();
			BigDecimal tasaInteresNormal = pcp.getTasaInteresNormal();
			for(Map<String, Object> map : recuperaDevengoGastosList){
				
				adaptador = UtileriaDeDatos.adaptarMapa(map);

				// The pcp sum and rate fields are overwritten, not added to, with this expense
				// row's values. FSCalcularDevengo then receives them through pcp, and the UPDATE
				// below writes them back to the row. The loan's values are restored after the loop.
				pcp.setSumAjusteInteres(adaptador.getBigDecimal("ajusteDevengoGastos"));
				pcp.setSumInteresDevengadoMes(adaptador.getBigDecimal("devengoGastos"));
				pcp.setSumInteresDevengadoNoFacturado(adaptador.getBigDecimal("gastosFacturados"));
				pcp.setCodBaseCobroInteresNormal(adaptador.getInteger("codBaseCalculoGasto"));
				pcp.setTasaInteresNormal(adaptador.getBigDecimal("porcentajeGasto"));

				// A fixed expense amount (valorGasto nonzero) becomes the billed value, and
				// neither branch below runs for that row.
				if(!(UtileriaDeDatos.isEquals(adaptador.getBigDecimal("valorGasto"), BigDecimal.ZERO))) {
					pcp.setSumInteresDevengadoNoFacturado(adaptador.getBigDecimal("valorGasto"));
				}

				if((UtileriaDeDatos.isEquals(adaptador.getBigDecimal("valorGasto"),BigDecimal.ZERO)) &&
				(UtileriaDeDatos.isEquals(adaptador.getInteger("senGastoDevengable"), Constantes.NO))){
					// The base code picks the balance the percentage applies to. If it matches
					// none of the three, montoCapitalAux keeps the value it held before, which is
					// zero on the first such row.
					if(UtileriaDeDatos.isEquals(adaptador.getInteger("codBaseCalculoGasto"), Constantes.PP_SALDO_TEORICO)) {
						montoCapitalAux = pcp.getSaldoTeorico();
					}
					if(UtileriaDeDatos.isEquals(adaptador.getInteger("codBaseCalculoGasto"),Constantes.PP_SALDO_REAL)) {
						montoCapitalAux = pcp.getSaldoReal();
					}
					if(UtileriaDeDatos.isEquals(adaptador.getInteger("codBaseCalculoGasto"), Constantes.PP_CAPITAL_VENCIDO)) {
						montoCapitalAux = pcp.getSaldoVencido();
					}

					// The expense is balance times percentage over 100, e.g. 10000 × 1.5 =
					// 15000.0, then 15000.0 / 100 = 150.0.
					montoCapitalAux = montoCapitalAux.multiply(adaptador.getBigDecimal("porcentajeGasto"));
					pcp.setSumInteresDevengadoNoFacturado(montoCapitalAux.divide(new BigDecimal(100)));
					
					// When the row's porcentajeGasto, read as an integer, equals PP_CONSFE, the
					// amount is divided by 12 and rounded half up to two decimals, e.g. 150.50 /
					// 12 = 12.5416… becomes 12.54.
					if(UtileriaDeDatos.isEquals(adaptador.getInteger("porcentajeGasto"),Constantes.PP_CONSFE)) {
						pcp.setSumInteresDevengadoNoFacturado(pcp.getSumInteresDevengadoNoFacturado().
								divide(new BigDecimal(12), MathContext.DECIMAL128).setScale(2, BigDecimal.ROUND_HALF_UP));
					}
				}
				// Accruing expenses go through FSCalcularDevengo with the row's base and
				// percentage, which the code above copied into pcp's normal-interest fields.
				if((UtileriaDeDatos.isEquals(adaptador.getBigDecimal("valorGasto"), BigDecimal.ZERO)) &&
				(UtileriaDeDatos.isEquals(adaptador.getInteger("senGastoDevengable"), Constantes.SI))){

					// pcp is stored again so the helper gets the object that now holds this row's
					// values.
					datos.agregarDato("pcp", pcp);
					datos.agregarDato("codBaseCobroInteres", pcp.getCodBaseCobroInteresNormal());
					datos.agregarDato("tipoTasaInteres", tipoTasaInteres);
					datos.agregarDato("tasaInteres", pcp.getTasaInteresNormal());
					datos.agregarDato("diaMe1", diaMe1);
					datos.agregarDato("diaMe2", diaMe2);
					datos.agregarDato("dias11", dias11);
					datos.agregarDato("dias12", dias12);
					datos.agregarDato("dias21", dias21);
					datos.agregarDato("dias22", dias22);
					datos.agregarDato("montoCuotaCalculada", montoCuotaCalculada);
					datos.agregarDato("montoCapitalPendientePago", montoCapitalPendientePago);

					FSCalcularDevengo calcDevengo1 = new FSCalcularDevengo(this.jdbcTemplate, this.dbLink);
					
					calcDevengo1.calcularDevengo(datos);
					montoDevengado = datos.obtenerBigDecimal("montoDevengado");
					montoAjustado = datos.obtenerBigDecimal("montoAjustado");

					pcp.setSumAjusteInteres(montoAjustado.add(pcp.getSumAjusteInteres()));
					pcp.setSumInteresDevengadoMes(montoDevengado.add(pcp.getSumInteresDevengadoMes()));
					// Only the accrual is added to the unbilled sum here, whereas the
					// normal-interest step also adds the adjustment.
					pcp.setSumInteresDevengadoNoFacturado(montoDevengado.add(pcp.getSumInteresDevengadoNoFacturado()));
				}

				// The row gets pcp's three sums. For a non-accruing expense these are the stored
				// values, with the unbilled sum replaced by the fixed or computed amount.
				Object[] paramsSFBD_PPRGP = {
					pcp.getSumInteresDevengadoMes(),
					pcp.getSumAjusteInteres(),
					pcp.getSumInteresDevengadoNoFacturado(),
					adaptador.getLong("glbDTime")
				};
				logger.debug("Ejecutando sentencia UPDATE SFBDB PPRGP, parametros: " + Arrays.toString(paramsSFBD_PPRGP));
				ejecutarSentencia(query(UPDATE_SFBDB_PPRGP), paramsSFBD_PPRGP);
			}
			// Restoring must come after the loop. Without it the loan would keep the last expense
			// row's sums, base and rate, and FSPrepararInformacionDevengo would receive them.
			pcp.setSumAjusteInteres(sumAjusteInteres);
			pcp.setSumInteresDevengadoMes(sumInteresDevengadoMes);
			pcp.setSumInteresDevengadoNoFacturado(sumInteresDevengadoNoFacturado);
			pcp.setCodBaseCobroInteresNormal(codBaseCobroInteresNormal);
			pcp.setTasaInteresNormal(tasaInteresNormal);
			// Records fechaPago as the accrual date. A later call with the same fechaPago then
			// skips the per-invoice step.
			pcp.setFechaAcumulacionDevengo(datos.obtenerInteger("fechaPago"));

			logger.debug("Se invoca funcion interna");

			// pcp, fechaPago and fechaSistema are put back into datos for
			// FSPrepararInformacionDevengo. The two dates are the values read and validated at the
			// start.
			datos.agregarDato("pcp", pcp);
			datos.agregarDato("fechaPago", fechaPago);
			datos.agregarDato("fechaSistema", fechaSistema);

			FSPrepararInformacionDevengo prepararFuncionDevengo = new FSPrepararInformacionDevengo(this.jdbcTemplate, this.dbLink);
			prepararFuncionDevengo.prepararInformacionDevengo(datos);
			
		}catch (TipoDatoException | ParseException e) {
			// Type and parse errors from reading datos are logged with their cause and rethrown as
			// ServicioException 21710. Other exceptions, including those from the helpers, pass
			// through unchanged.
			logger.error("Error inesperado: Parámetros incompletos para registro de transacción " + e.getMessage(), e);
			throw new ServicioException(21710, "Error inesperado: Parámetros incompletos para registro de transacción");
		}
	}

	/**
	 * Returns all invoices of the account by due date, with no filter on due date or state. An
	 * empty list leaves the per-invoice loop without iterations.
	 */
	private List<Map<String, Object>> recuperaDatosFactura(CuentaPrestamo pcp) throws TipoDatoException, EmptyResultDataAccessException {
		
		Object[] paramsPPMFA = {
			pcp.getCodOficina(),
			pcp.getCodProducto(),
			pcp.getNumCuenta()
		};

		logger.debug("Ejecutando sentencia SELECT LINC SFBDB PPMFA, parametros: {}", Arrays.toString(paramsPPMFA));
		// Each row comes back as a map keyed by the column aliases (glbDTime, valorCapital and so
		// on), which the caller reads through AdaptadorDeMapa.
		List<Map<String, Object>> listadoDatosFactura = jdbcTemplate.queryForList(query(SELECT_SFBDB_PPMFA), paramsPPMFA);
		return listadoDatosFactura;
	}

	/**
	 * Selects the account's expense rows in state PP_ESTADO_GASTO_VIGENTE whose PFEINIAPL is on or
	 * before fechaPago, leaving out rows whose PNUAPLGAS equals 1. The query has no ORDER BY, so
	 * expenses are processed in whatever order the database returns them.
	 */
	private List<Map<String, Object>> recuperaDevengoGastos(DatosOperacion datos) throws TipoDatoException, EmptyResultDataAccessException {
		CuentaPrestamo pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
		Object[] paramsPPRGP = {
			pcp.getCodOficina(),
			pcp.getCodProducto(),
			pcp.getNumCuenta(),
			Constantes.PP_ESTADO_GASTO_VIGENTE,
			datos.obtenerInteger("fechaPago"),
			new Integer(1)
		};
		
		logger.debug("Ejecutando sentencia SELECT LINC SFBDB PPRGP, parametros: {}", Arrays.toString(paramsPPRGP));
		List<Map<String, Object>> listadoDevengoGastos = jdbcTemplate.queryForList(query(SELECT_SFBDB_PPRGP), paramsPPRGP);
		
		return listadoDevengoGastos;
	}
}
