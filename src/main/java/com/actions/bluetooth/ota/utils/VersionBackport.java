/*
 * Declares a final class with no members, so it adds no behaviour.
 */
package com.actions.bluetooth.ota.utils;

public final class VersionBackport {

}
