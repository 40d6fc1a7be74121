/*
 * Holds a hex color string and its index for JAXB and JSON mapping. The empty constructor serves
 * the mappers, and the two-argument constructor builds instances in code.
 */
package com.obvoto.atlassian.confluence.common.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CustomColorDto {
    private String hexColor;
    /**
     * Defaults to 0 when the input omits an index, so a missing index cannot be told apart from a
     * real 0.
     */
    private int index;

    public CustomColorDto() {
    }

    public CustomColorDto(String hexColor, int index) {
        this.hexColor = hexColor;
        this.index = index;
    }

    @XmlElement
    public String getHexColor() {
        return hexColor;
    }

    public void setHexColor(String hexColor) {
        this.hexColor = hexColor;
    }

    @XmlElement
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
