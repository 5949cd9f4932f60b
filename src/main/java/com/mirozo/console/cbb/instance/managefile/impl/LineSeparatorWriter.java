/*
 * Writer that passes text on to another writer with every CRLF turned into LF, so files rendered
 * from templates get Unix line endings. A CR at the end of one write is held back until the next
 * character shows whether it starts a CRLF; close writes a CR still held.
 */
package com.mirozo.console.cbb.instance.managefile.impl;

import java.io.IOException;
import java.io.Writer;

public class LineSeparatorWriter extends Writer {

    private final Writer out;

    private boolean pendingCR = false;

    public LineSeparatorWriter(Writer out) {
        this.out = out;
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        for (int i = off; i < off + len; i++) {
            char c = cbuf[i];
            if (pendingCR) {
                pendingCR = false;
                if (c != '\n') {
                    out.write('\r');
                }
            }
            if (c == '\r') {
                pendingCR = true;
            } else {
                out.write(c);
            }
        }
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        if (pendingCR) {
            pendingCR = false;
            out.write('\r');
        }
        out.close();
    }
}
