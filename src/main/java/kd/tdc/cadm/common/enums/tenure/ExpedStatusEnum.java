/*
 * Exped (probation review) status of an exped bill and its tenure (expedstatus).
 */
package kd.tdc.cadm.common.enums.tenure;

public enum ExpedStatusEnum {
    /** 未考察 */
    NOT("0"),
    /** 待考察 */
    TO_BE_EXAMINE("1"),
    /** 考察中 */
    IN_EXAMINE("2"),
    /** 已完成 */
    COMPLETE("3"),
    /** 已终止 */
    TERMINATED("4");

    private final String number;

    ExpedStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
