/*
 * Field-name keys shared across tender code: bill id, reply time, publish type, and the start and
 * end of a date range.
 */
package kd.scm.tnd.common.constant;

public interface TndCommonConstant {

    String BILLID = "billid";
    String REPLYTIME = "replytime";
    String PUBLISHTYPE = "publishtype";
    String START_DATE = "start_date";
    String END_DATE = "end_date";
}
