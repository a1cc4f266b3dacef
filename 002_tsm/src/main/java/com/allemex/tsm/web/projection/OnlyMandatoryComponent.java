/*
 * Defines a component view limited to identity, name, external id and creation time.
 */
package com.allemex.tsm.web.projection;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(value = {"decoratedClass"})
public interface OnlyMandatoryComponent {
    String getGuid();
    long getType();
    String getName();
    String getOid();
    String getExternalId();
    long getCreateTime();
}
