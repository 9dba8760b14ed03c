/*
 * Stamps the wall-clock time of each phase of a token request. getTimings reports a duration only
 * for phases whose start is set and whose end is not before it. submitToken has no start of its
 * own and is measured from the end of jyRequestToken.
 */
package com.welronia.yp.onelogin;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录一次取号各阶段的时间点, 计算已结束阶段的耗时(毫秒)
 */
class TimeTracker {

    private long requestTokenStart;
    private long requestTokenEnd;
    private long preGetTokenStart;
    private long preGetTokenEnd;
    private long jyRequestTokenStart;
    private long jyRequestTokenEnd;
    private long submitTokenEnd;

    void markRequestTokenStart() {
        requestTokenStart = System.currentTimeMillis();
    }

    void markRequestTokenEnd() {
        requestTokenEnd = System.currentTimeMillis();
    }

    void markPreGetTokenStart() {
        preGetTokenStart = System.currentTimeMillis();
    }

    void markPreGetTokenEnd() {
        preGetTokenEnd = System.currentTimeMillis();
    }

    void markJyRequestTokenStart() {
        jyRequestTokenStart = System.currentTimeMillis();
    }

    void markJyRequestTokenEnd() {
        jyRequestTokenEnd = System.currentTimeMillis();
    }

    /**
     * 提交 token 从 OneLogin 取号结束时开始
     */
    void markSubmitTokenEnd() {
        submitTokenEnd = System.currentTimeMillis();
    }

    Map<String, Long> getTimings() {
        Map<String, Long> timings = new HashMap<>();
        putDuration(timings, "preGetToken", preGetTokenStart, preGetTokenEnd);
        putDuration(timings, "jyRequestToken", jyRequestTokenStart, jyRequestTokenEnd);
        // Runs from jyRequestTokenEnd: for example, an end stamp of 5000 and a submit stamp of
        // 5300 give 300.
        putDuration(timings, "submitToken", jyRequestTokenEnd, submitTokenEnd);
        putDuration(timings, "requestToken", requestTokenStart, requestTokenEnd);
        return timings;
    }

    private static void putDuration(Map<String, Long> timings, String name, long start, long end) {
        // A start of 0 means the phase never began, and an end before the start means it has not
        // ended yet. Either way the key is left out. For example, a start of 1000 with an end of
        // 1250 gives 250.
        if (start > 0 && end >= start) {
            timings.put(name, end - start);
        }
    }
}
