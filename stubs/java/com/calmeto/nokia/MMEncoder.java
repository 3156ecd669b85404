// Stand-in for the MMS library's encoder: writes an m-send-req PDU in the OMA MMS binary (WSP) form.
package com.calmeto.nokia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class MMEncoder {
    private static final String MULTIPART_MIXED = "application/vnd.wap.multipart.mixed";
    private MMMessage message;
    private byte[] encoded;

    public void setMessage(MMMessage message) { this.message = message; encoded = null; }

    public byte[] getMessage() { return encoded; }

    public void encodeMessage() {
        if (message == null) throw new IllegalStateException("no message set");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x8C); out.write(message.getMessageType());                  // X-Mms-Message-Type
        if (message.getTransactionId() != null) {                              // X-Mms-Transaction-Id
            out.write(0x98); writeText(out, message.getTransactionId());
        }
        out.write(0x8D); out.write(message.getVersion());                      // X-Mms-MMS-Version
        if (message.getDate() != null) {                                       // Date: Long-integer
            out.write(0x85);
            long secs = message.getDate().getTime() / 1000;
            int n = 1;
            while (n < 8 && (secs >>> (8 * n)) != 0) n++;
            out.write(n);
            for (int i = n - 1; i >= 0; i--) out.write((int) (secs >>> (8 * i)));
        }
        out.write(0x89);                                                        // From
        if (message.getFrom() != null) {
            ByteArrayOutputStream v = new ByteArrayOutputStream();
            v.write(0x80); writeText(v, message.getFrom());                    // Address-present-token
            writeValue(out, v);
        } else {
            out.write(1); out.write(0x81);                                      // Insert-address-token
        }
        for (String to : message.getToAddresses()) { out.write(0x97); writeText(out, to); } // To
        String subject = message.getSubject();
        if (subject != null) {                                                  // Subject
            out.write(0x96);
            if (isAscii(subject)) writeText(out, subject);
            else {
                ByteArrayOutputStream v = new ByteArrayOutputStream();
                v.write(0xEA);                                                  // charset UTF-8 (106)
                writeText(v, subject);
                writeValue(out, v);
            }
        }
        if (message.getMessageClass() != 0) { out.write(0x8A); out.write(message.getMessageClass()); }
        if (message.getPriority() != 0) { out.write(0x8F); out.write(message.getPriority()); }
        if (message.getSenderVisibility() != 0) { out.write(0x94); out.write(message.getSenderVisibility()); }
        out.write(0x86); out.write(message.getDeliveryReport() ? 0x80 : 0x81); // X-Mms-Delivery-Report
        out.write(0x90); out.write(message.getReadReply() ? 0x80 : 0x81);      // X-Mms-Read-Report
        String type = message.getContentType() == null ? MULTIPART_MIXED : message.getContentType();
        out.write(0x84);                                                        // Content-Type, last
        if (type.equalsIgnoreCase(MULTIPART_MIXED)) out.write(0xA3); else writeText(out, type);

        writeUintvar(out, message.getContents().size());                        // multipart body
        for (MMContent part : message.getContents()) {
            ByteArrayOutputStream h = new ByteArrayOutputStream();
            writeText(h, part.getType() == null ? "application/octet-stream" : part.getType());
            if (part.getContentId() != null) {                                  // Content-ID: quoted string
                h.write(0xC0); h.write(0x22);
                byte[] id = part.getContentId().getBytes(StandardCharsets.UTF_8);
                h.write(id, 0, id.length); h.write(0);
            }
            byte[] data = part.getContent();
            writeUintvar(out, h.size());
            writeUintvar(out, data.length);
            byte[] hb = h.toByteArray();
            out.write(hb, 0, hb.length);
            out.write(data, 0, data.length);
        }
        encoded = out.toByteArray();
    }

    private static boolean isAscii(String s) {
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) >= 0x80) return false;
        return true;
    }

    /** Text-string: optional 0x7F quote, the bytes, then 0x00. */
    private static void writeText(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (b.length > 0 && (b[0] & 0xFF) >= 0x80) out.write(0x7F);
        out.write(b, 0, b.length);
        out.write(0);
    }

    /** Value-length (short length, or 0x1F + uintvar) followed by the value bytes. */
    private static void writeValue(ByteArrayOutputStream out, ByteArrayOutputStream value) {
        if (value.size() <= 30) out.write(value.size());
        else { out.write(0x1F); writeUintvar(out, value.size()); }
        byte[] b = value.toByteArray();
        out.write(b, 0, b.length);
    }

    /** Uintvar: 7 bits per byte, most significant first, high bit set on all but the last. */
    private static void writeUintvar(ByteArrayOutputStream out, long v) {
        int n = 1;
        while (n < 10 && (v >>> (7 * n)) != 0) n++;
        for (int i = n - 1; i >= 0; i--) out.write((int) ((v >>> (7 * i)) & 0x7F) | (i > 0 ? 0x80 : 0));
    }
}
