/*
 * Static string helpers built around one indexOf that handles case-insensitive search on any
 * CharSequence. The flag-taking indexOf, contains, replace, substringAfter and substringBefore all
 * go through it. trimSequence and trimChars share a two-ended scan, trimEndChars scans only from
 * the end, and trimIndent splits with SplitIterator and tests lines with isBlank. Most methods
 * call getClass() on their text, so a null fails at once with NullPointerException.
 */
package unnamed;

public abstract class StringUtils extends ZoneGazeUtils {

    public static final int indexOf(CharSequence receiver, String other, int startIndex, boolean ignoreCase) {
        receiver.getClass();
        other.getClass();
        // This is the fast path: a case-sensitive search in a String goes straight to
        // String.indexOf, and every other case uses the manual scans below.
        if (!ignoreCase && receiver instanceof String) {
            return ((String) receiver).indexOf(other, startIndex);
        } else {
            int length = receiver.length();
            int endIndex = receiver.length();
            // Candidate starts run from max(startIndex, 0) up to the text length inclusive, so an
            // empty pattern can match at the very end; for example, text "abc" with start -5 scans
            // 0 to 3.
            IntRange range = new IntRange(startIndex < 0 ? 0 : startIndex, length > endIndex ? endIndex : length, 1);
            int step = range.step;
            int last = range.last;
            int index = range.first;
            if (receiver instanceof String && other instanceof String) {
                // A start past the text makes the range empty, so the loop is skipped and the
                // result is -1.
                if (step > 0 && index <= last || step < 0 && last <= index) {
                    while (true) {
                        boolean matches;
                        if (!ignoreCase) {
                            // String.regionMatches returns false instead of throwing when the
                            // pattern would run past the text, which keeps the inclusive upper
                            // bound harmless.
                            matches = other.regionMatches(0, (String) receiver, index, other.length());
                        } else {
                            matches = other.regionMatches(ignoreCase, 0, (String) receiver, index, other.length());
                        }
                        if (matches) {
                            return index;
                        }
                        if (index == last) {
                            break;
                        }
                        index += step;
                    }
                }
            } else {
                if (step > 0 && index <= last || step < 0 && last <= index) {
                    while (true) {
                        int otherLength = other.length();
                        boolean matches = false;
                        // A match is tried only where the whole pattern fits; a pattern of length
                        // 2 in text of length 5 allows indices 0 to 3.
                        if (index >= 0 && other.length() - otherLength >= 0 && index <= receiver.length() - otherLength) {
                            matches = true;
                            for (int offset = 0; offset < otherLength; offset++) {
                                char otherChar = other.charAt(offset);
                                char receiverChar = receiver.charAt(index + offset);
                                if (otherChar != receiverChar) {
                                    if (!ignoreCase) {
                                        matches = false;
                                        break;
                                    }
                                    // With ignoreCase set, characters count as equal if they match
                                    // after upper-casing, or after lower-casing those upper-case
                                    // forms.
                                    char otherUpper = Character.toUpperCase(otherChar);
                                    char receiverUpper = Character.toUpperCase(receiverChar);
                                    if (otherUpper != receiverUpper && Character.toLowerCase(otherUpper)
                                            != Character.toLowerCase(receiverUpper)) {
                                        matches = false;
                                        break;
                                    }
                                }
                            }
                        }
                        if (matches) {
                            return index;
                        }
                        // The loop stops after testing last and never steps beyond it.
                        if (index == last) {
                            break;
                        }
                        index += step;
                    }
                }
            }
            return -1;
        }
    }

    // Bit 2 of flags means "start at 0"; the search is always case-sensitive.
    public static int indexOf(CharSequence text, String string, int startIndex, int flags) {
        return indexOf(text, string, (flags & 2) != 0 ? 0 : startIndex, false);
    }

    public static boolean contains(String text, String other) {
        text.getClass();
        // Flags 2 makes this a case-sensitive search from index 0; an empty other is found at 0,
        // so the result is true.
        return indexOf(text, other, 0, 2) >= 0;
    }

    /**
     * Returns `true` if this string is empty or consists solely of whitespace characters.
     */
    public static boolean isBlank(CharSequence text) {
        text.getClass();
        for (int index = 0; index < text.length(); index++) {
            char c = text.charAt(index);
            // A character is blank if either Java whitespace test accepts it, so a no-break space
            // also counts; an empty sequence is blank.
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                return false;
            }
        }
        return true;
    }

    public static String removePrefix(String text, String prefix) {
        text.getClass();
        // When the prefix is absent or empty, the content comes back unchanged.
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }

    public static String replace(String text, String oldValue, String newValue) {
        text.getClass();
        int index = indexOf(text, oldValue, 0, false);
        if (index < 0) {
            return text;
        } else {
            int oldValueLength = oldValue.length();
            int searchStep = 1;
            // searchStep is at least 1, so an empty oldValue moves one character per match instead
            // of matching the same index forever.
            if (oldValueLength >= searchStep) {
                searchStep = oldValueLength;
            }

            // newLength is only the starting capacity, sized for one replacement; a negative sum
            // means int overflow and is reported as OutOfMemoryError.
            int newLength = newValue.length() + (text.length() - oldValueLength);
            if (newLength < 0) {
                throw new OutOfMemoryError();
            } else {
                StringBuilder builder = new StringBuilder(newLength);
                int lastEnd = 0;

                while (true) {
                    builder = builder.append(text, lastEnd, index).append(newValue);
                    lastEnd = index + oldValueLength;
                    // A match at the end of the text, which only an empty oldValue can produce,
                    // ends the loop; for example, replace("ab", "", "-") gives "-a-b-".
                    if (index >= text.length()) {
                        break;
                    }

                    index = indexOf(text, oldValue, index + searchStep, false);
                    // When no later match exists the loop ends, and the text after the last match
                    // is appended below.
                    if (index <= 0) {
                        break;
                    }
                }

                return builder.append(text, lastEnd, text.length()).toString();
            }
        }
    }

    /**
     * Returns a substring after the specified [delimiter].
     * If the string does not contain the delimiter, returns [missingDelimiterValue].
     */
    public static String substringAfter(String text, String delimiter, String missingDelimiterValue) {
        text.getClass();
        missingDelimiterValue.getClass();
        // Flags 6 includes bit 2, so the first occurrence from index 0 is used; for example,
        // "a=b=c" after "=" gives "b=c".
        int index = indexOf(text, delimiter, 0, 6);
        return index == -1 ? missingDelimiterValue : text.substring(index + delimiter.length(), text.length());
    }

    /**
     * Returns a substring before the specified [delimiter].
     * If the string does not contain the delimiter, returns the original string.
     */
    public static String substringBefore(String text, String delimiter) {
        text.getClass();
        String missingDelimiterValue = text;
        text.getClass();
        // Uses the first occurrence, as substringAfter does; for example, "a=b=c" before "=" gives
        // "a".
        int index = indexOf(text, delimiter, 0, 6);
        return index == -1 ? missingDelimiterValue : text.substring(0, index);
    }

    /**
     * Returns a sequence having leading and trailing whitespace characters removed.
     */
    public static CharSequence trimSequence(CharSequence text) {

        text.getClass();
        int length = text.length() - 1;
        int startIndex = 0;
        boolean startFound = false;

        // The scan moves forward to the first non-blank character, then backward from the end;
        // length ends as the last kept index. For " ab " startIndex becomes 1 and length 2, giving
        // "ab"; all-blank text leaves startIndex past length and yields an empty sequence.
        while (startIndex <= length) {
            char c = text.charAt(!startFound ? startIndex : length);
            boolean match = Character.isWhitespace(c) || Character.isSpaceChar(c);
            if (!startFound) {
                if (!match) {
                    startFound = true;
                } else {
                    ++startIndex;
                }
            } else {
                if (!match) {
                    break;
                }

                --length;
            }
        }

        return text.subSequence(startIndex, length + 1);
    }

    /**
     * Returns a string with leading and trailing characters appearing in [chars] removed.
     */
    public static String trimChars(String text, char... chars) {

        int length = text.length() - 1;
        int startIndex = 0;
        boolean startFound = false;

        while (startIndex <= length) {
            char c = text.charAt(!startFound ? startIndex : length);
            // Linear lookup of c in chars; charIndex -1 means c is kept. An empty chars array
            // strips nothing, and trimChars("/a/", '/') gives "a".
            int charIndex = 0;
            while (true) {
                if (charIndex >= chars.length) {
                    charIndex = -1;
                    break;
                }
                if (c == chars[charIndex]) {
                    break;
                }
                charIndex++;
            }
            boolean match = charIndex >= 0;
            if (!startFound) {
                if (!match) {
                    startFound = true;
                } else {
                    ++startIndex;
                }
            } else {
                if (!match) {
                    break;
                }

                --length;
            }
        }

        return text.subSequence(startIndex, length + 1).toString();
    }

    /**
     * Returns a string with trailing characters appearing in [chars] removed.
     */
    public static String trimEndChars(String text, char... chars) {

        text.getClass();
        int endIndex = text.length() - 1;

        int lastKept;
        while (true) {
            if (endIndex >= 0) {
                char c = text.charAt(endIndex);
                int charIndex = 0;

                while (true) {
                    if (charIndex >= chars.length) {
                        charIndex = -1;
                        break;
                    }

                    if (c == chars[charIndex]) {
                        break;
                    }

                    ++charIndex;
                }

                // Characters found in chars are dropped from the end until one is kept; "a//" with
                // '/' keeps index 0 and returns "a", and text made only of such characters returns
                // "".
                if (charIndex >= 0) {
                    --endIndex;
                    continue;
                }

                lastKept = endIndex;
            } else {
                lastKept = -1;
            }

            return text.subSequence(0, lastKept + 1).toString();
        }
    }

    /**
     * Removes the smallest indent of the non-blank lines from every line, drops a blank first and
     * last line, and joins the lines with \n.
     */
    public static String trimIndent(String text) {
        java.util.ArrayList<String> lines = new java.util.ArrayList<>();
        // SplitIterator treats \r\n, \r and \n as breaks, so output joined with \n also normalises
        // line endings.
        SplitIterator it = new SplitIterator(text);
        while (it.hasNext()) {
            lines.add((String) it.next());
        }
        int minIndent = Integer.MAX_VALUE;
        for (String line : lines) {
            int indent = 0;
            // Indent counts leading whitespace characters, and lines that are entirely whitespace
            // are left out of the minimum.
            while (indent < line.length() && Character.isWhitespace(line.charAt(indent))) {
                indent++;
            }
            if (indent < line.length()) {
                minIndent = Math.min(minIndent, indent);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < lines.size(); index++) {
            String line = lines.get(index);
            // Only a blank first or last line is dropped; blank lines in the middle are kept and
            // cut down to at most the indent.
            if ((index == 0 || index == lines.size() - 1) && isBlank(line)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            // With no non-blank line, minIndent stays MAX_VALUE and nothing is cut. Otherwise,
            // lines "  a" and "    b" have minimum 2 and become "a" and "  b".
            sb.append(line.substring(Math.min(line.length(), minIndent == Integer.MAX_VALUE ? 0 : minIndent)));
        }
        return sb.toString();
    }
}
