// Stand-in for the host platform: a count-down control; its duration is shown, and when it ends (the driver ends it) its listeners are told.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.control.Control;
import kd.bos.host.Shown;

public class CountDown extends Control {

    private final List<CountDownListener> listeners = new ArrayList<>();

    public void addCountDownListener(CountDownListener listener) {
        listeners.add(listener);
    }

    /** starts counting down from the given seconds */
    public void setDuration(int seconds) {
        Shown.print("countdown " + getKey() + ": " + seconds + "s");
    }

    @Override
    public void end() {
        for (CountDownListener listener : new ArrayList<>(listeners)) {
            listener.onCountDownEnd(new CountDownEvent(this));
        }
    }
}
