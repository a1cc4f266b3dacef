package com.allemex.tsm.model.device;

import com.allemex.tsm.model.mq.Parameter;

/**
 * Key/value expansion information entry, the same shape as Parameter.
 */
public class ExpansionInfo extends Parameter {
}
