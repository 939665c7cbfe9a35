/*
 * Status of an exped cooperation (cadm_expedcooperate.coopstatus). Same codes as ExamCoopStatusEnum
 * for the states both have (ABANDONED is its DISCARD).
 */
package kd.tdc.cadm.common.enums.tenure;

public enum ExpedCoopStatusEnum {
    /** 未开始 */
    NOT_START("0"),
    /** 待处理 */
    TO_BE_HANDLED("1"),
    /** 已完成 */
    COMPLETED("2"),
    /** 已终止 */
    TERMINATED("3"),
    /** 已废弃 */
    ABANDONED("4");

    private final String number;

    ExpedCoopStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
