/*
 * Request for a given set of issues: the shared custom chart request fields plus a SignedIssueIds
 * value that names the issues.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import com.obvoto.atlassian.confluence.common.model.signed.SignedIssueIds;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class BulkFetchIssuesRequest extends CommonCustomChartRequest
{
    /**
     * Null when the input carries no issues property.
     */
    private SignedIssueIds issues;

    public SignedIssueIds getIssues()
    {
        return issues;
    }

    public void setIssues( SignedIssueIds issues )
    {
        this.issues = issues;
    }
}
