package com.obvoto.atlassian.confluence.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LZStringTest {

    /**
     * "hi" is two 8-bit literals and the end marker: codes 0 (2 bits), 'h', 0 (3 bits), 'i', 2
     * (3 bits), each written lowest bit first, six bits per character from the top: 000001 011000
     * 010010 110010 plus a zero padding character, i.e. "BYSyA".
     */
    @Test
    void decompressesLiterals() {
        assertEquals("hi", LZString.decompressFromEncodedURIComponent("BYSyA"));
    }

    /**
     * "aaaa" is the literal 'a', then code 4 (the entry being defined, "aa"), then code 3 ("a"),
     * then the end marker: 001000 011000 111001 000000, i.e. "IY5A".
     */
    @Test
    void decompressesDictionaryReferences() {
        assertEquals("aaaa", LZString.decompressFromEncodedURIComponent("IY5A"));
    }

    @Test
    void returnsNullForValuesThatAreNotCompressed() {
        assertNull(LZString.decompressFromEncodedURIComponent("true"));
        assertNull(LZString.decompressFromEncodedURIComponent("false"));
        assertNull(LZString.decompressFromEncodedURIComponent("not compressed!"));
        assertNull(LZString.decompressFromEncodedURIComponent(""));
    }
}
