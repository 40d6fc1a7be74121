/*
 * Server-side Jira field service, registered as an injectable singleton. It adds no behaviour of
 * its own and inherits all of its logic from AbstractJiraFieldService.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.service.CacheService;
import com.obvoto.atlassian.confluence.common.service.impl.AbstractJiraFieldService;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class ServerJiraFieldService extends AbstractJiraFieldService {

	@Inject
	public ServerJiraFieldService(
			AsyncUtils asyncUtils,
			CacheService cacheService,
			ContextParameterService contextParameterService,
			JiraClient jiraClient) {
		// The four dependencies go to the superclass in the order its constructor declares.
		super(asyncUtils, cacheService,
				contextParameterService,
				jiraClient);
	}

}
