package com.allemex.tsm.model.mq;

/**
 * Key/value additional information entry, the same shape as Parameter.
 */
public class AdditionalInfo extends Parameter {
}
