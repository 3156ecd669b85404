// Stand-in for the MMS library's MMSC answer: its HTTP status.
package com.calmeto.nokia;

public class MMResponse {
    private final int responseCode;

    MMResponse(int responseCode) { this.responseCode = responseCode; }

    public int getResponseCode() { return responseCode; }
}
