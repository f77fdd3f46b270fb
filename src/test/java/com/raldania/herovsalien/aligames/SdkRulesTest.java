/*
 * Pins the helper rules the SDK calls depend on, each checked directly with no activity or server.
 * It covers the parameter string that gets signed and the MD5 output. It also covers turning a
 * JSON answer into a RetRecord, a failed request returning null, the phone number check, url
 * templates and money formatting for signing.
 */
package com.raldania.herovsalien.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velritec.fgsdk.http.HttpConnectionUtil;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.velritec.fgsdk.utils.LibVerifyUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: the sign, the answers, phone numbers, the home url and money. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Test
    public void signIsTheLowerCaseMd5OfTheSortedParameters() throws Exception {
        // Keys come out sorted by name and joined as key=value with &, so a, sdkappid, sid; the
        // number 2 prints without quotes.
        JSONObject params = new JSONObject().put("sid", "s1").put("sdkappid", "10001").put("a", 2);
        assertEquals("a=2&sdkappid=10001&sid=s1", LibMD5Utils.buildSignStr(params));
        // getMD5 gives 32 lowercase hex digits, and two fixed inputs pin its exact output.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", LibMD5Utils.getMD5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", LibMD5Utils.getMD5("abc"));
    }

    @Test
    public void answersBecomeRecordsAndAnEmptyBodyIsNone() throws Exception {
        RetRecord r = LibDataUtils.JsonStr2RetRecord("{\"errno\":1001,\"message\":\"成功\",\"statusCode\":200,\"data\":{\"api_token\":\"t\"}}");
        assertEquals(1001, r.getErrno());
        assertEquals(200, r.getStatusCode());
        assertEquals("t", r.getData().getString("api_token"));
        // Empty or null text gives null rather than an empty record, so callers must check for
        // null before reading errno.
        assertNull(LibDataUtils.JsonStr2RetRecord(""));
        assertNull(LibDataUtils.JsonStr2RetRecord(null));
    }

    @Test
    public void aFailedRequestGivesNull() {
        // Nothing answers at this address, and postRequest returns null instead of throwing.
        assertNull(HttpConnectionUtil.getHttp().postRequest("http://127.0.0.1:1/api/sdklogin", new JSONObject()));
    }

    @Test
    public void mobileNumbersAreElevenDigitsFromOneThreeToOneNine() {
        // Eleven digits starting with 13 pass. A 12 prefix fails, ten digits fail, and null gives
        // false instead of an exception.
        assertTrue(LibVerifyUtils.isMobileNO("13800138000"));
        assertFalse(LibVerifyUtils.isMobileNO("12800138000"));
        assertFalse(LibVerifyUtils.isMobileNO("1380013800"));
        assertFalse(LibVerifyUtils.isMobileNO(null));
    }

    @Test
    public void homeUrlTakesTheTokenAndMoneyIsSignedWithTwoDecimals() {
        // {1} is replaced by the first argument. toSignMoney writes two decimals, 6 as 6.00 and
        // 0.1 as 0.10. toInt ignores the whitespace around the digits.
        assertEquals("https://g/?code=tok", LibSysUtils.FormatString("https://g/?code={1}", "tok"));
        assertEquals("6.00", LibSysUtils.toSignMoney(6));
        assertEquals("0.10", LibSysUtils.toSignMoney(0.1));
        assertEquals(3, LibSysUtils.toInt(" 3\n"));
    }
}
