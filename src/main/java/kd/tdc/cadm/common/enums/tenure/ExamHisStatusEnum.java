/*
 * Status of an examine or review history record (cadm_examinehis.status, cadm_reviewhis.status).
 */
package kd.tdc.cadm.common.enums.tenure;

public enum ExamHisStatusEnum {
    /** 有效 */
    VALID("1"),
    /** 已废弃 */
    DISCARD("2");

    private final String number;

    ExamHisStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
