/*
 * Fixes the page element type to MembershipResult, so membership searches share the paging fields
 * and the getAllResults page walk.
 */
package com.obvoto.atlassian.confluence.common.client.tempo.model.membership;

import com.obvoto.atlassian.confluence.common.client.tempo.model.common.PaginatedResponse;

public class TempoMembershipSearchResponse extends PaginatedResponse<MembershipResult> {
}
