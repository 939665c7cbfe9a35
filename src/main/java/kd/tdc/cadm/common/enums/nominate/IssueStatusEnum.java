/*
 * Status of the issue bill (cadm_appointissue.issuestatus).
 */
package kd.tdc.cadm.common.enums.nominate;

import kd.bos.dataentity.resource.ResManager;

public enum IssueStatusEnum {
    UN_TRIGGER("0", "未触发", "notstart"),
    TOBE_ISSUE("1", "待签发", "todo"),
    HAS_ISSUED("2", "已签发", "done"),
    TERMINATED("3", "已终止", "end"),
    DEL("4", "已删除", "end");

    private final String number;
    private final String text;
    private final String statusType;

    IssueStatusEnum(String number, String text, String statusType) {
        this.number = number;
        this.text = text;
        this.statusType = statusType;
    }

    /** The code stored in the bill's status field. */
    public String getNumber() {
        return number;
    }

    /** The status name shown to users. */
    public String getStatusName() {
        return ResManager.loadKDString(text, "IssueStatusEnum_" + ordinal(), "tdc-cadm-business");
    }

    /** How the status is shown: notstart, todo, doing, done or end. */
    public String getStatusType() {
        return statusType;
    }

    /** The constant whose code is the given one, or null when none is. */
    public static IssueStatusEnum getEnumByStatus(String number) {
        for (IssueStatusEnum value : values()) {
            if (value.number.equals(number)) {
                return value;
            }
        }
        return null;
    }
}
