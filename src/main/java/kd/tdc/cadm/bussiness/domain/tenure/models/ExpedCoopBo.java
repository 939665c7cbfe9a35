/*
 * Holds one report cooperation record as a serializable value: id, item group name, result,
 * comment, time used, handler, handling time, status and the ExamItemBo items reported on. Unlike
 * ExamCoopBo it has no urge flag, and its constructor also takes the comment and status, leaving
 * only handlerId and handleTime null until their setters are called.
 */
package kd.tdc.cadm.bussiness.domain.tenure.models;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 *
 * @description 述职协作对象
 *
 */
public class ExpedCoopBo implements Serializable {

  /**
   * Fixed version id for Java serialization; it must stay unchanged only while the field layout
   * stays compatible with data already serialized.
   */
  private static final long serialVersionUID = 3828091822854557933L;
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
   * 协作意见
   */
  private String coopComment;

  /**
   * 耗时
   */
  private BigDecimal timeUsed;

  /**
   * 处理人ID
   */
  private Long handlerId;

  /**
   * 处理时间
   */
  private Date handleTime;

  /**
   * 述职项目列表
   */
  private List<ExamItemBo> examItemBoList;
  /**
   * 协作状态
   */
  private String coopStatus;

  /**
   * Arguments are stored as given with no null checks; the item list is kept by reference, so this
   * object and the caller share the same list.
   */
  public ExpedCoopBo(Long coopId, String itemGroupName, String coopResult, String coopComment, BigDecimal timeUsed, List<ExamItemBo> examItemBoList, String coopStatus) {
    this.coopId = coopId;
    this.itemGroupName = itemGroupName;
    this.coopResult = coopResult;
    this.coopComment = coopComment;
    this.timeUsed = timeUsed;
    this.examItemBoList = examItemBoList;
    this.coopStatus = coopStatus;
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

  public List<ExamItemBo> getExamItemBoList() {
    return examItemBoList;
  }

  public void setExamItemBoList(List<ExamItemBo> examItemBoList) {
    this.examItemBoList = examItemBoList;
  }

  public String getCoopStatus() {
    return coopStatus;
  }

  public void setCoopStatus(String coopStatus) {
    this.coopStatus = coopStatus;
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
}
