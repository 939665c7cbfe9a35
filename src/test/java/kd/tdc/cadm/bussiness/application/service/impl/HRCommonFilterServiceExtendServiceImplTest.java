/*
 * Checks the map of history-tracked filter fields that the extended common filter service returns,
 * keyed by entity name. It asserts that the map has fourteen keys, that three cadre entities each
 * carry one sample field, and that cadm_brewbill has no entry.
 */
package kd.tdc.cadm.bussiness.application.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.tdc.cadm.bussiness.application.service.IHRCommonFilterService;

public class HRCommonFilterServiceExtendServiceImplTest {

    @Test
    public void everyCadreBillFiltersTheHistoryFieldsOfItsPostsAndLinkedBill() {
        IHRCommonFilterService service = new HRCommonFilterServiceExtendServiceImpl();

        Map<String, Set<String>> hisFields = service.hisFieldsMap();

        // Adding or removing an entity key changes this count.
        assertEquals(14, hisFields.size());
        assertTrue(hisFields.get("cadm_tenure").contains("nominatebill.aposition.id"));
        assertTrue(hisFields.get("cadm_reviewhelpbill").contains("empposorgrel.adminorg.id"));
        assertTrue(hisFields.get("cadm_nominatebill").contains("aadminorg.id"));
        assertFalse(hisFields.containsKey("cadm_brewbill"));
    }
}
