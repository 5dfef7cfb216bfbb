/*
 * Checks SystemInfo's country, language and user-agent lookups against Robolectric's shadowed
 * TelephonyManager and WebSettings and against the JVM default Locale. The locale is captured when
 * each test instance is built and restored after the test, because Locale.setDefault changes the
 * whole JVM.
 */
package com.brilabex.nativebridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWebSettings;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {
    private final Locale savedLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(savedLocale);
    }

    @Test
    public void countryCodesPreferTheSimThenTheNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // A padded SIM ISO comes back trimmed, in the case given, and wins over the network value.
        telephony.setSimCountryIso(" us ");
        telephony.setNetworkCountryIso("de");
        assertEquals("us", SystemInfo.getSimCountryCode(app));
        // With an empty SIM ISO the lookup falls back to the network ISO, which is also trimmed.
        telephony.setSimCountryIso("");
        telephony.setNetworkCountryIso(" de ");
        assertEquals("de", SystemInfo.getSimCountryCode(app));

        Locale.setDefault(Locale.CANADA_FRENCH);
        // The setting country comes from the default locale's country code, upper case, not from
        // telephony.
        assertEquals("CA", SystemInfo.getSettingCountryCode());
    }

    @Test
    public void languageTellsTraditionalAndSimplifiedChinese() {
        Locale.setDefault(Locale.TAIWAN);
        // The Taiwan locale maps to "zh-hk" and mainland China to "zh-cn"; other locales give the
        // bare language code.
        assertEquals("zh-hk", SystemInfo.getLanguage());
        Locale.setDefault(Locale.CHINA);
        assertEquals("zh-cn", SystemInfo.getLanguage());
        Locale.setDefault(Locale.GERMANY);
        assertEquals("de", SystemInfo.getLanguage());
    }

    @Test
    public void userAgentIsWebViewsDefault() {
        // Robolectric's shadow lets the test fix what WebSettings reports as the default agent.
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 15) test");
        assertEquals("Mozilla/5.0 (Linux; Android 15) test", SystemInfo.getUserAgent(RuntimeEnvironment.getApplication()));
    }
}
