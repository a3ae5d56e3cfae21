package com.tds.common.isc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform SDK's inter-module service calls (ISC): one module calls another by
 * names only, without a compile-time dependency.
 * <p>
 * The rule:
 * <ul>
 * <li>Service name: the class carries {@code @IscServiceManager.Service("NAME")};
 * {@link #register(Class)} files the class under NAME (a class without it is refused with an
 * IscException; registering NAME again replaces the earlier class).</li>
 * <li>Method name: the Java name of a public static method of that class.
 * {@code call(args...)} invokes the public static method with that name and as many parameters
 * as there are arguments.</li>
 * <li>{@code call} returns what the method returns (null for void). An unregistered service, a
 * missing method, unfit arguments or an exception thrown by the method (kept as the cause)
 * become an IscException.</li>
 * </ul>
 * Example: {@code @IscServiceManager.Service("XDAccount") public class IscXDAccountService {
 * public static void init(Activity activity) {...} }} is reached by
 * {@code IscServiceManager.service("XDAccount").method("init").call(activity)}.
 */
public class IscServiceManager {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Service {
        String value();
    }

    private static final ConcurrentHashMap<String, Class<?>> SERVICES = new ConcurrentHashMap<>();

    public static void register(Class<?> serviceClass) throws IscException {
        Service service = serviceClass.getAnnotation(Service.class);
        if (service == null) {
            throw new IscException(serviceClass.getName() + " has no @IscServiceManager.Service name");
        }
        SERVICES.put(service.value(), serviceClass);
    }

    public static ServiceCall service(String serviceName) throws IscException {
        Class<?> serviceClass = SERVICES.get(serviceName);
        if (serviceClass == null) {
            throw new IscException("service " + serviceName + " is not registered");
        }
        return new ServiceCall(serviceName, serviceClass);
    }

    public static class ServiceCall {
        private final String serviceName;
        private final Class<?> serviceClass;
        private String methodName;

        private ServiceCall(String serviceName, Class<?> serviceClass) {
            this.serviceName = serviceName;
            this.serviceClass = serviceClass;
        }

        public ServiceCall method(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public Object call(Object... args) throws IscException {
            for (Method m : serviceClass.getMethods()) {
                if (m.getName().equals(methodName) && Modifier.isStatic(m.getModifiers())
                        && m.getParameterTypes().length == args.length) {
                    try {
                        return m.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw new IscException(serviceName + "." + methodName + " failed", e.getCause());
                    } catch (IllegalAccessException | IllegalArgumentException e) {
                        throw new IscException(serviceName + "." + methodName + " failed", e);
                    }
                }
            }
            throw new IscException("service " + serviceName + " has no static method " + methodName
                    + " taking " + args.length + " argument(s)");
        }
    }
}
