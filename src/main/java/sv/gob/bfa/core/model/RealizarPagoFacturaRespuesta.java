/*
 * Holds the result of a bill payment as a mutable bean of seven Integer fields and nine BigDecimal
 * fields, each read and written through a plain getter and setter pair. No method validates,
 * converts or computes anything, so what one caller sets is exactly what a later caller reads.
 * Every field starts null and stays null until its setter runs, so readers must handle null for
 * any value the producing code left unset.
 */
package sv.gob.bfa.core.model;

import java.math.BigDecimal;

public class RealizarPagoFacturaRespuesta {

    /**
     * Date values are kept as Integer with no format enforced here; compare them with equals, not
     * ==, since identity of boxed Integer values only holds for small cached numbers.
     */
    private Integer fechaUltimoPago;
    /**
     * Each initial and final pair is stored independently, for both the anticipo and vencido
     * ranges; nothing checks that the initial value is not greater than the final one.
     */
    private Integer fechaInicialAfectaAnticipo;
    private Integer fechaFinalAfectaAnticipo;
    private Integer fechaInicialAfectaVencido;
    private Integer fechaFinalAfectaVencido;
    /**
     * The final invoice number is declared before the initial one, but the two are set separately
     * and neither bound is checked against the other.
     */
    private Integer numFacturaFinalAfectada;
    private Integer numFacturaInicialAfectada;
    /**
     * Amounts use BigDecimal so no binary rounding enters; compare them with compareTo, because
     * equals also compares scale and treats 1.0 and 1.00 as different.
     */
    private BigDecimal valorCapitalAfectado;
    private BigDecimal valorMoraAfectado;
    /**
     * The NotaPP amounts are kept exactly as given, with no rounding or scale applied here.
     */
    private BigDecimal valorGastoAjenoFacturadoNotaPP;
    private BigDecimal valorInteresCompensatorioFacturadoNotaPP;
    private BigDecimal valorGastoPropioFacturadoNotaPP;
    private BigDecimal valorInteresVencidoAfectadoNotaPP;
    private BigDecimal valorSeguroDaniosNotaPP;
    private BigDecimal valorSeguroVidaNotaPP;
    /**
     * Stored on its own; no method derives it from the other amounts or adds it to them.
     */
    private BigDecimal saldoTercerosValorAnterior;

    public Integer getFechaUltimoPago() {
        return fechaUltimoPago;
    }

    /**
     * Accepts null, which clears any date set earlier.
     */
    public void setFechaUltimoPago(Integer fechaUltimoPago) {
        this.fechaUltimoPago = fechaUltimoPago;
    }

    public Integer getFechaInicialAfectaAnticipo() {
        return fechaInicialAfectaAnticipo;
    }

    public void setFechaInicialAfectaAnticipo(Integer fechaInicialAfectaAnticipo) {
        this.fechaInicialAfectaAnticipo = fechaInicialAfectaAnticipo;
    }

    public Integer getFechaFinalAfectaAnticipo() {
        return fechaFinalAfectaAnticipo;
    }

    public void setFechaFinalAfectaAnticipo(Integer fechaFinalAfectaAnticipo) {
        this.fechaFinalAfectaAnticipo = fechaFinalAfectaAnticipo;
    }

    public Integer getFechaInicialAfectaVencido() {
        return fechaInicialAfectaVencido;
    }

    public void setFechaInicialAfectaVencido(Integer fechaInicialAfectaVencido) {
        this.fechaInicialAfectaVencido = fechaInicialAfectaVencido;
    }

    public Integer getFechaFinalAfectaVencido() {
        return fechaFinalAfectaVencido;
    }

    public void setFechaFinalAfectaVencido(Integer fechaFinalAfectaVencido) {
        this.fechaFinalAfectaVencido = fechaFinalAfectaVencido;
    }

    public Integer getNumFacturaFinalAfectada() {
        return numFacturaFinalAfectada;
    }

    public void setNumFacturaFinalAfectada(Integer numFacturaFinalAfectada) {
        this.numFacturaFinalAfectada = numFacturaFinalAfectada;
    }

    public Integer getNumFacturaInicialAfectada() {
        return numFacturaInicialAfectada;
    }

    public void setNumFacturaInicialAfectada(Integer numFacturaInicialAfectada) {
        this.numFacturaInicialAfectada = numFacturaInicialAfectada;
    }

    public BigDecimal getValorCapitalAfectado() {
        return valorCapitalAfectado;
    }

    public void setValorCapitalAfectado(BigDecimal valorCapitalAfectado) {
        this.valorCapitalAfectado = valorCapitalAfectado;
    }

    public BigDecimal getValorMoraAfectado() {
        return valorMoraAfectado;
    }

    public void setValorMoraAfectado(BigDecimal valorMoraAfectado) {
        this.valorMoraAfectado = valorMoraAfectado;
    }

    public BigDecimal getValorGastoAjenoFacturadoNotaPP() {
        return valorGastoAjenoFacturadoNotaPP;
    }

    public void setValorGastoAjenoFacturadoNotaPP(BigDecimal valorGastoAjenoFacturadoNotaPP) {
        this.valorGastoAjenoFacturadoNotaPP = valorGastoAjenoFacturadoNotaPP;
    }

    public BigDecimal getValorInteresCompensatorioFacturadoNotaPP() {
        return valorInteresCompensatorioFacturadoNotaPP;
    }

    public void setValorInteresCompensatorioFacturadoNotaPP(BigDecimal valorInteresCompensatorioFacturadoNotaPP) {
        this.valorInteresCompensatorioFacturadoNotaPP = valorInteresCompensatorioFacturadoNotaPP;
    }

    public BigDecimal getValorGastoPropioFacturadoNotaPP() {
        return valorGastoPropioFacturadoNotaPP;
    }

    public void setValorGastoPropioFacturadoNotaPP(BigDecimal valorGastoPropioFacturadoNotaPP) {
        this.valorGastoPropioFacturadoNotaPP = valorGastoPropioFacturadoNotaPP;
    }

    public BigDecimal getValorInteresVencidoAfectadoNotaPP() {
        return valorInteresVencidoAfectadoNotaPP;
    }

    public void setValorInteresVencidoAfectadoNotaPP(BigDecimal valorInteresVencidoAfectadoNotaPP) {
        this.valorInteresVencidoAfectadoNotaPP = valorInteresVencidoAfectadoNotaPP;
    }

    public BigDecimal getValorSeguroDaniosNotaPP() {
        return valorSeguroDaniosNotaPP;
    }

    public void setValorSeguroDaniosNotaPP(BigDecimal valorSeguroDaniosNotaPP) {
        this.valorSeguroDaniosNotaPP = valorSeguroDaniosNotaPP;
    }

    public BigDecimal getValorSeguroVidaNotaPP() {
        return valorSeguroVidaNotaPP;
    }

    public void setValorSeguroVidaNotaPP(BigDecimal valorSeguroVidaNotaPP) {
        this.valorSeguroVidaNotaPP = valorSeguroVidaNotaPP;
    }

    public BigDecimal getSaldoTercerosValorAnterior() {
        return saldoTercerosValorAnterior;
    }

    /**
     * The same BigDecimal instance is returned by the getter; since BigDecimal is immutable,
     * sharing the reference cannot let another caller change the stored amount.
     */
    public void setSaldoTercerosValorAnterior(BigDecimal saldoTercerosValorAnterior) {
        this.saldoTercerosValorAnterior = saldoTercerosValorAnterior;
    }

}
