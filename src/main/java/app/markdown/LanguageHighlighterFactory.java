/*
 * Resolves a fenced-code language name to a prism4j grammar, letting several aliases share one
 * grammar. Prism4j calls grammar() with a requested name and asks languages() which names exist.
 * The two methods list the same 41 names, so every advertised name resolves to a grammar. The
 * PrismBundle annotation names the grammars to bundle and a generated locator class name, while
 * this class does the matching by hand.
 */
package app.markdown;

import io.noties.prism4j.GrammarLocator;
import io.noties.prism4j.Prism4j;
import io.noties.prism4j.annotations.PrismBundle;
import io.noties.prism4j.languages.Prism_brainfuck;
import io.noties.prism4j.languages.Prism_c;
import io.noties.prism4j.languages.Prism_clike;
import io.noties.prism4j.languages.Prism_clojure;
import io.noties.prism4j.languages.Prism_cpp;
import io.noties.prism4j.languages.Prism_csharp;
import io.noties.prism4j.languages.Prism_css;
import io.noties.prism4j.languages.Prism_dart;
import io.noties.prism4j.languages.Prism_go;
import io.noties.prism4j.languages.Prism_groovy;
import io.noties.prism4j.languages.Prism_java;
import io.noties.prism4j.languages.Prism_javascript;
import io.noties.prism4j.languages.Prism_json;
import io.noties.prism4j.languages.Prism_kotlin;
import io.noties.prism4j.languages.Prism_latex;
import io.noties.prism4j.languages.Prism_makefile;
import io.noties.prism4j.languages.Prism_markdown;
import io.noties.prism4j.languages.Prism_markup;
import io.noties.prism4j.languages.Prism_python;
import io.noties.prism4j.languages.Prism_scala;
import io.noties.prism4j.languages.Prism_sql;
import io.noties.prism4j.languages.Prism_swift;
import io.noties.prism4j.languages.Prism_yaml;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Maps a code fence language name to a highlighting grammar built on the shared prism4j.
 */
@PrismBundle(include = {"brainfuck", "c", "clike", "clojure", "cpp", "csharp", "css", "dart", "go", "groovy",
        "java", "javascript", "json", "kotlin", "latex", "makefile", "markdown", "markup", "python", "scala",
        "sql", "swift", "yaml"}, grammarLocatorClassName = ".BundledGrammarLocator")
public class LanguageHighlighterFactory implements GrammarLocator {
    // Returns a fresh grammar built against the passed Prism4j, or null for an unknown name.
    // Matching is exact and case-sensitive, so "java" resolves while "Java" falls to the default.
    @Override
    public Prism4j.Grammar grammar(Prism4j prism4j, String lang) {
        // A switch on a String throws NullPointerException when lang is null, so callers must pass
        // a name.
        return switch (lang) {
            case "csharp", "dotnet" -> Prism_csharp.create(prism4j);
            case "python" -> Prism_python.create(prism4j);
            case "clojure", "lisp" -> Prism_clojure.create(prism4j);
            case "c" -> Prism_c.create(prism4j);
            case "css" -> Prism_css.create(prism4j);
            // Aliases in one case share a grammar: "html", "xml", "svg" and "mathml" all get the
            // markup grammar, just as "js" and "javascript" both get the JavaScript one.
            case "mathml", "svg", "xml", "html", "markup" -> Prism_markup.create(prism4j);
            case "latex" -> Prism_latex.create(prism4j);
            case "clike" -> Prism_clike.create(prism4j);
            case "json", "jsonp" -> Prism_json.create(prism4j);
            case "sh", "bash", "makefile" -> Prism_makefile.create(prism4j);
            case "objc", "swift" -> Prism_swift.create(prism4j);
            case "groovy" -> Prism_groovy.create(prism4j);
            case "kotlin" -> Prism_kotlin.create(prism4j);
            case "scala" -> Prism_scala.create(prism4j);
            case "dart" -> Prism_dart.create(prism4j);
            case "cpp" -> Prism_cpp.create(prism4j);
            case "yaml" -> Prism_yaml.create(prism4j);
            case "visualbasic" -> Prism_visualbasic.create(prism4j);
            case "pascal" -> Prism_pascal.create(prism4j);
            case "qbasic" -> Prism_qbasic.create(prism4j);
            case "basic" -> Prism_basic.create(prism4j);
            case "x86asm" -> Prism_x86asm.create(prism4j);
            case "6502asm" -> Prism_6502asm.create(prism4j);
            case "go", "rust" -> Prism_go.create(prism4j);
            case "sql" -> Prism_sql.create(prism4j);
            case "java" -> Prism_java.create(prism4j);
            case "js", "javascript" -> Prism_javascript.create(prism4j);
            case "brainfuck" -> Prism_brainfuck.create(prism4j);
            case "markdown" -> Prism_markdown.create(prism4j);
            // Unknown names yield null rather than a fallback grammar, so the caller must handle a
            // missing result.
            default -> null;
        };
    }

    // Advertises the supported names. Keep it in step with the switch above: a name added to only
    // one of them either never resolves or is never advertised.
    @Override
    public Set<String> languages() {
        // Builds a new mutable set on each call, so a caller may change the result without
        // affecting later calls.
        return new HashSet<>(Arrays.asList("csharp", "dotnet", "python", "clojure", "lisp", "c", "css",
                "mathml", "svg", "xml", "html", "markup", "latex", "clike", "json", "jsonp", "sh", "bash",
                "makefile", "objc", "swift", "groovy", "kotlin", "scala", "dart", "cpp", "yaml",
                "visualbasic", "pascal", "qbasic", "basic", "x86asm", "6502asm", "go", "rust", "sql",
                "java", "js", "javascript", "brainfuck", "markdown"));
    }
}
