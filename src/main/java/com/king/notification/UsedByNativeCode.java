package com.king.notification;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks what native code reaches through JNI, so that it is kept.
 */
@Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface UsedByNativeCode {
}
