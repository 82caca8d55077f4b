// Stand-in for the sibling library: a quote commit prepared by handleData and written by commitData.
package kd.scm.pds.common.vie;

public interface IPdsQuoteCommit {

    IPdsQuoteCommit handleData(PdsVieContext context);

    void commitData(PdsVieContext context);
}
