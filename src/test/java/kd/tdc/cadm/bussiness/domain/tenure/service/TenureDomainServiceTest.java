/*
 * Checks that queryNonLeaveDataByEmployee returns only that employee's tenures whose status is not
 * LEAVE, with the employee reference readable as "employee.id".
 */
package kd.tdc.cadm.bussiness.domain.tenure.service;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.TestStore;
import kd.tdc.cadm.common.enums.tenure.TenureStatusEnum;

public class TenureDomainServiceTest {
    @Before
    public void setUp() {
        TestStore.reset();
    }

    private long seedTenure(long employeeId, String status) {
        // Seeds through the "employee_id" key, while the test reads the same value back through
        // "employee.id".
        return TestStore.save("cadm_tenure", "employee_id", employeeId, "tenurestatus", status).getLong("id");
    }

    @Test
    public void nonLeaveTenuresOfAnEmployeeSkipLeftOnesAndOtherEmployees() {
        long kept = seedTenure(7L, TenureStatusEnum.ASSUME.getNumber());
        seedTenure(7L, TenureStatusEnum.LEAVE.getNumber());
        seedTenure(8L, TenureStatusEnum.ASSUME.getNumber());

        DynamicObject[] found = new TenureDomainService().queryNonLeaveDataByEmployee("id", 7L);

        assertEquals(1, found.length);
        assertEquals(kept, found[0].getLong("id"));
        assertEquals(7L, found[0].getLong("employee.id"));
    }
}
