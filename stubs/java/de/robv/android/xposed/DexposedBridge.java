/**
 * Stand-in for a method-hook framework's bridge (not served by the registry). Hooking methods
 * needs a patched runtime that no JVM has, so this exists for compiling only: findAndHookMethod
 * hooks nothing and returns null. Only the never-called BootApp.initPrivacy names it.
 */
package de.robv.android.xposed;

public final class DexposedBridge {

    private DexposedBridge() {
    }

    public static Object findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
        return null;
    }
}
