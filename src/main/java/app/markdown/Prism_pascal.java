package app.markdown;

import io.noties.prism4j.Prism4j;

import static io.noties.prism4j.Prism4j.grammar;
import static io.noties.prism4j.Prism4j.pattern;
import static io.noties.prism4j.Prism4j.token;
import static java.util.regex.Pattern.CASE_INSENSITIVE;
import static java.util.regex.Pattern.compile;

/**
 * Highlighting grammar for Pascal code blocks: brace, paren-star and line comments, strings, numbers, keywords and operators.
 */
public class Prism_pascal {

    public static Prism4j.Grammar create(Prism4j prism4j) {
        return grammar(
                "pascal",
                token("comment", pattern(compile("\\(\\*[\\s\\S]+?\\*\\)|\\{[\\s\\S]+?\\}|//.*"))),
                token("string", pattern(compile("(?:'(?:''|[^'\\r\\n])*'(?!')|#[&$%]?[a-f\\d]+)+|\\^[a-z]", CASE_INSENSITIVE), false, true)),
                token("keyword", pattern(compile("\\b(?:absolute|and|array|asm|begin|case|const|constructor|destructor|div|do|downto|else|end|file|for|function|goto|if|implementation|inherited|inline|interface|label|mod|nil|not|object|of|operator|or|packed|procedure|program|record|reintroduce|repeat|self|set|shl|shr|string|then|to|type|unit|until|uses|var|while|with|xor|class|except|exports|finalization|finally|initialization|library|out|property|raise|resourcestring|threadvar|try)\\b", CASE_INSENSITIVE))),
                token("number", pattern(compile("(?:[&%]\\d+|\\$[a-f\\d]+)|\\b\\d+(?:\\.\\d+)?(?:e[+-]?\\d+)?", CASE_INSENSITIVE))),
                token("operator", pattern(compile("\\.\\.|\\*\\*|:=|<[<=>]?|>[>=]?|[+\\-*\\/]=?|[@^=]"))),
                token("punctuation", pattern(compile("\\(\\.|\\.\\)|[()\\[\\]:;,.]")))
        );
    }
}
