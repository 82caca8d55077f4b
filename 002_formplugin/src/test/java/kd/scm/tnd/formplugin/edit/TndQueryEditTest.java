/*
 * Checks the query form through its whole flow. The project F7 offers only my projects, and
 * choosing a project loads no quoted lines. The package and supplier-scope F7s accept the seeded
 * package and supplier. Saving then publishes the query. The seed comes from the question list
 * test, which owns the projects, package and supplier used here.
 */
package kd.scm.tnd.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.View;
import kd.bos.orm.query.QFilter;
import kd.scm.tnd.formplugin.list.TndQuestionListTest;

/** E3: a query: my projects, their packages and my suppliers in the F7s; saved and published; no quoted lines loaded */
public class TndQueryEditTest {

    @Before
    public void setUp() {
        // Seeding is shared with the question list test, so these filters are checked against its
        // objects.
        TndQuestionListTest.seed();
    }

    @Test
    public void queryIsFilteredSavedAndPublished() {
        View view = Driver.openForm("tnd_query", null);
        // A new query opens as a query, not as a clarification.
        assertFalse(view.getModel().getDataEntity().getBoolean("isclarify"));
        QFilter projects = Driver.f7(view, "project").getListFilterParameter().getFilter();
        // The project filter accepts my project and rejects the other project, which tests it
        // against stored rows without running a list.
        assertTrue(projects.test(TndQuestionListTest.project));
        assertFalse(projects.test(TndQuestionListTest.otherProject));
        Driver.setValue(view, "project", TndQuestionListTest.project.getPkValue());
        // Setting the project fills no entry rows.
        assertEquals(0, view.getModel().getEntryRowCount("entryentity"));
        assertTrue(Driver.f7(view, "package").getListFilterParameter().getFilter().test(TndQuestionListTest.emptyPack));
        assertTrue(Driver.f7(view, "supplierscope").getListFilterParameter().getFilter().test(TndQuestionListTest.supplier));

        Driver.setValue(view, "content", "payment terms?");
        // Save here publishes as well: it stores billstatus C and shows the submit success
        // message.
        assertTrue(Driver.runOperation(view, "save").isSuccess());
        DynamicObject stored = DataStore.get().row("tnd_query", view.getModel().getDataEntity().getPkValue());
        assertEquals("payment terms?", stored.getString("content"));
        assertEquals("C", stored.getString("billstatus"));
        assertTrue(view.getShown().contains("[tnd_query] success: 提交成功。"));
    }
}
