package com.baidu.duer.bot.event.payload;

/**
 * A link-click event for the bot service; url is a dueros:// link.
 */
public class LinkClickedEventPayload {
    public String url;
}
