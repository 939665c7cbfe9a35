/*
 * Exercises PublicityBillApplicationService and ReleaseBillApplicationService against TestStore.
 * seed() makes a nominate bill and a publicity or release bill pointing at it with a given status
 * and release time, and daysFromToday() builds times relative to now so the today-versus-later
 * cases hold on any run date. setUp adds a bos_user row with TestStore.USER_ID and number u1,
 * which the release test expects as the dealing user.
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tdc.cadm.bussiness.TestStore;

/** A9 publicity confirmed and moved on; A10 release today or later, in a batch, and withdrawn. */
public class PublicityAndReleaseTest {
    private final PublicityBillApplicationService publicity = new PublicityBillApplicationService();
    private final ReleaseBillApplicationService release = new ReleaseBillApplicationService();

    @Before
    public void setUp() {
        TestStore.reset();
        TestStore.save("bos_user", "id", TestStore.USER_ID, "number", "u1");
    }

    private static long seed(String entity, String statusField, String status, Date releaseTime) {
        long nominate = TestStore.save("cadm_nominatebill", "billno", "N").getLong("id");
        // billno is B plus the status, so bills reported back can be recognised by number, e.g.
        // status 6 gives B6.
        return TestStore.save(entity, "billno", "B" + status, statusField, status, "nominatebill", nominate,
            "releasetime", releaseTime).getLong("id");
    }

    /**
     * Only the hour is set; minutes and seconds stay as now, so daysFromToday(0, 23) is later
     * today and daysFromToday(1, 0) falls just after the coming midnight.
     */
    private static Date daysFromToday(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTime();
    }

    @Test
    public void confirmingPublicityGivesThePublishableBillsOneBatchAndReportsTheOthers() {
        long toPublish = seed("cadm_publicity", "pubstatus", "1", null);
        long toRepublish = seed("cadm_publicity", "pubstatus", "3", null);
        long completed = seed("cadm_publicity", "pubstatus", "6", null);
        Map<String, Object> info = new HashMap<>();
        Date start = daysFromToday(0, 9);
        info.put("pubstartdate", start);
        info.put("pubenddate", daysFromToday(5, 9));
        info.put("pubstatus", "4");
        info.put("pubinstruction", "see file");

        // Statuses 1 and 3 are published; the status 6 bill is not, and its number B6 is the one
        // reported.
        assertEquals(Collections.singleton("B6"),
            publicity.doPublicAfterConfirmOp(info, Arrays.asList(toPublish, toRepublish, completed)));

        DynamicObject first = TestStore.load("cadm_publicity", toPublish);
        DynamicObject second = TestStore.load("cadm_publicity", toRepublish);
        assertEquals("4", first.getString("pubstatus"));
        // Both published bills take the confirmed info and share one generated batch and file
        // number, while the status 6 bill keeps its status.
        assertEquals(start, second.getDate("pubstartdate"));
        assertNotNull(first.getString("pubbatchnum"));
        assertEquals(first.getString("pubbatchnum"), second.getString("pubbatchnum"));
        assertEquals(first.getString("pubfilenum"), second.getString("pubfilenum"));
        assertEquals("6", TestStore.load("cadm_publicity", completed).getString("pubstatus"));
        assertEquals(2, publicity.getByPubBatchNum("id", first.getString("pubbatchnum")).length);

        // Once first is updated to status 6 it is the effective publicity bill of its nominate
        // bill, and its batch number is expected to differ from second's.
        publicity.updatePublicityBillByStatus(first, "6");
        DynamicObject done = publicity.getEffectivePublicityBillByNominateId(first.getLong("nominatebill"));
        assertEquals(toPublish, done.getLong("id"));
        assertNotEquals(second.getString("pubbatchnum"), done.getString("pubbatchnum"));
    }

    @Test
    public void aBillReleasedForTodayCompletesWithNumbersAndOneForLaterWaits() {
        DynamicObject today = TestStore.load("cadm_appointrelease",
            seed("cadm_appointrelease", "releasestatus", "1", daysFromToday(0, 23)));
        DynamicObject later = TestStore.load("cadm_appointrelease",
            seed("cadm_appointrelease", "releasestatus", "1", daysFromToday(1, 0)));

        // A release time later today returns true and one after midnight returns false; update
        // then saves both bills.
        assertTrue(release.doReleaseForSingleBill(today));
        assertFalse(release.doReleaseForSingleBill(later));
        release.update(new DynamicObject[]{today, later});

        // The bill released today is the effective one, with batch and file numbers, dealuser u1
        // and a dealtime, while the later one has releasestatus 2.
        DynamicObject done = release.getEffectiveReleaseBillByNominateId(today.getLong("nominatebill"));
        assertEquals(today.getPkValue(), done.getPkValue());
        assertNotNull(done.getString("relsbatchnum"));
        assertNotNull(done.getString("relsfilenum"));
        assertEquals("u1", done.getString("dealuser.number"));
        assertNotNull(done.getDate("dealtime"));
        assertEquals("2", TestStore.load("cadm_appointrelease", later.getLong("id")).getString("releasestatus"));
        // The generated batch number belongs to this bill alone.
        assertEquals(1, release.getByPubBatchNum("id", done.getString("relsbatchnum")).length);
    }

    @Test
    public void aBatchReleaseStampsEveryBillBeforeSubmittingAndAWithdrawalSavesTheBills() {
        DynamicObject[] bills = release.queryReleaseBills("id", Arrays.<Object>asList(
            seed("cadm_appointrelease", "releasestatus", "1", null), seed("cadm_appointrelease", "releasestatus", "1", null)));
        Map<String, Object> data = new HashMap<>();
        data.put("relsbatchnum", "RB1");
        data.put("relsfilenum", "RF1");
        data.put("signer.id", TestStore.USER_ID);
        data.put("relsprinttpl.id", 42L);

        // Each bill gets the batch, file, signer and template from data in memory, then one
        // submitafterrelease operation is recorded with both ids in array order.
        release.doReleaseForBatchBill(bills, data);

        assertEquals("RB1", bills[1].getString("relsbatchnum"));
        assertEquals(TestStore.USER_ID, bills[1].getLong("signer"));
        assertEquals(42L, bills[0].getLong("relsprinttpl"));
        OperationServiceHelper.Invocation submitted = OperationServiceHelper.getRecordedOperations().get(0);
        assertEquals("submitafterrelease cadm_appointrelease", submitted.operationKey + " " + submitted.entity);
        assertEquals(Arrays.asList(bills[0].getPkValue(), bills[1].getPkValue()), submitted.ids);

        // The status is set in memory only, so reading 3 back from the store shows that
        // withdrawReleaseBill saved the bill.
        bills[0].set("releasestatus", "3");
        release.withdrawReleaseBill(new DynamicObject[]{bills[0]});
        assertEquals("3", TestStore.load("cadm_appointrelease", bills[0].getLong("id")).getString("releasestatus"));
    }
}
