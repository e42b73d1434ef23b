/*
 * Builds an in-memory H2 database in Oracle mode and fills it with sample rows. Then it runs
 * procesar twice for one cashier and transaction with different office codes. Each run prints
 * either the resulting data map or, on ServicioException, the code and message returned by
 * manejarMensajeExcepcionServicio.
 */
package sv.gob.bfa.core.ejemplo;

import java.util.TreeMap;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import sv.gob.bfa.core.svc.DatosOperacion;
import sv.gob.bfa.core.svc.Servicio;
import sv.gob.bfa.core.svc.ServicioException;

/**
 * A service as a caller writes it: it checks the terminal of a cashier (which also gives the
 * system date), on the Oracle stand-in (stubs/oracle.sql) loaded with a few sample rows. A failed
 * check is turned into its service message from CAJAS.RESPUESTA.
 */
public class Ejemplo extends Servicio {

	@Override
	public Object procesar(Object req) throws ServicioException {
		// The cast fails with ClassCastException for any other request type; the same object is
		// returned, so results come back in its data map.
		DatosOperacion datos = (DatosOperacion) req;
		seguridadTerminalesFinancieros(datos);
		return datos;
	}

	public static void main(String[] args) {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive, INIT runs the script on connect so
		// the tables exist before the inserts, and true keeps the single connection open across
		// close calls.
		JdbcTemplate jdbc = new JdbcTemplate(new SingleConnectionDataSource("jdbc:h2:mem:ejemplo;MODE=Oracle;"
				+ "DB_CLOSE_DELAY=-1;BUILTIN_ALIAS_OVERRIDE=TRUE;INIT=RUNSCRIPT FROM 'stubs/oracle.sql'", "sa", "", true));
		jdbc.batchUpdate(
				"INSERT INTO LINC.SFBDB_AAAZO (AFEPROHOY) VALUES (300324)",
				"INSERT INTO LINC.SFBDB_DAMCS (DFE_ANO, DFE_MES, DVEDIAMES, DVEDIARET, DNUDIAMES) VALUES (24, 3,"
						+ " 'HNNHHHHHNNHHHHHNNHHHHHNNHHHHHNN', 'HNNHHHHHNNHHHHHNNHHHHHNNHHHHHNN', 31)",
				"INSERT INTO LINC.SFBDB_DAMCS (DFE_ANO, DFE_MES, DVEDIAMES, DVEDIARET, DNUDIAMES) VALUES (24, 4,"
						+ " 'HHHHHNNHHHHHNNHHHHHNNHHHHHNNHH', 'HHHHHNNHHHHHNNHHHHHNNHHHHHNNHH', 30)",
				"INSERT INTO LINC.SFBDB_DXMUS (DCO_USUAR, DNO_USUAR) VALUES ('CAJ01', 'JUAN PEREZ')",
				"INSERT INTO LINC.SFBDB_DXRUC (DCO_USUAR, ACO_COMPA) VALUES ('CAJ01', 'BFA')",
				"INSERT INTO LINC.SFBDB_DAMOF (DCO_OFICI, DNO_OFICI) VALUES (1, 'OFICINA CENTRAL')",
				"INSERT INTO LINC.SFBDB_DXMTR (DCO_TRANS, DCO_ISPEC) VALUES (1234, 'AH202')",
				"INSERT INTO CAJAS.RESPUESTA (CODIGO, MENSAJE) VALUES (21010, 'Parametro {} no valido')");

		Ejemplo servicio = new Ejemplo();
		servicio.setJdbcTemplate(jdbc);
		servicio.setDbLinkValue("");

		// Office 1 matches the inserted SFBDB_DAMOF row and office 0 matches none.
		for (int oficina : new int[] {1, 0}) {
			DatosOperacion datos = servicio.crearDatosOperacion();
			datos.agregarDato("codCajero", "CAJ01");
			datos.agregarDato("codOficinaTran", oficina);
			datos.agregarDato("codTran", 1234);
			try {
				servicio.procesar(datos);
				// TreeMap sorts the keys so the printed map has a stable order.
				System.out.println("seguridadTerminalesFinancieros (oficina " + oficina + "): "
						+ new TreeMap<>(datos.getDatos()));
			} catch (ServicioException e) {
				ServicioException mensaje = servicio.manejarMensajeExcepcionServicio(e);
				System.out.println("manejarMensajeExcepcionServicio (oficina " + oficina + "): "
						+ mensaje.getCodigo() + " " + mensaje.getMessage());
			}
		}
	}
}
