/*
 * Request for a custom total. It adds a set of restricted segment keys and an enhanced search flag
 * to the base request.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class GetCustomTotalRequest extends CommonCustomChartRequest
{
    /**
     * A Set, so duplicate keys in the input collapse to one entry; null when the property is
     * missing.
     */
    private Set<String> restrictedSegmentKeys;

    private Boolean enhancedSearch;

    public Set<String> getRestrictedSegmentKeys()
    {
        return restrictedSegmentKeys;
    }

    public void setRestrictedSegmentKeys( Set<String> restrictedSegmentKeys )
    {
        this.restrictedSegmentKeys = restrictedSegmentKeys;
    }

    public Boolean getEnhancedSearch() {
        return enhancedSearch;
    }

    public void setEnhancedSearch( Boolean enhancedSearch ) {
        this.enhancedSearch = enhancedSearch;
    }
}
