/*
 * Kind of a nominate bill (cadm_nominatebill.applykind).
 */
package kd.tdc.cadm.common.enums.nominate;

public enum ApplyKindEnum {
    /** 任职 */
    APPOINT("1"),
    /** 免职 */
    DISMISS("2");

    private final String number;

    ApplyKindEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
