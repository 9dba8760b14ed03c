package com.geetest.onelogin.config;

/**
 * Stand-in for the carrier one-tap sign-in SDK's auth page style. The stand-in's page has no
 * style to set.
 */
public class OneLoginThemeConfig {
}
