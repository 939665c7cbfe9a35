/*
 * Status of an examination cooperation (cadm_examinecooperate.coopstatus). The codes are shared
 * with ExpedCoopStatusEnum: "0" not started, "1" to handle, "2" completed, "3" terminated, "4" discarded.
 */
package kd.tdc.cadm.common.enums.tenure;

public enum ExamCoopStatusEnum {
    /** 未开始 */
    NOT_START("0"),
    /** 待处理 */
    TO_BE_HANDLED("1"),
    /** 已终止 */
    TERMINATED("3"),
    /** 已废弃 */
    DISCARD("4");

    private final String number;

    ExamCoopStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
