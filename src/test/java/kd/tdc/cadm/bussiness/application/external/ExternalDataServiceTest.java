/*
 * Exercises ExternalDataService's static readers of HR data, together with CadreParamHelper,
 * against rows seeded through TestStore, which is reset before each test. One test compares cadre
 * and system parameters with AppSettings and flips hbss.isopencadm. tearDown restores that setting
 * from the value captured when the instance was created. Another test builds position types,
 * positions, job sequences, jobs and post relations to pin down when a post counts as managerial.
 * The longest test seeds profile entities for one employee, checks the maps and business objects
 * each reader returns, and also checks employees that have no rows. Last, two ID numbers go
 * through the identity check.
 */
package kd.tdc.cadm.bussiness.application.external;

import static kd.tdc.cadm.bussiness.TestStore.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.AppSettings;
import kd.tdc.cadm.bussiness.TestStore;
import kd.tdc.cadm.bussiness.domain.baseconfig.service.CadreParamHelper;
import kd.tdc.cadm.common.bo.CommissionPersonBo;

public class ExternalDataServiceTest {
    private static final long EMP = 7L;
    /**
     * JUnit builds a new instance for each test, so this holds the setting before that test
     * changes it, and tearDown writes it back for later tests.
     */
    private final String openCadm = AppSettings.getString("hbss.isopencadm");

    @Before
    public void setUp() {
        TestStore.reset();
    }

    @After
    public void tearDown() {
        AppSettings.set("hbss.isopencadm", openCadm);
    }

    private static DynamicObject named(String entity, String name) {
        return TestStore.save(entity, "name", name);
    }

    /**
     * Saves a row from alternating field names and values and keeps only its generated id, which
     * later rows use as a reference.
     */
    private static long id(String entity, Object... namesAndValues) {
        return TestStore.save(entity, namesAndValues).getLong("id");
    }

    @Test
    public void cadreAndSystemParametersComeFromTheAppSettings() {
        CadreParamHelper helper = new CadreParamHelper();
        assertTrue(helper.getOpenCadm());
        assertEquals(Boolean.TRUE, helper.getCadmParam("istenure"));
        assertEquals("1010,1020", helper.getCadmParam("iscreatetenurepro"));
        // With the settings as seeded, getCadreParam returns the string "2" while getOpenCadm is
        // true. After the value is set to "1" at 160, getOpenCadm turns false.
        assertEquals("2", ExternalDataService.getCadreParam("hbss", "15", "isopencadm"));
        assertEquals("1", ExternalDataService.getSystemParam("cadm", "terminationparam"));
        // An unknown app number yields null, not an exception.
        assertNull(ExternalDataService.getSystemParam("nosuchapp", "terminationparam"));

        AppSettings.set("hbss.isopencadm", "1");
        assertFalse(helper.getOpenCadm());
    }

    @Test
    public void managementPostsByPositionTypeAndJobSequence() {
        // ismanagetype is given as Boolean TRUE for one type and as the string "0" for the other,
        // and the assertions expect only the first to count as managerial.
        long manageType = id("hbpm_positiontype", "ismanagetype", Boolean.TRUE);
        long plainType = id("hbpm_positiontype", "ismanagetype", "0");
        long managePosition = id("hbpm_positionhrf7", "positiontype", manageType);
        long plainPosition = id("hbpm_positionhrf7", "positiontype", plainType);
        // The assertions treat standard job sequence 1010 as managerial and 1020 as not.
        long manageSeq = id("hbjm_jobseqhr", "standardjobseq", 1010L);
        long plainSeq = id("hbjm_jobseqhr", "standardjobseq", 1020L);
        long manageJob = id("hbjm_jobhr", "jobseq", manageSeq);
        long plainJob = id("hbjm_jobhr", "jobseq", plainSeq);
        // Rows for EMP: 174 is on a managerial position with a plain job, 175 is on a plain
        // position with a managerial job, and 176 has position 0 with a managerial job. 177 has no
        // position and a plain job, 178 is deleted, and 179 belongs to another employee.
        long onManagePosition = id("hrpi_empposorgrel", "employee", EMP, "isdeleted", "0", "position", managePosition, "job", plainJob);
        id("hrpi_empposorgrel", "employee", EMP, "isdeleted", "0", "position", plainPosition, "job", manageJob);
        long onManageJob = id("hrpi_empposorgrel", "employee", EMP, "isdeleted", "0", "position", 0L, "job", manageJob);
        id("hrpi_empposorgrel", "employee", EMP, "isdeleted", "0", "job", plainJob);
        id("hrpi_empposorgrel", "employee", EMP, "isdeleted", "1", "position", managePosition);
        id("hrpi_empposorgrel", "employee", 8L, "isdeleted", "0", "position", managePosition);

        // Four rows are expected: the deleted row and the other employee's row drop out.
        List<Map<String, Object>> inUse = ExternalDataService.getEmployeeEmpPosOrgRel(null, new QFilter("employee", "=", EMP), null);
        List<Map<String, Object>> managers = ExternalDataService.filterManagerEmpPos(inUse);

        assertEquals(4, inUse.size());
        // Only the managerial-position row and the position-0 row with a managerial job are
        // expected. The plain-position row is excluded even though its job is managerial, so a set
        // position decides by its type, and the job sequence decides only when the position is 0.
        assertEquals(Arrays.asList(onManagePosition, onManageJob), managers.stream().map(m -> m.get("id")).collect(Collectors.toList()));
        assertTrue(ExternalDataService.isManager(manageType));
        assertFalse(ExternalDataService.isManager(plainType));
        // An id with no position-type row is not a manager.
        assertFalse(ExternalDataService.isManager(999L));
        assertTrue(ExternalDataService.isJobManager(manageSeq));
        assertFalse(ExternalDataService.isJobManager(plainSeq));
        long manageStd = id("hbpm_stposition", "positiontype", manageType);
        long plainStd = id("hbpm_stposition", "positiontype", plainType);
        // Of the given standard-position ids, only the one whose type is managerial survives.
        assertEquals(Collections.singletonList(manageStd),
                ExternalDataService.queryManageStandardPosition(Arrays.<Object>asList(manageStd, plainStd)));
    }

    @Test
    public void personalProfileReaders() {
        DynamicObject org = named("haos_adminorghr", "HQ");
        // Two posts for one org: an earlier one with no end date, and a later one with an end date
        // and a workplace.
        TestStore.save("hrpi_empposorgrel", "employee", EMP, "startdate", day(2015, 1, 1), "adminorg", org.getLong("id"));
        TestStore.save("hrpi_empposorgrel", "employee", EMP, "startdate", day(2020, 1, 1), "enddate", day(2022, 1, 1),
                "adminorg", org.getLong("id"), "workplace", named("hbss_workplace", "Beijing").getLong("id"));
        List<Map<String, Object>> posts = ExternalDataService.getEmpPosOrgRel(EMP);
        assertEquals(2, posts.size());
        // The later-started post comes first, so posts are ordered by start date, newest first.
        // Its end date is exposed as sysenddate and the workplace reference as workplacename.
        assertEquals(day(2022, 1, 1), posts.get(0).get("sysenddate"));
        assertEquals("Beijing", posts.get(0).get("workplacename"));
        assertEquals("HQ", posts.get(1).get("adminorgname"));
        // An unset position reference gives "" for positionname rather than null, and employee id
        // 0 gives an empty list.
        assertEquals("", posts.get(1).get("positionname"));
        assertTrue(ExternalDataService.getEmpPosOrgRel(0L).isEmpty());

        // Reference fields come back as the referenced row's name under the field name plus
        // "name", while the row's own name is returned as perocpqualname.
        TestStore.save("hrpi_perocpqual", "employee", EMP, "name", "own", "qualification", named("q", "CPA").getLong("id"));
        assertEquals("CPA", ExternalDataService.getPerocpqual(EMP).get(0).get("qualificationname"));
        assertEquals("own", ExternalDataService.getPerocpqual(EMP).get(0).get("perocpqualname"));
        TestStore.save("hrpi_perrprecord", "employee", EMP, "type", named("t", "Award").getLong("id"), "content", "c");
        assertEquals("Award", ExternalDataService.getPerrprecord(EMP).get(0).get("typename"));
        TestStore.save("hrpi_familymemb", "employee", EMP, "name", "Mei", "familymembship", named("f", "Spouse").getLong("id"));
        assertEquals("Spouse", ExternalDataService.getFamilyMemb(EMP).get(0).get("familymembshipname"));

        DynamicObject master = named("hbss_diploma", "Master");
        // education is passed as the diploma object itself, not its id. Only the second record is
        // flagged as the highest degree.
        TestStore.save("hrpi_pereduexp", "employee", EMP, "education", named("hbss_diploma", "Bachelor"), "ishighestdegree", Boolean.FALSE);
        TestStore.save("hrpi_pereduexp", "employee", EMP, "education", master, "ishighestdegree", Boolean.TRUE);
        assertEquals(2, ExternalDataService.getPerEduExp(EMP).size());
        // getPerEduExp keeps save order, so the flagged record is second. getHighestEdu and
        // getEducationInfoList both pick the flagged row's education name.
        assertEquals("Master", ExternalDataService.getPerEduExp(EMP).get(1).get("educationname"));
        assertEquals("Master", ExternalDataService.getHighestEdu(EMP));
        assertEquals("Master", ExternalDataService.getEducationInfoList(Collections.singleton(EMP)).get(EMP).getHighLeve());

        TestStore.save("hrpi_empentrel", "employee", EMP, "iscurrentversion", "0", "businessstatus", "1", "firststartdate", day(2001, 1, 1));
        TestStore.save("hrpi_empentrel", "employee", EMP, "iscurrentversion", "1", "businessstatus", "1", "firststartdate", day(2010, 1, 1));
        // Of the two active relations, only the iscurrentversion "1" row supplies firststartdate.
        // An employee with no rows gets a map whose firststartdate is null, not a null map.
        assertEquals(day(2010, 1, 1), ExternalDataService.getEmpEntrel(EMP).get("firststartdate"));
        assertNull(ExternalDataService.getEmpEntrel(8L).get("firststartdate"));

        DynamicObject party = named("hbss_politicalstatus", "Member");
        TestStore.save("hrpi_perregion", "employee", EMP, "politicalstatus", party, "religion", named("r", "None").getLong("id"));
        Map<String, Object> region = ExternalDataService.getPerRegion(EMP);
        assertEquals("Member", region.get("politicalstatus"));
        // The political status is given both as a name and as its id under politicalstatusid.
        // Religion, stored as an id, comes back as its name, and an employee without a row gets an
        // empty map.
        assertEquals(party.getLong("id"), region.get("politicalstatusid"));
        assertEquals("None", region.get("religion"));
        assertTrue(ExternalDataService.getPerRegion(8L).isEmpty());
        assertEquals("Member", ExternalDataService.getPoliticInfoList(Collections.singleton(EMP)).get(EMP).getPolitic());

        TestStore.save("hrpi_empjobrel", "employee", EMP, "iscurrentversion", "0", "datastatus", "1", "joblevel", 1L);
        TestStore.save("hrpi_empjobrel", "employee", EMP, "iscurrentversion", "1", "datastatus", "1", "joblevel", 2L);
        // Only the current-version job relation is read, which gives joblevel 2.
        // getEmpJobRelByEmployee returns null when the employee has no row.
        assertEquals(2L, ExternalDataService.getPositionInfo(EMP).getLong("joblevel"));
        assertEquals(EMP, ExternalDataService.getEmpJobRelByEmployee(EMP, "joblevel").getLong("employee"));
        assertNull(ExternalDataService.getEmpJobRelByEmployee(8L, "joblevel"));

        long person = TestStore.save("hrpi_employee", "name", "Li", "number", "E07", "gender", named("g", "Male"),
                "birthday", day(1990, 5, 6)).getLong("id");
        // Id 8 has no hrpi_employee row, so the result holds only one entry.
        Set<Long> ids = new HashSet<>(Arrays.asList(person, 8L));
        Map<Long, CommissionPersonBo> people = ExternalDataService.getPersonBaseInfo(ids);
        assertEquals(1, people.size());
        assertEquals("Li", people.get(person).getPersonName());
        assertEquals("Male", people.get(person).getPersonGender());
        assertEquals("E07", people.get(person).getNumber());
        // An unset nation reads as "". The birthday is formatted to year and zero-padded month
        // only, with the day dropped.
        assertEquals("", people.get(person).getNation());
        assertEquals("1990年05月", people.get(person).getBirthDay());
    }

    @Test
    public void idNumbersAreCheckedByTheIdentityService() {
        // The two numbers differ only in their last character. validateIdNumber is expected to
        // accept the first and reject the second.
        assertTrue(ExternalDataService.validateIdNumber("11010519491231002X"));
        assertFalse(ExternalDataService.validateIdNumber("110105194912310021"));
    }
}
