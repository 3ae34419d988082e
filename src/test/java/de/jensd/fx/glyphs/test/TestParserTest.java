/*
 * Runs TestParser.main with standard output captured and checks the style sheet text it echoes,
 * the parsed font-size declaration and its value.
 */
package de.jensd.fx.glyphs.test;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TestParserTest {

    @Test
    void printsTheDeclarationAndItsParsedValue() {
        // The original stream is put back in finally, so a failing main does not leave later
        // output going into the buffer.
        PrintStream stdout = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(buffer, true));
            TestParser.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String printed = buffer.toString();
        assertTrue(printed.startsWith("styleSheetText: {-fx-font-size: 3em;}"), printed);
        assertTrue(printed.contains("-fx-font-size: <Value>"), printed);
        assertTrue(printed.contains("<value>3.0em</value>"), printed);
    }
}
