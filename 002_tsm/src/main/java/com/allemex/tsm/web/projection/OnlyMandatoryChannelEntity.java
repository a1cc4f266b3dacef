/*
 * Defines a view of a channel entity limited to guid, type, oid and creation time.
 */
package com.allemex.tsm.web.projection;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(value = {"decoratedClass"})
public interface OnlyMandatoryChannelEntity{
    String getGuid();
    long getType();
    String getOid();
    long getCreateTime();
}
