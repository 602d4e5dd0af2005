// Stand-in for outside code that can't be had: the l2fprod propertysheet module (not served by
// Maven Central). Written from the project's callers only.
package com.l2fprod.common.propertysheet;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A plain Property holding its value. Bean access goes through the getter/setter named after
 * the property (getName()).
 */
public class DefaultProperty implements Property {
    private String name;
    private String displayName;
    private String category;
    private Class type = String.class;
    private Object value;
    private boolean editable = true;
    private PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public DefaultProperty() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /* falls back to the name */
    public String getDisplayName() {
        return displayName == null ? name : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Class getType() {
        return type;
    }

    public void setType(Class type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        Object old = this.value;
        this.value = value;
        if (value != old && (value == null || !value.equals(old)))
            listeners.firePropertyChange("value", old, value);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void readFromObject(Object object) {
        Method m = findMethod(object.getClass(), "get", 0);
        if (m == null)
            m = findMethod(object.getClass(), "is", 0);
        if (m == null)
            return;
        value = invoke(m, object, new Object[0]); // a read does not count as a change
    }

    public void writeToObject(Object object) {
        Method m = findMethod(object.getClass(), "set", 1);
        if (m == null)
            return;
        invoke(m, object, new Object[] { value });
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    private Method findMethod(Class c, String prefix, int args) {
        if (name == null || name.length() == 0)
            return null;
        String mname = prefix + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Method[] ms = c.getMethods();
        for (int i = 0; i < ms.length; i++) {
            if (ms[i].getName().equals(mname) && ms[i].getParameterTypes().length == args)
                return ms[i];
        }
        return null;
    }

    /* a failure of the bean's method comes out as a RuntimeException whose cause is the bean's */
    private Object invoke(Method m, Object object, Object[] args) {
        try {
            return m.invoke(object, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getTargetException());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String toString() {
        return getDisplayName() + "=" + value;
    }
}
