package com.ixtania.device;

/**
 * DeviceSessionListener is an interface that should be implemented to receive device related events
 */
public interface DeviceSessionListener {

    /**
     * onAdIdChanged is called when device advertising Id has been set/reset
     * @param adId
     */
    void onAdIdChanged(String adId);

}
