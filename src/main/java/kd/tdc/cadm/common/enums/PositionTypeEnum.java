/*
 * How an assignment is organised: by position or by job (ExternalDataService.getManagerEmpPos
 * switches on these numbers).
 */
package kd.tdc.cadm.common.enums;

public enum PositionTypeEnum {
    /** 职位 */
    POSITION("1"),
    /** 岗位 */
    JOB("2");

    private final String number;

    PositionTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
