/*
 * Answers calls on a CatalystInstance proxy: native modules are found in the host's list by class
 * or name, and emit or receiveEvent on a JavaScript module proxy is printed through Host as an
 * event line.
 */
package com.valtefen.ta.sc.qa.host;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's bridge (CatalystInstance), whose native side cannot load on a JVM:
 * it finds the native modules that the host made, and the JavaScript modules that the code calls
 * (RCTDeviceEventEmitter.emit, RCTEventEmitter.receiveEvent) print each event as
 * "event NAME: JSON".
 */
public class Bridge implements InvocationHandler {

    final List<NativeModule> modules = new ArrayList<>();
    private final ReactQueueConfigurationImpl queues = ReactQueueConfigurationImpl.create(
            ReactQueueConfigurationSpec.createDefault(), e -> { throw new RuntimeException(e); });

    public CatalystInstance instance() {
        return (CatalystInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CatalystInstance.class}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "getReactQueueConfiguration":
                return queues;
            case "getJSModule":
                return jsModule((Class<?>) args[0]);
            case "getNativeModule":
            case "hasNativeModule":
                NativeModule found = null;
                for (NativeModule module : modules) {
                    if (args[0] instanceof Class ? ((Class<?>) args[0]).isInstance(module)
                            : module.getName().equals(args[0])) {
                        found = module;
                    }
                }
                return method.getName().equals("hasNativeModule") ? (Object) (found != null) : found;
            case "getNativeModules":
                return modules;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "Bridge";
            default:
                // Every other bridge method does nothing here, returning false or null.
                return method.getReturnType() == boolean.class ? false : null;
        }
    }

    private Object jsModule(Class<?> type) {
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type, JavaScriptModule.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("emit")) {
                        Host.print("event " + args[0] + ": " + Host.json(args.length > 1 ? args[1] : null));
                    } else if (method.getName().equals("receiveEvent")) {
                        Host.print("event " + args[1] + ": " + Host.json(args[2]));
                    }
                    return null;
                });
    }
}
