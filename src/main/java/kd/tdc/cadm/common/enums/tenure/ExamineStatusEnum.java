/*
 * Status of the examine bill (cadm_examinebill.examinestatus).
 */
package kd.tdc.cadm.common.enums.tenure;

import kd.bos.dataentity.resource.ResManager;

public enum ExamineStatusEnum {
    NOT_TRIGGER("0", "未触发", "notstart"),
    TO_BE_EXAMINE("1", "待考察", "todo"),
    IN_EXAMINE("2", "考察中", "doing"),
    TERMINATED("3", "已终止", "end"),
    DEL("4", "已删除", "end");

    private final String number;
    private final String text;
    private final String statusType;

    ExamineStatusEnum(String number, String text, String statusType) {
        this.number = number;
        this.text = text;
        this.statusType = statusType;
    }

    /** The code stored in the bill's status field. */
    public String getNumber() {
        return number;
    }

    /** The status name shown to users. */
    public String getName() {
        return ResManager.loadKDString(text, "ExamineStatusEnum_" + ordinal(), "tdc-cadm-business");
    }

    /** How the status is shown: notstart, todo, doing, done or end. */
    public String getStatusType() {
        return statusType;
    }

    /** The constant whose code is the given one, or null when none is. */
    public static ExamineStatusEnum getEnumByVal(String number) {
        for (ExamineStatusEnum value : values()) {
            if (value.number.equals(number)) {
                return value;
            }
        }
        return null;
    }
}
