package app.markdown;

import io.noties.prism4j.Prism4j;

import static io.noties.prism4j.Prism4j.grammar;
import static io.noties.prism4j.Prism4j.pattern;
import static io.noties.prism4j.Prism4j.token;
import static java.util.regex.Pattern.CASE_INSENSITIVE;
import static java.util.regex.Pattern.MULTILINE;
import static java.util.regex.Pattern.compile;

/**
 * Highlighting grammar for x86 assembly code blocks: comments, strings, labels, directives, registers, numbers and operators.
 */
public class Prism_x86asm {

    public static Prism4j.Grammar create(Prism4j prism4j) {
        return grammar(
                "x86asm",
                token("comment", pattern(compile(";.*$", MULTILINE))),
                token("string", pattern(compile("([\"'`])(?:\\\\.|(?!\\1)[^\\\\\\r\\n])*\\1"), false, true)),
                token("label", pattern(compile("(^\\s*)[A-Za-z._?$][\\w.?$@~#]*:", MULTILINE), true)),
                token("keyword", pattern(compile("\\[?BITS (?:16|32|64)\\]?|^\\s*section\\s*[a-zA-Z.]+:?|(?:extern|global)[^;\\r\\n]*|(?:CPU|FLOAT|DEFAULT).*$|\\b(?:db|dw|dd|dq|dt|resb|resw|resd|resq|equ|times|section|segment|global|extern|org|align)\\b", MULTILINE | CASE_INSENSITIVE))),
                token("register", pattern(compile("\\b(?:st\\d|[xyz]mm\\d\\d?|[cdt]r\\d|r\\d\\d?[bwd]?|[er]?[abcd]x|[abcd][hl]|[er]?(?:bp|sp|si|di)|[cdefgs]s)\\b", CASE_INSENSITIVE))),
                token("number", pattern(compile("(?:\\b|(?=\\$))(?:0[hx](?:\\.[\\da-f]+|[\\da-f]+(?:\\.[\\da-f]+)?)(?:p[+-]?\\d+)?|\\d[\\da-f]+[hx]|\\$\\d[\\da-f]*|0[oq][0-7]+|[0-7]+[oq]|0[by][01]+|[01]+[by]|0[dt]\\d+|(?:\\d+(?:\\.\\d+)?|\\.\\d+)(?:\\.?e[+-]?\\d+)?[dt]?)\\b", CASE_INSENSITIVE))),
                token("operator", pattern(compile("[\\[\\]*+\\-/%<>=&|$!]")))
        );
    }
}
