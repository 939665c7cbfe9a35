/*
 * Static helpers that read the STATE key of a certificate query result map and react to it. FAIL
 * raises the MSG text as a KDBizException, and FORBID raises DATA.message the same way. For FAIL,
 * the person IDs listed under NEXISTID and EXCEPTID can also be gathered into one set. Each helper
 * checks STATE itself. However, handleFail throws on the same FAIL state that getNoCertPersonSet
 * reads, so a caller needing the ID set must take it first.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 证书查询接口的结果处理工具类
 **/
public class CertHandleService {
    private static final Log LOG = LogFactory.getLog(CertHandleService.class);

    /**
     * 状态为FAIL时记录日志并抛出接口返回的错误信息
     * @param certRstMap 证书查询接口的返回结果
     */
    public static void handleFail(Map<String, Object> certRstMap) {
        String state = (String) certRstMap.get("STATE");
        if ("FAIL".equals(state)) {
            String errorMsg = (String) certRstMap.get("MSG");
            LOG.error("CertHandleService#verifyCertByPersonId FAIL, {}", errorMsg);
            throw new KDBizException(errorMsg);
        }
    }

    /**
     * 获取不在证书查询接口结果中的人员ID
     * @param certRstMap 证书查询接口的返回结果
     * @return 不在证书查询接口结果中的人员ID
     */
    public static Set<Long> getNoCertPersonSet(Map<String, Object> certRstMap) {
        String state = (String) certRstMap.get("STATE");
        Set<Long> nPermSet = new HashSet<>();
        // Any state other than FAIL, including a missing STATE, yields an empty set. An ID present
        // in both lists appears only once in the result.
        if ("FAIL".equals(state)) {
            // NEXISTID表示不存在的人员
            List<Long> nExistPidList = (List<Long>) certRstMap.get("NEXISTID");
            if (nExistPidList != null) {
                nPermSet.addAll(nExistPidList);
            }
            // EXCEPTID表示异常的人员
            List<Long> exceptIdList = (List<Long>) certRstMap.get("EXCEPTID");
            if (exceptIdList != null) {
                nPermSet.addAll(exceptIdList);
            }
        }
        return nPermSet;
    }

    /**
     * 状态为FORBID时记录日志并抛出接口返回的提示信息
     * @param certRstMap 证书查询接口的返回结果
     */
    public static void handleForbidden(Map<String, Object> certRstMap) {
        String state = (String) certRstMap.get("STATE");
        if ("FORBID".equals(state)) {
            // The FORBID branch expects the result to hold a DATA map with a message entry.
            Map<String, Object> data = (Map<String, Object>) certRstMap.get("DATA");
            String message = (String) data.get("message");
            LOG.error("CertHandleService#verifyCertByPersonId FORBID, {}", message);
            throw new KDBizException(message);
        }
    }
}
