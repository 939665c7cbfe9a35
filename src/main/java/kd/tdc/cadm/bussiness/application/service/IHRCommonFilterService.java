/*
 * Declares a single contract that supplies, for each bill, the set of historical field names to
 * filter out.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.Map;
import java.util.Set;

public interface IHRCommonFilterService {
    /**
     * 需要过滤的历史数据
     * @return 1.key为单据名称和编号，2.value为需要过滤的字段集合
     */
    Map<String, Set<String>> hisFieldsMap();
}
