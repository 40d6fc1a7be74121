/*
 * Base for the custom chart request makers. It holds their shared collaborators and the
 * per-request state that prepareCommonOptions fills. Subclasses call prepareCommonOptions before
 * building JQL or requests, then read the stored user id, editor flag, server type and resolved
 * Jira fields. Because that state lives in mutable fields, an instance reflects only the most
 * recently prepared call.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.fields.JiraFields;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.model.ServerType;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

public abstract class CustomChartsCommonRequestMaker extends CommonRequestMaker {

    protected final ContextParameterService contextParameterService;
    protected final ServerTypeService serverTypeService;
    protected final RequestHelper requestHelper;
    
    /**
     * These are set by prepareCommonOptions and overwritten on each call.
     */
    protected CustomChartsParams customChartsParams;
    protected UIMPDetails uimpDetails;
    protected String userId;
    protected JiraFields jiraFields;
    protected ServerType serverType;
    protected boolean isEditor;
    protected CurrentDateTime currentTime;

    CustomChartsCommonRequestMaker(
            ContextParameterService contextParameterService,
            ServerTypeService serverTypeService,
            JiraFieldService jiraFieldService,
            RequestHelper requestHelper,
            ParamsHelper paramsHelper,
            AsyncUtils asyncUtils,
            JsmPortalService jsmPortalService,
            JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
            UserService userService) {
        super(asyncUtils, jsmPortalService, jiraFieldService, jsmPortalProjectPermissionsService, userService, paramsHelper);
        this.contextParameterService = contextParameterService;
        this.serverTypeService = serverTypeService;
        this.requestHelper = requestHelper;
    }

    /**
     * jiraFields is resolved last because it needs the userId derived just before it. currentTime
     * may be null; CustomJqlTotalRequestMaker passes null.
     */
    protected void prepareCommonOptions(
            CustomChartsParams customChartsParams, CurrentDateTime currentTime, UIMPDetails uimpDetails) {
        this.customChartsParams = customChartsParams;
        this.uimpDetails = uimpDetails;
        this.currentTime = currentTime;
        // A null uimpDetails gives a null userId, which is then passed on to the field lookup and
        // to later requests.
        userId = uimpDetails == null ? null : uimpDetails.getUserId();
        isEditor = contextParameterService.isEditor();
        serverType = serverTypeService.getServerType();
        jiraFields = jiraFieldService.getFieldsAndMatchSameFields(customChartsParams, userId);
    }

}
