package com.obvoto.atlassian.confluence.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class CommonUtilsTest {

    @Test
    void splitsIntoOrderedChunks() {
        assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4), Arrays.asList(5)),
                CommonUtils.splitList(Arrays.asList(1, 2, 3, 4, 5), 2));
        assertTrue(CommonUtils.splitList(Collections.emptyList(), 10).isEmpty());
    }
}
