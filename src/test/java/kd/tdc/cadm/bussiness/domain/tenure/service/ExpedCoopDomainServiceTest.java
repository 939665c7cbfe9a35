/*
 * Checks the cooperation service and two arrangement-history services against rows kept in
 * TestStore. A cooperation is started with the key "start_coop" and then restarted with
 * "restart_coop": the test expects the first call to change the row in place and the second to
 * abandon it and save a reset copy as the latest row. It also checks that urging stores an urge
 * time, and that saving a newer history for a bill sets status "2" on the older one. coop() seeds
 * cooperation rows, load() reads them back, and setUp clears the store before each test.
 */
package kd.tdc.cadm.bussiness.domain.tenure.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.TestStore;
import kd.tdc.cadm.bussiness.domain.tenure.entityservice.ExamArrangeHisEntityService;
import kd.tdc.cadm.bussiness.domain.tenure.entityservice.ExpedArrangeHisEntityService;
import kd.tdc.cadm.common.enums.tenure.ExpedCoopStatusEnum;

public class ExpedCoopDomainServiceTest {
    /**
     * Every seeded cooperation shares this arrangement id, so queryExpedCoopByArrangeRecordId sees
     * all of them.
     */
    private static final long ARRANGEMENT = 4242L;
    private final ExpedCoopDomainService service = new ExpedCoopDomainService();

    @Before
    public void setUp() {
        // The store is static and shared, so without this reset, rows from earlier tests would
        // break counts such as the two latest cooperations.
        TestStore.reset();
    }

    /**
     * Seeds a not-started, latest cooperation with handler 60, result "good" and one item 801
     * scored 4, so the restart test can tell which fields the copy clears and which it keeps;
     * saveOne assigns the id that is returned.
     */
    private static long coop() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("cadm_expedcooperate");
        DynamicObject coop = helper.generateEmptyDynamicObject();
        coop.set("expedarrrecordid", ARRANGEMENT);
        coop.set("islatest", true);
        coop.set("coopstatus", ExpedCoopStatusEnum.NOT_START.getNumber());
        coop.set("handler_id", 60L);
        coop.set("coopresult", "good");
        coop.getDynamicObjectCollection("coophandler").addNew().set("fbasedataid", 60L);
        DynamicObject item = coop.getDynamicObjectCollection("entryentity").addNew();
        item.set("examitem", 801L);
        item.set("score", new BigDecimal("4"));
        helper.saveOne(coop);
        return coop.getLong("id");
    }

    private static DynamicObject load(long id) {
        return TestStore.load("cadm_expedcooperate", id);
    }

    @Test
    public void startThenRestartLeavesOnlyTheResetCloneAsTheLatestCooperation() {
        long original = coop();
        // A second cooperation on the same arrangement that is never started; the test expects it
        // to stay latest and unchanged while the first one is restarted.
        long other = coop();

        service.startCoop("start_coop", original);
        DynamicObject started = load(original);
        assertEquals(ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber(), started.getString("coopstatus"));
        assertNotNull(started.getDate("starttime"));

        // Restarting returns the copy. The expected copy has status TO_BE_HANDLED, no handler,
        // result " " (one space), the current user as creator, items without scores, and the
        // handler list kept.
        DynamicObject clone = service.startCoop("restart_coop", original);

        assertEquals(ExpedCoopStatusEnum.ABANDONED.getNumber(), load(original).getString("coopstatus"));
        assertFalse(load(original).getBoolean("islatest"));
        DynamicObject stored = load(clone.getLong("id"));
        assertEquals(ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber(), stored.getString("coopstatus"));
        assertNull(stored.get("handler"));
        assertEquals(" ", stored.getString("coopresult"));
        assertEquals(TestStore.USER_ID, stored.getLong("creator"));
        DynamicObject item = stored.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(801L, item.getLong("examitem"));
        assertNull(item.get("score"));
        assertEquals(60L, stored.getDynamicObjectCollection("coophandler").get(0).getLong("fbasedataid_id"));

        // Two rows are expected: the abandoned original drops out, and the copy comes before the
        // untouched cooperation.
        DynamicObject[] latest = service.queryExpedCoopByArrangeRecordId("id", ARRANGEMENT);
        assertEquals(2, latest.length);
        assertEquals(stored.getLong("id"), latest[0].getLong("id"));
        assertEquals(other, latest[1].getLong("id"));

        // An unrecognised key returns null and leaves the status NOT_START, yet the modifier is
        // still stamped with the current user.
        assertNull(service.startCoop("other", other));
        assertEquals(TestStore.USER_ID, load(other).getLong("modifier"));
        assertEquals(ExpedCoopStatusEnum.NOT_START.getNumber(), load(other).getString("coopstatus"));
    }

    @Test
    public void urgeStampsTheTimeAndHandsBackTheHandlers() {
        long id = coop();

        DynamicObject urged = service.urge(id);

        assertEquals(60L, urged.getDynamicObjectCollection("coophandler").get(0).getLong("fbasedataid_id"));
        assertEquals(urged.getDate("urgetime"), load(id).getDate("urgetime"));
    }

    @Test
    public void arrangementHistoriesKeepOnlyTheNewestRecordOfABillValid() {
        ExamArrangeHisEntityService exam = new ExamArrangeHisEntityService();
        // Histories 10 (plan 20) and 11 (plan 20) come first, then 10 (plan 21); terminating bill
        // 10 with the newest id should set status "2" only on the older record of that bill.
        long firstExam = ((DynamicObject) exam.saveByExamineBill(10L, 20L)).getLong("id");
        long otherBill = ((DynamicObject) exam.saveByExamineBill(11L, 20L)).getLong("id");
        long secondExam = ((DynamicObject) exam.saveByExamineBill(10L, 21L)).getLong("id");
        exam.terminationExamHis(10L, secondExam);

        assertEquals("2", exam.getExamArrangeHisById("status", firstExam).getString("status"));
        assertEquals(21L, exam.getExamArrangeHisById("examplanid", secondExam).getLong("examplanid"));
        assertEquals(secondExam, exam.getLatestArrange(10L).getLong("id"));
        assertEquals(otherBill, exam.getLatestArrange(11L).getLong("id"));

        ExpedArrangeHisEntityService exped = new ExpedArrangeHisEntityService();
        long firstExped = ((DynamicObject) exped.saveByExpedBill(10L, 20L)).getLong("id");
        long secondExped = ((DynamicObject) exped.saveByExpedBill(10L, 21L)).getLong("id");
        exped.terminationExpedHis(10L, secondExped);

        assertEquals("2", exped.getExpedArrangeHisById("status", firstExped).getString("status"));
        assertEquals(secondExped, exped.getLatestArrange(10L).getLong("id"));
        // Exam and expedition histories are kept apart: bill 11 has only an exam history, so the
        // expedition lookup finds nothing and returns null.
        assertNull(exped.getLatestArrange(11L));
    }
}
