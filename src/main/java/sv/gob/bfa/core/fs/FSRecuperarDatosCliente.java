/*
 * Loads one client row by code from a linked-database table and fills a Cliente from the column
 * aliases. It then builds display names, applying the married-surname rule for female clients, and
 * sets gender codes. Next it tries DUI, NIT and other-document lookups in that order, so a later
 * step can overwrite or skip what an earlier one set. Last, it resolves the place of issue and
 * replaces some null fields with a space or zero. A missing client row becomes ServicioException
 * 20267, and a reflection failure while populating becomes 21720.
 */
package sv.gob.bfa.core.fs;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import sv.gob.bfa.core.model.Cliente;
import sv.gob.bfa.core.svc.Constantes;
import sv.gob.bfa.core.svc.ServicioException;
import sv.gob.bfa.core.util.AdaptadorDeMapa;
import sv.gob.bfa.core.util.UtileriaDeDatos;
import sv.gob.bfa.core.util.UtileriaDeParametros;

/**
 * Funcion de Soporte para recuperar datos de Cliente
 */
public class FSRecuperarDatosCliente extends FSBase {
	
	/**
	 * Prefix added to parameter names in validation messages, giving "FSRDC: codCliente".
	 */
	private static final String NOM_COD_FUNC = "FSRDC: ";
		
	 /** Sentencia para recuperar datos del cliente */
    private static final String SELECT_LINC_SFBDB_BSMCL =
    	"SELECT SNO_CLIEN2 as nombreCompletoCliente,"
    		+ "	SNONOMPRI  as primerNombre,"
    		+ "	SNONOMSEG  as segundoNombre,"
    		+ "	SNONOMTER  as tercerNombre,"
    		+ "	SNOAPEPRI  as primerApellido,"
    		+ "	SNOAPESEG  as segundoApellido,"
    		+ "	SCOAPECAS  as codApellidoCasada,"
    		+ "	SNOCASADA  as apellidoCasada,"
    		+ "	SCO_SEXO   as codSexo,"
    		+ "	SCOESTCIV  as codEstadoCivil,"
    		+ "	SFE_NACIM  as fechaNacimiento,"
    		+ "	SCO_OCUPA  as codOcupacion,"
    		+ "	SNO_OCUPA  as ocupacionCliente,"
    		+ "	SCOSECECO  as codSectorEconomicoCliente,"
    		+ "	SCOTIPIDE  as tipDocumentoCliente,"
    		+ "	SNU_DUI    as numDui,"
    		+ "	SNUCORNIT  as numNit,"
    		+ "	(LPAD(SNU_DUI,8,0) || '-' || ACUDIGDUI)"
    		+ "	as duiCliente,"
    		+ "	LPAD(SCODEPNIT,2,0) || "
    		+ "	LPAD(SCOMUNNIT,2,0) || '-' || "
    		+ "	LPAD(SFE_NIT,6,0) || '-' || "
    		+ "	LPAD(SNUCORNIT,3,0) || '-' || "
    		+ "	ACU_DIGTR  as nitCliente,"
    		+ "	(LPAD(SNU_DUI,8,0) || ACUDIGDUI) as duiClienteInsertar,"
    		+ "	LPAD(SCODEPNIT,2,0) || LPAD(SCOMUNNIT,2,0) || LPAD(SFE_NIT,6,0) || LPAD(SNUCORNIT,3,0) || ACU_DIGTR  as nitClienteInsertar, "
    		+ "	SNUOTROID  as numOtroDocumentoCliente, "
    		+ "	SCOPAISDOC as codPaisExpedicion, "
    		+ "	SCOZONDOC  as codLugarExpedicion, "
    		+ "	SFEEXPDOC  as fechaExpedicion, "
    		+ "	SCO_NACIO  as codNacionalidadCliente, "
    		+ "	(SELECT ANO_CORTA "
    		+ "		FROM LINC.SFBDB_BSMTG@DBLINK@,   "
    		+ "	LINC.SFBDB_BSMCL@DBLINK@   "
    		+ "	WHERE ACO_TABLA = 'GENTILICIO'   "
    		+ "	AND ACO_CODIG = TO_CHAR(SCO_NACIO)   "
    		+ "	AND SCO_IDENT = ?)"
    		+ "	as nacionalidadCliente,   SCOTIPPER as tipoPersona,   SFEVENDOC as fechaVenDoc,   SCOREPLEG as identificacionCliente "
    		+ "	FROM LINC.SFBDB_BSMCL@DBLINK@ "
    		+ "	WHERE SCO_IDENT = ?";
    
    /**
     * Generic code-table lookup by table name and code, with the code left-padded to two digits,
     * so a code of 1 matches '01'.
     */
    private static final String SELECT_LINC_SFBDB_BSMTG =
    	"SELECT ACO_CODIG as tipDocumentoCliente,"
    		+ "		ANO_CORTA as nombreDocumentoCliente FROM LINC.SFBDB_BSMTG@DBLINK@ WHERE ACO_TABLA = ? AND ACO_CODIG = LPAD(?, 2, 0)";
    /**
     * Same lookup as SELECT_LINC_SFBDB_BSMTG, but fixed to the 'DOC-IDENTI' table with a single
     * bound code.
     */
    private static final String SELECT_LINC_SFBDB_BSMTG_OD =
        	"SELECT ACO_CODIG as tipDocumentoCliente, ANO_CORTA AS nombreDocumentoCliente FROM LINC.SFBDB_BSMTG@DBLINK@ WHERE ACO_TABLA = 'DOC-IDENTI' AND ACO_CODIG = LPAD(?, 2, 0)";
    /**
     * Resolves the long name of the place of issue; the table name is 'PAIS-' plus the country
     * code padded to five digits (country 222 gives 'PAIS-00222'), and the place code is padded
     * the same way.
     */
    private static final String SELECT_LINC_SFBDB_BSMTG_LE =
        	"SELECT ANO_LARGA AS lugarExpedicion FROM LINC.SFBDB_BSMTG@DBLINK@ WHERE ACO_TABLA LIKE 'PAIS-'|| LPAD(?, 5, 0) AND ACO_CODIG = LPAD(?,5,0)";

	 /**
     * Constructor
     * @param jdbcTemplate instancia de template para la acceso a la base de datos. Si se envia un
     *                     valor nulo se genera una excepción del tipo NullPointerException en
     *                     caso de las consultas SQL sean ejecutadas dentro de la funcion
     * @param dbLink cadena que identifica el enlace a la base de datos.
     */
    public FSRecuperarDatosCliente(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}
    
    Logger logger = LoggerFactory.getLogger(FSRecuperarDatosCliente.class);


	/**
	 * Recuperar los datos del cliente.
	 *
	 * @param codCliente Codigo del Cliente.
	 * @return Datos Cliente.
	 * @throws ServicioException Cuando la opcion produce algun error
	 */
    public Cliente recuperarDatosCliente(String codCliente) throws ServicioException {
    	logger.debug("Iniciando funcion de soporte para recuperar Datos del cliente");
    	logger.debug("Validando codigo cliente diferente de vacio o espacio vac\u00edo");
		// codCliente must be neither empty nor null; failures are reported under the prefixed name
		// "FSRDC: codCliente".
		UtileriaDeParametros.validarParametro(codCliente, NOM_COD_FUNC + "codCliente", UtileriaDeParametros.TipoValidacion.CADENA_VACIA);
		UtileriaDeParametros.validarParametro(codCliente, NOM_COD_FUNC + "codCliente", UtileriaDeParametros.TipoValidacion.OBJETO_NULO);
		
		try {
    		logger.debug("Recuperando datos del cliente");
    		// The code is bound twice: first for SCO_IDENT inside the nationality subquery, then
    		// for the outer WHERE. queryForMap needs exactly one row; no row raises
    		// EmptyResultDataAccessException, which the outer catch turns into 20267.
    		Map<String, Object> datosCliente = jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_BSMCL), codCliente, codCliente);
            // tipo de soporte para el mapa
            AdaptadorDeMapa adaptador = UtileriaDeDatos.adaptarMapa(datosCliente);
            Cliente cliente = new Cliente();
            // Copies map entries into Cliente properties whose names match the SQL aliases;
            // reflection failures here and in later populateObject calls reach the catch that
            // raises 21720.
            UtileriaDeDatos.populateObject(cliente, datosCliente);
            // Defaults: given names start from the first name, the surname is "first second", and
            // the full display name is the stored SNO_CLIEN2 value.
            String nombresCliente = adaptador.getString("primerNombre");
            String apellidoModificadoCliente = cliente.getPrimerApellido() +" " +cliente.getSegundoApellido();
            String nombreModificadoCliente = adaptador.getString("nombreCompletoCliente");
            // Captures the document type before the DUI and NIT steps overwrite
            // tipDocumentoCliente; the other-document check and lookup below use this stored
            // value.
            Integer tipDocumento = cliente.getTipDocumentoCliente();
            
            // Second and third names are appended only when not blank, e.g. "ANA", "MARIA" and a
            // blank third name give "ANA MARIA".
            if(!UtileriaDeDatos.isBlank(adaptador.getString("segundoNombre"))) {
            	nombresCliente = nombresCliente + " " + adaptador.getString("segundoNombre");
            }
            
            if(!UtileriaDeDatos.isBlank(adaptador.getString("tercerNombre"))) {
            	nombresCliente = nombresCliente + " " + adaptador.getString("tercerNombre");
            }
            
            // The married-surname rule applies only when apellidoCasada is non-blank and the
            // client is female; otherwise the default surname and the stored full name are kept.
            if(!UtileriaDeDatos.isBlank(adaptador.getString("apellidoCasada"))) {
            	if(UtileriaDeDatos.isEquals(adaptador.getInteger("codSexo"), Constantes.BS_COD_SEXO_FEMENINO)) {
            		 // Code 0, and any code not listed, keeps the default "first second" surname.
            		 switch(adaptador.getInteger("codApellidoCasada")) {
	                 case 0:
	                   break;
	                 case Constantes.BS_APECASADA_DE:
	                     // The "DE" prefix is applied only for married or widowed clients, e.g.
	                     // apellidoCasada "LOPEZ" gives "DE LOPEZ"; any other civil status keeps
	                     // the default surname.
	                     if(UtileriaDeDatos.isEquals(adaptador.getInteger("codEstadoCivil"), Constantes.BS_ESTADO_CIVIL_CASADO) ||
	                    		 UtileriaDeDatos.isEquals(adaptador.getInteger("codEstadoCivil"), Constantes.BS_ESTADO_CIVIL_VIUDO)) {
	                         apellidoModificadoCliente = "DE " + adaptador.getString("apellidoCasada");
	                     }
	                   break;
	                 case Constantes.BS_APECASADA_VIUDADE:
	                     if(UtileriaDeDatos.isEquals(adaptador.getInteger("codEstadoCivil"), Constantes.BS_ESTADO_CIVIL_CASADO) ||
                    		 UtileriaDeDatos.isEquals(adaptador.getInteger("codEstadoCivil"), Constantes.BS_ESTADO_CIVIL_VIUDO)) {
                     // Same civil-status condition as the "DE" case, producing e.g. "VDA. DE
                     // LOPEZ".
                     apellidoModificadoCliente = "VDA. DE " + adaptador.getString("apellidoCasada");                         
	                     }
	                   break;
	                 case Constantes.BS_APECASADA_AMBOSAPELLIDOS:
	                     // The married surname replaces both surnames.
	                     apellidoModificadoCliente =  adaptador.getString("apellidoCasada");
	                   break;
	                 case Constantes.BS_APECASADA_PRIMERAPELLIDO:
	                     // The married surname replaces the first surname, e.g. "LOPEZ" plus
	                     // second surname "PEREZ" gives "LOPEZ PEREZ".
	                     apellidoModificadoCliente =  adaptador.getString("apellidoCasada") + ' ' + 
	                    		 adaptador.getString("segundoApellido");
	                   break;
	                 case Constantes.BS_APECASADA_SEGUNDOAPELLIDO:
	                     // The married surname replaces the second surname.
	                     apellidoModificadoCliente =  adaptador.getString("primerApellido")  + ' ' + 
	                    		 adaptador.getString("apellidoCasada");
	                   break;
	                 
	                 } //Fin Switch
            		// For female clients with a married surname, the display name is rebuilt from
            		// given names and the computed surname even if the switch kept the default,
            		// e.g. "ANA MARIA DE LOPEZ".
            		nombreModificadoCliente = nombresCliente + " " + apellidoModificadoCliente;
            		logger.debug("nombre" + nombreModificadoCliente);
            	}
            }
            
            // Gender defaults to a single space and becomes "M" or "F" only for the two known sex
            // codes.
            cliente.setCodGenero(" ");
            if(UtileriaDeDatos.isEquals(cliente.getCodSexo(), Constantes.BS_COD_SEXO_MASCULINO)) {
            	cliente.setCodGenero("M");
            } else if(UtileriaDeDatos.isEquals(cliente.getCodSexo(), Constantes.BS_COD_SEXO_FEMENINO)) {
            	cliente.setCodGenero("F");
            }
            cliente.setNombresCliente(nombresCliente);
            cliente.setApellidoModificadoCliente(apellidoModificadoCliente);
            cliente.setNombreModificadoCliente(nombreModificadoCliente);
            
    		logger.debug("Recuperando g\u00e9nero del cliente");
    		// Sets codSexo back to the matching constant for the two known codes; any other value
    		// stays as populated from the row.
    		if(UtileriaDeDatos.isEquals(adaptador.getInteger("codSexo"),Constantes.BS_COD_SEXO_MASCULINO)) {
    			cliente.setCodSexo(Constantes.BS_COD_SEXO_MASCULINO);
    		}
    		if(UtileriaDeDatos.isEquals(adaptador.getInteger("codSexo"),Constantes.BS_COD_SEXO_FEMENINO)) {
    			cliente.setCodSexo(Constantes.BS_COD_SEXO_FEMENINO);
    		}
    		
    		// The DUI path runs when numDui is greater than zero. populateObject overwrites
    		// tipDocumentoCliente and nombreDocumentoCliente from the DOC-VIGFIN row. The number
    		// then becomes the formatted DUI, e.g. SNU_DUI 1234567 with digit 8 gives
    		// "01234567-8".
    		if (UtileriaDeDatos.isGreaterThanZero(cliente.getNumDui())) {
                try {
            		logger.debug("Recuperando numero de DUI de cliente");
                    Map<String, Object> datosDoc = jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_BSMTG),"DOC-VIGFIN", Constantes.DUI);
                    if(!UtileriaDeDatos.mapIsEmptyOrNull(datosDoc)) {
                		logger.debug("Asignando datos del DUI");
                    	UtileriaDeDatos.populateObject(cliente, datosDoc);
                        cliente.setNumDocumentoCliente(cliente.getDuiCliente());
                        cliente.setTipDocumentoCliente(Constantes.DUI);
                    }
                } catch (EmptyResultDataAccessException ignored) {}
            }
    		
            // The NIT path runs only if the DUI step set no number and the NIT correlative is
            // greater than zero. The formatted NIT is department, municipality, date, correlative
            // and digit, e.g. "0614-010190-001-3".
            if(UtileriaDeDatos.isNull(cliente.getNumDocumentoCliente()) && UtileriaDeDatos.isGreater(cliente.getNumNit(), new Integer(0))) {
                try {
            		logger.debug("Recuperando numero de NIT de cliente");
                    Map<String, Object> datosDoc = jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_BSMTG),"DOC-VIGFIN", Constantes.NIT);
                   
                    if(!UtileriaDeDatos.mapIsEmptyOrNull(datosDoc)) {
                		logger.debug("Asignando datos del NIT");
                    	UtileriaDeDatos.populateObject(cliente, datosDoc);
                        cliente.setNumDocumentoCliente(cliente.getNitCliente());
                        cliente.setTipDocumentoCliente(Constantes.NIT);
                		logger.debug("NIT_CLIENTE" +cliente.getNitCliente() + " ----- INSERTAR " +cliente.getNitClienteInsertar());
                    }
                } catch (EmptyResultDataAccessException ignored) {}
            }
            
            
            // Runs in two cases. The first is when the current type, which the DUI or NIT step may
            // have replaced, passes in(…, 3, 7) and the number is null or non-blank. The second is
            // when the number is non-blank, the nationality is not Salvadoran and the original
            // type is positive.
            if(((UtileriaDeDatos.isNull(cliente.getNumDocumentoCliente()) || 
            		        UtileriaDeDatos.isNotBlank(cliente.getNumDocumentoCliente())) && 
            		              UtileriaDeDatos.in(cliente.getTipDocumentoCliente(), 3, 7)) ||
            		            (UtileriaDeDatos.isNotBlank(cliente.getNumDocumentoCliente()) && 
            		                     !UtileriaDeDatos.isEquals(cliente.getCodNacionalidadCliente(), Constantes.BS_NACIONALIDAD_SALVADORENA) &&
            		                                UtileriaDeDatos.isGreater(tipDocumento,new Integer(0)))) {
                try {
            		logger.debug("Recuperando otro tipo de documento de cliente");
                    // Looks up the original document type, not the one the DUI or NIT step may
                    // have set. A found row replaces any DUI or NIT number with
                    // numOtroDocumentoCliente.
                    Map<String, Object> datosDoc = jdbcTemplate.queryForMap(query(SELECT_LINC_SFBDB_BSMTG_OD), tipDocumento);
                    if(!UtileriaDeDatos.mapIsEmptyOrNull(datosDoc)) {
                		logger.debug("Asignando datos OTRO documento");
                    	UtileriaDeDatos.populateObject(cliente, datosDoc);
                    	cliente.setNumDocumentoCliente(cliente.getNumOtroDocumentoCliente());
                    }
                } catch (EmptyResultDataAccessException ignored) {}
            }
            
            try {
            	logger.debug("Recuperando nombre o descripcion del lugar de expedicion del documento del cliente");
                // No matching row is caught and leaves a single-space place; the other two
                // fallbacks below cover other missing values.
                String lugarExp = jdbcTemplate.queryForObject(query(SELECT_LINC_SFBDB_BSMTG_LE), String.class, cliente.getCodPaisExpedicion(), cliente.getCodLugarExpedicion().toString());
                cliente.setLugarExpedicion(lugarExp);
            } catch (EmptyResultDataAccessException ignored) {
            	cliente.setLugarExpedicion(" ");
            }
            
            // A found row whose ANO_LARGA is null also ends up as a single space.
            if(UtileriaDeDatos.isNull(cliente.getLugarExpedicion())) {
                cliente.setLugarExpedicion(" ");
            }
            
            // Missing issue date and document name get 0 and a space, so these fields are never
            // returned as null.
            if(UtileriaDeDatos.isNull(cliente.getFechaExpedicion())) {
                cliente.setFechaExpedicion(0);
            }
            
            if(UtileriaDeDatos.isNull(cliente.getNombreDocumentoCliente())) {
                cliente.setNombreDocumentoCliente(" ");
            }
            
            // The client query does not select the code, so it is copied from the argument.
            cliente.setCodCliente(codCliente);

    		return cliente;
    	} catch (EmptyResultDataAccessException e) {
    		logger.error("El cliente con codigo: " + codCliente + " no existe.");
			throw new ServicioException(20267, "Cliente no existe.");
		} catch (InvocationTargetException | IllegalAccessException e) {
			logger.error("Erro al recuperar datos del cliente con codigo: " + codCliente);
			throw new ServicioException(21720, "REVISAR RecuperarDatosCliente EN SVC-COMUNES");
		}
    }

}
