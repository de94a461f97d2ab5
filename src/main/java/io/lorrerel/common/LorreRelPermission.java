package io.lorrerel.common;

/**
 * Holder for a runtime permission flow; nothing creates one yet.
 */
public class LorreRelPermission {
}
