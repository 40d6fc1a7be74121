/*
 * Redirects a request for a macro type's editor to the URL where the shared ContentRenderer serves
 * it. It first loads the page by id, switches to the requested version, and checks that the
 * current user may edit that version. The checks run in that order, answering 400, 404 or 403. The
 * redirect target is the server URL followed by the renderer's path for an edit-mode Macro.
 */
package com.obvoto.atlassian.confluence.server.rest;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.common.server.content.ContentRenderer;
import com.obvoto.atlassian.common.server.rest.v1.AbstractContentResource;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.server.content.Macro;
import com.obvoto.atlassian.confluence.server.service.ConfluencePermissionManager;
import com.obvoto.microapp.platform.common.security.PublicApi;

import java.net.URI;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@AnonymousAllowed
@AnonymousSiteAccess
@PublicApi
@Named
@Singleton
@Path("content/render")
public class ConfluenceContentResource extends AbstractContentResource {

    private final ContentEntityManager contentEntityManager;
    private final ConfluencePermissionManager confluencePermissionManager;

    @Context
    private HttpServletRequest httpServletRequest;

    @Inject
    public ConfluenceContentResource(final ContentEntityManager contentEntityManager,
                                     final ContentRenderer contentRenderer,
                                     final ConfluencePermissionManager confluencePermissionManager,
                                     final UserService userService) {
        super(contentRenderer, userService);
        this.contentEntityManager = contentEntityManager;
        this.confluencePermissionManager = confluencePermissionManager;
    }

    @GET
    @Path("macro/{type}/editor")
    public Response renderMacroEditor(@PathParam("type") final String type,
                                      @QueryParam("pageId") final Long pageId,
                                      @QueryParam("pageVersion") final Integer pageVersion) {
        // Both query parameters are boxed, so an absent one arrives as null and is rejected here
        // with 400 instead of failing conversion.
        if (pageId == null || pageVersion == null) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        ContentEntityObject content = contentEntityManager.getById(pageId);
        if (content == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        // The version is looked up from the loaded content object. A version that does not exist
        // for this page gets the same 404 as a missing page.
        content = contentEntityManager.getOtherVersion(content, pageVersion);
        if (content == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        // Permission is checked against the requested version, not the latest one. For an
        // anonymous caller the thread-local user is null, and the permission manager decides the
        // outcome.
        if (!confluencePermissionManager.hasPermission(AuthenticatedUserThreadLocal.get(),
                Permission.EDIT, content)) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }

        // The Macro carries the type, edit mode, page id and version that the renderer turns into
        // a path; its last argument is left null.
        final Macro macro = new Macro(type, "edit", pageId, pageVersion, null);

        // A 303 See Other makes the client issue a GET to the absolute URL formed by prefixing the
        // renderer's context-relative URL with the server URL.
        return Response
                .seeOther(URI.create(getServerUrl() + contentRenderer.renderUrl(getContextPath(), macro)))
                .build();
    }
}
