package com.zennero.Zennero.util;

import java.util.regex.Pattern;

/**
 * Patterns of the mentions and hashtags in a message. Each match keeps its leading '@' or '#'.
 */
public class LinkifyHelper {

    /**
     * "@" and a username as sign-up allows it (lowercase letters and digits, joined by single '.'
     * or '_'), not inside a word: "hi @anna.b." gives "@anna.b", "me@mail.com" gives nothing.
     */
    public static Pattern nameHashPattern = Pattern.compile("(?<![A-Za-z0-9._])@[a-z0-9]+(?:[._][a-z0-9]+)*");

    /**
     * "#" and a run of letters (any alphabet), digits or '_', not inside a word: "so #happy2day!"
     * gives "#happy2day".
     */
    public static Pattern tagHashPattern = Pattern.compile("(?<![\\p{L}0-9_])#[\\p{L}0-9_]+");
}
