// Stand-in for Firebase Realtime Database's MutableData (not served here): a transaction's working copy of one location.
package com.google.firebase.database;

public class MutableData {
    Object data;

    MutableData(Object data) {
        this.data = data;
    }

    public Object getValue() {
        return ValueMapper.plain(data);
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.convert(data, valueType);
    }

    public void setValue(Object value) {
        data = ValueMapper.store(value, System.currentTimeMillis());
    }
}
