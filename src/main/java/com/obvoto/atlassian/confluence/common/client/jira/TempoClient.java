/*
 * Declares an asynchronous, paged worklog lookup filtered by task ids, a from–to range and a user
 * id.
 */
package com.obvoto.atlassian.confluence.common.client.jira;

import com.obvoto.atlassian.confluence.common.model.tempo.TempoWorklogsResponse;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

public interface TempoClient
{
	CompletableFuture<TempoWorklogsResponse> getWorklogs(
			Set<Long> taskIds,
			String from,
			String to,
			String userId,
			int offset,
			int pageSize
	);
}
