/*
 * Wraps the Spring Data ProjectionFactory to expose entities through projection interfaces, either
 * one object at a time, over an iterable, or over a page.
 */
package com.allemex.tsm.service;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.projection.ProjectionFactory;
import org.springframework.stereotype.Component;

@Component
public class ProjectionService {

    @Autowired
    private ProjectionFactory projectionFactory;

    public Page<?> projectPage(Class projector, Page target) {
        // Page.map keeps the paging metadata and projects only the entries.
        return target.map(entry -> projectionFactory.createProjection(projector, entry));
    }

    public <T> List<T> project(Class<T> projection, Iterable<?> targets) {
        List<T> results = new ArrayList<>();
        // A null iterable gives an empty list rather than null.
        if (targets != null) {
            for (Object target : targets) {
                results.add(projectionFactory.createProjection(projection, target));
            }
        }

        return results;
    }

    public <T> T project(Class<T> projection, Object target) {
        return projectionFactory.createProjection(projection, target);
    }

}
