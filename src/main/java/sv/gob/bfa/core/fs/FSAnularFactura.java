/*
 * Reverses the invoices of a loan account that fall due on the payment date. It reads the rows of
 * linc.sfbdb_ppmfa that match the account's office, product, account number and due date, and that
 * carry either the advance-invoice motive or the extraordinary-payment motive. Each
 * extraordinary-payment row is deleted, and its interest and capital are added back onto pcp. If
 * an advance invoice turns up, FSRevertirPagoAdelantado runs on the same DatosOperacion, and the
 * PPAFA values it leaves there are read back and published again. When no advance invoice is
 * found, those values are published as zeros.
 */
package sv.gob.bfa.core.fs;

import java.math.BigDecimal;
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

public class FSAnularFactura extends FSBase {
	
	/**
	 * Prefix for every log line this class writes, so its messages can be told apart in shared
	 * logs.
	 */
	private static final String NOM_COD_FUNCION = "Funcion Interna PP210: Anular Factura: ";
	
	/*
	SELECT pfe_venci AS fechaVencimientoFactura,
		pnu_factu AS numFactura,
		pcomotemi AS codMotivoEmision,
		pva_inter AS valorInteresNormalFacturado,
		pva_capit AS valorCapital,
		glb_dtime AS glbDtime
	 from linc.sfbdb_ppmfa@DBLINK@
	where pcu_ofici = ?
	and pcu_produ = ?
	and pcunumcue = ?
	and pfe_venci = ?
	and pcomotemi IN (?,?)
	** parametros **
	1 codOficina
	2 codProducto
	3 numCuenta
	4 fechaPago
	5 codigo motivo emision factura adelantada
	6 codigo motivo emision factura abono extraordinario
	 */
	private static final String SELECT_SFBDB_PPMFA = "SELECT pfe_venci AS fechaVencimientoFactura,"
			+ "		pnu_factu AS numFactura,"
			+ "		pcomotemi AS codMotivoEmision,"
			+ "		pva_inter AS valorInteresNormalFacturado,"
			+ "		pva_capit AS valorCapital,"
			+ "		glb_dtime AS glbDtime"
			+ "	from linc.sfbdb_ppmfa@DBLINK@"
			+ "	where pcu_ofici = ?"
			+ "	and pcu_produ = ?"
			+ "	and pcunumcue = ?"
			+ "	and pfe_venci = ?"
			+ "	and pcomotemi IN (?,?)";
	
	/*
	delete linc.sfbdb_ppmfa@DBLINK@
	where glb_dtime = ? 
	 */
	private static final String DELETE_SFBDB_PPMFA = "delete linc.sfbdb_ppmfa@DBLINK@" +
	        " where glb_dtime = ?";
	
	public FSAnularFactura(JdbcTemplate jdbcTemplate, String dbLink) {
		super(jdbcTemplate, dbLink);
	}
	
    /**
     * Needs "pcp" and "fechaPago" in datos beforehand. It changes pcp in place and also writes the
     * PPAFA keys into datos for whoever runs next.
     */
    public void anularFactura(DatosOperacion datos)
            throws ServicioException, TipoDatoException, ParseException {
        // Zero stands for "no such invoice found"; the checks further down test against 0 to
        // decide whether to run the reversal and the renumbering.
        Integer numFacturaAdelantada = new Integer(0);
        Integer numFacturaExtraordinaria = new Integer(0);
        BigDecimal sumInteresDevengadoNoFacturadoV = BigDecimal.ZERO;

        CuentaPrestamo pcp;
        Integer fechaPago;
        try {
            // If either key is missing or has the wrong type, the method fails with code 21706
            // before any database work.
            pcp = datos.obtenerObjeto("pcp", CuentaPrestamo.class);
            fechaPago = datos.obtenerInteger("fechaPago");
        } catch (TipoDatoException e) {
            logger.error("Error recuperando objeto Cuenta Corriente:", e.getMessage(), e);
            throw new ServicioException(21706,
                    "Error recuperando objeto Cuenta Corriente.");
        }

        // The order must match the six placeholders of SELECT_SFBDB_PPMFA: office, product,
        // account, due date, then the two emission motives.
        Object[] paramsSFBDB_PPMFA = {
                pcp.getCodOficina(),
                pcp.getCodProducto(),
                pcp.getNumCuenta(),
                fechaPago,
                Constantes.PP_MOTIVO_EMISION_FACT_ADELANTADA,
                Constantes.PP_MOTIVO_EMISION_FACT_ABONO_EXTRA
        };
        // Counts the extraordinary-payment rows deleted, so the invoice number can be moved back
        // by that many at the end.
        Integer cantidad = 0;
        try {
            logger.debug(NOM_COD_FUNCION +
                    "Ejecutando sentencia SELECT SFBDB PPMFA, parametros: {}",
                    Arrays.toString(paramsSFBDB_PPMFA));
            List<Map<String, Object>> listadoFactura = jdbcTemplate
                    .queryForList(query(SELECT_SFBDB_PPMFA), paramsSFBDB_PPMFA);
            // If several advance rows match, the number of the last one read is the one kept.
            for (Map<String, Object> map : listadoFactura) {
                logger.debug(NOM_COD_FUNCION +
                        "Factura a procesar: {}", map);
                AdaptadorDeMapa adaptadorMapa = UtileriaDeDatos.adaptarMapa(map);
                if (UtileriaDeDatos.isEquals(adaptadorMapa.getInteger("codMotivoEmision"),
                        Constantes.PP_MOTIVO_EMISION_FACT_ADELANTADA)) {
                    numFacturaAdelantada = adaptadorMapa.getInteger("numFactura");
                    logger.debug(NOM_COD_FUNCION +
                            "numFacturaAdelantada: {}", numFacturaAdelantada);
                }

                // Example: two extraordinary rows with interest 10 and 5, capital 100 and 50, and
                // a saldoTeorico of 1000 leave a sum of 15, a saldoTeorico of 1150 and a cantidad
                // of 2.
                if (UtileriaDeDatos.isEquals(adaptadorMapa.getInteger("codMotivoEmision"),
                        Constantes.PP_MOTIVO_EMISION_FACT_ABONO_EXTRA)) {
                    cantidad++;
                    sumInteresDevengadoNoFacturadoV = sumInteresDevengadoNoFacturadoV
                            .add(adaptadorMapa.getBigDecimal("valorInteresNormalFacturado"));
                    pcp.setSaldoTeorico(adaptadorMapa.getBigDecimal("valorCapital")
                            .add(pcp.getSaldoTeorico()));
                    numFacturaExtraordinaria = adaptadorMapa.getInteger("numFactura");
                    logger.debug(NOM_COD_FUNCION +
                            "Ejecutando sentencia DELETE SFBDB PPMFA, parametros: {}",
                            adaptadorMapa.getLong("glbDtime"));
                    // The row's own glb_dtime identifies it, so only this invoice is removed.
                    jdbcTemplate.update(query(DELETE_SFBDB_PPMFA),
                            new Object[]{adaptadorMapa.getLong("glbDtime")});
                }
            }
        } catch (EmptyResultDataAccessException e) {
            // vacio
        }

        // The restored extraordinary interest goes onto the total already on pcp. The handoff
        // below passes zero so that it is not counted twice.
        BigDecimal sumInteres = sumInteresDevengadoNoFacturadoV
                .add(pcp.getSumInteresDevengadoNoFacturado());
        pcp.setSumInteresDevengadoNoFacturado(sumInteres);

        // The invoice being reversed fell due on the payment date itself.
        Integer fechaVencimientoFactura = fechaPago;
        Integer fechaVencimientoCapitalPPAFA = new Integer(0);
        Integer fechaVencimientoPPAFA = new Integer(0);
        Integer fechaProximaFacturacionPPAFA = new Integer(0);
        BigDecimal tasaInteresNormalPPAFA = BigDecimal.ZERO;
        Integer cantidadCuotasAdelantadasPPAFA = new Integer(0);

        if (!UtileriaDeDatos.isEquals(numFacturaAdelantada, new Integer(0))) {
            pcp.setNumFactura(numFacturaAdelantada);
            // pcp now carries the advance invoice number and is placed back in datos before the
            // reversal reads it.
            datos.agregarDato("pcp", pcp);
            datos.agregarDato("numFacturaAdelantada", numFacturaAdelantada);
            datos.agregarDato("fechaVencimientoFactura", fechaVencimientoFactura);
            // The extra-payment interest is already in pcp's sum (above), so none is handed on.
            datos.agregarDato("sumInteresDevengadoNoFacturadoV", BigDecimal.ZERO);
            FSRevertirPagoAdelantado reverPago = new FSRevertirPagoAdelantado(jdbcTemplate,
                    dbLink);
            // The reversal reads its inputs from datos and writes its PPAFA outputs into the same
            // datos.
            reverPago.revertirPagoAdelantado(datos);

            // Reads happen one after another; if one fails, that value and any after it keep their
            // zero defaults.
            try {
                fechaVencimientoCapitalPPAFA = datos
                        .obtenerInteger("fechaVencimientoCapitalPPAFA");

                fechaVencimientoPPAFA = datos
                        .obtenerInteger("fechaVencimientoPPAFA");

                fechaProximaFacturacionPPAFA = datos
                        .obtenerInteger("fechaProximaFacturacionPPAFA");

                tasaInteresNormalPPAFA = datos
                        .obtenerBigDecimal("tasaInteresNormalPPAFA");

                cantidadCuotasAdelantadasPPAFA = datos
                        .obtenerInteger("cantidadCuotasAdelantadasPPAFA");
            } catch (TipoDatoException | ParseException e) {
                // vacio
            }
        }

        // Always published, so later steps find every key even when no advance invoice was
        // reversed.
        datos.agregarDato("fechaVencimientoCapitalPPAFA",fechaVencimientoCapitalPPAFA);
        datos.agregarDato("fechaVencimientoPPAFA",fechaVencimientoPPAFA);
        datos.agregarDato("fechaProximaFacturacionPPAFA",fechaProximaFacturacionPPAFA);
        datos.agregarDato("tasaInteresNormalPPAFA",tasaInteresNormalPPAFA);
        datos.agregarDato("cantidadCuotasAdelantadasPPAFA",cantidadCuotasAdelantadasPPAFA);

        // The invoice number drops by the number of extra-payment rows deleted.
        if (!UtileriaDeDatos.isEquals(numFacturaExtraordinaria, new Integer(0))) {
            // Example: a numFactura of 7 with two extraordinary rows deleted becomes 5.
            pcp.setNumFactura(pcp.getNumFactura().intValue() - cantidad);
        }

        logger.debug(" finaliza" + NOM_COD_FUNCION);
    }

}
