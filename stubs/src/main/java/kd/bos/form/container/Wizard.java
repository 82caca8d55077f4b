// Stand-in for the host platform: a wizard (steps bar); the steps and the current step it is given are printed and kept.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.StepsOption;
import kd.bos.host.View;

public class Wizard extends Control {

    private List<StepsOption> stepsOptions = new ArrayList<>();

    /** the steps shown, live */
    public List<StepsOption> getStepsOptions() {
        return stepsOptions;
    }

    public void setWizardStepsOptions(List<StepsOption> options) {
        stepsOptions = options;
        StringBuilder sb = new StringBuilder();
        for (StepsOption o : options) {
            sb.append(sb.length() == 0 ? "" : " | ").append(o);
        }
        ((View) getView()).show("wizard " + getKey() + " steps: " + sb);
    }

    /** {currentStep: Integer, currentStatus: String} */
    public void setWizardCurrentStep(Map<String, Object> step) {
        ((View) getView()).show("wizard " + getKey() + " current step: " + step.get("currentStep") + " "
            + step.get("currentStatus"));
    }
}
