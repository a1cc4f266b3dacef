/*
 * Defines a slim channel view with identity fields and its child entities.
 */
package com.allemex.tsm.web.projection;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;

@JsonIgnoreProperties(value = {"decoratedClass"})
public interface OnlyMandatoryChannel{
    String getGuid();
    long getType();
    String getName();
    String getOid();
    String getExternalId();
    long getCreateTime();
    // The SpEL expression reads the target's entities, and each element is exposed through the
    // smaller entity view.
    @Value("#{target.entities}")
    List<OnlyMandatoryChannelEntity> getEntities();
}
