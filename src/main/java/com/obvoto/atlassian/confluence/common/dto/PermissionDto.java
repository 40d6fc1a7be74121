/*
 * Describes one permission record: a numeric id, the kind of permission, the kind of target, and
 * that target's id and name. The annotated getters map it for JAXB, and both Jackson versions
 * ignore unknown properties.
 */
package com.obvoto.atlassian.confluence.common.dto;

import com.obvoto.atlassian.confluence.common.model.PermissionTargetType;
import com.obvoto.atlassian.confluence.common.model.PermissionType;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class PermissionDto {

    /**
     * Primitive long, so a missing id reads as 0 rather than null.
     */
    private long id;

    /**
     * Stays null when absent; by default Jackson rejects an input value that names no constant of
     * the enum.
     */
    private PermissionType permissionType;

    private PermissionTargetType permissionTargetType;

    /**
     * The target is identified by this string id and shown by targetName; the two are set
     * independently, so nothing keeps them consistent.
     */
    private String targetId;

    private String targetName;

    @XmlElement
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @XmlElement
    public PermissionType getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(PermissionType permissionType) {
        this.permissionType = permissionType;
    }

    @XmlElement
    public PermissionTargetType getPermissionTargetType() {
        return permissionTargetType;
    }

    public void setPermissionTargetType(PermissionTargetType permissionTargetType) {
        this.permissionTargetType = permissionTargetType;
    }

    @XmlElement
    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    @XmlElement
    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }
}
