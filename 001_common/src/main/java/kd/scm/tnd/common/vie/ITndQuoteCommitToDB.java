package kd.scm.tnd.common.vie;

import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.vie.IPdsQuoteCommit;

/**
 * 报价提交到数据库
 */
public interface ITndQuoteCommitToDB extends IPdsQuoteCommit, IExtendPlugin {

}
