/*
 * Appointment status of a nominate bill (cadm_nominatebill.appointstatus).
 */
package kd.tdc.cadm.common.enums.nominate;

public enum AppointStatusEnum {
    /** 待任免 */
    WAIT_APPOINT("0"),
    /** 任免中 */
    ING_APPOINT("1"),
    /** 任免成功 */
    SUCCESS_APPOINT("2"),
    /** 任免终止 */
    TERMINATE_APPOINT("3");

    private final String number;

    AppointStatusEnum(String number) {
        this.number = number;
    }

    public String getVal() {
        return number;
    }
}
