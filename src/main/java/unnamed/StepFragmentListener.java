package unnamed;

import android.support.v4.app.Fragment;

/**
 * What a setup step tells the activity hosting it. The hosts route every step's result through
 * onFragmentResult: a step that picked something (onStepSelected) or is done (onStepFinished)
 * hands its result on there.
 */
public interface StepFragmentListener {
    void onFragmentResult(Fragment fragment, Object result);

    /** True while the host is joining the dongle's access point itself. */
    boolean isConnecting();

    default void onStepSelected(Fragment fragment, Object result) {
        onFragmentResult(fragment, result);
    }

    default void onStepFinished(Fragment fragment, Object result) {
        onFragmentResult(fragment, result);
    }

    /** True when the phone is being put on the dongle's access point already, so a step waits for it. */
    default boolean shouldWaitForTubicastAp() {
        return isConnecting();
    }
}
