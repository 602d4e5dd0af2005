// Stand-in for outside code that can't be had: the l2fprod beans module (BaseBeanInfo is not in
// the served l2fprod-common-shared jar). Written from the project's callers only.
package com.l2fprod.common.beans;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

/**
 * BeanInfo whose properties are listed by the subclass with addProperty(name), in the order they
 * are added. Each one may be given a category (kept as the descriptor's "category" value).
 */
public class BaseBeanInfo extends SimpleBeanInfo {
    private Class type;
    private ArrayList properties = new ArrayList();

    public BaseBeanInfo(Class type) {
        this.type = type;
    }

    /* the bean must have the property's getter and setter */
    public CategoryPropertyDescriptor addProperty(String propertyName) {
        try {
            CategoryPropertyDescriptor d = new CategoryPropertyDescriptor(propertyName, type);
            properties.add(d);
            return d;
        } catch (IntrospectionException e) {
            throw new RuntimeException(e);
        }
    }

    public BeanDescriptor getBeanDescriptor() {
        return new BeanDescriptor(type);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return (PropertyDescriptor[]) properties.toArray(new PropertyDescriptor[properties.size()]);
    }

    /**
     * A property descriptor with a category; setCategory returns the descriptor so that calls can
     * be chained.
     */
    public static class CategoryPropertyDescriptor extends PropertyDescriptor {
        public CategoryPropertyDescriptor(String propertyName, Class beanClass)
                throws IntrospectionException {
            super(propertyName, beanClass);
        }

        public CategoryPropertyDescriptor setCategory(String category) {
            setValue("category", category);
            return this;
        }

        public String getCategory() {
            return (String) getValue("category");
        }
    }
}
