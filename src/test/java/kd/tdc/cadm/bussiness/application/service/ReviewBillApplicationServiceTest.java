/*
 * Exercises the review-round service against the in-memory TestStore. Each test seeds review bills
 * whose cooperateentry rows carry statuses and cooperaters, calls one service method, and then
 * reloads three things to check the result: the bills, the cadm_reviewhis records, and the
 * messages captured by MessageCenterServiceHelper. setUp resets the store before every test so
 * record counts start fresh. The helpers build the seed data, read a bill's rows back, and flatten
 * sent messages into strings that can be compared.
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.TestStore;
import kd.tdc.cadm.common.enums.nominate.CoopStatusEnum;

/** A3-A6: review rounds, their cooperation rows (seen as cadm_reviewhelpbill) and the completion rate. */
public class ReviewBillApplicationServiceTest {
    /**
     * Nominate bill id written on every seeded bill and row; it reappears as the bizDataId of each
     * captured message, as in "cadm_bh[7100]6001".
     */
    private static final long NOMINATE = 6001L;
    /**
     * First cooperater id; seedReview gives row i the id COOPERATER + i, so the second row's
     * cooperater is 7101.
     */
    private static final long COOPERATER = 7100L;
    private final ReviewBillApplicationService service = new ReviewBillApplicationService();

    @Before
    public void setUp() {
        // Starts each test from an empty store, so counts such as the single cadm_reviewhis record
        // in the rollback test hold.
        TestStore.reset();
    }

    /** A review bill whose cooperation rows have these statuses, cooperaters COOPERATER, +1, +2... */
    private static long seedReview(String status, String... coopStatuses) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("cadm_reviewbill");
        DynamicObject bill = helper.generateEmptyDynamicObject();
        // billno is "R" plus the seeded status, so doReview's returned set names a bill by that
        // status, e.g. "R2".
        bill.set("billno", "R" + status);
        bill.set("reviewstatus", status);
        bill.set("nominatebill", NOMINATE);
        for (int i = 0; i < coopStatuses.length; i++) {
            // One cooperation row per given status; with no statuses the bill is saved without
            // rows, as for the in-review bill in the first test.
            DynamicObject row = bill.getDynamicObjectCollection("cooperateentry").addNew();
            row.set("coopstatus", coopStatuses[i]);
            row.set("cooperater", COOPERATER + i);
            row.set("entrynominatebill", NOMINATE);
        }
        // The id returned below is read from the same object after saveOne has stored it.
        helper.saveOne(bill);
        return bill.getLong("id");
    }

    private static DynamicObjectCollection rows(long reviewId) {
        // Reloads from the store rather than reusing the seed objects, so assertions see what the
        // service persisted.
        return TestStore.load("cadm_reviewbill", reviewId).getDynamicObjectCollection("cooperateentry");
    }

    private static List<String> sent() {
        List<String> out = new ArrayList<>();
        for (MessageInfo message : MessageCenterServiceHelper.getSentMessages()) {
            // Template number, the user id list's toString and the biz data id run together, e.g.
            // cadm_xz + [7201] + 6001 gives "cadm_xz[7201]6001", kept in send order.
            out.add(message.getTemplateNumber() + message.getUserIds() + message.getBizDataId());
        }
        return out;
    }

    private static DynamicObjectCollection reviewers(long... userIds) {
        DynamicObjectCollection reviewers = new DynamicObjectCollection();
        for (long userId : userIds) {
            // Each reviewer is an entry holding only fbasedataid, the shape passed to doReview as
            // its reviewers.
            reviewers.addNew().set("fbasedataid", userId);
        }
        return reviewers;
    }

    @Test
    public void doReviewStartsARoundWithHistoryCooperationRowsAndMessages() {
        long review = seedReview("1", "1");
        long inReview = seedReview("2");
        long oldHis = TestStore.save("cadm_reviewhis", "review", review, "status", "1").getLong("id");

        // Only the bill already in status "2" comes back, by billno, while the status-"1" bill
        // starts a new round.
        assertEquals(Collections.singleton("R2"), service.doReview(Arrays.asList(review, inReview),
                reviewers(7201L, 7202L), "points", "topic", new Date(), "place"));

        DynamicObject bill = TestStore.load("cadm_reviewbill", review);
        assertEquals("2", bill.getString("reviewstatus"));
        assertEquals("0%", bill.getString("coopcomprate"));
        assertEquals("topic", bill.getString("reviewtopic"));
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("cooperateentry");
        // The original row plus one new row per reviewer gives 1 + 2 = 3, and the original row
        // moves to status "4".
        assertEquals(3, rows.size());
        assertEquals("4", rows.get(0).getString("coopstatus"));
        // The bill's earlier history record goes from "1" to "2", while the new round gets its own
        // record in status "1", which the new rows point to through hisrevrecord.
        assertEquals("2", TestStore.load("cadm_reviewhis", oldHis).getString("status"));
        long newHis = rows.get(1).getLong("hisrevrecord");
        assertEquals("1", TestStore.load("cadm_reviewhis", newHis).getString("status"));
        assertEquals(review, TestStore.load("cadm_reviewhis", newHis).getLong("review"));
        assertEquals(2, service.getReviewHelpListByHisRevRecord("id", newHis).length);
        assertEquals("2", TestStore.load("cadm_reviewbill", inReview).getString("reviewstatus"));
        // One cadm_bh message to the original cooperater, then one cadm_xz message per reviewer,
        // all carrying the nominate bill id.
        assertEquals(Arrays.asList("cadm_bh[7100]6001", "cadm_xz[7201]6001", "cadm_xz[7202]6001"), sent());
        // The third message's content URL opens the cadm_reviewhelpbill form at the second new
        // row's primary key.
        assertEquals("http://localhost:8080/app/index.html?formId=cadm_reviewhelpbill&formPkId=" + rows.get(2).getPkValue(),
                MessageCenterServiceHelper.getSentMessages().get(2).getContentUrl());
    }

    @Test
    public void aFailedReviewRoundIsRolledBack() {
        long review = seedReview("1", "1");
        long oldHis = TestStore.save("cadm_reviewhis", "review", review, "status", "1").getLong("id");
        try {
            // Null reviewers make doReview throw; every assertion below checks that nothing stays
            // changed on the bill, its rows, its history or the message list.
            service.doReview(Collections.singletonList(review), null, "points", "topic", new Date(), "place");
            fail();
        } catch (KDBizException expected) {
            // no reviewers: the round fails part-way
        }
        assertEquals("1", TestStore.load("cadm_reviewbill", review).getString("reviewstatus"));
        assertEquals("1", rows(review).get(0).getString("coopstatus"));
        assertEquals("1", TestStore.load("cadm_reviewhis", oldHis).getString("status"));
        // Still exactly one history record, so no record for the aborted round was kept.
        assertEquals(1, new HRBaseServiceHelper("cadm_reviewhis").query("id", new QFilter[0]).length);
        assertEquals(Collections.emptyList(), sent());
    }

    @Test
    public void endingCooperationsTerminatesWaitingRowsButDiscardsEveryLiveOne() {
        // Both bills get the same three statuses so the two ending paths can be compared row by
        // row.
        long rejected = seedReview("2", "1", "2", "4");
        long discarded = seedReview("2", "1", "2", "4");

        service.rejectToPreviousBill(new DynamicObject[]{TestStore.load("cadm_reviewbill", rejected)});
        service.terminateUnHandledReviewCoop(Collections.singletonList(discarded), CoopStatusEnum.DISCARD, "cadm_bh");

        // Rejecting moves the status-"1" row to "3" and leaves the "2" row alone, whereas
        // discarding sets both the "1" and "2" rows to "4".
        assertEquals("3", rows(rejected).get(0).getString("coopstatus"));
        assertEquals("2", rows(rejected).get(1).getString("coopstatus"));
        assertEquals("4", rows(discarded).get(0).getString("coopstatus"));
        assertEquals("4", rows(discarded).get(1).getString("coopstatus"));
        // One cadm_pyzz message for the rejected bill's first cooperater, then cadm_bh for the two
        // discarded rows (7100, 7101); the row already in "4" gets none.
        assertEquals(Arrays.asList("cadm_pyzz[7100]6001", "cadm_bh[7100]6001", "cadm_bh[7101]6001"), sent());
        assertEquals(3, service.getReviewHelpByReviewId("id", rejected).length);
    }

    @Test
    public void completionRateIsProcessedRowsOverRowsNotDiscardedAndStartsTheReview() {
        // Four rows with statuses 2, 2, 1, 4 on a status-"1" bill; the status-"3" bill has no
        // rows.
        long review = seedReview("1", "2", "2", "1", "4");
        long submitted = seedReview("3");

        service.updateReviewStatusAndRate(review);
        service.updateReviewStatusAndRate(submitted);

        // 66% fits two counted rows out of three, with 2/3 cut to 66 rather than rounded to 67, so
        // one of the four rows stays out of the denominator.
        assertEquals("66%", TestStore.load("cadm_reviewbill", review).getString("coopcomprate"));
        // Computing the rate also moved the status-"1" bill to "2", while the status-"3" bill
        // keeps its status and, having no rows, gets 0%.
        assertEquals("2", TestStore.load("cadm_reviewbill", review).getString("reviewstatus"));
        assertEquals("0%", TestStore.load("cadm_reviewbill", submitted).getString("coopcomprate"));
        assertEquals("3", TestStore.load("cadm_reviewbill", submitted).getString("reviewstatus"));
    }

    @Test
    public void sendTimeIsStampedOnOneHelpBill() {
        long review = seedReview("2", "1", "1");
        // getPkValue returns Object, and the casts below assume the store keys rows with Long.
        Object helpBillId = rows(review).get(1).getPkValue();

        service.updateSendMsgTime((Long) helpBillId);

        // Only the row whose id was passed gets a sendtime.
        assertNull(rows(review).get(0).getDate("sendtime"));
        assertNotNull(rows(review).get(1).getDate("sendtime"));
        assertEquals(1, service.getOriginalReviewHelpBillById("sendtime", Collections.singletonList((Long) helpBillId)).length);
    }
}
