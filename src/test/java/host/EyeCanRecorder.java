/*
 * Keeps every report the EyeSight gateway makes through its EyeCanCallback. Outputs, errors,
 * status messages and activity names go into public lists in the order they arrive, and finished
 * recordings are counted.
 */
package host;

import eyesight.service.common.ActivityConfig;
import eyesight.service.common.ConstAndEnums;
import eyesight.service.common.EyeCanMultiUserOutput;
import eyesight.service.gateway.EyeSightAPI;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An app of the gateway's: it keeps what the gateway hands on. */
public class EyeCanRecorder implements EyeSightAPI.EyeCanCallback {
    /**
     * Copy-on-write lists let the gateway append while a reader iterates; the reader sees a
     * snapshot and gets no ConcurrentModificationException.
     */
    public final List<EyeCanMultiUserOutput> outputs = new CopyOnWriteArrayList<>();
    public final List<ConstAndEnums.EyeCanMessage> errors = new CopyOnWriteArrayList<>();
    public final List<ConstAndEnums.EyeCanMessage> statuses = new CopyOnWriteArrayList<>();
    public final List<String> activities = new CopyOnWriteArrayList<>();
    public volatile int recordings;

    public void HandleEyeCanOutput(EyeCanMultiUserOutput output) {
        outputs.add(output);
    }

    public void HandleEyeCanError(ConstAndEnums.EyeCanMessage message) {
        errors.add(message);
    }

    public void HandleEyeCanStatus(ConstAndEnums.EyeCanMessage message) {
        statuses.add(message);
    }

    public void RecordingFinished() {
        recordings++;
    }

    /**
     * Only the activity name is kept; the config is dropped.
     */
    public void HandleActivityChange(String activity, ActivityConfig config) {
        activities.add(activity);
    }
}
