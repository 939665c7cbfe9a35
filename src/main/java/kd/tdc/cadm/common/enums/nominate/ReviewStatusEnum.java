/*
 * Status of the review bill (cadm_reviewbill.reviewstatus).
 */
package kd.tdc.cadm.common.enums.nominate;

import kd.bos.dataentity.resource.ResManager;

public enum ReviewStatusEnum {
    NOT_TRIGGER("0", "未触发", "notstart"),
    BE_REVIEW("1", "待评议", "todo"),
    IN_REVIEW("2", "评议中", "doing"),
    RESULT_SUBMITTED("3", "已提交结果", "done"),
    TERMINATED("4", "已终止", "end"),
    DEL("5", "已删除", "end");

    private final String number;
    private final String text;
    private final String statusType;

    ReviewStatusEnum(String number, String text, String statusType) {
        this.number = number;
        this.text = text;
        this.statusType = statusType;
    }

    /** The code stored in the bill's status field. */
    public String getReviewStatus() {
        return number;
    }

    /** The status name shown to users. */
    public String getDesc() {
        return ResManager.loadKDString(text, "ReviewStatusEnum_" + ordinal(), "tdc-cadm-business");
    }

    /** How the status is shown: notstart, todo, doing, done or end. */
    public String getStatusType() {
        return statusType;
    }

    /** The constant whose code is the given one, or null when none is. */
    public static ReviewStatusEnum getEnumByReviewStatus(String number) {
        for (ReviewStatusEnum value : values()) {
            if (value.number.equals(number)) {
                return value;
            }
        }
        return null;
    }

    /** A review round may be started only on a bill waiting for review (not one already in review). */
    public static boolean canReview(String number) {
        return BE_REVIEW.number.equals(number);
    }
}
