// Stand-in for the host platform: an open form (view) as its plug-ins see it.
package kd.bos.form;

public interface IFormView {
}
