/*
 * Describes one gadget placed on a shared dashboard: its dashboard item id, checksum and parameter
 * string, a url, a gadget type and a grid position, held as a plain bound bean.
 */
package com.obvoto.atlassian.confluence.common.dto;

import com.obvoto.atlassian.confluence.common.model.GadgetType;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * No equals or hashCode is declared, so hash sets of these objects compare them by identity.
 */
@XmlRootElement
public class SharedDashboardGadgetDto {
    private Long dashboardItemId;
    private String checksum;
    private String params;
    private String url;
    private GadgetType type;
    /**
     * Column and row are boxed Integer, so a gadget whose position was never set reports null
     * rather than 0; no range check is made.
     */
    private Integer column;
    private Integer row;

    @XmlElement
    public Long getDashboardItemId() {
        return dashboardItemId;
    }

    public void setDashboardItemId(Long dashboardItemId) {
        this.dashboardItemId = dashboardItemId;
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
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @XmlElement
    public GadgetType getType() {
        return type;
    }

    public void setType(GadgetType type) {
        this.type = type;
    }

    @XmlElement
    public Integer getColumn() {
        return column;
    }

    public void setColumn(Integer column) {
        this.column = column;
    }

    @XmlElement
    public Integer getRow() {
        return row;
    }

    public void setRow(Integer row) {
        this.row = row;
    }
}
