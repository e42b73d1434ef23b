package sv.gob.bfa.core;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import sv.gob.bfa.core.svc.Servicio;

/**
 * Opens a fresh stand-in database (stubs/oracle.sql on H2) before each test and hands the test a
 * concrete Servicio on it, with an empty db link, as a caller's service is set up.
 */
public abstract class BaseDePrueba {

	private static final AtomicInteger BASES = new AtomicInteger();

	protected JdbcTemplate jdbc;

	protected Servicio servicio;

	@Before
	public void abrirBaseDeDatos() {
		String url = "jdbc:h2:mem:prueba" + BASES.incrementAndGet()
				+ ";MODE=Oracle;DB_CLOSE_DELAY=-1;BUILTIN_ALIAS_OVERRIDE=TRUE;INIT=RUNSCRIPT FROM 'stubs/oracle.sql'";
		jdbc = new JdbcTemplate(new SingleConnectionDataSource(url, "sa", "", true));
		servicio = new Servicio() {
			@Override
			public Object procesar(Object req) {
				return req;
			}
		};
		servicio.setJdbcTemplate(jdbc);
		servicio.setDbLinkValue("");
	}

	/** Runs each statement, such as the INSERT of a row a test needs. */
	protected void sql(String... sentencias) {
		for (String sentencia : sentencias) {
			jdbc.execute(sentencia);
		}
	}
}
