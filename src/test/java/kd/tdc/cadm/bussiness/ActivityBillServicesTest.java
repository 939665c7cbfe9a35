/*
 * Checks the six activity bills' services, each fetched by form number from ServiceFactory,
 * against a store emptied before every test. Each case seeds nominate bills, one activity bill per
 * nominate bill with a chosen status code, and an activity instance carrying one handler. It then
 * calls termination, the withdrawal check, withdrawal and reset, and asserts on the rows read back
 * from the store and on the messages the message center recorded. The BILLS table drives the
 * loops, so one set of assertions covers all six forms; its columns must stay in step with DELETED
 * and with the bills' status enums.
 */
package kd.tdc.cadm.bussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.domain.nominate.service.impl.ReviewBillDomainServiceImpl;

/** A1, A2, A12: the six activity bills as the nominate bill's services find them through ServiceFactory. */
public class ActivityBillServicesTest {
    /**
     * HANDLER is the only handler put on each seeded activity instance, so it is the one expected
     * recipient of stop messages; ACTIVITY is the activity of each instance, and withdrawal under
     * any other activity id finds no bill.
     */
    private static final long HANDLER = 7001L;
    private static final long ACTIVITY = 8001L;

    /**
     * Form, status field, every status code, the codes that may be terminated, the terminated code.
     * Withdrawal is allowed from code "1" (to review / examine / issue / release / audit / publicise) only.
     */
    private static final String[][] BILLS = {
        {"cadm_reviewbill", "reviewstatus", "012345", "12", "4"},
        {"cadm_examinebill", "examinestatus", "01234", "12", "3"},
        {"cadm_appointissue", "issuestatus", "01234", "1", "3"},
        {"cadm_appointrelease", "releasestatus", "0123456", "123", "5"},
        {"cadm_appointaudit", "appoauditstatus", "01234", "1", "3"},
        {"cadm_publicity", "pubstatus", "012345678", "12345", "7"},
    };
    /** The deleted code of each bill, in BILLS order. */
    private static final String[] DELETED = {"5", "4", "4", "6", "4", "8"};

    @Before
    public void setUp() {
        // Runs before each test so that rows, recorded operations and messages from an earlier
        // test cannot change counts here; it also fixes the current user and org.
        TestStore.reset();
    }

    /**
     * The cast holds only for forms the factory maps to an activity-bill service; an unknown form
     * throws a RuntimeException that names it, as the last test checks.
     */
    private static IActivityBillCommonService service(String form) {
        return (IActivityBillCommonService) ServiceFactory.getService(form);
    }

    /**
     * Saves one instance of ACTIVITY with one handlers row per given user id, stored under
     * fbasedataid, and returns the id the save assigned.
     */
    private static long seedInstance(long... handlers) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tdcs_activityins");
        DynamicObject ins = helper.generateEmptyDynamicObject();
        ins.set("activity", ACTIVITY);
        for (long handler : handlers) {
            ins.getDynamicObjectCollection("handlers").addNew().set("fbasedataid", handler);
        }
        helper.saveOne(ins);
        return ins.getLong("id");
    }

    /**
     * billno is the form number followed by the code, e.g. "cadm_reviewbill2"; every bill gets its
     * own fresh instance handled by HANDLER.
     */
    private static long seedBill(String[] bill, long nominateId, String status) {
        return TestStore.save(bill[0], "billno", bill[0] + status, "nominatebill", nominateId, bill[1], status,
                "activityins", seedInstance(HANDLER)).getLong("id");
    }

    /**
     * Reads the status from the store rather than from objects the test holds, so assertions see
     * only what the service saved.
     */
    private static String status(String[] bill, long id) {
        return TestStore.load(bill[0], id).getString(bill[1]);
    }

    @Test
    public void terminateStopsOnlyBillsInTerminableStatusesAndTellsTheirHandlers() {
        // For cadm_reviewbill, the codes "012345" give six nominate bills with one review bill
        // each; only codes "1" and "2" are terminable, so two bills come back, both end at "4"
        // with billstatus "F", and the other four keep their code with no billstatus.
        for (String[] bill : BILLS) {
            List<Long> nominateIds = new ArrayList<>();
            List<Long> billIds = new ArrayList<>();
            for (char code : bill[2].toCharArray()) {
                long nominateId = TestStore.save("cadm_nominatebill", "billno", "N" + code).getLong("id");
                nominateIds.add(nominateId);
                billIds.add(seedBill(bill, nominateId, String.valueOf(code)));
            }
            // The loop's earlier forms already sent stop messages, so clearing here makes the
            // message count below cover this form alone.
            MessageCenterServiceHelper.clear();

            // All of this form's nominate bills go in one call, including those whose bill may not
            // be stopped.
            List<DynamicObject> stopped = service(bill[0]).fireTerminateActivity(nominateIds);

            assertEquals(bill[0], bill[3].length(), stopped.size());
            for (int i = 0; i < billIds.size(); i++) {
                String code = String.valueOf(bill[2].charAt(i));
                boolean terminable = bill[3].contains(code);
                assertEquals(bill[0] + " " + code, terminable ? bill[4] : code, status(bill, billIds.get(i)));
                assertEquals(terminable ? "F" : null, TestStore.load(bill[0], billIds.get(i)).getString("billstatus"));
            }
            // One cadm_stop message per stopped bill, sent to HANDLER, whose content URL carries
            // the form and the first stopped bill's key.
            List<MessageInfo> sent = MessageCenterServiceHelper.getSentMessages();
            assertEquals(bill[0], bill[3].length(), sent.size());
            assertEquals("cadm_stop", sent.get(0).getTemplateNumber());
            assertEquals(Collections.singletonList(HANDLER), sent.get(0).getUserIds());
            assertTrue(sent.get(0).getContentUrl().contains("formId=" + bill[0] + "&formPkId=" + stopped.get(0).getPkValue()));
        }
    }

    /**
     * A review bill in status "2" gets a waiting cooperation row ("1", cooperater 7101) and a done
     * row ("2"); an examine bill in status "1" gets a waiting cooperation (handler 7201) and a
     * not-started one ("0"). After both terminations only the waiting rows become "3".
     */
    @Test
    public void terminatingReviewAndExamineBillsEndsTheirWaitingCooperations() {
        long nominateId = TestStore.save("cadm_nominatebill", "billno", "N1").getLong("id");
        long reviewId = seedBill(BILLS[0], nominateId, "2");
        DynamicObject review = new ReviewBillDomainServiceImpl().queryOne("", reviewId);
        review.getDynamicObjectCollection("cooperateentry").addNew().set("coopstatus", "1");
        review.getDynamicObjectCollection("cooperateentry").get(0).set("cooperater", 7101L);
        review.getDynamicObjectCollection("cooperateentry").get(0).set("entrynominatebill", nominateId);
        review.getDynamicObjectCollection("cooperateentry").addNew().set("coopstatus", "2");
        new ReviewBillDomainServiceImpl().update(new DynamicObject[]{review});
        long examineId = seedBill(BILLS[1], nominateId, "1");
        HRBaseServiceHelper coops = new HRBaseServiceHelper("cadm_examinecooperate");
        DynamicObject waiting = coops.generateEmptyDynamicObject();
        waiting.set("examinebillid", examineId);
        waiting.set("nominatebill", nominateId);
        waiting.set("coopstatus", "1");
        waiting.getDynamicObjectCollection("coophandler").addNew().set("fbasedataid", 7201L);
        // The copy keeps the handler row; both cooperations are saved in one call and later read
        // back by their own keys.
        DynamicObject notStarted = waiting.copy();
        notStarted.set("coopstatus", "0");
        coops.save(new DynamicObject[]{waiting, notStarted});

        service("cadm_reviewbill").fireTerminateActivity(Collections.singletonList(nominateId));
        service("cadm_examinebill").fireTerminateActivity(Collections.singletonList(nominateId));

        // Cooperation rows are read back from the stored review bill, not from the object changed
        // above.
        List<DynamicObject> rows = TestStore.load("cadm_reviewbill", reviewId).getDynamicObjectCollection("cooperateentry");
        assertEquals("3", rows.get(0).getString("coopstatus"));
        assertEquals("2", rows.get(1).getString("coopstatus"));
        assertEquals("3", coops.queryOne(waiting.getPkValue()).getString("coopstatus"));
        assertEquals("0", coops.queryOne(notStarted.getPkValue()).getString("coopstatus"));
        List<String> templates = new ArrayList<>();
        for (MessageInfo message : MessageCenterServiceHelper.getSentMessages()) {
            templates.add(message.getTemplateNumber() + message.getUserIds());
        }
        // Each bill's cadm_stop to HANDLER comes first, then the cooperation notice: cadm_pyzz to
        // 7101 for the review, cadm_stopexam to 7201 for the examine. The done and not-started
        // rows get no message.
        assertEquals("[cadm_stop[7001], cadm_pyzz[7101], cadm_stop[7001], cadm_stopexam[7201]]", templates.toString());
    }

    /**
     * Nominate id 999 has no bill, so withdrawal is refused. For each code, item1 is true only for
     * '1', and item2 is empty exactly then, so every refusal carries a non-empty reason.
     */
    @Test
    public void withdrawIsAllowedOnlyFromTheToDoStatus() {
        for (String[] bill : BILLS) {
            assertEquals(bill[0], Boolean.FALSE, service(bill[0]).judgeEnableUnSubmit(999L).item1);
            for (char code : bill[2].toCharArray()) {
                long nominateId = TestStore.save("cadm_nominatebill", "billno", "N").getLong("id");
                seedBill(bill, nominateId, String.valueOf(code));
                Tuple<Boolean, String> result = service(bill[0]).judgeEnableUnSubmit(nominateId);
                assertEquals(bill[0] + " " + code, code == '1', result.item1);
                assertEquals(code == '1', result.item2.isEmpty());
            }
        }
    }

    /**
     * One nominate bill has a triggered bill ("1"), another an untriggered one ("0"). Withdrawal
     * marks the triggered bill with the form's deleted code, e.g. "5" for cadm_reviewbill, and
     * reports true. It keeps the untriggered one at "0" and reports false. Reset then brings the
     * deleted bill back to "0".
     */
    @Test
    public void withdrawDeletesTriggeredBillsKeepsUntriggeredOnesAndCanResetToNotTriggered() {
        for (int b = 0; b < BILLS.length; b++) {
            String[] bill = BILLS[b];
            IActivityBillCommonService service = service(bill[0]);
            long triggered = TestStore.save("cadm_nominatebill", "billno", "N").getLong("id");
            long triggeredBill = seedBill(bill, triggered, "1");
            long untriggered = TestStore.save("cadm_nominatebill", "billno", "N").getLong("id");
            long untriggeredBill = seedBill(bill, untriggered, "0");

            // The handler is reached through the "activityins.handlers" path, and the reference's
            // id is read as fbasedataid_id.
            assertEquals(HANDLER, service.queryActHandlerByNominateId(triggered)
                .getDynamicObjectCollection("activityins.handlers").get(0).getLong("fbasedataid_id"));
            Tuple<DynamicObject, Boolean> deleted = service.updateAfterUnSubmitNominate(triggered, ACTIVITY);
            Tuple<DynamicObject, Boolean> kept = service.updateAfterUnSubmitNominate(untriggered, ACTIVITY);

            assertEquals(triggeredBill, deleted.item1.getLong("id"));
            assertTrue(deleted.item2);
            assertEquals(bill[0], DELETED[b], status(bill, triggeredBill));
            // Once its bill carries the deleted code, the nominate bill's handler lookup returns
            // null.
            assertNull(bill[0], service.queryActHandlerByNominateId(triggered));
            assertEquals(Boolean.FALSE, kept.item2);
            assertEquals("0", status(bill, untriggeredBill));
            // ACTIVITY + 1 matches no instance, so no bill is returned.
            assertNull(service.updateAfterUnSubmitNominate(untriggered, ACTIVITY + 1).item1);

            // Reset finds the bill even in its deleted status and returns it.
            assertEquals(triggeredBill, service.updatedToNotTrigger(triggered).getLong("id"));
            assertEquals("0", status(bill, triggeredBill));
        }
    }

    @Test
    public void serviceFactoryMakesANewServicePerCallAndRefusesUnknownForms() {
        for (String[] bill : BILLS) {
            // Every call makes a new service object, so no state is shared between callers.
            assertNotSame(service(bill[0]), service(bill[0]));
        }
        // An implementation class can be looked up directly.
        assertNotNull(ServiceFactory.getService(ReviewBillDomainServiceImpl.class));
        // An unknown form fails with its name in the message and no cause.
        try {
            ServiceFactory.getService("cadm_unknown");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("cadm_unknown"));
            assertNull(e.getCause());
        }
        // The interface itself fails with its name in the message and with a cause attached.
        try {
            ServiceFactory.getService(IActivityBillCommonService.class);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("IActivityBillCommonService"));
            assertNotNull(e.getCause());
        }
    }
}
