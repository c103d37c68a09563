/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.elteren.feishuteleprompter.android;

public final class TeleprompterApplication_ComponentTreeDeps {
}
