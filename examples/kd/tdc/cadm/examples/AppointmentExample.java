/*
 * Example: the services as the app's operation plugins call them. An appointment bill in
 * progress, with a review activity whose task has a handler, is completed through
 * NominateApplicationService.completeAppoint and then announced with sendMessageByEndAppoint.
 * It prints the bill's statuses, the appointment record written, the operations recorded and the
 * messages sent.
 */
package kd.tdc.cadm.examples;

import static kd.tdc.cadm.examples.EventCenterExample.save;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.common.enums.nominate.ApplyKindEnum;
import kd.tdc.cadm.common.enums.nominate.AppointStatusEnum;
import kd.tdc.cadm.common.enums.nominate.NominateStatusEnum;
import kd.tdc.cadm.common.enums.nominate.ReviewStatusEnum;

public class AppointmentExample {
    public static void main(String[] args) {
        // Sets the request's current user and org before anything is seeded, so every save and
        // both service calls below run as user 10 in org 1.
        RequestContext.get().setCurrUserId(10L);
        RequestContext.get().setOrgId(1L);

        // save is EventCenterExample.save, statically imported: it sets each name/value pair on a
        // new row of the entity and saves it, so every seeded row below has a pk.
        DynamicObject nominator = save("bos_user", "name", "Li Na");
        DynamicObject handler = save("bos_user", "name", "Zhao Lei");
        DynamicObject employee = save("hrpi_employee", "name", "Wang Wei", "empnumber", "E0001", "empstatus", "1");
        DynamicObject position = save("hbpm_positionhr", "number", "P-01", "name", "Deputy director");
        // A second hbpm_positionhr row whose sourcevid is the first row's pk; the bill's aposition
        // points at this version row, which is why the printout gives both ids.
        DynamicObject positionVersion = save("hbpm_positionhr", "number", "P-01", "name", "Deputy director",
                "sourcevid", position.getPkValue());
        DynamicObject appointType = save("hbss_appointtype", "number", "01", "name", "Appointment");
        // The bill starts as an appoint-kind bill with appointstatus ING_APPOINT and
        // nominatestatus WAIT_NOMINATE, so the printout after the two service calls shows what
        // they changed.
        DynamicObject bill = save("cadm_nominatebill", "billno", "RM-0001", "employee", employee,
                "nominateper", nominator, "applykind", ApplyKindEnum.APPOINT.getNumber(),
                "appointstatus", AppointStatusEnum.ING_APPOINT.getVal(),
                "nominatestatus", NominateStatusEnum.WAIT_NOMINATE.getVal(),
                "aposition", positionVersion, "appointtype", appointType, "appointdate", new Date(),
                "appointreason", "Promotion", "isprimappoint", Boolean.TRUE, "nominatedate", new Date());
        // The task is built by hand rather than through save because handlers is a collection:
        // addNew adds one handler row whose fbasedataid is the handler user.
        DynamicObject task = new HRBaseServiceHelper("tdcs_activityins").generateEmptyDynamicObject();
        task.set("billid", bill.getPkValue());
        task.set("bindbizkey", "cadm_reviewbill");
        task.getDynamicObjectCollection("handlers").addNew().set("fbasedataid", handler);
        // The task is saved before the review bill is seeded, so its pk exists to be stored in the
        // review's activityins.
        new HRBaseServiceHelper("tdcs_activityins").saveOne(task);
        // The review refers to the bill and the task by their pk values rather than by the
        // objects.
        DynamicObject review = save("cadm_reviewbill", "billno", "PY-0001", "nominatebill", bill.getPkValue(),
                "activityins", task.getPkValue(), "reviewstatus", ReviewStatusEnum.IN_REVIEW.getReviewStatus());
        System.out.println("Seeded: bill " + bill.getString("billno") + " (id " + bill.getPkValue() + ") appointing "
                + employee.getString("name") + " to position version " + positionVersion.getPkValue()
                + " of position " + position.getPkValue() + "; review bill " + review.getString("billno")
                + " whose task is handled by user " + handler.getPkValue());

        NominateApplicationService service = new NominateApplicationService();
        // The pk is cast to Long and unboxed, so this needs saveOne to have set a Long pk;
        // anything else throws here.
        long billId = (Long) bill.getPkValue();
        service.completeAppoint(billId);
        service.sendMessageByEndAppoint(billId);

        // Reads the bill back from the store by id rather than printing the seeded object.
        DynamicObject done = new HRBaseServiceHelper("cadm_nominatebill").queryOne(billId);
        System.out.println();
        System.out.println("Bill " + done.getString("billno") + ": appointstatus=" + done.getString("appointstatus")
                + " nominatestatus=" + done.getString("nominatestatus") + " aposition=" + done.getLong("aposition.id")
                + " appointfinishedtime=" + done.getDate("appointfinishedtime"));
        // Lists the appointment records whose appointid is this bill's id; when none was written,
        // nothing is printed.
        for (DynamicObject record : new HRBaseServiceHelper("tdcs_appointrecord").query("",
                new QFilter[]{new QFilter("appointid", "=", billId)})) {
            System.out.println("Appointment record " + record.getPkValue() + ": employee=" + record.getLong("employee")
                    + " position=" + record.getLong("position") + " appointtype=" + record.getLong("appointtype")
                    + " bizstatus=" + record.getString("bizstatus") + " appointreason=" + record.getString("appointreason"));
        }
        // Nothing clears the recorded operations first, unlike EventCenterExample.handle, so the
        // list holds whatever was recorded during this run.
        for (OperationServiceHelper.Invocation operation : OperationServiceHelper.getRecordedOperations()) {
            System.out.println("Operation: " + operation);
        }
        // Each sent message is shown by template number, recipient user ids and content URL; this
        // list is not cleared first either.
        for (MessageInfo message : MessageCenterServiceHelper.getSentMessages()) {
            System.out.println("Message " + message.getTemplateNumber() + " to " + message.getUserIds() + ": "
                    + message.getContentUrl());
        }
    }
}
