// Stand-in for the host's action framework API: an anti-forgery token kept in the HTTP session, made once
// per session from a secure random number.
package com.atlassian.xwork;

import java.security.SecureRandom;
import java.util.HexFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SimpleXsrfTokenGenerator implements XsrfTokenGenerator {

    private static final String TOKEN_NAME = "atl_token";
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public String generateToken(HttpServletRequest request) {
        HttpSession session = request.getSession(true);
        synchronized (session) {
            String token = (String) session.getAttribute(TOKEN_NAME);
            if (token == null) {
                byte[] bytes = new byte[20];
                RANDOM.nextBytes(bytes);
                token = HexFormat.of().formatHex(bytes);
                session.setAttribute(TOKEN_NAME, token);
            }
            return token;
        }
    }

    @Override
    public String getXsrfTokenName() {
        return TOKEN_NAME;
    }
}
