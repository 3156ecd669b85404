// Stand-in for the MMS library's MMSC answer: HTTP status, content type and body.
package com.calmeto.nokia;

public class MMResponse {
    private final int responseCode;
    private final String contentType;
    private final byte[] content;

    MMResponse(int responseCode, String contentType, byte[] content) {
        this.responseCode = responseCode;
        this.contentType = contentType;
        this.content = content;
    }

    public int getResponseCode() { return responseCode; }
    public String getContentType() { return contentType; }
    public byte[] getContent() { return content; }
}
