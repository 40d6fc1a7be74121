// Stand-in for the host's wiki API: a permission on content.
package com.atlassian.confluence.security;

public enum Permission {
    VIEW, EDIT
}
