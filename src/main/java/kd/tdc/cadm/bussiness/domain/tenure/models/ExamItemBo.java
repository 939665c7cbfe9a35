/*
 * Carries one inspection item as a serializable value: a string id, name, description, a per-item
 * remark and a BigDecimal score. It is the element type of the item lists held by ExamCoopBo and
 * ExpedCoopBo.
 */
package kd.tdc.cadm.bussiness.domain.tenure.models;

import java.io.Serializable;
import java.math.BigDecimal;

public class ExamItemBo implements Serializable {

  private static final long serialVersionUID = 3990076503754297738L;
  private String examItemId;

  private String examItemName;

  private String description;

  private String itemRemark;

  private BigDecimal score;

  /**
   * Every field is set here and none is checked; score is kept exactly as given, including null,
   * and is never rounded or rescaled by this class.
   */
  public ExamItemBo(String examItemId, String examItemName, String description, String itemRemark, BigDecimal score) {
    this.examItemId = examItemId;
    this.examItemName = examItemName;
    this.description = description;
    this.itemRemark = itemRemark;
    this.score = score;
  }

  public String getExamItemId() {
    return examItemId;
  }

  public void setExamItemId(String examItemId) {
    this.examItemId = examItemId;
  }

  public String getExamItemName() {
    return examItemName;
  }

  public void setExamItemName(String examItemName) {
    this.examItemName = examItemName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getItemRemark() {
    return itemRemark;
  }

  public void setItemRemark(String itemRemark) {
    this.itemRemark = itemRemark;
  }

  public BigDecimal getScore() {
    return score;
  }

  public void setScore(BigDecimal score) {
    this.score = score;
  }
}
