/*
 * Checks AppointRecordService's lookups of appointment records and of employee-position relation
 * rows. The store is emptied before every test. Records are seeded through the service's own save,
 * and relations through TestStore.
 */
package kd.tdc.cadm.bussiness.application.external;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.TestStore;

public class AppointRecordServiceTest {
    private final AppointRecordService service = new AppointRecordService();

    @Before
    public void setUp() {
        TestStore.reset();
    }

    /**
     * Builds an unsaved record; in the test below bizstatus "1" rows are returned by the effective
     * and appointment lookups and the "0" row is not.
     */
    private static DynamicObject record(long employeeId, String bizStatus, long appointId, long dismissBillId) {
        DynamicObject record = new HRBaseServiceHelper("tdcs_appointrecord").generateEmptyDynamicObject();
        record.set("employee", employeeId);
        record.set("bizstatus", bizStatus);
        record.set("appointid", appointId);
        record.set("dismissbillid", dismissBillId);
        return record;
    }

    /**
     * Keeps the array order, so the comparisons also check the order of results.
     */
    private static List<Long> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    @Test
    public void appointRecordsAreFoundByStatusEmployeeAndBill() {
        DynamicObject effective = record(5L, "1", 11L, 0L);
        DynamicObject ended = record(5L, "0", 12L, 21L);
        DynamicObject otherEmployee = record(6L, "1", 13L, 0L);
        service.save(new DynamicObject[]{effective, ended, otherEmployee});

        // Employee 5 has two records, but only the one with bizstatus "1" is effective.
        assertEquals(ids(new DynamicObject[]{effective}),
                ids(service.queryEffectiveAppointRecordByEmployee(Collections.singletonList(5L))));
        // Appointment ids 11, 12 and 13 yield only the two "1" records; the ended record with
        // appointid 12 is left out.
        assertEquals(ids(new DynamicObject[]{effective, otherEmployee}),
                ids(service.getAppointRecordByAppIds("id", Arrays.asList(11L, 12L, 13L))));
        // Only the ended record has dismissbillid 21; id 11 matches no dismiss bill.
        assertEquals(ids(new DynamicObject[]{ended}), ids(service.getAppointRecordByDismissIds("id", Arrays.asList(21L, 11L))));
        assertEquals(3, service.queryAllAppointRecordData("id").length);
    }

    /**
     * Relations for position 31 are found only while not pulled; an ispull of "0" also counts as
     * not pulled.
     */
    @Test
    public void pulledRelationsAreNotFoundAgain() {
        long open = TestStore.save("tdcs_relational", "empposrel", 31L, "ispull", Boolean.FALSE).getLong("id");
        TestStore.save("tdcs_relational", "empposrel", 32L, "ispull", "0");
        // This row is already pulled, so the lookup for 31 returns only the first row.
        TestStore.save("tdcs_relational", "empposrel", 31L, "ispull", Boolean.TRUE);

        DynamicObject[] relations = service.queryRelationByEmpPosIds(Collections.singletonList(31L));
        assertEquals(Collections.singletonList(open), ids(relations));
        relations[0].set("ispull", Boolean.TRUE);
        relations[0].set("pulltime", new Date());
        service.updateRelation(relations);

        // After the update, neither 31 nor 33 has an unpulled relation.
        assertEquals(0, service.queryRelationByEmpPosIds(Arrays.asList(31L, 33L)).length);
        // Only the row for 32, whose ispull is "0", is still found.
        assertEquals(1, service.queryRelationByEmpPosIds(Arrays.asList(31L, 32L)).length);
    }
}
