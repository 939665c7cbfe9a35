/*
 * Carries one candidate-matching result between services. For a candidate employee on a brew bill,
 * it pairs the person's position and job with the required position and job for one match
 * dimension. It also holds localized texts describing the person and each requirement, plus a
 * result string. It is a plain mutable bean with no validation, so any field may be null until
 * set. The nested MatchCode enum maps FIT, UNFIT and DEFAULT to the string codes "10", "20" and
 * "30"; matchResult is a plain String, so nothing in this class ties it to those codes.
 */
package kd.tdc.cadm.bussiness.domain.nominate.models;

import java.io.Serializable;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * @description: 匹配结果
 */
public class BrewMatchBo implements Serializable {

	/**
	 * Fixed serialization id that Java checks on deserialization; changing it makes instances
	 * serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 2237843989352632552L;

	/**
	 * 员工id
	 */
	private Long candEmployeeId;
	/**
	 * 酝酿动议单
	 */
	private Long brewBillId;
	/**
	 * 员工岗位
	 */
	private Long personPositionId;
	/**
	 * 岗位要求
	 */
	private Long matchPositionId;
	/**
	 * 人职位
	 */
	private Long personJobId;
	/**
	 * 职位要求
	 */
	private Long matchJobId;
	/**
	 * 匹配维度
	 */
	private String matchItemNumber;

	/**
	 * 个人情况
	 */
	private ILocaleString personInfo;
	/**
	 * 岗位要求
	 */
	private ILocaleString positionReq;
	/**
	 * 职等/职级要求
	 */
	private ILocaleString jobReq;
	/**
	 * 匹配结果
	 */
	private String matchResult;

	public Long getCandEmployeeId() {
		return candEmployeeId;
	}

	public void setCandEmployeeId(Long candEmployeeId) {
		this.candEmployeeId = candEmployeeId;
	}

	public Long getBrewBillId() {
		return brewBillId;
	}

	public void setBrewBillId(Long brewBillId) {
		this.brewBillId = brewBillId;
	}

	public Long getPersonPositionId() {
		return personPositionId;
	}

	public void setPersonPositionId(Long personPositionId) {
		this.personPositionId = personPositionId;
	}

	public Long getMatchPositionId() {
		return matchPositionId;
	}

	public void setMatchPositionId(Long matchPositionId) {
		this.matchPositionId = matchPositionId;
	}

	public Long getPersonJobId() {
		return personJobId;
	}

	public void setPersonJobId(Long personJobId) {
		this.personJobId = personJobId;
	}

	public Long getMatchJobId() {
		return matchJobId;
	}

	public void setMatchJobId(Long matchJobId) {
		this.matchJobId = matchJobId;
	}

	public String getMatchItemNumber() {
		return matchItemNumber;
	}

	public void setMatchItemNumber(String matchItemNumber) {
		this.matchItemNumber = matchItemNumber;
	}

	public ILocaleString getPersonInfo() {
		return personInfo;
	}

	public void setPersonInfo(ILocaleString personInfo) {
		this.personInfo = personInfo;
	}

	public ILocaleString getPositionReq() {
		return positionReq;
	}

	public void setPositionReq(ILocaleString positionReq) {
		this.positionReq = positionReq;
	}

	public ILocaleString getJobReq() {
		return jobReq;
	}

	public void setJobReq(ILocaleString jobReq) {
		this.jobReq = jobReq;
	}

	public String getMatchResult() {
		return matchResult;
	}

	public void setMatchResult(String matchResult) {
		this.matchResult = matchResult;
	}

	/**
	 * 匹配结果枚举
	 */
	public enum MatchCode{
		/**
		 * Each constant carries its own code string, and getMatchCode exposes that string rather
		 * than the ordinal, so reordering these constants leaves every code unchanged.
		 */
		FIT("10"), UNFIT("20"), DEFAULT("30");

		private final String matchCode;

		MatchCode(String matchCode) {
			this.matchCode = matchCode;
        }

		public String getMatchCode() {
			return matchCode;
		}
	}
}
