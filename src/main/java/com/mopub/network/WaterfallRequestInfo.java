/*
 * Records one waterfall ad request: an ordered list of per-network request items, the item that
 * last succeeded, and a request ID, all of which can be written out as a JSON string. Items are
 * inner instances, so each one needs an outer WaterfallRequestInfo to be created from.
 * getWaterfallInfo returns the live list. Items can be added but none are removed, and no method
 * checks for duplicates.
 */
package com.mopub.network;

import com.mopub.common.util.Json;
import com.mopub.mobileads.MoPubErrorCode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaterfallRequestInfo {

    /**
     * Source-only marker for the status ints below; it has no members and adds no runtime check,
     * so any int can be stored in the status field.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestStatus {
    }

    /**
     * Status values set through setRequestStatus and written as their decimal value, so FAILED
     * becomes 1.
     */
    public static final int WAITING = 0;        // 请求等待中
    public static final int FAILED = 1;         // 请求失败
    public static final int SUCCESS = 2;        // 请求成功
    public static final int CANCEL = 3;         // 请求取消
    /**
     * Items keep their order of addition, which becomes the item0, item1, and later keys in
     * toJsonString.
     */
    private List<WaterfallRequestItem> info;
    private WaterfallRequestItem mSuccessItem;  // 最后请求成功的请求对象

    private String mWaterfallRequestId;         // 一次waterfall广告请求的唯一Id

    public WaterfallRequestInfo() {
        info = new ArrayList<>();
    }

    /**
     * 复制到另一个WaterfallRequestInfo对象
     *
     * @return new Request Info
     */
    public WaterfallRequestInfo copy() {
        // Shallow copy: the new object gets its own list, but it holds the same item objects and
        // the same success item. Changing an item shows in both objects, while adding to one list
        // does not.
        WaterfallRequestInfo newInfo = new WaterfallRequestInfo();
        newInfo.setSuccessItem(mSuccessItem);
        newInfo.setWaterfallRequestId(mWaterfallRequestId);
        newInfo.getWaterfallInfo().addAll(info);
        return newInfo;
    }

    public void setWaterfallRequestId(String waterfallRequestId) {
        mWaterfallRequestId = waterfallRequestId;
    }

    public String getWaterfallRequestId() {
        return mWaterfallRequestId;
    }

    public void setSuccessItem(WaterfallRequestItem successItem) {
        mSuccessItem = successItem;
    }

    public WaterfallRequestItem getSuccessItem() {
        return mSuccessItem;
    }

    public void addRequestItem(WaterfallRequestItem item) {
        info.add(item);
    }

    public List<WaterfallRequestItem> getWaterfallInfo(){
        // Returns the live list, not a copy, so changes made by callers affect this object.
        return info;
    }

    public String toJsonString() {
        Map<String, String> map = new HashMap<>();
        map.put("waterfall_request_id", mWaterfallRequestId);
        // A null success item is written as an empty string rather than being left out.
        map.put("success_item", mSuccessItem == null ? "" : mSuccessItem.toJsonString());
        Map<String, String> childList = new HashMap<>();
        for (int i = 0; i < info.size(); i++) {
            // Each item is turned into its own string first, so nested objects appear as string
            // values; with two items the request_list map holds item0 and item1. The maps are
            // HashMaps, so key order in the output is not fixed.
            childList.put("item" + i, info.get(i).toJsonString());
        }
        map.put("request_list", Json.mapToJsonString(childList));
        return Json.mapToJsonString(map);
    }

    /**
     * 生产WaterfallRequest对象
     *
     * @return WaterfallRequest
     */
    public static WaterfallRequestInfo generateWaterfallRequest() {
        // Does the same as the public constructor; the request ID stays null until it is set.
        return new WaterfallRequestInfo();
    }

    /**
     * A non-static inner class, so each item keeps a reference to the WaterfallRequestInfo it was
     * created from.
     */
    public class WaterfallRequestItem {
        private long mUniqueId;                                         // a unified ID of an Ad Unit request
        private String mVendorName;                                     // name of the custom network
        private String mCustomClassName;                                // custom event class
        private Map<String, String> mCustomParams;              // parameters for the class
        private @RequestStatus
        int mRequestStatus = WAITING; // Ad Network request status.
        private MoPubErrorCode mErrorCode;                              // error code from the network
        private long mRequestStartTime;                                 // start time of the ad request
        private long mRequestEndTime;                                   // request finishing time
        private String mAdGroupId;                                     // represents a unified adView object

        public long getUniqueId() {
            return mUniqueId;
        }

        public void setUniqueId(long uniqueId) {
            mUniqueId = uniqueId;
        }

        public String getVendorName() {
            return mVendorName;
        }

        public void setVendorName(String vendorName) {
            mVendorName = vendorName;
        }

        public String getCustomClassName() {
            return mCustomClassName;
        }

        public void setCustomClassName(String customClassName) {
            mCustomClassName = customClassName;
        }

        public Map<String, String> getCustomParams() {
            return mCustomParams;
        }

        public String getCustomParamJson() {
            return Json.mapToJsonString(mCustomParams);
        }

        public void setCustomParams(Map<String, String> customParams) {
            // A null argument is ignored and leaves any earlier params in place; otherwise the map
            // is copied, so later changes to the caller's map do not reach this item.
            if (customParams != null) {
                mCustomParams = new HashMap<>();
                mCustomParams.putAll(customParams);
            }
        }

        public int getRequestStatus() {
            return mRequestStatus;
        }

        public void setRequestStatus(int requestStatus) {
            mRequestStatus = requestStatus;
        }

        public MoPubErrorCode getErrorCode() {
            return mErrorCode;
        }

        public String getErrorStr() {
            // A null error code gives unknown here and -1 from getErrorIntCode, while toJsonString
            // writes an empty string for it.
            return mErrorCode == null ? "unknown" : mErrorCode.toString();
        }

        public int getErrorIntCode() {
            return mErrorCode == null ? -1 : mErrorCode.getIntCode();
        }


        public void setErrorCode(MoPubErrorCode errorCode) {
            mErrorCode = errorCode;
        }

        public long getRequestStartTime() {
            return mRequestStartTime;
        }

        public void setRequestStartTime(long requestStartTime) {
            mRequestStartTime = requestStartTime;
        }

        public long getRequestEndTime() {
            return mRequestEndTime;
        }

        public void setRequestEndTime(long requestEndTime) {
            mRequestEndTime = requestEndTime;
        }

        public String getGroupId() {
            return mAdGroupId;
        }

        public void setGroupId(String adGroupId) {
            mAdGroupId = adGroupId;
        }

        /**
         * Times and status are written as decimal strings, and the unique ID is left out of the
         * output.
         */
        public String toJsonString() {
            Map<String, String> map = new HashMap<>();
            map.put("vendor_name", mVendorName);
            map.put("custom_class_name", mCustomClassName);
            map.put("custom_params_json", Json.mapToJsonString(mCustomParams));
            map.put("error_code", mErrorCode == null ? "" : mErrorCode.getIntCode() + "");
            map.put("start_time", mRequestStartTime + "");
            map.put("end_time", mRequestEndTime + "");
            map.put("status", mRequestStatus + "");
            map.put("ad_group_id", mAdGroupId);
            return Json.mapToJsonString(map);
        }
    }
}
