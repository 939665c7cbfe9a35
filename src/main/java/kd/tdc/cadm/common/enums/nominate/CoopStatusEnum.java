/*
 * Status of a review cooperation row (cadm_reviewbill.cooperateentry.coopstatus). Codes follow the
 * cooperation statuses of the examination enums: "1" to handle, "2" done, "3" terminated, "4" discarded.
 */
package kd.tdc.cadm.common.enums.nominate;

public enum CoopStatusEnum {
    /** 待处理 */
    WAIT("1"),
    /** 已处理 */
    PROCESSED("2"),
    /** 已终止 */
    TERMINATE("3"),
    /** 已废弃 */
    DISCARD("4");

    private final String number;

    CoopStatusEnum(String number) {
        this.number = number;
    }

    public String getVal() {
        return number;
    }
}
