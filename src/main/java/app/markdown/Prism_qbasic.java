package app.markdown;

import io.noties.prism4j.Prism4j;

import static io.noties.prism4j.Prism4j.grammar;
import static io.noties.prism4j.Prism4j.pattern;
import static io.noties.prism4j.Prism4j.token;
import static java.util.regex.Pattern.CASE_INSENSITIVE;
import static java.util.regex.Pattern.compile;

/**
 * Highlighting grammar for QBasic code blocks: BASIC with apostrophe comments and typed names.
 */
public class Prism_qbasic {

    public static Prism4j.Grammar create(Prism4j prism4j) {
        return grammar(
                "qbasic",
                token("comment", pattern(compile("(?:'|REM\\b).*", CASE_INSENSITIVE))),
                token("string", pattern(compile("\"[^\"\\r\\n]*\""), false, true)),
                token("number", pattern(compile("&[HO][\\dA-F]+\\b|(?:\\b\\d+\\.?\\d*|\\B\\.\\d+)(?:[ED][+-]?\\d+)?[!#%&]?", CASE_INSENSITIVE))),
                token("keyword", pattern(compile("\\b(?:AS|CALL|CASE|CLS|COMMON|CONST|DATA|DECLARE|DEF|DIM|DO|DOUBLE|ELSE|ELSEIF|END|EXIT|FOR|FUNCTION|GOSUB|GOTO|IF|INPUT|INTEGER|LET|LINE|LOCATE|LONG|LOOP|NEXT|ON|OPEN|PRINT|RANDOMIZE|READ|REDIM|RESTORE|RETURN|SCREEN|SELECT|SHARED|SINGLE|SLEEP|STATIC|STEP|STRING|SUB|SWAP|THEN|TO|TYPE|UNTIL|WEND|WHILE|WRITE)\\b", CASE_INSENSITIVE))),
                token("function", pattern(compile("\\b(?:ABS|ASC|ATN|CHR\\$|CINT|COS|EXP|FIX|INKEY\\$|INSTR|INT|LCASE\\$|LEFT\\$|LEN|LOG|LTRIM\\$|MID\\$|RIGHT\\$|RND|RTRIM\\$|SGN|SIN|SPACE\\$|SQR|STR\\$|TAN|TIMER|UCASE\\$|VAL)(?!\\w)", CASE_INSENSITIVE))),
                token("operator", pattern(compile("<[=>]?|>=?|[+\\-*\\/\\\\^=]|\\b(?:AND|EQV|IMP|MOD|NOT|OR|XOR)\\b", CASE_INSENSITIVE))),
                token("punctuation", pattern(compile("[,;:()]")))
        );
    }
}
