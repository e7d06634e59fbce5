/*
 * A JUnit rule that swaps System.out before each test for a stream writing both to the old stream
 * and to a buffer, and restores the old stream afterwards. Tests read the buffer with text(),
 * empty it with clear(), and check for a whole line with assertLine().
 */
package com.talrevex.zihunapp;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.rules.ExternalResource;

/**
 * Captures what is printed, the native stand-in's lines among it, while still printing it.
 */
public class NativeOutput extends ExternalResource
{
    private final ByteArrayOutputStream mCaptured = new ByteArrayOutputStream();
    private PrintStream mOriginal;

    @Override
    protected void before()
    {
        mOriginal = System.out;
        System.setOut(new PrintStream(mOriginal, true) {
            @Override
            public void write(byte[] buf, int off, int len)
            {
                super.write(buf, off, len);
                mCaptured.write(buf, off, len);
            }
        });
    }

    @Override
    protected void after()
    {
        System.setOut(mOriginal);
    }

    public String text()
    {
        System.out.flush();
        return mCaptured.toString();
    }

    public void clear()
    {
        mCaptured.reset();
    }

    public void assertLine(String line)
    {
        // The expected text must be followed by a newline, so "f(1)" does not match the start of
        // "f(12)".
        assertTrue("missing line: " + line + "\n" + text(), text().contains(line + "\n"));
    }
}
