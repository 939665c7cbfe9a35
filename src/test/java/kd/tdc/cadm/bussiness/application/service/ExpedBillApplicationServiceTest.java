/*
 * Drives ExpedBillApplicationService through the whole lifecycle of an examination bill on a
 * TestStore that is rebuilt before each test. Each test starts from one tenure for employee 7 in
 * status NOT. examPlan stores an exam plan, its item groups and its handler rule, and expedBill
 * attaches a bill to that plan and tenure. startExam opens an arrangement, recorded as a history
 * row, with one cooperation per plan row. The tests then check restarting the exam, the completion
 * ratio, terminating or completing a bill with the messages it sends, and the leave reason offered
 * to form plugins. Cooperations and history are read back by bill id through HRBaseServiceHelper,
 * so every step must be saved before the next one reads it.
 */
package kd.tdc.cadm.bussiness.application.service;

import static kd.tdc.cadm.bussiness.TestStore.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.TestStore;
import kd.tdc.cadm.bussiness.domain.tenure.service.ExpedCoopDomainService;
import kd.tdc.cadm.common.enums.tenure.ExpedCoopStatusEnum;
import kd.tdc.cadm.common.enums.tenure.ExpedHisStatusEnum;
import kd.tdc.cadm.common.enums.tenure.ExpedStatusEnum;

public class ExpedBillApplicationServiceTest {
    private static final long EMP = 7L;
    private static final long CREATOR = 55L;
    private static final long ITEM_VID = 801L;
    private static final long RESULT_PLAN_VID = 900L;
    private final ExpedBillApplicationService service = new ExpedBillApplicationService();
    private long tenure;

    @Before
    public void setUp() {
        TestStore.reset();
        // Each bill in these tests points at this tenure, and the tests read its expedstatus,
        // expedresult and expedcoopratio to see what the service copied up from the bill.
        tenure = TestStore.save("cadm_tenure", "employee_id", EMP, "expedstatus", ExpedStatusEnum.NOT.getNumber()).getLong("id");
    }

    /**
     * A bare bos_user object carrying only an id is enough to act as a handler or group member
     * reference.
     */
    private static DynamicObject user(long id) {
        DynamicObject user = new DynamicObject(new DynamicObjectType("bos_user"));
        user.set("id", id);
        return user;
    }

    /**
     * An exam plan whose row i has handler 60 + i: row 1 from the rule engine's handler policy, the
     * other rows from their group members (addmode 20).
     */
    private static long examPlan(String... groupNames) {
        // Cooperations store the item's sourcevid (801), not its store id, as the assertion on
        // examitem shows.
        long item = TestStore.save("cadm_examitem", "name", "Work", "sourcevid", ITEM_VID).getLong("id");
        // The rule engine's default result names user 61 as cadm_handler, which is where plan row
        // 1's handler comes from.
        DynamicObject engineResult = new DynamicObject(new DynamicObjectType(null));
        engineResult.set("cadm_handler", user(61L));
        long policy = TestStore.save("brm_policy_edit", "number", "exphandler", "scene", "cadm_exphandler",
                "defaultresult", engineResult).getLong("id");
        long scene = TestStore.save("brm_scene", "number", "cadm_exphandler").getLong("id");
        // Cooperations carry this result plan's sourcevid (900) as examresultplan.
        long resultPlan = TestStore.save("cadm_examresultplan", "sourcevid", RESULT_PLAN_VID).getLong("id");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("cadm_examplan");
        DynamicObject plan = helper.generateEmptyDynamicObject();
        plan.set("examresultplan_id", resultPlan);
        for (int i = 0; i < groupNames.length; i++) {
            DynamicObject row = plan.getDynamicObjectCollection("examplanentry").addNew();
            // Row 1 uses addmode "10" and takes its handler from the policy, so its group member
            // 99 never becomes a handler. The other rows use addmode "20" and take their group
            // member, 60 + i.
            row.set("addmode", i == 1 ? "10" : "20");
            row.set("handlerscene_id", scene);
            row.set("handlerpolicy_id", policy);
            // Group i gets sourcevid 700 + i, and a cooperation stores that value as itemgroup, so
            // 700 is expected for row 0.
            row.set("itemgroup_id", TestStore.save("cadm_examitemgroup", "name", groupNames[i], "sourcevid", 700L + i).getLong("id"));
            row.getDynamicObjectCollection("groupmember").addNew().set("fbasedataid", user(i == 1 ? 99L : 60L + i));
            row.getDynamicObjectCollection("planexamitem").addNew().set("fbasedataid_id", item);
            DynamicObject remark = row.getDynamicObjectCollection("itemremarkentry").addNew();
            remark.set("examitem_id", item);
            remark.set("itemremark", "remark " + i);
            row.set("planexamway", "1");
            row.set("examsla", new BigDecimal("3"));
        }
        helper.saveOne(plan);
        return plan.getLong("id");
    }

    /**
     * createTime decides which of a tenure's bills is the newest in the completion tests. The
     * bill's expedresult "passed" is what may be copied onto the tenure.
     */
    private long expedBill(long plan, Date createTime) {
        return TestStore.save("cadm_expedbill", "employee_id", EMP, "tenure_id", tenure, "expedplan_id", plan,
                "creator_id", CREATOR, "billno", "EX-1", "createtime", createTime,
                "expedstatus", ExpedStatusEnum.TO_BE_EXAMINE.getNumber(), "expedresult", "passed").getLong("id");
    }

    /**
     * Maps the name "Work" to employee 7. Only the first group is named "Work", and only its
     * cooperation receives the interviewee, although every row's exam item is also named "Work".
     */
    private void startExam(long bill) {
        Map<String, List<Long>> interviewees = new HashMap<>();
        interviewees.put("Work", Arrays.asList(EMP));
        service.startExam(TestStore.load("cadm_expedbill", bill), interviewees);
    }

    private static DynamicObject[] coops(long bill) {
        return new HRBaseServiceHelper("cadm_expedcooperate").query(null,
                new QFilter[]{new QFilter("expedbill", "=", bill)}, "id");
    }

    private static DynamicObject[] history(long bill) {
        return new HRBaseServiceHelper("cadm_expedhis").query(null,
                new QFilter[]{new QFilter("expedbillid", "=", bill)}, "id");
    }

    /**
     * Saving the status change lets the service see it when it later counts ratios or ends
     * cooperations.
     */
    private static void setCoopStatus(DynamicObject coop, ExpedCoopStatusEnum status) {
        coop.set("coopstatus", status.getNumber());
        new HRBaseServiceHelper("cadm_expedcooperate").saveOne(coop);
    }

    /**
     * The messages sent through the message center so far, in sending order, as the tests read
     * them back.
     */
    private static List<MessageInfo> messages() {
        return MessageCenterServiceHelper.getSentMessages();
    }

    @Test
    public void startExamRecordsTheArrangementAndOneCooperationPerPlanRow() {
        long bill = expedBill(examPlan("Work", "Ethics"), day(2024, 1, 1));

        startExam(bill);

        DynamicObject[] his = history(bill);
        // A single start leaves exactly one history row, marked VALID, and the bill's
        // latestarrangerecord points to it.
        assertEquals(1, his.length);
        assertEquals(ExpedHisStatusEnum.VALID.getNumber(), his[0].getString("status"));
        long arrangement = his[0].getLong("id");
        assertEquals(arrangement, TestStore.load("cadm_expedbill", bill).getLong("latestarrangerecord"));
        DynamicObject[] coops = coops(bill);
        assertEquals(2, coops.length);
        DynamicObject work = coops[0];
        assertEquals(ExpedCoopStatusEnum.NOT_START.getNumber(), work.getString("coopstatus"));
        assertEquals(arrangement, work.getLong("expedarrrecordid"));
        assertTrue(work.getBoolean("islatest"));
        assertEquals(tenure, work.getLong("tenure.id"));
        assertEquals("EX-1", work.getString("billno"));
        assertEquals(60L, work.getDynamicObjectCollection("coophandler").get(0).getLong("fbasedataid_id"));
        assertEquals(EMP, work.getDynamicObjectCollection("interviewee").get(0).getLong("fbasedataid_id"));
        // The Ethics cooperation has no interviewee, and its handler 61 comes from the rule engine
        // rather than its group member.
        assertEquals(0, coops[1].getDynamicObjectCollection("interviewee").size());
        assertEquals(61L, coops[1].getDynamicObjectCollection("coophandler").get(0).getLong("fbasedataid_id"));
        assertEquals(700L, work.getLong("itemgroup"));
        assertEquals(RESULT_PLAN_VID, work.getLong("examresultplan"));
        DynamicObject item = work.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(ITEM_VID, item.getLong("examitem"));
        assertEquals("remark 0", item.getString("itemremark"));
        // Starting the exam also moves the tenure from NOT to IN_EXAMINE.
        assertEquals(ExpedStatusEnum.IN_EXAMINE.getNumber(), TestStore.load("cadm_tenure", tenure).getString("expedstatus"));
    }

    @Test
    public void restartingTheExamEndsEarlierCooperationsAndArrangements() {
        long bill = expedBill(examPlan("Work", "Ethics"), day(2024, 1, 1));
        startExam(bill);
        DynamicObject[] first = coops(bill);
        // Completing one cooperation before the restart shows that a restart ends only the
        // cooperations that are still open.
        setCoopStatus(first[1], ExpedCoopStatusEnum.COMPLETED);

        startExam(bill);

        DynamicObject[] his = history(bill);
        // The first arrangement is discarded and the second is the valid one that
        // getLatestArrangeId returns.
        assertEquals(ExpedHisStatusEnum.DISCARD.getNumber(), his[0].getString("status"));
        assertEquals(ExpedHisStatusEnum.VALID.getNumber(), his[1].getString("status"));
        assertEquals(his[1].getLong("id"), (long) service.getLatestArrangeId(bill));
        DynamicObject[] all = coops(bill);
        // Four cooperations exist: the two from the first round and two new NOT_START ones tied to
        // the new arrangement. Of the old pair, the open one is TERMINATED and the completed one
        // stays COMPLETED.
        assertEquals(4, all.length);
        assertEquals(ExpedCoopStatusEnum.TERMINATED.getNumber(), all[0].getString("coopstatus"));
        assertEquals(ExpedCoopStatusEnum.COMPLETED.getNumber(), all[1].getString("coopstatus"));
        assertEquals(ExpedCoopStatusEnum.NOT_START.getNumber(), all[2].getString("coopstatus"));
        assertEquals(his[1].getLong("id"), all[3].getLong("expedarrrecordid"));
    }

    @Test
    public void ratioCountsCompletedCooperationsOfTheLatestArrangementOnly() {
        long bill = expedBill(examPlan("Work", "Ethics", "Team"), day(2024, 1, 1));
        startExam(bill);
        setCoopStatus(coops(bill)[0], ExpedCoopStatusEnum.COMPLETED);

        service.updateExamCoopRatio(bill);
        // One of three cooperations is completed: 1/3 is written with one decimal as "33.3%", on
        // both the bill and the tenure.
        assertEquals("33.3%", TestStore.load("cadm_expedbill", bill).getString("expedcoopratio"));
        assertEquals("33.3%", TestStore.load("cadm_tenure", tenure).getString("expedcoopratio"));

        startExam(bill);
        DynamicObject[] all = coops(bill);
        // After the restart, indexes 3 to 5 are the new round. Completing all three gives "100%",
        // although the first round still has only one completed row, so earlier arrangements don't
        // count.
        setCoopStatus(all[3], ExpedCoopStatusEnum.COMPLETED);
        setCoopStatus(all[4], ExpedCoopStatusEnum.COMPLETED);
        setCoopStatus(all[5], ExpedCoopStatusEnum.COMPLETED);
        service.updateExamCoopRatio(bill);
        assertEquals("100%", TestStore.load("cadm_tenure", tenure).getString("expedcoopratio"));
    }

    @Test
    public void terminatingTheTenuresNewestBillStopsPendingCooperationsAndTellsCreatorAndHandlers() {
        long plan = examPlan("Work", "Ethics");
        long older = expedBill(plan, day(2024, 1, 1));
        long newest = expedBill(plan, day(2024, 2, 1));
        startExam(newest);
        ExpedCoopDomainService coopService = new ExpedCoopDomainService();
        DynamicObject[] started = coops(newest);
        coopService.startCoop("start_coop", started[0].getLong("id"));
        coopService.startCoop("start_coop", started[1].getLong("id"));
        // Restarting the second cooperation returns a new cooperation row, whose status is checked
        // separately below.
        long restarted = coopService.startCoop("restart_coop", started[1].getLong("id")).getLong("id");

        // Bill id 0 makes the service act on the tenure's newest bill by createtime, here the one
        // from 2024-02-01, with "left" as the reason and 77 as the terminator.
        service.completeOrTerminateExpedBill(ExpedStatusEnum.TERMINATED, "left", tenure, 0L, 77L);

        DynamicObject bill = TestStore.load("cadm_expedbill", newest);
        assertEquals(ExpedStatusEnum.TERMINATED.getNumber(), bill.getString("expedstatus"));
        assertEquals("left", bill.getString("terminatereason"));
        assertEquals(77L, bill.getLong("terminator"));
        // The older bill stays TO_BE_EXAMINE, so only the chosen bill is ended.
        assertEquals(ExpedStatusEnum.TO_BE_EXAMINE.getNumber(), TestStore.load("cadm_expedbill", older).getString("expedstatus"));
        assertEquals(ExpedStatusEnum.TERMINATED.getNumber(), TestStore.load("cadm_tenure", tenure).getString("expedstatus"));
        DynamicObject[] all = coops(newest);
        assertEquals(ExpedCoopStatusEnum.TERMINATED.getNumber(), all[0].getString("coopstatus"));
        // The first cooperation becomes TERMINATED, the restarted original reads ABANDONED, and
        // the cooperation created by the restart is TERMINATED.
        assertEquals(ExpedCoopStatusEnum.ABANDONED.getNumber(), all[1].getString("coopstatus"));
        assertEquals(ExpedCoopStatusEnum.TERMINATED.getNumber(), TestStore.load("cadm_expedcooperate", restarted).getString("coopstatus"));
        // Three messages are sent: first the cadm_stopexped notice to the creator (55), which
        // links to the bill form, then cadm_stopexplore notices that together reach handlers 60
        // and 61.
        assertEquals(3, messages().size());
        MessageInfo toCreator = messages().get(0);
        assertEquals("cadm_stopexped", toCreator.getTemplateNumber());
        assertEquals(Collections.singletonList(CREATOR), toCreator.getUserIds());
        assertEquals(newest, (long) toCreator.getBizDataId());
        assertTrue(toCreator.getContentUrl(), toCreator.getContentUrl().endsWith("formId=cadm_expedbill&formPkId=" + newest));
        assertEquals("cadm_stopexplore", messages().get(1).getTemplateNumber());
        List<Long> told = new ArrayList<>();
        told.addAll(messages().get(1).getUserIds());
        told.addAll(messages().get(2).getUserIds());
        assertEquals(Arrays.asList(60L, 61L), told);
    }

    @Test
    public void completingAnOlderBillLeavesTheTenureAndSendsNoCreatorMessage() {
        long plan = examPlan("Work");
        long older = expedBill(plan, day(2024, 1, 1));
        expedBill(plan, day(2024, 2, 1));

        // Completing a bill that is not the tenure's newest records handler 77 on the bill only.
        // The tenure keeps status NOT and no expedresult, and no message is sent.
        service.completeOrTerminateExpedBill(ExpedStatusEnum.COMPLETE, null, tenure, older, 77L);

        DynamicObject bill = TestStore.load("cadm_expedbill", older);
        assertEquals(ExpedStatusEnum.COMPLETE.getNumber(), bill.getString("expedstatus"));
        assertEquals(77L, bill.getLong("handler"));
        DynamicObject tenureRow = TestStore.load("cadm_tenure", tenure);
        assertEquals(ExpedStatusEnum.NOT.getNumber(), tenureRow.getString("expedstatus"));
        assertNull(tenureRow.getString("expedresult"));
        assertTrue(messages().isEmpty());

        long newest = expedBill(plan, day(2024, 3, 1));
        // Completing the newest bill copies its expedresult "passed" onto the tenure.
        service.completeOrTerminateExpedBill(ExpedStatusEnum.COMPLETE, null, tenure, newest, 77L);
        assertEquals("passed", TestStore.load("cadm_tenure", tenure).getString("expedresult"));
    }

    /**
     * An empty anonymous plugin bound to the view lets the service read the view's selection or
     * model and set custom parameters on its show parameter.
     */
    private static AbstractFormPlugin plugin(kd.bos.form.IFormView view) {
        AbstractFormPlugin plugin = new AbstractFormPlugin() {
        };
        plugin.setView(view);
        return plugin;
    }

    /**
     * Returns null when the service set no default reason.
     */
    private static Object reason(AbstractFormPlugin plugin) {
        return plugin.getView().getFormShowParameter().getCustomParam("customReason");
    }

    @Test
    public void terminationReasonIsOfferedOnlyWhenEveryChosenEmployeeHasLeft() {
        // Employee 7 has empstatus "0", which the assertions treat as having left; employee 8 has
        // empstatus "1" and is still employed.
        TestStore.save("hrpi_employee", "id", EMP, "empstatus", "0");
        TestStore.save("hrpi_employee", "id", 8L, "empstatus", "1");
        long leftBill = expedBill(examPlan("Work"), day(2024, 1, 1));
        long staysBill = TestStore.save("cadm_expedbill", "employee_id", 8L).getLong("id");
        long leftNominate = TestStore.save("cadm_nominatebill", "employee_id", EMP).getLong("id");
        long staysTenure = TestStore.save("cadm_tenure", "employee_id", 8L).getLong("id");

        AbstractFormPlugin expedList = plugin(new ListView(null, new ListSelectedRowCollection(leftBill)));
        service.setDefaultReasonByDepart(expedList);
        AbstractFormPlugin expedMixed = plugin(new ListView(null, new ListSelectedRowCollection(leftBill, staysBill)));
        service.setDefaultReasonByDepart(expedMixed);
        AbstractFormPlugin nominateList = plugin(new ListView(null, new ListSelectedRowCollection(leftNominate)));
        new NominateApplicationService().setDefaultReasonByDepart(nominateList);
        // The tenure from setUp belongs to employee 7 and staysTenure to employee 8, so this
        // selection is mixed and should get no reason.
        AbstractFormPlugin tenureList = plugin(new ListView(null, new ListSelectedRowCollection(tenure, staysTenure)));
        new TenureApplicationService().setDefaultReasonByDepart(tenureList);
        // Bill views take the employee from the loaded row in their data model rather than from a
        // list selection.
        AbstractFormPlugin tenureBill = plugin(new BillView(null, new DataModel(TestStore.load("cadm_tenure", tenure))));
        new TenureApplicationService().setDefaultReasonByDepart(tenureBill);
        AbstractFormPlugin stayingBill = plugin(new BillView(null, new DataModel(TestStore.load("cadm_expedbill", staysBill))));
        service.setDefaultReasonByDepart(stayingBill);

        assertEquals("员工已离职，终止流程", reason(expedList));
        // A list selection gets the reason only if every selected row's employee has left. One
        // staying employee, as in expedMixed, leaves the parameter unset.
        assertNull(reason(expedMixed));
        assertEquals("员工已离职，终止流程", reason(nominateList));
        assertNull(reason(tenureList));
        assertEquals("员工已离职，终止流程", reason(tenureBill));
        assertNull(reason(stayingBill));
    }
}
