package com.obvoto.atlassian.confluence.common.signedobject.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvoto.atlassian.common.server.jwt.ServerJwtService;
import com.obvoto.atlassian.common.server.security.service.SecurityService;
import com.obvoto.atlassian.confluence.common.model.signed.SignedIssueIds;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.microapp.platform.common.context.Context;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.impl.ContextHolderImpl;
import com.obvoto.microapp.platform.common.model.Connect;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SignedIssueIdsManagerTest {

    private final ContextHolder contextHolder = new ContextHolderImpl();

    private final SecurityService securityService = new SecurityService() {
        @Override
        public String getClientKey() {
            return "client-key";
        }

        @Override
        public String getSharedSecret() {
            return "a-shared-secret-long-enough-for-hmac-sha256";
        }
    };

    private final SignedIssueIdsManager manager = new SignedIssueIdsManager(new ServerJwtService(), securityService, contextHolder);

    private final UIMPDetails uimpDetails = new UIMPDetails("owner", false);

    @BeforeEach
    void setUp() {
        contextHolder.setContext(new Context<Connect>("request", "session", "window", "POST", null, "/rest"));
    }

    @AfterEach
    void tearDown() {
        contextHolder.clearContext();
    }

    @Test
    void validatesIdsItSigned() {
        SignedIssueIds signed = manager.create(Arrays.asList("10", "11"), uimpDetails);

        assertTrue(manager.validate(signed, uimpDetails));
    }

    @Test
    void rejectsChangedIdsOrAnotherUser() {
        SignedIssueIds signed = manager.create(Arrays.asList("10", "11"), uimpDetails);

        assertFalse(manager.validate(signed, new UIMPDetails("someone-else", false)));

        signed.setIssueIds(Arrays.asList("10", "12"));
        assertFalse(manager.validate(signed, uimpDetails));
    }
}
