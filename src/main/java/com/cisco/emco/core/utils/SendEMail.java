/*
 * Holds the parts of one e-mail in fields set by constructors or setters, then send builds a
 * JavaMail MimeMessage from them and hands it to Transport. The message is always multipart: a
 * plain-text body part first, then one part per entry in the attachment table, which maps the name
 * shown to the recipient to a file path. The SMTP host is the only session property set here.
 */
package com.cisco.emco.core.utils;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Wrapper utility class for sending mail from java using Javamail API.
 */
public class SendEMail	{
	private String to;
	private String replyTo;
	private String from;
	private String smtphost;
	private String subject;
	private String body;
	private String cc;
	private String bcc;
	/**
	 * Attachment display name to file path; attaching under a name already present replaces the
	 * earlier path.
	 */
	private Hashtable attachfiles= new Hashtable();
	private boolean debug;
	
	public SendEMail() {}
	
	public SendEMail(String to_, String from_, String smtphost_,
	                 String subject_, String body_, boolean debug_) {
		this();
		
		setTo(to_);
		setFrom(from_);
		setHost(smtphost_);
		setSubject(subject_);
		setBody(body_);
		setDebug(debug_);
	}
	
	public SendEMail(String to_, String from_, String smtphost_,
	                 String subject_, String body_, String cc_,
				     Vector attachfiles_, boolean debug_) {
		this(to_, from_, smtphost_, subject_, body_, debug_);
		
		setCC(cc_);

		// attachfiles_ must not be null; each element is used as both the file path and the
		// attachment name.
		Enumeration e= attachfiles_.elements();
		while (e.hasMoreElements())
			attachFile((String)e.nextElement());
	}
	
	public SendEMail(String to_, String from_, String smtphost_,
	                 String subject_, String body_, String cc_,
				     Hashtable attachfiles_, boolean debug_) {
		this(to_, from_, smtphost_, subject_, body_, debug_);
		
		setCC(cc_);

		// A non-null table is stored as is, not copied, so later attachFile calls also add to the
		// caller's table.
		if (attachfiles_ != null)
			attachfiles= attachfiles_;
	}
	
	public void setTo(String to_) {
		this.to= to_;
	}
	
	public void setFrom(String from_) {
		this.from= from_;
	}
	
	public void setHost(String smtphost_) {
		this.smtphost= smtphost_;
	}
	
	public void setSubject(String subject_) {
		this.subject= subject_;
	}
	
	public void setBody(String body_) {
		this.body= body_;
	}

	public void setDebug(boolean debug_) {
		this.debug= debug_;
	}
	
	public void setCC(String cc_) {
		this.cc= cc_;
	}

	public void setBCC(String bcc_) {
		this.bcc= bcc_;
	}
	
    public void setReplyTo(String replyTo_) {
        this.replyTo = replyTo_;
    }
	

	public void attachFile(String filename_) {
		attachFile(filename_, filename_);
	}
	
	public void attachFile(String file_, String name_) {
		attachfiles.put(name_, file_);
	}

	public void setAttachFile(Hashtable hashFile) {
		this.attachfiles = hashFile;
	}

	public void send() throws MessagingException 
	{
		java.util.Properties properties= new java.util.Properties();
		properties.put("mail.smtp.host", this.smtphost);
		
		Session session = Session.getInstance(properties, null);
		session.setDebug(debug);
		
		MimeMessage msg= new MimeMessage(session);
		msg.setFrom(new InternetAddress(this.from));
		
		// Reply-To is set only for a non-empty value, while CC and BCC below are set whenever
		// non-null. Each address string is parsed as a comma-separated list.
		if(replyTo!=null && !replyTo.equals(""))
		{	
			InternetAddress l_reply_addr[] = InternetAddress.parse(this.replyTo);
			msg.setReplyTo(l_reply_addr);
		}	

		msg.setSentDate(new Date());
		
		// A malformed address list throws AddressException, a MessagingException subtype.
		InternetAddress address[] = InternetAddress.parse(this.to);
		msg.setRecipients(Message.RecipientType.TO, address);
		
		if (this.cc != null) {
			address= InternetAddress.parse(this.cc);
			msg.setRecipients(Message.RecipientType.CC, address);
		}
		
		if (this.bcc != null) {
			address= InternetAddress.parse(this.bcc);
			msg.setRecipients(Message.RecipientType.BCC, address);
		}
		
		msg.setSubject(this.subject);
		
		MimeBodyPart messageBodyPart;
		
		Multipart mp= new MimeMultipart();

		// Create the message part
		messageBodyPart= new MimeBodyPart();

		// Fill the message
		messageBodyPart.setText(this.body);
		mp.addBodyPart(messageBodyPart);
			
		// Create attachments
		if (this.attachfiles != null) {
			// Attachments are added in Hashtable key order, which need not match the order they
			// were attached.
			Enumeration e= this.attachfiles.keys();
			String filename;
			
			while (e.hasMoreElements()) {
				filename= (String)e.nextElement();
				
				messageBodyPart= new MimeBodyPart();
	
				// The file is read when the message is written out during Transport.send, so a
				// missing file fails there.
				FileDataSource fds= new FileDataSource((String)this.attachfiles.get(filename));

				messageBodyPart.setDataHandler(new DataHandler(fds));
				
				// Attachment name is the key the file was registered under
				messageBodyPart.setFileName(filename);
				
				mp.addBodyPart(messageBodyPart);
			}
		}
			
		msg.setContent(mp);
	
		msg.setSentDate(new Date());
		
		// Each call builds a new session and message from the current fields, so the same object
		// can be sent again after changing them.
		Transport.send(msg);
	}
}
