/*
 * Status of the qualification audit bill (cadm_appointaudit.appoauditstatus).
 */
package kd.tdc.cadm.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum AppointAuditStatusEnum {
    NOT_TRIGGER("0", "未触发", "notstart"),
    TO_BE_AUDIT("1", "待审查", "todo"),
    COMPLETE("2", "已完成", "done"),
    TERMINATED("3", "已终止", "end"),
    DEL("4", "已删除", "end");

    private final String number;
    private final String text;
    private final String statusType;

    AppointAuditStatusEnum(String number, String text, String statusType) {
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
        return ResManager.loadKDString(text, "AppointAuditStatusEnum_" + ordinal(), "tdc-cadm-business");
    }

    /** How the status is shown: notstart, todo, doing, done or end. */
    public String getStatusType() {
        return statusType;
    }

    /** The constant whose code is the given one, or null when none is. */
    public static AppointAuditStatusEnum getEnumByVal(String number) {
        for (AppointAuditStatusEnum value : values()) {
            if (value.number.equals(number)) {
                return value;
            }
        }
        return null;
    }
}
