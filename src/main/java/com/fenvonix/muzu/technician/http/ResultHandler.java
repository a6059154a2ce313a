/*
 * Turns a raw HTTP response into one of three hooks. It parses the body into a CommonJson envelope
 * using the given TypeToken. Status 2000 calls onJsonParseSuccess with the data, and any other
 * status calls onJsonParseFail with the server message. A null parse result or any thrown
 * exception calls onJsonParseException.
 */
package com.fenvonix.muzu.technician.http;

import com.google.gson.reflect.TypeToken;
import com.fenvonix.muzu.technician.domain.CommonJson;
import com.fenvonix.muzu.technician.util.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 封装ResultHandler
 *
 */
public class ResultHandler<T> extends AsyncHttpResponseHandler {
    private TypeToken<CommonJson<T>> typeToken;

    public ResultHandler(TypeToken<CommonJson<T>> typeToken){
        this.typeToken = typeToken;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        try{
            CommonJson<T> commonJson = JsonUtils.parseJson2Obj(content, typeToken);
            if(commonJson == null){
                onJsonParseException();
            }else{
                if(2000 == commonJson.status.intValue()){
                    onJsonParseSuccess(commonJson.data);
                }else{
                    onJsonParseFail(commonJson.message);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            onJsonParseException();
        }
    }
    /**
     * The hooks do nothing by default; subclasses override only the outcomes they care about.
     */
    public void onJsonParseException(){}
    public void onJsonParseSuccess(T t){}
    public void onJsonParseFail(String message){}
}
