// Stand-in for the host platform: marks a web API controller (a plain annotation; controllers are called as plain Java methods).
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ApiController {
    String value();

    String desc() default "";
}
