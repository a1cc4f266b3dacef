/*
 * Defines a server view limited to guid, type, name, oid and creation time.
 */
package com.allemex.tsm.web.projection;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(value = {"decoratedClass"})
public interface OnlyMandatoryServer {
    String getGuid();
    long getType();
    String getName();
    String getOid();
    long getCreateTime();
}
