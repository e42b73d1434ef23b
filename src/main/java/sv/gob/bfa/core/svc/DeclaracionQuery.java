/*
 * Holds one SQL statement with its positional parameters and an optional label. The constructor
 * derives a parallel array of java.sql.Types codes, one per parameter, from each parameter's
 * runtime class. A two-argument constructor leaves the label null.
 */
package sv.gob.bfa.core.svc;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

public class DeclaracionQuery {

	private String sql;
	private Object[] params;
	private int[] jdbcTypes;
	private String label;


	public DeclaracionQuery(String sql, Object[] params, String label) {
		this.sql = sql;
		// The array is stored as given, so later changes to it do not update jdbcTypes.
		this.params = params;
		this.label = label;
		setJdbcTypes();
	}
	
	public DeclaracionQuery(String sql, Object[] params) {
		this(sql, params, null);
	}



	private void setJdbcTypes() {
		if (this.params != null && this.params.length > 0) {
			this.jdbcTypes = new int[this.params.length];
			for (int i = 0; i < this.params.length; i++) {
				// A parameter of any other class, including null, keeps the default 0 in its slot,
				// which equals Types.NULL.
				if (this.params[i] instanceof Integer) {
					this.jdbcTypes[i] = java.sql.Types.INTEGER;
				} else if (this.params[i] instanceof String) {
					this.jdbcTypes[i] = java.sql.Types.VARCHAR;
				} else if (this.params[i] instanceof BigDecimal) {
					this.jdbcTypes[i] = java.sql.Types.DECIMAL;
				} else if (this.params[i] instanceof Long) {
					this.jdbcTypes[i] = java.sql.Types.NUMERIC;
				} else if (this.params[i] instanceof Timestamp) {
					this.jdbcTypes[i] = java.sql.Types.TIMESTAMP;
				} else if (this.params[i] instanceof Date || this.params[i] instanceof java.sql.Date) {
					this.jdbcTypes[i] = java.sql.Types.DATE;
				}
			}
		}
		// Null params leave jdbcTypes null, while an empty array gives an empty types array.
		if (this.params != null && this.params.length == 0) {
			this.jdbcTypes = new int[0];
		}
	}

	@Override
	public String toString() {
		return "DeclaracionQuery [sql=" + sql + ", params="
				+ Arrays.toString(params) + ", jdbcTypes="
				+ Arrays.toString(jdbcTypes) + ", label=" + label
				+ "]";
	}
	
	public String getSql() {
		return sql;
	}

	public Object[] getParams() {
		return params;
	}

	public int[] getJdbcTypes() {
		return jdbcTypes;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
