-- Stand-in for the bank's Oracle database (schemas LINC, MADMIN and CAJAS), which cannot run here.
-- H2 in MODE=Oracle does the SQL work; this script makes it look like the bank's database to the
-- SQL that the library holds. Open it as
--   jdbc:h2:mem:NAME;MODE=Oracle;DB_CLOSE_DELAY=-1;BUILTIN_ALIAS_OVERRIDE=TRUE;INIT=RUNSCRIPT FROM 'stubs/oracle.sql'
-- and give the services an empty db link, so that LINC.SFBDB_X@DBLINK@ becomes LINC.SFBDB_X.
CREATE SCHEMA IF NOT EXISTS LINC;
CREATE SCHEMA IF NOT EXISTS MADMIN;
CREATE SCHEMA IF NOT EXISTS CAJAS;

-- MADMIN.GENERATE_GLBDTIME_DIF: a new, larger number on every call.
CREATE SEQUENCE MADMIN.GLBDTIME_SEQ START WITH 1000;
CREATE ALIAS MADMIN.GENERATE_GLBDTIME_DIF AS $$
long generar(java.sql.Connection c) throws java.sql.SQLException {
    java.sql.ResultSet r = c.createStatement().executeQuery("VALUES NEXT VALUE FOR MADMIN.GLBDTIME_SEQ");
    r.next();
    return r.getLong(1);
} $$;
-- Oracle calls a function without arguments without parentheses (SELECT MADMIN.GENERATE_GLBDTIME_DIF
-- FROM DUAL); here DUAL is a one-row view named MADMIN whose column of that name calls the function.
CREATE VIEW MADMIN.MADMIN AS SELECT MADMIN.GENERATE_GLBDTIME_DIF() AS GENERATE_GLBDTIME_DIF FROM SYSTEM_RANGE(1, 1);
CREATE SYNONYM PUBLIC.DUAL FOR MADMIN.MADMIN;

-- MADMIN.FNC_CORREL_CANAL(canal): the next number of that channel's counter.
CREATE TABLE MADMIN.CORRELATIVO_CANAL (CANAL VARCHAR2(10) PRIMARY KEY, ULTIMO NUMBER(10) NOT NULL);
CREATE ALIAS MADMIN.FNC_CORREL_CANAL AS $$
long siguiente(java.sql.Connection c, String canal) throws java.sql.SQLException {
    java.sql.PreparedStatement p = c.prepareStatement(
        "MERGE INTO MADMIN.CORRELATIVO_CANAL T USING (VALUES CAST(? AS VARCHAR2(10))) S(CANAL) ON T.CANAL = S.CANAL"
        + " WHEN MATCHED THEN UPDATE SET T.ULTIMO = T.ULTIMO + 1 WHEN NOT MATCHED THEN INSERT VALUES (S.CANAL, 1)");
    p.setString(1, canal);
    p.executeUpdate();
    p = c.prepareStatement("SELECT ULTIMO FROM MADMIN.CORRELATIVO_CANAL WHERE CANAL = ?");
    p.setString(1, canal);
    java.sql.ResultSet r = p.executeQuery();
    r.next();
    return r.getLong(1);
} $$;

CREATE ALIAS TO_NUMBER AS $$
java.math.BigDecimal convertir(String texto) {
    return texto == null ? null : new java.math.BigDecimal(texto.trim());
} $$;

-- Oracle's REGEXP_REPLACE knows the POSIX classes ([:digit:] and the like); Java writes them \p{Digit}.
-- A NULL replacement removes what matches, as in Oracle.
CREATE ALIAS REGEXP_REPLACE AS $$
String reemplazar(String texto, String patron, String reemplazo) {
    if (texto == null || patron == null) {
        return texto;
    }
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[:(\\w)(\\w*):\\]").matcher(patron);
    StringBuffer java = new StringBuffer();
    while (m.find()) {
        m.appendReplacement(java, "\\\\p{" + m.group(1).toUpperCase() + m.group(2) + "}");
    }
    m.appendTail(java);
    return texto.replaceAll(java.toString(), reemplazo == null ? "" : reemplazo);
} $$;

-- Service messages (MensajesDeServicio).
CREATE TABLE CAJAS.RESPUESTA (CODIGO NUMBER(6), MENSAJE VARCHAR2(200));

-- Dates, terminal security.
CREATE TABLE LINC.SFBDB_AAAZO (
  AFEPROHOY NUMBER(6));
CREATE TABLE LINC.SFBDB_DAMCS (
  DFE_ANO NUMBER(2), DFE_MES NUMBER(2), DVEDIAMES VARCHAR2(31), DVEDIARET VARCHAR2(31), DNUDIAMES NUMBER(2));
CREATE TABLE LINC.SFBDB_DXMUS (
  DCO_USUAR VARCHAR2(10), DNO_USUAR VARCHAR2(60));
CREATE TABLE LINC.SFBDB_AAMPR (
  ACO_PRODU NUMBER(3), ACO_COMPA VARCHAR2(3), ANUCUEPRO NUMBER(5), FSE_VISTA NUMBER(1), ACO_CONCE NUMBER(1));
CREATE TABLE LINC.SFBDB_AAMCO (
  ACO_COMPA VARCHAR2(3), ANO_COMPA VARCHAR2(60));
CREATE TABLE LINC.SFBDB_DXRUC (
  DCO_USUAR VARCHAR2(10), ACO_COMPA VARCHAR2(3));
CREATE TABLE LINC.SFBDB_DAMOF (
  DCO_OFICI NUMBER(3), DNO_OFICI VARCHAR2(60));
CREATE TABLE LINC.SFBDB_DXMTR (
  DCO_TRANS NUMBER(4), DCO_ISPEC VARCHAR2(6));
CREATE TABLE LINC.SFBDB_AAMTM (
  DCO_ISPEC VARCHAR2(6), ACO_CAUSA NUMBER(4));
CREATE TABLE LINC.SFBDB_AAMSM (
  DCO_ISPEC VARCHAR2(6), ACO_CAUSA NUMBER(4), ACOSUBCAU NUMBER(4));

-- WORK IN PROGRESS: each area's tables, to be folded into this script.
RUNSCRIPT FROM 'stubs/consultas.sql';
RUNSCRIPT FROM 'stubs/registros.sql';
RUNSCRIPT FROM 'stubs/ahorro.sql';
RUNSCRIPT FROM 'stubs/cheques.sql';
RUNSCRIPT FROM 'stubs/cumplimiento.sql';
RUNSCRIPT FROM 'stubs/facturacion.sql';
RUNSCRIPT FROM 'stubs/reversiones.sql';
RUNSCRIPT FROM 'stubs/vencimientos.sql';
