/*
 * Saves objects as JSON text with Gson and reads them back, keeping each one in a file named
 * App.SERIALIZABLE_PATH plus the given name plus ".data". writeData turns the object into JSON
 * through the shared Gson instance and copies the text into that file. The three read methods
 * build the same path, return early when the file is absent, and collect the file line by line.
 * readJsonString returns the raw text, while readJsonDataList and readJsonData parse it with a
 * Type or a Class, so a file written by writeData is read back under the same bare name. Read and
 * parse errors are printed and become null, or the text gathered so far.
 */
package com.welrerel.picture.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.welrerel.picture.App;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Type;

public class JsonMgr {
    /**
     * One Gson instance is shared by every method, so writing and reading use the same default
     * settings.
     */
    private static Gson mGson = new Gson();
    /**
     * 写JSON数据到本地文件中
     *
     */
    public static boolean writeData(Object object, String fileName) {

        // A null object writes nothing and reports false, before the name is even checked.
        if (object == null)
            return false;
        BufferedWriter bw = null;
        BufferedReader br = null;
        try {
            // A null or empty name also returns false; the finally block still runs, but both
            // streams are still null.
            if (TextUtils.isEmpty(fileName)) {
                return false;
            }


            // Example: the name "list" gives App.SERIALIZABLE_PATH + "list.data"; the readers
            // build the same path, so callers pass only the bare name.
            String filePath = App.SERIALIZABLE_PATH + fileName + ".data";

            StringBuffer sb = new StringBuffer();
            String data = mGson.toJson(object);
            sb.append(data);
            br = new BufferedReader(new StringReader(sb.toString()));
            // FileWriter truncates an existing file, so each call replaces the earlier content
            // instead of appending to it.
            bw = new BufferedWriter(new FileWriter(filePath));

            // The JSON is copied in chunks of up to 1024 chars; a 2500-char string is written as
            // 1024, 1024 and 452.
            char[] buffer = new char[1024];
            int len;
            while ((len = br.read(buffer)) != -1) {
                bw.write(buffer, 0, len);
            }

            // Flushed here, so a failed write returns false.
            bw.flush();
            return true;
        } catch (IOException e) {
            // Any IOException while opening or writing reports false, and a partly written file
            // may be left behind.
            return false;
        } finally {
            try {
                // The null checks cover the early return and a failure while opening the writer; a
                // close failure is only printed and leaves the returned value as it was.
                if (bw != null) {
                    bw.flush();
                    bw.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 读出
     * T需要加泛型支持
     * 使用方法:readJsonDataList(filed,new TypeToken<List<String>>(){}.getType())
     */
    public static Object readJsonDataList(String fileName, Type type) {

        try {
            String path = App.SERIALIZABLE_PATH + fileName + ".data";
            // A missing file gives null instead of an exception, so callers can treat a name that
            // was never saved as having no data.
            if (!new File(path).exists())
                return null;
            InputStream instream = new FileInputStream(path);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = "";
            String results = "";
            while ((line = buffreader.readLine()) != null) {
                // Each line gets a newline added, so the text ends with an extra newline, which
                // Gson skips as whitespace.
                results += line + "\n";
            }
            instream.close();
            // An existing but empty file also gives null and never reaches Gson.
            if (TextUtils.isEmpty(results)) {
                return null;
            }

            // The Type keeps generic arguments, so list elements are built as the declared element
            // type instead of generic maps.
            return mGson.fromJson(results, type);
        } catch (Exception e) {
            // Read errors and malformed JSON alike are printed and end in null.
            e.printStackTrace();
        }
        return null;
    }

    public static String readJsonString(String fileName) {

        // The text starts empty, so a missing file returns "" instead of null.
        String results = "";
        try {
            String path = App.SERIALIZABLE_PATH + fileName + ".data";
            if (!new File(path).exists())
                return results;
            InputStream instream = new FileInputStream(path);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = "";
            while ((line = buffreader.readLine()) != null) {
                results += line + "\n";
            }
            instream.close();
            // The text is returned unparsed, with a newline after every line.
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }
    /**
     * 读出
     */
    public static <T> Object readJsonData(String fileName, Class<T> clazz) {

        try {
            String path = App.SERIALIZABLE_PATH + fileName + ".data";
            if (!new File(path).exists())
                return null;
            InputStream instream = new FileInputStream(path);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = "";
            String results = "";
            while ((line = buffreader.readLine()) != null) {
                results += line + "\n";
            }
            instream.close();
            if (TextUtils.isEmpty(results)) {
                return null;
            }

            // A Class carries no type arguments, so generic collections belong in
            // readJsonDataList; the caller casts the Object result.
            return mGson.fromJson(results, clazz);
        } catch (Exception e) {
            // Errors are printed, and the method falls through to null.
            e.printStackTrace();
        }
        return null;
    }
}
