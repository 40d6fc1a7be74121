/*
 * Holds data tied to a page id and a macro id: a record id, a user's id, name and avatar url, a
 * parameter string with its checksum, and four permission or state flags. Both Jackson generations
 * are told to ignore unknown input fields and to leave null values out of the output. As a result,
 * only the object fields that were set appear in the JSON.
 */
package com.obvoto.atlassian.confluence.common.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserImpersonationDto {
    /**
     * Boxed, so an unset id stays null and is left out of the JSON entirely rather than sent as 0.
     */
    private Long id;
    private Long pageId;
    private String macroId;
    private String userId;
    private String userName;
    private String avatarUrl;
    private String params;
    /**
     * Stored as given next to params; this class neither computes nor checks it.
     */
    private String checksum;
    /**
     * The four flags are independent; nothing here derives canEdit from the others or ties any of
     * them to whether userId is set.
     */
    private boolean canEdit;
    private boolean canUserImpersonation;
    private boolean canImpersonateOtherUsers;
    private boolean configuredImpersonatedUser;

    @XmlElement
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @XmlElement
    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    @XmlElement
    public String getMacroId() {
        return macroId;
    }

    public void setMacroId(String macroId) {
        this.macroId = macroId;
    }

    @XmlElement
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @XmlElement
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @XmlElement
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @XmlElement
    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @XmlElement
    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    @XmlElement
    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    @XmlElement
    public boolean isCanUserImpersonation() {
        return canUserImpersonation;
    }

    public void setCanUserImpersonation(boolean canUserImpersonation) {
        this.canUserImpersonation = canUserImpersonation;
    }

    @XmlElement
    public boolean isCanImpersonateOtherUsers() {
        return canImpersonateOtherUsers;
    }

    public void setCanImpersonateOtherUsers(boolean canImpersonateOtherUsers) {
        this.canImpersonateOtherUsers = canImpersonateOtherUsers;
    }

    @XmlElement
    public boolean isConfiguredImpersonatedUser() {
        return configuredImpersonatedUser;
    }

    public void setConfiguredImpersonatedUser(boolean configuredImpersonatedUser) {
        this.configuredImpersonatedUser = configuredImpersonatedUser;
    }
}
