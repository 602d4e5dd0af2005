// Stand-in for outside code that can't be had: the l2fprod propertysheet module (not served by
// Maven Central). Written from the project's callers only.
package com.l2fprod.common.propertysheet;

import java.beans.PropertyChangeListener;

/**
 * One row of a PropertySheetPanel: a named, categorised value that can be read from and written
 * to a bean. A change of value is reported to the listeners with the property as source.
 */
public interface Property {
    String getName();

    String getDisplayName();

    String getCategory();

    Class getType();

    Object getValue();

    void setValue(Object value);

    boolean isEditable();

    /* takes the value from the bean's getter of the same name */
    void readFromObject(Object object);

    /* gives the value to the bean's setter of the same name */
    void writeToObject(Object object);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
