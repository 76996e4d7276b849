/*
 * JUnit tests of SensitivewordFilter, each building a filter from an in-memory UTF-8 list through
 * filter(). They cover trimming while loading, detection, the words found under MAX and MIN,
 * masking, and matching only whole listed words.
 */
package com.cyledor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyledor.util.SensitivewordFilter.MatchType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class SensitivewordFilterTest {

    private static SensitivewordFilter filter(String words) {
        return new SensitivewordFilter(new ByteArrayInputStream(words.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void loadsAWordListAndRefusesAnEmptyOne() {
        // The outer spaces and the blank line are dropped; "bad word" keeps its inner space and
        // must match with it.
        SensitivewordFilter filter = filter("  赌博 \n\nbad word\n");
        assertEquals(Collections.singleton("赌博"), filter.getSensitiveWord("不要赌博", MatchType.MAX));
        assertEquals(Collections.singleton("bad word"), filter.getSensitiveWord("a bad word", MatchType.MAX));
        // A list of only blank lines is expected to make the constructor throw
        // IllegalArgumentException; the AssertionError is not that type, so the catch lets it
        // through.
        try {
            filter("\n \n");
            throw new AssertionError("an empty list was taken");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void tellsWhetherATextHoldsAWord() {
        SensitivewordFilter filter = filter("赌博\nx\n");
        assertTrue(filter.isContainSensitiveWord("他在赌博"));
        assertFalse(filter.isContainSensitiveWord("他在赌钱"));
        // With a one-character word MAX and MIN agree: both find x at the start of xyz.
        assertTrue(filter.isContainSensitiveWord("xyz", MatchType.MAX));
        assertTrue(filter.isContainSensitiveWord("xyz", MatchType.MIN));
    }

    @Test
    public void findsTheWordsOfAText() {
        // The two-character word is a prefix of the three-character one, so MAX reports the longer
        // word and MIN stops at the shorter.
        SensitivewordFilter filter = filter("赌博\n赌博机\n毒品\n");
        assertEquals(new TreeSet<>(Set.of("赌博机", "毒品")),
                new TreeSet<>(filter.getSensitiveWord("玩赌博机买毒品", MatchType.MAX)));
        assertEquals(new TreeSet<>(Set.of("赌博", "毒品")),
                new TreeSet<>(filter.getSensitiveWord("玩赌博机买毒品", MatchType.MIN)));
    }

    @Test
    public void masksEachCharacterOfEachWord() {
        SensitivewordFilter filter = filter("赌博\n毒品\n");
        assertEquals("玩**机买**", filter.replaceSensitiveWord("玩赌博机买毒品", MatchType.MAX, "*"));
        // The dot is a literal character, not a pattern: axb is left alone and only a.b becomes
        // $$$.
        assertEquals("axb $$$", filter("a.b\n").replaceSensitiveWord("axb a.b", MatchType.MAX, "$"));
    }

    @Test
    public void matchesWholeWordsOnly() {
        SensitivewordFilter filter = filter("abc\n");
        // The text stops one character short of abc; a partial path down the trie is no match,
        // even under MIN.
        assertFalse(filter.isContainSensitiveWord("abx", MatchType.MIN));
        assertEquals(Collections.emptySet(), filter.getSensitiveWord("abx", MatchType.MIN));

        // In zzabcdz the walk passes ab and abc and reaches abcd, which is no word, so MAX reports
        // the longest complete word seen, abc, and not ab.
        filter = filter("ab\nabc\nabcde\n赌博\n赌博机器人\n");
        assertEquals(Collections.singleton("abc"), filter.getSensitiveWord("zzabcdz", MatchType.MAX));
        // Only the three matched characters are masked; d, which the walk also passed, stays.
        assertEquals("zz***dz", filter.replaceSensitiveWord("zzabcdz", MatchType.MAX, "*"));
        // Likewise the five-character word is never completed in the text, so the two-character
        // word is reported.
        assertEquals(Collections.singleton("赌博"), filter.getSensitiveWord("玩赌博机", MatchType.MAX));
    }
}
