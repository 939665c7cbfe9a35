/*
 * Checks how CallRuleEngineService picks exam plan ids from policies saved under
 * "brm_policy_edit". The helpers build stored plans, result objects whose plan_code holds one plan
 * or a collection of plans, policies whose rules compare the bill's org number, and nominate bills
 * tied to a new org. The assertions compare the returned id lists with lists in an exact order.
 * matchPlan is checked per scene and policy number, and matchExpedPlan is checked across every
 * policy of the expedited scene.
 */
package kd.tdc.cadm.bussiness.application.external;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.TestStore;

public class CallRuleEngineServiceTest {
    private final CallRuleEngineService service = new CallRuleEngineService();

    @Before
    public void setUp() {
        TestStore.reset();
    }

    private static DynamicObject plan() {
        return TestStore.save("cadm_examplan", "name", "plan");
    }

    /** A result whose plan_code is one plan object or, for several, a collection of them. */
    private static DynamicObject result(DynamicObject... plans) {
        DynamicObject result = new DynamicObject(new DynamicObjectType("brm_result"));
        // A single plan is stored directly as plan_code and several plans as a
        // DynamicObjectCollection, so both shapes reach the service.
        if (plans.length == 1) {
            result.set("plan_code", plans[0]);
        } else {
            DynamicObjectCollection codes = new DynamicObjectCollection();
            codes.addAll(Arrays.asList(plans));
            result.set("plan_code", codes);
        }
        return result;
    }

    /** A policy of the scene; rules are {org number the bill must have, result}. */
    private static void policy(String scene, String number, DynamicObject defaultResult, Object... orgAndResults) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("brm_policy_edit");
        DynamicObject policy = helper.generateEmptyDynamicObject();
        policy.set("scene", scene);
        policy.set("number", number);
        policy.set("defaultresult", defaultResult);
        // orgAndResults is read in pairs of org number and result, so an odd count throws
        // ArrayIndexOutOfBoundsException at i + 1. A null org number also leaves field null, which
        // gives a rule with no org condition.
        for (int i = 0; i < orgAndResults.length; i += 2) {
            DynamicObject rule = policy.getDynamicObjectCollection("ruleentry").addNew();
            rule.set("field", orgAndResults[i] == null ? null : "org.number");
            rule.set("value", orgAndResults[i]);
            rule.set("result", orgAndResults[i + 1]);
        }
        helper.saveOne(policy);
    }

    private static DynamicObject bill(String orgNumber) {
        long org = TestStore.save("bos_org", "number", orgNumber).getLong("id");
        return TestStore.save("cadm_nominatebill", "org", org);
    }

    private static List<Long> ids(DynamicObject... plans) {
        Long[] ids = new Long[plans.length];
        for (int i = 0; i < plans.length; i++) {
            ids[i] = plans[i].getLong("id");
        }
        return Arrays.asList(ids);
    }

    @Test
    public void planMatchingKeepsTheNamedPolicysRulesOrItsDefault() {
        DynamicObject p1 = plan();
        DynamicObject p2 = plan();
        DynamicObject p3 = plan();
        DynamicObject p4 = plan();
        policy("cadm_appointplan", "S1", result(p4), "A1", result(p1, p2), "B2", result(p3));
        // S2 has no default and one rule with no condition, yet its plan appears in none of the S1
        // expectations, so only the named policy's rules count.
        policy("cadm_appointplan", "S2", null, null, result(plan()));

        // Bill A1 hits the first rule and yields p1 then p2 in collection order. C3 matches no
        // rule and falls back to S1's default p4. An unknown number or another scene gives an
        // empty list rather than null.
        assertEquals(ids(p1, p2), service.matchPlan("cadm_appointplan", "S1", bill("A1")));
        assertEquals(ids(p4), service.matchPlan("cadm_appointplan", "S1", bill("C3")));
        assertEquals(Collections.emptyList(), service.matchPlan("cadm_appointplan", "S9", bill("A1")));
        assertEquals(Collections.emptyList(), service.matchPlan("cadm_otherscene", "S1", bill("A1")));
    }

    @Test
    public void expedPlanMatchingKeepsEveryPolicyOfTheExpedScene() {
        DynamicObject p1 = plan();
        DynamicObject p2 = plan();
        DynamicObject p3 = plan();
        policy("cadm_expedplan", "E1", null, "A1", result(p1));
        policy("cadm_expedplan", "E2", result(p2, p3), "B2", result(plan()));
        policy("cadm_appointplan", "S1", null, null, result(plan()));

        // E1's A1 rule gives p1, and E2's rule B2 misses, so its default gives p2 and p3. The
        // policy of the other scene adds nothing, and the ids follow the order in which the
        // policies were saved.
        assertEquals(ids(p1, p2, p3), service.matchExpedPlan(bill("A1")));
    }
}
