/*
 * XML-bound description of a field schema, with a type, an item type, and custom and system
 * identifiers. Its toString prints only the parts that are set.
 */
package com.obvoto.atlassian.confluence.common.model;

import com.obvoto.atlassian.confluence.common.utils.StringUtils;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FieldSchema {
    private String type;
    private String items;
    private String custom;
    private String system;


    @XmlElement
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @XmlElement
    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    @XmlElement
    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    @XmlElement
    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    @Override
    public String toString() {
        // Each part is added through labeledOrEmpty. If that yields nothing for type, the next
        // part's leading ", " would sit right after the brace, and the replace turns "{, " back
        // into "{".
        return ("FieldSchema{" +
            StringUtils.labeledOrEmpty(type, "type=") +
            StringUtils.labeledOrEmpty(items, ", items=") +
            StringUtils.labeledOrEmpty(custom, ", custom=") +
            StringUtils.labeledOrEmpty(system, ", system=") +
            '}').replace("{, ", "{");
    }
}
