/*
 * Nomination status of a nominate bill (cadm_nominatebill.nominatestatus).
 */
package kd.tdc.cadm.common.enums.nominate;

public enum NominateStatusEnum {
    /** 待提名 */
    WAIT_NOMINATE("0"),
    /** 待重新提交 */
    RESUBMIT_NOMINATE("1"),
    /** 提名成功 */
    SUCCESS_NOMINATE("2"),
    /** 提名终止 */
    TERMINATE_NOMINATE("3");

    private final String number;

    NominateStatusEnum(String number) {
        this.number = number;
    }

    public String getVal() {
        return number;
    }
}
