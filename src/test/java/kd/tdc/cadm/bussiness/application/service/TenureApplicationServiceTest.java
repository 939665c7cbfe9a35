/*
 * Drives the tenure service through tenure generation, dismissal handling, direct appointments and
 * exped-bill updates. Each test seeds TestStore rows (employee-position relations, tenures,
 * nomination bills, dismiss relations) and reloads them after one call. Two AppSettings keys steer
 * the service: hbss.isopencadm, which @After sets back to "2", and cadm.isexpiretenurepro, which
 * the one test that changes it restores in a finally block. The relation and tenure helpers create
 * the linked pairs most tests need, and the tenure helper always starts a tenure in the ASSUME
 * status.
 */
package kd.tdc.cadm.bussiness.application.service;

import static kd.tdc.cadm.bussiness.TestStore.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.parameter.AppSettings;
import kd.tdc.cadm.bussiness.TestStore;
import kd.tdc.cadm.common.enums.nominate.ApplyKindEnum;
import kd.tdc.cadm.common.enums.tenure.ExpedStatusEnum;
import kd.tdc.cadm.common.enums.tenure.PositiveStatusEnum;
import kd.tdc.cadm.common.enums.tenure.TenureStatusEnum;

public class TenureApplicationServiceTest {
    /**
     * Employee id shared by relations, tenures and bills; 8L serves as an unrelated employee.
     */
    private static final long EMP = 7L;
    /** The appoint type the tenure services treat as a direct (continue-type) appointment. */
    private static final long DIRECT_TYPE = 1472625044948646912L;
    private final TenureApplicationService service = new TenureApplicationService();

    @Before
    public void setUp() {
        // Empty store per test, so counts such as queryAllOriginalTenure().length start at zero.
        TestStore.reset();
    }

    @After
    public void restoreSettings() {
        // Puts hbss.isopencadm back to "2" even when a test stops after setting it to "1", so
        // later tests see that value.
        AppSettings.set("hbss.isopencadm", "2");
    }

    private static long relation(long employee, Date endDate) {
        // A relation's enddate is what the ending tests expect as a tenure's realenddate.
        return TestStore.save("hrpi_empposorgrel", "employee_id", employee, "enddate", endDate).getLong("id");
    }

    private static long tenure(long employee, long relation) {
        return TestStore.save("cadm_tenure", "employee_id", employee, "empposorgrel_id", relation,
                "tenurestatus", TenureStatusEnum.ASSUME.getNumber()).getLong("id");
    }

    private static DynamicObject load(String entity, long id) {
        return TestStore.load(entity, id);
    }

    @Test
    public void generateTenureRunsUpToTheLicenceRefusal() {
        long rel = relation(EMP, day(2999, 12, 31));
        // ispull "0" marks the row as not yet pulled; the assertion below checks it is still "0"
        // after the run with the setting at "1".
        long relational = TestStore.save("tdcs_relational", "employee_id", EMP, "empposrel_id", rel, "ispull", "0")
                .getLong("id");
        AppSettings.set("hbss.isopencadm", "1");
        // With hbss.isopencadm at "1" the run completes without throwing.
        service.generateTenure();
        assertEquals("0", load("tdcs_relational", relational).getString("ispull"));
        AppSettings.set("hbss.isopencadm", "2");
        try {
            // With the setting at "2" the same call throws, and the message names one employee and
            // cadm_tenure.
            service.generateTenure();
            fail("the licence check must refuse");
        } catch (KDBizException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("licence check refuses 1 employee(s) of cadm_tenure"));
        }
        // Neither run left a tenure behind.
        assertEquals(0, service.queryAllOriginalTenure().length);
    }

    @Test
    public void dismissRelationsEndTheTenuresOnTheirRelationAndMarkBillAndRelationPulled() {
        // Only rel ends in 2024; otherRel runs to 2999, so the tenure on it must stay ASSUME.
        long rel = relation(EMP, day(2024, 3, 31));
        long otherRel = relation(EMP, day(2999, 12, 31));
        long ending = tenure(EMP, rel);
        long kept = tenure(EMP, otherRel);
        long bill = TestStore.save("cadm_nominatebill", "employee_id", EMP, "applykind",
                ApplyKindEnum.DISMISS.getNumber(), "appointeffectstatus", "0", "dismisseffectstatus", "0").getLong("id");
        // Linked to both the dismissal bill and rel, so pulling it ends the tenure on rel and
        // updates the bill's effect statuses.
        long withBill = TestStore.save("tdcs_dismissrelation", "employee_id", EMP, "empposrel_id", rel,
                "dismissbillid", bill, "variationtypeid", 1040L, "ispull", "0").getLong("id");
        // No bill, variation type 1030, and ispull stored as a boolean false; it stays unpulled,
        // and the tenure on its relation is not ended.
        long unlisted = TestStore.save("tdcs_dismissrelation", "employee_id", EMP, "empposrel_id", otherRel,
                "variationtypeid", 1030L, "ispull", false).getLong("id");

        service.pullDismissRelationDataToInvalidTenure();

        DynamicObject ended = load("cadm_tenure", ending);
        assertEquals(TenureStatusEnum.LEAVE.getNumber(), ended.getString("tenurestatus"));
        // realenddate is the relation's enddate, 2024-03-31.
        assertEquals(day(2024, 3, 31), ended.getDate("realenddate"));
        assertEquals(TenureStatusEnum.ASSUME.getNumber(), load("cadm_tenure", kept).getString("tenurestatus"));
        assertEquals("1", load("tdcs_dismissrelation", withBill).getString("ispull"));
        assertEquals("0", load("tdcs_dismissrelation", unlisted).getString("ispull"));
        // No tdcs_relational record exists under the dismiss relation's id after the pull.
        assertNull(load("tdcs_relational", withBill));
        // Pulling the dismissal also moves both effect statuses of the bill from "0" to "1".
        assertEquals("1", load("cadm_nominatebill", bill).getString("dismisseffectstatus"));
        assertEquals("1", load("cadm_nominatebill", bill).getString("appointeffectstatus"));
    }

    @Test
    public void listedBillLessDepartureEndsAllOpenTenuresOfTheEmployee() {
        // Sets the listed variation types to 1070 for this test only; the finally block puts back
        // "1010,1020".
        AppSettings.set("cadm.isexpiretenurepro", "1070");
        try {
            long first = tenure(EMP, relation(EMP, day(2024, 3, 31)));
            long second = tenure(EMP, relation(EMP, day(2024, 4, 30)));
            long other = tenure(8L, relation(8L, day(2024, 4, 30)));
            // A departure without a dismissal bill, on a third relation ending 2024-05-31.
            long departure = TestStore.save("tdcs_dismissrelation", "employee_id", EMP, "empposrel_id",
                    relation(EMP, day(2024, 5, 31)), "variationtypeid", 1070L, "ispull", "0").getLong("id");

            service.pullDismissRelationDataToInvalidTenure();

            // Each open tenure of EMP ends on its own relation's enddate (03-31, 04-30), not on
            // the departure's 05-31, and employee 8's tenure is untouched.
            assertEquals(day(2024, 3, 31), load("cadm_tenure", first).getDate("realenddate"));
            assertEquals(TenureStatusEnum.LEAVE.getNumber(), load("cadm_tenure", second).getString("tenurestatus"));
            assertEquals(day(2024, 4, 30), load("cadm_tenure", second).getDate("realenddate"));
            assertEquals(TenureStatusEnum.ASSUME.getNumber(), load("cadm_tenure", other).getString("tenurestatus"));
            assertEquals("1", load("tdcs_dismissrelation", departure).getString("ispull"));
        } finally {
            AppSettings.set("cadm.isexpiretenurepro", "1010,1020");
        }
    }

    @Test
    public void directAppointmentsCopyTheTenureAndEndTheDismissedOne() {
        long rel = relation(EMP, day(2999, 12, 31));
        // The source tenure holds the orgs, group and cadre category the new tenure may copy;
        // cadrecat 3 here against 4 on the bill shows which value wins.
        long source = TestStore.save("cadm_tenure", "employee_id", EMP, "affiliateadminorg_id", 40L, "org_id", 41L,
                "empgroup_id", 1050L, "cadrecat_id", 3L, "empposorgrel_id", rel,
                "tenurestatus", TenureStatusEnum.ASSUME.getNumber()).getLong("id");
        // atenure and dismisstenure both point at the source, so one call copies it and the other
        // ends it; appointenddate 2024-02-29 is the day before appointdate.
        DynamicObject bill = TestStore.save("cadm_nominatebill", "appointtype_id", DIRECT_TYPE, "atenure_id", source,
                "dismisstenure_id", source, "cadrecat_id", 4L, "prepositivedate", day(2024, 9, 1),
                "appointdate", day(2024, 3, 1), "appointenddate", day(2024, 2, 29), "empposrel_id", rel);

        DynamicObject created = service.directEffectiveTenure(bill);
        DynamicObject[] left = service.directInvalidTenure(EMP, bill);

        // Id 0 means the returned tenure has not been saved.
        assertEquals(0L, created.getLong("id"));
        assertEquals(EMP, created.getLong("employee.id"));
        assertEquals(40L, created.getLong("affiliateadminorg.id"));
        // The cadre category comes from the bill (4) and the admin org from the source tenure
        // (40).
        assertEquals(4L, created.getLong("cadrecat.id"));
        assertEquals(TenureStatusEnum.PROBATION.getNumber(), created.getString("tenurestatus"));
        assertEquals(PositiveStatusEnum.TODO.getNumber(), created.getString("positivestatus"));
        // realstartdate is the bill's appointdate.
        assertEquals(day(2024, 3, 1), created.getDate("realstartdate"));
        assertEquals(bill.getLong("id"), created.getLong("appoint"));
        assertEquals(ExpedStatusEnum.NOT.getNumber(), created.getString("expedstatus"));
        assertEquals(1, left.length);
        assertEquals(source, left[0].getLong("id"));
        assertEquals(TenureStatusEnum.LEAVE.getNumber(), left[0].getString("tenurestatus"));
        // The dismissed tenure ends on the bill's appointenddate.
        assertEquals(day(2024, 2, 29), left[0].getDate("realenddate"));

        // Any other appoint type yields null and an empty array.
        DynamicObject otherType = TestStore.save("cadm_nominatebill", "appointtype_id", 9L, "atenure_id", source);
        assertNull(service.directEffectiveTenure(otherType));
        assertEquals(0, service.directInvalidTenure(EMP, otherType).length);
    }

    @Test
    public void onlyTheNewestExpedBillUpdatesItsTenure() {
        long tenure = tenure(EMP, relation(EMP, day(2999, 12, 31)));
        // Two exped bills on one tenure; the later createtime makes newer the newest.
        long older = TestStore.save("cadm_expedbill", "tenure_id", tenure, "createtime", day(2024, 1, 1)).getLong("id");
        long newer = TestStore.save("cadm_expedbill", "tenure_id", tenure, "createtime", day(2024, 2, 1)).getLong("id");

        // The update through the older bill leaves the tenure's field empty.
        service.updateExpedBillInfo(tenure, older, Collections.<String, Object>singletonMap("expedcoopratio", "10%"));
        assertNull(load("cadm_tenure", tenure).getString("expedcoopratio"));
        service.updateExpedBillInfo(tenure, newer, Collections.<String, Object>singletonMap("expedcoopratio", "20%"));

        DynamicObject updated = load("cadm_tenure", tenure);
        assertEquals("20%", updated.getString("expedcoopratio"));
        // The service stamps the test user as modifier and keeps the tenure status unchanged.
        assertEquals(TestStore.USER_ID, updated.getLong("modifier"));
        assertEquals(TenureStatusEnum.ASSUME.getNumber(), updated.getString("tenurestatus"));
    }
}
