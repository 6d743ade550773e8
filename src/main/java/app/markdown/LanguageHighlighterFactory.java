package app.markdown;

import e6.i_2;
import e6.k_2;
import e6.l_2;
import e6.n_2;
import e6.o_2;
import e6.p_2;

import zq.h_2;

/**
 * Maps a code fence language name to a highlighting grammar built on the shared compositeRule.
 */
public class LanguageHighlighterFactory implements zq.e_2 {
    @Override
    public h_2.a_2 a(h_2 compositeRule, String lang) {
        // Matching is exact and case-sensitive, so "Python" or "py" reach default and return null.
        // Aliases share a grammar, for example "go" and "rust", or "objc" and "swift". A null lang
        // throws NullPointerException.
        return switch (lang) {
            case "csharp", "dotnet" -> e6.f_2.a(compositeRule);
            case "python" -> ko.k_2.a(compositeRule);
            case "clojure", "lisp" -> ko.b_2.a(compositeRule);
            case "c" -> e6.c_2.a(compositeRule);
            case "css" -> ko.c_2.a(compositeRule);
            case "mathml", "svg", "xml", "html", "markup" -> ko.j_2.a(compositeRule);
            case "latex" -> ko.h_2.a(compositeRule);
            case "clike" -> e6.d_2.a(compositeRule);
            case "json", "jsonp" -> i_2.a(compositeRule);
            case "sh", "bash", "makefile" -> e6.j_2.a(compositeRule);
            case "objc", "swift" -> ko.m_2.a(compositeRule);
            case "groovy" -> ko.f_2.a(compositeRule);
            case "kotlin" -> ko.g_2.a(compositeRule);
            case "scala" -> ko.l_2.a(compositeRule);
            case "dart" -> ko.d_2.a(compositeRule);
            case "cpp" -> e6.e_2.a(compositeRule);
            case "yaml" -> p_2.a(compositeRule);
            case "visualbasic" -> n_2.a(compositeRule);
            case "pascal" -> k_2.a(compositeRule);
            case "qbasic" -> l_2.a(compositeRule);
            case "basic" -> e6.b_2.a(compositeRule);
            case "x86asm" -> o_2.a(compositeRule);
            case "6502asm" -> e6.a_2.a(compositeRule);
            case "go", "rust" -> ko.e_2.a(compositeRule);
            case "sql" -> e6.m_2.a(compositeRule);
            case "java" -> e6.g_2.a(compositeRule);
            case "js", "javascript" -> e6.h_2.a(compositeRule);
            case "brainfuck" -> ko.a_2.a(compositeRule);
            case "markdown" -> ko.i_2.b(compositeRule);
            default -> null;
        };
    }
}
