/*
 * Values of the cadre parameter isopencadm (hbss): which cadre system is on.
 * TDC means this app's cadre system is on.
 */
package kd.tdc.cadm.common.enums;

public enum CadreParamEnum {
    /** 干部系统为本应用（TDC） */
    TDC("2");

    private final String number;

    CadreParamEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
