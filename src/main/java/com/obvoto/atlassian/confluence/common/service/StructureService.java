package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.signed.SignedIssueIds;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Structure service.
 */
public interface StructureService {

    /**
     * Get issue IDs of issues in the structure.
     *
     * @param structureId structure ID
     * @param detailsDto  impersonation details
     * @return signed issue IDs of issues in the structure
     */
    CompletableFuture<List<SignedIssueIds>> getIssueIds(String structureId, UIMPDetails detailsDto);

    /**
     * Unpack structure into list of signed issue IDs.
     *
     * @param structures structures
     * @param detailsDto impersonation details
     * @return list of signed issue IDs
     */
    List<String> unpackIssueIds(Structures structures, UIMPDetails detailsDto);

}
