// Stand-in for outside code: the controller client library (autoraidclass), not the original.
package autoraidclass;

import java.lang.reflect.Field;

/**
 * Fills the public fields of the library's data objects (a field per getter, named after it).
 * A value is converted to the field's type; a field the object lacks is reported once on stderr
 * and skipped.
 */
public class Fields {
   private static java.util.HashSet warned = new java.util.HashSet();

   public static Object set(Object obj, String name, Object value) {
      Field f = find(obj.getClass(), name);
      if (f == null) {
         String key = obj.getClass().getName() + "." + name;
         if (warned.add(key)) {
            System.err.println("stand-in controller: no field " + key);
         }
         return obj;
      }
      try {
         f.setAccessible(true);
         f.set(obj, convert(value, f.getType()));
      } catch (Exception e) {
         System.err.println("stand-in controller: cannot set " + obj.getClass().getName() + "." + name + ": " + e);
      }
      return obj;
   }

   public static Object get(Object obj, String name) {
      Field f = find(obj.getClass(), name);
      if (f == null) {
         return null;
      }
      try {
         f.setAccessible(true);
         return f.get(obj);
      } catch (Exception e) {
         return null;
      }
   }

   public static boolean has(Object obj, String name) {
      return find(obj.getClass(), name) != null;
   }

   private static Field find(Class c, String name) {
      for (; c != null; c = c.getSuperclass()) {
         try {
            return c.getDeclaredField(name);
         } catch (NoSuchFieldException e) {
         }
      }
      return null;
   }

   static Object convert(Object v, Class t) {
      if (v == null) {
         return null;
      }
      if (t.isInstance(v)) {
         return v;
      }
      if (v instanceof String) {
         String s = ((String) v).trim();
         if (t == String.class) return s;
         if (t == int.class || t == Integer.class) return new Integer((int) parseLong(s));
         if (t == long.class || t == Long.class) return new Long(parseLong(s));
         if (t == short.class || t == Short.class) return new Short((short) parseLong(s));
         if (t == byte.class || t == Byte.class) return new Byte((byte) parseLong(s));
         if (t == boolean.class || t == Boolean.class) return Boolean.valueOf(s.equals("1") || s.equalsIgnoreCase("true"));
         if (t == double.class || t == Double.class) return new Double(s);
         if (t == float.class || t == Float.class) return new Float(s);
      }
      if (v instanceof Number) {
         Number n = (Number) v;
         if (t == int.class || t == Integer.class) return new Integer(n.intValue());
         if (t == long.class || t == Long.class) return new Long(n.longValue());
         if (t == short.class || t == Short.class) return new Short(n.shortValue());
         if (t == byte.class || t == Byte.class) return new Byte(n.byteValue());
         if (t == double.class || t == Double.class) return new Double(n.doubleValue());
         if (t == float.class || t == Float.class) return new Float(n.floatValue());
         if (t == boolean.class || t == Boolean.class) return Boolean.valueOf(n.longValue() != 0);
         if (t == String.class) return n.toString();
      }
      if (v instanceof Boolean && t == boolean.class) {
         return v;
      }
      if (t == String.class) {
         return v.toString();
      }
      return v;
   }

   /** Decimal, or hex with 0x in front. */
   public static long parseLong(String s) {
      s = s.trim();
      if (s.startsWith("0x") || s.startsWith("0X")) {
         return Long.parseLong(s.substring(2), 16);
      }
      return Long.parseLong(s);
   }
}
