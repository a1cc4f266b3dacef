/*
 * Persists one layout item with a generated integer key, a type, a position index and three guids
 * that point to other records as plain strings, not as JPA relations.
 */
package com.allemex.tsm.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
@Entity
@Table(name="ssm_svm_layout_item")
public class SvmLayoutItem {

    @Id
    @GeneratedValue
    private int itemId;

    private int type;
    private int indexItem;
    private String monitorLayoutGuid;
    private String sequenceLayoutGuid;
    private String svmRuleGuid;

}
