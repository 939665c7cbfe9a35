/*
 * Checks list queries that take selected fields, a user id, a status list or QFilter list, and a
 * permission item string. Each test seeds matching rows and rows that should be left out, and id()
 * insists on exactly one row. The last test links rows of six activity-bill forms to a nomination
 * and to an activity instance, and expects only rows whose instance lists the current user as a
 * handler and whose nomination has status "1".
 */
package kd.tdc.cadm.bussiness.infrastructure.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.TestStore;
import kd.tdc.cadm.bussiness.application.service.AuditBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.IssueBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.application.service.PublicityBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.service.impl.ExamineBillDomainServiceImpl;

/** N12: the lists a user may see, built on PermissionUtil's data-permission filter. */
public class PermissionQueriesTest {
    /**
     * The current user of TestStore; activity handlers are matched against this id.
     */
    private static final long USER = TestStore.USER_ID;
    /**
     * Passed unchanged to every query.
     */
    private static final String PERM = "4715a0df000000ac";

    @Before
    public void setUp() {
        TestStore.reset();
    }

    /**
     * Requires exactly one row, so any extra row that shows up fails the test, not just a wrong
     * id.
     */
    private static long id(DynamicObject[] rows) {
        assertEquals(1, rows.length);
        return rows[0].getLong("id");
    }

    @Test
    public void nominateListKeepsAppointmentBillsOfTheAskedStatuses() {
        // Status list ["1"] keeps only this bill; a null list keeps both applykind "1" bills, and
        // the applykind "2" bill never appears.
        long running = TestStore.save("cadm_nominatebill", "applykind", "1", "appointstatus", "1").getLong("id");
        TestStore.save("cadm_nominatebill", "applykind", "1", "appointstatus", "2");
        TestStore.save("cadm_nominatebill", "applykind", "2", "appointstatus", "1");
        NominateApplicationService service = new NominateApplicationService();

        assertEquals(running, id(service.queryNominateByPermission("id", USER, Collections.singletonList("1"), PERM)));
        assertEquals(2, service.queryNominateByPermission("id", USER, null, PERM).length);
    }

    @Test
    public void tenureAndProbationListsApplyStatusesAndTheCallersFilters() {
        long serving = TestStore.save("cadm_tenure", "tenurestatus", "1", "employee", 7L).getLong("id");
        long other = TestStore.save("cadm_tenure", "tenurestatus", "2", "employee", 8L).getLong("id");
        long probation = TestStore.save("cadm_probation", "positivestatus", "1", "employee", 7L).getLong("id");
        // A probation row with a blank status for employee 7, which the probation query is
        // expected to leave out even though the employee filter matches.
        TestStore.save("cadm_probation", "positivestatus", " ", "employee", 7L);
        TestStore.save("cadm_probation", "positivestatus", "1", "employee", 8L);
        TenureApplicationService service = new TenureApplicationService();

        assertEquals(serving, id(service.queryByPermission("id", USER, Collections.singletonList("1"), PERM)));
        // Here the caller's QFilter on employee 8 alone picks the row, with no status list given.
        assertEquals(other, id(service.queryByPermissionAndQFilters("id", USER,
                Collections.singletonList(new QFilter("employee", "=", 8L)), PERM)));
        assertEquals(probation, id(service.queryProbationByPermission("id", USER,
                Collections.singletonList(new QFilter("employee", "=", 7L)), PERM)));
    }

    @Test
    public void activityBillListsShowTheUsersOwnBillsOfNominationsPastWaiting() {
        long appointing = TestStore.save("cadm_nominatebill", "applykind", "1", "appointstatus", "1").getLong("id");
        // A nomination with status "0"; bills linked to it stay hidden even when the user handles
        // them.
        long waiting = TestStore.save("cadm_nominatebill", "applykind", "1", "appointstatus", "0").getLong("id");
        long mine = instance(USER);
        long others = instance(1L);
        Map<String, Long> visible = new LinkedHashMap<>();
        for (String form : Arrays.asList("cadm_reviewbill", "cadm_examinebill", "cadm_appointissue",
                "cadm_appointrelease", "cadm_appointaudit", "cadm_publicity")) {
            // For each form, only this row should be visible: the other two differ only in handler
            // or in nomination.
            visible.put(form, TestStore.save(form, "nominatebill", appointing, "activityins", mine).getLong("id"));
            TestStore.save(form, "nominatebill", appointing, "activityins", others);
            TestStore.save(form, "nominatebill", waiting, "activityins", mine);
        }

        // The cast makes the call resolve to assertEquals(Object, Object); a Long next to a long
        // would otherwise be ambiguous.
        assertEquals(visible.get("cadm_reviewbill"),
                (Long) id(new ReviewBillApplicationService().queryByPermission("id", USER, null, PERM)));
        assertEquals(visible.get("cadm_examinebill"),
                (Long) id(new ExamineBillDomainServiceImpl().queryByPermission("id", USER, null, PERM)));
        assertEquals(visible.get("cadm_appointissue"),
                (Long) id(new IssueBillApplicationService().queryByPermission("id", USER, null, PERM)));
        assertEquals(visible.get("cadm_appointrelease"),
                (Long) id(new ReleaseBillApplicationService().queryByPermission("id", USER, null, PERM)));
        assertEquals(visible.get("cadm_appointaudit"),
                (Long) id(new AuditBillApplicationService().queryByPermission("id", USER, null, PERM)));
        assertEquals(visible.get("cadm_publicity"),
                (Long) id(new PublicityBillApplicationService().queryByPermission("id", USER, null, PERM)));
    }

    /**
     * Saves an activity instance with one handler entry, whose id the bills store as
     * "activityins".
     */
    private static long instance(long handler) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tdcs_activityins");
        DynamicObject ins = helper.generateEmptyDynamicObject();
        ins.getDynamicObjectCollection("handlers").addNew().set("fbasedataid_id", handler);
        helper.saveOne(ins);
        return ins.getLong("id");
    }
}
