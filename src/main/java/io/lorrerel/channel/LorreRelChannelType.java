package io.lorrerel.channel;

/**
 * Login channels. The order fixes the login request codes (REQUESTCODE_BASE + ordinal), and the
 * names are the server's provider names upper-cased.
 */
public enum LorreRelChannelType {
    NONE, GOOGLE, GOOGLEPLAY, FACEBOOK, NAVER, GUEST
}
