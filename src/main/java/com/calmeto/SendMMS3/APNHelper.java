/*
 * Maps a network code to the MMS center settings for it: getMMSApns builds one APN and returns it
 * in a list for codes 1, 2 or 3, and returns an empty list, never null, for any other code.
 */
package com.calmeto.SendMMS3;

import java.util.ArrayList;
import java.util.List;

/**
 * 통신사별 MMS APN (1 = SK, 2 = KT, 3 = LG)
 */
public class APNHelper {

    /**
     * An inner (non-static) class, so each APN belongs to an APNHelper instance; the shown code
     * never sets MMSProxy, so it stays empty.
     */
    public class APN {
        public String MMSCenterUrl = "";
        public String MMSPort = "";
        public String MMSProxy = "";
    }

    public List<APN> getMMSApns(int netWorkCheck) {
        List<APN> results = new ArrayList<APN>();
        APN apn = new APN();
        if (netWorkCheck == 1) {
            apn.MMSCenterUrl = "http://omms.nate.com:9082/oma_mms";
            apn.MMSPort = "9082";
        } else if (netWorkCheck == 2) {
            apn.MMSCenterUrl = "http://mmsc.ktfwing.com:9082";
            apn.MMSPort = "9082";
        } else if (netWorkCheck == 3) {
            apn.MMSCenterUrl = "http://omammsc.uplus.co.kr:9084";
            apn.MMSPort = "9084";
        } else {
            // For an unknown code the APN is dropped and the list stays empty.
            return results;
        }
        results.add(apn);
        return results;
    }
}
