/*
 * Checks getTenureRecord, which takes a map with employeeId as text and Date bounds startDate and
 * endDate, and returns one map per tenure. The first test seeds five tenures and one position
 * relation, then checks which rows fall in the window, their order, and the joined position-type
 * columns. The second test feeds inputs that are missing values or have the wrong type.
 */
package kd.tdc.cadm.bussiness.domain.tenure.service;

import static kd.tdc.cadm.bussiness.TestStore.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.tdc.cadm.bussiness.TestStore;

public class TenureRecordTest {
    private static final long EMP = 7L;

    @Before
    public void setUp() {
        TestStore.reset();
    }

    /**
     * Every seeded tenure has status "2" and a depemp link; a null end date means the tenure is
     * still running.
     */
    private static long tenure(long employee, Date start, Date end, long depemp) {
        return TestStore.save("cadm_tenure", "employee_id", employee, "realstartdate", start, "realenddate", end,
                "tenurestatus", "2", "depemp_id", depemp).getLong("id");
    }

    /**
     * Reads its arguments as name/value pairs; an odd count fails on the missing last value.
     */
    private static Map<String, Object> params(Object... namesAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    @Test
    public void tenureRecordsInTheWindowComeNewestFirstWithTheirPositionType() {
        long posType = TestStore.save("hbpm_positiontype", "name", "Manager").getLong("id");
        TestStore.save("hrpi_empposorgrel", "depemp", 501L, "postype_id", posType);
        // Window 2020-06-01 to 2023-05-01: this open tenure starts on the end bound and is kept,
        // 2021–2022 is kept, 2019–2020 ends before the window and is dropped, and employee 8 is
        // dropped. That leaves three rows.
        long newest = tenure(EMP, day(2023, 5, 1), null, 501L);
        // Starts on the same day as the newest tenure; the test expects the open tenure ahead of
        // this one.
        long sameDayEnded = tenure(EMP, day(2023, 5, 1), day(2023, 8, 1), 502L);
        long oldest = tenure(EMP, day(2021, 1, 1), day(2022, 1, 1), 0L);
        tenure(EMP, day(2019, 1, 1), day(2020, 1, 1), 0L);
        tenure(8L, day(2023, 1, 1), null, 501L);

        List<Map<String, Object>> records = new TenureDomainService().getTenureRecord(
                params("employeeId", String.valueOf(EMP), "startDate", day(2020, 6, 1), "endDate", day(2023, 5, 1)));

        assertEquals(3, records.size());
        assertEquals(Arrays.asList(newest, sameDayEnded, oldest), Arrays.asList(records.get(0).get("id"),
                records.get(1).get("id"), records.get(2).get("id")));
        assertEquals(posType, records.get(0).get("apostype_id"));
        assertEquals("Manager", records.get(0).get("apostype_name"));
        // depemp 502 has no relation row, so the expected position type is 0 with an empty name.
        assertEquals(0L, records.get(1).get("apostype_id"));
        assertEquals("", records.get(1).get("apostype_name"));
        assertEquals("2", records.get(2).get("tenurestatus"));
    }

    @Test
    public void tenureRecordRejectsMissingEmployeeAndNonDateBounds() {
        // Rejected inputs: a null map, an empty map, a map without employeeId, a start date given
        // as a String, and an end date given as a Long.
        List<Map<String, Object>> bad = Arrays.asList(null, params(), params("startDate", new Date()),
                params("employeeId", EMP, "startDate", "2024-01-01"), params("employeeId", EMP, "endDate", 20240101L));
        for (Map<String, Object> params : bad) {
            try {
                new TenureDomainService().getTenureRecord(params);
                fail("accepted " + params);
            } catch (RuntimeException expected) {
                // each is refused by the code's own RuntimeException before any query, not by an NPE
                assertEquals(RuntimeException.class, expected.getClass());
            }
        }
    }
}
