// Stand-in for the host platform: the outcome of an operation with the validators' messages.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success = true;
    private boolean showMessage = true;
    private final List<String> messages = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public void addMessage(String message) {
        messages.add(message);
    }

    public List<String> getAllErrorOrValidateInfo() {
        return messages;
    }

    public String getMessage() {
        return String.join("\n", messages);
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
