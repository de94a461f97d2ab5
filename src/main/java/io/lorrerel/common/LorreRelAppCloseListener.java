/*
 * Callback interface with one method, onClose, taking no arguments.
 */
package io.lorrerel.common;

public interface LorreRelAppCloseListener {

    void onClose();
}
