/**
 * Stand-in for a method-hook framework's hook callback (not served by the registry). Hooks need a
 * patched runtime that no JVM has, so this exists for compiling only and is never called.
 */
package de.robv.android.xposed;

import java.lang.reflect.Member;

public abstract class XC_MethodHook {

    public static class MethodHookParam {
        public Object thisObject;
        public Member method;
    }

    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }
}
