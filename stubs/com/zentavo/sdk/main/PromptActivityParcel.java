// Stand-in for a class of the update SDK's downloadable runtime (lbsdk.jar, which cannot be had):
// LBSdkHelper only loads it by name to see that the jar is reachable.
package com.zentavo.sdk.main;

public class PromptActivityParcel {
}
