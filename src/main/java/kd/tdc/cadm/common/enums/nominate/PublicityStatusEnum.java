/*
 * Status of the publicity bill (cadm_publicity.pubstatus).
 */
package kd.tdc.cadm.common.enums.nominate;

import kd.bos.dataentity.resource.ResManager;

public enum PublicityStatusEnum {
    NOT_TRIGGER("0", "未触发", "notstart"),
    BE_PUBLIC("1", "待公示", "todo"),
    BE_SUBMIT("2", "待提交", "todo"),
    RE_PUBLICIZED("3", "待重新公示", "todo"),
    IN_PUBLIC("4", "公示中", "doing"),
    BE_EFFECTIVE("5", "待生效", "doing"),
    COMPLETED("6", "已完成", "done"),
    TERMINATED("7", "已终止", "end"),
    DEL("8", "已删除", "end");

    private final String number;
    private final String text;
    private final String statusType;

    PublicityStatusEnum(String number, String text, String statusType) {
        this.number = number;
        this.text = text;
        this.statusType = statusType;
    }

    /** The code stored in the bill's status field. */
    public String getPubStatus() {
        return number;
    }

    /** The status name shown to users. */
    public String getDesc() {
        return ResManager.loadKDString(text, "PublicityStatusEnum_" + ordinal(), "tdc-cadm-business");
    }

    /** How the status is shown: notstart, todo, doing, done or end. */
    public String getStatusType() {
        return statusType;
    }

    /** The constant whose code is the given one, or null when none is. */
    public static PublicityStatusEnum getEnumByPubStatus(String number) {
        for (PublicityStatusEnum value : values()) {
            if (value.number.equals(number)) {
                return value;
            }
        }
        return null;
    }
}
