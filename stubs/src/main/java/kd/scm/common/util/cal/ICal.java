// Stand-in for the sibling library: ICal, the price and amount calculator the bidding hall holds (recomputes an edited quote row).
package kd.scm.common.util.cal;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICal {

    /** recomputes the row's prices and amounts after the field changed */
    void calByChange(DynamicObject row, String changedField);
}
