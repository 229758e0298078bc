/*
 * Converts lock patterns to and from strings for storage. Entries are joined with "-" and each
 * cell is written as "row,column", so joinCells and parseCells round-trip, as do joinIntegers and
 * parseIntList. Null or empty input gives an empty string or an empty list.
 */
package com.talrobex.superboost.util;

import android.text.TextUtils;

import com.talrobex.superboost.applock.view.pattern.LockPatternView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PatternCodec {
    private static final String DASH = "-";
    private static final String COMMA = ",";


    // Parses a "-" separated string into a list of integers
    public static List<Integer> parseIntList(String patternString) {
        List<Integer> result = new LinkedList<>();
        if (TextUtils.isEmpty(patternString)) return result;

        // "1-4-7" gives [1, 4, 7]; the empty chunk from "1--4" reaches parseInt and fails.
        String[] chunks = patternString.split(DASH);
        // A string of only dashes such as "--" splits to no chunks, since split drops trailing
        // empty strings.
        if (chunks.length == 0) return result;
        for (String chunk : chunks) {
            result.add(Integer.parseInt(chunk)); // may throw NumberFormatException
        }

        return result;
    }

    // Helper method to turn string pattern to list of pattern cells. Chunks that are
    // not a "row,column" pair are skipped
    public static List<LockPatternView.PatternCell> parseCells(String patternString) {
        List<LockPatternView.PatternCell> result = new ArrayList<LockPatternView.PatternCell>();
        if (TextUtils.isEmpty(patternString)) return result;

        String[] chunks = patternString.split(DASH);
        if (chunks.length == 0) return result;
        for (String str : chunks) {
            String[] elems = str.split(COMMA);
            // "0,1-5-2,2" gives cells (0,1) and (2,2), dropping "5"; a non-numeric part inside a
            // pair still throws NumberFormatException.
            if (elems.length == 2) {
                String row = elems[0];
                String col = elems[1];
                result.add(LockPatternView.PatternCell.create(Integer.parseInt(row), Integer.parseInt(col)));
            }
        }
        return result;
    }

    /**
     * 将整数列表转换为以"-"分隔的字符串
     * @param patternList 要转换的整数列表，可以为null
     * @return 转换后的字符串，如果列表为null或空，则返回空字符串
     */
    public static String joinIntegers(List<Integer> patternList) {
        StringBuilder buffer = new StringBuilder();
        if (patternList == null || patternList.size() == 0) {
            return "";
        }
        // The dash goes only between entries: [1, 4, 7] becomes "1-4-7".
        final int N = patternList.size();
        for (int i = 0; i < N; i++) {
            buffer.append(patternList.get(i));
            if (i != N - 1) {
                buffer.append("-");
            }
        }

        return buffer.toString();
    }

    public static String joinCells(List<LockPatternView.PatternCell> patternList) {
        // An empty list also gives "" because the loop never runs.
        if (patternList == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        final int N = patternList.size();
        for (int i = 0; i < N; i++) {
            LockPatternView.PatternCell cell = patternList.get(i);
            buffer.append(cell.getRow());
            buffer.append(",");
            buffer.append(cell.getColumn());
            // Cells (0,1) and (2,2) become "0,1-2,2", the form parseCells reads.
            if (i != N - 1) {
                buffer.append("-");
            }
        }

        return buffer.toString();
    }
}
