/*
 * A callback contract with one method, install(), that takes no arguments and returns nothing.
 */
package com.belterex.flashnotification.listener;

public interface InstallEvent {
    void install();
}
