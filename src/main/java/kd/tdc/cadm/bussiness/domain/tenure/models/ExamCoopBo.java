/*
 * Holds one inspection cooperation record as a plain serializable value: its id, item group name,
 * result, time used, whether it may be urged, comment, status, handler and handling time, plus the
 * ExamItemBo rows scored in it. The constructor fills only six of these, so comment, status,
 * handler id and handle time stay null until their setters are called.
 */
package kd.tdc.cadm.bussiness.domain.tenure.models;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 *
 * @description 考察协作对象
 *
 */
public class ExamCoopBo implements Serializable {

  /**
   * Fixed version id for Java serialization; it must stay unchanged only while the field layout
   * stays compatible with data already serialized.
   */
  private static final long serialVersionUID = -8364249747889461055L;
  /**
   * 协作ID
   */
  private Long coopId;

  /**
   * 项目组名称
   */
  private String itemGroupName;

  /**
   * 协作结果
   */
  private String coopResult;

  /**
   * 耗时
   */
  private BigDecimal timeUsed;

  /**
   * 能否催办
   */
  private Boolean canUrge;

  /**
   * 协作意见
   */
  private String coopComment;

  /**
   * 协作状态
   */
  private String coopStatus;

  /**
   * 处理人ID
   */
  private Long handlerId;

  /**
   * 处理时间
   */
  private Date handleTime;

  /**
   * No ordering or non-null rule is kept on this list, and the getter returns this same list
   * object rather than a copy.
   */
  private List<ExamItemBo> examItemBoList;

  /**
   * No argument is checked, so nulls, including a null canUrge Boolean, are stored as given and
   * only fail later if a caller unboxes them.
   */
  public ExamCoopBo(Long coopId, String itemGroupName,String coopResult, BigDecimal timeUsed, Boolean canUrge,
      List<ExamItemBo> examItemBoList) {
    this.coopId = coopId;
    this.itemGroupName = itemGroupName;
    this.coopResult = coopResult;
    this.timeUsed = timeUsed;
    this.canUrge = canUrge;
    // The caller's list object itself is stored, so later changes to that list are seen through
    // this object.
    this.examItemBoList = examItemBoList;
  }

  public Long getCoopId() {
    return coopId;
  }

  public void setCoopId(Long coopId) {
    this.coopId = coopId;
  }

  public String getItemGroupName() {
    return itemGroupName;
  }

  public void setItemGroupName(String itemGroupName) {
    this.itemGroupName = itemGroupName;
  }

  public BigDecimal getTimeUsed() {
    return timeUsed;
  }

  public void setTimeUsed(BigDecimal timeUsed) {
    this.timeUsed = timeUsed;
  }

  public List<ExamItemBo> getExamItemBoList() {
    return examItemBoList;
  }

  public void setExamItemBoList(List<ExamItemBo> examItemBoList) {
    this.examItemBoList = examItemBoList;
  }

  public Boolean getCanUrge() {
    return canUrge;
  }

  public void setCanUrge(Boolean canUrge) {
    this.canUrge = canUrge;
  }

  public String getCoopResult() {
    return coopResult;
  }

  public void setCoopResult(String coopResult) {
    this.coopResult = coopResult;
  }

  public String getCoopComment() {
    return coopComment;
  }

  public void setCoopComment(String coopComment) {
    this.coopComment = coopComment;
  }

  public String getCoopStatus() {
    return coopStatus;
  }

  public void setCoopStatus(String coopStatus) {
    this.coopStatus = coopStatus;
  }

  public Long getHandlerId() {
    return handlerId;
  }

  public void setHandlerId(Long handlerId) {
    this.handlerId = handlerId;
  }

  public Date getHandleTime() {
    return handleTime;
  }

  public void setHandleTime(Date handleTime) {
    this.handleTime = handleTime;
  }
}
