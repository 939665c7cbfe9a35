/*
 * Creates service instances by reflection, either from a Class object or from a bill entity number
 * looked up in a static table of implementation class names. Both paths call the no-argument
 * constructor on every call, so each caller gets a new instance. Every failure is wrapped in a
 * RuntimeException carrying the localized "service implementation not found" message.
 */
package kd.tdc.cadm.bussiness;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 获取服务对应的实现类实例
 */
public class ServiceFactory {

    /**
     * Maps a bill entity number to a fully qualified implementation class name. It is filled once
     * in the static block and only read afterwards, so an unregistered key gives null.
     */
    private static final Map<String, String> SERVICE_MAP = new HashMap<>(16);

    static {
        // 考察记录单据领域服务
        SERVICE_MAP.put("cadm_examinebill", "kd.tdc.cadm.bussiness.domain.nominate.service.impl.ExamineBillDomainServiceImpl");
        // 公示记录单据领域服务
        SERVICE_MAP.put("cadm_publicity", "kd.tdc.cadm.bussiness.domain.nominate.service.impl.PublicityBillDomainServiceImpl");
        // 发布记录单据领域服务
        SERVICE_MAP.put("cadm_appointrelease", "kd.tdc.cadm.bussiness.domain.nominate.service.impl.ReleaseBillDomainServiceImpl");
        // 评议记录单据领域服务
        SERVICE_MAP.put("cadm_reviewbill", "kd.tdc.cadm.bussiness.domain.nominate.service.impl.ReviewBillDomainServiceImpl");
        // 资格审查记录单据领域服务
        SERVICE_MAP.put("cadm_appointaudit", "kd.tdc.cadm.bussiness.domain.nominate.service.impl.AppointAuditDomainServiceImpl");
        // 签发记录单据领域服务
        SERVICE_MAP.put("cadm_appointissue", "kd.tdc.cadm.bussiness.domain.nominate.service.impl.IssueBillDomainServiceImpl");
        // 酝酿记录单据领域服务
        SERVICE_MAP.put("cadm_brewbill", "kd.tdc.cadm.bussiness.domain.nominate.service.BrewBillDomainServiceImpl");
        // 任命申请应用服务
        SERVICE_MAP.put("cadm_nominatebill", "kd.tdc.cadm.bussiness.application.service.NominateApplicationService");
    }

    /**
     * Loads the class by its own name and calls its no-argument constructor. An interface, an
     * abstract class or a class without an accessible no-arg constructor fails here and becomes a
     * RuntimeException naming the class's simple name, with the cause attached.
     */
    public static <T> T getService(Class<T> clazz) {
        // 根据clazz获取类名并实例化
        String className = clazz.getName();
        Class clz;
        try {
            clz = Class.forName(className);
            return (T) clz.newInstance();
        } catch (Exception exp) {
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0",
                "tdc-cadm-business", new Object[] {}), clazz.getSimpleName()), exp);
        }
    }

    public static Object getService(String serviceName) {
        // 先根据serviceName获取服务实现类名
        String className = SERVICE_MAP.get(serviceName);

        // An unregistered name is rejected before any reflection. It gets the same localized
        // message as a failed instantiation, but no cause.
        if (className == null) {
            throw new RuntimeException(
                    String.format(ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0",
                        "tdc-cadm-business", new Object[] {}), serviceName));
        }

        // The result is a plain Object that the caller must cast to the expected service type. A
        // registered class name that cannot be loaded or instantiated ends here as a
        // RuntimeException with the reflective exception as its cause.
        try {
            Class clz = Class.forName(className);
            return clz.newInstance();
        } catch (Exception exp) {
            throw new RuntimeException(
                    String.format(ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0",
                        "tdc-cadm-business", new Object[] {}), serviceName), exp);
        }
    }
}
