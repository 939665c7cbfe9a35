/*
 * Probation-end status of a tenure (positivestatus); " " (blank) means the tenure has no probation.
 */
package kd.tdc.cadm.common.enums.tenure;

public enum PositiveStatusEnum {
    /** 待转正 */
    TODO("1"),
    /** 转正未生效 */
    INEFFECTIVE("2");

    private final String number;

    PositiveStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
