/*
 * Checks that a teller may run a transaction and fills datos with the values shown for it. It
 * validates the request fields, then resolves in a fixed order: the teller's name, the company
 * behind the optional product, the teller-company link, the branch name and the screen code of the
 * transaction. It then checks optional cause and sub-cause codes against that screen. Each lookup
 * goes through jdbcTemplate, and a missing row stops the chain with a ServicioException carrying
 * its own code. The screen code is put into datos as soon as it is found, because the cause checks
 * read it back from datos. The other outputs are added only at the end.
 */
package sv.gob.bfa.core.fs;

import java.util.Arrays;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;
import sv.gob.bfa.core.util.UtileriaDeParametros.TipoValidacion;

public class FSSeguridadTerminalesFinancieros extends FSBase {
  /**
   * Prefix added to each parameter name passed to validarParametro, so validation messages name
   * this function.
   */
  private static final String COD_FS = "FSSTF: ";
  private static final String SQL_DNO_USUAR = "SELECT DNO_USUAR AS nomCajero FROM LINC.SFBDB_DXMUS@DBLINK@ WHERE DCO_USUAR = ?";
  /**
   * Joins the product master to the company master so one row yields both company code and name; a
   * product without a matching company row returns nothing here and falls back to SQL_PRODUCTO.
   */
  private static final String SQL_ACO_COMPA = "SELECT MPR.ACO_COMPA as codCompania, MCO.ANO_COMPA as nomCompania, MPR.ANUCUEPRO as cantidadCuentas, MPR.FSE_VISTA as senInversionVista  FROM LINC.SFBDB_AAMPR@DBLINK@ MPR, LINC.SFBDB_AAMCO@DBLINK@ MCO WHERE MPR.ACO_PRODU = ? AND MPR.ACO_COMPA = MCO.ACO_COMPA";
  /**
   * Fallback that reads only the product master, giving the account count and the sight-investment
   * flag without a company name.
   */
  private static final String SQL_PRODUCTO = " SELECT MPR.ACO_COMPA as codCompania,  MPR.ANUCUEPRO as cantidadCuentas,  MPR.FSE_VISTA as senInversionVista  FROM LINC.SFBDB_AAMPR@DBLINK@  MPR  WHERE  MPR.ACO_PRODU = ? ";
  /**
   * Counts user-company rows; a COUNT without grouping yields one row, so a missing link shows up
   * as zero rather than as an empty result.
   */
  private static final String SELECT_COUNT_LINC_SFBDB_DXRUC = "SELECT COUNT(*)  FROM LINC.SFBDB_DXRUC@DBLINK@ WHERE DCO_USUAR = ?   AND ACO_COMPA = ?";
  private static final String SQL_DNO_USUAR1 = "SELECT DCO_USUAR, ACO_COMPA FROM LINC.SFBDB_DXRUC@DBLINK@ WHERE DCO_USUAR = ? AND ACO_COMPA = ?";
  private static final String SQL_FECHA_REAL = "SELECT TO_NUMBER(TO_CHAR(SYSDATE, 'DDMMRR')) as fechaReal FROM DUAL";
  private static final String SQL_SFBDB_DAMOF = "SELECT DNO_OFICI as nomOficinaTran FROM LINC.SFBDB_DAMOF@DBLINK@ WHERE DCO_OFICI = ?";
  private static final String SQL_SFBDB_DXMTR = "SELECT DCO_ISPEC as codPantalla FROM LINC.SFBDB_DXMTR@DBLINK@ WHERE DCO_TRANS = ?";
  /**
   * Causes and sub-causes are keyed by screen code (DCO_ISPEC), not by transaction code, so the
   * screen lookup has to run before these queries.
   */
  private static final String SELECT_SFBDB_AAMTM = "SELECT aco_causa  FROM LINC.SFBDB_AAMTM@DBLINK@ WHERE DCO_ISPEC = ?   AND ACO_CAUSA = ?";
  private static final String SELECT_SFBDB_AAMSM = "SELECT acosubcau  FROM LINC.SFBDB_AAMSM@DBLINK@ WHERE DCO_ISPEC = ?   AND ACO_CAUSA = ?   AND ACOSUBCAU = ?";

  public FSSeguridadTerminalesFinancieros(JdbcTemplate jdbcTemplate, String dbLink) {
    super(jdbcTemplate, dbLink);
  }

  /**
   * Needs codCajero, codOficinaTran and codTran, optionally takes codProducto, codCausal and
   * codSubcausal, and writes the seven result values into datos.
   */
  @SuppressWarnings("unchecked")
  public void seguridadTerminalesFinancieros(DatosOperacion datos) throws ServicioException {
    logger.debug("Iniciando ejecucion de funcion soporte seguridad terminales financieros...");

    /** Declaracion de variables **/
    /* Variables entrada */
    String codCajero = ""; // Obligatoria
    Integer codProducto = null; // Opcional
    Integer codOficinaTran = null; // Obligatoria
    Integer codTran = null; // Obligatoria
    Integer codCausal = null; // Opcional
    Integer codSubcausal = null; // Opcional
    /* Variables salida */
    String nomCajero = "";
    String nomOficinaTran = "";
    String codPantalla = "";
    String codCompania = "";
    String nomCompania = "";
    Integer cantidadCuentas = null;
    Integer senInversionVista = null;

    /** Validacion de parametros **/
    try {
      // Presence checks run on the raw values before the typed reads, so a missing required field
      // is reported by name instead of as a type error; codCajero must also be non-empty.
      UtileriaDeParametros.validarParametro(datos.obtenerValor("codCajero"), COD_FS + "codCajero", TipoValidacion.OBJETO_NULO);
      UtileriaDeParametros.validarParametro(datos.obtenerValor("codCajero"), COD_FS + "codCajero", TipoValidacion.CADENA_VACIA);
      UtileriaDeParametros.validarParametro(datos.obtenerValor("codOficinaTran"), COD_FS + "codOficinaTran", TipoValidacion.OBJETO_NULO);
      UtileriaDeParametros.validarParametro(datos.obtenerValor("codTran"), COD_FS + "codTran", TipoValidacion.OBJETO_NULO);

      codCajero = datos.obtenerString("codCajero");
      codOficinaTran = datos.obtenerInteger("codOficinaTran");
      codTran = datos.obtenerInteger("codTran");
      // Cause and sub-cause are read untyped and stay null when absent; null skips their checks
      // further down.
      codCausal = (Integer) datos.obtenerValor("codCausal");
      codSubcausal = (Integer) datos.obtenerValor("codSubcausal");

      // The branch must be positive, while a transaction code of 0 is accepted and only skips the
      // screen lookup.
      UtileriaDeParametros.validarParametro(codOficinaTran, COD_FS + "codOficinaTran", TipoValidacion.ENTERO_MAYOR_CERO);
      UtileriaDeParametros.validarParametro(codTran, COD_FS + "codTran", TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);

    } catch (TipoDatoException e) {
      logger.error("Funcion seguridad terminales: Error inesperado al recuperar datos..." + e.getMessage(), e);
      // A type mismatch while reading the inputs, such as a non-numeric codTran, is reported as
      // 21741.
      throw new ServicioException(21741, "Funcion seguridad terminales: Error inesperado al recuperar datos...");
    }

    /** Recuperacion de datos **/
    /* Consulta nom cajero */
    try {
      logger.debug("Ejecutando sentencia SELECT DNO USUAR, parametros: codCajero {}", codCajero);
      // A row whose name is null or blank counts the same as no row: both give 21091.
      nomCajero = jdbcTemplate.queryForObject(query(SQL_DNO_USUAR), String.class, new Object[] {codCajero});
      if (UtileriaDeDatos.isNull(nomCajero) || UtileriaDeDatos.isEmpty(nomCajero)) {
        logger.error("Cajero desconectado, codCajero {}", codCajero);
        throw new ServicioException(21091, "Cajero desconectado");
      }
    } catch (EmptyResultDataAccessException erdae) {
      logger.error("Cajero desconectado, codCajero {}", codCajero);
      throw new ServicioException(21091, "Cajero desconectado ");
    }

    /* Consulta cod compania, nom compania, cantidad cuentas, sen inversion vista */
    try {
      Object codProd = datos.obtenerValor("codProducto");
      // The short-circuit keeps obtenerInteger from running on a missing codProducto; a null, zero
      // or negative product takes the default company and leaves cantidadCuentas and
      // senInversionVista null.
      if (UtileriaDeDatos.isNull(codProd) || !UtileriaDeDatos.isGreaterThanZero(datos.obtenerInteger("codProducto"))) {
        codCompania = "BFA";
        nomCompania = "BANCO DE FOMENTO AGROPECUARIO";
      } else {
        // Two-step lookup: if the join finds no row, the product-only query supplies counts with
        // the default company. If that also finds nothing, its EmptyResultDataAccessException
        // leaves the inner catch and reaches the outer one, so a product absent from both queries
        // ends in 20019.
        try {
          codProducto = datos.obtenerInteger("codProducto");
          logger.debug("Ejecutando sentencia SELECT ACO COMPA, parametros: codProducto {}", codProducto);
          Map<String, Object> datosCompania = jdbcTemplate.queryForMap(query(SQL_ACO_COMPA), new Object[] {codProducto});
          AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(datosCompania);
          // Recuperando datos
          codCompania = adaptador.getString("codCompania");
          nomCompania = adaptador.getString("nomCompania");
          cantidadCuentas = adaptador.getInteger("cantidadCuentas");
          senInversionVista = adaptador.getInteger("senInversionVista");

        } catch (EmptyResultDataAccessException erdae) {
          // Producto sin compania asociada: se asigna la compania por defecto
          Map<String, Object> datosProducto = jdbcTemplate.queryForMap(query(SQL_PRODUCTO), new Object[] {codProducto});
          AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(datosProducto);
          cantidadCuentas = adaptador.getInteger("cantidadCuentas");
          senInversionVista = adaptador.getInteger("senInversionVista");
          codCompania = "BFA";
          nomCompania = "BANCO DE FOMENTO AGROPECUARIO";

        }
      }
    } catch (TipoDatoException e) {
      logger.error("Funcion seguridad terminales: Error inesperado al recuperar datos..." + e.getMessage(), e);
      throw new ServicioException(21741, "Funcion seguridad terminales: Error inesperado al recuperar datos...");
    }

    catch (EmptyResultDataAccessException erdae) {
      logger.error("No existe la compania para codProducto {}", codProducto);
      throw new ServicioException(20019, "No existe {}", new String[] {"PRODUCTO EN MAESTRO DE PRODUCTOS"});
    }

    /* Consulta relacion usuario compania */
    try {
      logger.debug("Ejecutando sentencia SELECT DNO USUARI, parametros: codCajero: {}, codCompania: {}", codCajero,
          codCompania);
      // The link is checked against the resolved codCompania, so when no valid product is given
      // the teller must be linked to BFA.
      Integer count = jdbcTemplate.queryForObject(query(SELECT_COUNT_LINC_SFBDB_DXRUC), Integer.class,
          new Object[] {codCajero, codCompania});

      if (UtileriaDeDatos.isEquals(count, new Integer(0))) {
        logger.error("No existe la relacion usuario compania, codCajero: {}, codCompania: {}", codCajero,
            codCompania);
        throw new ServicioException(20599, "No existe la relacion usuario compania");
      }

    } catch (EmptyResultDataAccessException erdae) {
      logger.error("No existe la relacion usuario compania, codCajero: {}, codCompania: {}", codCajero,
          codCompania);
      throw new ServicioException(20599, "No existe la relacion usuario compania");
    }

    /* Llamada para obtener fecha sistema */
    logger.debug("Iniciando ejecucion de funcion soporte Obtener fecha sistema...");
    // Runs on the same datos only after the teller, company and link checks have passed.
    FSObtenerFechaSistema fs = new FSObtenerFechaSistema(jdbcTemplate, dbLink);
    fs.obtenerFechaSistema(datos);

    /* Recuperando datos */
    /* Consulta nom oficina tran */
    try {
      logger.debug("Recuperando nomOficinaTran -> Ejecutando sentencia SFBDB DAMOF, parametro: codOficinatran {}",
          codOficinaTran);
      // No row for the branch code gives 20110, with the code in the message.
      nomOficinaTran = jdbcTemplate.queryForObject(query(SQL_SFBDB_DAMOF), String.class,
          new Object[] {codOficinaTran});
    } catch (EmptyResultDataAccessException erdae) {
      logger.error("No se encontro la oficina con codigo " + codOficinaTran);
      throw new ServicioException(20110, "Agencia no existe " + codOficinaTran);
    }

    /* Consultando cod pantalla */
    if (UtileriaDeDatos.isGreaterThanZero(codTran)) {
      // With codTran 0 this lookup is skipped: the local codPantalla stays empty, and the cause
      // checks read whatever datos already holds under codPantalla.
      try {
        logger.debug("Recuperando codPantalla -> Ejecutando sentencia SFBDB DXMTR, parametros: codTran {}",
            codTran);
        codPantalla = jdbcTemplate.queryForObject(query(SQL_SFBDB_DXMTR), String.class,
            new Object[] {codTran});
        // Stored at once because the cause and sub-cause queries take the screen code from datos,
        // not from the local variable.
        datos.agregarDato("codPantalla", codPantalla);
      } catch (EmptyResultDataAccessException erdae) {
        logger.error("No existe la transaccion con codigo {}", codTran);
        throw new ServicioException(20211, "No existe la transaccion " + codTran);
      }
    }

    /* Valida: existencia causal de transaccion */
    if (codCausal != null) {
      // Checked only when the cause is positive and differs from the transaction; e.g. codTran 105
      // with codCausal 105 skips the query, while codCausal 3 must exist for the screen or 20592
      // is thrown.
      if (UtileriaDeDatos.isGreaterThanZero(codCausal) && !UtileriaDeDatos.isEquals(codTran, codCausal)) {
        try {
          Object[] paramsSELECT_SFBDB_AAMTM = {datos.obtenerValor("codPantalla"), datos.obtenerValor("codCausal")};
          logger.debug("Ejecutando sentencia SELECT_SFBDB_AAMTM, parametros: "
              + Arrays.toString(paramsSELECT_SFBDB_AAMTM));
          jdbcTemplate.queryForMap(query(SELECT_SFBDB_AAMTM), paramsSELECT_SFBDB_AAMTM);
        } catch (EmptyResultDataAccessException erdae) {
          logger.error("No existe e {}", codCausal);
          throw new ServicioException(20592, "No existe código de causal " + codCausal);
        }
      }
    }

    /* Valida: existencia subcausal de transaccion */
    if (codSubcausal != null) {
      // Runs for any positive sub-cause even when the cause check was skipped, and passes the raw
      // codCausal from datos, which may be null, as the second key.
      if (UtileriaDeDatos.isGreaterThanZero(codSubcausal)) {
        try {
          Object[] paramsSELECT_SFBDB_AAMSM = {datos.obtenerValor("codPantalla"), datos.obtenerValor("codCausal"),
              datos.obtenerValor("codSubcausal")};
          logger.debug("Ejecutando sentencia SELECT_SFBDB_AAMSM, parametros: "
              + Arrays.toString(paramsSELECT_SFBDB_AAMSM));
          jdbcTemplate.queryForMap(query(SELECT_SFBDB_AAMSM), paramsSELECT_SFBDB_AAMSM);
        } catch (EmptyResultDataAccessException erdae) {
          logger.error("No existe el subCausal{}", codSubcausal);
          throw new ServicioException(21592, "No existe código de subCausal " + codSubcausal);
        }
      }
    }

    /* Retorno de los datos en el objeto de resultado */
    datos.agregarDato("nomCajero", nomCajero);
    datos.agregarDato("nomOficinaTran", nomOficinaTran);
    // Written again here, as an empty string when codTran was 0.
    datos.agregarDato("codPantalla", codPantalla);
    datos.agregarDato("codCompania", codCompania);
    datos.agregarDato("nomCompania", nomCompania);
    // Null when no valid product was given.
    datos.agregarDato("cantidadCuentas", cantidadCuentas);
    datos.agregarDato("senInversionVista", senInversionVista);

  }
}
