/*
 * Wraps the cadm_reviewhelpbill repository: lookups by id list or by filters, a bulk update, an
 * existence check, and stamping a bill's sendtime.
 */
package kd.tdc.cadm.bussiness.domain.nominate.entityservice;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: 酝酿审查或者考察审查单实体服务
 *
 */
public class ReviewHelpBillEntityService {
    private static final HRBaseServiceHelper REVIEW_HELP_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_reviewhelpbill");

    public DynamicObject[] queryOriginalReviewHelpBillById(String selectProperties, List<Long> pkIds) {
        QFilter idFilter = new QFilter("id", "in", pkIds);
        // Fetches every requested id in one query through a single "in" filter, returning only
        // selectProperties.
        return REVIEW_HELP_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    public void updateSendMsgTime(Long entryId) {
        QFilter idFilter = new QFilter("id","=",entryId);
        // Loads only sendtime for the record whose id equals entryId, then writes the current date
        // and time back with updateDataOne.
        DynamicObject entry = REVIEW_HELP_BILL_REPOSITORY.queryOne("sendtime", idFilter);
        // 获取当前日期时间
        Date date = new Date();
        entry.set("sendtime",date);
        REVIEW_HELP_BILL_REPOSITORY.updateDataOne(entry);
    }

    public DynamicObject[] query(String selectProperties,QFilter[] filters){
        return REVIEW_HELP_BILL_REPOSITORY.query(selectProperties, filters);
    }

    public void update(DynamicObject[] bills){
        REVIEW_HELP_BILL_REPOSITORY.update(bills);
    }

    public boolean ifExistReviewHelp(QFilter[] qFilters){
       return REVIEW_HELP_BILL_REPOSITORY.isExists(qFilters);
    }
}
