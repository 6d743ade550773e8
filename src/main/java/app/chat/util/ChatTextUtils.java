/*
 * Static text helpers for chat markdown. They find, extract, strip and split image markdown and
 * tables, turn citation markers into numbered links resolved against metadata entries, rewrite
 * math spans into $$ blocks, parse a search description and query list, and test email and web URL
 * shape. replaceCitationsWithLinks drives a chain: countOccurrences and circledNumber fix the
 * starting label, findUrlByIndex resolves each citation, and replaceNumberUrls makes a last pass.
 * The class holds no mutable state. Most methods compile their own Pattern per call, and only the
 * two static patterns are shared.
 */
package app.chat.util;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.bean.chatdata.MSearchData;

import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ChatTextUtils {

    /**
     * True when text holds at least one ![alt](target) anywhere, since find() does not need the
     * whole string to match. text must be non-null.
     */
    public static boolean containsMarkdownImage(String text) {
        Pattern pattern = Pattern.compile("!\\[.*?\\]\\((.*?)\\)");
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }

    /**
     * Counts non-overlapping occurrences. After each hit the search resumes past the match, so
     * "aaa" holds "aa" once, not twice.
     */
    public static int countOccurrences(String text, String substring) {
        int count = 0;
        int index = 0;
        while ((index = text.indexOf(substring, index)) != -1) {
            count++;
            index += substring.length();
        }
        return count;
    }

    /**
     * Returns the target of the first ![alt](target) only, and later images are ignored. Null
     * comes back for null input or when there is no image.
     */
    public static String extractImageUrl(String markdown) {
        if (markdown == null) {
            return null;
        }
        Pattern pattern = Pattern.compile("!\\[.*?\\]\\((.*?)\\)");
        Matcher matcher = pattern.matcher(markdown);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Deletes every image markdown, alt text included, then trims the whitespace left at either
     * end.
     */
    public static String removeMarkdownImages(String markdown) {
        return markdown.replaceAll("!\\[.*?\\]\\((.*?)\\)", "").trim();
    }

    /**
     * Turns citation markers such as 【3†source】 into numbered links. Labels start after the count
     * of label characters already in the text, so new labels don't repeat existing ones. When
     * metadata entry 3 has a URL, the link target becomes number_ plus that URL; otherwise it
     * becomes number_ plus the running count. List elements must be ChatLeftData.MetaDataList or
     * null, because findUrlByIndex casts them.
     */
    public static String replaceCitationsWithLinks(String originalString, ArrayList metaDataList) {
        // With no metadata there is nothing to link to, so the markers are only stripped.
        if (CollectionUtils.isEmpty(metaDataList)) {
            return removeCitations(originalString);
        }

        // Only 1 to 20 have distinct results in circledNumber, so only those are counted.
        int maxLength = 20;

        int totalCounts = 0;

        // Example: if the text already holds the characters for 1 and 2 once each, totalCounts is
        // 2 and the first new citation is labelled with circledNumber(3). For 11 to 19 the
        // searched string includes its trailing space, so only occurrences followed by a space
        // count.
        for (int i = 1; i <= maxLength; i++) {
            String circledNumber = circledNumber(i);
            int count = countOccurrences(originalString, circledNumber);
            totalCounts += count;
        }

        // 定义匹配模式
        Pattern patternAll = Pattern.compile("【(\\d+)(†[^】]*】)");
        Pattern patternTopSpace = Pattern.compile("(\\) )(\\[)");

        // 使用StringBuffer来构建最终的字符串
        StringBuffer resultString = new StringBuffer();

        // 匹配原始字符串中的所有【】内容
        Matcher matcherAll = patternAll.matcher(originalString);
        while (matcherAll.find()) {

            // If the digits in group 1 overflow an int, parseInt throws. The catch then leaves
            // matchedInt at 0, and the lookup uses index 0.
            int matchedInt = 0;
            try {
                if (!TextUtils.isEmpty(matcherAll.group(1))) {
                    matchedInt = Integer.parseInt(matcherAll.group(1));
                    Log.d("jdoe", "getClickSpan: " + matchedInt);
                }
            } catch (Exception e) {
            }

            // 使用appendReplacement来替换匹配到的内容
            if (!TextUtils.isEmpty(findUrlByIndex(metaDataList, matchedInt))) {
                Log.d("jdoe", "getClickSpan: " + matchedInt + "网站/" + findUrlByIndex(metaDataList, matchedInt));
                // Output is "[ <circled>](number_<url>)" followed by a zero-width space, U+200B.
                // The url is quoted before appendReplacement, so a "$" or "\" in it is kept as is.
                matcherAll.appendReplacement(resultString, Matcher.quoteReplacement("[ " + circledNumber(totalCounts + 1) + "](number_" + findUrlByIndex(metaDataList, matchedInt) + ")\u200B"));
            } else {
                // This replacement holds no $ or \ for appendReplacement to read, so it is passed
                // unquoted. The target is the count before the increment below; for example,
                // number_2 appears while the label shows circledNumber(3).
                matcherAll.appendReplacement(resultString, "[ " + circledNumber(totalCounts + 1) + "](number_" + totalCounts + ")\u200B");
            }
            // Each citation moves the label on by one. Past 20, circledNumber keeps returning the
            // result for 20.
            totalCounts++;
        }
        // 添加剩余的字符串部分
        matcherAll.appendTail(resultString);

        String out = resultString.toString();
        // A final pass resolves any [ ](number_N) link whose brackets hold only whitespace, using
        // the same metadata.
        out = replaceNumberUrls(out, metaDataList);

        return out;
    }

    /**
     * Returns the first http or https URL written inside parentheses, such as the target of a
     * markdown link. The URL ends at the first whitespace or closing parenthesis.
     */
    public static String extractFirstUrl(String input) {
        // 定义正则表达式模式
        String regex = "\\((https?://[^\\s)]+)\\)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);

        // 查找第一个匹配项
        if (matcher.find()) {
            return matcher.group(1); // 返回括号中的 URL
        } else {
            return ""; // 如果没有找到，返回空字符串
        }
    }


    /**
     * number up to 10 gives consecutive chars counting from 10102; for example, 3 gives char 10104.
     * Values 11–19 give consecutive escapes followed by a space. Any other value above 10 gives
     * the same result as 20.
     */
    public static String circledNumber(int number) {
        if (number <= 10) {
            char circled = (char) (10102 + number - 1);
            return circled + "";
        }
        if (number == 11) {
            return "\u24EB ";
        } else if (number == 12) {
            return "\u24EC ";
        } else if (number == 13) {
            return "\u24ED ";
        } else if (number == 14) {
            return "\u24EE ";
        } else if (number == 15) {
            return "\u24EF ";
        } else if (number == 16) {
            return "\u24F0 ";
        } else if (number == 17) {
            return "\u24F1 ";
        } else if (number == 18) {
            return "\u24F2 ";
        } else if (number == 19) {
            return "\u24F3 ";
        } else {
            return "\u24F4 ";
        }
    }


    /**
     * Rewrites every math span into a $$…$$ block. The alternatives are tried left to right at
     * each position, so $$x$$ is taken as one span rather than two $ spans. DOTALL lets spans
     * cross lines, and \6 requires end{} to name the same environment as begin{}. Environment
     * spans keep their begin/end text and are only wrapped. Example: \(a\) gives content a, which
     * is emitted as $$a$$.
     */
    public static String normalizeMathDelimiters(String content) {
        String normalized = content;

        try {
            Pattern pattern = Pattern.compile(
                    "(\\$\\$(.*?)\\$\\$|\\\\\\[(.*?)\\\\\\]|\\\\\\((.*?)\\\\\\)|\\$(.*?)\\$|\\\\?begin\\{([^\\}]+)\\}(.*?)end\\{\\6\\})",
                    Pattern.DOTALL
            );

            Matcher matcher = pattern.matcher(normalized);
            StringBuffer result = new StringBuffer();

            while (matcher.find()) {
                String mathContent = matcher.group();

                // Each branch strips only its own delimiters. The length checks keep substring in
                // range when the span is no longer than its delimiters.
                if (mathContent.startsWith("$$") && mathContent.endsWith("$$")) {
                    if (mathContent.length() >= 4) {
                        mathContent = mathContent.substring(2, mathContent.length() - 2);
                    }
                } else if (mathContent.startsWith("\\[") && mathContent.endsWith("\\]")) {
                    if (mathContent.length() >= 4) {
                        mathContent = mathContent.substring(2, mathContent.length() - 2);
                    }
                } else if (mathContent.startsWith("\\(") && mathContent.endsWith("\\)")) {
                    if (mathContent.length() >= 4) {
                        mathContent = mathContent.substring(2, mathContent.length() - 2);
                    }
                } else if (mathContent.startsWith("$") && mathContent.endsWith("$")) {
                    if (mathContent.length() >= 2) {
                        mathContent = mathContent.substring(1, mathContent.length() - 1);
                    }
                } else if (mathContent.startsWith("begin{")) { // 检查是否是环境模式
                    if (mathContent.contains("end{")) {
                    }
                }

                // 后处理：将 align* 替换为 align，并转义反斜杠
                mathContent = mathContent.replaceAll("align\\*", "align");
                // appendReplacement reads \ and $ as escapes, so each backslash is doubled and the
                // $$ wrappers below are escaped. For example, \frac comes out as \frac and is not
                // read as a group reference.
                mathContent = mathContent.replaceAll("\\\\", "\\\\\\\\");
                mathContent = "\\$\\$" + mathContent + "\\$\\$";

                matcher.appendReplacement(result, mathContent);
            }
            matcher.appendTail(result);
            // normalized changes only after the whole loop and appendTail succeed, so a failure
            // part way through leaves the input as the result.
            normalized = result.toString();

        } catch (Exception e) {
            // 出错时返回原内容
        }

        return normalized;
    }

    /**
     * Reads description from the first description="…" that has no inner quote and at least one
     * character. Reads the list from the first queries=[…], which ends at the first ]. Items are
     * split on commas followed by optional spaces, and each loses one leading and one trailing
     * quote; for example, queries=["a", "b"] gives a and b. Either field stays null when its key
     * is absent.
     */
    public static MSearchData parseSearchData(String input) {

        Pattern patternDescription = Pattern.compile("description=\"([^\"]+)\"");

        // 创建 Matcher 对象
        Matcher matcherDescription = patternDescription.matcher(input);

        // 提取 description
        String description = null;
        if (matcherDescription.find()) {
            description = matcherDescription.group(1);
        }

        Pattern patternQueries = Pattern.compile("queries=\\[(.*?)\\]");
        // 创建 Matcher 对象
        Matcher matcherQueries = patternQueries.matcher(input);

        // 提取 queries 列表
        List<String> queries = null;
        if (matcherQueries.find()) {
            // Arrays.asList gives a fixed-size list backed by the array, so set() works on it
            // while add or remove would throw.
            queries = Arrays.asList(matcherQueries.group(1).split(",\\s*"));
            // 去掉引号
            for (int i = 0; i < queries.size(); i++) {
                queries.set(i, queries.get(i).replaceAll("^\"|\"$", ""));
            }
        }

        return new MSearchData(description, queries);
    }

    /**
     * Deletes each 【digits†…】 citation marker, and the text on either side is joined with no space
     * added.
     */
    public static String removeCitations(String text) {
        // 定义正则表达式模式
        Pattern pattern = Pattern.compile("【(\\d+)(†[^】]*】)");
        StringBuffer result = new StringBuffer();

        // 创建 Matcher 对象
        Matcher matcher = pattern.matcher(text);

        // 使用 Matcher 对象进行查找和替换
        while (matcher.find()) {
            // 将匹配的内容替换为空字符串
            matcher.appendReplacement(result, "");
        }
        // 添加剩余的字符串部分
        matcher.appendTail(result);

        return result.toString();
    }


    /**
     * Deletes every [label](target) link, label included. An empty label or target does not match,
     * and a ] in the label or a ) in the target ends the match early.
     */
    public static String removeMarkdownLinks(String text) {
        // 定义正则表达式模式
        Pattern pattern = Pattern.compile("\\[([^\\]]+)\\]\\([^\\)]+\\)");
        StringBuffer result = new StringBuffer();

        // 创建 Matcher 对象
        Matcher matcher = pattern.matcher(text);

        // 使用 Matcher 对象进行查找和替换
        while (matcher.find()) {
            // 将匹配的内容替换为空字符串
            matcher.appendReplacement(result, "");
        }
        // 添加剩余的字符串部分
        matcher.appendTail(result);

        return result.toString();
    }

    /**
     * A linear scan that returns the URL of the first entry whose getIndex() equals index, so
     * duplicate indexes resolve to the earliest entry. Null elements are skipped, but any other
     * element must be a ChatLeftData.MetaDataList or the cast throws. It returns an empty string
     * when nothing matches.
     */
    public static String findUrlByIndex(List metaDataList, int index) {
        for (Object data : metaDataList) {
            ChatLeftData.MetaDataList metaData = (ChatLeftData.MetaDataList) data;
            if (metaData != null && metaData.getIndex() == index) {
                return metaData.getUrl();
            }
        }
        return "";
    }

    // 定义邮箱和URL的正则表达式
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$"
    );


    /**
     * Anchored at both ends. It needs the scheme http, https, ftp or file and at least two
     * characters after ://. The last character can't be punctuation such as . , ; : ? or !, so a
     * trailing full stop makes the match fail.
     */
    public static final Pattern URL_PATTERN = Pattern.compile(
            "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]+[-a-zA-Z0-9+&@#/%=~_|]$"
    );

    /**
     * 判断字符串是否符合邮箱地址格式
     * @param text 要检查的字符串
     * @return 如果符合邮箱地址格式返回 true，否则返回 false
     */
    public static boolean isEmailAddress(String text) {
        // Null and empty input return false before matching. The anchored pattern needs two or
        // more letters after the last dot.
        if (text == null || text.isEmpty()) {
            return false;
        }
        return EMAIL_PATTERN.matcher(text).matches();
    }

    /**
     * 判断字符串是否符合 URL 格式
     * @param text 要检查的字符串
     * @return 如果符合 URL 格式返回 true，否则返回 false
     */
    public static boolean isWebUrl(String text) {
        if (text == null) {
            return false;
        }
        // matches() requires the whole string to fit Android's WEB_URL pattern, so a URL inside
        // longer text returns false.
        return Patterns.WEB_URL.matcher(text).matches();
    }

    public static String removeNumberLinks(String text) {
        // Removes every [..](number_..) link, such as those replaceCitationsWithLinks emits. The
        // lazy groups keep each match to the shortest span.
        return Pattern.compile("\\[.*?\\]\\(number_.*?\\)").matcher(text).replaceAll("");
    }

    /**
     * Resolves links of the form [ ](number_7), with only whitespace in the brackets, by looking
     * up index 7 through findUrlByIndex and writing [ ](number_<url>). Unresolved links are kept
     * as they are. On any exception the input text is returned, because result is replaced only
     * after appendTail.
     */
    public static String replaceNumberUrls(String text, ArrayList metaDataList) {
        Log.d("jdoe", "replaceUrls: "+text);
        StringBuffer resultString = new StringBuffer();
        String result = text;
        try {
            // 定义正则表达式匹配 [ ](number_数字)
            String regex = "\\[\\s*\\]\\((number_(\\d+))\\)";
            Pattern pattern = Pattern.compile(regex);

            // 匹配原始字符串中的所有 [ ](number_数字)
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                // 提取数字部分
                int index = -1;
                if (!TextUtils.isEmpty(matcher.group(2))) {
                    index = Integer.parseInt(matcher.group(2));
                }

                // 根据数字查找对应的 URL
                String url = findUrlByIndex(metaDataList, index);

                // 如果找到对应的 URL，替换原字符串
                if (url != null && !url.isEmpty()) {
                    matcher.appendReplacement(resultString, String.format("[ ](number_%s)", url));
                } else {
                    // 如果没有找到对应的 URL，保持原答案不变
                    matcher.appendReplacement(resultString, matcher.group(0));
                }
            }
            // 添加剩余的字符串部分
            matcher.appendTail(resultString);

            result = resultString.toString();
        } catch (Exception e) {

        }


        return result;
    }

    /**
     * Splits text into ordered pieces, with each image markdown as its own piece and the text
     * between them as the others. Empty gaps are skipped, so "a![x](u)b" gives a, ![x](u) and b,
     * and empty input gives an empty array.
     */
    public static String[] splitImageMarkdown(String markdown) {
        List<String> parts = new ArrayList<>();
        Pattern pattern = Pattern.compile("!\\[.*?\\]\\((.*?)\\)");
        Matcher matcher = pattern.matcher(markdown);
        int lastEnd = 0;

        while (matcher.find()) {
            if (matcher.start() > lastEnd) {
                parts.add(markdown.substring(lastEnd, matcher.start()));
            }
            parts.add(matcher.group(0));
            lastEnd = matcher.end();
        }

        if (lastEnd < markdown.length()) {
            parts.add(markdown.substring(lastEnd));
        }

        return parts.toArray(new String[0]);
    }

    /**
     * Cuts out tables, meaning runs of lines that start and end with | and follow a blank line.
     * The two newlines before a table belong to neither piece, and trailing whitespace is trimmed.
     * Example: "intro\n\n|a|b|\n|1|2|\nend" gives intro, then the two rows joined by one newline,
     * then end.
     */
    public static String[] splitTables(String markdown) {
        List<String> parts = new ArrayList<>();
        // Without DOTALL, . stops at a newline, so each repetition covers exactly one row.
        Pattern pattern = Pattern.compile("\\n\\n(\\|.*?\\|\\s*(\\n|$))+");
        Matcher matcher = pattern.matcher(markdown);
        int lastEnd = 0;

        while (matcher.find()) {
            if (matcher.start() > lastEnd) {
                parts.add(markdown.substring(lastEnd, matcher.start()));
            }
            // 去掉匹配内容开头的两个换行符和末尾的空白字符
            parts.add(markdown.substring(matcher.start() + 2, matcher.end()).replaceAll("\\s+\\z", ""));
            lastEnd = matcher.end();
        }

        if (lastEnd < markdown.length()) {
            parts.add(markdown.substring(lastEnd));
        }

        return parts.toArray(new String[0]);
    }

}
