package com.sylarex.thingview.datatypes;

/**
 * Gson form of a token reply; ChannelManager only names its type.
 */
public class TokenInfo {
}
