/*
 * Stand-in for the framework base library's marker annotation (com.ai.ipu.basic, not served by
 * any registry): marks members left out of the generated API documents.
 */
package com.ai.ipu.basic.doc;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface NonJavaDoc {
}
