/*
 * Checks that the audit service rebuilds an audit bill's checklist from the current version of an
 * audit scheme. seedScheme saves scheme versions under one boid, each with audit item rows
 * pointing at saved cadm_audititem records. The test calls initByAuditScheme first with an unknown
 * scheme and then with the seeded one.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.TestStore;

/** A8: an audit bill's checklist built from the current version of an audit scheme. */
public class AppointAuditDomainServiceImplTest {
    /**
     * boid shared by every seeded version.
     */
    private static final long SCHEME = 3001L;
    private final AppointAuditDomainServiceImpl service = new AppointAuditDomainServiceImpl();

    @Before
    public void setUp() {
        TestStore.reset();
    }

    /** A version of scheme SCHEME with one entry per item: {item sourcevid, require}. */
    private static void seedScheme(String current, long sourceVid, Object[]... items) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("cadm_auditscheme");
        DynamicObject scheme = helper.generateEmptyDynamicObject();
        scheme.set("boid", SCHEME);
        scheme.set("iscurrentversion", current);
        scheme.set("sourcevid", sourceVid);
        for (Object[] item : items) {
            DynamicObject row = scheme.getDynamicObjectCollection("audititementry").addNew();
            // The row stores the saved item's id, while item[0] is that item's sourcevid, which is
            // what the bill's checklist ends up holding.
            row.set("audititem", TestStore.save("cadm_audititem", "sourcevid", item[0]).getLong("id"));
            row.set("require", item[1]);
        }
        helper.saveOne(scheme);
    }

    @Test
    public void checklistIsReplacedByTheCurrentSchemeItemsAndKeptWhenNoSchemeIsFound() {
        // Versions "0" and "1" of the same scheme; only the one whose iscurrentversion is "1"
        // should be used.
        seedScheme("0", 3100L, new Object[]{3200L, "1"});
        seedScheme("1", 3101L, new Object[]{3201L, "1"}, new Object[]{3202L, "0"});
        DynamicObject audit = TestStore.save("cadm_appointaudit", "billno", "A1");
        audit.getDynamicObjectCollection("auditentry").addNew().set("audititem", 3999L);

        // No scheme has boid 4242, so the existing 3999 row stays.
        service.initByAuditScheme(audit, 4242L);
        assertEquals(3999L, audit.getLong("auditentry.audititem"));

        service.initByAuditScheme(audit, SCHEME);
        // The bill records the current version's sourcevid, 3101, not 3100.
        assertEquals(3101L, audit.getLong("auditscheme"));
        DynamicObjectCollection entry = audit.getDynamicObjectCollection("auditentry");
        // The old 3999 row is replaced rather than kept beside the two new ones, and each item's
        // require flag is copied.
        assertEquals(2, entry.size());
        assertEquals(3201L, entry.get(0).getLong("audititem"));
        assertEquals("1", entry.get(0).getString("require"));
        assertEquals(3202L, entry.get(1).getLong("audititem"));
        assertEquals("0", entry.get(1).getString("require"));
    }
}
