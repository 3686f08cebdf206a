package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Stand-in for Forge's event bus: a class's static handlers, each given the events of its parameter's type. */
public class EventBus {

    private final List<Method> handlers = new ArrayList<>();

    public void register(Class<?> type) {
        for (Method method : type.getMethods())
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) handlers.add(method);
    }

    public void post(Object event) {
        for (Method handler : handlers) {
            if (!handler.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.invoke(null, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // This stub wraps a handler's exception in IllegalStateException, unlike Forge's
                // bus, which rethrows the handler's own exception.
                throw new IllegalStateException(e);
            }
        }
    }
}
