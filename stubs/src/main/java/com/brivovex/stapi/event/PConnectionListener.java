/*
 * Stand-in for the phone's connection listener interface. The stand-in calls
 * connectionInboundAlerting for each incoming call.
 */
package com.brivovex.stapi.event;

public interface PConnectionListener {

    void callCreated(PConnectionEvent event);

    void callDestroyed(PConnectionEvent event);

    void callHeld(PConnectionEvent event);

    void callReleased(PConnectionEvent event);

    void connectionConnected(PConnectionEvent event);

    void connectionDisconnected(PConnectionEvent event);

    void connectionFailed(PConnectionEvent event);

    void connectionInboundAlerting(PConnectionEvent event);

    void connectionOutboundAlerting(PConnectionEvent event);

    void connectionTrying(PConnectionEvent event);

    void connectionUnknown(PConnectionEvent event);
}
