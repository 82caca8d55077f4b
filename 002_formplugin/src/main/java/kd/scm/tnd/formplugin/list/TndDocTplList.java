package kd.scm.tnd.formplugin.list;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * @Description 通知书列表插件基类
 */
public class TndDocTplList extends AbstractListPlugin {

}
