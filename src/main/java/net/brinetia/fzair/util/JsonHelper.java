/*
 * Gson-based conversion between JSON text and objects of the type parameter PK. Serializing uses a
 * default Gson, while parsing uses one set to the yyyy-MM-dd HH:mm:ss date format. parseJsonArray
 * splits the text with org.json and parses each element through parseJson, so an element Gson
 * rejects becomes a null entry rather than ending the list.
 */
package net.brinetia.fzair.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.google.gson.reflect.TypeToken;

/**
 * <p>
 * json数据解析助手
 * <p>
 * 其中PK表示数据对象，json为字符串
 */
public class JsonHelper<PK extends Serializable> {

    public String fromSerializable(PK obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    public String fromSerializableList(List<PK> objList) {
        Gson gson = new Gson();
        Type lstType = new TypeToken<List<PK>>() {
        }.getType();
        return gson.toJson(objList, lstType);
    }

    /**
     * 将json数据解析成指定的数据PK
     *
     * @param json json对象
     * @param cls  PK的字节码
     * @return PK对象
     */
    public PK parseJson(String json, Class<PK> cls) {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        try {
            // A null input and a JsonSyntaxException both yield null.
            if (null != json) return gson.fromJson(json.toString(), cls);
            return null;
        } catch (JsonSyntaxException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * 将json数据解析成指定的数据PK列表
     *
     * @param json json对象
     * @param cls  PK的字节码
     * @return PK数据列表
     */
    public List<PK> parseJsonArray(String json, Class<PK> cls) {
        List<PK> results = new ArrayList<>();
        try {
            //得到JSONArray数组
            JSONArray array = new JSONArray(json.toString());
            for (int i = 0; i < array.length(); i++) {
                // Each element's toString gives its JSON text for parseJson. If the whole text is
                // not a JSON array, the JSONException is printed and the empty list is returned.
                results.add(parseJson(array.get(i).toString(), cls));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

}
