/*
 * Status of the brew (deliberation) bill (cadm_brewbill.brewstatus).
 */
package kd.tdc.cadm.common.enums;

public enum BrewStatusEnum {
    /** 酝酿中 */
    BREWING("1"),
    /** 酝酿完成 */
    BREWOVER("2");

    private final String number;

    BrewStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
