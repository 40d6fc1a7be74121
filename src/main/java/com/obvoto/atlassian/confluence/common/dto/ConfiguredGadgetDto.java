/*
 * Plain bean that pairs a gadget id with a dashboard item id. It has no mapping annotations, and
 * the Long id stays null until it is set.
 */
package com.obvoto.atlassian.confluence.common.dto;

public class ConfiguredGadgetDto {

    private String id;

    private Long dashboardItemId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getDashboardItemId() {
        return dashboardItemId;
    }

    public void setDashboardItemId(Long dashboardItemId) {
        this.dashboardItemId = dashboardItemId;
    }

}
