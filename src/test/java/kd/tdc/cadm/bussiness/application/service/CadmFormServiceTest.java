/*
 * Drives CadmFormService through DataModel, BillView, ListView and list data providers built
 * around stored bills. The helpers seed entry rows, save and reload bills, and read or set
 * business-changed flags by property ordinal on each object's DataEntityState. Tests cover
 * clearing changed flags, the child forms a bill view shows, person cells in lists, a
 * departure-icon column, a scoring panel built from cooperation rows, copying a brew comment, and
 * status names per bill type. Results are read back from the shown forms' parameters, the
 * formatted values or the built controls.
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.RateAp;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.TestStore;
import kd.tdc.cadm.bussiness.domain.tenure.models.ExamItemBo;

public class CadmFormServiceTest {
    private final CadmFormService service = new CadmFormService();

    @Before
    public void setUp() {
        TestStore.reset();
    }

    // ---- seeding ----

    private static DynamicObject row(DynamicObjectCollection rows, Object... namesAndValues) {
        // Fills one new entry row from alternating name/value pairs, and each name is cast to
        // String.
        DynamicObject row = rows.addNew();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    private static long id(String entity, Object... namesAndValues) {
        return TestStore.save(entity, namesAndValues).getLong("id");
    }

    /** A stored bill as the form loads it. */
    private static DynamicObject loaded(DynamicObject bill) {
        // Saving gives the bill an id, and the stored copy is then loaded by entity name and that
        // id, so tests work on what the store returns.
        new HRBaseServiceHelper(bill.getDataEntityType().getName()).saveOne(bill);
        return TestStore.load(bill.getDataEntityType().getName(), bill.getLong("id"));
    }

    private static DynamicObject newBill(String entity, Object... namesAndValues) {
        DynamicObject bill = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            bill.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return bill;
    }

    private static BillView billView(String formId, DynamicObject bill) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return new BillView(parameter, new DataModel(bill));
    }

    private static int ordinal(DynamicObject object, String name) {
        // Changed flags are kept per property ordinal, so the name is mapped through the entity
        // type's property collection.
        return object.getDataEntityType().getProperties().get(name).getOrdinal();
    }

    private static void mark(DynamicObject object, String name) {
        object.getDataEntityState().setBizChanged(ordinal(object, name), true);
    }

    private static boolean changed(DynamicObject object, String name) {
        return object.getDataEntityState().isBizChanged(ordinal(object, name));
    }

    // ---- F1 ----

    /** A bill edited on its form: head field, reference, two entry rows, handlers and attachments changed. */
    private static DataModel editedBill() {
        long org = id("bos_org", "name", "HQ");
        // The bill is saved referencing one org, and later the model switches it to the new org
        // made above.
        DynamicObject bill = newBill("cadm_examinebill", "billno", "B1", "org_id", id("bos_org", "name", "Old"));
        row(bill.getDynamicObjectCollection("entryentity"), "score", 3, "remark", "a");
        row(bill.getDynamicObjectCollection("entryentity"), "score", 4, "remark", "b");
        row(bill.getDynamicObjectCollection("handler"), "fbasedataid", id("bos_user", "name", "Ann"));
        row(bill.getDynamicObjectCollection("attachments"), "fbasedataid", id("bd_attachment", "name", "a.pdf"));
        DataModel model = new DataModel(loaded(bill));
        // billno and org are changed through the model, while entry fields, handler and attachment
        // rows and the attachments property are marked by hand.
        model.setValue("billno", "B2");
        model.setValue("org", org);
        DynamicObject entity = model.getDataEntity();
        for (DynamicObject entry : entity.getDynamicObjectCollection("entryentity")) {
            mark(entry, "score");
            mark(entry, "remark");
        }
        entity.getDynamicObjectCollection("handler").get(0).getDataEntityState().setBizChanged(true);
        entity.getDynamicObjectCollection("attachments").get(0).getDataEntityState().setBizChanged(true);
        mark(entity, "attachments");
        return model;
    }

    @Test
    public void changedFlagsAreClearedOnlyForTheNamedFields() {
        DataModel model = editedBill();

        // The names mix head, entry and multi-value fields. Judging by the assertions, "org"
        // clears the org_id flag, "score" clears it on every entry row, and "handler" and
        // "attachments" clear their row states, with "attachments" also clearing the head flag.
        // billno and remark stay changed.
        service.setPropertyNotDataChanged(model, "org", "score", "handler", "attachments");

        DynamicObject bill = model.getDataEntity();
        assertTrue(changed(bill, "billno"));
        assertFalse(changed(bill, "org_id"));
        for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
            assertFalse(changed(entry, "score"));
            assertTrue(changed(entry, "remark"));
        }
        assertFalse(bill.getDynamicObjectCollection("handler").get(0).getDataEntityState().isBizChanged());
        assertFalse(bill.getDynamicObjectCollection("attachments").get(0).getDataEntityState().isBizChanged());
        assertFalse(changed(bill, "attachments"));
    }

    @Test
    public void entryFlagsAreClearedOnlyOnTheNamedRowOfTheNamedEntry() {
        DataModel model = editedBill();

        // On row 1 only, remark is cleared, and the head field billno is cleared too. Row 5, past
        // the two rows, and an unknown entry name leave every flag as it was and throw nothing.
        service.setEntryPropertyNotDataChangedByRow(model, "entryentity", 1, "remark", "billno");
        service.setEntryPropertyNotDataChangedByRow(model, "entryentity", 5, "score");
        service.setEntryPropertyNotDataChangedByRow(model, "otherentry", 0, "score");

        DynamicObject bill = model.getDataEntity();
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        assertFalse(changed(bill, "billno"));
        assertTrue(changed(bill, "org_id"));
        assertTrue(changed(entries.get(0), "remark"));
        assertFalse(changed(entries.get(1), "remark"));
        assertTrue(changed(entries.get(0), "score"));
        assertTrue(changed(entries.get(1), "score"));
    }

    // ---- F3 - F5 ----

    @Test
    public void formsShownFromABill() {
        long employee = id("hrpi_employee", "name", "Bo");
        long type = id("cadm_appointtype", "name", "Promotion");
        // The nominate bill carries applykind "1", applytype "2" and an appoint type, and the
        // review bill links the employee, this nominate bill, an org and a deal user.
        long nominate = id("cadm_nominatebill", "applykind", "1", "applytype", "2", "appointtype_id", type);
        long dealer = id("bos_user", "name", "Ann", "number", "001");
        DynamicObject review = loaded(newBill("cadm_reviewbill", "billno", "R1", "employee_id", employee,
                "nominatebill_id", nominate, "org_id", id("bos_org", "name", "HQ"), "reviewstatus", "2",
                "dealuser_id", dealer));
        BillView view = billView("cadm_reviewbill", review);

        // The calls run in the order that the shown forms are checked below, at indexes 0 to 3.
        service.showPersonInfoCard(view, "cardflex");
        service.showAppointInfoFlex(view, "infoflex");
        service.tenureShowAppointInfo(view, "tenureflex", TestStore.load("cadm_dismissbill",
                id("cadm_dismissbill", "applykind", "2")));
        service.showBillHead(view, "headflex");

        List<FormShowParameter> shown = view.getShownForms();
        assertEquals("cadm_appointbaseinfo", shown.get(0).getFormId());
        assertEquals(String.valueOf(employee), shown.get(0).getCustomParam("employee"));
        assertEquals("cardflex", shown.get(0).getOpenStyle().getTargetKey());
        assertEquals("cadm_nominatebill_inh", shown.get(1).getFormId());
        // The nominate bill, with applykind "1", opens as an inherited form by its pk with isOpen
        // TRUE. The dismiss bill, with applykind "2", gets isOpen FALSE.
        assertEquals(nominate, ((BillShowParameter) shown.get(1)).getPkId());
        assertEquals(Boolean.TRUE, shown.get(1).getCustomParam("isOpen"));
        assertEquals("cadm_dismissbill_inh", shown.get(2).getFormId());
        assertEquals(Boolean.FALSE, shown.get(2).getCustomParam("isOpen"));
        // The head form's parameters are the bill number, the appoint type name through the
        // nominate bill, the org name, the bill type and status text for review status "2", the
        // deal user's name, and isfastapply TRUE.
        Map<String, Object> head = shown.get(3).getCustomParams();
        assertEquals("cadm_headbillinfo", shown.get(3).getFormId());
        assertEquals("R1", head.get("billno"));
        assertEquals("Promotion", head.get("appointtype"));
        assertEquals("HQ", head.get("orgname"));
        assertEquals("评议记录", head.get("billtypename"));
        assertEquals("评议中", head.get("statusname"));
        assertEquals("doing", head.get("statustype"));
        assertEquals("Ann", head.get("handlername"));
        assertEquals(Boolean.TRUE, head.get("isfastapply"));
    }

    @Test
    public void helpBillCardShowsEntryPersonAndNoLinkedBillShowsNothing() {
        long employee = id("hrpi_employee", "name", "Bo");
        // The help bill takes its person from entryemp_id and links no nominate bill, so
        // showAppointInfoFlex adds nothing and only the card is shown.
        BillView view = billView("cadm_reviewhelpbill", newBill("cadm_reviewhelpbill", "entryemp_id", employee));

        service.showPersonInfoCard(view, "cardflex");
        service.showAppointInfoFlex(view, "infoflex");

        assertEquals(1, view.getShownForms().size());
        assertEquals(String.valueOf(employee), view.getShownForms().get(0).getCustomParam("employee"));
    }

    // ---- F2, F6, F7 ----

    @Test
    public void listCellsShowPersonsAsNameAndNumber() {
        long ann = id("bos_user", "name", "Ann", "number", "001");
        long bo = id("bos_user", "name", "Bo", "number", "002");
        long cand = id("hrpi_employee", "name", "Cy", "empnumber", "E9");
        // dealuser is set as the loaded user object, with two handler rows and one candidate row.
        DynamicObject bill = newBill("cadm_brewbill", "dealuser", TestStore.load("bos_user", ann));
        row(bill.getDynamicObjectCollection("handler"), "fbasedataid", ann);
        row(bill.getDynamicObjectCollection("handler"), "fbasedataid", bo);
        row(bill.getDynamicObjectCollection("brewcandidate"), "fbasedataid", cand);
        DynamicObject listRow = loaded(bill);

        PackageDataEvent many = new PackageDataEvent(listRow);
        // Without a field name the handler rows are formatted as name and number, joined by ";".
        // With "dealuser" only that one user is formatted, and the brew list formats the candidate
        // with its employee number.
        service.billListShowHandler(many);
        PackageDataEvent one = new PackageDataEvent(listRow);
        service.billListShowHandler(one, "dealuser");
        PackageDataEvent brew = new PackageDataEvent(listRow);
        service.billListShowBrewList(brew, "brewcandidate");

        assertEquals("Ann 001;Bo 002", many.getFormatValue());
        assertEquals("Ann 001", one.getFormatValue());
        assertEquals("Cy E9", brew.getFormatValue());

        ListDataProvider provider = new CadmFormService.CadmListShowHandler(new AbstractFormPlugin() {
        }, "handler");
        provider.setEntityName("cadm_brewbill");
        DynamicObjectCollection page = provider.getData(0, 10);
        // The provider's page resolves each handler row's name under fbasedataid.name, here the
        // second handler's.
        assertEquals("Bo 002", page.get(0).getDynamicObjectCollection("handler").get(1).getString("fbasedataid.name"));

        // The list has the bill's pk selected, and the messages reach the modal
        // bos_operationresult dialog as errorMsg.
        ListView list = new ListView(new FormShowParameter(), new ListSelectedRowCollection(listRow.getPkValue()));
        service.showBosDefaultOperationResult("T", Collections.singletonList("bad"), list);
        FormShowParameter dialog = list.getShownForms().get(0);
        assertEquals("bos_operationresult", dialog.getFormId());
        assertEquals(ShowType.Modal, dialog.getOpenStyle().getShowType());
        assertEquals(Collections.singletonList("bad"), dialog.getCustomParam("errorMsg"));
    }

    @Test
    public void departureIconOnlyForLeftEmployeesInTheListedStatuses() {
        long left = id("hrpi_employee", "empstatus", "0");
        long employed = id("hrpi_employee", "empstatus", "1");
        // Three bills: one for the departed employee in status "3", one for the departed employee
        // in status "1", and one for the employed employee in status "3".
        id("cadm_nominatebill", "employee_id", left, "nominatestatus", "3");
        id("cadm_nominatebill", "employee_id", left, "nominatestatus", "1");
        id("cadm_nominatebill", "employee_id", employed, "nominatestatus", "3");
        ListDataProvider provider = new CadmFormService.DimissionIconProvider("nominatestatus", Arrays.asList("3", "4"));
        provider.setEntityName("cadm_nominatebill");

        DynamicObjectCollection page = provider.getData(0, 10);

        // "1" marks only the departed employee in a listed status. Every other row gets "0", and
        // the rows come back in save order.
        assertEquals("1", page.get(0).getString("dimissionicon"));
        assertEquals("0", page.get(1).getString("dimissionicon"));
        assertEquals("0", page.get(2).getString("dimissionicon"));
    }

    // ---- F8 - F10 ----

    @Test
    public void scoringPanelFromCooperationRows() {
        DynamicObject coop = newBill("cadm_examinecooperate");
        // The first row has an item name, a description, a score and a remark, while the second
        // has only the item name.
        row(coop.getDynamicObjectCollection("entryentity"), "examitem_id",
                id("cadm_examitem", "name", "Integrity", "description", "Honest"), "score", new BigDecimal("4.5"),
                "itemremark", "ok");
        row(coop.getDynamicObjectCollection("entryentity"), "examitem_id", id("cadm_examitem", "name", "Skill"));

        List<ExamItemBo> items = service.convertCoopBillToExamItemBos(loaded(coop));
        LabelAp label = service.createLabelAp(1, items.get(0));
        RateAp rate = service.createRateAp(items.get(0).getExamItemId(), "");

        assertEquals(2, items.size());
        assertEquals(new BigDecimal("4.5"), items.get(0).getScore());
        // A missing remark becomes "". The label joins the index, item name and description with
        // the full-width marks shown, and the rate key is "rateap-" plus the item id, with no lock
        // for an empty second argument. The flex panel is a column, and a null bill gives an empty
        // list.
        assertEquals("", items.get(1).getItemRemark());
        assertEquals("1、Integrity：Honest", label.getName().toString());
        assertEquals("ok", service.createRemarkLabelAp(items.get(0)).getName().toString());
        assertEquals("rateap-" + items.get(0).getExamItemId(), rate.getKey());
        assertNull(rate.getLock());
        assertEquals("column", service.createFlexPanelAp("panel").getDirection());
        assertTrue(service.convertCoopBillToExamItemBos(null).isEmpty());
    }

    @Test
    public void brewCommentOfTheBillsEmployeeIsCopied() {
        DynamicObject brew = newBill("cadm_brewbill");
        row(brew.getDynamicObjectCollection("entryentity"), "candidate_id", 7L, "brewcomment", "other");
        row(brew.getDynamicObjectCollection("entryentity"), "candidate_id", 8L, "brewcomment", "fit");
        // The nominate bill's employee is 8 and its brewcomment starts empty. It references the
        // brew bill by the id it got when saved.
        DynamicObject bill = newBill("cadm_nominatebill", "employee_id", 8L, "brewingbill_id", loaded(brew).getLong("id"),
                "brewcomment", "");
        DataModel model = new DataModel(bill);

        service.setBrewBillRelatedField(model);

        // The comment of the brew entry whose candidate equals employee_id is copied into the
        // model, and the other candidate's comment is ignored.
        assertEquals("fit", model.getValue("brewcomment"));
    }

    @Test
    public void statusNamesPerBillType() {
        // The description depends only on the entity, and an entity without one gives "". Each
        // status name is read from that bill type's own status field, and a bill with no status
        // field set gives "".
        assertEquals("公示状态", service.getActBillStatusDesc("cadm_publicity"));
        assertEquals("", service.getActBillStatusDesc("cadm_nominatebill"));
        assertEquals("考察中", service.getStatusName(loaded(newBill("cadm_examinebill", "examinestatus", "2"))));
        assertEquals("公示中", service.getStatusName(loaded(newBill("cadm_publicity", "pubstatus", "4"))));
        assertEquals("已完成", service.getStatusName(loaded(newBill("cadm_appointrelease", "releasestatus", "4"))));
        assertEquals("已签发", service.getStatusName(loaded(newBill("cadm_appointissue", "issuestatus", "2"))));
        assertEquals("待审查", service.getStatusName(loaded(newBill("cadm_appointaudit", "appoauditstatus", "1"))));
        assertEquals("", service.getStatusName(newBill("cadm_tenure")));
    }
}
