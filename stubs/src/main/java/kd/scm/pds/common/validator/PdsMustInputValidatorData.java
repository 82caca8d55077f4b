// Stand-in for the sibling library: a must-input check's bill, fields (key to display name) and verdict.
package kd.scm.pds.common.validator;

import java.util.Map;

public class PdsMustInputValidatorData extends SrcValidatorData {

    private Map<String, String> mustInputProMap;
    private String bizObject;

    public Map<String, String> getMustInputProMap() {
        return mustInputProMap;
    }

    public void setMustInputProMap(Map<String, String> mustInputProMap) {
        this.mustInputProMap = mustInputProMap;
    }

    public void setBizObject(String bizObject) {
        this.bizObject = bizObject;
    }
}
