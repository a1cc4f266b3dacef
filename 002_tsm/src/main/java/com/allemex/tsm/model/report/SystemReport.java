/*
 * Groups a system report into three optional sections, modules, users and components, each a
 * wrapper holding one list. The top-level getters return null when a section was never set, while
 * each wrapper's list getter creates an empty list on first call and then returns that same
 * instance, so items added through it stay in the wrapper. Reading a report therefore means
 * checking the section for null first and then iterating its list.
 */
package com.allemex.tsm.model.report;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "moduleList",
    "userList",
    "componentList"
})
@JsonRootName("SystemReport")
public class SystemReport {

    // These three may be null independently; a report can carry any subset of the sections.
    @JsonProperty("ModuleList")
    protected ModuleList moduleList;
    @JsonProperty("UserList")
    protected UserList userList;
    @JsonProperty("ComponentList")
    protected ComponentList componentList;

    public ModuleList getModuleList() {
        return moduleList;
    }

    public void setModuleList(ModuleList value) {
        this.moduleList = value;
    }

    public UserList getUserList() {
        return userList;
    }

    public void setUserList(UserList value) {
        this.userList = value;
    }

    public ComponentList getComponentList() {
        return componentList;
    }

    public void setComponentList(ComponentList value) {
        this.componentList = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "component"
    })
    public static class ComponentList {

        @JsonProperty("Component")
        protected List<Component> component;

        // No setter exists for the list; callers fill it by adding to the returned list, which is
        // the field itself.
        public List<Component> getComponent() {
            if (component == null) {
                component = new ArrayList<Component>();
            }
            return this.component;
        }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "module"
    })
    public static class ModuleList {

        @JsonProperty("Module")
        protected List<Module> module;

        public List<Module> getModule() {
            if (module == null) {
                module = new ArrayList<Module>();
            }
            return this.module;
        }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "user"
    })
    public static class UserList {

        @JsonProperty("User")
        protected List<User> user;

        public List<User> getUser() {
            if (user == null) {
                user = new ArrayList<User>();
            }
            return this.user;
        }

    }

}
