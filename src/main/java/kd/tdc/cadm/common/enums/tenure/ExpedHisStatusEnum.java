/*
 * Status of an exped arrangement history record (cadm_expedhis.status).
 */
package kd.tdc.cadm.common.enums.tenure;

public enum ExpedHisStatusEnum {
    /** 有效 */
    VALID("1"),
    /** 已废弃 */
    DISCARD("2");

    private final String number;

    ExpedHisStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
