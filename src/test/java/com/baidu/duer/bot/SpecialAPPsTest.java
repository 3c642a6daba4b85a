/*
 * Checks SpecialAPPs' package-name rules with plain JUnit. Names starting with "H5.", "aiapp.",
 * "cloudapp." or "weixinapp." map to their container constants and give the text after the prefix
 * as the bot id. The match is case-sensitive, so "h5.shop" comes back as it is. An empty suffix
 * gives "", and a name with none of the prefixes gives a null bot id.
 */
package com.baidu.duer.bot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.duer.bot.BotMessageProtocol.SpecialAPPs;

import org.junit.Test;

public class SpecialAPPsTest {
    @Test
    public void realPackageNameIsTheContainerOfEachPrefix() {
        assertEquals(BotMessageProtocol.H5_CONTAINER, SpecialAPPs.getRealPackageName("H5.shop"));
        assertEquals(BotMessageProtocol.AI_APP_CONTAINER, SpecialAPPs.getRealPackageName("aiapp.shop"));
        assertEquals(BotMessageProtocol.CLOUD_APP_CONTAINER, SpecialAPPs.getRealPackageName("cloudapp.shop"));
        assertEquals(BotMessageProtocol.WEIXIN_APPLET_CONTAINER, SpecialAPPs.getRealPackageName("weixinapp.shop"));
        assertEquals("h5.shop", SpecialAPPs.getRealPackageName("h5.shop"));
    }

    @Test
    public void botIdIsTheNameAfterThePrefix() {
        assertEquals("a", SpecialAPPs.getBotIdFromPackageName("H5.a"));
        assertEquals("b", SpecialAPPs.getBotIdFromPackageName("aiapp.b"));
        assertEquals("c", SpecialAPPs.getBotIdFromPackageName("cloudapp.c"));
        assertEquals("d", SpecialAPPs.getBotIdFromPackageName("weixinapp.d"));
        assertEquals("", SpecialAPPs.getBotIdFromPackageName("aiapp."));
        assertNull(SpecialAPPs.getBotIdFromPackageName("com.example.bot"));
    }
}
