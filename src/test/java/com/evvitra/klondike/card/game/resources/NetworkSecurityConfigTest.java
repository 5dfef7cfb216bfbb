/*
 * Confirms that the network security config resource parses with the expected root element and
 * that the manifest's application entry points at that same resource id.
 */
package com.evvitra.klondike.card.game.resources;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class NetworkSecurityConfigTest {

    @Test
    public void shippedConfigIsNamedByTheManifest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        XmlResourceParser parser = app.getResources().getXml(R.xml.network_security_config);
        // next() first returns START_DOCUMENT and any other leading events; the loop stops at the
        // first start tag, which is the root element.
        while (parser.next() != XmlPullParser.START_TAG) {
            // skip to the root element
        }
        assertEquals("network-security-config", parser.getName());
        // networkSecurityConfigRes is filled from the manifest's application attribute, so this
        // ties the manifest to the resource.
        assertEquals(R.xml.network_security_config, app.getApplicationInfo().networkSecurityConfigRes);
    }
}
