/*
 * Status of a tenure (cadm_tenure.tenurestatus).
 */
package kd.tdc.cadm.common.enums.tenure;

public enum TenureStatusEnum {
    /** 试用中 */
    PROBATION("1"),
    /** 任职中 */
    ASSUME("2"),
    /** 已离任 */
    LEAVE("3");

    private final String number;

    TenureStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
