/*
 * Formats a throwable and its cause chain as text, printing the deepest cause first and each
 * wrapper after it with a " Caused by: " prefix, and trimming from each inner trace the frames it
 * shares with its wrapper's trace at the same distance from the end.
 */
package com.sina.wbs.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ThrowableUtils {

    private static final String lineSeparator =
            System.getProperty("line.separator");

    public static String getFullStackTrace(Throwable throwable) {
        List<Throwable> list = new ArrayList<>();
        // Stops at a repeated throwable so a cyclic cause chain cannot loop forever; the list runs
        // from the given throwable to its deepest cause.
        while (throwable != null && !list.contains(throwable)) {
            list.add(throwable);
            throwable = throwable.getCause();
        }

        int currentIndex = list.size();
        List<String> flattenedList = new ArrayList<>();
        List<String> stackList = getStackTraceLines(list.get(currentIndex - 1));
        // Example for A caused by B: the list is [A, B]; B is printed first without the frames it
        // shares with A, then " Caused by: A" with A's full frames.
        while (--currentIndex >= 0) {
            List<String> nestedStackList = stackList;
            if (currentIndex != 0) {
                nestedStackList = getStackTraceLines(list.get(currentIndex - 1));
                removeCommonFrames(stackList, nestedStackList);
            }
            if (currentIndex == list.size() - 1) {
                flattenedList.add(list.get(currentIndex).toString());
            } else {
                flattenedList.add(" Caused by: " + list.get(currentIndex).toString());
            }
            flattenedList.addAll(stackList);
            stackList = nestedStackList;
        }
        StringBuilder builder = new StringBuilder();
        for (String tmp: flattenedList) {
            builder.append(tmp);
            builder.append(lineSeparator);
        }
        return builder.toString();
    }

    private static List<String> getStackTraceLines(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        String stackTrace = sw.toString();
        StringTokenizer st = new StringTokenizer(stackTrace, lineSeparator);
        List<String> list = new ArrayList<>();
        boolean trace = false;
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            int at = line.indexOf("at");
            // Keeps lines whose text before the first "at" is blank and stops at the first other
            // line once frames have begun, so the header, "... n more" and nested sections are
            // left out.
            if ((at != -1) && (line.substring(0, at).trim().isEmpty())) {
                list.add(line);
                trace = true;
            } else if (trace) {
                break;
            }
        }
        return list;
    }

    private static void removeCommonFrames(List<String> causedStack, List<String> wrapperStack) {
        int i = causedStack.size() - 1;
        int j = wrapperStack.size() - 1;
        // Walks both lists from their ends in step and continues past mismatches; removing at i
        // leaves the lower indices still to visit unchanged.
        while (i >= 0 && j >= 0) {
            String causedFrame = causedStack.get(i);
            String wrapperFrame = wrapperStack.get(j);
            if (causedFrame.equals(wrapperFrame)) {
                causedStack.remove(i);
            }
            i--;
            j--;
        }
    }
}
