package io.lorrerel.common;

/**
 * Answer of a server call, given on the main thread.
 */
public interface LorreRelNetworkListener<T> extends LorreRelListener<T> {
}
