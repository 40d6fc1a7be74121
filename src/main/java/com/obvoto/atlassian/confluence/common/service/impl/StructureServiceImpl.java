/*
 * Fetches the issue ids of a structure for the requesting user and returns them as signed chunks.
 * Later it turns such chunks back into one flat id list after checking them. Both directions take
 * the same UIMPDetails, which supplies the user id for the fetch and the context that
 * SignedIssueIdsManager signs and validates against.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.atlassian.confluence.common.client.structure.TempoStructureClient;
import com.obvoto.atlassian.confluence.common.exception.RequestValidationException;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.signed.SignedIssueIds;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.StructureService;
import com.obvoto.atlassian.confluence.common.signedobject.impl.SignedIssueIdsManager;
import com.obvoto.atlassian.confluence.common.utils.CommonUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.collections.CollectionUtils;

@Named
@Singleton
public class StructureServiceImpl implements StructureService {

    /**
     * Chunk length passed to CommonUtils.splitList, so each signed object carries a bounded batch
     * of ids rather than the whole structure.
     */
    private static final int CHUNK_SIZE = 100;

    @Inject
    private volatile TempoStructureClient tempoStructureClient;

    @Inject
    private volatile SignedIssueIdsManager signedIssueIdsManager;

    @Override
    public CompletableFuture<List<SignedIssueIds>> getIssueIds(final String structureId, final UIMPDetails uimpDetails) {
        // Without details, the structure is fetched with a null user id, and the null details are
        // still passed on to create.
        final String contextUserId = uimpDetails==null?
                null
                :uimpDetails.getUserId();
        return tempoStructureClient.getStructureIssues(structureId, contextUserId).thenApply(issueIds->{
            // A null id list from the client becomes an empty list instead of failing the future.
            if(issueIds!=null){
                return CommonUtils.splitList(issueIds, CHUNK_SIZE).stream().map(issueIdsChunk->signedIssueIdsManager.create(issueIdsChunk, uimpDetails)).collect(Collectors.toList());
            } else return Collections.emptyList();
        });
    }

    @Override
    public List<String> unpackIssueIds(final Structures structures, final UIMPDetails uimpDetails) {
        // Null structures or an empty id list give an empty result without touching the manager.
        if(structures!=null&&!CollectionUtils.isEmpty(structures.getIssueIds())){
            return structures.getIssueIds().stream().flatMap(structureIssueIds->{
                // Validation runs only when details are present; one invalid chunk aborts the
                // whole unpacking with RequestValidationException.
                if(uimpDetails!=null&&!signedIssueIdsManager.validate(structureIssueIds, uimpDetails)){
                    throw new RequestValidationException("Structure Issue Ids object not valid");
                }else{
                    return structureIssueIds.getIssueIds().stream();
                }
            }).collect(Collectors.toList());
        } else return Collections.emptyList();
    }
}
