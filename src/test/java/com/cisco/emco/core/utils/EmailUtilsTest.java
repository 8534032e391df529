/*
 * Sends one mail with an attachment through EmailUtils to a GreenMail SMTP server and reads back
 * what that server received. The server is started before and stopped after each test. The second
 * address passed to send is the CC recipient, the last two arguments are the mail host and a map
 * from attachment name to file path, and the assertions check the subject, body, attachment name
 * and copies received.
 */
package com.cisco.emco.core.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class EmailUtilsTest {

    /**
     * A fresh server for each test, so the received messages hold only that test's mail.
     */
    private GreenMail mailServer;

    @Before
    public void startMailServer() {
        // JavaMail's default SMTP port, since the code sets none
        mailServer = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mailServer.start();
    }

    @After
    public void stopMailServer() {
        mailServer.stop();
    }

    @Test
    public void mailGoesOutThroughTheGivenHost() throws Exception {
        File report = File.createTempFile("report", ".csv");
        report.deleteOnExit();
        FileWriter writer = new FileWriter(report);
        writer.write("part,qty\n");
        writer.close();
        Hashtable attachments = new Hashtable();
        // The attachment name maps to the file's path, and that name becomes the part's file name.
        attachments.put("report.csv", report.getPath());

        // The host argument points the mail at the local test server.
        new EmailUtils().send("planner@plant.test", "buyer@supply.test", "emco@example.test",
            "Weekly report", "See the attached report.", "127.0.0.1", attachments);

        // the server keeps one copy of the message for the To and one for the CC recipient
        MimeMessage[] received = mailServer.getReceivedMessages();
        assertEquals(2, received.length);
        // Matching message ids show that both copies come from a single send.
        assertEquals(received[0].getMessageID(), received[1].getMessageID());
        assertEquals("Weekly report", received[0].getSubject());
        assertEquals("buyer@supply.test", received[0].getRecipients(Message.RecipientType.CC)[0].toString());
        // The body text is part 0 and the attachment is part 1 of a multipart message.
        MimeMultipart parts = (MimeMultipart) received[0].getContent();
        assertEquals("See the attached report.", parts.getBodyPart(0).getContent());
        assertEquals("report.csv", parts.getBodyPart(1).getFileName());
    }
}
