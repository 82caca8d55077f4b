/*
 * Checks that the project page refuses to open without a licence. It also drives that project's
 * component service directly on the refused view, whose page cache still feeds the service's
 * parameters. A second test opens the bid-document query page and checks that it lists only
 * synthesized documents of its own project. The setup seeds one project, 501, numbered P-1.
 */
package kd.scm.tnd.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.Shown;
import kd.bos.host.View;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.tnd.common.comptpl.TndProjectCompTplServiceImpl;
import kd.scm.tnd.formplugin.BillsSeed;

/** D3: the project page refuses without licence; its component service behind that; D4: the bid-document query page */
public class TndProjectEditTest {

    @Before
    public void setUp() {
        BillsSeed.seed();
        BillsSeed.project(501L, "P-1", true, false);
    }

    @Test
    public void theProjectPageIsRefusedAndItsComponentsFollowTheirData() {
        // The licence check cancels the open and records the cancel message, so the page is never
        // shown.
        View page = Driver.openBill("tnd_project", 501L, null);
        assertFalse(page.isOpen());
        assertTrue(Shown.contains("[tnd_project] open cancelled: 招投标功能未获得许可，请联系管理员。"));

        TndProjectCompTplServiceImpl service = new TndProjectCompTplServiceImpl();
        // The service is initialized on the refused page's view, whose page cache it reads below.
        service.initParam(new PdsCompTplContext(page, null));
        page.getPageCache().put("data", "[{\"nodeName\":\"报价\"}]");
        // The cached data string passes through unchanged and billno comes from the project, here
        // P-1.
        Map<String, Object> params = service.getCompParams("tnd_project_task");
        assertEquals("[{\"nodeName\":\"报价\"}]", params.get("data"));
        assertEquals("P-1", params.get("billno"));
        // The bid-document component is hidden until project 501 has a document of packfiletype 3;
        // adding one below makes it shown.
        assertFalse(service.isShowComponent("tnd_biddoc_query"));
        DataStore.get().add("src_biddoctplf7", "project", 501L, "packfiletype", "3");
        assertTrue(service.isShowComponent("tnd_biddoc_query"));
        assertTrue(service.isShowComponent("tnd_project_task"));
    }

    @Test
    public void theBidDocumentQueryListsTheSynthesizedDocumentsOfItsProject() {
        DataStore ds = DataStore.get();
        // Of these three documents, only the first is both of project 501 and of packfiletype 3,
        // so exactly one row is expected.
        ds.add("src_biddoctplf7", "project", 501L, "packfiletype", "3", "filename", "招标文件.pdf");
        ds.add("src_biddoctplf7", "project", 501L, "packfiletype", "1", "filename", "草稿.doc");
        ds.add("src_biddoctplf7", "project", 502L, "packfiletype", "3", "filename", "other.pdf");
        Object pk = ds.add("tnd_biddoc_query", "projectf7", ds.row("src_project", 501L)).getPkValue();
        View page = Driver.openBill("tnd_biddoc_query", pk, null);
        assertEquals(1, page.getModel().getEntryRowCount("entryentity"));
        assertEquals("招标文件.pdf", page.getModel().getValue("filename", 0));
        // The listed row carries id 0 rather than the document's own key.
        assertEquals(0L, page.getModel().getEntryRowEntity("entryentity", 0).getLong("id"));
    }
}
