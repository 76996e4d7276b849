/*
 * Finds, lists and masks sensitive words using a nested-map trie that SensitiveWordInit returns
 * from the input stream. Every query tries each start index of the text. It calls
 * CheckSensitiveWord, which follows the trie one character at a time and returns the matched word
 * length, or 0. getSensitiveWord collects the matches and skips past each one, and
 * replaceSensitiveWord masks every collected word.
 */
package com.cyledor.util;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SensitivewordFilter {
    /**
     * Each level maps a Character to the next level; a level whose "isEnd" entry is "1" ends a
     * word.
     */
    public Map sensitiveWordMap = null;

    public SensitivewordFilter(InputStream sensitiveWordInput) {
		SensitiveWordInit sensitiveWordInit = new SensitiveWordInit();
        //初始化敏感词库对象
        sensitiveWordMap = sensitiveWordInit.initKeyWord(sensitiveWordInput);
        // Failing here on an empty dictionary lets every matcher below assume a non-null root.
        if (sensitiveWordMap == null || sensitiveWordMap.size() == 0) {
            throw new IllegalArgumentException("the sensitiveWordMap is null or empty!");
        }
    }

    /**
     * 判断敏感词的List是否为空
     */
    public boolean isEmptyList() {
        return sensitiveWordMap == null || sensitiveWordMap.size() == 0;
    }

    /**
     * 是否包含敏感词
     *
     * @param txt 文字
     * @return 若包含返回true，否则返回false
     */
    public boolean isContainSensitiveWord(String txt) {
        return isContainSensitiveWord(txt, MatchType.MAX);
    }

    /**
     * 是否包含敏感词
     *
     * @param txt       文字
     * @param matchType 匹配规则
     * @return 若包含返回true，否则返回false
     */
    public boolean isContainSensitiveWord(String txt, MatchType matchType) {
        boolean flag = false;
        // An empty txt returns false without any lookup; a null txt throws NullPointerException.
        for (int i = 0; i < txt.length(); i++) {
            //判断是否包含敏感字符
            int matchFlag = this.CheckSensitiveWord(txt, i, matchType);
	        System.out.println("lsdCheckSensitiveWord - 9 flag - " + matchFlag);
            //大于0存在，返回true
            if (matchFlag > 0) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 获取敏感词
     *
     * @param txt       文字
     * @param matchType 匹配规则
     * @return 返回敏感词
     */
    public Set<String> getSensitiveWord(String txt, MatchType matchType) {
        Set<String> sensitiveWordList = new HashSet<String>();
		for (int i = 0; i < txt.length(); i++) {
            //判断是否包含敏感字符
            int length = CheckSensitiveWord(txt, i, matchType);
            //存在,加入list中
            if (length > 0) {
                // Example: with dictionary {"ab"} and text "xaby", i=1 gives length 2 and adds
                // "ab". i becomes 2 and the loop moves it to 3, so no match can start inside a
                // word already found.
                sensitiveWordList.add(txt.substring(i, i + length));
                //减1的原因，是因为for会自增
                i = i + length-1;
            }
        }
		return sensitiveWordList;
    }

    /**
     * 替换敏感字字符
     * 将敏感词统一替换为特定的字符串
     */
    public String replaceSensitiveWord(String txt, MatchType matchType, String replaceChar) {
	    String resultTxt = txt;
	    //获取所有的敏感词
	    Set<String> set = getSensitiveWord(txt, matchType);
	    Iterator<String> iterator = set.iterator();
	    String word = null;
	    String replaceString = null;
	    while (iterator.hasNext()) {
		    word = iterator.next();
		    replaceString = getReplaceChars(replaceChar, word.length());
		    //TODO：可以考虑用正则匹配 忽略大小写
		    resultTxt = resultTxt.replace(word, replaceString);
	    }
	    return resultTxt;
    }

    /**
     * 将替换字符重复length次
     */
    private String getReplaceChars(String replaceChar, int length) {
	    String resultReplace = replaceChar;
	    // Starts at 1 because one copy is already held: "*" with length 3 gives "***", and any
	    // length below 2 gives one copy.
	    for (int i = 1; i < length; i++) {
		    resultReplace += replaceChar;
	    }
	    return resultReplace;
    }

    /**
     * 检查文字中从beginIndex开始是否包含敏感字符，返回匹配长度，不匹配返回0
     */
    public int CheckSensitiveWord(String txt, int beginIndex, MatchType matchType) {
        int matchFlag = 0;
        //最后一个敏感词结束时的匹配长度
        int endFlag = 0;
        char word = 0;
        Map nowMap = sensitiveWordMap;
        for (int i = beginIndex; i < txt.length(); i++) {
            word = txt.charAt(i);
            //获取指定key
            nowMap = (Map) nowMap.get(word);
            //存在，则判断是否为最后一个
            if (nowMap != null) {
                //找到相应key，匹配标识+1 
                matchFlag++;
                //如果为最后一个匹配规则,结束循环，返回匹配标识数
                if ("1".equals(nowMap.get("isEnd"))) {
                    // Example: with words "ab" and "abc" and text "abcd" from 0, MIN returns 2 at
                    // 'b'. MAX goes on to record 3 at 'c', stops at 'd' and returns 3.
                    endFlag = matchFlag;
                    //最小规则，直接返回,最大规则还需继续查找
                    if (MatchType.MIN == matchType) {
                        break;
                    }
                }
            }
            //不存在，直接返回
            else {
                break;
            }
        }
        // A path that matched only a prefix, such as "a" for "ab", returns 0 because endFlag was
        // never set.
        return endFlag;
    }

    public enum MatchType {
        MIN,
        MAX
    }

}
