/*
 * Checks AndroidApi's telephony calls against a shadow TelephonyManager: operator name, SIM
 * readiness, subscriber id, phone number normalisation, sending SMS and phone number validation.
 * READ_PHONE_STATE is granted before each test so that the phone state reads are permitted.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

public class PhoneTest extends GameFixture {
    ShadowTelephonyManager sim;

    @Before
    public void simCard() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sim = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void simValuesReachTheGame() {
        sim.setSimOperatorName("China Mobile");
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSubscriberId("460001234567890");
        assertEquals("China Mobile", AndroidApi.GetNetWorkOperator());
        // A SIM in the ready state makes CanSendSMS return "1", and an absent one gives "0".
        assertEquals("1", AndroidApi.CanSendSMS());
        assertEquals("460001234567890", AndroidApi.GetIMSI());
    }

    @Test
    public void missingSimValues() {
        sim.setSimOperatorName(null);
        sim.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        sim.setSubscriberId(null);
        assertEquals("", AndroidApi.GetNetWorkOperator());
        assertEquals("0", AndroidApi.CanSendSMS());
        // A null subscriber id becomes the string "null", whereas a null operator name becomes an
        // empty string.
        assertEquals("null", AndroidApi.GetIMSI());
    }

    @Test
    public void phoneNumberLosesTheCountryCodeOrIsRefused() {
        sim.setLine1Number("+8613812345678");
        // A leading +86 is stripped, and a bare 11-digit number passes unchanged. Another country
        // code, a five-digit number or null all give "null".
        assertEquals("13812345678", AndroidApi.GetPhoneNum());
        sim.setLine1Number("13812345678");
        assertEquals("13812345678", AndroidApi.GetPhoneNum());
        sim.setLine1Number("+4413812345678");
        assertEquals("null", AndroidApi.GetPhoneNum());
        sim.setLine1Number("12345");
        assertEquals("null", AndroidApi.GetPhoneNum());
        sim.setLine1Number(null);
        assertEquals("null", AndroidApi.GetPhoneNum());
    }

    @Test
    public void smsGoesToSmsManager() {
        // The phone's SMS service, which SmsManager.divideMessage asks for the subscription
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The first message is recorded as a single text with a sent intent and the second as a
        // multipart send with one part, so both sending paths are exercised.
        AndroidApi.SendSMS("nsjzc 1234", "10086");
        assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("nsjzc 1234", sms.getLastSentTextMessageParams().getText());
        assertNotNull(sms.getLastSentTextMessageParams().getSentIntent());
        AndroidApi.SendSMS("hello", "10010");
        assertEquals("10010", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(Arrays.asList("hello"), sms.getLastSentMultipartTextMessageParams().getParts());
    }

    @Test
    public void phoneNumberRanges() {
        // Numbers starting 139, 130 and 189 pass with 11 digits, while the ten-digit 139 number
        // fails.
        assertEquals("1", AndroidApi.CheckPhoneNumCorrect("13912345678"));
        assertEquals("1", AndroidApi.CheckPhoneNumCorrect("13012345678"));
        assertEquals("1", AndroidApi.CheckPhoneNumCorrect("18912345678"));
        assertEquals("0", AndroidApi.CheckPhoneNumCorrect("1391234567"));
    }
}
