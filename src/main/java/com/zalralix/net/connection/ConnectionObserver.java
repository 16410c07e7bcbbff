package com.zalralix.net.connection;

/**
 * Declares no methods, so every observer != null branch in ConnectionTask has nothing to call.
 */
public interface ConnectionObserver {

}
