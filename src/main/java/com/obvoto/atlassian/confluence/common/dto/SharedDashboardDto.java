/*
 * Extends the basic shared-dashboard bean with the full sharing configuration: a permission type
 * and access code, three sets of audience values, a gadget set, a nested ordered gadget list, the
 * owner User and the display fields. It holds data only. Each setter stores the reference it
 * receives, so a collection passed in stays shared with the caller. The owner id and title
 * accessors are overridden to use fields declared in this class, so an instance of this type never
 * writes the base class's own copies of those two values.
 */
package com.obvoto.atlassian.confluence.common.dto;

import com.obvoto.atlassian.confluence.common.atlassian.model.User;
import com.obvoto.atlassian.confluence.common.model.SharedDashboardPermissionType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SharedDashboardDto extends SharedDashboardBasicDto {
    private String uuid;
    /**
     * Shadows the private ownerId in SharedDashboardBasicDto. Because getOwnerId and setOwnerId
     * are overridden, code that reaches the owner id through the accessors, including base-class
     * code, sees this field.
     */
    private String ownerId;
    private String checksum;
    private String params;
    private SharedDashboardPermissionType permissionType;
    private String accessCode;
    /**
     * The three audience sets start as null, unlike gadgets and orderedGadgets, so readers must
     * handle a missing set separately from an empty one.
     */
    private Set<Long> jsmProjects;
    private Set<String> jsmOrganizations;
    private Set<String> jsmPortalUsers;
    /**
     * Initialised to an empty HashSet so getGadgets returns a usable set on a fresh instance.
     * SharedDashboardGadgetDto declares no equals or hashCode, so two gadget objects with
     * identical content are both kept.
     */
    private Set<SharedDashboardGadgetDto> gadgets = new HashSet<SharedDashboardGadgetDto>();
    /**
     * A list of lists that starts empty; the inner lists are whatever the caller builds, and
     * nothing keeps them in step with gadgets.
     */
    private List<List<ConfiguredGadgetDto>> orderedGadgets = new ArrayList<List<ConfiguredGadgetDto>>();
    private User owner;
    private String title;
    private String theme;
    private String dashboardLayout;

    @XmlElement
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    @XmlElement
    public String getOwnerId() {
        return ownerId;
    }

    @Override
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @XmlElement
    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    @XmlElement
    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @XmlElement
    public SharedDashboardPermissionType getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(SharedDashboardPermissionType permissionType) {
        this.permissionType = permissionType;
    }

    @XmlElement
    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    @XmlElement
    public Set<Long> getJsmProjects() {
        return jsmProjects;
    }

    public void setJsmProjects(Set<Long> jsmProjects) {
        this.jsmProjects = jsmProjects;
    }

    @XmlElement
    public Set<String> getJsmOrganizations() {
        return jsmOrganizations;
    }

    public void setJsmOrganizations(Set<String> jsmOrganizations) {
        this.jsmOrganizations = jsmOrganizations;
    }

    @XmlElement
    public Set<String> getJsmPortalUsers() {
        return jsmPortalUsers;
    }

    public void setJsmPortalUsers(Set<String> jsmPortalUsers) {
        this.jsmPortalUsers = jsmPortalUsers;
    }

    @XmlElement
    public Set<SharedDashboardGadgetDto> getGadgets() {
        return gadgets;
    }

    public void setGadgets(Set<SharedDashboardGadgetDto> gadgets) {
        this.gadgets = gadgets;
    }

    @XmlElement
    public List<List<ConfiguredGadgetDto>> getOrderedGadgets() {
        return orderedGadgets;
    }

    public void setOrderedGadgets(List<List<ConfiguredGadgetDto>> orderedGadgets) {
        this.orderedGadgets = orderedGadgets;
    }

    @XmlElement
    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    @Override
    @XmlElement
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @XmlElement
    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    @XmlElement
    public String getDashboardLayout() {
        return dashboardLayout;
    }

    public void setDashboardLayout(String dashboardLayout) {
        this.dashboardLayout = dashboardLayout;
    }
}
