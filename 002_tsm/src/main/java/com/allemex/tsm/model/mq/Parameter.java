package com.allemex.tsm.model.mq;

import com.allemex.tsm.model.event.EventMessage;

/**
 * Key/value parameter of MQ messages, the same shape as EventMessage.Parameter.
 */
public class Parameter extends EventMessage.Parameter {
}
