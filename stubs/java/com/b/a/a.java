/*
 * Stand-in for the old Facebook Android SDK's dialog error (obfuscated name com.b.a.a): see b.
 */
package com.b.a;

public class a extends Throwable {
}
