package app.markdown;

import io.noties.prism4j.Prism4j;

import static io.noties.prism4j.Prism4j.grammar;
import static io.noties.prism4j.Prism4j.pattern;
import static io.noties.prism4j.Prism4j.token;
import static java.util.regex.Pattern.CASE_INSENSITIVE;
import static java.util.regex.Pattern.compile;

/**
 * Highlighting grammar for 6502 assembly code blocks: comments, directives, strings, opcodes, numbers, registers and punctuation.
 */
public class Prism_6502asm {

    public static Prism4j.Grammar create(Prism4j prism4j) {
        return grammar(
                "6502asm",
                token("comment", pattern(compile(";.*"))),
                token("directive", pattern(compile("\\.\\w+(?= )"))),
                token("string", pattern(compile("([\"'])(?:\\\\.|(?!\\1)[^\\\\\\r\\n])*\\1"), false, true)),
                token("opcode", pattern(compile("\\b(?:adc|and|asl|bcc|bcs|beq|bit|bmi|bne|bpl|brk|bvc|bvs|clc|cld|cli|clv|cmp|cpx|cpy|dec|dex|dey|eor|inc|inx|iny|jmp|jsr|lda|ldx|ldy|lsr|nop|ora|pha|php|pla|plp|rol|ror|rti|rts|sbc|sec|sed|sei|sta|stx|sty|tax|tay|tsx|txa|txs|tya)\\b", CASE_INSENSITIVE))),
                token("number", pattern(compile("(?:\\$[\\da-f]{2}\\b|\\$[\\da-f]{4}\\b|#\\$[\\da-f]{2}\\b|#%[01]+\\b|#\\d+\\b|%[01]+\\b|\\b\\d+\\b)", CASE_INSENSITIVE))),
                token("register", pattern(compile("\\b[xya]\\b", CASE_INSENSITIVE))),
                token("punctuation", pattern(compile("[(),:]")))
        );
    }
}
