/*
 * Fixes the page element type to AccountResult, so account searches reuse the shared paging fields
 * and getAllResults.
 */
package com.obvoto.atlassian.confluence.common.client.tempo.model.account;

import com.obvoto.atlassian.confluence.common.client.tempo.model.common.PaginatedResponse;

public class TempoAccountSearchResponse extends PaginatedResponse<AccountResult> {
}
