package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * A stand-in for the phone's SMS, which MicroEmulator does not have. MicroEmulator opens a URL
 * "sms://<number>" by loading this class (org.microemu.cldc.<protocol>.Connection), so it must be on
 * the emulator's own class path. Nothing is sent anywhere: each message is recorded as a line
 * "<number>TAB<text>" appended to ${user.home}/sms.log, and kept in {@link #sent} for tests.
 */
public class Connection implements ClosedConnection, MessageConnection {
    /** Every message sent in this JVM, as {number, text}, in order. */
    public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());

    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.number = name.substring("sms://".length());
        return connection;
    }

    /**
     * Any type gives a text message here, where the Wireless Messaging API throws
     * IllegalArgumentException for a type it does not know.
     */
    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public void setPayloadText(String data) {
                text = data;
            }

            public String getPayloadText() {
                return text;
            }
        };
    }

    public void send(Message msg) throws IOException {
        String text = ((TextMessage) msg).getPayloadText();
        sent.add(new String[] {number, text});
        Writer out = new OutputStreamWriter(
                new FileOutputStream(new File(System.getProperty("user.home"), "sms.log"), true), "UTF-8");
        try {
            out.write(number + "\t" + text + "\n");
        } finally {
            out.close();
        }
    }

    public void close() {
    }
}
