/*
 * Checks HrAppointRemoveRelService, which turns appointment relations, dismissal relations or
 * nominate bills into appointment experience rows (hrpi_appointremoverel), and rolls back source
 * flags after a failed save. insertOrUpdateAppointRemoveRel takes these three kinds of source in
 * the three list slots of AppointRemoveRelBo. It stores each experience under the id of its
 * tdcs_appointrecord row, and its idMap maps that record id to the id of the source row. An
 * appointment opens an experience, and a later dismissal updates the same row, so the dismissal
 * test depends on the appointment step running first. rollbackDataStatus clears the flags of the
 * failed sources of one type and always ends in a KDException.
 */
package kd.tdc.cadm.bussiness.application.service;

import static kd.tdc.cadm.bussiness.TestStore.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.bussiness.TestStore;
import kd.tdc.cadm.common.bo.AppointRemoveRelBo;
import kd.tdc.cadm.common.bo.AppointRemoveRelResultBo;
import kd.tdc.cadm.common.enums.nominate.ApplyKindEnum;

public class HrAppointRemoveRelServiceTest {
    private static final long EMP = 7L;
    /**
     * The service comes from a shared instance rather than a constructor, so all tests use the
     * same object over a store reset per test.
     */
    private final HrAppointRemoveRelService service = HrAppointRemoveRelService.getInstance();

    @Before
    public void setUp() {
        TestStore.reset();
    }

    private static DynamicObject load(String entity, long id) {
        return TestStore.load(entity, id);
    }

    /**
     * Wraps one loaded row as the single-element list that AppointRemoveRelBo and
     * rollbackDataStatus take.
     */
    private static List<DynamicObject> rows(String entity, long id) {
        return Collections.singletonList(load(entity, id));
    }

    @Test
    public void appointmentRelationOpensAnExperienceAndDismissalRelationClosesIt() {
        long adminOrg = TestStore.save("haos_adminorg", "name", "Sales").getLong("id");
        long assignment = TestStore.save("hrpi_assignment", "employee_id", EMP).getLong("id");
        // The employee-position relation links the admin org and the assignment that the
        // experience later copies.
        long rel = TestStore.save("hrpi_empposorgrel", "employee_id", EMP, "adminorg_id", adminOrg,
                "assignment_id", assignment).getLong("id");
        long position = TestStore.save("hbpm_positionhrf7", "name", "Head").getLong("id");
        // Only a position version is referenced from the record. Its boid leads back to the
        // position, whose id the experience stores.
        long positionVersion = TestStore.save("hbpm_positionhr", "boid", position).getLong("id");
        long appointBill = TestStore.save("cadm_nominatebill", "employee_id", EMP,
                "applykind", ApplyKindEnum.APPOINT.getNumber()).getLong("id");
        // This release, with status "4", supplies the dispatch file number F-1 that ends up in
        // appointdispatchnymber.
        TestStore.save("cadm_appointrelease", "nominatebill_id", appointBill, "releasestatus", "4",
                "relsfilenum", "F-1", "releasetime", day(2024, 1, 5));
        // An active record (bizstatus "1") whose appointdate becomes the experience's start date.
        // The experience is stored under this record's id.
        long record = TestStore.save("tdcs_appointrecord", "employee_id", EMP, "appointid", appointBill,
                "bizstatus", "1", "appointdate", day(2024, 1, 10), "position_id", positionVersion,
                "appointreason", "needed").getLong("id");
        long appointRel = TestStore.save("tdcs_relational", "employee_id", EMP, "empposrel_id", rel,
                "appointid", appointBill).getLong("id");

        // The first list slot carries appointment relations.
        AppointRemoveRelResultBo opened = service.insertOrUpdateAppointRemoveRel(
                new AppointRemoveRelBo(rows("tdcs_relational", appointRel), null, null));

        assertTrue(opened.isSuccess());
        assertEquals(Long.valueOf(appointRel), opened.getIdMap().get(record));
        DynamicObject experience = load("hrpi_appointremoverel", record);
        assertEquals("1", experience.getString("businessstatus"));
        assertEquals("1", experience.getString("appointtypestatus"));
        assertEquals(day(2024, 1, 10), experience.getDate("startdate"));
        // An open appointment ends at the system maximum date.
        assertEquals(HRDateTimeUtils.getSysMaxDate(), experience.getDate("enddate"));
        assertEquals(rel, experience.getLong("empposrel.id"));
        assertEquals(assignment, experience.getLong("assignment.id"));
        assertEquals(adminOrg, experience.getLong("adminorgvid.id"));
        assertEquals(position, experience.getLong("position.id"));
        assertEquals("F-1", experience.getString("appointdispatchnymber"));

        long dismissBill = TestStore.save("cadm_nominatebill", "employee_id", EMP, "applykind",
                ApplyKindEnum.DISMISS.getNumber(), "appointenddate", day(2024, 6, 30), "appointtype_id", 31L).getLong("id");
        // Marking the record ended (bizstatus "0") and linking the dismissal bill lets the
        // dismissal relation find the record, its reason and the bill's end date.
        DynamicObject ended = load("tdcs_appointrecord", record);
        ended.set("bizstatus", "0");
        ended.set("dismissbillid", dismissBill);
        ended.set("dismissreason", "moved");
        new HRBaseServiceHelper("tdcs_appointrecord").saveOne(ended);
        long dismissRel = TestStore.save("tdcs_dismissrelation", "employee_id", EMP, "empposrel_id", rel,
                "dismissbillid", dismissBill).getLong("id");

        // The second list slot carries dismissal relations, and they update the experience opened
        // above rather than adding a new one.
        AppointRemoveRelResultBo closed = service.insertOrUpdateAppointRemoveRel(
                new AppointRemoveRelBo(null, rows("tdcs_dismissrelation", dismissRel), null));

        assertEquals(Long.valueOf(dismissRel), closed.getIdMap().get(record));
        experience = load("hrpi_appointremoverel", record);
        assertEquals("2", experience.getString("businessstatus"));
        assertEquals("2", experience.getString("appointtypestatus"));
        assertEquals(day(2024, 6, 30), experience.getDate("dismissdate"));
        // Both dismissdate and enddate come from the dismissal bill's appointenddate, and
        // dismisstype comes from its appointtype (31). The start date stays as opened.
        assertEquals(day(2024, 6, 30), experience.getDate("enddate"));
        assertEquals(31L, experience.getLong("dismisstype"));
        assertEquals("moved", experience.getString("dismissreasondetail"));
        assertEquals(day(2024, 1, 10), experience.getDate("startdate"));
    }

    @Test
    public void nominateBillsOpenExperiencesOnTheirTenuresRelationAndSkipBillsWithoutRecords() {
        long rel = TestStore.save("hrpi_empposorgrel", "employee_id", EMP).getLong("id");
        long tenure = TestStore.save("cadm_tenure", "employee_id", EMP, "empposorgrel_id", rel).getLong("id");
        // The bill reaches its relation through its tenure's empposorgrel.
        long bill = TestStore.save("cadm_nominatebill", "employee_id", EMP, "atenure_id", tenure,
                "applykind", ApplyKindEnum.APPOINT.getNumber()).getLong("id");
        // This bill has no appointment record, so it yields no experience and no idMap entry.
        long bare = TestStore.save("cadm_nominatebill", "employee_id", EMP, "atenure_id", tenure,
                "applykind", ApplyKindEnum.APPOINT.getNumber()).getLong("id");
        long record = TestStore.save("tdcs_appointrecord", "employee_id", EMP, "appointid", bill,
                "bizstatus", "1", "appointdate", day(2024, 2, 1)).getLong("id");

        // The third list slot carries nominate bills, mapped by record id to the bill id.
        AppointRemoveRelResultBo result = service.insertOrUpdateAppointRemoveRel(new AppointRemoveRelBo(null, null,
                Arrays.asList(load("cadm_nominatebill", bill), load("cadm_nominatebill", bare))));

        assertEquals(1, result.getIdMap().size());
        assertEquals(Long.valueOf(bill), result.getIdMap().get(record));
        assertEquals(rel, load("hrpi_appointremoverel", record).getLong("empposrel.id"));
    }

    /**
     * Builds an unsuccessful result with the same error text for each given source id. The type
     * status selects which kind of source rollbackDataStatus resets.
     */
    private static AppointRemoveRelResultBo failed(String typeStatus, long... sourceIds) {
        Map<Long, String> errors = new HashMap<>();
        for (long id : sourceIds) {
            errors.put(id, "save failed");
        }
        AppointRemoveRelResultBo result = new AppointRemoveRelResultBo(false, errors, new HashMap<Long, Long>());
        result.setAppointTypeStatus(typeStatus);
        return result;
    }

    private void rollbackExpectingError(AppointRemoveRelResultBo result, List<DynamicObject> appoint, List<DynamicObject> dismiss) {
        try {
            service.rollbackDataStatus(result, appoint, dismiss);
            // Returning normally fails the test, because a rollback must always end in an
            // exception.
            fail("rollbackDataStatus must end in an error");
        } catch (KDException e) {
            // The exception message must carry the stored error text.
            assertTrue(e.getMessage(), e.getMessage().contains("save failed"));
        }
    }

    @Test
    public void rollbackResetsTheFailedSourcesOfItsTypeAndThrows() {
        long appointRel = TestStore.save("tdcs_relational", "ispull", "1").getLong("id");
        long otherRel = TestStore.save("tdcs_relational", "ispull", "1").getLong("id");
        long dismissRel = TestStore.save("tdcs_dismissrelation", "ispull", "1").getLong("id");
        long bill = TestStore.save("cadm_nominatebill", "appointeffectstatus", "1", "dismisseffectstatus", "1").getLong("id");

        // Type "1" resets appointment relations named in the errors, type "2" dismissal relations,
        // and type "0" the nominate bills passed in the list.
        rollbackExpectingError(failed("1", appointRel), null, null);
        rollbackExpectingError(failed("2", dismissRel), null, null);
        rollbackExpectingError(failed("0", bill), rows("cadm_nominatebill", bill), null);

        assertEquals("0", load("tdcs_relational", appointRel).getString("ispull"));
        // otherRel has no error entry, so it keeps ispull "1".
        assertEquals("1", load("tdcs_relational", otherRel).getString("ispull"));
        assertEquals("0", load("tdcs_dismissrelation", dismissRel).getString("ispull"));
        assertEquals("0", load("cadm_nominatebill", bill).getString("appointeffectstatus"));
        // For type "0" only appointeffectstatus is reset, and dismisseffectstatus keeps "1".
        assertEquals("1", load("cadm_nominatebill", bill).getString("dismisseffectstatus"));
        // Resetting the dismissal relation wrote nothing into tdcs_relational under its id.
        assertNull(load("tdcs_relational", dismissRel));
    }
}
