/*
 * Supplies a fixed lookup from bill entity number to the set of field paths, all ending in ".id",
 * that the filter service treats as historical fields. The map is built once when the class loads,
 * and every entity key maps to one shared field set, so the lists cannot differ per bill type.
 */
package kd.tdc.cadm.bussiness.application.service.impl;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.tdc.cadm.bussiness.application.service.IHRCommonFilterService;

public class HRCommonFilterServiceExtendServiceImpl implements IHRCommonFilterService {
    /**
     * Filled only in the static block below; its keys are entity numbers such as
     * "cadm_nominatebill".
     */
    private final static Map<String, Set<String>> HIS_FIELDS_MAP;

    static {
        Map<String, Set<String>> map = new HashMap<>(60);

        // One HashSet instance is stored under all fourteen keys, so a change made through any key
        // shows up under every other key.
        HashSet<String> hisFieldSet = Sets.newHashSet("aadminorg.id","aposition.id","ajob.id","acompany.id","dismissposition.id","dadminorg.id","dcompany.id","bpositionhis.id","bjobhis.id","badminorghis.id","bcompanyhis.id","brewposition.id","brewjob.id","adminorg.id","company.id","nominatebill.aposition.id","nominatebill.ajob.id","nominatebill.acompany.id","nominatebill.aadminorg.id","nominatebill.dposition.id","nominatebill.djob.id","nominatebill.dadminorg.id","nominatebill.dcompany.id","nominatebill.bpositionhis.id","nominatebill.bjobhis.id","nominatebill.badminorghis.id","nominatebill.bcompanyhis.id","empposorgrel.company.id","empposorgrel.adminorg.id","empposorgrel.position.id","empposorgrel.job.id","affiliateadminorg.id");
        map.put("cadm_nominatebill", hisFieldSet);
        map.put("cadm_dismissbill", hisFieldSet);
        map.put("cadm_appointaudit", hisFieldSet);

        map.put("cadm_examinebill", hisFieldSet);
        map.put("cadm_reviewbill", hisFieldSet);

        map.put("cadm_publicity", hisFieldSet);

        map.put("cadm_appointissue", hisFieldSet);
        map.put("cadm_appointrelease", hisFieldSet);

        map.put("cadm_examinecooperate", hisFieldSet);
        map.put("cadm_reviewhelpbill", hisFieldSet);

        map.put("cadm_probation", hisFieldSet);
        map.put("cadm_expedbill", hisFieldSet);
        map.put("cadm_expedcooperate", hisFieldSet);
        map.put("cadm_tenure", hisFieldSet);


        HIS_FIELDS_MAP = map;
    }

    @Override
    public Map<String, Set<String>> hisFieldsMap() {
        // Returns the static HashMap itself rather than a copy, so whatever a caller puts or
        // removes is seen by all later callers.
        return HIS_FIELDS_MAP;
    }
}
