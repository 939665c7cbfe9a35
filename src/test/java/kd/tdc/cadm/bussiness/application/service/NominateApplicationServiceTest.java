/*
 * Drives NominateApplicationService against the in-memory TestStore, one test per job group:
 * withdraw, reject, complete, end-of-appointment notice, terminate, departure, history, data
 * repair and brew look-ups. Each test seeds appointment bills through bill(), which starts from a
 * nominated bill still in appointment for the employee made in setUp and lets name-value pairs
 * override those defaults. activity(), scheme() and review() add the activity instances, activity
 * schemes and review form rows the service walks. Results are read back from the store, from
 * messages the message-center helper recorded, filtered by template with sent(), and from
 * operations the operation helper recorded, filtered by key with ops().
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper.Invocation;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.TestStore;

/** The appointment-bill jobs (N1-N8, N10, N11) run as the app's form and operation plugins run them. */
public class NominateApplicationServiceTest {
    /**
     * User id written as nominateper on every default bill; tests expect notices meant for the
     * submitter or nominator to reach it.
     */
    private static final long SUBMITTER = 55L;
    /**
     * User id put on activity instances as handler; withdraw, end-of-appointment and stop notices
     * are expected to reach it.
     */
    private static final long HANDLER = 66L;
    /**
     * Appoint type id given to the continue-dismissal bill in the completion test and to the one
     * bill expected to be waiting to take effect in the look-up test.
     */
    private static final long CONTINUE_TYPE = 1472625044948646912L;
    /**
     * Form number of the review activity bill, used both as the entity its rows are saved in and
     * as the bindbizkey of its activity instances.
     */
    private static final String REVIEW = "cadm_reviewbill";

    private final NominateApplicationService service = new NominateApplicationService();
    /**
     * Id of the employee created in setUp; every bill() and brew() row refers to it unless a pair
     * overrides it.
     */
    private long emp;

    @Before
    public void setUp() {
        // Resets the shared store before each test, so row counts such as the single appoint
        // record start from this test alone.
        TestStore.reset();
        emp = TestStore.save("hrpi_employee", "name", "Li", "empnumber", "E01").getLong("id");
    }

    /** An appointment bill of emp whose nomination is done and whose appointment runs; pairs override. */
    private long bill(Object... pairs) {
        // Overrides are appended after the defaults, and the tests rely on them taking effect,
        // e.g. bill("appointstatus", "0") gives a bill whose appointment has not started.
        List<Object> all = new ArrayList<>(Arrays.asList("billno", "N", "applykind", "1", "appointstatus", "1",
                "nominatestatus", "2", "employee", emp, "nominateper", SUBMITTER));
        all.addAll(Arrays.asList(pairs));
        return TestStore.save("cadm_nominatebill", all.toArray()).getLong("id");
    }

    private DynamicObject load(long id) {
        return TestStore.load("cadm_nominatebill", id);
    }

    /** A running activity instance of the bill, bound to the activity form, with these handlers. */
    private long activity(long billId, String form, long activityId, Long... handlers) {
        // Handlers sit in a collection on the instance, so the object is built empty, filled and
        // saved; each handler becomes one row keyed by fbasedataid_id.
        DynamicObject ins = new HRBaseServiceHelper("tdcs_activityins").generateEmptyDynamicObject();
        ins.set("billid", billId);
        ins.set("bindbizkey", form);
        ins.set("activity", activityId);
        // Withdraw and terminate are expected to move running instances to terminated, so each
        // instance starts here as running.
        ins.set("taskstatus", "running");
        for (Long handler : handlers) {
            ins.getDynamicObjectCollection("handlers").addNew().set("fbasedataid_id", handler);
        }
        new HRBaseServiceHelper("tdcs_activityins").saveOne(ins);
        return ins.getLong("id");
    }

    /** The bill's workflow activity scheme: one activity whose business object is the form. */
    private void scheme(long billId, long activityId, String form) {
        // The scheme names its form through a bos_entityobject row whose number is the form, so a
        // new one is saved per call.
        long bizObj = TestStore.save("bos_entityobject", "number", form).getLong("id");
        DynamicObject scheme = new HRBaseServiceHelper("tdcs_activityscheme").generateEmptyDynamicObject();
        scheme.set("billid", billId);
        // One scheme entry for the activity, whose actinfo row points at that business object;
        // this is what ties the activity to the form.
        DynamicObject entry = scheme.getDynamicObjectCollection("actschemeentry").addNew();
        entry.set("activity", activityId);
        entry.getDynamicObjectCollection("actinfo").addNew().set("actbizobj", bizObj);
        new HRBaseServiceHelper("tdcs_activityscheme").saveOne(scheme);
    }

    /**
     * A review form row of the bill in the given review status, tied to its activity instance;
     * tests read its reviewstatus back after the service acts.
     */
    private long review(long billId, long insId, String status) {
        return TestStore.save(REVIEW, "billno", "R", "nominatebill", billId, "activityins", insId,
                "reviewstatus", status).getLong("id");
    }

    /**
     * Messages recorded by the message-center helper that use one template number, in recorded
     * order, so index 0 is the first one sent.
     */
    private static List<MessageInfo> sent(String template) {
        List<MessageInfo> out = new ArrayList<>();
        for (MessageInfo info : MessageCenterServiceHelper.getSentMessages()) {
            if (template.equals(info.getTemplateNumber())) {
                out.add(info);
            }
        }
        return out;
    }

    /**
     * Operations recorded by the operation helper with one operation key, in recorded order.
     */
    private static List<Invocation> ops(String key) {
        List<Invocation> out = new ArrayList<>();
        for (Invocation op : OperationServiceHelper.getRecordedOperations()) {
            if (key.equals(op.operationKey)) {
                out.add(op);
            }
        }
        return out;
    }

    // ---- N1 withdraw ----

    @Test
    public void onlyNonFastBillsDoneNominatingAndStillAppointingMayBeWithdrawn() {
        // applytype 2 is refused and the reason comes back in item2.item2, while applytype 1 with
        // the same defaults is allowed.
        Tuple<Boolean, Tuple<String, String>> fast = service.judgeEnableUnSubmit(bill("applytype", "2"));
        assertFalse(fast.item1);
        assertEquals("快速提名单不能撤销", fast.item2.item2);
        assertTrue(service.judgeEnableUnSubmit(bill("applytype", "1")).item1);
        // Each condition alone blocks withdrawal: nomination not done (nominatestatus 1) or
        // appointment no longer running (appointstatus 2).
        assertFalse(service.judgeEnableUnSubmit(bill("nominatestatus", "1")).item1);
        assertFalse(service.judgeEnableUnSubmit(bill("appointstatus", "2")).item1);
        // An id with no bill gives false with a null message tuple rather than an exception.
        Tuple<Boolean, Tuple<String, String>> unknown = service.judgeEnableUnSubmit(-1L);
        assertFalse(unknown.item1);
        assertNull(unknown.item2);
    }

    @Test
    public void withdrawDeletesActivityBillsEndsTheirTasksAndTellsHandlers() {
        // Only this bill has a scheme linking activity 5001 to the review form; the second has
        // none, which is why 1 of 2 bills is expected to succeed.
        long withScheme = bill();
        long ins = activity(withScheme, REVIEW, 5001L, HANDLER);
        scheme(withScheme, 5001L, REVIEW);
        long reviewId = review(withScheme, ins, "2");
        long noScheme = bill();

        Map<String, Object> result = service.batchUnSubmitAppointBill(
                new DynamicObject[]{load(withScheme), load(noScheme)});

        assertEquals(2, result.get("allSize"));
        assertEquals(1, result.get("successSize"));
        // For the bill with a scheme, the review row goes to status 5, its instance ends, and one
        // cadm_cx message goes to the instance handler with the bill as business data.
        assertEquals("5", TestStore.load(REVIEW, reviewId).getString("reviewstatus"));
        assertEquals("terminated", TestStore.load("tdcs_activityins", ins).getString("taskstatus"));
        List<MessageInfo> told = sent("cadm_cx");
        assertEquals(1, told.size());
        assertEquals(Collections.singletonList(HANDLER), told.get(0).getUserIds());
        assertEquals(Long.valueOf(withScheme), told.get(0).getBizDataId());
    }

    // ---- N2 reject ----

    @Test
    public void rejectSendsTheBillBackToResubmission() {
        long id = bill("billstatus", "C", "auditstatus", "C");
        // Rejection puts the bill back before submission: appointment 0, nomination 1, and bill
        // and audit status from C back to A.
        service.beRejected(Collections.singletonList(id));
        DynamicObject stored = load(id);
        assertEquals("0", stored.getString("appointstatus"));
        assertEquals("1", stored.getString("nominatestatus"));
        assertEquals("A", stored.getString("billstatus"));
        assertEquals("A", stored.getString("auditstatus"));
    }

    // ---- N3 complete ----

    @Test
    public void completingAnAppointmentWritesItsRecordAndRelations() {
        // current is the position's source version; version and dVersion point at it through
        // sourcevid, and the bill is given those versions.
        long current = TestStore.save("hbpm_positionhr", "name", "Head").getLong("id");
        long version = TestStore.save("hbpm_positionhr", "name", "Head", "sourcevid", current).getLong("id");
        long dVersion = TestStore.save("hbpm_positionhr", "name", "Deputy", "sourcevid", current).getLong("id");
        long type = TestStore.save("cadm_appointtype", "name", "Appoint").getLong("id");
        long id = bill("aposition", version, "dposition", dVersion, "appointtype", type);

        service.completeAppoint(id);

        DynamicObject stored = load(id);
        // The appoint position on the bill is replaced by the source version id, and the single
        // appoint record, open with bizstatus 1, points at that id too.
        assertEquals("2", stored.getString("appointstatus"));
        assertEquals("2", stored.getString("nominatestatus"));
        assertNotNull(stored.getDate("appointfinishedtime"));
        assertEquals(current, stored.getLong("aposition.id"));
        DynamicObject[] records = new HRBaseServiceHelper("tdcs_appointrecord").query("", null);
        assertEquals(1, records.length);
        assertEquals("1", records[0].getString("bizstatus"));
        assertEquals(id, records[0].getLong("appointid"));
        assertEquals(current, records[0].getLong("position"));
        assertEquals(type, records[0].getLong("appointtype"));
        // Two relate operations are expected in order: appointment relations on tdcs_relational,
        // then dismissal relations on tdcs_dismissrelation, each given the bill id as a string.
        List<Invocation> relate = ops("relate");
        assertEquals(2, relate.size());
        assertEquals("tdcs_relational", relate.get(0).entity);
        assertEquals(String.valueOf(id), relate.get(0).variables.get("appointIds"));
        assertEquals("tdcs_dismissrelation", relate.get(1).entity);
        assertEquals(String.valueOf(id), relate.get(1).variables.get("dismissbillIds"));
    }

    @Test
    public void completingAContinueDismissalClosesTheRecordAndEndsTheTenurePlanWithoutRelations() {
        // earlier is a finished appointment with an open record (bizstatus 1) for emp and a tenure
        // plan ending at the epoch.
        long earlier = bill("appointstatus", "2");
        long record = TestStore.save("tdcs_appointrecord", "appointid", earlier, "bizstatus", "1",
                "employee", emp).getLong("id");
        long tenure = TestStore.save("cadm_tenure", "appoint", earlier, "planenddate", new Date(0L)).getLong("id");
        Date end = new Date(86400000L);
        long position = TestStore.save("hbpm_positionhr", "name", "Head", "sourcevid", 0L).getLong("id");
        // A dismissal (applykind 2) of CONTINUE_TYPE whose end date is one day after the epoch;
        // its dposition has sourcevid 0.
        long id = bill("applykind", "2", "dismisstenure", tenure, "appointenddate", end,
                "appointtype", CONTINUE_TYPE, "dposition", position);

        service.completeAppoint(id);

        // The tenure's plan end moves to the bill's end date, the earlier record is closed by this
        // bill on that date, no new record is added (count stays 1), and no relate runs.
        assertEquals(end, TestStore.load("cadm_tenure", tenure).getDate("planenddate"));
        DynamicObject closed = TestStore.load("tdcs_appointrecord", record);
        assertEquals("0", closed.getString("bizstatus"));
        assertEquals(id, closed.getLong("dismissbillid"));
        assertEquals(end, closed.getDate("dismissdate"));
        assertEquals(1, new HRBaseServiceHelper("tdcs_appointrecord").query("", null).length);
        assertTrue(ops("relate").isEmpty());
    }

    // ---- N4 end-of-appointment notice ----

    @Test
    public void endOfAppointmentNoticeGoesToTheHandlersOfEachActivityBill() {
        // The review instance has two handlers and a review row; the publicity instance has no
        // form row, and only one cadm_rmwc message is expected.
        long id = bill();
        long reviewId = review(id, activity(id, REVIEW, 5001L, HANDLER, 67L), "3");
        activity(id, "cadm_publicity", 5002L, HANDLER);

        service.sendMessageByEndAppoint(id);

        List<MessageInfo> told = sent("cadm_rmwc");
        assertEquals(1, told.size());
        // The message lists the review handlers in the order they were added and links to the
        // review row through formId and formPkId in its content URL.
        assertEquals(Arrays.asList(HANDLER, 67L), told.get(0).getUserIds());
        assertTrue(told.get(0).getContentUrl().contains("formId=" + REVIEW + "&formPkId=" + reviewId));
    }

    // ---- N5 terminate ----

    @Test
    public void terminateEndsRunningActivitiesTellsSubmittersAndClosesTheBills() {
        // running's review row is at status 2 and submitted's at status 3; only the status 2 row
        // is expected to change.
        long running = bill("terminationidea", "stopped");
        long runningIns = activity(running, REVIEW, 5001L, HANDLER);
        long runningReview = review(running, runningIns, "2");
        long submitted = bill();
        long submittedIns = activity(submitted, REVIEW, 5001L, HANDLER);
        long submittedReview = review(submitted, submittedIns, "3");

        service.batchTerminateAppointBill(new DynamicObject[]{load(running), load(submitted)});

        // The status 2 review row goes to 4 and its instance ends with the bill's terminationidea
        // as reason; the status 3 row and its instance are left running.
        assertEquals("4", TestStore.load(REVIEW, runningReview).getString("reviewstatus"));
        assertEquals("3", TestStore.load(REVIEW, submittedReview).getString("reviewstatus"));
        DynamicObject ended = TestStore.load("tdcs_activityins", runningIns);
        assertEquals("terminated", ended.getString("taskstatus"));
        assertEquals("stopped", ended.getString("terminatereason"));
        assertEquals("running", TestStore.load("tdcs_activityins", submittedIns).getString("taskstatus"));
        // Three cadm_stop messages are expected: the first to the handler and the third to the
        // bill's submitter.
        List<MessageInfo> stops = sent("cadm_stop");
        assertEquals(3, stops.size());
        assertEquals(Collections.singletonList(HANDLER), stops.get(0).getUserIds());
        assertEquals(Collections.singletonList(SUBMITTER), stops.get(2).getUserIds());

        // terminateAppoint then closes the bill: both statuses 3, the given reason and terminater
        // written, billstatus F and a finish time stamped.
        service.terminateAppoint(new DynamicObject[]{load(running)}, "reason", 9L);
        DynamicObject closed = load(running);
        assertEquals("3", closed.getString("appointstatus"));
        assertEquals("3", closed.getString("nominatestatus"));
        assertEquals("reason", closed.getString("terminationidea"));
        assertEquals(9L, closed.getLong("terminater"));
        assertEquals("F", closed.getString("billstatus"));
        assertNotNull(closed.getDate("appointfinishedtime"));
    }

    // ---- N6, N7 departure ----

    @Test
    public void departureMarksOpenBillsAndMessagesWithParamTwoOrTerminatesWithParamOne() {
        // open is still in appointment, waiting has appointment status 0, and dismissed is a
        // finished dismissal nominated by user 56.
        long open = bill();
        long waiting = bill("appointstatus", "0");
        long dismissed = bill("applykind", "2", "appointstatus", "2", "nominateper", 56L);

        // Param 2 marks open and dismissed with the employee as quitemp, leaves waiting unmarked,
        // sends one cadm_rmlzyj to SUBMITTER and runs no terminate.
        service.handleDepartCadresAppointBill(emp, "2");

        assertEquals(emp, load(open).getLong("quitemp.id"));
        assertEquals(emp, load(dismissed).getLong("quitemp.id"));
        assertEquals(0L, load(waiting).getLong("quitemp.id"));
        List<MessageInfo> told = sent("cadm_rmlzyj");
        assertEquals(1, told.size());
        assertEquals(Collections.singletonList(SUBMITTER), told.get(0).getUserIds());
        assertTrue(ops("terminate").isEmpty());

        // Param 1 for a second employee instead runs one terminate on that employee's open bill
        // with the departed reason, abandons its workflow by bill id, and sends no further
        // cadm_rmlzyj, so the count stays 1.
        long other = TestStore.save("hrpi_employee", "name", "Wang").getLong("id");
        long otherOpen = bill("employee", other);
        service.handleDepartCadresAppointBill(other, "1");

        List<Invocation> terminate = ops("terminate");
        assertEquals(1, terminate.size());
        assertEquals("cadm_nominatebill", terminate.get(0).entity);
        assertEquals(Collections.<Object>singletonList(otherOpen), terminate.get(0).ids);
        assertEquals("员工已离职", terminate.get(0).variables.get("terminationidea"));
        assertTrue(WorkflowServiceHelper.getAbandonedBusinessKeys().contains(String.valueOf(otherOpen)));
        assertEquals(1, sent("cadm_rmlzyj").size());
    }

    @Test
    public void withdrawnDepartureClearsTheMarksAndTellsTheNominators() {
        long appoint = bill("quitemp", emp);
        long dismiss = bill("applykind", "2", "appointstatus", "2", "nominateper", 56L);

        // The appointment bill's quitemp is cleared, cadm_rmlzch goes to its nominator, and
        // cadm_mzlzch goes to the dismissal bill's nominator 56 with that bill as business data.
        service.handleWithdrawDepartCadresAppointBill(emp);

        assertEquals(0L, load(appoint).getLong("quitemp.id"));
        assertEquals(Collections.singletonList(SUBMITTER), sent("cadm_rmlzch").get(0).getUserIds());
        MessageInfo dismissMsg = sent("cadm_mzlzch").get(0);
        assertEquals(Collections.singletonList(56L), dismissMsg.getUserIds());
        assertEquals(Long.valueOf(dismiss), dismissMsg.getBizDataId());
    }

    // ---- N8 history (N9 in NominateBillDomainServiceImplTest) ----

    @Test
    public void historyKeepsFinishedAppointmentsInTheRangeByTheirFinishTime() {
        // Dates are whole days after the epoch and the range is day 1 to day 2: success finished
        // on day 2 and terminated on day 1 fall in, the day 5 finish falls out, and appointstatus
        // 1 is unfinished.
        Date day1 = new Date(86400000L);
        Date day2 = new Date(2 * 86400000L);
        Date day5 = new Date(5 * 86400000L);
        long success = bill("appointstatus", "2", "appointfinishedtime", day2, "nominatedate", day2);
        long terminated = bill("appointstatus", "3", "terminatedate", day1, "nominatedate", day1);
        bill("appointstatus", "2", "appointfinishedtime", day5);
        bill("appointstatus", "1");
        Map<String, Object> params = new HashMap<>();
        params.put("employeeId", emp);
        params.put("startDate", day1);
        params.put("endDate", day2);

        List<Map<String, Object>> history = service.getNominateRecord(params);

        assertEquals(2, history.size());
        // The terminated bill (day 1) comes before the finished one (day 2), and its finishedtime
        // is its terminatedate.
        assertEquals(terminated, ((Number) history.get(0).get("id")).longValue());
        assertEquals(day1, history.get(0).get("finishedtime"));
        assertEquals(success, ((Number) history.get(1).get("id")).longValue());
        assertEquals(day2, history.get(1).get("finishedtime"));
    }

    // ---- N10 data repair ----

    @Test
    public void repairTakesTheDismissedPositionTypeFromTheTenuresRelation() {
        // The tenure's employee-position relation carries postype 801; the dismissal bill reaches
        // it through dismisstenure.
        long rel = TestStore.save("hrpi_empposorgrel", "employee", emp, "postype", 801L).getLong("id");
        long tenure = TestStore.save("cadm_tenure", "employee", emp, "empposorgrel", rel).getLong("id");
        long appoint = bill("appointtype", 701L, "apostype", 802L, "appointreason", "grow");
        long dismiss = bill("applykind", "2", "appointtype", 702L, "appointreason", "move", "dismisstenure", tenure);
        long record = TestStore.save("tdcs_appointrecord", "appointid", appoint, "dismissbillid", dismiss)
                .getLong("id");

        // After both repairs the record holds type and position type from the appointment bill,
        // type and reason from the dismissal bill, and 801 from the tenure relation; the
        // appointment bill's dpostype stays 0.
        service.updateAppointRecordData();
        service.updateNominateDPosType();

        DynamicObject repaired = TestStore.load("tdcs_appointrecord", record);
        assertEquals(701L, repaired.getLong("appointtype.id"));
        assertEquals(802L, repaired.getLong("apostype.id"));
        assertEquals(702L, repaired.getLong("dismisstype.id"));
        assertEquals("move", repaired.getString("dismissreason"));
        assertEquals(801L, repaired.getLong("dpostype"));
        assertEquals(801L, load(dismiss).getLong("dpostype.id"));
        assertEquals(0L, load(appoint).getLong("dpostype.id"));
    }

    // ---- N11 look-ups ----

    @Test
    public void brewLookupsTerminationMapAndBillsWaitingToTakeEffect() {
        long user = TestStore.USER_ID;
        // byPosition is at position 301, byJob has no position but job 401, and a third at 301 has
        // brewstatus 1 and is not expected among the results for 301.
        DynamicObject byPosition = brew(user, "brewposition", 301L);
        DynamicObject byJob = brew(user, "brewposition", 0L, "brewjob", 401L);
        brew(user, "brewposition", 301L, "brewstatus", "1");

        assertEquals(1, service.queryBrewBills(emp, 301L, user).length);
        assertEquals(byPosition.getLong("id"), service.queryBrewById(byPosition.getLong("id"), emp, user).getLong("id"));
        // The same brew looked up with user 1, who is not its nomhandler, gives null.
        assertNull(service.queryBrewById(byPosition.getLong("id"), emp, 1L));
        assertEquals(byJob.getLong("id"), service.queryBrewBillsByJob(emp, 401L, user)[0].getLong("id"));

        long brewId = byPosition.getLong("id");
        // Two bills come from byPosition, one finished and one still in appointment; the
        // termination map holds emp once under the brew id.
        bill("brewingbill", brewId, "appointstatus", "2");
        bill("brewingbill", brewId, "appointstatus", "1");
        // The one bill expected from getAllWaitEffectBills: finished appointment, CONTINUE_TYPE
        // and effect status 0.
        long waits = bill("appointstatus", "2", "appointtype", CONTINUE_TYPE, "appointeffectstatus", "0");
        Map<Long, List<Long>> departed = service.queryTerminationDepemp(Collections.singletonList(brewId));
        assertEquals(Collections.singletonList(emp), departed.get(brewId));
        DynamicObject[] waiting = service.getAllWaitEffectBills("id");
        assertEquals(1, waiting.length);
        assertEquals(waits, waiting[0].getLong("id"));
    }

    /** A finished brew bill with one candidate row (emp, nominated by handler); pairs override. */
    private DynamicObject brew(long handler, Object... pairs) {
        // Pairs are set before the entry row is added and override the brewstatus 2 default; they
        // must come as name then value, or the cast or pairs[i + 1] fails.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("cadm_brewbill");
        DynamicObject brew = helper.generateEmptyDynamicObject();
        brew.set("brewstatus", "2");
        brew.set("createtime", new Date());
        for (int i = 0; i < pairs.length; i += 2) {
            brew.set((String) pairs[i], pairs[i + 1]);
        }
        DynamicObjectCollection rows = brew.getDynamicObjectCollection("entryentity");
        DynamicObject row = rows.addNew();
        row.set("candidate", emp);
        // nomhandler is the user id the look-ups filter on.
        row.set("nomhandler", handler);
        helper.saveOne(brew);
        return brew;
    }
}
