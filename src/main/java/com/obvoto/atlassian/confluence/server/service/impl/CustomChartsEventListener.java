/*
 * Removes impersonation data keyed by page id when a page is trashed. The listener registers
 * itself with the EventPublisher in its constructor and unregisters in destroy, so it receives
 * PageTrashedEvent only while the bean is alive.
 */
package com.obvoto.atlassian.confluence.server.service.impl;

import com.atlassian.confluence.event.events.content.page.PageTrashedEvent;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.obvoto.atlassian.confluence.common.service.UserImpersonationService;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.springframework.beans.factory.DisposableBean;

@Named
@Singleton
public class CustomChartsEventListener implements DisposableBean {
    private final EventPublisher eventPublisher;
    private final UserImpersonationService userImpersonationService;
    
    @Inject
    public CustomChartsEventListener(EventPublisher eventPublisher, UserImpersonationService userImpersonationService) {
        this.eventPublisher = eventPublisher;
        this.userImpersonationService = userImpersonationService;
        this.eventPublisher.register(this);
    }
    
    @Override
    public void destroy() throws Exception {
        eventPublisher.unregister(this);
    }
    
    @EventListener
    public void pageTrashed(PageTrashedEvent event) {
        // Events without a page are ignored; otherwise the page id is passed to
        // UserImpersonationService.delete.
        if (event.getPage() != null) {
            userImpersonationService.delete(event.getPage().getId());
        }
    }
}
