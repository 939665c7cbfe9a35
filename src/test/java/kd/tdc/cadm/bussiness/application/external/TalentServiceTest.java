/*
 * Checks that getAllEmployeesFromTalent collects employee ids only from talent files with
 * datastatus "1", as a set: employee 5, filed twice, appears once, and employee 7, whose file has
 * status "0", is left out.
 */
package kd.tdc.cadm.bussiness.application.external;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

import kd.tdc.cadm.bussiness.TestStore;

public class TalentServiceTest {
    @Before
    public void setUp() {
        TestStore.reset();
    }

    @Test
    public void talentPoolHoldsEachEmployeeOfAnEffectiveFileOnce() {
        TestStore.save("tlmg_talentfile", "employee", 5L, "datastatus", "1");
        TestStore.save("tlmg_talentfile", "employee", 5L, "datastatus", "1");
        TestStore.save("tlmg_talentfile", "employee", 6L, "datastatus", "1");
        TestStore.save("tlmg_talentfile", "employee", 7L, "datastatus", "0");

        assertEquals(new HashSet<>(Arrays.asList(5L, 6L)), new TalentService().getAllEmployeesFromTalent());
    }
}
