/*
 * Property made of a key and a JSON string value. Setting the value also parses it into a
 * string-to-string map, which getValueMap exposes. Unknown JSON properties are ignored under both
 * the codehaus and fasterxml Jackson annotations.
 */
package com.obvoto.atlassian.confluence.common.model;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvoto.atlassian.confluence.common.model.deserializer.RawJsonStringDeserializer;
import com.obvoto.atlassian.confluence.common.model.deserializer.RawJsonStringDeserializer2;

import java.io.IOException;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class EntityProperty {

    private String key;
    private String value;
    private Map<String, String> valueMap;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

   /**
    * Each Jackson family has its own deserializer attached to this value.
    */
   @JsonDeserialize(using = RawJsonStringDeserializer.class)
   @com.fasterxml.jackson.databind.annotation.JsonDeserialize(using = RawJsonStringDeserializer2.class)
    public String getValue() {
        return value;
    }

    public void setValue(String value) throws IOException {
        this.value = value;
        // Throws IOException when the text does not parse into a map of strings. Because value is
        // assigned first, a failed parse leaves the new value paired with the old valueMap.
        this.valueMap = new ObjectMapper().readValue(value, new TypeReference<Map<String, String>>() {
        });
    }

    public Map<String, String> getValueMap() {
        return valueMap;
    }
}
