/*
 * Example: plays the business event center's part. It seeds an employee, their position relation,
 * an appointment bill in progress and a departure change record (event 1070) into the store, then
 * creates the four event plugins as the event center does and hands each an EntityEvent naming
 * the record. It prints the operations the plugins invoked, the bill's quitemp and statuses, and
 * the messages sent.
 */
package kd.tdc.cadm.examples;

import java.util.Collections;
import java.util.Date;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.bussiness.event.EffectTenureEventServicePlugin;
import kd.tdc.cadm.bussiness.event.QuitTenureEventServicePlugin;
import kd.tdc.cadm.bussiness.event.RollBackTenureEventServicePlugin;
import kd.tdc.cadm.bussiness.event.RollbackQuitTenureEventServicePlugin;
import kd.tdc.cadm.common.enums.nominate.ApplyKindEnum;
import kd.tdc.cadm.common.enums.nominate.AppointStatusEnum;
import kd.tdc.cadm.common.enums.nominate.NominateStatusEnum;

public class EventCenterExample {
    /**
     * Shared by every handle call to list all bills after each plugin has run.
     */
    private static final HRBaseServiceHelper NOMINATE_BILLS = new HRBaseServiceHelper("cadm_nominatebill");

    public static void main(String[] args) {
        RequestContext.get().setCurrUserId(10L);
        RequestContext.get().setOrgId(1L);

        DynamicObject nominator = save("bos_user", "name", "Li Na");
        DynamicObject employee = save("hrpi_employee", "name", "Wang Wei", "empnumber", "E0001", "empstatus", "1");
        // A current primary assignment for the employee, latest and not a quit assignment, running
        // from today to the system's maximum date; position 3001 is just a number, not a seeded
        // row.
        DynamicObject relation = save("hrpi_empposorgrel", "employee", employee, "position_id", 3001L,
                "startdate", new Date(), "enddate", HRDateTimeUtils.getSysMaxDate(), "islatestrecord", Boolean.TRUE,
                "isquitassignment", Boolean.FALSE, "isprimary", "1", "iscurrentdata", "1", "isdeleted", "0");
        // An in-progress appointment bill for the same employee; handle prints its quitemp and
        // statuses after each plugin.
        DynamicObject bill = save("cadm_nominatebill", "billno", "RM-0001", "employee", employee,
                "nominateper", nominator, "applykind", ApplyKindEnum.APPOINT.getNumber(),
                "appointstatus", AppointStatusEnum.ING_APPOINT.getVal(),
                "nominatestatus", NominateStatusEnum.WAIT_NOMINATE.getVal(), "nominatedate", new Date());
        // The change record is built by hand: its category comes from chgCategory(1070), and it
        // gets one entry describing a change to hrpi_empposorgrel.
        DynamicObject record = new HRBaseServiceHelper("hpfs_chgrecord").generateEmptyDynamicObject();
        record.set("chgcategory", chgCategory(1070L));
        DynamicObject entry = record.getDynamicObjectCollection("entryentity").addNew();
        // Only the entity number is set on this row, and it is not saved on its own; it travels
        // inside the entry.
        DynamicObject chgEntity = new HRBaseServiceHelper("bos_entityobject").generateEmptyDynamicObject();
        chgEntity.set("number", "hrpi_empposorgrel");
        entry.set("chgentity", chgEntity);
        // The after-change data is JSON text naming the relation and its employee, e.g.
        // {"id":5,"employee":{"id":3}} when those pks are 5 and 3.
        entry.set("dataafter_tag", "{\"id\":" + relation.getPkValue() + ",\"employee\":{\"id\":" + employee.getPkValue() + "}}");
        new HRBaseServiceHelper("hpfs_chgrecord").saveOne(record);

        System.out.println("Seeded: employee " + employee.getPkValue() + ", relation " + relation.getPkValue()
                + ", appointment bill " + bill.getString("billno") + ", change record " + record.getPkValue()
                + " (departure event 1070)");

        // Every plugin gets the same key, the change record's pk as text.
        String recordKey = String.valueOf(record.getPkValue());
        // The four plugins run in this order against the same stored data, so each one sees what
        // the earlier ones changed.
        handle(new EffectTenureEventServicePlugin(), recordKey);
        handle(new QuitTenureEventServicePlugin(), recordKey);
        handle(new RollbackQuitTenureEventServicePlugin(), recordKey);
        handle(new RollBackTenureEventServicePlugin(), recordKey);
    }

    private static void handle(IEventServicePlugin plugin, String recordKey) {
        // Recorded operations and sent messages are cleared before each plugin runs, so each
        // printed section shows only that plugin's effects.
        OperationServiceHelper.clearRecordedOperations();
        MessageCenterServiceHelper.clear();
        // The event carries id 1070, the event number, the app "hpfs" and a one-element list
        // holding the record key.
        EntityEvent event = new EntityEvent(1070L, "hpfs_chgrecord_change", "hpfs", Collections.singletonList(recordKey));
        plugin.handleEvent(event);

        System.out.println();
        System.out.println("== " + plugin.getClass().getSimpleName() + ".handleEvent");
        for (OperationServiceHelper.Invocation operation : OperationServiceHelper.getRecordedOperations()) {
            System.out.println("  operation: " + operation);
        }
        // Selects only the four printed fields of every bill.
        for (DynamicObject bill : NOMINATE_BILLS.query("billno,quitemp,appointstatus,nominatestatus", null)) {
            System.out.println("  bill " + bill.getString("billno") + ": quitemp=" + bill.getLong("quitemp")
                    + " appointstatus=" + bill.getString("appointstatus") + " nominatestatus=" + bill.getString("nominatestatus"));
        }
        for (MessageInfo message : MessageCenterServiceHelper.getSentMessages()) {
            System.out.println("  message " + message.getTemplateNumber() + " to " + message.getUserIds() + ": " + message.getContentUrl());
        }
    }

    /**
     * Builds an unsaved category whose chgevent has only its id set, e.g. 1070 for the departure
     * event.
     */
    private static DynamicObject chgCategory(long eventId) {
        DynamicObject chgEvent = new HRBaseServiceHelper("hpfs_chgevent").generateEmptyDynamicObject();
        chgEvent.set("id", eventId);
        DynamicObject category = new HRBaseServiceHelper("hpfs_chgcategory").generateEmptyDynamicObject();
        category.set("chgevent", chgEvent);
        return category;
    }

    /** Seeds one row through the platform API, as the examples do. */
    static DynamicObject save(String entity, Object... namesAndValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        // Arguments alternate name and value, so an even index must hold a String name and be
        // followed by its value; for example save("bos_user", "name", "Li Na") sets one field.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        // The row is saved before it is returned, so callers can read getPkValue at once.
        helper.saveOne(row);
        return row;
    }
}
