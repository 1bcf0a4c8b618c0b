package com.meltavex.estate.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumFormatUtilTest {
    @Test
    public void removesThousandsSeparators() {
        assertEquals("123456789.123", NumFormatUtil.removeThousandsSeparators("123,456,789.123"));
        assertEquals("", NumFormatUtil.removeThousandsSeparators(null));
    }
}
