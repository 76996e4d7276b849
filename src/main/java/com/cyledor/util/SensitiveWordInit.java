/*
 * Reads one word per line and adds each non-blank trimmed word as a path of Character keys from
 * the root map. The "isEnd" key is a String, so it never collides with the Character keys even in
 * the same node.
 */
package com.cyledor.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SensitiveWordInit {

    /**
     * 读取敏感词库（每行一个词，UTF-8），建成DFA：每个字符指向下一层的Map，
     * 每层以"isEnd"标记是否有词在此结束（"1"是，"0"否）
     */
    public Map initKeyWord(InputStream sensitiveWordInput) {
        Map sensitiveWordMap = new HashMap();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(sensitiveWordInput, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the ends are trimmed: "  x " and "x" are one word, while "bad word" keeps
                // its inner space.
                String word = line.trim();
                Map nowMap = sensitiveWordMap;
                for (int i = 0; i < word.length(); i++) {
                    Map nextMap = (Map) nowMap.get(word.charAt(i));
                    if (nextMap == null) {
                        nextMap = new HashMap();
                        // An existing node keeps its flag, so adding "abc" after "ab" leaves the
                        // node for b marked as an end.
                        nextMap.put("isEnd", "0");
                        nowMap.put(word.charAt(i), nextMap);
                    }
                    nowMap = nextMap;
                }
                // A blank line leaves nowMap at the root, which must not get an isEnd entry.
                if (nowMap != sensitiveWordMap) {
                    nowMap.put("isEnd", "1");
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return sensitiveWordMap;
    }
}
