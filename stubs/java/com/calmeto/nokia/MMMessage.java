// Stand-in for the MMS library's message: keeps the m-send-req header values and the parts.
package com.calmeto.nokia;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MMMessage {
    private byte version = (byte) 0x90, messageType = (byte) 0x80;
    private byte messageClass, priority, senderVisibility; // 0 = not set
    private String transactionId, from, subject, contentType;
    private Date date;
    private boolean deliveryReport, readReply;
    private final List<String> to = new ArrayList<String>();
    private final List<MMContent> contents = new ArrayList<MMContent>();

    public void setVersion(byte v) { version = v; }
    public byte getVersion() { return version; }
    public void setMessageType(byte t) { messageType = t; }
    public byte getMessageType() { return messageType; }
    public void setTransactionId(String id) { transactionId = id; }
    public String getTransactionId() { return transactionId; }
    public void setDate(Date d) { date = d; }
    public Date getDate() { return date; }
    public void setFrom(String f) { from = f; }
    public String getFrom() { return from; }
    public void addToAddress(String address) { to.add(address); }
    public List<String> getToAddresses() { return to; }
    public void setDeliveryReport(boolean b) { deliveryReport = b; }
    public boolean getDeliveryReport() { return deliveryReport; }
    public void setReadReply(boolean b) { readReply = b; }
    public boolean getReadReply() { return readReply; }
    public void setSenderVisibility(byte v) { senderVisibility = v; }
    public byte getSenderVisibility() { return senderVisibility; }
    public void setSubject(String s) { subject = s; }
    public String getSubject() { return subject; }
    public void setMessageClass(byte c) { messageClass = c; }
    public byte getMessageClass() { return messageClass; }
    public void setPriority(byte p) { priority = p; }
    public byte getPriority() { return priority; }
    public void setContentType(String t) { contentType = t; }
    public String getContentType() { return contentType; }
    public void addContent(MMContent c) { contents.add(c); }
    public List<MMContent> getContents() { return contents; }
}
