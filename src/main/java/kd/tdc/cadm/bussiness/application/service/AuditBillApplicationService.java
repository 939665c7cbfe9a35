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
        AppointAuditDomainServiceImpl auditDomainService = new AppointAuditDomainServiceImpl();
        return auditDomainService.queryAuditBillById(selectProperties, pkIds);
    }
    public DynamicObject queryOne(String selectProperties, Object pkId) {
        AppointAuditDomainServiceImpl auditDomainService = new AppointAuditDomainServiceImpl();
        return auditDomainService.queryOne(selectProperties, pkId);
    }

    /**
     * userId, statusList and permItemId are forwarded as given; any filtering they drive happens
     * inside the domain service.
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        AppointAuditDomainServiceImpl auditDomainService = new AppointAuditDomainServiceImpl();
        return auditDomainService.queryByPermission(selectProperties, userId, statusList, permItemId);
    }

    public DynamicObject queryAuditByAppointId(String selectProperties, Long appointId) {
        AppointAuditDomainServiceImpl auditDomainService = new AppointAuditDomainServiceImpl();
        return auditDomainService.queryAuditByAppointId(selectProperties, appointId);
    }
}
