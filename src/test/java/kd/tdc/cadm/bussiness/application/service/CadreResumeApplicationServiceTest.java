/*
 * Checks CadreResumeApplicationService against the in-memory TestStore, which is emptied before
 * each test. The resume helper builds a resume whose entry rows all start with seq 9, so a saved
 * result shows whether rows were renumbered ("12") or left alone ("99"). The first two tests save
 * through batchSave and read the result back by employee id or by store id. The second test first
 * stores a user-saved resume with commonBatchSave, then feeds the reloaded copy to batchSave. The
 * last test seeds bare resume rows and checks the lookup methods by id, employee and post status.
 */
package kd.tdc.cadm.bussiness.application.service;

import static kd.tdc.cadm.bussiness.TestStore.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.bussiness.TestStore;

public class CadreResumeApplicationServiceTest {
    private final CadreResumeApplicationService service = new CadreResumeApplicationService();

    @Before
    public void setUp() {
        // Clearing the store keeps ids and rows from an earlier test out of the lookups, such as
        // queryByEmpIds for employee 7.
        TestStore.reset();
    }

    /**
     * Arguments alternate field name and value. An odd count makes the read at i + 1 run past the
     * array end.
     */
    private static void addRow(DynamicObjectCollection rows, Object... namesAndValues) {
        DynamicObject row = rows.addNew();
        // Every row starts at 9, which no renumbered row can take, so a seq of 9 after saving
        // proves the row kept its original numbering.
        row.set("seq", 9);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    /**
     * Builds an unsaved resume with two education rows, two work rows, one family row and two
     * admin-org-right rows, each with seq 9.
     */
    private DynamicObject resume(long employeeId, boolean userSaved) {
        DynamicObject resume = service.newDynamic();
        resume.set("employee_id", employeeId);
        resume.set("usersaved", userSaved);
        DynamicObjectCollection learn = service.newEducationEntry(resume);
        // A missing graduation date is the case the first test expects to become the until-now
        // text.
        addRow(learn, "gradutiondate", null);
        addRow(learn, "gradutiondate", day(2010, 7, 1));
        DynamicObjectCollection work = service.newWorkEntry(resume);
        // An end date equal to the system maximum date is the open-ended work case that also
        // becomes the until-now text.
        addRow(work, "enddate", HRDateTimeUtils.getSysMaxDate());
        addRow(work, "enddate", day(2015, 3, 31));
        addRow(service.newFamilyEntry(resume));
        addRow(service.emptyEntry(resume, "adminorgrightentity"));
        addRow(service.emptyEntry(resume, "adminorgrightentity"));
        return resume;
    }

    /**
     * Joins the seq of every row in entry order: two rows numbered 1 and 2 give "12", two
     * untouched rows give "99".
     */
    private static String seqs(DynamicObject resume, String entry) {
        StringBuilder out = new StringBuilder();
        for (DynamicObject row : resume.getDynamicObjectCollection(entry)) {
            out.append(row.getInt("seq"));
        }
        return out.toString();
    }

    @Test
    public void batchSaveRenumbersRowsAndWritesUntilNowTexts() {
        service.batchSave(new DynamicObject[]{resume(7L, false)});

        DynamicObject saved = service.queryByEmpIds(Collections.singletonList(7L))[0];
        assertEquals("12", seqs(saved, "learnentryentity"));
        assertEquals("12", seqs(saved, "workentryentity"));
        assertEquals("1", seqs(saved, "familyentryentity"));
        assertEquals("12", seqs(saved, "adminorgrightentity"));
        DynamicObjectCollection learn = saved.getDynamicObjectCollection("learnentryentity");
        // The education row with a null graduation date gets the until-now text, and the dated row
        // gets its date as yyyy-MM-dd.
        assertEquals("至今", learn.get(0).getString("learnchangevalue"));
        assertEquals("2010-07-01", learn.get(1).getString("learnchangevalue"));
        DynamicObjectCollection work = saved.getDynamicObjectCollection("workentryentity");
        assertEquals("至今", work.get(0).getString("workchangevalue"));
        assertEquals("2015-03-31", work.get(1).getString("workchangevalue"));
    }

    @Test
    public void userSavedResumeKeepsItsRowsButAdminOrgRightsAreRenumbered() {
        DynamicObject stored = resume(8L, true);
        // commonBatchSave stores the resume unchanged and gives it an id, so batchSave below works
        // on a stored, user-saved copy.
        service.commonBatchSave(new DynamicObject[]{stored});
        DynamicObject loaded = TestStore.load("cadm_resume", stored.getLong("id"));

        service.batchSave(new DynamicObject[]{loaded});

        DynamicObject saved = TestStore.load("cadm_resume", stored.getLong("id"));
        // "99" shows the learn rows kept their seq, and the null work change value shows no date
        // text was written for a user-saved resume.
        assertEquals("99", seqs(saved, "learnentryentity"));
        assertNull(saved.getDynamicObjectCollection("workentryentity").get(0).getString("workchangevalue"));
        assertEquals("12", seqs(saved, "adminorgrightentity"));
    }

    @Test
    public void queriesFindResumesByIdAndPostStatus() {
        // TestStore.save takes an entity name and field/value pairs and returns the stored row,
        // whose id the assertions reuse.
        long inWork = TestStore.save("cadm_resume", "employee_id", 7L, "poststatus", "1", "marriagestatus", "m1",
                "editdate", day(2020, 1, 2)).getLong("id");
        long left = TestStore.save("cadm_resume", "employee_id", 8L, "poststatus", "2").getLong("id");

        DynamicObject[] needUpdate = service.getNeedUpdateManagerLenData();
        // Only the resume with poststatus "1" comes back, so the left resume with poststatus "2"
        // is excluded.
        assertEquals(1, needUpdate.length);
        assertEquals(7L, needUpdate[0].getLong("employee.id"));
        assertEquals("m1", service.queryMarryStatus(inWork).getString("marriagestatus"));
        assertEquals(day(2020, 1, 2), service.getWriteAndApproveInfo(inWork).getDate("editdate"));
        assertEquals(left, service.queryEntryEntityById("id", left).getLong("id"));
        assertEquals(2, service.queryBills("id", Arrays.<Object>asList(inWork, left)).length);
        assertEquals(left, service.queryByEmpIds(Collections.singletonList(8L))[0].getLong("id"));
    }
}
