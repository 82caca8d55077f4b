// Stand-in for the host platform: the open-API route annotation ApiGetMapping (a plain annotation; controllers are called as plain Java methods).
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ApiGetMapping {
    String value();
}
