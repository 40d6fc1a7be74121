/*
 * Carries the body of a request for the issues of chart segments. On top of the shared custom
 * chart fields it adds an optional parent hierarchy flag, a page window and a delta cache context.
 * Every property is a boxed or object type, so an absent JSON property stays null, and callers
 * must tell an omitted value apart from false or zero.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import com.obvoto.atlassian.confluence.common.model.v2.CacheContextRequest;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Both the Jackson 1 and the Jackson 2 ignore-unknown annotations are kept, so either mapper skips
 * properties this class does not declare.
 */
@XmlRootElement
@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class GetSegmentsIssuesRequest extends CommonCustomChartRequest
{
    /**
     * This is null when omitted.
     */
    private Boolean parentHierarchy;

    /**
     * Both paging values are boxed and are null when omitted.
     */
    private Integer startAt;

    private Integer maxResults;

    /**
     * This is null when the client sends no cache context.
     */
    private CacheContextRequest cacheContext;

    @XmlElement
    public Boolean getParentHierarchy()
    {
        return parentHierarchy;
    }

    public void setParentHierarchy( Boolean parentHierarchy )
    {
        this.parentHierarchy = parentHierarchy;
    }

    @XmlElement
    public Integer getStartAt()
    {
        return startAt;
    }

    public void setStartAt( Integer startAt )
    {
        this.startAt = startAt;
    }

    @XmlElement
    public Integer getMaxResults()
    {
        return maxResults;
    }

    public void setMaxResults( Integer maxResults )
    {
        this.maxResults = maxResults;
    }

    @XmlElement
    public CacheContextRequest getCacheContext()
    {
        return cacheContext;
    }

    public void setCacheContext( CacheContextRequest cacheContext )
    {
        this.cacheContext = cacheContext;
    }
}
