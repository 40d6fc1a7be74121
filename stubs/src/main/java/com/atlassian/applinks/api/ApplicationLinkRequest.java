// Stand-in for the host's application links API: a request to a linked application.
package com.atlassian.applinks.api;

import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.Response;

public interface ApplicationLinkRequest extends Request<ApplicationLinkRequest, Response> {
}
