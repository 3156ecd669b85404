/*
 * Supports initial-consonant search: when the search keyword contains a bare initial jamo, every
 * precomposed Hangul syllable in the value is replaced by its initial, so the caller can match
 * initials against initials.
 */
package com.calmeto.SendMMS3;

/**
 * 한글 초성 검색
 */
public class HangulUtils {

    /**
     * The 19 initials, in the same order as the initial index of the Unicode syllable block.
     */
    private static final String INITIAL_SOUND = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    private static final char HANGUL_BEGIN = 0xAC00; // 가
    private static final char HANGUL_END = 0xD7A3;   // 힣

    /**
     * 검색어에 초성이 있으면 value의 한글 음절을 모두 초성으로 바꿔 돌려주고, 없으면 value 그대로
     */
    public static String getHangulInitialSound(String value, String searchKeyword) {
        boolean initial = false;
        // One initial anywhere in the keyword is enough, so a mixed keyword such as "ㄱ나" also
        // converts the whole value.
        for (int i = 0; i < searchKeyword.length(); i++) {
            if (INITIAL_SOUND.indexOf(searchKeyword.charAt(i)) >= 0) {
                initial = true;
                break;
            }
        }
        if (!initial) {
            return value;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= HANGUL_BEGIN && c <= HANGUL_END) {
                // Each initial covers 21 vowels × 28 finals = 588 syllables; for example, 나 is
                // 0xB098, and 0xB098 − 0xAC00 = 1176, which divided by 588 gives 2, so the result
                // is ㄴ.
                sb.append(INITIAL_SOUND.charAt((c - HANGUL_BEGIN) / (21 * 28)));
            } else {
                // Digits, Latin letters and loose jamo pass through unchanged.
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
