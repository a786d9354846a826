// Stand-in for the host platform: the data-entity type of a plain Java bean, one simple property per bean property.
package kd.bos.dataentity.utils;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class OrmUtils {
    private static final Map<Class<?>, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    public static IDataEntityType getDataEntityType(Class<?> cls) {
        return TYPES.computeIfAbsent(cls, OrmUtils::build);
    }

    private static DynamicObjectType build(Class<?> cls) {
        DynamicObjectType type = new DynamicObjectType(cls.getSimpleName());
        try {
            BeanInfo info = Introspector.getBeanInfo(cls, Object.class);
            for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
                if (pd.getReadMethod() != null) {
                    type.registerSimpleProperty(new BeanProperty(pd));
                }
            }
        } catch (java.beans.IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
        return type;
    }

    private static final class BeanProperty extends DynamicSimpleProperty {
        private final PropertyDescriptor pd;

        BeanProperty(PropertyDescriptor pd) {
            super(pd.getName(), pd.getPropertyType(), null);
            this.pd = pd;
        }

        @Override
        public Object getValueFast(Object bean) {
            try {
                return pd.getReadMethod().invoke(bean);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void setValueFast(Object bean, Object value) {
            try {
                if (pd.getWriteMethod() != null) {
                    pd.getWriteMethod().invoke(bean, value);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
