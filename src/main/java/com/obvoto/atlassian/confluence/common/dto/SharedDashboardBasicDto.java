/*
 * Carries the identifying part of a shared dashboard, two numeric ids plus an owner id and a
 * title, as a bean bound through its annotated getters and setters.
 */
package com.obvoto.atlassian.confluence.common.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SharedDashboardBasicDto {
    /**
     * Both ids are boxed Long, so they read null until set rather than 0.
     */
    private Long dashboardId;
    private Long sharedDashboardId;
    /**
     * SharedDashboardDto overrides the owner and title accessors and keeps its own copies of these
     * two values.
     */
    private String ownerId;
    private String title;

    @XmlElement
    public Long getDashboardId() {
        return dashboardId;
    }

    public void setDashboardId(Long dashboardId) {
        this.dashboardId = dashboardId;
    }

    @XmlElement
    public Long getSharedDashboardId() {
        return sharedDashboardId;
    }

    public void setSharedDashboardId(Long sharedDashboardId) {
        this.sharedDashboardId = sharedDashboardId;
    }

    @XmlElement
    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @XmlElement
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
