/*
 * Single-method callback, dataReady, that implementers supply to receive notification.
 */
package cz.solrano.bredaklub.utils;

public interface DataReadyInterface {
    void dataReady();
}
