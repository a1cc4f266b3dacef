/*
 * Persists a rule record with a string key, naming fields, a reset time, a pattern id, a user
 * group guid, creation times and an owned, lazily loaded list of SvmRuleEvent entries. Lombok
 * generates the accessors.
 */
package com.allemex.tsm.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;

@Getter @Setter
@Entity
@Table(name="ssm_svm_rule")
public class SvmRule {

    @Id
    @GenericGenerator(name = "SmUuidGenerator", strategy = "com.allemex.tsm.configuration.SmUuidGenerator")
    @GeneratedValue(generator = "SmUuidGenerator")
    private String guid;

    private Long type;
    private String parentGuid;
    private String name;
    private String nameExt;
    private String description;
    private Long resetTime;
    private Long tilePatternId;
    private String userGroupGuid;

    private long createTime;
    private Date createDate;
    private Date updateDate;

    /**
     * Unidirectional, like SvmLayout.itemList. Cascade ALL saves and deletes the events with the
     * rule, and the lazy list must be read while the persistence context is open.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private List<SvmRuleEvent> ruleEventList = new ArrayList<>();

    /**
     * Gives both date fields one shared Date object and sets createTime to epoch milliseconds from
     * a separate clock read. updateAt later replaces only updateDate.
     */
    @PrePersist
    void firstCreate() {
        this.createDate = this.updateDate = new Date();
        this.createTime = System.currentTimeMillis();
    }

    @PreUpdate
    void updateAt() {
        this.updateDate = new Date();
    }

}
