/*
 * Collects form-side helpers for the cadm bills: clearing change flags on head and entry fields,
 * opening child forms (operation results, person card, appointment details, the dynamic bill
 * header) inside a container or as a modal, formatting person columns in list rows, and building
 * rating and label controls for exam items. The header path runs from showBillHead through
 * buildCustomParams, which combines the bill name from getBillName with the status pair from
 * getBillStatus, both keyed on the entity type name. Two nested ListDataProvider subclasses
 * post-process each fetched list page in place. The shared logger is used only by
 * DimissionIconProvider.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.RateAp;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.domain.nominate.service.BrewBillDomainServiceImpl;
import kd.tdc.cadm.bussiness.domain.tenure.models.ExamItemBo;
import kd.tdc.cadm.common.enums.AppointAuditStatusEnum;
import kd.tdc.cadm.common.enums.nominate.ApplyKindEnum;
import kd.tdc.cadm.common.enums.nominate.ApplyTypeEnum;
import kd.tdc.cadm.common.enums.nominate.IssueStatusEnum;
import kd.tdc.cadm.common.enums.nominate.PublicityStatusEnum;
import kd.tdc.cadm.common.enums.nominate.ReleaseStatusEnum;
import kd.tdc.cadm.common.enums.nominate.ReviewStatusEnum;
import kd.tdc.cadm.common.enums.tenure.ExamineStatusEnum;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.IEmployeeService;

import org.apache.commons.lang.StringUtils;

/**
 * 关于页面相关的公共方法
 */
public class CadmFormService {

    private static final Log logger = LogFactory.getLog(CadmFormService.class);


    /**
     * 设置模型属性，不触发数据变更事件
     *
     * @param model
     * @param propertyNames
     */

    public void setPropertyNotDataChanged(IDataModel model, String... propertyNames) {
        // Takes the model's data entity, passing true, and applies every flag clearing to that
        // object, so later change detection on it sees the listed fields as unchanged.
        DynamicObject dataEntity = model.getDataEntity(true);
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        Arrays.stream(propertyNames).forEach(propertyName -> {
            // 查找单据头属性
            IDataEntityProperty property = properties.get(propertyName);
            // A head-level property takes precedence: when the head has it, entry rows are never
            // touched, even if an entry has a field with the same name.
            if (property != null) {
                removePropertyChanged(dataEntity, propertyName);
            } else {
                // 单据头找不到属性，可能是分录属性
                List<ICollectionProperty> propertyList = dataEntity.getDataEntityType().getProperties().getCollectionProperties(false);
                if (CollectionUtils.isEmpty(propertyList)) {
                    return;
                }
                // 找出分录属性
                List<ICollectionProperty> entryPropertyList = propertyList.stream().filter(collectionProperty -> collectionProperty instanceof EntryProp).collect(Collectors.toList());
                entryPropertyList.forEach(entryProperty -> {
                    // The name is applied to every row of every entry, not just one entry;
                    // removePropertyChanged ignores rows whose type lacks the property, so only
                    // entries that hold it are affected.
                    DynamicObjectCollection collection = (DynamicObjectCollection) entryProperty.getValueFast(dataEntity);
                    if (CollectionUtils.isEmpty(collection)) {
                        return;
                    }
                    // Example: with entries A (3 rows) and B (2 rows) and a field that exists only
                    // in A, the three A rows are cleared and the two B rows are left unchanged.
                    collection.forEach(rowDataEntity -> removePropertyChanged(rowDataEntity, propertyName));
                });
            }
        });
    }


    /**
     * 设置模型属性不触发数据变更事件，分录属性只处理指定分录的指定行
     */
    public void setEntryPropertyNotDataChangedByRow(IDataModel model, String entryName, int rowIndex, String... propertyNames) {
        // Same lookup as setPropertyNotDataChanged, but for entry fields it narrows the work to a
        // single row of a single named entry.
        DynamicObject dataEntity = model.getDataEntity(true);
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        Arrays.stream(propertyNames).forEach(propertyName -> {
            // 查找单据头属性
            IDataEntityProperty property = properties.get(propertyName);
            if (property != null) {
                removePropertyChanged(dataEntity, propertyName);
            } else {
                // 单据头找不到属性，可能是分录属性
                List<ICollectionProperty> propertyList = dataEntity.getDataEntityType().getProperties().getCollectionProperties(false);
                if (CollectionUtils.isEmpty(propertyList)) {
                    return;
                }
                // 找出分录属性
                List<ICollectionProperty> entryPropertyList = propertyList.stream().filter(collectionProperty -> collectionProperty instanceof EntryProp).collect(Collectors.toList());
                entryPropertyList.forEach(entryProperty -> {
                    String name = entryProperty.getName();
                    // Entries whose name does not equal entryName exactly are skipped, so a
                    // misspelled entry name clears nothing and raises no error.
                    if (!entryName.equals(name)) {
                        return;
                    }
                    DynamicObject item = (DynamicObject) ((EntryProp) entryProperty).getItem(dataEntity, rowIndex);
                    // getItem may return null, for example for a row index past the end; the
                    // property is then skipped rather than failing.
                    if (null == item) {
                        return;
                    }
                    removePropertyChanged(item, propertyName);
                });
            }
        });

    }


    /**
     * Clears the business-changed flag for one property on one object; a name the object's type
     * does not know is ignored.
     */
    private void removePropertyChanged(DynamicObject dataEntity, String propertyName) {
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        IDataEntityProperty property = properties.get(propertyName);
        if (property != null) {
            // 基础属性引用类型需要处理
            if (property instanceof BasedataProp) {
                // A base-data reference keeps its flag on the companion "<name>_id" property, so
                // the flag is cleared there; for a field "org" the ordinal of "org_id" is used.
                property = properties.get(propertyName + "_id");
            } else if (property instanceof MulBasedataProp || property instanceof EntryProp) {
                // 多行基础属性 或者 分录属性处理
                if (property instanceof AttachmentProp) {
                    // Attachment properties also have their own flag cleared on the owning object,
                    // which the generic collection path below never does.
                    dataEntity.getDataEntityState().setBizChanged(property.getOrdinal(), Boolean.FALSE);
                }
                // For multi-valued base data and entries, each element's row-level change flag and
                // removed-items flag are reset, and the method returns without touching the
                // owner's flag for this property.
                DynamicObjectCollection entryEntities = (DynamicObjectCollection) property.getValueFast(dataEntity);
                entryEntities.forEach(entry -> {
                    entry.getDataEntityState().setBizChanged(Boolean.FALSE);
                    entry.getDataEntityState().setRemovedItems(Boolean.FALSE);
                });
                return;
            }
            dataEntity.getDataEntityState().setBizChanged(property.getOrdinal(), Boolean.FALSE);
        }
    }


    /**
     * 展示 错误原因
     *
     * @param errorMsg
     * @param view
     */
    public void showBosDefaultOperationResult(String title, List<String> errorMsg, IFormView view) {
        // Opens the platform operation-result form as a modal, passing the title and the message
        // list as custom parameters and hiding the form's own title bar.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("bos_operationresult");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("title", title);
        formShowParameter.setCustomParam("errorMsg", errorMsg);
        formShowParameter.setShowTitle(false);
        view.showForm(formShowParameter);
    }

    /**
     * 展示人员卡片动态表单
     *
     * @param view           视图
     * @param targetFlexName 目标容器
     */
    public void showPersonInfoCard(IFormView view, String targetFlexName) {
        // Embeds the read-only cadm_appointbaseinfo card into the given container for the current
        // bill's employee.
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("cadm_appointbaseinfo");
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The host form's id picks the source field: cadm_reviewhelpbill keeps the person in
        // entryemp, every other form in employee; a missing reference yields whatever getString
        // returns for the id.
        if (view.getFormShowParameter().getFormId().equals("cadm_reviewhelpbill")) {
            formShowParameter.setCustomParam("employee", dataEntity.getString("entryemp.id"));
        } else {
            formShowParameter.setCustomParam("employee", dataEntity.getString("employee.id"));
        }
        formShowParameter.getOpenStyle().setTargetKey(targetFlexName);
        view.showForm(formShowParameter);
    }

    /**
     * 展示 任免信息的 简介 模块
     *
     * @param view           视图
     * @param targetFlexName 目标容器
     */
    public void showAppointInfoFlex(IFormView view, String targetFlexName, List<String> hideFlexList) {
        // Embeds the linked appointment or dismissal bill read-only into targetFlexName;
        // hideFlexList is passed through as "hiddenPage" for the embedded form to use.
        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObject dynamicObject = dataEntity.getDynamicObject("nominatebill");
        //没有关联任免单时不展示任免信息
        if (dynamicObject == null) {
            // With no linked nominatebill nothing is shown and the container keeps its previous
            // content.
            return;
        }
        BillShowParameter showParameter = new BillShowParameter();
        String applyKind = dynamicObject.getString("applykind");
        //按申请类型区分任职与免职
        if (ApplyKindEnum.APPOINT.getNumber().equals(applyKind)) {
            showParameter.setFormId("cadm_nominatebill_inh");
        } else {
            showParameter.setFormId("cadm_dismissbill_inh");
        }
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setPkId(dataEntity.getDynamicObject("nominatebill").getPkValue());
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetFlexName);
        showParameter.setCustomParam("hiddenPage", hideFlexList);
        // isOpen is TRUE here, whereas tenureShowAppointInfo passes FALSE, so the embedded form
        // can tell the two callers apart.
        showParameter.setCustomParam("isOpen", Boolean.TRUE);
        view.showForm(showParameter);
    }

    /**
     * Convenience overload that hides nothing, passing an empty list as hiddenPage.
     */
    public void showAppointInfoFlex(IFormView view, String targetFlexName) {
        this.showAppointInfoFlex(view, targetFlexName, new ArrayList());
    }

    /**
     * 展示任免详情
     *
     * @param view       视图
     * @param targetFlex 目标容器
     * @param appointDO  当前行记录
     */
    public void tenureShowAppointInfo(IFormView view, String targetFlex, DynamicObject appointDO) {
        // Unlike showAppointInfoFlex, the caller passes the appointment record itself, so both the
        // form choice and the primary key come from appointDO and the host bill is not read.
        String applyKind = appointDO.getString("applykind");
        BillShowParameter showParameter = new BillShowParameter();
        //按申请类型区分任职与免职
        if (ApplyKindEnum.APPOINT.getNumber().equals(applyKind)) {
            showParameter.setFormId("cadm_nominatebill_inh");
        } else {
            showParameter.setFormId("cadm_dismissbill_inh");
        }
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetFlex);
        showParameter.setPkId(appointDO.getPkValue());
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setCustomParam("isOpen", Boolean.FALSE);
        view.showForm(showParameter);
    }

    /**
     * 单据列表中经办人有多个时，实现分号分割列表显示
     *
     * @param eve
     */
    public void billListShowHandler(PackageDataEvent eve) {
        // Defaults the person field to "handler".
        billListShowHandler(eve, "handler");
    }

    /**
     * Sets the list cell's display text to "name number" for one person or joins them with ";" for
     * several; for two people this yields "A 001;B 002".
     */
    public void billListShowHandler(PackageDataEvent eve, String fieldName) {
        String peopleName = "";
        DynamicObject rowData = eve.getRowData();
        Object fieldValue = rowData.get(fieldName);
        // A multi-valued base-data field arrives as a collection of link rows, and the person
        // itself sits in each row's fbasedataid.
        if (fieldValue instanceof DynamicObjectCollection) {
            DynamicObjectCollection handler = (DynamicObjectCollection) fieldValue;
            List<String> names = new ArrayList<>();
            for (DynamicObject item : handler) {
                DynamicObject per = item.getDynamicObject("fbasedataid");
                String number = per.getString("number");
                String name = per.getString("name");
                names.add(name + " " + number);
            }
            peopleName = StringUtils.join(names.toArray(), ";");
        }
        // Any other value, null included, leaves peopleName as the empty string, so the cell shows
        // blank instead of its default formatting.
        if (fieldValue instanceof DynamicObject) {
            DynamicObject handler = (DynamicObject) fieldValue;
            String number = handler.getString("number");
            String name = handler.getString("name");
            peopleName = name + " " + number;
        }
        eve.setFormatValue(peopleName);
    }

    /**
     * 酝酿单的人选列表显示处理
     *
     * @param eve
     */
    public void billListShowBrewList(PackageDataEvent eve, String listField) {
        // Assumes listField is a multi-valued field on the row; the cast fails for any other kind
        // of value, and an empty collection shows as an empty string.
        DynamicObject rowData = eve.getRowData();
        DynamicObjectCollection listFieldCol = (DynamicObjectCollection) rowData.get(listField);
        List<String> names = new ArrayList<>();
        for (DynamicObject item : listFieldCol) {
            DynamicObject per = item.getDynamicObject("fbasedataid");
            String number,name;
            //候选人分录的工号取 empnumber
            if ("brewcandidate".equals(listField)) {
                number = per.getString("empnumber");
                name = per.getString("name");
            } else {
                number = per.getString("number");
                name = per.getString("name");
            }
            names.add(name + " " + number);
        }
        String peopleName = StringUtils.join(names.toArray(), ";");
        eve.setFormatValue(peopleName);
    }

    /**
     * 展示动态表头
     *
     * @param view 视图
     */
    @SuppressWarnings("unchecked")
    public void showBillHead(IFormView view, String targetKey) {
        // 当前单据对象
        DynamicObject billDy = view.getModel().getDataEntity();
        // The header parameters are derived from the bill currently in the view; callers that
        // already have a parameter map can use the overload below.
        Map<String, Object> customParams = buildCustomParams(billDy);
        showBillHead(view, targetKey, customParams);
    }

    public void showBillHead(IFormView view, String targetKey, Map<String, Object> customParams) {
        // Embeds the read-only cadm_headbillinfo form into targetKey; the whole map replaces the
        // custom parameters rather than adding to them.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cadm_headbillinfo");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setCustomParams(customParams);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        view.showForm(showParameter);
    }

    /**
     * 动态参数
     *
     * @return 动态参数
     */
    private Map<String, Object> buildCustomParams(DynamicObject bill) {
        // Keys produced: billno, appointtype, orgname, billtypename, statusname and statustype
        // when the type is known, handlername and handlernumber when a handler exists, handletime
        // and isfastapply.
        Map<String, Object> customParams = new HashMap<>();
        String entityName = bill.getDataEntityType().getName();
        customParams.put("billno", bill.getString("billno"));
        // Reads the appointment type through the linked nominatebill, so the bill must have that
        // link set.
        customParams.put("appointtype", bill.getDynamicObject("nominatebill").getString("appointtype.name"));
        customParams.put("orgname", bill.getString("org.name"));
        // billtypename is null for entity types getBillName does not know.
        customParams.put("billtypename", getBillName(entityName));
        //状态
        Map<String, Object> billStatus = getBillStatus(bill, entityName);
        customParams.putAll(billStatus);

        HRBaseServiceHelper bosUserServiceHelper = new HRBaseServiceHelper("bos_user");
        long userId = bill.getLong("dealuser.id");
        // A dealuser id of 0 means no handler is set; the user is then not loaded and the two
        // handler keys are left out of the map.
        if (userId != 0) {
            DynamicObject dealUser = bosUserServiceHelper.loadOne(userId);
            if (!Objects.isNull(dealUser)) {
                String handlerName = dealUser.getString("name");
                String handlerNumber = dealUser.getString("number");
                customParams.put("handlername", handlerName);
                customParams.put("handlernumber", handlerNumber);
            }
        }
        customParams.put("handletime", bill.getDate("dealtime"));
        // 是否为快速任免
        String applyType = bill.getString("nominatebill.applytype");
        // Stored as a Boolean: true only when the linked bill's applytype equals the FAST value,
        // false for any other value or null.
        customParams.put("isfastapply", ApplyTypeEnum.FAST.getVal().equals(applyType));
        return customParams;
    }

    /**
     * Maps the bill's entity type to its own status field and enum and returns the display name
     * and statustype under fixed keys; each enum exposes the name through a different getter.
     */
    private Map<String, Object> getBillStatus(DynamicObject bill, String entityName) {
        Map<String, Object> billStatusMap = new HashMap<>(16);

        switch (entityName) {
            case "cadm_reviewbill":
                ReviewStatusEnum reviewStatus = ReviewStatusEnum.getEnumByReviewStatus(bill.getString("reviewstatus"));
                billStatusMap.put("statusname", reviewStatus.getDesc());
                billStatusMap.put("statustype", reviewStatus.getStatusType());
                return billStatusMap;
            case "cadm_publicity":
                PublicityStatusEnum pubStatus = PublicityStatusEnum.getEnumByPubStatus(bill.getString("pubstatus"));
                billStatusMap.put("statusname", pubStatus.getDesc());
                billStatusMap.put("statustype", pubStatus.getStatusType());
                return billStatusMap;
            case "cadm_examinebill":
                ExamineStatusEnum examineStatus = ExamineStatusEnum.getEnumByVal(bill.getString("examinestatus"));
                billStatusMap.put("statusname", examineStatus.getName());
                billStatusMap.put("statustype", examineStatus.getStatusType());
                return billStatusMap;
            case "cadm_appointrelease":
                ReleaseStatusEnum releaseStatus = ReleaseStatusEnum.getEnumByVal(bill.getString("releasestatus"));
                billStatusMap.put("statusname", releaseStatus.getName());
                billStatusMap.put("statustype", releaseStatus.getStatusType());
                return billStatusMap;
            case "cadm_appointissue":
                IssueStatusEnum issueStatus = IssueStatusEnum.getEnumByStatus(bill.getString("issuestatus"));
                billStatusMap.put("statusname", issueStatus.getStatusName());
                billStatusMap.put("statustype", issueStatus.getStatusType());
                return billStatusMap;
            case "cadm_appointaudit":
                AppointAuditStatusEnum auditStatus = AppointAuditStatusEnum.getEnumByVal(bill.getString("appoauditstatus"));
                billStatusMap.put("statusname", auditStatus.getName());
                billStatusMap.put("statustype", auditStatus.getStatusType());
                return billStatusMap;
            // Unknown entity types get an empty map, so putAll in buildCustomParams adds no status
            // keys.
            default:
                return billStatusMap;
        }
    }

    /**
     * 获取单据名称
     *
     * @param entityName 类型
     * @return 名称文本
     */
    private String getBillName(String entityName) {
        // The map is rebuilt and the localized texts reloaded on every call; a type not listed
        // returns null.
        Map<String, String> billInfoNames = Maps.newHashMap();
        billInfoNames.put("cadm_publicity", ResManager.loadKDString("公示", "CadmFormService_0", "tdc-cadm-business"));
        billInfoNames.put("cadm_reviewbill", ResManager.loadKDString("评议记录", "CadmFormService_1", "tdc-cadm-business"));
        billInfoNames.put("cadm_examinebill", ResManager.loadKDString("考察记录", "CadmFormService_2", "tdc-cadm-business"));
        billInfoNames.put("cadm_appointrelease", ResManager.loadKDString("发布", "CadmFormService_3", "tdc-cadm-business"));
        billInfoNames.put("cadm_appointaudit", ResManager.loadKDString("资格审查", "CadmFormService_4", "tdc-cadm-business"));
        billInfoNames.put("cadm_appointissue", ResManager.loadKDString("签发", "CadmFormService_5", "tdc-cadm-business"));
        return billInfoNames.get(entityName);
    }

    /**
     * 获取状态描述
     *
     * @param formId
     * @return
     */
    public String getActBillStatusDesc(String formId) {
        // Returns the localized label for the status column of each of the six bill types, or the
        // empty string for any other form id.
        switch (formId) {
            case "cadm_examinebill":
                return ResManager.loadKDString("考察状态", "CadmFormService_6", "tdc-cadm-business");
            case "cadm_publicity":
                return ResManager.loadKDString("公示状态", "CadmFormService_7", "tdc-cadm-business");
            case "cadm_reviewbill":
                return ResManager.loadKDString("评议状态", "CadmFormService_8", "tdc-cadm-business");
            case "cadm_appointrelease":
                return ResManager.loadKDString("发布状态", "CadmFormService_9", "tdc-cadm-business");
            case "cadm_appointissue":
                return ResManager.loadKDString("签发状态", "CadmFormService_10", "tdc-cadm-business");
            case "cadm_appointaudit":
                return ResManager.loadKDString("审查状态", "CadmFormService_11", "tdc-cadm-business");
            default:
                return "";
        }
    }

    /**
     * 获取状态名称文本
     *
     * @param actBill 业务单据数据包
     * @return 状态名称文本
     */
    public String getStatusName(DynamicObject actBill) {
        // Same six entity types and status fields as getBillStatus, but returns only the display
        // name; other types give the empty string.
        String entityName = actBill.getDataEntityType().getName();
        switch (entityName) {
            case "cadm_examinebill":
                return ExamineStatusEnum.getEnumByVal(actBill.getString("examinestatus")).getName();
            case "cadm_publicity":
                return PublicityStatusEnum.getEnumByPubStatus(actBill.getString("pubstatus")).getDesc();
            case "cadm_reviewbill":
                return ReviewStatusEnum.getEnumByReviewStatus(actBill.getString("reviewstatus")).getDesc();
            case "cadm_appointrelease":
                return ReleaseStatusEnum.getEnumByVal(actBill.getString("releasestatus")).getName();
            case "cadm_appointissue":
                return IssueStatusEnum.getEnumByStatus(actBill.getString("issuestatus")).getStatusName();
            case "cadm_appointaudit":
                return AppointAuditStatusEnum.getEnumByVal(actBill.getString("appoauditstatus")).getName();
            default:
                return "";
        }
    }

    /**
     * 将协同单据的分录转换为考察项列表
     *
     * @param coopBill 协同单据
     * @return 考察项列表
     */
    public List<ExamItemBo> convertCoopBillToExamItemBos(DynamicObject coopBill) {
        // A null bill gives an empty list instead of null, so callers can iterate the result
        // directly.
        if (coopBill == null) {
            return Lists.newArrayList();
        }
        // One ExamItemBo is built per entry row, in row order, with the item's id, name and
        // description and the row's score.
        DynamicObjectCollection entryEntity = coopBill.getDynamicObjectCollection("entryentity");
        List<ExamItemBo> examItemBoList = new ArrayList<>(entryEntity.size());
        for (DynamicObject entryRow : entryEntity) {
            DynamicObject examItem = entryRow.getDynamicObject("examitem");
            String examItemId = examItem.getString("id");
            String examItemName = examItem.getString("name");
            String description = examItem.getString("description");
            BigDecimal score = entryRow.getBigDecimal("score");
            // itemremark is optional on the row type; when the type lacks it the remark becomes
            // the empty string instead of failing the lookup.
            String itemRemark = entryRow.containsProperty("itemremark") ? entryRow.getString("itemremark") : "";
            examItemBoList.add(new ExamItemBo(examItemId, examItemName, description, itemRemark, score));
        }
        return examItemBoList;
    }


    // 列表中多选人员字段显示为 "姓名 工号"
    public static class CadmListShowHandler extends ListDataProvider {
        /**
         * Set from the constructor and not read by getData.
         */
        private final AbstractFormPlugin plugin;
        private final String fieldName;

        public CadmListShowHandler(AbstractFormPlugin plugin, String fieldName) {
            this.plugin = plugin;
            this.fieldName = fieldName;
        }

        @Override
        @SuppressWarnings("unchecked")
        public DynamicObjectCollection getData(int start, int limit) {
            // Rewrites the person names on the fetched page in place so a multi-person column
            // shows "name number" for each person.
            DynamicObjectCollection pageData = super.getData(start, limit);
            if (pageData.isEmpty()) {
                return pageData;
            }
            // Tracks the user objects already rewritten on this page, so a person appearing in
            // several rows is suffixed once and not turned into "name 001 001".
            Set<DynamicObject> handledUserSet = new HashSet<>(16);
            // All rows share one type, so checking the first row decides whether the page has the
            // field at all; without it the page is returned unchanged.
            if (!pageData.get(0).getDataEntityType().getProperties().containsKey(fieldName)) {
                return pageData;
            }
            pageData.forEach(row -> {
                DynamicObjectCollection coopHandler = row.getDynamicObjectCollection(fieldName);
                coopHandler.forEach(handler -> {
                    DynamicObject user = handler.getDynamicObject("fbasedataid");
                    if (handledUserSet.contains(user)) {
                        return;
                    }
                    String userName = user.getString("name");
                    String userNumber = user.getString("number");
                    // The change is made on the loaded base-data object, so it affects this page's
                    // data only, not the stored user record.
                    user.set("name", userName + " " + userNumber);
                    handledUserSet.add(user);
                });
            });
            return pageData;
        }
    }

    // 展示离职图标
    public static class DimissionIconProvider extends ListDataProvider {
        private final String fieldName;
        private final List<String> statusList;

        /**
         * statusList holds the fieldName values for which a departed employee should be flagged.
         */
        public DimissionIconProvider(String fieldName, List<String> statusList) {
            this.fieldName = fieldName;
            this.statusList = statusList;
        }

        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            // Adds a string column "dimissionicon" to every row of the page, "1" to show the
            // departure icon and "0" otherwise.
            DynamicObjectCollection superList = super.getData(start, limit);
            try {
                if (superList.isEmpty()) {
                    return superList;
                }
                // Both the employee reference and the status field must exist on the row type;
                // otherwise the page is returned without the extra column.
                if (superList.get(0).getDataEntityType().getProperties().containsKey("employee") && superList.get(0).getDataEntityType().getProperties().containsKey(fieldName)) {
                    // Distinct employee ids are checked in a single batch call instead of one call
                    // per row.
                    List<Long> empIds = superList.stream().map(p -> p.getLong("employee.id")).distinct().collect(Collectors.toList());
                    Map<Long, Boolean> checkEmployeeStatusMap = IEmployeeService.getInstance().checkEmployeeStatusByEmpIds(empIds);
                    DynamicObjectType dynamicObjectType = superList.getDynamicObjectType();
                    // Registering on the page's type with default "0" gives every row the column
                    // before any row is set to "1".
                    dynamicObjectType.registerProperty("dimissionicon", String.class, "0", false);
                    superList.forEach(dynamicObject -> {
                        long personId = dynamicObject.getLong("employee.id");
                        // An employee missing from the result map counts as employed, so no icon
                        // is shown for it.
                        Boolean isEmployed = checkEmployeeStatusMap.getOrDefault(personId, Boolean.TRUE);
                        String status = dynamicObject.getString(fieldName);
                        // Example: with statusList ["X"], a row whose status is "X" and whose
                        // employee maps to false gets "1"; the same row with status "Y", or with
                        // an empty or null statusList, keeps "0".
                        if (!CollectionUtils.isEmpty(statusList) && statusList.contains(status) && !isEmployed) {
                            dynamicObject.set("dimissionicon", "1");
                        }
                    });

                }
                return superList;
            } catch (Exception exception) {
                // Any failure is logged with its stack trace and rethrown as a business exception
                // carrying only the original message.
                logger.error("DimissionIconProvider ex:", exception);
                throw new KDBizException(exception.getMessage());
            }
        }
    }

    /**
     * 构建顶部边距样式
     *
     * @param marginTop 顶部边距px
     * @return 样式
     */
    private Style createMarginTopStyle(String marginTop) {
        // Builds a style whose only setting is the top margin, given as a CSS length string such
        // as "8px".
        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop(marginTop);
        style.setMargin(margin);
        return style;
    }


    /**
     * 构建评分 AP
     *
     * @param examItemId 考察项ID
     * @param lock       是否锁定：只读
     * @return 评分控件
     */
    public RateAp createRateAp(String examItemId, String lock) {
        // Rating control for one exam item, placed 8px below the previous control.
        Style style = createMarginTopStyle("8px");
        // 评分
        RateAp rateAp = new RateAp();
        // Id and key are both "rateap-" plus the item id, e.g. "rateap-1001" for item 1001, so
        // each item needs a distinct id to keep the keys unique.
        rateAp.setId("rateap-" + examItemId);
        rateAp.setKey("rateap-" + examItemId);
        // Half steps are allowed, so a score may land on a half value.
        rateAp.setAllowHalf(true);
        rateAp.setShowTextType(1);
        rateAp.setStyle(style);
        // lock is applied only when non-empty; null or "" leaves the control's default lock
        // setting.
        if (HRStringUtils.isNotEmpty(lock)) {
            rateAp.setLock(lock);
        }
        return rateAp;
    }

    /**
     * 构建文本 AP
     *
     * @param index      序号
     * @param examItemBo 考察项
     * @return 文本控件
     */
    public LabelAp createLabelAp(int index, ExamItemBo examItemBo) {
        Style style = createMarginTopStyle("16px");
        String examItemId = examItemBo.getExamItemId();
        String examItemName = examItemBo.getExamItemName();
        String description = examItemBo.getDescription();
        LabelAp labelAp = new LabelAp();
        String labelApId = "labelAp-" + examItemId;
        labelAp.setId(labelApId);
        labelAp.setKey(labelApId);
        // Caption is "index、name：description"; index 1, name N and description D give "1、N：D".
        // MessageFormat formats the int with grouping, so 1000 would read "1,000".
        labelAp.setName(new LocaleString(MessageFormat.format("{0}、{1}：{2}", index, examItemName, description)));
        labelAp.setStyle(style);
        // Same grey text colour as the remark label below.
        labelAp.setForeColor("#666666");
        return labelAp;
    }


    /**
     * 构建备注文本 AP
     *
     * @param examItemBo 考察项
     * @return 文本控件
     */
    public LabelAp createRemarkLabelAp(ExamItemBo examItemBo) {
        Style style = createMarginTopStyle("8px");
        String examItemId = examItemBo.getExamItemId();
        String itemRemark = examItemBo.getItemRemark();
        LabelAp labelAp = new LabelAp();
        // The id and key use the same "labelAp-" prefix and item id as createLabelAp.
        String labelApId = "labelAp-" + examItemId;
        labelAp.setId(labelApId);
        labelAp.setKey(labelApId);
        // Formatting through "{0}" turns a null remark into the text "null" rather than leaving
        // the label blank.
        labelAp.setName(new LocaleString(MessageFormat.format("{0}", itemRemark)));
        labelAp.setStyle(style);
        labelAp.setForeColor("#666666");
        return labelAp;
    }

    /**
     * 构建一个容器 AP
     *
     * @param key key
     * @return 容器 AP
     */
    public FlexPanelAp createFlexPanelAp(String key) {
        // Panel that stacks its children vertically from the top, stretches them to full width and
        // does not wrap.
        FlexPanelAp containerAp = new FlexPanelAp();
        containerAp.setKey(key);
        containerAp.setDirection("column");
        containerAp.setJustifyContent("flex-start");
        containerAp.setAlignItems("stretch");
        containerAp.setWrap(false);
        return containerAp;
    }

    /**
     * 通过 酝酿单ID 设置 酝酿单关联单据字段
     *
     * @param model 模型
     */
    public void setBrewBillRelatedField(IDataModel model) {
        // Copies the brew comment for the bill's own employee from the linked brewing bill into
        // the model's brewcomment field.
        DynamicObject dataEntity = model.getDataEntity();
        DynamicObject brewBill = dataEntity.getDynamicObject("brewingbill");
        if (brewBill == null) {
            // Without a linked brewing bill the field is left unchanged.
            return;
        }
        // Loads the brewing bill with only the candidate and comment entry fields, the only data
        // the loop reads.
        DynamicObject breBaseData = new BrewBillDomainServiceImpl().getBreBaseDataById("entryentity.candidate,entryentity.brewcomment",brewBill.getLong("id"));
        DynamicObjectCollection entryEntity = breBaseData.getDynamicObjectCollection("entryentity");
        // 人员ID
        long personId = dataEntity.getLong("employee.id");
        for (DynamicObject entryRow : entryEntity) {
            long entryRowPersonId = entryRow.getLong("candidate.id");
            // The first row whose candidate matches the bill's employee wins and the loop stops;
            // with no match brewcomment keeps its current value.
            if (personId == entryRowPersonId) {
                model.setValue("brewcomment", entryRow.getString("brewcomment"));
                break;
            }
        }
    }

    /**
     * 员工均已离职时，设置终止流程原因参数并返回原因，否则返回空串
     */
    public String setTerminationReasonParam(AbstractFormPlugin plugin, List<Long> empIds) {
        // The check is done in one batch for all ids; a null result is treated as "not all
        // departed" and returns the empty string.
        Map<Long, Boolean> checkMap = IEmployeeService.getInstance().checkEmployeeStatusByEmpIds(empIds);
        // The reason is set only when no id maps to TRUE; an empty result map, for example for an
        // empty id list, therefore also sets it.
        if (checkMap != null && !checkMap.containsValue(Boolean.TRUE)) {
            String reason = ResManager.loadKDString("员工已离职，终止流程", "CadmFormService_12", "tdc-cadm-business");
            // The reason is stored as the "customReason" custom parameter on the plugin's own form
            // show parameter, where later steps of the same form can read it.
            plugin.getView().getFormShowParameter().setCustomParam("customReason", reason);
            return reason;
        }
        return "";
    }
}
