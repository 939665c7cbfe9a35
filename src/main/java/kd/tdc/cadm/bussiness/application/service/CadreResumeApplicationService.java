/*
 * Application-layer entry point for cadre resume records. Every public method builds a fresh
 * CadreResumeDomainService and hands the call to it, so no state is kept between calls. The only
 * logic of its own is in batchSave. It splits the incoming records into new and existing ones by
 * id. Before saving, it has setSeq renumber the rows of the learning, work, family and
 * admin-org-right entry collections. setSeq also fills each learning and work row's end-time text
 * from its end date, writing a localized "until now" label when the date is empty or falls on the
 * system max date.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.bussiness.domain.resume.service.CadreResumeDomainService;

/**
 * 干部履历应用层接口
 */
public class CadreResumeApplicationService {

    /**
     * 获取一个新的，空的干部履历dy
     *
     * @return 空的干部履历
     */
    public DynamicObject newDynamic() {
        // A new domain service is created per call here and in every other method, since the class
        // holds no fields.
        return new CadreResumeDomainService().newDynamic();
    }

    /**
     * 获取 教育经历/奖惩经历行记
     *
     * @param resume 干部档案履历实体
     * @return 教育经历/奖惩经历行记
     */
    public DynamicObjectCollection newEducationEntry(DynamicObject resume) {
        return new CadreResumeDomainService().emptyEducationEntry(resume);
    }

    /**
     * 获取 工作经历行记
     *
     * @param resume 干部档案履历实体
     * @return 工作经历行记
     */
    public DynamicObjectCollection newWorkEntry(DynamicObject resume) {
        return new CadreResumeDomainService().emptyWorkEntry(resume);
    }

    /**
     * 获取 家庭经历行记
     *
     * @param resume 干部档案履历实体
     * @return 家庭经历行记
     */
    public DynamicObjectCollection newFamilyEntry(DynamicObject resume) {
        return new CadreResumeDomainService().emptyFamilyEntry(resume);
    }

    /**
     * 获取 指定实体的空行记
     *
     * @param resume    干部档案履历实体
     * @param fieldName 实体名称
     * @return 实体行记
     */
    public DynamicObjectCollection emptyEntry(DynamicObject resume, String fieldName) {
        return new CadreResumeDomainService().emptyEntry(resume, fieldName);
    }

    /**
     * 批量保存干部档案履历数据
     *
     * @param dynamicObject 干部档案履历数据
     */
    public void batchSave(DynamicObject[] dynamicObject) {
        CadreResumeDomainService cadreResumeDomainService = new CadreResumeDomainService();

        // New and existing records are kept apart so that each group goes to the domain layer in
        // its own save call, with new records saved before updates.
        List<DynamicObject> addList = Lists.newArrayList();
        List<DynamicObject> updateList = Lists.newArrayList();

        Arrays.stream(dynamicObject).forEach(dynamic -> {
            // An id of 0 marks a record that has never been saved and goes to addList; any other
            // id, such as 1234, is treated as an update and goes to updateList.
            long id = dynamic.getLong("id");
            if (0L == id) {
                addList.add(dynamic);
            } else {
                updateList.add(dynamic);
            }

            // 行号重置
            setSeq(dynamic, "learnentryentity", true);
            setSeq(dynamic, "workentryentity", true);
            setSeq(dynamic, "familyentryentity", true);
            // The admin-org-right entry is passed false, so it is renumbered even when the record
            // carries the usersaved flag. The three entries above are left untouched for
            // user-saved records.
            setSeq(dynamic, "adminorgrightentity", false);
        });

        //  干部档案履历数据新增
        cadreResumeDomainService.batchSave(addList.toArray(new DynamicObject[]{}));

        //干部档案履历数据修改
        cadreResumeDomainService.batchSave(updateList.toArray(new DynamicObject[]{}));
    }

    /**
     * 批量保存干部档案履历
     *
     * @param dynamicObject 干部档案履历数据
     */
    public void commonBatchSave(DynamicObject[] dynamicObject) {
        // Saves the array exactly as given, without the new/update split, row renumbering or
        // end-time text that batchSave applies.
        new CadreResumeDomainService().batchSave(dynamicObject);
    }

    /**
     * 重置干部履历数据的行号
     *
     * @param dynamic    干部履历数据
     * @param entryName  需要重置行号数据的实体名称
     * @param ifCareSave 是否关心数据保存状态
     */
    @SuppressWarnings("all")
    private void setSeq(DynamicObject dynamic, String entryName, boolean ifCareSave) {
        DynamicObjectCollection entryEntity = dynamic.getDynamicObjectCollection(entryName);
        // 关心数据保存状态且用户已保存时，不进行下面的操作
        if (ifCareSave && dynamic.getBoolean("usersaved")) {
            // 用户已保存的，不需要进行行号重置
            return;
        }

        // “至今”文本
        String toNow = ResManager.loadKDString("至今", "CadreResumeApplicationService_0", "tdc-cadm-business",
                new Object[0]);

        // A null or empty collection leaves the record unchanged. Otherwise rows are numbered from
        // 1 in collection order, replacing any seq they carried; for example, three rows get seq
        // 1, 2 and 3.
        if (!CollectionUtils.isEmpty(entryEntity)) {
            // An AtomicInteger serves as the counter because a plain local int cannot be
            // reassigned inside the forEach lambda.
            AtomicInteger index = new AtomicInteger(1);
            entryEntity.forEach(obj -> {
                // 行号设置
                obj.set("seq", index.get());
                index.addAndGet(1);

                // 教育经历
                if ("learnentryentity".equals(entryName)) {

                    // 结束日期绑定结束时间文本，如果未输入结束日期则直接填入“至今”
                    Date graduationDate = obj.getDate("gradutiondate");
                    // An empty graduation date and one on the same day as
                    // HRDateTimeUtils.getSysMaxDate() are both treated as open-ended and get the
                    // "until now" text. Any other date is written as yyyy-MM-dd text.
                    if (null == graduationDate
                            || HRDateTimeUtils.dayEquals(graduationDate, HRDateTimeUtils.getSysMaxDate())) {
                        // 未输入结束日期则直接填入“至今”
                        obj.set("learnchangevalue", toNow);
                    } else {
                        // 输入了结束日期，则将结束日期设置为结束时间文本
                        obj.set("learnchangevalue", HRDateTimeUtils.format(graduationDate, "yyyy-MM-dd"));
                    }
                }

                // 工作经历
                if ("workentryentity".equals(entryName)) {

                    // 获取结束时间
                    Date endDate = obj.getDate("enddate");
                    // Work rows follow the same rule as learning rows. No end date, or an end date
                    // on the system max date, yields the "until now" text; otherwise the row gets
                    // the formatted day.
                    if (null == endDate
                            || HRDateTimeUtils.dayEquals(endDate, HRDateTimeUtils.getSysMaxDate())) {
                        obj.set("workchangevalue", toNow);
                    } else {
                        // 输入了结束日期，则将结束日期设置为结束时间文本
                        obj.set("workchangevalue", HRDateTimeUtils.format(endDate, "yyyy-MM-dd"));
                    }
                }
            });
        }
    }

    /**
     * 获取 需要更新“管理经历-年限”字段的干部履历数据
     *
     * @return 需要更新“管理经历-年限”字段的干部履历数据
     */
    public DynamicObject[] getNeedUpdateManagerLenData() {
        return new CadreResumeDomainService().getNeedUpdateManagerLenData();
    }

    /**
     * 根据主键获取干部履历行记
     *
     * @param selectProperties 选择待操作的字段
     * @param pkId             主键ID
     * @return 干部履历行记数据
     */
    @SuppressWarnings("unused")
    public DynamicObject queryEntryEntityById(String selectProperties, Object pkId) {
        return new CadreResumeDomainService().queryEntryEntityById(selectProperties, pkId);
    }

    /**
     * 批量查询 获取干部履历行记
     *
     * @param selectProperties 选择待操作的字段
     * @param pkIds            主键ID列表
     * @return 干部履历数据
     */
    public DynamicObject[] queryBills(String selectProperties, List<Object> pkIds) {
        // pkIds are passed on unchanged, and selectProperties names the fields the domain query
        // loads for each bill.
        return new CadreResumeDomainService().queryBills(selectProperties, pkIds);
    }

    /**
     * 获取婚姻状况
     * @param pkId 主键ID
     * @return 婚姻状况
     */
    public DynamicObject queryMarryStatus(Object pkId) {
        return new CadreResumeDomainService().queryMarryStatus(pkId);
    }

    /**
     * 查询履历档案表的 撰写人/审批人/审批日期
     *
     * @param pkId 主键ID
     * @return 撰写人/审批人/审批日期
     */
    public DynamicObject getWriteAndApproveInfo(Object pkId) {
        return new CadreResumeDomainService().getWriteAndApproveInfo(pkId);
    }

    /**
     * 根据人员ID列表查询多个干部履历简历
     * @param empIdList 人员ID列表
     * @return 干部履历
     */
    public DynamicObject[] queryByEmpIds(List<Long> empIdList){
        return new CadreResumeDomainService().queryByEmpIds(empIdList);
    }
}
