// Stand-in for the host's action framework API: makes the anti-forgery token of a request.
package com.atlassian.xwork;

import javax.servlet.http.HttpServletRequest;

public interface XsrfTokenGenerator {

    String generateToken(HttpServletRequest request);

    String getXsrfTokenName();
}
