package sv.gob.bfa.core.fs;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.svc.TipoDatoException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;

/**
 * Clase para la obtenci&oacute;n de la fecha del sistema y el c&aacute;lculo
 * de fechas h&aacute;biles.<br/>
 * <br/>
 * Agrega a DatosOperacion los siguientes valores:<br/>
 * <br/>
 * fechaSistema - Siguiente fecha h&aacute;bil a partir de la fecha de proceso
 * (AAAZO), en formato DDMMRR<br/>
 * fechaRelativa - Diferencia en d&iacute;as entre 01/01/1957 y la fecha del
 * sistema<br/>
 * fechaReal - Fecha real de la base de datos en formato DDMMRR<br/>
 * horaSistema - Hora de la base de datos en formato HH24MISSFF2<br/>
 */
public class FSObtenerFechaSistema extends FSBase {

    /**
     * fechaSistema keeps whatever this query returns only until it is replaced by the business
     * date computed from it.
     */
    private static final String SQL_FECHA_SISTEMA = "SELECT TO_CHAR(LPAD(AFEPROHOY, 6, 0)) "
            + " FROM LINC.SFBDB_AAAZO@DBLINK@";

    private static final String SQL_FECHA_Y_HORA_SISTEMA
        = " SELECT TO_CHAR(SYSDATE, 'DDMMRR') AS fechaReal, "
            + "       TO_CHAR(SYSTIMESTAMP, 'HH24MISSFF2') AS horaSistema "
            + " FROM DUAL";

    /**
     * Code 0 reads the closing and holidays calendar (DVEDIAMES); SQL_CAL_RET reads the same row's
     * DVEDIARET for code 1. Parameters are year then month.
     */
    private static final String SQL_CAL_CIERRE = "SELECT DVEDIAMES as calFechasHabiles "
            + " FROM LINC.SFBDB_DAMCS@DBLINK@"
            + " WHERE DFE_ANO = ? "
            + " AND DFE_MES = ? ";

    private static final String SQL_CAL_RET
            = "SELECT DVEDIARET as calFechasHabiles "
            + " FROM LINC.SFBDB_DAMCS@DBLINK@"
            + " WHERE DFE_ANO = ? "
            + " AND DFE_MES = ? ";

    /**
     * DNUDIAMES for the same year and month row that the two calendar queries read.
     */
    private static final String SQL_SFBDB_DAMCS = "SELECT DNUDIAMES as CONTCAL"
            + "\tFROM LINC.SFBDB_DAMCS@DBLINK@"
            + "\tWHERE DFE_ANO = ?"
            + "\tAND DFE_MES = ?";

    Logger logger = LoggerFactory.getLogger(FSObtenerFechaSistema.class);

    /**
     * @param jdbcTemplate - Instancia a utilizar para la ejecución de las
     * consultas de fecha del sistema.
     * @param dbLink - Enlace hacia el otro esquema.
     */
    public FSObtenerFechaSistema(JdbcTemplate jdbcTemplate, String dbLink) {
        super(jdbcTemplate, dbLink);
    }

    /**
     * Obtiene los datos b&aacute;sicos de fecha de la base de datos. La fecha
     * del sistema es la siguiente fecha h&aacute;bil a partir de la fecha de
     * proceso registrada en AAAZO.
     */
    public void obtenerFechaSistema(DatosOperacion datos)
            throws ServicioException {
        Integer fechaSistema = null;
        Integer fechaReal = null;
        Integer fechaRelativa = null;
        Integer horaSistema = null;
        Date dateFechaSistema = null;
        Date dateF = null;

        logger.debug("Obteniendo fecha Sistema");
            try {
            /*
             * En la base de datos no se guarda exactamente 6 digitos de
             * fecha (DDMMRR), sino 5 digitos (DMMRR), el LPAD llena el
             * dato con el valor 0, para convertirlo realmente a 6
             * digitos. El TO_CHAR se utiliza para pasar a VARCHAR y
             * añadir el CERO previamente rellenado con LPAD
             */

            fechaSistema = jdbcTemplate.queryForObject(
                    query(SQL_FECHA_SISTEMA), Integer.class);

            // A zero or negative date is treated the same as a missing row, with error 21003 (a
            // null one is not checked here).
            if (!UtileriaDeDatos.isGreaterThanZero(fechaSistema)) {
                logger.error("No es posible recuperar fecha de sistema");
                throw new ServicioException(21003,
                    "No es posible recuperar fecha de sistema");
            }
        } catch (EmptyResultDataAccessException e) {
            logger.error("No es posible recuperar fecha de sistema");
            throw new ServicioException(21003,
                    "No es posible recuperar fecha de sistema");
        }

        // siguienteFechaHabil reads fechaInicio from datos, so it must be stored before the call.
        // diasHabiles and codCalendario already present in datos are also used, so a caller's
        // values there change the resulting system date.
        datos.agregarDato("fechaInicio", fechaSistema);

        logger.debug("Recuperando fecha hábil");
        siguienteFechaHabil(datos);

        try {
            // From here fechaSistema holds the business date, not the raw AAAZO date.
            fechaSistema = datos.obtenerInteger("fechaHabil");
            dateFechaSistema = UtileriaDeDatos.fecha6ToDate(fechaSistema);
            // The integer is 01011957 without its leading zero, the 01/01/1957 base of
            // fechaRelativa.
            dateF = UtileriaDeDatos.fecha8ToDate(1011957);
        } catch (TipoDatoException | ParseException e) {
            logger.error("Error al recuperar el dato 'fechaHabil' de objeto "
            + "DatosOperacion ");
            throw new ServicioException(21715,
                    "Error inesperado en recuperacion de Fecha de sistema");
        }

        logger.debug("FSObtenerFechaSistema: fechaSistema: {}", fechaSistema);

        logger.debug("FSObtenerFechaSistema: dateFechaSistema: {}",
                dateFechaSistema);
        logger.debug("FSObtenerFechaSistema: dateF: {}", dateF);

        logger.debug("Obteniendo fecha Relativa");
        // fechaRelativa is the number of days between the 1957 base date and the business date,
        // not the raw process date.
        fechaRelativa = UtileriaDeDatos.diferenciaDiasFechas(dateF,
                                                             dateFechaSistema);

        logger.debug("FSObtenerFechaSistema: fechaRelativa {}", fechaRelativa);

        Map<String, Object> valFechaHora = null;
        try {
            logger.debug("Recuperando valores fechaReall y horaSistema de "
                    + "query");
            valFechaHora = jdbcTemplate.queryForMap(
                    query(SQL_FECHA_Y_HORA_SISTEMA));
        } catch (EmptyResultDataAccessException e) {
            throw new ServicioException(21715,
                    "Error en Base de Datos ");
        }

        AdaptadorDeMapa adaptador
                = UtileriaDeDatos.adaptarMapa(valFechaHora);

        // Both values are Integers, so a day below 10 loses its leading zero, for example 050324
        // becomes 50324. horaSistema has at most 8 digits, for example 23595999, so it fits an
        // Integer.
        fechaReal = adaptador.getInteger("fechaReal");
        horaSistema = adaptador.getInteger("horaSistema");

        // These four keys are only written after every query has succeeded. On an exception, only
        // fechaInicio and fechaHabil may already be in datos.
        datos.agregarDato("fechaSistema", fechaSistema);
        datos.agregarDato("fechaRelativa", fechaRelativa);
        datos.agregarDato("fechaReal", fechaReal);
        datos.agregarDato("horaSistema", horaSistema);
    }

    /**
     * Calcula la siguiente fecha habil a partir de fechaInicio, mas una
     * cantidad de dias habiles, segun el calendario indicado.<br/>
     * El resultado se agrega a datos como fechaHabil.<br/>
     *
     * @param datos contiene los datos necesarios para el calculo de la
     * siguiente fecha habil:<br/>
     * fechaInicio: fecha a partir de la que se desea el calculo del siguiente
     * día habil.<br/>
     * diasHabiles: cantidad de dias habiles esperados, ademas de la fecha
     * de inicio del calculo.<br/>
     * codCalendario: Este parametro indica cual calendario se utilizara cuando
     * se esta calculando la siguiente fecha habil.<br/>
     * El codigo 0 se usara para indicar que se utilice el calendario
     * de Feriados y cierre del banco (DVEDIAMES).<br/>
     * El codigo 1 se usara para indicar que se utilice el calendario
     * de Reportes (DVEDIARET).<br/>
     * Cualquier otro valor se trata como 0.
     * @throws ServicioException
     */
    public void siguienteFechaHabil(DatosOperacion datos)
            throws ServicioException {
        logger.debug("Iniciando siguiente Fecha Habil");
        Integer fechaInicio = null;
        Integer diasHabiles = null;
        Integer codCalendario = null;

        // Defaults are written back into datos, so after the call the caller sees diasHabiles and
        // codCalendario set to 0 if they were missing.
        if (UtileriaDeDatos.isNull(datos.obtenerValor("diasHabiles"))) {
            datos.agregarDato("diasHabiles", 0);
        }

        if (UtileriaDeDatos.isNull(datos.obtenerValor("codCalendario"))) {
            datos.agregarDato("codCalendario", 0);
        }

        try {
            fechaInicio = datos.obtenerInteger("fechaInicio");
            diasHabiles = datos.obtenerInteger("diasHabiles");
            codCalendario = datos.obtenerInteger("codCalendario");
        } catch (TipoDatoException e) {
            logger.error("Error inesperado : " + e.getMessage(), e);
            throw new ServicioException(21715,
    "Revisar ObtenerFechaSistema en SVC-COMUNES " + e.getMessage());
        }

        logger.debug("Validando si disHabiles es null, "
            + "coloca 0 por defecto");
        if (UtileriaDeDatos.isNull(diasHabiles)) {
            diasHabiles = 0;
        }

        logger.debug("Validando si codCalendario es null o valor diferente de "
            + "0 ó 1, coloca 0 por defecto");
        // Any code other than 0 or 1 falls back to 0, so consultaCalendario only ever receives 0
        // or 1.
        if (UtileriaDeDatos.isNull(codCalendario)) {
            codCalendario = 0;
        } else if (!UtileriaDeDatos.isEquals(codCalendario, 0) && !UtileriaDeDatos.isEquals(codCalendario, 1)) {
            codCalendario = 0;
        }

        Calendar calendar = Calendar.getInstance();
        Integer contadorCalendario;
        boolean sighab = false;

        try {
            /**
             * diasHabiles = 0 indica que no hay días habiles esperados, con
             * esto se toma la fecha de inicio y se valida si ésta es un
             * día hábil; si no lo es se avanza a la siguiente fecha hasta
             * que se encuentre un día habil.
             */

            // fechaInicio en formato DDMMRR
            Date date = UtileriaDeDatos.fecha6ToDate(fechaInicio);

            //SE ASIGNA fechainicio A SIGUIENTEFECHA
            calendar.setTime(date);
            //se obtiene el dia actual
            Integer dia = calendar.get(Calendar.DATE);//recuperando dia

            // Calendar months are zero-based, while DFE_MES is one-based.
            Integer mes = calendar.get(Calendar.MONTH) + 1;// RECEPERANDO MES ACTUAL
            //SE OBTIENE EL AÑO en dos digitos
            Integer anio = calendar.get(Calendar.YEAR) % 100;

            //se obtiene el calendario desde donde se tomara la fecha: calendario de Cierre = 0 y calendario de Retenciones = 1
            char[] arrCal = consultaCalendario(codCalendario, dia, mes, anio);

            // validar si no se introduce dias habiles 0, si se introducen 1 o mas dias habiles continua en el siguiente codigo
            if (UtileriaDeDatos.isEquals(diasHabiles, 0)) {
                // With diasHabiles 0, the start date itself is returned if it is a business day.
                // Otherwise the date moves forward to the first business day, crossing into later
                // months as needed.
                do {
                    contadorCalendario = 0;
                    // arrCal is zero-based, so day i is arrCal[i - 1]. For example, a start on day
                    // 28 of a 30-day month with no 'H' left gives a counter of 3, which moves the
                    // date to the 1st of the next month.
                    for (Integer i = dia; i <= arrCal.length; i++) {
                        //si el valor de la posicion del dia es igual a 'H' de habil, como se dio dia habil = 0 el sistema toma la primera fecha habil
                        //de lo contrario suma mas dias hasta encontrar uno habil; cuando lo encuentra le asigna true a la variable sighab y sale del for
                        if ('H' == arrCal[i - 1]) {
                            sighab = true;
                            break;
                        }
                        contadorCalendario++;
                    }
                    //avanza los dias recorridos hasta el dia habil o el fin del mes
                    calendar.add(Calendar.DATE, contadorCalendario);
                    /**
                     * Si hubo desplazamiento, se carga el calendario de la
                     * nueva fecha.
                     */
                    if (UtileriaDeDatos.isGreaterThanZero(contadorCalendario)) {
                        // The month's calendar is reloaded only after an actual move. When the
                        // counter is 0, the start date was already a business day.
                        dia = calendar.get(Calendar.DATE);
                        mes = calendar.get(Calendar.MONTH) + 1;
                        anio = calendar.get(Calendar.YEAR) % 100;
                        arrCal = consultaCalendario(codCalendario, dia, mes, anio);
                    }
                } while (!sighab);
            }

            // revisando la cantidad de días habiles que le están pidiendo si esta es mayor que cero continua
            if (UtileriaDeDatos.isGreaterThanZero(diasHabiles)) {
                // The business days requested do not include the start day. The scan starts at
                // arrCal[dia], which is the day after dia.
                do {

                    // The counter starts at 1 because the first day checked is already one day
                    // ahead. For example, with dia 10, diasHabiles 1, day 11 not business and day
                    // 12 business, the counter ends at 2 and the result is the 12th.
                    contadorCalendario = 1;

                    Integer i = dia;

                    while (UtileriaDeDatos.isGreaterThanZero(diasHabiles)
                            && i < arrCal.length) {
                        if ('H' == arrCal[i]) {
                            diasHabiles--;//1 día habil diferente del día actual
                        }
                        i++;
                        if (UtileriaDeDatos.isGreaterThanZero(diasHabiles)) {
                            contadorCalendario++;
                        }
                    }
                    // The date advances over the days scanned. The next month's calendar is loaded
                    // only if business days are still owed; its scan starts at its 1st day
                    // (arrCal[0]), counted from the last day of the month just scanned.
                    calendar.add(Calendar.DATE, contadorCalendario);
                    if (UtileriaDeDatos.isGreaterThanZero(diasHabiles)) {
                        dia = calendar.get(Calendar.DATE);
                        mes = calendar.get(Calendar.MONTH) + 1;
                        anio = calendar.get(Calendar.YEAR) % 100;
                        arrCal = consultaCalendario(codCalendario, dia, mes, anio);
                        dia = 0;
                        calendar.add(Calendar.DATE, -1);
                    }
                } while (UtileriaDeDatos.isGreaterThanZero(diasHabiles));
            }
            logger.debug("Obteniendo valor fechaHabil");
            Integer fechaHabil = UtileriaDeDatos.toFecha6(calendar.getTime());

            datos.agregarDato("fechaHabil", fechaHabil);
        } catch (ParseException | TipoDatoException e) {
            throw new ServicioException(21715,
                    "Error inesperado " + e.getMessage());
        }
    }

    /**
     * Funcion para obtener la fecha habil anterior.<br/>
     * Calcula la fecha habil considerando los dias habiles hacia atras a
     * partir de fechaInicio. El resultado se agrega a datos como
     * fechaHabil.<br/>
     * <strong>fechaInicio</strong>: fecha a partir de la que se
     * desea el calculo del día habil anterior.<br/>
     * <strong>diasHabiles</strong>: cantidad de dias habiles esperados, ademas
     * de la fecha de inicio del calculo.<br/>
     * <strong>codCalendario</strong>: Este parametro indica cual calendario se
     * utilizara en el calculo.<br/>
     * El codigo 0 se usara para indicar que se utilice el calendario
     * de Feriados y cierre del banco (DVEDIAMES).<br/>
     * El codigo 1 se usara para indicar que se utilice el calendario
     * de Reportes (DVEDIARET).<br/>
     * Cualquier otro valor se trata como 0.
     * @param datos
     * @throws ServicioException si los datos no son validos o no existe
     * calendario para el mes/año
     */
    public void anteriorFechaHabil(DatosOperacion datos)
            throws ServicioException {
        logger.debug("Iniciando siguiente Fecha Habil");

        Integer fechaInicio = null;
        Integer diasHabiles = null;
        Integer codCalendario = null;
        Integer contadorCalendario;

        if (UtileriaDeDatos.isNull(datos.obtenerValor("diasHabiles"))) {
            datos.agregarDato("diasHabiles", 0);
        }

        if (UtileriaDeDatos.isNull(datos.obtenerValor("codCalendario"))) {
            datos.agregarDato("codCalendario", 0);
        }

        try {
            fechaInicio = datos.obtenerInteger("fechaInicio");
            diasHabiles = datos.obtenerInteger("diasHabiles");
            codCalendario = datos.obtenerInteger("codCalendario");
        } catch (TipoDatoException e) {
            logger.error("Error inesperado : " + e.getMessage(), e);
            throw new ServicioException(21715,
                    "Error inesperado " + e.getMessage());
        }

        logger.debug("Validando si disHabiles es null, "
                + "coloca 0 por defecto");
        if (UtileriaDeDatos.isNull(diasHabiles)) {
            diasHabiles = 0;
        }

        logger.debug("Validando si codCalendario es null o valor diferente de 0 ó 1, coloca 0 por defecto");
        if (UtileriaDeDatos.isNull(codCalendario)) {
            codCalendario = 0;
        } else if (!UtileriaDeDatos.isEquals(codCalendario, 0) && !UtileriaDeDatos.isEquals(codCalendario, 1)) {
            codCalendario = 0;
        }

        Calendar calendar = Calendar.getInstance();

        boolean anthab = false;
        try {
            // fechaInicio en formato DDMMRR
            Date date = UtileriaDeDatos.fecha6ToDate(fechaInicio);

            //SE ASIGNA fechainicio A SIGUIENTEFECHA
            calendar.setTime(date);

            Integer dia = calendar.get(Calendar.DATE);

            Integer mes = calendar.get(Calendar.MONTH) + 1;

            Integer anio = calendar.get(Calendar.YEAR) % 100;

            // Loads the calendar of the month that contains the start date.
            char[] arrCal = consultaCalendario(codCalendario, dia, mes, anio);

            if (UtileriaDeDatos.isEquals(diasHabiles, 0)) {
                // With diasHabiles 0, the start day is returned if it is a business day. Otherwise
                // the date moves back to the nearest earlier business day.
                do {
                    contadorCalendario = 0;
                    // arrCal[dia - 1] is the start day itself, so it is checked before any earlier
                    // day.
                    Integer i = dia - 1;
                    while (i >= 0) {
                        if (i > 0 && 'H' == arrCal[i]) {
                            anthab = true;
                            break;
                        } else if (i == 0 && 'H' == arrCal[i]) {
                            anthab = true;
                            break;
                        }
                        contadorCalendario++;
                        i = i - 1;
                        // Reaching day 1 without a business day adds one more step, which lands on
                        // the last day of the previous month; that month's calendar is then
                        // loaded. For example, with dia 3 and days 3, 2 and 1 not business, the
                        // counter is 3.
                        if (i == 0 && 'H' != arrCal[i]) {
                            contadorCalendario++;
                            break;
                        }
                    }
                    calendar.add(Calendar.DATE, -contadorCalendario);
                    if (UtileriaDeDatos.isGreaterThanZero(contadorCalendario)) {
                        dia = calendar.get(Calendar.DATE);

                        mes = calendar.get(Calendar.MONTH) + 1;

                        anio = calendar.get(Calendar.YEAR) % 100;

                        arrCal = consultaCalendario(codCalendario, dia, mes, anio);
                    }
                } while (!anthab);
            }
            /**
             * si se piden uno o mas dias habiles, se retrocede hasta
             * cumplir la cantidad de dias habiles esperados
             */
            if (UtileriaDeDatos.isGreaterThanZero(diasHabiles)) {
                // The start day uses up one count: in the scan when it is a business day, here
                // when it is not. The scan runs until diasHabiles goes below zero. For example,
                // with the 10th and 9th both business days and diasHabiles 1, the counter is 1 and
                // the result is the 9th; from a Saturday with diasHabiles 1 it is the Friday before.
                if ('H' != arrCal[dia - 1]) {
                    diasHabiles--;
                }
                do {
                    contadorCalendario = 0;

                    Integer i = dia - 1;
                    while (UtileriaDeDatos.isGreaterOrEquals(diasHabiles, new Integer(0))
                            && i >= 0) {

                        if ('H' == arrCal[i]) {
                            diasHabiles--;
                            if (diasHabiles < 0) {
                                break;
                            }
                            contadorCalendario++;
                        }

                        if ('H' != arrCal[i]) {
                            contadorCalendario++;
                        }

                        i = i - 1;
                    }

                    // The date moves back over the days scanned; past day 1 it lands on the last day
                    // of the previous month, whose calendar is loaded while the business day sought
                    // is not found yet (diasHabiles not below zero).
                    calendar.add(Calendar.DATE, -contadorCalendario);
                    if (UtileriaDeDatos.isGreaterOrEquals(diasHabiles, new Integer(0))) {
                        dia = calendar.get(Calendar.DATE);

                        mes = calendar.get(Calendar.MONTH) + 1;

                        anio = calendar.get(Calendar.YEAR) % 100;

                        arrCal = consultaCalendario(codCalendario, dia, mes, anio);
                    }
                } while (UtileriaDeDatos.isGreaterOrEquals(diasHabiles, new Integer(0)));
            }
            logger.debug("Obteniendo valor fechaHabil");
            logger.info("date: " + calendar.getTime());
            Integer fechaHabil
                    = UtileriaDeDatos.toFecha6(calendar.getTime());

            datos.agregarDato("fechaHabil", fechaHabil);
        } catch (TipoDatoException | ParseException e) {
            throw new ServicioException(21715,
                    "Error inesperado " + e.getMessage());
        }

    }

    /**
     *
     * @param tipoCal 0 si es por cierre de mes | 1 si es retencion
     */
    private char[] consultaCalendario(Integer tipoCal, Integer dia,
            Integer mes, Integer anio) throws ServicioException {

        String respuestaquery = "";

        // No row for the year and month is reported as 20019, as an empty calendar is below; the
        // calendar queries read the same row.
        Integer contadorCalendario;
        try {
            contadorCalendario = jdbcTemplate.queryForObject(
                    query(SQL_SFBDB_DAMCS),
                    Integer.class, new Object[]{anio, mes});
        } catch (EmptyResultDataAccessException e) {
            throw new ServicioException(20019, "No existe {}",
                    new String[]{"CALENDARIO PARA MES/AÑO"});
        }
        // Each character of the result stands for one day of the month, with index 0 for day 1.
        // The callers treat 'H' as a business day.
        if (tipoCal == 0) {
            respuestaquery = jdbcTemplate.queryForObject(
                    query(SQL_CAL_CIERRE),
                    String.class, new Object[]{anio, mes});
        } else if (tipoCal == 1) {
            respuestaquery = jdbcTemplate.queryForObject(
                    query(SQL_CAL_RET),
                    String.class, new Object[]{anio, mes});
        }

        /**
         * Se valida si la variable respuestaquery es no vacio de lo contrario
         * no hay calendario para mes/año.
         */
        if (UtileriaDeDatos.isEmpty(respuestaquery)) {
            throw new ServicioException(20019, "No existe {}",
                    new String[]{"CALENDARIO PARA MES/AÑO"});
        }

        logger.trace("Respuesta consulta tabla DAMCS -> {} ", respuestaquery);

        return respuestaquery.toCharArray();

    }

    /**
     * Returns DNUDIAMES for the month, with the year passed first as the query expects.
     */
    private int contador(Integer mes, Integer anio) throws ServicioException {
        Integer contadorCalendario
                = jdbcTemplate.queryForObject(
                        query(SQL_SFBDB_DAMCS),
                        Integer.class, new Object[]{anio, mes});
        return contadorCalendario;
    }
}
