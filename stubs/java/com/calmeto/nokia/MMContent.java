// Stand-in for the MMS library's message part: data bytes, content type and Content-ID.
package com.calmeto.nokia;

public class MMContent {
    private byte[] content = new byte[0];
    private String type, contentId;

    public void setContent(byte[] buf, int offset, int length) {
        content = new byte[length];
        System.arraycopy(buf, offset, content, 0, length);
    }

    public byte[] getContent() { return content; }
    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public void setContentId(String id) { contentId = id; }
    public String getContentId() { return contentId; }
}
