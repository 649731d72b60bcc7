/** Stand-in for the ad SDK's load type (not served by the registry). */
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
