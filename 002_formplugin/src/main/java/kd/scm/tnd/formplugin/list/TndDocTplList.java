package kd.scm.tnd.formplugin.list;

/**
 * @Description 通知书列表插件基类
 */
public class TndDocTplList extends TndCoreList {

}
