/*
 * Keeps app settings in one SharedPreferences file held in static fields, so every caller in the
 * process shares it. initSpFile must run first: until then each getter returns its default and
 * each put does nothing. Typed getters and putters go straight to the file, while save and
 * getObjectFromSp copy an object's declared fields to and from keys named after those fields,
 * passing values through text in between. saveHistory builds on getString and putString to keep a
 * comma-separated list.
 */
package com.dravevel.jx_check_new.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 操作SharedPreferences类
 */
public class SpFile {

    public static final String KEY_GUOMI = "guomi";

    /**
     * Null until initSpFile runs; every accessor checks it before use.
     */
    protected static SharedPreferences sp;
    protected static SharedPreferences.Editor editor;

    /**
     * 初始化参数
     */
    public static void initSpFile(Context context, String fileName) {
        // Only the first call opens a file; later calls, even with another file name, keep the one
        // already open.
        if (sp == null) {
            sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            editor = sp.edit();
        }
    }

    public static void putObject(String key, Object value){

    }

    // 清除缓存数据
    public static void clearData() {
        if (sp != null && sp.edit() != null) {
            // 清空数据
            sp.edit().clear().commit();
        }
    }

    // 获取Stirng类型的参数
    public static String getString(String key) {
        if (sp != null) {
            // Missing keys read as the empty string; a key stored under another type makes
            // SharedPreferences throw ClassCastException.
            return sp.getString(key, "");
        }
        return "";
    }

    // int
    public static int getInt(String key) {
        if (sp != null) {
            return sp.getInt(key, 0);
        }
        return 0;
    }

    // float
    public static float getFloat(String key) {
        if (sp != null) {
            return sp.getFloat(key, 0);
        }
        return 0.0f;
    }

    // Long
    public static long getLong(String key) {
        if (sp != null) {
            return sp.getLong(key, 0);
        }
        return 0;
    }

    // Boolean
    public static boolean getBoolean(String key) {
        if (sp != null) {
            return sp.getBoolean(key, false);
        }
        return false;
    }

    public static boolean getTBoolean(String key) {
        if (sp != null) {
            // A missing key reads as true here, but before initSpFile this method returns false.
            return sp.getBoolean(key, true);
        }
        return false;
    }

    // 写入数据
    public static void putString(String key, String value) {
            if (sp != null) {
                if (sp.edit() != null) {
                    // commit writes to disk before returning; its boolean success result is not
                    // checked here.
                    sp.edit().putString(key, value).commit();
                }
            }
    }

    // int
    public static void putInt(String key, int value) {
            if (sp != null) {
                if (sp.edit() != null) {
                    sp.edit().putInt(key, value).commit();
                }
            }
    }

    // float
    public static void putFloat(String key, float value) {
            if (sp != null) {
                if (sp.edit() != null) {
                    sp.edit().putFloat(key, value).commit();
                }
            }
    }

    // Long
    public static void putLong(String key, long value) {
            if (sp != null) {
                if (sp.edit() != null) {
                    sp.edit().putLong(key, value).commit();
                }
            }
    }

    // Boolean
    public static void putBoolean(String key, boolean value) {
            if (sp != null) {
                if (sp.edit() != null) {
                    sp.edit().putBoolean(key, value).commit();
                }
            }
    }


    /**
     * Fields whose types saveField has no branch for are passed over without error.
     */
    public static void save(Object entity) throws IllegalArgumentException, IllegalAccessException {
        Field[] objFields = entity.getClass().getDeclaredFields();
        for (Field objField : objFields) {
            // getDeclaredFields includes private and static fields but not inherited ones, so
            // superclass fields are not saved.
            saveField(objField, sp, entity);
        }
    }

    public static Object getObjectFromSp(Class<?> cls) throws InstantiationException, IllegalAccessException {

        // newInstance needs an accessible no-argument constructor; the new object is then filled
        // field by field.
        Object model = cls.newInstance();
        Field[] fields = model.getClass().getDeclaredFields();

        for (Field field : fields) {
            try {
                // Each field is read from the file as text and parsed back to its type;
                // NumberFormatException is an IllegalArgumentException, so a field whose text
                // fails to parse keeps its constructed value. For example a double field reads ""
                // from getFieldFromSp, and parseDouble("") throws into this catch.
                setValueToFiled(field, model, getFieldFromSp(field, sp));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    /**
     * 将对象的单个属性存入Sp
     * @param objField
     * @param sp
     * @param entity
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    private static void saveField(Field objField, SharedPreferences sp, Object entity)
            throws IllegalArgumentException, IllegalAccessException {
        objField.setAccessible(true);
        Class<?> objField_type = objField.getType();

        if (String.class == objField_type || Character.class == objField_type) {
            // String.valueOf stores a null String field as the text "null", and a Character as a
            // one-letter string.
            sp.edit().putString(objField.getName(), String.valueOf(objField.get(entity)))
                    .commit();
        }

        if (int.class == objField_type || Integer.class == objField_type) {
            // Each type check is a separate if, and a field matching none of them, such as a
            // double or Date, is not written.
            sp.edit().putInt(objField.getName(), (Integer) objField.get(entity)).commit();
        }

        if (boolean.class == objField_type || Boolean.class == objField_type) {
            sp.edit().putBoolean(objField.getName(), (Boolean) objField.get(entity)).commit();
        }

        if (long.class == objField_type || Long.class == objField_type) {
            sp.edit().putLong(objField.getName(), (Long) objField.get(entity)).commit();
        }
        if (float.class == objField_type || Float.class == objField_type) {
            sp.edit().putFloat(objField.getName(), (Float) objField.get(entity)).commit();
        }

    }

    /**
     *
     * 类型转换
     * @param field
     * @param entity
     * @param str
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static void setValueToFiled(Field field, Object entity, String str)
            throws IllegalArgumentException, IllegalAccessException {
        field.setAccessible(true);
        Class<?> fieldType = field.getType();

        // Parses the text by the field's declared type; for example "12" on an int field sets 12.
        // A type with no branch leaves the field untouched.
        if (int.class == fieldType || Integer.class == fieldType) {
            field.set(entity, Integer.parseInt(str));
        } else if (String.class == fieldType) {
            field.set(entity, str);
        } else if (long.class == fieldType || Long.class == fieldType) {
            field.set(entity, Long.parseLong(str));
        } else if (float.class == fieldType || Float.class == fieldType) {
            field.set(entity, Float.parseFloat(str));
        } else if (short.class == fieldType || Short.class == fieldType) {
            field.set(entity, Short.parseShort(str));
        } else if (double.class == fieldType || Double.class == fieldType) {
            field.set(entity, Double.parseDouble(str));
        } else if (char.class == fieldType) {
            field.set(entity, str.charAt(0));
        } else if (Date.class == fieldType) {
            // Text must match yyyy-MM-dd HH:mm:ss; a parse failure is printed and the field keeps
            // its value.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = formatter.parse(str);
                field.set(entity, date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (boolean.class == fieldType || Boolean.class == fieldType) {
            // parseBoolean gives true only for "true" in any letter case; anything else, including
            // "", gives false.
            field.set(entity, Boolean.parseBoolean(str));
        }

    }

    /**
     * 从Sp读取对象属性的值，以字符串返回
     *
     * **/
    private static String getFieldFromSp(Field objField,SharedPreferences sp) {
        objField.setAccessible(true);
        Class<?> objField_type = objField.getType();

        if (String.class == objField_type || Character.class == objField_type) {
            return sp.getString(objField.getName(), "");
        }

        if (int.class == objField_type || Integer.class == objField_type) {
            return String.valueOf(sp.getInt(objField.getName(), 0));
        }

        if (boolean.class == objField_type || Boolean.class == objField_type) {
            return String.valueOf(sp.getBoolean(objField.getName(), false));
        }

        if (long.class == objField_type || Long.class == objField_type) {
            return String.valueOf(sp.getLong(objField.getName(), 0));
        }

        if (float.class == objField_type || Float.class == objField_type) {
            return String.valueOf(sp.getFloat(objField.getName(), 0));
        }
        // Types without a branch, such as double, short or Date, read as the empty string.
        return "";
    }

    public static void saveHistory(String type, String key) {
        String history = SpFile.getString(key);
        // Wrapping both sides in commas matches whole entries only. Starting from "": saving A
        // gives "A,", saving B gives "B,A,", and saving A again finds ",A," inside ",B,A," and
        // changes nothing.
        if (!("," + history).contains("," + type + ",")) {// 没存过的
            StringBuilder builder = new StringBuilder(history);
            // New entries go to the front, so the list runs from newest to oldest.
            builder.insert(0, type + ",");
            SpFile.putString(key, builder.toString());
        }
    }
}
