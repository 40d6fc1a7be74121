package com.obvoto.atlassian.confluence.common.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ColorUtilsTest {

    @Test
    void acceptsOnlyHashAndThreeOrSixHexDigits() {
        assertTrue(ColorUtils.isValidHexColor("#1A2b3C"));
        assertTrue(ColorUtils.isValidHexColor("#fff"));
        assertFalse(ColorUtils.isValidHexColor("1A2B3C"));
        assertFalse(ColorUtils.isValidHexColor("#12345"));
        assertFalse(ColorUtils.isValidHexColor("#GGGGGG"));
        assertFalse(ColorUtils.isValidHexColor(null));
    }
}
