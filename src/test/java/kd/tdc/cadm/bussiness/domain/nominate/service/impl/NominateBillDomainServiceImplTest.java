/*
 * Checks the backfill of appointfinishedtime on nomination bills. Bills in appointstatus "2" take
 * it from a wf_hiprocinst record whose businesskey is the bill id as a string, and the status-"3"
 * bill takes its terminatedate.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.tdc.cadm.bussiness.TestStore;

/** N9: the finish-time backfill of appointment bills. */
public class NominateBillDomainServiceImplTest {
    @Before
    public void setUp() {
        TestStore.reset();
    }

    private static long bill(String appointStatus, Object... pairs) {
        // Prepends the appointstatus pair to the key/value pairs passed on to TestStore.save, so
        // bill("3", "terminatedate", d) saves two pairs.
        Object[] all = new Object[pairs.length + 2];
        all[0] = "appointstatus";
        all[1] = appointStatus;
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        return TestStore.save("cadm_nominatebill", all).getLong("id");
    }

    private static Date finished(long id) {
        return TestStore.load("cadm_nominatebill", id).getDate("appointfinishedtime");
    }

    @Test
    public void finishTimesComeFromTheNormallyEndedWorkflowOrTheTerminationDate() {
        // A fixed instant, so equality with the stored time is exact.
        Date ended = new Date(86400000L);
        long success = bill("2");
        long abandoned = bill("2");
        long terminated = bill("3", "terminatedate", ended);
        // The endtype "10" instance supplies the success bill's time; the "20" instance leaves the
        // abandoned bill without one.
        TestStore.save("wf_hiprocinst", "businesskey", String.valueOf(success), "endtype", "10", "endtime", ended);
        TestStore.save("wf_hiprocinst", "businesskey", String.valueOf(abandoned), "endtype", "20", "endtime", ended);

        new NominateBillDomainServiceImpl().updateAppointFinishedTime();

        assertEquals(ended, finished(success));
        assertNull(finished(abandoned));
        assertEquals(ended, finished(terminated));
    }
}
