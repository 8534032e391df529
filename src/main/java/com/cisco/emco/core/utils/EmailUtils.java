package com.cisco.emco.core.utils;

import com.cisco.emco.core.exceptions.EMCOException;

import java.util.Hashtable;

import javax.mail.MessagingException;

/**
 * Helper class that provides generic methods for sending email.
 */
public class EmailUtils
{
    /**
     * Send email method.
     * @param aTo         String of address to send email to.
     * @param aCC         String of CC addresses.
     * @param aFrom       String of from email address.
     * @param aSubject    String of subject text.
     * @param aBody       String of body text.
     * @param aHost       String of SMTP host.
     * @param aAttachFiles Hashtable of files to attach to e-mail.
     * @throws EMCOException if an error occurs.
     */
    public void send(String aTo, String aCC, String aFrom,
        String aSubject, String aBody, String aHost,
        Hashtable aAttachFiles)
        throws EMCOException
    {
        // A new SendEMail is built for each call, so no message state is carried over between
        // sends.
        SendEMail sMail = new SendEMail();

        sMail.setTo(aTo);
        sMail.setCC(aCC);
        sMail.setFrom(aFrom);
        sMail.setSubject(aSubject);
        sMail.setBody(aBody);
        sMail.setHost(aHost);
        sMail.setAttachFile(aAttachFiles);

        try {
            sMail.send();
        } catch (MessagingException lException) {
            // The MessagingException is wrapped, and the message names the To address.
            throw new EMCOException("MessaginException occurred trying to send email to " + aTo, lException);
        }
    }
}
