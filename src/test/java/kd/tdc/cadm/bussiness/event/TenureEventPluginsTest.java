/*
 * Drives the tenure event plugins. event() saves a change record whose entries each carry a JSON
 * dataafter_tag naming a position relation and the employee, then wraps that record's id as the
 * event's business key. The plugins' effects show up as operations recorded by
 * OperationServiceHelper, messages recorded by MessageCenterServiceHelper, and rows changed in
 * TestStore. AppSettings is process-wide, so after each test the two settings that tests change
 * are put back. The change-event id inside the record (1010, 1070 or 1080) decides what each
 * plugin does.
 */
package kd.tdc.cadm.bussiness.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper.Invocation;
import kd.bos.servicehelper.parameter.AppSettings;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.bussiness.TestStore;
import kd.tdc.cadm.common.enums.tenure.ExpedStatusEnum;

public class TenureEventPluginsTest {
    private static final long EMP = 7L;
    private static final long CREATOR = 55L;

    @Before
    public void setUp() {
        TestStore.reset();
    }

    @After
    public void restoreSettings() {
        // "2" is the value under which the plugins act; the test that sets "1" expects them to do
        // nothing, so that value must not leak into later tests.
        AppSettings.set("hbss.isopencadm", "2");
        // "1" makes departure terminate open bills; the test that sets "2" expects only notices,
        // so the value is restored.
        AppSettings.set("cadm.terminationparam", "1");
    }

    /**
     * A fixed past end date, unlike the system maximum date used for open relations; the time of
     * day comes from the clock.
     */
    private static Date ended() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2020, Calendar.JUNE, 30);
        return calendar.getTime();
    }

    /**
     * Saves a relation of EMP with the given flags; isdeleted is stored as the text "1" or "0".
     */
    private static long relation(Date endDate, boolean latest, boolean quitAssignment, boolean deleted) {
        return TestStore.save("hrpi_empposorgrel", "employee_id", EMP, "enddate", endDate, "islatestrecord", latest,
                "isquitassignment", quitAssignment, "isdeleted", deleted ? "1" : "0").getLong("id");
    }

    /**
     * A bare object of the named entity type with one field set, which is enough for the plugin to
     * read chgcategory.chgevent and chgentity.number.
     */
    private static DynamicObject ref(String entity, String field, Object value) {
        DynamicObject object = new DynamicObject(new DynamicObjectType(entity));
        object.set(field, value);
        return object;
    }

    /** An hpfs_chgrecord of the change event with one hrpi_empposorgrel entry per relation, and the event naming it. */
    private static EntityEvent event(long chgEventId, long... relationIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hpfs_chgrecord");
        DynamicObject record = helper.generateEmptyDynamicObject();
        record.set("chgcategory", ref("hpfs_chgcategory", "chgevent", chgEventId));
        for (long relationId : relationIds) {
            DynamicObject entry = record.getDynamicObjectCollection("entryentity").addNew();
            entry.set("chgentity", ref("bos_entityobject", "number", "hrpi_empposorgrel"));
            // The plugin takes the relation id and the employee from this JSON text.
            entry.set("dataafter_tag", "{\"id\":" + relationId + ",\"employee\":{\"id\":" + EMP + "}}");
        }
        helper.saveOne(record);
        // The event's own id, number and source are fixed; only the business key, the saved
        // record's id as text, varies.
        return new EntityEvent(1L, "chg", "hpfs", new ArrayList<>(Arrays.asList(record.getString("id"))));
    }

    private static Object handle(IEventServicePlugin plugin, EntityEvent event) {
        return plugin.handleEvent(event);
    }

    private static List<Invocation> ops() {
        return OperationServiceHelper.getRecordedOperations();
    }

    @Test
    public void effectRelatesOpenRelationsAndDismissesEndedOnes() {
        long open = relation(HRDateTimeUtils.getSysMaxDate(), true, false, false);
        long closed = relation(ended(), true, false, false);
        long droppedQuit = relation(HRDateTimeUtils.getSysMaxDate(), false, true, false);
        // Of these four relations, the test expects relate for the open and the open quit-latest
        // ones, dismiss for the closed one, and nothing for the non-latest quit assignment.
        long openQuitLatest = relation(HRDateTimeUtils.getSysMaxDate(), true, true, false);

        handle(new EffectTenureEventServicePlugin(), event(1010L, open, closed, droppedQuit, openQuitLatest));

        assertEquals(2, ops().size());
        Invocation relate = ops().get(0);
        assertEquals("relate tdcs_relational", relate.operationKey + " " + relate.entity);
        // Ids are joined with commas in entry order.
        assertEquals(open + "," + openQuitLatest, relate.variables.get("empposorgrelIds"));
        assertEquals("1010", relate.variables.get("chgeventId"));
        assertEquals("true", relate.variables.get("ishasright"));
        Invocation dismiss = ops().get(1);
        assertEquals("relate tdcs_dismissrelation", dismiss.operationKey + " " + dismiss.entity);
        assertEquals(String.valueOf(closed), dismiss.variables.get("empposorgrelIds"));
    }

    @Test
    public void departureAndRetirementOnlyDismissWhateverTheEndDate() {
        // With 1070, every latest relation is dismissed whatever its end date, and the non-latest
        // quit assignment is left out; with 1080, one dismiss is recorded for the open relation.
        long open = relation(HRDateTimeUtils.getSysMaxDate(), true, false, false);
        long closed = relation(ended(), true, false, false);
        long droppedQuit = relation(ended(), false, true, false);

        handle(new EffectTenureEventServicePlugin(), event(1070L, open, closed, droppedQuit));
        handle(new EffectTenureEventServicePlugin(), event(1080L, open));

        assertEquals(2, ops().size());
        assertEquals("tdcs_dismissrelation", ops().get(0).entity);
        assertEquals(open + "," + closed, ops().get(0).variables.get("empposorgrelIds"));
        assertEquals("1070", ops().get(0).variables.get("chgeventId"));
        assertEquals("tdcs_dismissrelation", ops().get(1).entity);
        assertEquals("1080", ops().get(1).variables.get("chgeventId"));
    }

    @Test
    public void rollbackSendsDeletedAndKeptRelationsSeparately() {
        // Rollback splits relations by their deleted flag: first an operation with isdelete "true"
        // for the deleted ones, then one with "false" for the rest, each carrying chgeventId.
        long deleted = relation(ended(), true, false, true);
        long kept = relation(ended(), true, false, false);

        handle(new RollBackTenureEventServicePlugin(), event(1010L, deleted, kept));

        assertEquals(2, ops().size());
        assertEquals("rollback cadm_tenure", ops().get(0).operationKey + " " + ops().get(0).entity);
        assertEquals(String.valueOf(deleted), ops().get(0).variables.get("empposorgrelIds"));
        assertEquals("true", ops().get(0).variables.get("isdelete"));
        assertEquals(String.valueOf(kept), ops().get(1).variables.get("empposorgrelIds"));
        assertEquals("false", ops().get(1).variables.get("isdelete"));
        assertEquals("1010", ops().get(1).variables.get("chgeventId"));
    }

    @Test
    public void tenurePluginsDoNothingUnlessThisCadreSystemIsOn() {
        long open = relation(HRDateTimeUtils.getSysMaxDate(), true, false, false);
        EntityEvent event = event(1010L, open);
        // The setting changes after the event is built, so only the setting can explain the empty
        // operation list.
        AppSettings.set("hbss.isopencadm", "1");
        handle(new EffectTenureEventServicePlugin(), event);
        handle(new RollBackTenureEventServicePlugin(), event);

        assertTrue(ops().isEmpty());
    }

    /**
     * Seeds a tenure and a bill for EMP with the same expedition status and CREATOR as creator, so
     * the test can check both rows and the message recipient.
     */
    private static long expedBill(String status) {
        long tenure = TestStore.save("cadm_tenure", "employee_id", EMP, "expedstatus", status).getLong("id");
        return TestStore.save("cadm_expedbill", "employee_id", EMP, "tenure_id", tenure, "creator_id", CREATOR,
                "expedstatus", status, "createtime", new Date()).getLong("id");
    }

    private static List<MessageInfo> messages() {
        return MessageCenterServiceHelper.getSentMessages();
    }

    @Test
    public void departureTerminatesOpenExpedBillsWhenTheParameterIsOne() {
        TestStore.save("hrpi_employee", "id", EMP, "empnumber", "E7", "name", "Li");
        long bill = expedBill(ExpedStatusEnum.IN_EXAMINE.getNumber());
        // An appointment bill (applykind "1", status "1") nominated by CREATOR, which departure is
        // expected to mark and terminate.
        long appointBill = TestStore.save("cadm_nominatebill", "employee_id", EMP, "applykind", "1",
                "appointstatus", "1", "nominateper_id", CREATOR).getLong("id");
        long rel = relation(ended(), true, false, false);

        // With 1010 the quit plugin records nothing; this is checked before the second event.
        handle(new QuitTenureEventServicePlugin(), event(1010L, rel));
        assertTrue(messages().isEmpty() && ops().isEmpty());
        // The same relation is listed twice, yet the test expects one message and one terminate
        // operation, so a repeated entry does not double the actions.
        handle(new QuitTenureEventServicePlugin(), event(1070L, rel, rel));

        DynamicObject stored = TestStore.load("cadm_expedbill", bill);
        assertEquals(ExpedStatusEnum.TERMINATED.getNumber(), stored.getString("expedstatus"));
        assertEquals("员工已离职", stored.getString("terminatereason"));
        assertEquals(EMP, stored.getLong("quitemp"));
        // The termination also reaches the tenure that the bill refers to.
        assertEquals(ExpedStatusEnum.TERMINATED.getNumber(),
                TestStore.load("cadm_tenure", stored.getLong("tenure")).getString("expedstatus"));
        assertEquals(1, messages().size());
        assertEquals("cadm_stopexped", messages().get(0).getTemplateNumber());
        assertEquals(Arrays.asList(CREATOR), messages().get(0).getUserIds());
        assertEquals(EMP, TestStore.load("cadm_nominatebill", appointBill).getLong("quitemp"));
        assertEquals(1, ops().size());
        assertEquals("terminate cadm_nominatebill [" + appointBill + "]",
                ops().get(0).operationKey + " " + ops().get(0).entity + " " + ops().get(0).ids);
    }

    @Test
    public void departureOnlyTellsCreatorsWhenTheParameterIsTwo() {
        // With parameter "2", a bill awaiting examination keeps its status but gets the quitemp
        // mark, and its creator gets one notice about the bill.
        AppSettings.set("cadm.terminationparam", "2");
        TestStore.save("hrpi_employee", "id", EMP, "empnumber", "E7", "name", "Li");
        long bill = expedBill(ExpedStatusEnum.TO_BE_EXAMINE.getNumber());

        handle(new QuitTenureEventServicePlugin(), event(1070L, relation(ended(), true, false, false)));

        DynamicObject stored = TestStore.load("cadm_expedbill", bill);
        assertEquals(ExpedStatusEnum.TO_BE_EXAMINE.getNumber(), stored.getString("expedstatus"));
        assertEquals(EMP, stored.getLong("quitemp"));
        assertEquals(1, messages().size());
        assertEquals("cadm_zzlzyj", messages().get(0).getTemplateNumber());
        assertEquals(bill, (long) messages().get(0).getBizDataId());
    }

    @Test
    public void withdrawnDepartureClearsTheMarkAndTellsCreatorsOfOpenBills() {
        TestStore.save("hrpi_employee", "id", EMP, "empnumber", "E7", "name", "Li");
        long bill = expedBill(ExpedStatusEnum.IN_EXAMINE.getNumber());
        DynamicObject marked = TestStore.load("cadm_expedbill", bill);
        // Marks the bill by hand, so that the withdrawn departure has a mark to clear.
        marked.set("quitemp", EMP);
        new HRBaseServiceHelper("cadm_expedbill").saveOne(marked);
        // Its nominator is CREATOR + 1, so the two expected messages can be told apart by
        // recipient.
        long appointBill = TestStore.save("cadm_nominatebill", "employee_id", EMP, "applykind", "1",
                "quitemp_id", EMP, "nominateper_id", CREATOR + 1).getLong("id");
        long rel = relation(ended(), true, false, false);

        // With 1080 the mark stays; only the later 1070 event clears it.
        handle(new RollbackQuitTenureEventServicePlugin(), event(1080L, rel));
        assertEquals(EMP, TestStore.load("cadm_expedbill", bill).getLong("quitemp"));
        handle(new RollbackQuitTenureEventServicePlugin(), event(1070L, rel));

        assertEquals(0L, TestStore.load("cadm_expedbill", bill).getLong("quitemp"));
        assertEquals(0L, TestStore.load("cadm_nominatebill", appointBill).getLong("quitemp"));
        // Two messages are expected: the appointment bill's nominator is told first, then the
        // expedition bill's creator.
        assertEquals(2, messages().size());
        assertEquals("cadm_rmlzch", messages().get(0).getTemplateNumber());
        assertEquals(Arrays.asList(CREATOR + 1), messages().get(0).getUserIds());
        assertEquals("cadm_zzkclzch", messages().get(1).getTemplateNumber());
        assertEquals(Arrays.asList(CREATOR), messages().get(1).getUserIds());
    }
}
