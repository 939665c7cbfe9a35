/*
 * Passes audit bill queries through to AppointAuditDomainServiceImpl with the arguments unchanged
 * and returns its results as they are. Each method builds a new domain service instance, so no
 * state is kept between calls and the methods can be called in any order.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.domain.nominate.service.impl.AppointAuditDomainServiceImpl;

public class AuditBillApplicationService {
    public DynamicObject[] queryAuditBillById(String selectProperties, List<Object> pkIds) {
        return new AppointAuditDomainServiceImpl().queryAuditBillById(selectProperties, pkIds);
    }
    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return new AppointAuditDomainServiceImpl().queryOne(selectProperties, pkId);
    }

    /**
     * userId, statusList and permItemId are forwarded as given; any filtering they drive happens
     * inside the domain service.
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        return new AppointAuditDomainServiceImpl().queryByPermission(selectProperties, userId, statusList, permItemId);
    }

    public DynamicObject queryAuditByAppointId(String selectProperties, Long appointId) {
        return new AppointAuditDomainServiceImpl().queryAuditByAppointId(selectProperties, appointId);
    }
}
