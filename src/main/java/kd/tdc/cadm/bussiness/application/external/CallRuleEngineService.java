/*
 * Builds rule-engine requests from a bill and a scene, sends them to the brm IBRMRuleService
 * callRuleEngine service, and turns the matched results into plan ids or handler values. matchPlan
 * and matchExpedPlan both end in parseResultPlanList. matchPlan keeps only the results of the
 * given strategy, while matchExpedPlan uses the fixed cadm_expedplan scene and keeps the results
 * of every policy. matchCoopHandler works per exam plan entry row, taking group members directly
 * or the cadm_handler value from the engine. The only shared state is the static helper used to
 * look up policy ids by number.
 */
package kd.tdc.cadm.bussiness.application.external;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;

public class CallRuleEngineService {
    private static final Log LOGGER = LogFactory.getLog(CallRuleEngineService.class);
    /**
     * Response code the engine result must carry; any other code makes both call methods log
     * responseDesc and return an empty list.
     */
    private static final String SUCCESS = "200";
    /**
     * Helper on brm_policy_edit, used only by the three-argument constructParams to turn a policy
     * number into the id sent as executePolicyIds.
     */
    private static final HRBaseServiceHelper RULE_ENGINE_HELPER = new HRBaseServiceHelper("brm_policy_edit");

    /**
     * 传入业务场景和方案策略调用规则引擎，只取与传入策略编码一致的匹配结果，解析出其中的plan_code作为方案id列表
     *
     * @param handlerRuleNum 传的是业务场景
     * @param strategyNum    传的是方案策略
     * @param nominateBill   入参
     * @return 方案id
     */
    public List<Long> matchPlan(String handlerRuleNum, String strategyNum, DynamicObject nominateBill) {
        // handlerRuleNum is the scene number and strategyNum the policy number. strategyNum is
        // used twice: once to limit the policies named in the request, and again to filter the
        // policies in the response.
        Map<String, Object> requestMap = constructParams(handlerRuleNum, strategyNum, nominateBill);
        List<Map<String, Object>> matchResults = planCallRuleEngine(requestMap, strategyNum);
        // 1解析matchResults，取出plan_code：方案id
        // 2返回方案id
        return parseResultPlanList(matchResults);
    }

    /**
     * Returns a map keyed by exam plan entry row id. For addmode 20 the value is a collection of
     * the group members' fbasedataid objects; otherwise it is the cadm_handler value from the rule
     * engine. Rows with no group members or no engine result get no key at all.
     */
    public Map<String, Object> matchCoopHandler(DynamicObject examPlan, DynamicObject billDy) {
        // addmode 为 20 时直接取分组成员作为处理人，否则通过规则引擎获取处理人
        DynamicObjectCollection examPlanEntry = examPlan.getDynamicObjectCollection("examplanentry");
        Map<String, Object> resultMap = new HashMap<>(16);
        for (DynamicObject examPlanEntryRow : examPlanEntry) {
            String id = examPlanEntryRow.getString("id");
            String addMode = examPlanEntryRow.getString("addmode");
            if ("20".equals(addMode)) {
                DynamicObjectCollection groupMemberCollect = examPlanEntryRow.getDynamicObjectCollection("groupmember");
                if (CollectionUtils.isEmpty(groupMemberCollect)) {
                    continue;
                }
                // The members' base data objects are gathered into a new collection, so the value
                // holds the referenced users rather than the group member rows.
                DynamicObjectCollection userCollect = new DynamicObjectCollection();
                groupMemberCollect.forEach(item -> {
                    userCollect.add((DynamicObject) item.get("fbasedataid"));
                });
                resultMap.put(id, userCollect);
                continue;
            }
            String sceneNumber = examPlanEntryRow.getDynamicObject("handlerscene").getString("number");
            // The policy number only narrows the engine call when it resolves to a brm_policy_edit
            // record; otherwise the request carries no executePolicyIds.
            String policyNumber = HRDyObjectPropUtil.getString(examPlanEntryRow.getDynamicObject("handlerpolicy"), "number");
            Map<String, Object> requestMap = constructParams(sceneNumber, policyNumber, billDy);
            // 执行规则引擎
            List<Map<String, Object>> matchResults = callRuleEngineReturnAll(requestMap);
            if (CollectionUtils.isEmpty(matchResults)) {
                continue;
            }
            // Every result writes to the same key, so with several matches the map keeps the
            // cadm_handler of the last one. For example, results with handlers A then B leave B
            // under this row id.
            matchResults.forEach(value -> {
                resultMap.put(id, value.get("cadm_handler"));
            });
        }
        return resultMap;
    }


    /**
     * Calls the engine and keeps only the results of the policy whose number equals strategyNum.
     * For such a policy with no rule results, its defaultResults map is used if it is non-empty;
     * otherwise each rule's match result map is added. Any exception, including a failed cast of
     * the response, is logged and rethrown as KDBizException with the same message.
     */
    private List<Map<String, Object>> planCallRuleEngine(Map<String, Object> requestMap, String strategyNum) {
        LOGGER.info("plan requestMap == {}", requestMap);
        List<Map<String, Object>> matchResults = Lists.newArrayListWithExpectedSize(10);
        try {
            //3、发送请求
            Map<String, Object> responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm",
                    "IBRMRuleService", "callRuleEngine", new Object[]{requestMap});//调用接口
            LOGGER.info("plan responseMap == {}", responseMap);
            SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
            // A non-200 code does not reach the caller as an error: it gets an empty list, which
            // parseResultPlanList turns into an empty id list.
            if (!SUCCESS.equals(sceneResult.getResponseCode())) {
                LOGGER.error((String) responseMap.get("responseDesc"));
                return matchResults;
            }
            // 规则引擎返回结果
            List<PolicyResult> policyResults = sceneResult.getPolicyResults();
            LOGGER.info("sceneResult==:{},policyResults==:{}", sceneResult, policyResults);
            policyResults.forEach(value -> {
                // 获取策略编码，找到当期的策略
                List<RuleResult> ruleResults = value.getRuleResults();
                if (CollectionUtils.isEmpty(ruleResults)) {
                    // 01规则为空，走默认规则,如果规则为空且当期策略编码==传入的策略编码，那么数据走默认方案
                    Map<String, Object> defaultResults = value.getDefaultResults();
                    if (!CollectionUtils.isEmpty(defaultResults)
                            && HRStringUtils.equals(value.getPolicyNumber(), strategyNum)) {
                        matchResults.add(defaultResults);
                    }
                    return;
                }
                // 02策略编码==传入的策略编码，过滤获取匹配结果
                if (HRStringUtils.equals(value.getPolicyNumber(), strategyNum)) {
                    ruleResults.forEach(element -> {
                        matchResults.add(element.getMatchResults());
                    });
                }
            });
        } catch (Exception exception) {
            LOGGER.error(exception);
            throw new KDBizException(exception.getMessage());
        }
        LOGGER.info("matchResults==:{}", matchResults);
        return matchResults;
    }

    /**
     * 调用规则引擎的封装
     *
     * @param requestMap 传入的参数
     * @return 返回的策略
     */
    private List<Map<String, Object>> callRuleEngineReturnAll(Map<String, Object> requestMap) {
        // Same call and response handling as planCallRuleEngine, but with no policy filter: every
        // policy's results are kept. Each result map gets a handlerpolicy entry holding its policy
        // number, written into the maps taken from the engine result.
        LOGGER.info("plan requestMap == {}", requestMap);
        List<Map<String, Object>> matchResults = Lists.newArrayListWithExpectedSize(10);
        try {
            //3、发送请求
            Map<String, Object> responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm",
                    "IBRMRuleService", "callRuleEngine", new Object[]{requestMap});//调用接口
            LOGGER.info("plan responseMap == {}", responseMap);
            SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
            if (!SUCCESS.equals(sceneResult.getResponseCode())) {
                LOGGER.error((String) responseMap.get("responseDesc"));
                return matchResults;
            }
            // 规则引擎返回结果
            List<PolicyResult> policyResults = sceneResult.getPolicyResults();
            LOGGER.info("sceneResult==:{},policyResults==:{}", sceneResult, policyResults);
            policyResults.forEach(value -> {
                List<RuleResult> ruleResults = value.getRuleResults();
                String policyNumber = value.getPolicyNumber();
                // Example: policy P1 with no rules but with defaults, plus policy P2 with two
                // rules, gives three maps tagged P1, P2 and P2.
                if (CollectionUtils.isEmpty(ruleResults)) {
                    Map<String, Object> defaultResults = value.getDefaultResults();
                    if (!CollectionUtils.isEmpty(defaultResults)) {
                        defaultResults.put("handlerpolicy", policyNumber);
                        matchResults.add(defaultResults);
                    }
                    return;
                }
                ruleResults.forEach(element -> {
                    Map<String, Object> matchResult = element.getMatchResults();
                    matchResult.put("handlerpolicy", policyNumber);
                    matchResults.add(matchResult);
                });
            });
        } catch (Exception exception) {
            LOGGER.error(exception);
            throw new KDBizException(exception.getMessage());
        }
        LOGGER.info("matchResults==:{}", matchResults);
        return matchResults;
    }

    /**
     * 构造传入规则引擎的参数
     *
     * @param sceneNumber  业务场景
     * @param policyNumber 传的方案
     * @param billDy       传入录入的单据
     * @return 请求map
     */
    private Map<String, Object> constructParams(String sceneNumber, String policyNumber, DynamicObject billDy) {
        // The request holds bizApp, sceneNumber, buNumber taken from the bill's org number, and
        // inputParams holding the bill under cadm_base. executePolicyIds is added only when a
        // brm_policy_edit record with policyNumber exists. Failures are logged and rethrown as
        // KDBizException.
        Map<String, Object> requestMap = new HashMap<>(16);
        try {
            requestMap.put("bizApp", "cadm");
            requestMap.put("sceneNumber", sceneNumber);
            requestMap.put("buNumber", billDy.getString("org.number"));
            DynamicObject dy = RULE_ENGINE_HELPER.queryOriginalOne("id",
                    new QFilter[]{new QFilter("number", "=", policyNumber)});
            if (!Objects.isNull(dy)) {
                requestMap.put("executePolicyIds", Lists.newArrayList(dy.getLong("id")));
            }
            Map<String, Object> paramMap = new HashMap<>(16);
            paramMap.put("cadm_base", billDy);
            requestMap.put("inputParams", paramMap);
        } catch (Exception e) {
            LOGGER.error("constructParams exception", e);
            throw new KDBizException(e.getMessage());
        }
        return requestMap;
    }

    /**
     * 筛选所有符合条件的调查方案
     *
     * @param billDy 传入的参数
     * @return 方案的集合
     */
    public List<Long> matchExpedPlan(DynamicObject billDy) {
        // Unlike matchPlan, no policy is named here. The request carries the fixed cadm_expedplan
        // scene and no executePolicyIds, and the results of every returned policy feed the id
        // list.
        Map<String, Object> requestMap = constructParams(billDy);
        // 获取所有符合条件的执行策略的匹配结果
        List<Map<String, Object>> matchResults = callRuleEngineReturnAll(requestMap);
        return parseResultPlanList(matchResults);
    }

    /**
     * 解析出方案id列表
     *
     * @param matchResults 返回结果
     * @return 方案id列表
     */
    private List<Long> parseResultPlanList(List<Map<String, Object>> matchResults) {
        // 1遍历matchResults，取出plan_code：方案id
        // 2返回方案id
        List<Long> resultList = Lists.newArrayList();
        // Null or empty input gives an empty, mutable list.
        if (CollectionUtils.isEmpty(matchResults)) {
            return resultList;
        }
        try {
            // plan_code may hold a collection of plan objects or a single one, and both contribute
            // their id values; anything else, including null, is skipped. Ids are appended in
            // result order without removing duplicates, so results with plans {1,2} and {2} give
            // [1, 2, 2].
            matchResults.forEach(value -> {
                Object planCode = value.get("plan_code");
                if (planCode instanceof DynamicObjectCollection) {
                    ((DynamicObjectCollection) planCode).forEach(element -> {
                        resultList.add(element.getLong("id"));
                    });
                } else if (planCode instanceof DynamicObject) {
                    resultList.add(((DynamicObject) planCode).getLong("id"));
                }
            });

        } catch (Exception exception) {
            LOGGER.error(exception);
            throw new KDBizException(exception.getMessage());
        }
        return resultList;
    }

    /**
     * 构造筛选调查方案时传入规则引擎的参数
     *
     * @param billDy 传入录入的单据
     * @return 请求Map
     */
    private Map<String, Object> constructParams(DynamicObject billDy) {
        // Builds the same request shape as the three-argument version, but with the scene fixed
        // and no policy lookup. Failures are logged and rethrown as KDBizException.
        Map<String, Object> requestMap = new HashMap<>(16);
        try {
            requestMap.put("bizApp", "cadm");
            // 调查方案的业务场景
            requestMap.put("sceneNumber", "cadm_expedplan");
            requestMap.put("buNumber", billDy.getString("org.number"));
            Map<String, Object> paramMap = new HashMap<>(16);
            paramMap.put("cadm_base", billDy);
            requestMap.put("inputParams", paramMap);
        } catch (Exception exception) {
            LOGGER.error(exception);
            throw new KDBizException(exception.getMessage());
        }
        return requestMap;
    }

}
