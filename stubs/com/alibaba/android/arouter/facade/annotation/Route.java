// Stand-in for ARouter (arouter-annotation): the route annotation, kept at run time so that
// ARouter (launcher) can read it from the class files without an annotation processor.
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Route {
    /** 路由路径，如 "/book/detail" */
    String path();
}
