/*
 * Validates a savings-account movement described by a DatosOperacion and throws a
 * ServicioException with a numeric code at the first rule that fails; it returns normally when
 * every rule passes. The one method reads and normalizes the input flags, then checks in order:
 * the "VEN" channel is enabled, the product exists with the savings concept, the account exists
 * with a matching check digit, and the channel restrictions. It then checks the day's balance
 * against the product's maximum and minimum, and the per-transaction withdrawal and deposit
 * limits. Each SQL text passes through query() from FSBase, which also supplies jdbcTemplate and
 * logger.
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

public class FSValidarParametrosCuentaAhorro extends FSBase {

	private static final String COD_FS = "FSVPCA: ";

	/**
	 * Returns the enabled flag of one channel. The method always binds "VEN" and requires the
	 * result to equal Constantes.SI.
	 */
	private static final String SELECT_LINC_SFBDB_AAMCA = "SELECT ASE_HABIL AS senHabilitado\t"
			+ "FROM LINC.SFBDB_AAMCA@DBLINK@\t"
			+ "WHERE ACO_CANAL = ?";

	/**
	 * Reads the product master row: the concept code and four limits. nvl turns a missing limit
	 * into 0, and every later limit check requires the limit to be greater than zero, so a 0
	 * switches that check off.
	 */
	private static final String SELECT_LINC_SFBDB_AAMPR = "SELECT ACO_CONCE AS codConcepto,\t"
			+ "nvl(AVASALMIN,0) AS saldoMinimoCuenta,\t"
			+ "nvl(ASAMAXCUE,0) AS saldoMaximoCuenta,\t"
			+ "nvl(AMORETTRA,0) AS montoRetiroTran,\t"
			+ "nvl(AMOABOTRA,0) AS montoAbonoTran\t"
			+ "FROM LINC.SFBDB_AAMPR@DBLINK@\t"
			+ "WHERE ACO_PRODU = ?";

	/**
	 * Reads the stored check digit of the account, keyed by office, product and number. It is
	 * compared with the digit the caller supplied.
	 */
	private static final String SELECT_LINC_SFBDB_AHMAH = "SELECT HCUDIGVER AS digitoVerificador\t"
			+ "FROM LINC.SFBDB_AHMAH@DBLINK@\t"
			+ "WHERE HCU_OFICI = ?\t"
			+ "AND HCU_PRODU = ?\t"
			+ "AND HCUNUMCUE = ?";

	/**
	 * Reads the account-specific restriction codes for one concept, account and channel. When this
	 * row exists it is the only one used; the product-level query below runs only when no row is
	 * found here.
	 */
	private static final String SELECT_LINC_SFBDB_AARCC = "SELECT ACORESCRE AS codRestriccionCredito,\t"
			+ "ACORESDEB AS codRestriccionDebito,\t"
			+ "ACORESDEP AS codRestriccionDeposito,\t"
			+ "ACORESRET AS codRestriccionRetiro,\t"
			+ "ACOCIRRET AS codCircularidadRetiro\t"
			+ "FROM LINC.SFBDB_AARCC@DBLINK@\t"
			+ "WHERE ACO_CONCE = ?\t"
			+ "AND ACU_OFICI = ?\t"
			+ "AND ACU_PRODU = ?\t"
			+ "AND ACUNUMCUE = ?\t"
			+ "AND ACO_CANAL = ?";

	/**
	 * Reads the product-per-channel restriction codes. These act as the fallback when the account
	 * has no row of its own for the channel.
	 */
	private static final String SELECT_LINC_SFBDB_AARPC = "SELECT ACORESCRE AS codRestriccionCredito,\t"
			+ "ACORESDEB AS codRestriccionDebito,\t"
			+ "ACORESDEP AS codRestriccionDeposito,\t"
			+ "ACORESRET AS codRestriccionRetiro,\t"
			+ "ACOCIRRET AS codCircularidadRetiro\t"
			+ "FROM LINC.SFBDB_AARPC@DBLINK@\t"
			+ "WHERE ACO_PRODU = ?\t"
			+ "AND ACO_CANAL = ?";

	/**
	 * Reads today's total balance from the same table and with the same keys as the check-digit
	 * query. It runs only when the product has a maximum or minimum balance set.
	 */
	private static final String SELECT_SALDO_TOTAL = "SELECT HSATOTHOY AS saldoTotalHoy\t"
			+ "FROM LINC.SFBDB_AHMAH@DBLINK@\t"
			+ "WHERE HCU_OFICI = ?\t"
			+ "AND HCU_PRODU = ?\t"
			+ "AND HCUNUMCUE = ?";

	public FSValidarParametrosCuentaAhorro(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}

	/**
	 * Reads every input from datos and returns nothing. The checks run in a fixed order, so when
	 * several rules fail the caller only sees the code of the first one.
	 */
	public void validarParametrosCuentaAhorro(DatosOperacion datos) throws ServicioException {

		logger.debug("Iniciando ejecucion de funcion de soporte Validar Paametros Cuenta Ahorro");

		// Holds whether the current rule applies. It is reset to NO before each balance or limit
		// rule, so no value carries from one rule to the next.
		Integer codAplica = 0;

		try {
			Integer senCaja,
					senReversa,
					senValidacionSaldos,
					codProducto,
					codOficina,
					numCuenta,
					digitoVerificador,
					codDebCre;

			BigDecimal valorMovimiento;

			String codPantalla;

			// Any ParseException or TipoDatoException raised anywhere inside this try is caught at
			// the end and reported as code 21745.
			senCaja = datos.obtenerInteger("senCaja");
			senReversa = datos.obtenerInteger("senReversa");
			senValidacionSaldos = datos.obtenerInteger("senValidacionSaldos");
			codProducto = datos.obtenerInteger("codProducto");
			codOficina = datos.obtenerInteger("codOficina");
			numCuenta = datos.obtenerInteger("numCuenta");
			digitoVerificador = datos.obtenerInteger("digitoVerificador");
			codDebCre = datos.obtenerInteger("codDebCre");
			codPantalla = datos.obtenerString("codPantalla");

			// A missing amount becomes zero so that the comparisons and balance arithmetic below
			// work. With zero, the imputation check and both per-transaction limits do not apply.
			if(UtileriaDeDatos.isNull(datos.obtenerValor("valorMovimiento"))) {
				valorMovimiento = BigDecimal.ZERO;
			} else {
				valorMovimiento = datos.obtenerBigDecimal("valorMovimiento");
			}
			
			logger.debug("Se procede con la inicialización de parámetros");

			// senCaja and senReversa are on only when exactly SI. senValidacionSaldos is off only
			// when exactly NO, so balance validation defaults to on; for example, an absent value
			// becomes SI.
			if (!UtileriaDeDatos.isEquals(senCaja, Constantes.SI)) {
				senCaja = Constantes.NO;
			}
			if (!UtileriaDeDatos.isEquals(senReversa, Constantes.SI)) {
				senReversa = Constantes.NO;
			}
			if (!UtileriaDeDatos.isEquals(senValidacionSaldos, Constantes.NO)) {
				senValidacionSaldos = Constantes.SI;
			}

			logger.debug("Validaciones sobre número de cuenta");
			// Office, product and account number must all be greater than zero. Otherwise the
			// request is rejected with 20022 before any database access.
			if (!UtileriaDeDatos.isGreaterThanZero(codProducto) ||
					!UtileriaDeDatos.isGreaterThanZero(codOficina) ||
					!UtileriaDeDatos.isGreaterThanZero(numCuenta)) {
				logger.error("Falta información – número de cuenta");
				throw new ServicioException(20022, "FALTA INFORMACION {}  ",
						new String[] { "NUMERO DE CUENTA" });
			}

			// A debit or credit direction is required only for a positive amount. For example,
			// amount 0 with any codDebCre passes this check.
			if (!UtileriaDeDatos.isEquals(codDebCre, Constantes.DEBITO) &&
					!UtileriaDeDatos.isEquals(codDebCre, Constantes.CREDITO) &&
					UtileriaDeDatos.isGreater(valorMovimiento, BigDecimal.ZERO)) {
				logger.error("Falta información – imputación transacción");
				throw new ServicioException(20022, "FALTA INFORMACION {} ",
						new String[] { "IMPUTACIÓN TRANSACCIÓN" });
			}

			Integer senHabilitado = null;

			try {
				// queryForObject throws EmptyResultDataAccessException when no row matches. That
				// case and a null flag both give 20016 "NO EXISTE CANAL". The ServicioExceptions
				// thrown inside this try are not caught by this catch.
				senHabilitado = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_AAMCA),
						Integer.class, "VEN");
				if (UtileriaDeDatos.isNull(senHabilitado)) {
					throw new ServicioException(20016, "ESTADO INCORRECTO {} ",
							new String[] { " NO EXISTE CANAL" });
				}
				if (!UtileriaDeDatos.isEquals(senHabilitado, Constantes.SI)) {
					throw new ServicioException(20016, "ESTADO INCORRECTO {} ",
							new String[] { " CANAL INHABILITADO" });
				}
			} catch (EmptyResultDataAccessException e) {
				throw new ServicioException(20016, "ESTADO INCORRECTO {} ",
						new String[] { " NO EXISTE CANAL" });
			}

			logger.debug("Validación de producto en su respectivo maestro");
			Map<String, Object> MapAAMPR = null;
			try {
				// A missing product row (EmptyResultDataAccessException) and an empty map both
				// give 20348.
				MapAAMPR = jdbcTemplate.queryForMap(
						query(SELECT_LINC_SFBDB_AAMPR),
						codProducto);

				if (UtileriaDeDatos.mapIsEmptyOrNull(MapAAMPR)) {
					throw new ServicioException(20348, "Código de producto no existe");
				}
			} catch (EmptyResultDataAccessException e) {
				throw new ServicioException(20348, "Código de producto no existe");
			}

			// The four limits are copied out here because adaptador is later reassigned to wrap
			// the restriction map.
			AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(MapAAMPR);

			Integer codConcepto = adaptador.getInteger("codConcepto");
			BigDecimal saldoMinimoCuenta = adaptador.getBigDecimal("saldoMinimoCuenta");
			BigDecimal saldoMaximoCuenta = adaptador.getBigDecimal("saldoMaximoCuenta");
			BigDecimal montoRetiroTran = adaptador.getBigDecimal("montoRetiroTran");
			BigDecimal montoAbonoTran = adaptador.getBigDecimal("montoAbonoTran");

			logger.debug("Validación si es una cuenta de AHORRO");
			// A product that exists but is not a savings product gets the same 20348 as a missing
			// one.
			if (!UtileriaDeDatos.isEquals(codConcepto, Constantes.CONCEPTO_AH)) {
				throw new ServicioException(20348, "Código de producto no existe");
			}

			Integer digVerificador = null;
			try {
				digVerificador = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_AHMAH),
						Integer.class,
						codOficina, codProducto, numCuenta);

				// A null stored digit or a mismatch with the caller's digitoVerificador both give
				// 20061, as does a missing account row.
				if (UtileriaDeDatos.isNull(digVerificador) ||
						!UtileriaDeDatos.isEquals(digitoVerificador, digVerificador)) {
					throw new ServicioException(20061, "Cuenta no existe");
				}
			} catch (EmptyResultDataAccessException e) {
				throw new ServicioException(20061, "Cuenta no existe");
			}

			logger.debug("Validación de relación producto-canal");
			Map<String, Object> MapAARCC = null;
			Map<String, Object> MapAARPC = null;
			try {
				// Account-level restrictions are tried first. Only a missing row (the exception)
				// leads to the product-level fallback. If the map comes back empty without an
				// exception, no restriction is checked and there is no fallback.
				MapAARCC = jdbcTemplate.queryForMap(
						query(SELECT_LINC_SFBDB_AARCC),
						codConcepto, codOficina, codProducto, numCuenta, "VEN");

				if (!UtileriaDeDatos.mapIsEmptyOrNull(MapAARCC)) {
					adaptador = UtileriaDeDatos.adaptarMapa(MapAARCC);

					Integer codRestriccionCredito = adaptador.getInteger("codRestriccionCredito");
					Integer codRestriccionDebito = adaptador.getInteger("codRestriccionDebito");
					Integer codRestriccionDeposito = adaptador.getInteger("codRestriccionDeposito");
					Integer codRestriccionRetiro = adaptador.getInteger("codRestriccionRetiro");
					adaptador.getInteger("codCircularidadRetiro");

					logger.debug("Validación restricción retiros por canal AARPC DEBITO");
					// Debit rules. For a teller request (senCaja SI) on screen AH410, the
					// withdrawal restriction is checked (20051). On any other teller screen, the
					// debit restriction is checked (20053). A restriction is active when its code
					// is greater than AH_SIN_RESTRICCIONES_RETIRO.
					if (UtileriaDeDatos.isEquals(codDebCre, Constantes.DEBITO)) {
						if (UtileriaDeDatos.isEquals(senCaja, Constantes.SI)) {
							if (UtileriaDeDatos.isEquals(codPantalla, "AH410")) {
								if (UtileriaDeDatos.isGreater(codRestriccionRetiro,
										Constantes.AH_SIN_RESTRICCIONES_RETIRO)) {
									throw new ServicioException(20051,
											"Restringida para retiros – canal");
								}
							} else {
								if (UtileriaDeDatos.isGreater(codRestriccionDebito,
										Constantes.AH_SIN_RESTRICCIONES_RETIRO)) {
									throw new ServicioException(20053,
											"Restringida para notas de débito / canal");
								}
							}
						} else {
							// In this branch senCaja is not SI, so only the debit restriction code
							// decides whether 20053 is thrown.
							if (UtileriaDeDatos.isGreater(codRestriccionDebito,
									Constantes.AH_SIN_RESTRICCIONES_RETIRO) &&
									!UtileriaDeDatos.isEquals(senCaja, Constantes.SI)) {
								throw new ServicioException(20053,
										"Restringida para notas de débito / canal");
							}
						}
					}

					logger.debug("Validación restricción depósito por canal AARPC CREDITO");
					// Credit restrictions are checked only for teller requests. On screen AH210,
					// the deposit restriction is tested first (20050) and then the credit
					// restriction (20052). Other screens test only the credit restriction.
					// Non-teller credits are never restricted here.
					if (UtileriaDeDatos.isEquals(codDebCre, Constantes.CREDITO) &&
							UtileriaDeDatos.isEquals(senCaja, Constantes.SI)) {
						if (UtileriaDeDatos.isEquals(codPantalla, "AH210")) {
							if (UtileriaDeDatos.isGreater(codRestriccionDeposito,
									Constantes.AH_SIN_RESTRICCIONES_DEPOSITO)) {
								throw new ServicioException(20050, "Restringida para depósitos / canal");
							} else if (UtileriaDeDatos.isGreater(codRestriccionCredito,
									Constantes.AH_SIN_RESTRICCIONES_DEPOSITO)) {
								throw new ServicioException(20052, "Restringida para notas de crédito / canal");
							}
						} else {
							if (UtileriaDeDatos.isGreater(codRestriccionCredito,
									Constantes.AH_SIN_RESTRICCIONES_DEPOSITO)) {
								throw new ServicioException(20052, "Restringida para notas de crédito / canal");
							}
						}
					}
				}
			} catch (EmptyResultDataAccessException e) {
				// Applies the same debit and credit rules to the product-per-channel row. Any
				// change to the rules above must be repeated in this block to keep both sources
				// consistent. A missing row gives 20261.
				try {
					MapAARPC = jdbcTemplate.queryForMap(
							query(SELECT_LINC_SFBDB_AARPC),
							codProducto, "VEN");

					if (UtileriaDeDatos.mapIsEmptyOrNull(MapAARPC)) {
						throw new ServicioException(20261,
								"Relación no existe – Producto / Canal");
					}

					adaptador = UtileriaDeDatos.adaptarMapa(MapAARPC);

					Integer codRestriccionCredito = adaptador.getInteger("codRestriccionCredito");
					Integer codRestriccionDebito = adaptador.getInteger("codRestriccionDebito");
					Integer codRestriccionDeposito = adaptador.getInteger("codRestriccionDeposito");
					Integer codRestriccionRetiro = adaptador.getInteger("codRestriccionRetiro");
					adaptador.getInteger("codCircularidadRetiro");

					logger.debug("Validación restricción retiros por canal AARPC DEBITO");
					if (UtileriaDeDatos.isEquals(codDebCre, Constantes.DEBITO)) {
						if (UtileriaDeDatos.isEquals(senCaja, Constantes.SI)) {
							if (UtileriaDeDatos.isEquals(codPantalla, "AH410")) {
								if (UtileriaDeDatos.isGreater(codRestriccionRetiro,
										Constantes.AH_SIN_RESTRICCIONES_RETIRO)) {
									throw new ServicioException(20051,
											"Restringida para retiros – canal");
								}
							} else {
								if (UtileriaDeDatos.isGreater(codRestriccionDebito,
										Constantes.AH_SIN_RESTRICCIONES_RETIRO)) {
									throw new ServicioException(20053,
											"Restringida para notas de débito / canal");
								}
							}
						} else {
							if (UtileriaDeDatos.isGreater(codRestriccionDebito,
									Constantes.AH_SIN_RESTRICCIONES_RETIRO) &&
									!UtileriaDeDatos.isEquals(senCaja, Constantes.SI)) {
								throw new ServicioException(20053,
										"Restringida para notas de débito / canal");
							}
						}
					}

					logger.debug("Validación restricción depósito por canal AARPC CREDITO");
					if (UtileriaDeDatos.isEquals(codDebCre, Constantes.CREDITO) &&
							UtileriaDeDatos.isEquals(senCaja, Constantes.SI)) {
						if (UtileriaDeDatos.isEquals(codPantalla, "AH210")) {
							if (UtileriaDeDatos.isGreater(codRestriccionDeposito,
									Constantes.AH_SIN_RESTRICCIONES_DEPOSITO)) {
								throw new ServicioException(20050, "Restringida para depósitos / canal");
							} else if (UtileriaDeDatos.isGreater(codRestriccionCredito,
									Constantes.AH_SIN_RESTRICCIONES_DEPOSITO)) {
								throw new ServicioException(20052, "Restringida para notas de crédito / canal");
							}
						} else {
							if (UtileriaDeDatos.isGreater(codRestriccionCredito,
									Constantes.AH_SIN_RESTRICCIONES_DEPOSITO)) {
								throw new ServicioException(20052, "Restringida para notas de crédito / canal");
							}
						}
					}

				} catch (EmptyResultDataAccessException e2) {
					throw new ServicioException(20261,
							"Relación no existe – Producto / Canal");
				}
			}
			
			logger.debug("Iniciando validaCion Concepto AHORRO");
			if (UtileriaDeDatos.isEquals(codConcepto, Constantes.CONCEPTO_AH)) {
				// Today's balance is read only when the product sets at least one balance limit.
				if (UtileriaDeDatos.isGreater(saldoMaximoCuenta, BigDecimal.ZERO) ||
						UtileriaDeDatos.isGreater(saldoMinimoCuenta, BigDecimal.ZERO)) {

					BigDecimal saldoTotalHoy = BigDecimal.ZERO;
					try {
						// A null balance and a missing account row both give 20061.
						saldoTotalHoy = jdbcTemplate.queryForObject(query(SELECT_SALDO_TOTAL),
								BigDecimal.class,
								codOficina, codProducto, numCuenta);

						if (UtileriaDeDatos.isNull(saldoTotalHoy)) {
							throw new ServicioException(20061, "Cuenta no existe");
						}
					} catch (EmptyResultDataAccessException e) {
						throw new ServicioException(20061, "Cuenta no existe");
					}

					logger.debug("Validando saldo máximo cuenta y señal de validación de saldo.");

					// The maximum applies to non-reversed credits and to reversed debits. Example:
					// balance 900, credit 200, maximum 1000 gives 1100, which is above 1000 and is
					// rejected with 20018.
					if (UtileriaDeDatos.isGreater(saldoMaximoCuenta, BigDecimal.ZERO) &&
							UtileriaDeDatos.isEquals(senValidacionSaldos, Constantes.SI)) {

						codAplica = Constantes.NO;

						if (UtileriaDeDatos.isEquals(codDebCre, Constantes.CREDITO) &&
								!UtileriaDeDatos.isEquals(senReversa, Constantes.SI)) {
							logger.debug("Crédito de una transacción");
							codAplica = Constantes.SI;
						}
						if (UtileriaDeDatos.isEquals(codDebCre, Constantes.DEBITO) &&
								UtileriaDeDatos.isEquals(senReversa, Constantes.SI)) {
							logger.debug("Reversa de un débito");
							codAplica = Constantes.SI;
						}

						if (UtileriaDeDatos.isEquals(codAplica, Constantes.SI)) {
							// BigDecimal is immutable, so the sum is reassigned. The maximum rule
							// (credit, or reversed debit) and the minimum rule (debit, or reversed
							// credit) never apply to the same movement. Therefore at most one of
							// add and subtract changes saldoTotalHoy.
							saldoTotalHoy = saldoTotalHoy.add(valorMovimiento);
							if (UtileriaDeDatos.isGreater(saldoTotalHoy, saldoMaximoCuenta)) {
								throw new ServicioException(20018, "VALOR INCORRECTO {}",
										new String[] { "SALDO FINAL > A LIMITE MAXIMO" });
							}
						}
					}

					logger.debug("Se valida el saldo mínimo parametrizado para el producto y señal de validación de saldo.");

					// The minimum applies to non-reversed debits and to reversed credits. Example:
					// balance 150, debit 100, minimum 100 gives 50, which is below 100 and is
					// rejected.
					if (UtileriaDeDatos.isGreater(saldoMinimoCuenta, BigDecimal.ZERO) &&
							UtileriaDeDatos.isEquals(senValidacionSaldos, Constantes.SI)) {

						codAplica = Constantes.NO;

						if (UtileriaDeDatos.isEquals(codDebCre, Constantes.DEBITO) &&
								!UtileriaDeDatos.isEquals(senReversa, Constantes.SI)) {
							codAplica = Constantes.SI;
						}
						if (UtileriaDeDatos.isEquals(codDebCre, Constantes.CREDITO) &&
								UtileriaDeDatos.isEquals(senReversa, Constantes.SI)) {
							codAplica = Constantes.SI;
						}

						if (UtileriaDeDatos.isEquals(codAplica, Constantes.SI)) {
							saldoTotalHoy = saldoTotalHoy.subtract(valorMovimiento);
							// Only a result strictly below the minimum fails. For example, balance
							// 150, debit 50 and minimum 100 leave exactly 100, which is accepted.
							if (UtileriaDeDatos.isGreater(saldoMinimoCuenta, saldoTotalHoy)) {
								throw new ServicioException(20018, "VALOR INCORRECTO {}",
										new String[] { "SALDO FINAL < A LIMITE MINIMO" });
							}
						}

					}

					logger.debug("Fin condición saldoMaximoCuenta o saldoMinimoCuenta son mayores a 0");
				}
			
				logger.debug("Fin si es concepto AHORRO");
			}

			logger.debug("Validación si aplica parámetros de límites");
			// The withdrawal limit applies only to non-reversed debits with a positive amount. For
			// example, with montoRetiroTran 500 an amount of 600 gives 20026, while 500 passes. A
			// limit of 0 means no limit.
			codAplica = Constantes.NO;
			if (UtileriaDeDatos.isEquals(codDebCre, Constantes.DEBITO) &&
					!UtileriaDeDatos.isEquals(senReversa, Constantes.SI) &&
					UtileriaDeDatos.isGreater(valorMovimiento, BigDecimal.ZERO)) {
				codAplica = Constantes.SI;
			}

			logger.debug("Validación: Valor excedido – monto de retiro por transacción");
			if (UtileriaDeDatos.isEquals(codAplica, Constantes.SI)) {
				if (UtileriaDeDatos.isGreater(montoRetiroTran, BigDecimal.ZERO)) {
					if (UtileriaDeDatos.isGreater(valorMovimiento, montoRetiroTran)) {
						throw new ServicioException(20026, "VALOR EXCEDIDO {} ",
								new String[] { "MONTO DE RETIRO POR TRANSACCION" });
					}
				}
			}

			logger.debug("Validación: Valor excedido – monto de abono por transacción");

			// The deposit limit mirrors the withdrawal rule for non-reversed credits, using
			// montoAbonoTran. For example, with a limit of 1000 a credit of 1000.01 gives 20026.
			codAplica = Constantes.NO;
			if (UtileriaDeDatos.isEquals(codDebCre, Constantes.CREDITO) &&
					!UtileriaDeDatos.isEquals(senReversa, Constantes.SI) &&
					UtileriaDeDatos.isGreater(valorMovimiento, BigDecimal.ZERO)) {
				codAplica = Constantes.SI;
			}

			if (UtileriaDeDatos.isEquals(codAplica, Constantes.SI)) {
				if (UtileriaDeDatos.isGreater(montoAbonoTran, BigDecimal.ZERO)) {
					if (UtileriaDeDatos.isGreater(valorMovimiento, montoAbonoTran)) {
						throw new ServicioException(20026, "VALOR EXCEDIDO {} ",
								new String[] { "MONTO DE ABONO POR TRANSACCION" });
					}
				}
			}

		} catch (ParseException | TipoDatoException e) {
			// The original exception is logged with its stack trace. The caller receives only the
			// generic code 21745, without the underlying message.
			logger.error("Error al recuperar parametros de entrada: {}", e.getMessage(), e);
			throw new ServicioException(21745,
					"Error al recuperar parametros de entrada.");
		}

	}

}
