/*
 * Covers BrewBillApplicationService over cadm_brewbill rows: whether revoke or delete is allowed,
 * the revocation update, backfilling handler data, storing match results per candidate, the
 * add-nominate message and several candidate lookups. The brew helper saves a bill with a bill
 * number, brew status, position and job, and returns its id. Judgements come back as a Tuple of
 * the allowed flag and a Tuple of bill number and tip, which assertJudged unpacks. The message
 * test reads MessageCenterServiceHelper's sent list and the cadm_msgmaintain row. TestStore is
 * reset before each test.
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;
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
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.TestStore;
import kd.tdc.cadm.bussiness.domain.nominate.models.BrewMatchBo;

public class BrewBillApplicationServiceTest {
    private final BrewBillApplicationService service = new BrewBillApplicationService();

    @Before
    public void setUp() {
        TestStore.reset();
    }

    private static long brew(String billNo, String status, long positionId, long jobId) {
        return TestStore.save("cadm_brewbill", "billno", billNo, "brewstatus", status,
                "brewposition", positionId, "brewjob", jobId).getLong("id");
    }

    /**
     * item1 is the allowed flag, item2.item1 the bill number and item2.item2 the tip. The tip is
     * also the assertion message, so a failure prints it. contains checks only a fragment of the
     * tip.
     */
    private static void assertJudged(Tuple<Boolean, Tuple<String, String>> result, boolean allowed, String billNo, String tip) {
        assertEquals(allowed, result.item1);
        assertEquals(billNo, result.item2.item1);
        assertTrue(result.item2.item2, result.item2.item2.contains(tip));
    }

    @Test
    public void revocationAllowedOrRefusedPerStatusAndOperationKey() {
        // over has status "2" and no nominate bill, and brewing has status "1". inProcess has
        // status "2" with a nominate bill in status "1", and ended has status "2" with a nominate
        // bill in status "3".
        long over = brew("B-over", "2", 0L, 0L);
        long brewing = brew("B-ing", "1", 0L, 0L);
        long inProcess = brew("B-nom", "2", 0L, 0L);
        TestStore.save("cadm_nominatebill", "brewingbill", inProcess, "nominatestatus", "1");
        long ended = brew("B-end", "2", 0L, 0L);
        TestStore.save("cadm_nominatebill", "brewingbill", ended, "nominatestatus", "3");

        // For both revocation keys, a status "2" bill may be revoked unless a linked nominate bill
        // is still in status "1", and a status "1" bill is refused. For "delete" the rule flips:
        // status "1" is allowed and "2" is refused.
        assertJudged(service.judgeEnableRevocation(over, "revocation"), true, "B-over", "success");
        assertJudged(service.judgeEnableRevocation(brewing, "revocationlist"), false, "B-ing", "酝酿完成");
        assertJudged(service.judgeEnableRevocation(inProcess, "revocation"), false, "B-nom", "任命流程");
        assertJudged(service.judgeEnableRevocation(ended, "revocationlist"), true, "B-end", "success");
        assertJudged(service.judgeEnableRevocation(over, "delete"), false, "B-over", "待酝酿");
        assertJudged(service.judgeEnableRevocation(brewing, "delete"), true, "B-ing", "success");
    }

    @Test
    public void revokeSendsFinishedBillsBackToBrewing() {
        long over = brew("B-over", "2", 0L, 0L);
        long other = brew("B-other", "2", 0L, 0L);

        // Only the listed id changes, and the reason text is stored as withdrawreason.
        service.revokeUpdateBrewBill(Collections.singletonList(over), "wrong candidate");

        DynamicObject revoked = TestStore.load("cadm_brewbill", over);
        // The revoked bill goes back to brew status "1" with billstatus "A" and auditstatus "G".
        // From then on the judge refuses revocation, as for any status "1" bill.
        assertEquals("1", revoked.getString("brewstatus"));
        assertEquals("A", revoked.getString("billstatus"));
        assertEquals("G", revoked.getString("auditstatus"));
        assertEquals("wrong candidate", revoked.getString("withdrawreason"));
        assertEquals("2", TestStore.load("cadm_brewbill", other).getString("brewstatus"));
        assertJudged(service.judgeEnableRevocation(over, "revocation"), false, "B-over", "酝酿完成");
    }

    @Test
    public void handleInfoIsBackfilledFromLastModificationOfFinishedBillsOnly() {
        // Two fixed instants, with handled earlier than modified. open has status "2" with no
        // handle data, done has status "2" with its own handle data, and brewing has status "1".
        Date modified = new Date(1700000000000L);
        long open = TestStore.save("cadm_brewbill", "brewstatus", "2", "modifytime", modified, "modifier", 42L).getLong("id");
        Date handled = new Date(1600000000000L);
        long done = TestStore.save("cadm_brewbill", "brewstatus", "2", "modifytime", modified, "modifier", 42L,
                "handletime", handled, "handler", 7L).getLong("id");
        long brewing = TestStore.save("cadm_brewbill", "brewstatus", "1", "modifytime", modified, "modifier", 42L).getLong("id");

        // handletime and handler are expected to be copied from modifytime and modifier only for
        // status "2" bills that lack them. Values already set stay, and the status "1" bill keeps
        // a null handletime and handler 0.
        service.updateBrewHandleInfo();

        assertEquals(modified, TestStore.load("cadm_brewbill", open).getDate("handletime"));
        assertEquals(42L, TestStore.load("cadm_brewbill", open).getLong("handler"));
        assertEquals(handled, TestStore.load("cadm_brewbill", done).getDate("handletime"));
        assertEquals(7L, TestStore.load("cadm_brewbill", done).getLong("handler"));
        assertNull(TestStore.load("cadm_brewbill", brewing).getDate("handletime"));
        assertEquals(0L, TestStore.load("cadm_brewbill", brewing).getLong("handler"));
    }

    /**
     * Builds one match item "edu" for position 300, wrapped in an ArrayList so the list is
     * mutable.
     */
    private static List<BrewMatchBo> match(long billId, long employeeId, String result) {
        BrewMatchBo bo = new BrewMatchBo();
        bo.setBrewBillId(billId);
        bo.setCandEmployeeId(employeeId);
        bo.setMatchPositionId(300L);
        bo.setMatchItemNumber("edu");
        bo.setPersonInfo(new LocaleString("master"));
        bo.setPositionReq(new LocaleString("bachelor"));
        bo.setMatchResult(result);
        return new ArrayList<>(Collections.singletonList(bo));
    }

    private static Map<Long, List<BrewMatchBo>> matches(long billId, String result, long... employeeIds) {
        Map<Long, List<BrewMatchBo>> data = new HashMap<>();
        for (long employeeId : employeeIds) {
            data.put(employeeId, match(billId, employeeId, result));
        }
        return data;
    }

    private String resultOf(long billId, long employeeId) {
        DynamicObject[] rows = service.queryBrewMatchResult(billId, employeeId);
        // Folds the query into "count:first matchresult", or null when nothing is stored, so one
        // assertion checks both the count and the value.
        return rows.length == 0 ? null : rows.length + ":" + rows[0].getString("matchresult");
    }

    @Test
    public void matchDataInsertsUpdatesAndDeletesPerEmployeeOfTheBill() {
        long bill = brew("B1", "1", 300L, 0L);
        long otherBill = brew("B2", "1", 300L, 0L);
        // otherBill stores employee 1 with result 10, bill stores employees 1 and 2 with 10, and
        // bill is then saved again with employees 2 and 3 at result 20.
        service.saveBrewMatchData(otherBill, matches(otherBill, "10", 1L));
        service.saveBrewMatchData(bill, matches(bill, "10", 1L, 2L));

        service.saveBrewMatchData(bill, matches(bill, "20", 2L, 3L));

        // After the second save, employee 1, absent from the new map, is deleted. Employee 2's row
        // is updated in place, with its count still 1, and employee 3 is inserted. The other
        // bill's row is untouched.
        assertEquals(2, service.queryBrewMatchResult(bill).length);
        assertNull(resultOf(bill, 1L));
        assertEquals("1:20", resultOf(bill, 2L));
        assertEquals("1:20", resultOf(bill, 3L));
        assertEquals("1:10", resultOf(otherBill, 1L));
        // personinfo keeps the LocaleString text given to the match item.
        assertEquals("master", service.queryBrewMatchResult(bill, 3L)[0].get("personinfo").toString());

        // a stored employee's new list without the stored item and with a new one
        List<BrewMatchBo> age = match(bill, 2L, "30");
        // Employee 2 now sends only "age". The old "edu" row stays with 20 and "age" is added as a
        // second row with 30, so a stored item missing from the new list is not removed.
        age.get(0).setMatchItemNumber("age");
        service.saveBrewMatchData(bill, Collections.singletonMap(2L, age));
        assertEquals("2:20", resultOf(bill, 2L));
        assertEquals("30", service.queryBrewMatchResult(bill, 2L)[1].getString("matchresult"));
    }

    @Test
    public void addNominateMessageGoesToHandlersOfEmployedCandidatesOnly() {
        // One employed candidate has handler 501, one with empstatus "0" has handler 502, and one
        // employed candidate has no handler (0).
        long employed = TestStore.save("hrpi_employee", "name", "Li", "empstatus", "1").getLong("id");
        long left = TestStore.save("hrpi_employee", "name", "Wang", "empstatus", "0").getLong("id");
        long unhandled = TestStore.save("hrpi_employee", "name", "Zhao", "empstatus", "1").getLong("id");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("cadm_brewbill");
        DynamicObject bill = helper.generateEmptyDynamicObject();
        bill.set("brewposition", 300L);
        bill.set("brewjob", 400L);
        long[][] rows = {{employed, 501L}, {left, 502L}, {unhandled, 0L}};
        for (long[] row : rows) {
            DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
            entry.set("candidate", row[0]);
            entry.set("nomhandler", row[1]);
        }
        // Saving gives the entry rows ids, and the bill is reloaded to read the first row's id.
        helper.saveOne(bill);
        DynamicObject stored = TestStore.load("cadm_brewbill", bill.getLong("id"));
        long rowId = stored.getDynamicObjectCollection("entryentity").get(0).getLong("id");

        service.sendAddNominateMessage(new DynamicObject[]{stored});

        List<MessageInfo> sent = MessageCenterServiceHelper.getSentMessages();
        // Only one message is sent, because the candidate who left and the row without a handler
        // produce none. The message goes to handler 501 and carries the template, the candidate
        // entry entity and the entry row id as its business id.
        assertEquals(1, sent.size());
        MessageInfo message = sent.get(0);
        assertEquals(Collections.singletonList(501L), message.getUserIds());
        assertEquals("cadm_addNominate", message.getTemplateNumber());
        assertEquals("cadm_brewcandidateentry", message.getEntityNumber());
        assertEquals(Long.valueOf(rowId), message.getBizDataId());
        // The content URL opens cadm_nominatebill with the candidate, brewposition and brew bill
        // id as parameters, in that order.
        assertEquals("http://localhost:8080/app/index.html?formId=cadm_nominatebill&candidate=" + employed
                + "&brewposition=300&cadm_brewbill=" + stored.getLong("id"), message.getContentUrl());
        // queryOne with no filters reads the single cadm_msgmaintain row, which records the entry
        // row id as billid and the template as type.
        DynamicObject record = new HRBaseServiceHelper("cadm_msgmaintain").queryOne(null, new kd.bos.orm.query.QFilter[0]);
        assertEquals(rowId, record.getLong("billid"));
        assertEquals("cadm_addNominate", record.getString("type"));
    }

    @Test
    public void candidateLookUps() {
        TestStore.save("tdcs_cerprocessrecord", "employee", 5L, "cerstandtxt", "A");
        TestStore.save("tdcs_cerprocessrecord", "employee", 5L, "cerstandtxt", "B");
        // The texts are joined with commas in save order, and an employee without records gets "".
        assertEquals("A,B", service.getCerProService(5L));
        assertEquals("", service.getCerProService(6L));

        List<String> open = Arrays.asList("1", "2");
        long byPosition = brew("B-pos", "1", 300L, 400L);
        long byJob = brew("B-job", "2", 0L, 400L);
        // Position and job are both compared, and the last argument excludes a bill id. Position 0
        // matches only byJob, whose position is 0, and not byPosition. Limiting the statuses to
        // "1" drops byJob, whose status is "2".
        assertEquals(byPosition, service.getBrewBillByList("id", open, 300L, 400L, 0L).getLong("id"));
        assertNull(service.getBrewBillByList("id", open, 300L, 400L, byPosition));
        assertEquals(byJob, service.getBrewBillByList("id", open, 0L, 400L, 0L).getLong("id"));
        assertNull(service.getBrewBillByList("id", Collections.singletonList("1"), 0L, 400L, 0L));

        TestStore.save("hrpi_empjobrel", "employee", 5L, "jobseq", 61L);
        long later = TestStore.save("hrpi_empjobrel", "employee", 5L, "jobseq", 62L).getLong("id");
        // The map is keyed by employee and keeps the later-saved relation of employee 5. Employee
        // 6, with no rows, is absent.
        Map<Long, DynamicObject> jobRels = service.getEmpJobRelGroupByPersonId(Arrays.asList(5L, 6L));
        assertEquals(1, jobRels.size());
        assertEquals(later, jobRels.get(5L).getLong("id"));

        // The relation whose post state has class 1030 and the one with iscurrentdata "0" are both
        // excluded, which leaves one row.
        long ended = TestStore.save("hbss_poststate", "poststatecls", 1030L).getLong("id");
        long current = TestStore.save("hrpi_empposorgrel", "employee", 5L, "iscurrentdata", "1").getLong("id");
        TestStore.save("hrpi_empposorgrel", "employee", 5L, "iscurrentdata", "1", "posstatus", ended);
        TestStore.save("hrpi_empposorgrel", "employee", 5L, "iscurrentdata", "0");
        Map<Long, List<DynamicObject>> rels = service.queryEmpposorgrels(Arrays.asList(5L, 6L));
        assertEquals(1, rels.size());
        assertEquals(1, rels.get(5L).size());
        assertEquals(current, rels.get(5L).get(0).getLong("id"));

        long employee = TestStore.save("hrpi_employee", "empnumber", "E01", "iscurrentversion", "1", "datastatus", "1").getLong("id");
        TestStore.save("hrpi_employee", "empnumber", "E01", "iscurrentversion", "0", "datastatus", "1");
        // Only the current-version row with datastatus "1" is returned, and an unknown number
        // gives null.
        assertEquals(employee, service.getPersonBaseInfoByNumber("E01").getLong("id"));
        assertNull(service.getPersonBaseInfoByNumber("E02"));

        long manageType = TestStore.save("hbpm_positiontype", "ismanagetype", Boolean.TRUE).getLong("id");
        long manager = TestStore.save("hbpm_positionhrf7", "positiontype", manageType).getLong("id");
        long plain = TestStore.save("hbpm_positionhrf7", "positiontype", 0L).getLong("id");
        // Positions are kept when their type is managerial, and jobs when their sequence has
        // standard 1010. Id 1, which is not a stored job, is dropped.
        assertEquals(Collections.singletonList(manager), service.queryManagePosition(Arrays.<Object>asList(manager, plain)));
        long manageSeq = TestStore.save("hbjm_jobseqhr", "standardjobseq", 1010L).getLong("id");
        long job = TestStore.save("hbjm_jobhr", "jobseq", manageSeq).getLong("id");
        assertEquals(Collections.singletonList(job), service.queryManageJob(Arrays.<Object>asList(job, 1L)));
    }
}
