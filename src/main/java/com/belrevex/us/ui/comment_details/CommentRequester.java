/*
 * Posts comment requests (list, create, delete, like, unlike) asynchronously through
 * OkHttpClientManager and hands the reply back to the caller's TypeCallback. The type code picks
 * the URL, and it is passed back unchanged in onResult. Gson parses the JSON into the generic type
 * that the TypeCallback subclass captured when it was constructed. A reply that fails to parse is
 * re-read as a plain BaseResult and reported as TYPE_PARSE_ERROR. A network error shows a toast
 * and never reaches the callback.
 */
package com.belrevex.us.ui.comment_details;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.util.LogUtil;
import com.squareup.okhttp.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class CommentRequester{

    /**
     * Codes 1 to 5 choose the URL and are echoed to onResult; code 6 is only ever produced by a
     * parse failure.
     */
    public final static int TYPE_COMMENT_LIST=1;//评论列表
    public final static int TYPE_CREATE_COMMENT=2;//创建评论
    public final static int TYPE_DELETE_COMMENT=3;//删除评论
    public final static int TYPE_LIKE=4;//点赞
    public final static int TYPE_UNLIKE=5;//取消点赞
    public final static int TYPE_PARSE_ERROR=6;//其他


    public @interface RequestType{}

    public interface ResultListener<X extends TypeCallback>{
        void onResultReceived(X callback);
    }

    private ResultListener listener =null;

    public void setListener(ResultListener listener){
        this.listener= listener;
    }

    public CommentRequester(){}

    public void request(@NonNull Map<String,String> params,@RequestType final int type,final TypeCallback callback){
        if(params==null){
            LogUtil2.error(CommentRequester.class,"params not null");
            return;
        }
        // For a type outside 1 to 5 no branch matches, and url is still null when postAsyn is
        // called.
        String url=null;

        if(type==TYPE_COMMENT_LIST){//评论列表
            url= ApiUrls.getDetailCommentUrl();
        }

        if(type==TYPE_CREATE_COMMENT){//创建评论
            url= ApiUrls.getTaoCreateCommentUrl();
        }

        if(type==TYPE_DELETE_COMMENT){//删除评论
            url= ApiUrls.getTaoDeleteCommentUrl();
        }

        if(type==TYPE_LIKE){//点赞
            url= ApiUrls.getTaoLikeUrl();
        }
        // TYPE_UNLIKE posts to the same URL as TYPE_LIKE; within this method only the type code
        // passed back differs.
        if(type==TYPE_UNLIKE){//取消点赞
            url= ApiUrls.getTaoLikeUrl();
        }

        OkHttpClientManager.postAsyn(this,url,params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The callback is not invoked on this path, so the caller gets no onResult for a
                // failed request.
                ToastUtils.showShortResToast(R.string.network_no_good,MyApp.context);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response){
                BaseResult baseResult;
                try {
                    LogUtil.logError(CommentRequester.class,"-----------------"+response.toString());
                    // 处理结果
                    baseResult= new Gson().fromJson(response, callback.type);
                }catch (Exception e){
                    LogUtil2.error(CommentRequester.class,e.toString());
                    // The response is re-parsed as a plain BaseResult and reported as
                    // TYPE_PARSE_ERROR. If this parse throws too, the exception leaves
                    // handleResponse. Otherwise handleResponse returns here after that single
                    // callback.
                    baseResult=new Gson().fromJson(response, BaseResult.class);
                    callback.onResult(baseResult,TYPE_PARSE_ERROR);//其他错误
                    return;
                }

                try {
                    // Types outside 1 to 5 reach no callback. An exception thrown from onResult is
                    // logged here and not rethrown.
                    if(type==TYPE_COMMENT_LIST){//评论列表
                        callback.onResult(baseResult,type);
                    }
                    if(type==TYPE_CREATE_COMMENT){//创建评论
                        callback.onResult(baseResult,type);
                    }
                    if(type==TYPE_DELETE_COMMENT){//删除评论
                        callback.onResult(baseResult,type);
                    }
                    if(type==TYPE_LIKE){//点赞
                        callback.onResult(baseResult,type);
                    }

                    if(type==TYPE_UNLIKE){//取消点赞
                        callback.onResult(baseResult,type);
                    }


                }catch (Exception e){
                    LogUtil2.error(CommentRequester.class,"回调异常:"+e.toString());
                }
            }

        });
    }

    /**
     * Must be created as a subclass with a concrete argument, for example new
     * TypeCallback<BaseResult>(){...}. Then getGenericSuperclass returns TypeCallback<BaseResult>,
     * and type becomes BaseResult. A raw subclass makes the superclass a plain Class and throws.
     */
    public static abstract class TypeCallback<T> {
        Type type;
        public TypeCallback() {
            type = resolveType(getClass());
        }

        static Type resolveType(Class<?> sourceClass) {
            Type superclass = sourceClass.getGenericSuperclass();
            if (superclass instanceof Class) {
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parameterized = (ParameterizedType) superclass;
            // Argument 0 is T; canonicalize converts it to Gson's own Type implementations before
            // fromJson uses it.
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }
        public abstract void onResult(T result, int type);
    }
}
