/*
 * Binds the shared page type to WorklogResult, so worklog queries can use getAllResults to collect
 * every page.
 */
package com.obvoto.atlassian.confluence.common.client.tempo.model.worklog;

import com.obvoto.atlassian.confluence.common.client.tempo.model.common.PaginatedResponse;

public class TempoWorklogsResponse extends PaginatedResponse<WorklogResult> {
}
