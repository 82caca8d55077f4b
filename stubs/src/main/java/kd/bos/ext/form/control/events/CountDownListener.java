// Stand-in for the host platform: told when a count-down control ends.
package kd.bos.ext.form.control.events;

public interface CountDownListener {

    void onCountDownEnd(CountDownEvent evt);
}
