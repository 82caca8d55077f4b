/*
 * Empty implementation of the in-memory ranking hook; it adds only a serialization id.
 */
package kd.scm.tnd.common.vie;

/**
 * 获取报价排名，放到内存中，而不是页面上
 */
public class TndQuoteRankFromDB implements ITndQuoteRankFromDB {

	private static final long serialVersionUID = 1L;

}
