// Stand-in for the Facebook Audience Network SDK, not served in this registry (BUILD-NOTES.md).
package com.facebook.ads;

public interface Ad {
}
