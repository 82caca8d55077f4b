/*
 * Queries the tnd_apply list through QueryListService and flattens each returned row to
 * billno:enrollstatus, in returned order. The projects come from
 * TndProjectFiltersTest.seedProjects. The expected results cover no filter, a status list, a
 * search text and an end date.
 */
package kd.scm.tnd.common.extplugin.openapi;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.openapi.QueryListService;
import kd.scm.tnd.formplugin.filter.TndProjectFiltersTest;

/** B1: enrollment projects through the tnd_apply filter extensions, with the enroll status of each row */
public class TndApplyQueryListPluginTest {

    @Before
    public void setUp() {
        TndProjectFiltersTest.seedProjects();
    }

    /**
     * Arguments alternate key and value; keys must be strings, and a trailing key with no value
     * runs past the array's end.
     */
    private List<String> query(Object... params) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        List<String> out = new ArrayList<>();
        for (DynamicObject row : QueryListService.queryList("tnd_apply", map)) {
            out.add(row.getString("billno") + ":" + row.getString("enrollstatus"));
        }
        return out;
    }

    @Test
    public void enrollmentProjectsWithTheirStatus() {
        // With no parameters both projects come back, ZB-2 before ZB-1; each filter that follows
        // narrows the result to one project.
        assertEquals(Arrays.asList("ZB-2:A", "ZB-1:E"), query());
        assertEquals(Arrays.asList("ZB-1:E"), query("enrollstatus", Arrays.asList("E")));
        assertEquals(Arrays.asList("ZB-2:A"), query("search_text", "ZB-2", "enrollstatus", "*"));
        assertEquals(Arrays.asList("ZB-1:E"), query("end_date", "2024-02-15 00:00:00"));
    }
}
