/*
 * Token-paged segment issues request that adds no fields of its own to the inherited ones.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class GetSegmentsIssuesEnhancedRequest extends CommonNextPageCustomChartRequest
{
}
