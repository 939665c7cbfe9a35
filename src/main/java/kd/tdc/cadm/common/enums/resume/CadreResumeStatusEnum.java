/*
 * Post status of a cadre resume (poststatus).
 */
package kd.tdc.cadm.common.enums.resume;

public enum CadreResumeStatusEnum {
    /** 在岗 */
    IN_WORK("1");

    private final String number;

    CadreResumeStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
