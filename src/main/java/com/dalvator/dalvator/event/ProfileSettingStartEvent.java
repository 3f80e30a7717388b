/*
 * Empty event type with no state, so its class alone carries meaning.
 */
package com.dalvator.dalvator.event;

public class ProfileSettingStartEvent {
    public ProfileSettingStartEvent() {

    }
}
