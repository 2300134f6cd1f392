package com.mivorio.dev759040.app1011918.ads;

/**
 * Where on a screen an ad is placed.
 */
public enum AdPlacement {
    CONTENT
}
