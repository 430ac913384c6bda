/*
 * Stand-in for Metaps' Receiver: the listener type of Factory.initialize. The app passes null and
 * no offer is ever completed here, so it has no members.
 */
package net.metaps.sdk;

public interface Receiver {
}
