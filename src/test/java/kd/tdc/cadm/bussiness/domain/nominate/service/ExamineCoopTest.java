/*
 * Covers the lifecycle of examine cooperations built from one exam plan: creating them, starting
 * and restarting them, urging the handlers, discarding, ordering by plan sequence, and the handled
 * ratio. setUp saves a nomination bill, an employee and an examine bill, then a plan with two
 * rows, each pointing to its own item group, item and remark. init turns that plan into
 * cooperations with handlers and interviewees, and every test starts from its result. domain and
 * app share the store, so cooperations built through one are read back through the other.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.TestStore;
import kd.tdc.cadm.bussiness.application.service.ExamCoopBillApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.service.impl.ExamineBillDomainServiceImpl;
import kd.tdc.cadm.common.enums.tenure.ExamCoopStatusEnum;

/** A7: examine cooperations from an exam plan, started, restarted, urged, ended, ordered and counted. */
public class ExamineCoopTest {
    /**
     * Arrange record id given to initData; the arrange-record queries later find the cooperations
     * by it.
     */
    private static final long ARRANGE = 5001L;
    private final ExamineCoopDomainService domain = new ExamineCoopDomainService();
    private final ExamCoopBillApplicationService app = new ExamCoopBillApplicationService();
    /**
     * Set in setUp and read by init and the assertions.
     */
    private long examineId;
    private DynamicObject plan;

    @Before
    public void setUp() {
        TestStore.reset();
        // The nomination bill linked to the examine bill; its id is the bizDataId of the discard
        // message.
        long nominate = TestStore.save("cadm_nominatebill", "billno", "N1").getLong("id");
        long employee = TestStore.save("hrpi_employee", "name", "E").getLong("id");
        examineId = TestStore.save("cadm_examinebill", "billno", "K1", "nominatebill", nominate, "employee", employee)
            .getLong("id");
        HRBaseServiceHelper plans = new HRBaseServiceHelper("cadm_examplan");
        plan = plans.generateEmptyDynamicObject();
        // The result plan's sourcevid, 4001, is what a cooperation's examresultplan holds, not the
        // plan's own id.
        plan.set("examresultplan", TestStore.save("cadm_examresultplan", "sourcevid", 4001L).getLong("id"));
        // Rows are added for seq 2 then seq 1, so entry 0 has seq 2; the ordering test relies on
        // this reversal.
        for (int seq = 2; seq >= 1; seq--) {
            long group = 4200L + seq;
            // Group id, sourcevid and boid all equal 4200 + seq (4202, 4201); the names G2 and G1
            // are the keys interviewees are matched by.
            TestStore.save("cadm_examitemgroup", "id", group, "name", "G" + seq, "sourcevid", group, "boid", group);
            // Item sourcevid is 4100 + seq, which becomes the cooperation row's examitem, e.g.
            // 4102 for seq 2.
            long item = TestStore.save("cadm_examitem", "sourcevid", 4100L + seq).getLong("id");
            DynamicObject row = plan.getDynamicObjectCollection("examplanentry").addNew();
            row.set("seq", seq);
            row.set("itemgroup", group);
            row.set("planexamway", "talk");
            row.set("examsla", new BigDecimal("3"));
            row.getDynamicObjectCollection("planexamitem").addNew().set("fbasedataid", item);
            DynamicObject remark = row.getDynamicObjectCollection("itemremarkentry").addNew();
            remark.set("examitem", item);
            remark.set("itemremark", "note" + seq);
        }
        // Saving gives the entries ids, which init reads as handler map keys.
        plans.saveOne(plan);
    }

    private List<DynamicObject> init() {
        Map<String, List<Long>> handlers = new HashMap<>();
        // Handlers are keyed by the id of entry 0 (seq 2): 7301 and 7302.
        handlers.put(plan.getDynamicObjectCollection("examplanentry").get(0).getString("id"), Arrays.asList(7301L, 7302L));
        // Interviewees are keyed by group name, so only the G1 cooperation gets 7401.
        Map<String, List<Long>> interviewees = Collections.singletonMap("G1", Collections.singletonList(7401L));
        // One cooperation per plan row, in entry order.
        return domain.initData(new ExamineBillDomainServiceImpl().queryOne("", examineId), plan, handlers, interviewees, ARRANGE);
    }

    @Test
    public void initStartAndRestartKeepOneLatestCooperationPerPlanRow() {
        List<DynamicObject> coops = init();

        assertEquals(2, coops.size());
        DynamicObject first = domain.queryExamCoopById(coops.get(0).getLong("id"));
        // Freshly built cooperations have status "0".
        assertEquals("0", first.getString("coopstatus"));
        assertEquals(2, first.getDynamicObjectCollection("coophandler").size());
        assertEquals(0, first.getDynamicObjectCollection("interviewee").size());
        assertEquals(7401L, domain.queryExamCoopById(coops.get(1).getLong("id"))
            .getDynamicObjectCollection("interviewee").get(0).getLong("fbasedataid_id"));
        // examitem and itemremark come from the seq-2 row: sourcevid 4102 and note2.
        assertEquals(4102L, first.getLong("entryentity.examitem"));
        assertEquals("note2", first.getString("entryentity.itemremark"));
        assertEquals(4001L, first.getLong("examresultplan"));
        assertEquals(examineId, first.getLong("examinebillid"));

        long firstId = first.getLong("id");
        // start_coop comes before scoring; restart_coop below then replaces the started
        // cooperation.
        app.startCoop("start_coop", firstId);
        DynamicObject scored = domain.queryExamCoopById(firstId);
        scored.set("handler", 7301L);
        scored.getDynamicObjectCollection("entryentity").get(0).set("score", 5);
        domain.updateExamCoop(scored);
        // restart_coop returns a new cooperation and retires the old one.
        DynamicObject restarted = app.startCoop("restart_coop", firstId);

        DynamicObject old = domain.queryExamCoopById(firstId);
        // The old one goes to "4" and loses islatest; the new one starts at "1" with no handler or
        // score but keeps both handlers.
        assertEquals("4", old.getString("coopstatus"));
        assertFalse(old.getBoolean("islatest"));
        DynamicObject fresh = domain.queryExamCoopById(restarted.getLong("id"));
        assertEquals("1", fresh.getString("coopstatus"));
        assertNull(fresh.get("handler"));
        assertNull(fresh.get("entryentity.score"));
        assertEquals(2, fresh.getDynamicObjectCollection("coophandler").size());
        // Three cooperations now share the arrange id, but the query returns two, leaving out the
        // retired one.
        assertEquals(2, app.queryExamCoopByArrangeRecordId(ARRANGE).length);
        assertEquals(restarted.getLong("id"), domain.queryExamineCoopByArrangeRecordId("id", ARRANGE)[0].getLong("id"));
    }

    @Test
    public void urgeTellsTheHandlersAndDiscardEndsEveryStartedCooperation() {
        List<DynamicObject> coops = init();
        long first = coops.get(0).getLong("id");
        app.startCoop("start_coop", first);

        // After start, urge and discard only two messages are captured, so start_coop sent none
        // here.
        app.urge(first);
        // Discarding by examine bill id ends only the started cooperation ("4"); the unstarted one
        // keeps "0".
        app.terminationUnHandledExamCoop(Collections.singletonList(examineId), ExamCoopStatusEnum.DISCARD, "cadm_bh");

        assertTrue(domain.queryExamCoopById(first).getBoolean("isurge"));
        assertNotNull(domain.queryExamCoopById(first).getDate("urgetime"));
        assertEquals("4", domain.queryExamCoopById(first).getString("coopstatus"));
        assertEquals("0", domain.queryExamCoopById(coops.get(1).getLong("id")).getString("coopstatus"));
        List<MessageInfo> sent = MessageCenterServiceHelper.getSentMessages();
        assertEquals(2, sent.size());
        assertEquals("cadm_urgeexam", sent.get(0).getTemplateNumber());
        assertEquals(Arrays.asList(7301L, 7302L), sent.get(0).getUserIds());
        assertEquals("cadm_bh", sent.get(1).getTemplateNumber());
        // The discard message carries the examine bill's nomination bill id.
        assertEquals(TestStore.load("cadm_examinebill", examineId).getLong("nominatebill"), (long) sent.get(1).getBizDataId());
    }

    @Test
    public void cooperationsFollowThePlanSequenceAndTheRatioCountsHandledOnes() {
        List<DynamicObject> coops = init();
        DynamicObject[] loaded = {domain.queryExamCoopById(coops.get(0).getLong("id")),
            domain.queryExamCoopById(coops.get(1).getLong("id"))};

        // loaded[0] comes from the seq-2 row and loaded[1] from seq 1, so sorting by plan seq
        // swaps them.
        DynamicObject[] ordered = app.adjustCoopsBySeq(loaded);

        assertEquals(coops.get(1).getLong("id"), ordered[0].getLong("id"));
        assertEquals(coops.get(0).getLong("id"), ordered[1].getLong("id"));
        // a second bill of one item group and a bill whose group the plan lacks are kept too
        DynamicObject twin = loaded[0].copy();
        twin.set("id", 9001L);
        DynamicObject stray = loaded[1].copy();
        stray.set("id", 9002L);
        // Group 4299 is not in the plan.
        stray.set("itemgroup", TestStore.save("cadm_examitemgroup", "id", 4299L, "boid", 4299L).getLong("id"));
        ordered = app.adjustCoopsBySeq(new DynamicObject[]{loaded[0], stray, twin, loaded[1]});
        // Plan order comes first, twin follows loaded[0] of its own group, and stray, whose group
        // the plan lacks, comes last.
        assertEquals(Arrays.asList(loaded[1], loaded[0], twin, stray), Arrays.asList(ordered));

        ExamineBillDomainServiceImpl examine = new ExamineBillDomainServiceImpl();
        // Copied before handlers are set, so third has no handler.
        DynamicObject third = loaded[0].copy();
        loaded[0].set("handler", 7301L);
        loaded[1].set("handler", 7302L);
        examine.updateExamCoopRatio(examineId, new DynamicObject[]{loaded[0], loaded[1], third});
        // Two of three with a handler gives 2/3, shown to one decimal as 66.7%.
        assertEquals("66.7%", TestStore.load("cadm_examinebill", examineId).getString("examcoopratio"));
        examine.updateExamCoopRatio(examineId, loaded);
        assertEquals("100%", TestStore.load("cadm_examinebill", examineId).getString("examcoopratio"));
        examine.updateExamCoopRatio(examineId, new DynamicObject[0]);
        // An empty array gives 0%.
        assertEquals("0%", TestStore.load("cadm_examinebill", examineId).getString("examcoopratio"));
    }
}
