/*
 * Turns each .txt transcript under the scripts resource folder, subfolders included, into its own
 * JUnit dynamic test, named by its relative path and created in sorted path order. Each test
 * builds the expected output from the script and compares it with what Runner.run prints for the
 * same file, so the runner must echo each command line as "> command".
 */
package kd.hr.hbss;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import kd.bos.host.Runner;

/**
 * Runs every script under scripts/ through the runner. A script is a transcript: its command lines
 * and, after each, the lines it must print, each written as "| line".
 */
class ScriptTest {

    @TestFactory
    Stream<DynamicTest> scripts() throws Exception {
        Path root = Paths.get(ScriptTest.class.getResource("/scripts").toURI());
        return Files.walk(root).filter(p -> p.toString().endsWith(".txt")).sorted()
                .map(p -> DynamicTest.dynamicTest(root.relativize(p).toString(), () -> check(p)));
    }

    private static void check(Path script) throws Exception {
        // Blank and # lines are dropped; after trimming, "| ok" becomes "ok" and "list x" becomes
        // "> list x".
        String expected = Files.readAllLines(script, StandardCharsets.UTF_8).stream().map(String::trim)
                .filter(l -> !l.isEmpty() && !l.startsWith("#"))
                .map(l -> l.startsWith("|") ? l.substring(1).trim() : "> " + l)
                .collect(Collectors.joining("\n"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Runner.run(script, new PrintStream(out, true, "UTF-8"));
        // Removing carriage returns here and trimming each line below lets output with Windows
        // line endings or stray indentation still match.
        String actual = new String(out.toByteArray(), StandardCharsets.UTF_8).trim().replace("\r", "");
        assertEquals(expected, Stream.of(actual.split("\n")).map(String::trim).collect(Collectors.joining("\n")));
    }
}
