/*
 * Reads the entry rows of one cadm_brewbill record, found by primary key.
 */
package kd.tdc.cadm.bussiness.domain.nominate.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: 酝酿协商实体服务
 *
 */
public class BrewEntryEntityService {
    private static final HRBaseServiceHelper BREW_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_brewbill");

    public DynamicObjectCollection getBrewEntry(long brewId) {
        // Selects only the entry collection plus each row's candidate and nomhandler; the
        // collection is what callers get back.
        return BREW_BILL_REPOSITORY.queryOne("entryentity,entryentity.candidate,entryentity.nomhandler", brewId)
                .getDynamicObjectCollection("entryentity");
    }
}
