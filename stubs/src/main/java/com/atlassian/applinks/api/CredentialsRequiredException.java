// Stand-in for the host's application links API: the link needs credentials the user has not given.
package com.atlassian.applinks.api;

public class CredentialsRequiredException extends Exception {
}
