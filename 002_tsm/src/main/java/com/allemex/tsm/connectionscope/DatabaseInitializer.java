/*
 * Contract with two operations, initialize and reset, whose behaviour is left to implementers.
 */
package com.allemex.tsm.connectionscope;

public interface DatabaseInitializer {
    void initialize();

    void reset();
}
