/* Stand-in for the MoPub ad SDK's error codes (see com.mopub.common.MoPub): with no network, nothing fails. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
