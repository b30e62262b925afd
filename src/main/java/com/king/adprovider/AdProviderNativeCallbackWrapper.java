/*
 * Holds the address of one native state machine and forwards each call to the static natives in
 * AdProvider, passing enums as their int values. Every method, the constructor included, locks on
 * the instance. A reset of the address therefore cannot run in the middle of a forwarded call that
 * is using it. After resetAdProviderStateMachineAddress, later calls pass 0 as the address.
 */
package com.king.adprovider;

public class AdProviderNativeCallbackWrapper {
    /**
     * Native state machine address, read by every forwarding call under the instance lock; set to
     * 0 by the reset.
     */
    private long mAdProviderStateMachineAddress;
    // Shared empty parameters so calls without parameters avoid a heap allocation
    private static final AdProviderNameValuePairs sEmptyParams = new AdProviderNameValuePairs();

    public AdProviderNativeCallbackWrapper(long adProviderStateMachineAddress) {
        // Writing under the same lock that the readers take means any thread that later enters a
        // synchronized method sees this value.
        synchronized (this) {
            mAdProviderStateMachineAddress = adProviderStateMachineAddress;
        }
    }

    public AdProvider.State currentState() {
        synchronized (this) {
            int stateVal = AdProvider.currentState(mAdProviderStateMachineAddress);
            // Works only because each State value equals its ordinal: native 6 gives values()[6],
            // ReadyToPlay. An int outside 0 to 20 throws ArrayIndexOutOfBoundsException.
            return AdProvider.State.values()[stateVal];
        }
    }

    public void sendAdProviderEvent(AdProvider.NonStateEvent event, AdProviderNameValuePairs params) {
        synchronized (this) {
            AdProvider.sendAdProviderEvent(event.value, params, mAdProviderStateMachineAddress);
        }
    }

    public void tryMoveTo(AdProvider.State state, AdProviderNameValuePairs params) {
        synchronized (this) {
            // The boolean that native tryMoveTo returns is dropped, so callers of this method
            // cannot tell whether the move took place.
            AdProvider.tryMoveTo(state.value, params, mAdProviderStateMachineAddress);
        }
    }

    public void moveTo(AdProvider.State state, AdProviderNameValuePairs params) {
        synchronized (this) {
            AdProvider.moveTo(state.value, params, mAdProviderStateMachineAddress);
        }
    }

    public void tryMoveTo(AdProvider.State state) {
        synchronized (this) {
            AdProvider.tryMoveTo(state.value, sEmptyParams, mAdProviderStateMachineAddress);
        }
    }

    public void moveTo(AdProvider.State state) {
        synchronized (this) {
            AdProvider.moveTo(state.value, sEmptyParams, mAdProviderStateMachineAddress);
        }
    }

    public void moveToLoadErrorState(String domain, int code, String userDescription) {
        synchronized (this) {
            AdProvider.moveToLoadErrorState(domain, code, userDescription, mAdProviderStateMachineAddress);
        }
    }

    public void moveToShowErrorState(String domain, int code, String userDescription, float offset) {
        synchronized (this) {
            AdProvider.moveToShowErrorState(domain, code, userDescription, offset, mAdProviderStateMachineAddress);
        }
    }

    /**
     * Holding the lock, this waits for any forward in progress to finish, and every forward after
     * it passes 0.
     */
    public void resetAdProviderStateMachineAddress() {
        synchronized (this) {
            mAdProviderStateMachineAddress = 0;
        }
    }

    public void logBreadcrumb(String message) {
        synchronized (this) {
            AdProvider.logBreadcrumb(message);
        }
    }
}
