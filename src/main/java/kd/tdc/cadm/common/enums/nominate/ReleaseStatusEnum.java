/*
 * Status of the release bill (cadm_appointrelease.releasestatus).
 */
package kd.tdc.cadm.common.enums.nominate;

import kd.bos.dataentity.resource.ResManager;

public enum ReleaseStatusEnum {
    NOT_TRIGGER("0", "未触发", "notstart"),
    BE_RELEASE("1", "待发布", "todo"),
    BE_EFFECTIVE("2", "待生效", "doing"),
    RE_PUBLICIZED("3", "待重新发布", "todo"),
    COMPLETED("4", "已完成", "done"),
    TERMINATED("5", "已终止", "end"),
    DEL("6", "已删除", "end");

    private final String number;
    private final String text;
    private final String statusType;

    ReleaseStatusEnum(String number, String text, String statusType) {
        this.number = number;
        this.text = text;
        this.statusType = statusType;
    }

    /** The code stored in the bill's status field. */
    public String getNum() {
        return number;
    }

    /** The status name shown to users. */
    public String getName() {
        return ResManager.loadKDString(text, "ReleaseStatusEnum_" + ordinal(), "tdc-cadm-business");
    }

    /** How the status is shown: notstart, todo, doing, done or end. */
    public String getStatusType() {
        return statusType;
    }

    /** The constant whose code is the given one, or null when none is. */
    public static ReleaseStatusEnum getEnumByVal(String number) {
        for (ReleaseStatusEnum value : values()) {
            if (value.number.equals(number)) {
                return value;
            }
        }
        return null;
    }
}
