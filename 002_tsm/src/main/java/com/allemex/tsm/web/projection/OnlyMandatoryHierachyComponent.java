/*
 * Defines a recursive component tree view carrying only identity fields.
 */
package com.allemex.tsm.web.projection;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;

@JsonIgnoreProperties(value = {"decoratedClass"})
public interface OnlyMandatoryHierachyComponent {
    String getGuid();
    // Here the type is exposed as a String, unlike the long in the sibling views.
    String getType();
    String getName();
    String getOid();
    // Each child uses this same view, so the nesting repeats down the whole tree.
    @Value("#{target.components}")
    List<OnlyMandatoryHierachyComponent> getComponents();
}
