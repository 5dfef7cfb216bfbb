/*
 * Exercises WaterfallRequestInfo and its inner WaterfallRequestItem: building a request,
 * serialising it to JSON, copying it, and the defaults of a fresh item. Items are created through
 * an owning request with info.new. The request's JSON embeds each item's own toJsonString under
 * keys item0, item1 and so on, in the order the items were added.
 */
package com.mopub.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mopub.mobileads.MoPubErrorCode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WaterfallRequestInfoTest {

    @Test
    public void jsonListsItemsInOrderWithTheirErrorCodes() throws Exception {
        WaterfallRequestInfo info = WaterfallRequestInfo.generateWaterfallRequest();
        info.setWaterfallRequestId("request-1");
        WaterfallRequestInfo.WaterfallRequestItem failed = info.new WaterfallRequestItem();
        failed.setVendorName("first");
        failed.setErrorCode(MoPubErrorCode.NETWORK_NO_FILL);
        // FAILED status is written as "1" in the item JSON, as checked below.
        failed.setRequestStatus(WaterfallRequestInfo.FAILED);
        WaterfallRequestInfo.WaterfallRequestItem waiting = info.new WaterfallRequestItem();
        // The second item gets no error code or status, so its JSON shows the empty defaults.
        waiting.setVendorName("second");
        info.addRequestItem(failed);
        info.addRequestItem(waiting);

        // MoPub's Json writes values as they are, so the nested item JSON is not escaped.
        String json = info.toJsonString();
        assertTrue(json.contains("\"waterfall_request_id\":\"request-1\""));
        // No success item was set, so this field is an empty string.
        assertTrue(json.contains("\"success_item\":\"\""));
        assertTrue(json.contains("\"item0\":\"" + failed.toJsonString() + "\""));
        assertTrue(json.contains("\"item1\":\"" + waiting.toJsonString() + "\""));
        JSONObject item0 = new JSONObject(failed.toJsonString());
        assertEquals("first", item0.getString("vendor_name"));
        // The error code is written as the string form of the enum's int code.
        assertEquals(String.valueOf(MoPubErrorCode.NETWORK_NO_FILL.getIntCode()), item0.getString("error_code"));
        assertEquals("1", item0.getString("status"));
        // An item with no error code writes an empty string here, although getErrorIntCode gives
        // -1 for such an item.
        assertEquals("", new JSONObject(waiting.toJsonString()).getString("error_code"));
    }

    @Test
    public void copyGetsItsOwnListOfTheSameItems() {
        WaterfallRequestInfo info = new WaterfallRequestInfo();
        WaterfallRequestInfo.WaterfallRequestItem item = info.new WaterfallRequestItem();
        info.addRequestItem(item);
        info.setSuccessItem(item);

        WaterfallRequestInfo copy = info.copy();
        copy.addRequestItem(info.new WaterfallRequestItem());
        assertEquals(1, info.getWaterfallInfo().size());
        // copy builds a new list but holds the same item objects, so adding to the copy leaves the
        // original at one item.
        assertNotSame(info.getWaterfallInfo(), copy.getWaterfallInfo());
        assertSame(item, copy.getWaterfallInfo().get(0));
        assertSame(item, copy.getSuccessItem());
    }

    @Test
    public void itemKeepsItsParamsAndHasNoErrorCodeAtFirst() {
        WaterfallRequestInfo.WaterfallRequestItem item = new WaterfallRequestInfo().new WaterfallRequestItem();
        Map<String, String> params = new HashMap<>(Collections.singletonMap("key", "value"));
        item.setCustomParams(params);
        // Changing the passed map afterwards does not reach the item, which keeps its own copy.
        params.put("key", "changed");
        // Passing null keeps the stored params instead of clearing them.
        item.setCustomParams(null);
        assertEquals(Collections.singletonMap("key", "value"), item.getCustomParams());

        // -1 and "unknown" are a fresh item's values before any setErrorCode call.
        assertEquals(-1, item.getErrorIntCode());
        assertEquals("unknown", item.getErrorStr());
    }
}
