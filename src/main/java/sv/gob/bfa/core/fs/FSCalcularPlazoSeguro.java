/*
 * Determines the term in days and the expiry date of an insurance policy for a loan account. Start
 * and end dates come from PPMPR, or, when the account has no row there, from PPASO provided its
 * renewal count is zero; if both lookups find nothing, it raises ServicioException 20019. It then
 * loads insurance-type parameters through FSRecuperarParametrosTipoSeguro and reconciles the start
 * date with PPASO's start date and the system date. Finally it caps the day count at
 * plazoMaximoDias with a leap-year adjustment and writes fechaVencimientoAMD and diasPlazo to
 * datos.
 */
package sv.gob.bfa.core.fs;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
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

public class FSCalcularPlazoSeguro extends FSBase {
    // Atributos de clase
    private static final String NOM_COD_FNC = "Calcular Plazo Seguro: ";

    // Constructores
    public FSCalcularPlazoSeguro(JdbcTemplate jdbcTemplate, String dbLink) {
        super(jdbcTemplate, dbLink);
    }


    // Métodos públicos
    /** Calcular Plazo del Seguro
    */
    public void calcularPlazoSeguro(DatosOperacion datos)
                                    throws ServicioException {
        // Obtener los datos de entrada
        Integer codProducto = null;
        // All seven inputs are read as required, and validation below demands values above zero,
        // except codFondoContribEspecial, which may be zero.
        Integer codOficina = null ;
        Integer numCuenta = null ;
        Integer codTipoSeguro = null ;
        Integer codFondoContribEspecial = null ;
        Integer fechaSistemaAMD = null ;
        Integer fechaSistema = null ;

        try {
            codProducto = datos.obtenerInteger("codProducto");
            codOficina = datos.obtenerInteger("codOficina");
            numCuenta = datos.obtenerInteger("numCuenta");
            codTipoSeguro = datos.obtenerInteger("codTipoSeguro");
            codFondoContribEspecial = datos.obtenerInteger("codFondoContribEspecial");
            fechaSistemaAMD = datos.obtenerInteger("fechaSistemaAMD");
            fechaSistema = datos.obtenerInteger("fechaSistema");
            logger.debug("Validacion de campos requeridos para la operaci{on");
            UtileriaDeParametros.validarParametro(codProducto, NOM_COD_FNC + "codProducto", TipoValidacion.ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(codOficina, NOM_COD_FNC + "codOficina", TipoValidacion.ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(numCuenta, NOM_COD_FNC + "numCuenta", TipoValidacion.ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(codTipoSeguro, NOM_COD_FNC + "codTipoSeguro", TipoValidacion.ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(codFondoContribEspecial, NOM_COD_FNC + "codFondoContribEspecial", TipoValidacion.ENTERO_MAYOR_IGUAL_CERO);
            UtileriaDeParametros.validarParametro(fechaSistemaAMD, NOM_COD_FNC + "fechaSistemaAMD", TipoValidacion.ENTERO_MAYOR_CERO);
            UtileriaDeParametros.validarParametro(fechaSistema, NOM_COD_FNC + "fechaSistema", TipoValidacion.ENTERO_MAYOR_CERO);

            logger.debug("Verificando existencia de la cuenta de prestamo recibida.");
            Object[] paramsPPMPR = {codOficina,
                                    codProducto,
                                    numCuenta};

            // Dates default to 0; on the PPASO path with a nonzero renewal count they are never
            // filled, so fechaFinAMD stays 0 and fechaInicioAMD is later taken from PPASO.
            Long glbDtimePPASO = new Long(0);
            Integer numRenovacionPPASO = 0;
            Integer fechaInicioAMD = 0;
            Integer fechaFinAMD = 0;
            try {
                logger.debug(NOM_COD_FNC + "Ejecutando sentencia SELECT LINC SFBDB PPMPR, parametros: {}",
                             Arrays.toString(paramsPPMPR));
                // queryForMap throws EmptyResultDataAccessException when no row matches, which
                // switches to the PPASO lookup; a multi-row result throws a different exception
                // that is not caught here.
                Map<String, Object> map_PPMPR = jdbcTemplate.queryForMap(query(SELECT_SFBDB_PPMPR),
                                                                         paramsPPMPR);
                AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(map_PPMPR);
                fechaInicioAMD = adaptador.getInteger("fechaInicioAMD");
                fechaFinAMD = adaptador.getInteger("fechaFinAMD");
            } catch (EmptyResultDataAccessException e) {
                // Seguimiento por PPASO
                Object[] paramsPPASO = {codOficina,
                                        codProducto,
                                        numCuenta};
                try {
                    logger.debug(NOM_COD_FNC + "Ejecutando sentencia SELECT LINC SFBDB PPASO, parametros: {}",
                                 Arrays.toString(paramsPPMPR));
                    Map<String, Object> map_PPASO = jdbcTemplate.queryForMap(query(SELECT_GLBDTIME_PPASO),
                                                                             paramsPPASO);
                     AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(map_PPASO);
                     numRenovacionPPASO = adaptador.getInteger("numRenovacionPPASO");
                     glbDtimePPASO = adaptador.getLong("glbDtimePPASO");

                     // Dates come from PPASO only when numRenovacionPPASO is 0, and the second
                     // query re-reads the row by its glb_dtime value.
                     if(UtileriaDeDatos.isEquals(numRenovacionPPASO, new Integer(0))) {
                        logger.debug(NOM_COD_FNC + "Ejecutando sentencia SELECT LINC SFBDB PPASO, parametros: glbDtimePPASO: {}",
                                     glbDtimePPASO);
                        Map<String, Object> map_fecha_PPASO = jdbcTemplate.queryForMap(query(SELECT_SFBDB_PPASO),
                                                                                       new Object[] { glbDtimePPASO });
                        adaptador = UtileriaDeDatos.adaptarMapa(map_fecha_PPASO);
                        fechaInicioAMD = adaptador.getInteger("fechaInicioAMD");
                        fechaFinAMD = adaptador.getInteger("fechaFinAMD");
                     }
                } catch (EmptyResultDataAccessException e2) {
                    // An empty result from either PPASO query lands here, because the glb_dtime
                    // query runs inside the same try.
                    throw new ServicioException(20019, "No existe {}", new String[] { "SOLICITUD DE CRÉDITO O CUENTA DE PRÉSTAMO" });
                }
            }

            logger.debug("Buscando parametros para el tipo de seguro");
            // Actualizar los datos de entrada
            datos.agregarDato("codTipoSeguro", codTipoSeguro);
            // codTipoSeguro and codFondoContribEspecial are put back into datos before calling
            // FSRecuperarParametrosTipoSeguro. plazoMaximoDias is read from datos after that call,
            // so it must be present by then.
            datos.agregarDato("codFondoContribEspecial", codFondoContribEspecial);


            FSRecuperarParametrosTipoSeguro rpts = new FSRecuperarParametrosTipoSeguro(jdbcTemplate, dbLink);
            rpts.recuperarParametrosTipoSeguro(datos);


            logger.debug("Determinando plazo y vencimiento de la poliza");
            // Busqueda de la fecha de inicio en PPASO
            Object[] paramsPPASO = {codOficina,
                                    codProducto,
                                    numCuenta};
            logger.debug(NOM_COD_FNC + "Ejecutando sentencia SELECT LINC SFBDB PPASO, parametros: {}",
                         Arrays.toString(paramsPPMPR));
            // queryForObject expects exactly one row; no row throws
            // EmptyResultDataAccessException, which this method does not catch.
            Integer fechaInicioPPASO = jdbcTemplate.queryForObject(query(SELECT_FECHA_INICIO),
                                                                             Integer.class,
                                                                             paramsPPASO);
            //si aun no se tiene la fecha de inicio, se toma la de PPASO
            if (UtileriaDeDatos.isEquals(fechaInicioAMD, new Integer(0))) {
                fechaInicioAMD = fechaInicioPPASO;
            }

            // Si la fecha de inicio encontrada es diferente a la fecha del día se toma la fecha del día
            if(!UtileriaDeDatos.isEquals(fechaInicioPPASO, fechaSistemaAMD)){
                // The start becomes the system date whenever PPASO's start date differs from
                // fechaSistemaAMD. Only when they match does the earlier PPMPR or PPASO date
                // survive, or fechaInicioPPASO if that date was 0.
                fechaInicioAMD = fechaSistemaAMD;
            }

            //Se calcula el numero de dias por diferencia de fechas
            Date datefechaInicioAMD = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaInicioAMD);
            Date datefechaFinAMD = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaFinAMD);
            Integer diasDiferencia = UtileriaDeDatos.diferenciaDiasFechas(datefechaInicioAMD, datefechaFinAMD);

            // The sign is dropped, so an end date before the start date still yields a positive
            // count.
            diasDiferencia = Math.abs(diasDiferencia);

            // Si el numero de dias es mayor a un maximo parametrizado, se utiliza dicho maximo parametrizado
            if(UtileriaDeDatos.isGreater(diasDiferencia, datos.obtenerInteger("plazoMaximoDias"))) {
                // The count is capped at the parameterised maximum: 400 days with a maximum of 180
                // gives 180.
                diasDiferencia = datos.obtenerInteger("plazoMaximoDias");
            }

            // Si la cantidad de dias es equivalente a un año completo no bisiesto, se valida si el año de sistema es bisiesto,
            // para cambiar el numero de dias al de un año bisiesto
            if(UtileriaDeDatos.isEquals(diasDiferencia, Constantes.PS_ANIO_NO_BISIESTO)) {
                // The leap check uses fechaSistema, not fechaSistemaAMD. When the capped count
                // equals PS_ANIO_NO_BISIESTO in a leap year, it becomes PS_ANIO_BISIESTO; the else
                // branch leaves the value unchanged.
                if(UtileriaDeDatos.anioEsBisiestoDMA(fechaSistema)) {
                    diasDiferencia = Constantes.PS_ANIO_BISIESTO;
                } else {
                    diasDiferencia = Constantes.PS_ANIO_NO_BISIESTO;
                }
            }
            Integer diasPlazo = diasDiferencia;
            Integer plazoMaximoDias = datos.obtenerInteger("plazoMaximoDias");//viene de paso anterior

            //Calcular fecha de vencimiento. Si es mayor al plazo máximo se toma la fecha fin
            Integer fechaVencimientoAMD = new Integer(0);
            // Because the count was already capped, diasPlazo can exceed plazoMaximoDias only
            // through the leap-year substitution. In that case the expiry is fechaFinAMD;
            // otherwise it is the start date plus diasPlazo days.
            if(UtileriaDeDatos.isGreater(diasPlazo, plazoMaximoDias)) {
                fechaVencimientoAMD = fechaFinAMD;
            } else {
                Date fechaInicioDate = UtileriaDeDatos.fecha8ToDateyyyyMMdd(fechaInicioAMD);
                // The yyyyMMdd integer is converted to a Date for the day addition and back to an
                // integer for datos.
                Date fechaSumDias = UtileriaDeDatos.fechaSumDias(fechaInicioDate, diasPlazo);
                fechaVencimientoAMD  = UtileriaDeDatos.tofecha8yyyyMMdd(fechaSumDias);
            }
            datos.agregarDato("fechaVencimientoAMD", fechaVencimientoAMD);
            // diasPlazo is written as computed, including the leap-year value when it was
            // substituted.
            datos.agregarDato("diasPlazo", diasPlazo);

        } catch (ParseException | TipoDatoException e) {
            logger.error("Error inesperado: " + "Parámetros incompletos para registro de transacción " + e.getMessage(), e);
            // Input and column read or parse errors become ServicioException 21711; the database
            // lookups throw their own exceptions as described above.
            throw new ServicioException(21711, "Error inesperado: " + "Parámetros incompletos para funcion de soporte");
        }

    }


    // Ordenes que leen tablas
    private static final String SELECT_SFBDB_PPMPR =
          "select pfe_liqui as fechaInicioAMD,"
        + "\tpfe_pagar as fechaFinAMD"
        + "\tfrom linc.sfbdb_ppmpr@DBLINK@"
        + "\twhere pcu_ofici = ?"
        + "\tand pcu_produ = ?"
        + "\tand pcunumcue = ?";
    /**
     * The three placeholders are bound in the order office, product, account, matching the
     * parameter arrays, and the column aliases are the keys read from the result map.
     */
    private static final String SELECT_GLBDTIME_PPASO =
          "select glb_dtime as glbDtimePPASO,"
        + "\tpnu_renov as numRenovacionPPASO"
        + "\tfrom linc.sfbdb_ppaso@DBLINK@"
        + "\twhere pcu_ofici = ?"
        + "\tand pcu_produ = ?"
        + "\tand pcunumcue = ?";
    /**
     * This query is keyed only by the glb_dtime value from SELECT_GLBDTIME_PPASO and reads
     * pfedocleg as the start date, the same column that SELECT_FECHA_INICIO returns.
     */
    private static final String SELECT_SFBDB_PPASO =
          "select pfedocleg as fechaInicioAMD,"
        + "\tpfe_pagar as fechaFinAMD"
        + "\tfrom linc.sfbdb_ppaso@DBLINK@"
        + "\twhere glb_dtime = ?";
    /**
     * Returns a single column, read through queryForObject as an Integer.
     */
    private static final String SELECT_FECHA_INICIO =
          "select pfedocleg as fechaInicioPPASO"
        + "\tfrom linc.sfbdb_ppaso@DBLINK@"
        + "\twhere pcu_ofici = ?"
        + "   and pcu_produ = ?"
        + "   and pcunumcue = ?";
}
