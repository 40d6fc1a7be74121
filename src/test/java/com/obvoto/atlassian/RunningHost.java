/*
 * Starts one host per JVM and gives tests a browser-like client that takes the same path a user
 * does. A Basic-authenticated page view sets the host session cookie. The page HTML yields app
 * frame URLs carrying ossJwt. The app page yields the auth token, window id and session id as data
 * attributes, and REST calls send these back as headers. Cookies persist in each Browser's own
 * CookieManager, so login must come before openApp, and openApp before rest, for calls to
 * authenticate. Response keeps status, body and the raw reply for header lookups.
 */
package com.obvoto.atlassian;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.host.HostMain;

/**
 * The host stand-in, started once for all tests (free ports, its own Jira stand-in and H2), and a user's
 * path through it: log in with HTTP Basic on a page view, open a macro's app frame (whose URL carries
 * ossJwt), read the session token from the app page, and make REST calls with it.
 */
public final class RunningHost {

    /**
     * Every rest() path is appended to this prefix, so rest("GET", "features") requests
     * /rest/custom-charts/1.0/features.
     */
    public static final String REST = "/rest/custom-charts/1.0/";
    /** The page of the data file that holds a chart, an issue list and a simple search macro. */
    public static final long DASHBOARD_PAGE = 1001;

    /**
     * Shared by every test class in the JVM and set at most once, under the class lock in host().
     */
    private static HostMain host;

    private RunningHost() {
    }

    /**
     * Synchronized so that parallel test threads start the host only once. A failed start is
     * rethrown unchecked, so the calling test fails instead of receiving null.
     */
    public static synchronized HostMain host() {
        if (host == null) {
            try {
                host = HostMain.start(0, 0, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return host;
    }

    public static String url(String path) {
        // The path is appended as given, so callers pass it with its leading slash, as in
        // /pages/viewpage.action?pageId=1001.
        return host().getBaseUrl() + path;
    }

    /** A browser: its cookies (the host session, the app session id) and, once an app is open, its tokens. */
    public static final class Browser {
        /**
         * Each Browser has its own cookie store, so separate instances are separate sessions; a
         * new Browser() sends no cookies and no token headers.
         */
        private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        /**
         * These stay null until openAppUrl reads them from the app page; appPage holds that page
         * for attribute().
         */
        private String authToken;
        private String windowId;
        private String sessionId;
        private String appPage;

        /** Logs the user in with HTTP Basic (null name: anonymous) on a view of the page and returns its HTML. */
        public Response login(String user, long pageId) {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url("/pages/viewpage.action?pageId=" + pageId)));
            if (user != null) {
                // The password is the user name itself, so user jdoe sends jdoe:jdoe,
                // Base64-encoded.
                request.header("Authorization", "Basic "
                        + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)));
            }
            return send(request.GET());
        }

        /** Views the page as the logged-in user, opens the n-th macro's app frame (0-based) and keeps its tokens. */
        public Browser openApp(long pageId, int macro) {
            Response page = get("/pages/viewpage.action?pageId=" + pageId);
            // Captures each quoted src value that contains ossJwt, that is, the URL of each app
            // frame in page order.
            Matcher frame = Pattern.compile("src=\"([^\"]*ossJwt=[^\"]*)\"").matcher(page.body);
            // Calls find macro + 1 times, so the match left in frame is the macro-th frame: macro
            // 1 needs two finds. Too few frames fail with the page body in the message.
            for (int i = 0; i <= macro; i++) {
                if (!frame.find()) {
                    throw new AssertionError("No app frame " + macro + " in " + page.body);
                }
            }
            // The captured src goes through get(), which prefixes the base URL, so the frame URL
            // must be relative to the host.
            return openAppUrl(frame.group(1));
        }

        public Browser openAppUrl(String appUrl) {
            Response app = get(appUrl);
            // A non-200 answer fails before the stored page and tokens are replaced, so the
            // earlier ones stay in place.
            if (app.status != 200) {
                throw new AssertionError("App page answered " + app.status + ": " + app.body);
            }
            // Stored first because attribute() searches appPage.
            appPage = app.body;
            authToken = attribute("data-oss-auth-token");
            windowId = attribute("data-window-id");
            sessionId = attribute("data-session-id");
            return this;
        }

        /** Opens the macro type's app in edit mode, as the page editor does: its editor URL redirects to the app. */
        public Browser openEditor(long pageId, int pageVersion, String type) {
            Response editor = get(REST + "content/render/macro/" + type + "/editor?pageId=" + pageId + "&pageVersion=" + pageVersion);
            // HttpClient does not follow redirects unless told to, so the 303 is seen here rather
            // than its target.
            if (editor.status != 303) {
                throw new AssertionError("Editor answered " + editor);
            }
            // Cuts the base URL off the absolute Location so that openAppUrl can prefix it again;
            // this relies on Location starting with that base URL.
            return openAppUrl(editor.header("Location").substring(host().getBaseUrl().length()));
        }

        public String attribute(String name) {
            // Reads the first name="..." occurrence in the stored app page and gives null when it
            // is absent. An app must already be open.
            Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(appPage);
            return m.find() ? m.group(1) : null;
        }

        public Response get(String path) {
            return send(HttpRequest.newBuilder(URI.create(url(path))).GET());
        }

        /** A host page request with no body, e.g. a POST to trash a page. */
        public Response send(String method, String path) {
            return send(HttpRequest.newBuilder(URI.create(url(path))).method(method, HttpRequest.BodyPublishers.noBody()));
        }

        /** A REST call of the open app, with its session token. */
        public Response rest(String method, String path, String json, String... headers) {
            // Content-Type is always application/json, even when no body is sent.
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url(REST + path)))
                    .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                    .header("Content-Type", "application/json");
            // With no app open, none of the token headers go out; this is how a fresh Browser gets
            // its 401.
            if (authToken != null) {
                // The app sends its session id as a header too: the session cookie is a secure one.
                request.header("X-OSS-AUTH-TOKEN", authToken).header("X-OSS-WINDOW-ID", windowId)
                        .header("X-OSS-SESSION-ID", sessionId);
            }
            // The extra arguments are name/value pairs. setHeader replaces a token header of the
            // same name, so a test can send another X-OSS-WINDOW-ID. A trailing name without a
            // value is ignored because i + 1 must stay in range.
            for (int i = 0; i + 1 < headers.length; i += 2) {
                request.setHeader(headers[i], headers[i + 1]);
            }
            return send(request);
        }

        public Response rest(String method, String path) {
            // Shorthand for a call with no body and no extra headers.
            return rest(method, path, null);
        }

        private Response send(HttpRequest.Builder request) {
            try {
                // Bodies are read whole as strings. I/O and interrupt failures become unchecked,
                // so test methods need no throws clause.
                HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
                return new Response(response.statusCode(), response.body(), response);
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * One finished reply. raw keeps the full HttpResponse for header lookups.
     */
    public static final class Response {
        public final int status;
        public final String body;
        public final HttpResponse<String> raw;

        Response(int status, String body, HttpResponse<String> raw) {
            this.status = status;
            this.body = body;
            this.raw = raw;
        }

        public String header(String name) {
            // HttpHeaders matches names case-insensitively; a missing header gives null.
            return raw.headers().firstValue(name).orElse(null);
        }

        public List<String> headers(String name) {
            return raw.headers().allValues(name);
        }

        @Override
        public String toString() {
            return status + " " + body;
        }
    }

    /** Logs the user in and opens the n-th macro app of the dashboard page. */
    public static Browser app(String user, int macro) {
        // A fresh Browser on every call, so each app() result is its own session with its own
        // tokens.
        Browser browser = new Browser();
        browser.login(user, DASHBOARD_PAGE);
        return browser.openApp(DASHBOARD_PAGE, macro);
    }
}
