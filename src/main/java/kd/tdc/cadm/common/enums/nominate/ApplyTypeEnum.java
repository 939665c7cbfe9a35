/*
 * Type of application of a nominate bill (cadm_nominatebill.applytype); the ordinary application
 * is "1".
 */
package kd.tdc.cadm.common.enums.nominate;

public enum ApplyTypeEnum {
    /** 快速任免 */
    FAST("2");

    private final String number;

    ApplyTypeEnum(String number) {
        this.number = number;
    }

    public String getVal() {
        return number;
    }
}
