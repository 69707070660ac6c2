/*
 * Carries one charge record in thirteen String fields covering concept, cycle and payment ids,
 * dates, month, status and amounts, each with a plain getter and setter. Nothing here parses,
 * checks or computes, so callers must convert the text before doing sums or date comparisons. It
 * is Serializable, so a whole Cargo can be passed as one object, and toString writes every field.
 */
package mx.velvatec.interschool.domain;

import java.io.Serializable;

public class Cargo implements Serializable {

    /**
     * Amounts such as importe, recargo, descuento, importeBeca, totalPagado and saldo are kept as
     * text exactly as set, so a value like "1500.00" stays a string; any field never set stays
     * null.
     */
    private String concepto, idCiclo, idConceptoPago, fechaCargo,
            fechaVencimiento, mes, estatus, totalPagado, importe,
            recargo, descuento, importeBeca, saldo;

    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
    }

    public String getDescuento() {
        return descuento;
    }

    public void setDescuento(String descuento) {
        this.descuento = descuento;
    }

    public String getEstatus() {
        return estatus;
    }

    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }

    public String getFechaCargo() {
        return fechaCargo;
    }

    public void setFechaCargo(String fechaCargo) {
        this.fechaCargo = fechaCargo;
    }

    public String getFechaVencimiento() {
        return fechaVencimiento;
    }

    public void setFechaVencimiento(String fechaVencimiento) {
        this.fechaVencimiento = fechaVencimiento;
    }

    public String getIdCiclo() {
        return idCiclo;
    }

    public void setIdCiclo(String idCiclo) {
        this.idCiclo = idCiclo;
    }

    public String getIdConceptoPago() {
        return idConceptoPago;
    }

    public void setIdConceptoPago(String idConceptoPago) {
        this.idConceptoPago = idConceptoPago;
    }

    /**
     * Returns the stored text with no rounding or formatting, so an empty or null value passes
     * through unchanged.
     */
    public String getImporte() {
        return importe;
    }

    public void setImporte(String importe) {
        this.importe = importe;
    }

    public String getImporteBeca() {
        return importeBeca;
    }

    public void setImporteBeca(String importeBeca) {
        this.importeBeca = importeBeca;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String getRecargo() {
        return recargo;
    }

    public void setRecargo(String recargo) {
        this.recargo = recargo;
    }

    public String getSaldo() {
        return saldo;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public String getTotalPagado() {
        return totalPagado;
    }

    public void setTotalPagado(String totalPagado) {
        this.totalPagado = totalPagado;
    }

    /**
     * Fields appear in declaration order, not in the order of the getters above, and unset fields
     * print as null.
     */
    @Override
    public String toString() {
        return "Cargo{" +
                "concepto='" + concepto + '\'' +
                ", idCiclo='" + idCiclo + '\'' +
                ", idConceptoPago='" + idConceptoPago + '\'' +
                ", fechaCargo='" + fechaCargo + '\'' +
                ", fechaVencimiento='" + fechaVencimiento + '\'' +
                ", mes='" + mes + '\'' +
                ", estatus='" + estatus + '\'' +
                ", totalPagado='" + totalPagado + '\'' +
                ", importe='" + importe + '\'' +
                ", recargo='" + recargo + '\'' +
                ", descuento='" + descuento + '\'' +
                ", importeBeca='" + importeBeca + '\'' +
                ", saldo='" + saldo + '\'' +
                '}';
    }
}
